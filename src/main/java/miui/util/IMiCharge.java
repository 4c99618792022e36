/*
 * Routes framework requests for charging, battery, wireless and Type-C values to a vendor hardware
 * service. It uses either HIDL or AIDL binder, and the choice is made once when the instance is
 * built. Each public method checks mAidlEnable, picks the matching transaction code from one of
 * the two code tables, and hands it to a private helper. The helper writes the interface token and
 * any string or boolean argument, calls transact, and reads an int, string or boolean reply. AIDL
 * transactions run on one shared worker thread while the caller waits at most TRANSACTION_TIMEOUT
 * milliseconds, whereas HIDL transactions block the calling thread. Getters return the raw reply
 * or a fallback (null, 0, -1 or false) on failure, setters report success only for the expected
 * status, and the event-keyed common-info methods work only over AIDL.
 */
package miui.util;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IBinder;
import android.os.IHwBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.util.Slog;

import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Callers obtain the shared object through getInstance, but the constructor is public as well, and
 * each call to it re-evaluates the static transport flag that every instance reads.
 */
public class IMiCharge {
    private static final String TAG = "IMiCharge";

    /**
     * Fully qualified HIDL interface name, passed to HwBinder.getService together with DEFAULT;
     * the identical INTERFACE_DESCRIPTOR string is written as the first item of every HIDL
     * request.
     */
    private static final String SERVICE_NAME = "vendor.xiaomi.hardware.micharge@1.0::IMiCharge";
    private static final String INTERFACE_DESCRIPTOR = "vendor.xiaomi.hardware.micharge@1.0::IMiCharge";

    /**
     * HIDL transaction codes, passed as the code argument of HwBinder transact. They are numbered
     * independently of the AIDL table below, so one request has a different number on each
     * transport: battery cycle count is 1 here but 5 as AIDL_GET_BATT_CYCLE_COUNT. A code must
     * only be sent over the transport its table belongs to.
     */
    private static final int GET_BATT_CYCLE_COUNT = 1;
    private static final int GET_BATT_SOH = 2;
    private static final int GET_BATT_CHARGE_FULL = 3;
    private static final int GET_BATT_CHARGE_TYPE = 4;
    private static final int GET_USB_VOLTAGE = 5;
    private static final int GET_USB_CURRENT = 6;
    private static final int GET_TX_ADAPTER = 7;
    private static final int GET_PD_AUTHENTICATION = 8;
    private static final int GET_PD_APDO_MAX = 9;
    private static final int GET_BATT_VBAT = 10;
    private static final int GET_BATT_CAPACITY = 11;
    private static final int GET_BATT_IBAT = 12;
    private static final int GET_BATT_TBAT = 13;
    private static final int GET_BATT_RESISTANCE = 14;
    private static final int GET_BATT_THERMAL_LEVEL = 15;
    private static final int GET_QUICK_CHARGE_TYPE = 16;
    private static final int GET_WIRELESS_REVERSE_CHARGE_STATUS = 17;
    private static final int IS_BATTERYLIFE_SUPPORTED = 18;
    private static final int GET_INPUT_SUSPEND_STATE = 19;
    private static final int SET_INPUT_SUSPEND_STATE = 20;
    private static final int IS_WIRELESS_REVERSE_SUPPORTED = 21;
    private static final int SET_WIRELESS_REVERSE_ENABLED = 22;
    private static final int GET_WIRELESS_REVERSE_STATE = 23;
    private static final int SET_BT_STATE = 24;
    private static final int SET_RXCX_STATE = 25;
    private static final int GET_FAST_CHARGE_MODE_STATUS = 26;
    private static final int GET_SOC_DECIMAL = 27;
    private static final int GET_SOC_DECIMAL_RATE = 28;
    private static final int GET_COOL_MODE_STATE = 29;
    private static final int SET_COOL_MODE_STATE = 30;
    private static final int GET_BATT_AUTHENTIC = 31;
    private static final int GET_NIGHT_CHARGING_STATE = 32;
    private static final int SET_NIGHT_CHARGING_STATE = 33;
    private static final int GET_BT_TRANSFER_START_STATE = 34;
    private static final int SET_BT_TRANSFER_START_STATE = 35;
    private static final int GET_CHG_POWER_MAX = 36;
    private static final int SET_WLS_TX_SPEED = 37;
    private static final int GET_CAR_CHG_TYPE = 38;
    private static final int IS_WLS_FW_UPDATE_SUPPORTED = 39;
    private static final int GET_WLS_FW_STATUS = 40;
    private static final int SET_UPDATE_WLS_FW = 41;
    private static final int GET_SB_STATE = 42;
    private static final int SET_SB_STATE = 43;
    private static final int GET_PS_VALUE = 44;
    private static final int SET_SM_COUNT_RESET = 45;
    private static final int SET_MI_CHARGE_COMMON = 46;
    private static final int GET_MI_CHARGE_COMMON = 47;
    private static final int IS_FUNCTION_SUPPORTED = 48; 
    private static final int IS_USB32 = 49;
    private static final int IS_DP_CONNECTED = 50;

    /**
     * Upper bound, in milliseconds, on how long a caller waits in Future.get for an AIDL
     * transaction; predictChargeDuration and all HIDL paths call transact directly and wait
     * without a limit.
     */
    private static final int TRANSACTION_TIMEOUT = 2000;

    /**
     * Reply status the setters treat as success; any other int, including the -1 the AIDL setters
     * start from, counts as failure.
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * Return codes of the wireless methods: WIRELESS_ENABLED is 0 and WIRELESS_DISABLED is 1,
     * while -WIRELESS_DISABLED (-1) signals an error, so callers must compare against these
     * constants rather than read the value as a truth flag.
     */
    public static final int WIRELESS_ENABLED = 0;
    public static final int WIRELESS_DISABLED = 1;

    /**
     * Written as the token at the start of every AIDL request; MICHAGRE_AIDL_SERVICE below is the
     * instance name used both for the declaration test in the constructor and for the binder
     * lookup on each call.
     */
    private static final String MICHAGRE_AIDL_INTERFACE_DESCRIPTOR = "vendor.xiaomi.hardware.micharge" + ".IMiCharge";
    private static final String MICHAGRE_AIDL_SERVICE = "vendor.xiaomi.hardware.micharge.IMiCharge/default";
    /**
     * Instance name passed with SERVICE_NAME to every HIDL lookup.
     */
    private static final String DEFAULT = "default";
    /**
     * volatile so that a thread reading a non-null INSTANCE outside the lock in getInstance sees a
     * fully constructed object.
     */
    private static volatile IMiCharge INSTANCE = null;

    /**
     * Single worker thread shared by the AIDL transactions of all instances. Tasks run one at a
     * time in submission order, so a transaction still blocked after its caller gave up keeps the
     * worker busy. A later task then waits in the queue while its own caller's 2000 ms wait is
     * already counting down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Transport switch read by every public method; static, so it is shared by all instances and
     * rewritten by each constructor run rather than held per object.
     */
    private static boolean mAidlEnable = false;
    
    /**
     * AIDL transaction codes, numbered in alphabetical order of request name rather than following
     * the HIDL table. Codes 51 to 56 carry event-keyed common info and have no HIDL counterpart,
     * which is why the methods using them refuse to run when mAidlEnable is false.
     */
    private static final int AIDL_GET_BATT_AUTHENTIC = 1;
    private static final int AIDL_GET_BATT_CAPACITY = 2;
    private static final int AIDL_GET_BATT_CHARGE_FULL = 3;
    private static final int AIDL_GET_BATT_CHARGE_TYPE = 4;
    private static final int AIDL_GET_BATT_CYCLE_COUNT = 5;
    private static final int AIDL_GET_BATT_IBAT = 6;
    private static final int AIDL_GET_BATT_RESISTANCE = 7;
    private static final int AIDL_GET_BATT_SOH = 8;
    private static final int AIDL_GET_BATT_TBAT = 9;
    private static final int AIDL_GET_BATT_THERMAL_LEVEL = 10;
    private static final int AIDL_GET_BATT_VBAT = 11;
    private static final int AIDL_GET_BT_TRANSFER_START_STATE = 12;
    private static final int AIDL_GET_CAR_CHG_TYPE = 13;
    private static final int AIDL_GET_CHG_POWER_MAX = 14;
    private static final int AIDL_GET_COOL_MODE_STATE = 15;
    private static final int AIDL_GET_FAST_CHARGE_MODE_STATUS = 16;
    private static final int AIDL_GET_INPUT_SUSPEND_STATE = 17;
    private static final int AIDL_GET_MI_CHARGE_COMMON = 18;
    private static final int AIDL_GET_NIGHT_CHARGING_STATE = 19;
    private static final int AIDL_GET_PS_VALUE = 20;
    private static final int AIDL_GET_PD_APDO_MAX = 21;
    private static final int AIDL_GET_PD_AUTHENTICATION = 22;
    private static final int AIDL_GET_QUICK_CHARGE_TYPE = 23;
    private static final int AIDL_GET_SB_STATE = 24;
    private static final int AIDL_GET_SOC_DECIMAL = 25;
    private static final int AIDL_GET_SOC_DECIMAL_RATE = 26;
    private static final int AIDL_GET_TX_ADAPTER = 27;
    private static final int AIDL_GET_USB_CURRENT = 28;
    private static final int AIDL_GET_USB_VOLTAGE = 29;
    private static final int AIDL_GET_WIRELESS_REVERSE_STATE = 30;
    private static final int AIDL_GET_WLS_FW_STATUS = 31;
    private static final int AIDL_GET_WIRELESS_REVERSE_CHARGE_STATUS = 32;
    private static final int AIDL_IS_BATTERYLIFE_SUPPORTED = 33;
    private static final int AIDL_IS_DP_CONNECTED = 34;
    private static final int AIDL_IS_FUNCTION_SUPPORTED = 35;
    private static final int AIDL_IS_USB32 = 36;
    private static final int AIDL_IS_WIRELESS_REVERSE_SUPPORTED = 37;
    private static final int AIDL_IS_WLS_FW_UPDATE_SUPPORTED = 38;
    private static final int AIDL_SET_BT_STATE = 39 ;
    private static final int AIDL_SET_BT_TRANSFER_START_STATE = 40;
    private static final int AIDL_SET_COOL_MODE_STATE = 41;
    private static final int AIDL_SET_INPUT_SUSPEND_STATE = 42;
    private static final int AIDL_SET_MI_CHARGE_COMMON = 43;
    private static final int AIDL_SET_NIGHT_CHARGING_STATE = 44;
    private static final int AIDL_SET_RXCX_STATE = 45;
    private static final int AIDL_SET_SB_STATE = 46;
    private static final int AIDL_SET_SM_COUNT_RESET = 47;
    private static final int AIDL_SET_UPDATE_WLS_FW = 48;
    private static final int AIDL_SET_WIRELESS_REVERSE_ENABLED = 49;
    private static final int AIDL_SET_WLS_TX_SPEED = 50;
    private static final int AIDL_GET_TYPEC_COMMON_INFO = 51;
    private static final int AIDL_SET_TYPEC_COMMON_INFO = 52;
    private static final int AIDL_GET_CHARGE_COMMON_INFO = 53;
    private static final int AIDL_SET_CHARGE_COMMON_INFO = 54;
    private static final int AIDL_GET_BATTERY_COMMON_INFO = 55;
    private static final int AIDL_SET_BATTERY_COMMON_INFO = 56;

    public IMiCharge() {
        try {
            // AIDL is chosen only when its instance is declared to the service manager; the
            // decision is made here once and is not revisited when a later call fails.
            mAidlEnable = ServiceManager.isDeclared(MICHAGRE_AIDL_SERVICE);
        } catch (NoSuchElementException | SecurityException e) {
            // Falls back to the HIDL path when the declaration check throws.
            mAidlEnable = false;
        }
    }

    /** @hide */
    public static IMiCharge getInstance() {
        // Double-checked locking: the unlocked test skips synchronization once the instance
        // exists. The second test inside the lock stops two threads that both saw null from each
        // constructing an object, which would run the constructor and rewrite mAidlEnable twice.
        if (INSTANCE == null) {
            synchronized (IMiCharge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMiCharge();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads an int over HIDL. Returns 0 when the service is missing or any step throws, which callers
     * that test value > 0 read as false.
     */
    private int getHidlValueInt(int method) {
        // The reply is created before the try so the finally block can release it on every exit,
        // including when the service lookup throws.
        HwParcel hidl_reply = new HwParcel();
        int val = 0;
        try {
            // Looked up on every call with no caching here; a null result skips the transaction
            // and leaves val at 0 without logging.
            IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
            if (hwService != null) {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                hwService.transact(method, hidl_request, hidl_reply, 0);
                // verifySuccess throws when the transport status is not OK, which skips the read
                // and leaves val at 0 through the catch below.
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                val = hidl_reply.readInt32();
            }
        } catch (Exception e) {
            Slog.e(TAG, "MiCharge transact failed. " + e);
        } finally {
            hidl_reply.release();
        }
        return val;
    }

    private String getHidlValue(int method) {
        HwParcel hidl_reply = new HwParcel();
        // Same flow as getHidlValueInt but reads a string; callers get null when the service is
        // absent or any step throws, and the simple string getters pass that null on unchanged.
        String val = null;
        try {
            IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
            if (hwService != null) {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                hwService.transact(method, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                val = hidl_reply.readString();
            }
        } catch (Exception e) {
            Slog.e(TAG, "MiCharge transact failed. " + e);
        } finally {
            hidl_reply.release();
        }
        return val;
    }

    private boolean setHidlValue(int method, String value) {
        // Returns true only when the service exists, the transaction completes and the reply int
        // equals STATUS_SUCCESS. For example, a reply of 3 logs "err = 3" and returns false, and a
        // missing service returns false without any transaction.
        HwParcel hidl_reply = new HwParcel();
        try {
            IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
            if (hwService != null) {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                hidl_request.writeString(value);
                hwService.transact(method, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                // The status int is read only after verifySuccess, so a transport failure throws
                // before this point and is reported as false by the catch.
                int val = hidl_reply.readInt32();
                if (val != STATUS_SUCCESS) {
                    Slog.e(TAG, "set " + method + " failed, err = " + val);
                    return false;
                }
                Slog.d(TAG, method + " to " + value + " successfully.");
            } else {
                Slog.e(TAG,"Failed calling " + method);
                return false;
            }
        } catch (Exception e) {
            Slog.e(TAG, method + "transact failed. " + e);
            Slog.e(TAG,"Failed calling " + method);
            return false;
        } finally {
            hidl_reply.release();
        }
        return true;
    }

    private boolean setHidlBooleanValue(int method, boolean value) {
        // Boolean twin of setHidlValue, with identical status handling; the argument is written
        // with writeBool, and setWirelessChargingEnabled is its caller.
        HwParcel hidl_reply = new HwParcel();
        try {
            IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
            if (hwService != null) {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                hidl_request.writeBool(value);
                hwService.transact(method, hidl_request, hidl_reply, 0);
                hidl_reply.verifySuccess();
                hidl_request.releaseTemporaryStorage();
                int val = hidl_reply.readInt32();
                if (val != STATUS_SUCCESS) {
                    Slog.e(TAG, "set " + method + " failed, err = " + val);
                    return false;
                }
                Slog.d(TAG, method + " to " + value + " successfully.");
            } else {
                Slog.e(TAG,"Failed calling " + method);
                return false;
            }
        } catch (Exception e) {
            Slog.e(TAG, method + "transact failed. " + e);
            Slog.e(TAG,"Failed calling " + method);
            return false;
        } finally {
            hidl_reply.release();
        }
        return true;
    }

    private int getAidlValueInt(int method) {
        // Both parcels are obtained and the token is written on the calling thread, while the
        // transaction and reply read happen on the executor thread. The caller then waits up to
        // TRANSACTION_TIMEOUT. The result stays -1 when the service is missing, the wait times out
        // or the task fails, and the boolean callers turn that into false through their value > 0
        // test.
        Parcel aidl_request = Parcel.obtain();
        Parcel aidl_reply = Parcel.obtain();
        int val = -1;
        boolean timedOut = false;
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            if (service != null) {
                aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
                // Binder calls throw checked exceptions, so the lambda wraps them in
                // RuntimeException; future.get rethrows them as ExecutionException, which the
                // outer catch handles.
                Future<Integer> future = executor.submit(() -> {
                    try {
                        service.transact(method,aidl_request, aidl_reply, 0);
                        // readException rethrows any exception the service placed ahead of the
                        // result, so the int is read only from a reply that reports no error.
                        aidl_reply.readException();
                        return aidl_reply.readInt();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                try {
                    val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    // cancel(true) interrupts the worker but cannot recall a transaction already
                    // in progress, so the worker may still touch both parcels after this point.
                    future.cancel(true);
                    // Marks the parcels as possibly still in use, so the finally block leaves them
                    // unrecycled instead of returning them to the pool while the worker holds
                    // them.
                    timedOut = true;
                    Slog.e(TAG, "MiCharge method " + method + " transact timeout");
                }
                // Logged at error level after every wait that ends without an exception, whether
                // or not it timed out; after a timeout it prints -1.
                Slog.e(TAG , "MiCharge method " + method + " val = " + val);
            }
        } catch (Exception e) {
            Slog.e(TAG, "MiCharge transact failed. " + e);
        } finally {
            if (!timedOut) aidl_reply.recycle();
            if (!timedOut) aidl_request.recycle();
        }
        return val;
    }

    private String getAidlValue(int method) {
        // Unlike getAidlValueInt, the task obtains, fills and recycles its own parcels, so the
        // worker alone owns them and recycles them even after the caller stops waiting. For that
        // reason no timedOut flag is needed here. The result is null on a missing service, a
        // timeout or a failure.
        String val = null;
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            if (service != null) {
                Future<String> future = executor.submit(() -> {
                    Parcel aidl_request = Parcel.obtain();
                    Parcel aidl_reply = Parcel.obtain();
                    try {
                        // Starts at position 0 so the token is the first item in the request.
                        aidl_request.setDataPosition(0);
                        aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
                        service.transact(method, aidl_request, aidl_reply, 0);
                        aidl_reply.readException();
                        return aidl_reply.readString();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        aidl_reply.recycle();
                        aidl_request.recycle();
                    }
                });
                try {
                    val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    // Cancelling here leaves no parcels behind, since the task's own finally
                    // recycles them once the binder call returns.
                    future.cancel(true);
                    Slog.e(TAG, "MiCharge method " + method + " transact timeout");
                }
                Slog.e(TAG, "MiCharge method " + method + " val = " + val);
            }
        } catch (Exception e) {
            Slog.e(TAG, "MiCharge transact failed. " + e);
        }
        return val;
    }

    private boolean setAidlValue(int method, String value) {
        // Returns true only for a reply of STATUS_SUCCESS. val starts at -1, so a timeout falls
        // through to the status check and fails: a hung service logs the timeout and then "failed,
        // err = -1".
        int val = -1;
        boolean timedOut = false;
        Parcel aidl_request = Parcel.obtain();
        Parcel aidl_reply = Parcel.obtain();
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            if (service == null) {
                Slog.e(TAG, "Failed calling " + method);
                return false;
            }
            // The token is written on this thread and the string inside the task; submitting to
            // the executor orders the token write before the task runs, so the request keeps
            // token-then-value order.
            aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
            Future<Integer> future = executor.submit(() -> {
                try {
                    aidl_request.writeString(value);
                    service.transact(method, aidl_request,aidl_reply, 0);
                    aidl_reply.readException();
                    return aidl_reply.readInt();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try {
                val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
                timedOut = true;
                Slog.e(TAG, "MiCharge method " + method + " transact timeout");
            }
            // Reached after a timeout as well as after a real reply, because the TimeoutException
            // is caught above rather than propagated.
            if (val != STATUS_SUCCESS) {
                Slog.e(TAG, "set " + method + " failed, err = " + val);
                    return false;
            }
            Slog.d(TAG, method + " to " + value + " successfully val = " + val);
        } catch (Exception e) {
            Slog.e(TAG, method +"transact failed. " + e);
            Slog.e(TAG, "Failed calling " + method);
            return false;
        } finally {
            if (!timedOut) aidl_reply.recycle();
            if (!timedOut) aidl_request.recycle();
        }
        return true;
    }

    private boolean setAidlBooleanValue(int method, boolean value) {
        // Boolean twin of setAidlValue, with the same parcel ownership and timeout rules; the
        // argument is written with writeBoolean inside the task.
        int val = -1;
        boolean timedOut = false;
        Parcel aidl_request = Parcel.obtain();
        Parcel aidl_reply = Parcel.obtain();
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            if (service == null) {
                Slog.e(TAG, "Failed calling " + method);
                return false;
            }
            aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
            Future<Integer> future = executor.submit(() -> {
                try {
                    aidl_request.writeBoolean(value);
                    service.transact(method, aidl_request,aidl_reply, 0);
                    aidl_reply.readException();
                    return aidl_reply.readInt();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try {
                val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
                timedOut = true;
                Slog.e(TAG, "MiCharge method " + method + " transact timeout");
            }
            if (val != STATUS_SUCCESS) {
                Slog.e(TAG, "set " + method + " failed, err = " + val);
                return false;
            }
            Slog.d(TAG, method + " to " + value + " successfully val = " + val);
        } catch (Exception e) {
            Slog.e(TAG, method + "transact failed. " + e);
            Slog.e(TAG, "Failed calling " + method);
            return false;
        } finally {
            if (!timedOut) aidl_reply.recycle();
            if (!timedOut) aidl_request.recycle();
        }
        return true;
    }

    /** @hide */
    public String getBatteryCycleCount() {
        // Pattern shared by the simple string getters below: the same request goes out under the
        // code from the selected transport's table (here 5 over AIDL, 1 over HIDL). The reply
        // string, or null on failure, is returned without parsing.
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_CYCLE_COUNT);
        } else {
            ret = getHidlValue(GET_BATT_CYCLE_COUNT);
        }
        return ret;
    }

    /** @hide */
    public String getBatterySoh() {
        String ret = null;
        if(mAidlEnable) {
            // Code 8 over AIDL and 2 over HIDL, another example of why a code from one table must
            // never be sent over the other transport.
            ret = getAidlValue(AIDL_GET_BATT_SOH);
        } else {
            ret = getHidlValue(GET_BATT_SOH);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryChargeFull() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_CHARGE_FULL);
        } else {
            ret = getHidlValue(GET_BATT_CHARGE_FULL);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryChargeType() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_CHARGE_TYPE);
        } else {
            ret = getHidlValue(GET_BATT_CHARGE_TYPE);
        }
        return ret;
    }

    /** @hide */
    public String getUsbVoltage() {
        String ret = null;
        if(mAidlEnable) {
            // The reply is handed back as text; no unit conversion or numeric parsing is done
            // here.
            ret = getAidlValue(AIDL_GET_USB_VOLTAGE);
        } else {
            ret = getHidlValue(GET_USB_VOLTAGE);
        }
        return ret;
    }

    /** @hide */
    public String getUsbCurrent() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_USB_CURRENT);
        } else {
            ret = getHidlValue(GET_USB_CURRENT);
        }
        return ret;
    }

    /** @hide */
    public String getTxAdapt() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_TX_ADAPTER);
        } else {
            ret = getHidlValue(GET_TX_ADAPTER);
        }
        return ret;
    }

    /** @hide */
    public String getPdAuthentication() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_PD_AUTHENTICATION);
        } else {
            ret = getHidlValue(GET_PD_AUTHENTICATION);
        }
        return ret;
    }

    /** @hide */
    public String getPdApdoMax() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_PD_APDO_MAX);
        } else {
            ret = getHidlValue(GET_PD_APDO_MAX);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryVbat() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_VBAT);
        } else {
            ret = getHidlValue(GET_BATT_VBAT);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryCapacity() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_CAPACITY);
        } else {
            ret = getHidlValue(GET_BATT_CAPACITY);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryIbat() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_IBAT);
        } else {
            ret = getHidlValue(GET_BATT_IBAT);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryTbat() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_TBAT);
        } else {
            ret = getHidlValue(GET_BATT_TBAT);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryResistance() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_RESISTANCE);
        } else {
            ret = getHidlValue(GET_BATT_RESISTANCE);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryThermaLevel() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BATT_THERMAL_LEVEL);
        } else {
            ret = getHidlValue(GET_BATT_THERMAL_LEVEL);
        }
        return ret;
    }

    /** @hide */
    public String getQuickChargeType() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_QUICK_CHARGE_TYPE);
        } else {
            ret = getHidlValue(GET_QUICK_CHARGE_TYPE);
        }
        return ret;
    }

    /** @hide */
    public String getWirelessReverseStatus() {
        String ret = null;
        if(mAidlEnable) {
            // Reads the reverse-charge status pair (AIDL 32, HIDL 17) and returns it raw, whereas
            // getWirelessChargingStatus reads a different pair (30 and 23) and interprets its
            // reply.
            ret = getAidlValue(AIDL_GET_WIRELESS_REVERSE_CHARGE_STATUS);
        } else {
            ret = getHidlValue(GET_WIRELESS_REVERSE_CHARGE_STATUS);
        }
        return ret;
    }

    /** @hide */
    public boolean isBatteryLifeFunctionSupported() {
        // True for any positive reply. The HIDL helper defaults to 0 on failure, while the AIDL
        // helper defaults to -1.
        int value = 0;
        if(mAidlEnable) {
            value = getAidlValueInt(AIDL_IS_BATTERYLIFE_SUPPORTED);
        } else {
            value = getHidlValueInt(IS_BATTERYLIFE_SUPPORTED);
        }
        return value > 0;
    }

    /** @hide */
    public String getInputSuspendState() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_INPUT_SUSPEND_STATE);
        } else {
            ret = getHidlValue(GET_INPUT_SUSPEND_STATE);
        }
        return ret;
    }

    /** @hide */
    public boolean setInputSuspendState(String state) {
        boolean ret = false;
        if(mAidlEnable) {
            // The state string is forwarded unchanged, so the caller chooses its encoding; the
            // result is true only when the service replies STATUS_SUCCESS.
            ret = setAidlValue(AIDL_SET_INPUT_SUSPEND_STATE, state);
        } else {
            ret = setHidlValue(SET_INPUT_SUSPEND_STATE, state);
        }
        return ret;
    }

    /** @hide */
    public boolean isWirelessChargingSupported() {
        int value = 0;
        // Same positive-only test as isBatteryLifeFunctionSupported: a reply of 1 gives true,
        // while a service answer of 0, the HIDL failure default 0 and the AIDL failure default -1
        // all give false.
        if(mAidlEnable) {
            value = getAidlValueInt(AIDL_IS_WIRELESS_REVERSE_SUPPORTED);
        } else {
            value = getHidlValueInt(IS_WIRELESS_REVERSE_SUPPORTED);
        }
        return value > 0;
    }

    /** @hide */
    public int setWirelessChargingEnabled(boolean enable) {
        boolean ret = false;
        // Returns an int status rather than a boolean. A successful set gives WIRELESS_ENABLED (0)
        // whether enable was true or false, and any failure gives -WIRELESS_DISABLED (-1).
        if(mAidlEnable) {
            ret = setAidlBooleanValue(AIDL_SET_WIRELESS_REVERSE_ENABLED, enable);
        } else {
            ret =  setHidlBooleanValue(SET_WIRELESS_REVERSE_ENABLED, enable);
        }
        return ret ? WIRELESS_ENABLED : -WIRELESS_DISABLED;
    }

    /** @hide */
    public int getWirelessChargingStatus(){
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_WIRELESS_REVERSE_STATE);
        } else {
            ret = getHidlValue(GET_WIRELESS_REVERSE_STATE);
        }
        // Maps the reply text: "1" gives WIRELESS_ENABLED (0) and "0" gives WIRELESS_DISABLED (1),
        // while null, an empty string or any other number such as "2" falls through to -1.
        if (ret != null && ret.length() > 0) {
            if (Integer.parseInt(ret) == 1) {
                return WIRELESS_ENABLED;
            } else if (Integer.parseInt(ret) == 0) {
                return WIRELESS_DISABLED;
            }
        }
        return -WIRELESS_DISABLED;
    }

    /** @hide */
    public boolean setBtState(int state) {
        boolean ret = false;
        // The helpers carry only strings, so the int is sent in decimal form: state 2 goes out as
        // "2".
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_BT_STATE, value);
        } else {
            ret = setHidlValue(SET_BT_STATE, value);
        }
        return ret;
    }

    /** @hide */
    public boolean setRxCr(String cr){
        boolean ret = false;
        if(mAidlEnable) {
            // cr is sent exactly as given, with no conversion.
            ret = setAidlValue(AIDL_SET_RXCX_STATE, cr);
        } else {
            ret = setHidlValue(SET_RXCX_STATE, cr);
        }
        return ret;
    }

    /** @hide */
    public String getFastChargeModeStatus(){
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_FAST_CHARGE_MODE_STATUS);
        } else {
            ret = getHidlValue(GET_FAST_CHARGE_MODE_STATUS);
        }
        return ret;
    }

    /** @hide */
    public String getSocDecimal(){
        String ret = null;
        if(mAidlEnable) {
            // Returned unparsed; getSocDecimalRate below is a separate request with its own code
            // pair (HIDL 28, AIDL 26).
            ret = getAidlValue(AIDL_GET_SOC_DECIMAL);
        } else {
            ret = getHidlValue(GET_SOC_DECIMAL);
        }
        return ret;
    }

    /** @hide */
    public String getSocDecimalRate() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_SOC_DECIMAL_RATE);
        } else {
            ret = getHidlValue(GET_SOC_DECIMAL_RATE);
        }
        return ret;
    }

    /** @hide */
    public String getCoolModeState(){
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_COOL_MODE_STATE);
        } else {
            ret = getHidlValue(GET_COOL_MODE_STATE);
        }
        return ret;
    }

    /** @hide */
    public boolean setCoolModeState(int state) {
        boolean ret = false;
        // Same decimal conversion as setBtState; the result is true only for a STATUS_SUCCESS
        // reply and false on a timeout or a missing service.
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_COOL_MODE_STATE, value);
        } else {
            ret = setHidlValue(SET_COOL_MODE_STATE, value);
        }
        return ret;
    }

    /** @hide */
    public String getBatteryAuthentic() {
        String ret = null;
        if(mAidlEnable) {
            // AIDL code 1 against HIDL code 31, since the two tables order requests differently.
            ret = getAidlValue(AIDL_GET_BATT_AUTHENTIC);
        } else {
            ret = getHidlValue(GET_BATT_AUTHENTIC);
        }
        return ret;
    }

    /** @hide */
    public String getNightChargingState() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_NIGHT_CHARGING_STATE);
        } else {
            ret = getHidlValue(GET_NIGHT_CHARGING_STATE);
        }
        return ret;
    }

    /** @hide */
    public boolean setNightChargingState(int state) {
        boolean ret = false;
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_NIGHT_CHARGING_STATE, value);
        } else {
            ret = setHidlValue(SET_NIGHT_CHARGING_STATE, value);
        }
        return ret;
    }

    /** @hide */
    public String getBtTransferStartState() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_BT_TRANSFER_START_STATE);
        } else {
            ret = getHidlValue(GET_BT_TRANSFER_START_STATE);
        }
        return ret;
    }

    /** @hide */
    public boolean setBtTransferStartState(int state){
        boolean ret = false;
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_BT_TRANSFER_START_STATE, value);
        } else {
            ret = setHidlValue(SET_BT_TRANSFER_START_STATE, value);
        }
        return ret;
    }

    /** @hide */
    public String getChargingPowerMax() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_CHG_POWER_MAX);
        } else {
            ret = getHidlValue(GET_CHG_POWER_MAX);
        }
        return ret;
    }

    /** @hide */
    public boolean setWlsTxSpeed(int state) {
        boolean ret = false;
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_WLS_TX_SPEED, value);
        } else {
            ret = setHidlValue(SET_WLS_TX_SPEED, value);
        }
        return ret;
    }

    /** @hide */
    public String getCarChargingType() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_CAR_CHG_TYPE);
        } else {
            ret = getHidlValue(GET_CAR_CHG_TYPE);
        }
        return ret;
    }

    /** @hide */
    public boolean isWiressFwUpdateSupported() {
        int value = 0;
        // True only for a positive int reply, so callers cannot tell a service answer of 0 from a
        // failed call.
        if(mAidlEnable) {
            value = getAidlValueInt(AIDL_IS_WLS_FW_UPDATE_SUPPORTED);
        } else {
            value = getHidlValueInt(IS_WLS_FW_UPDATE_SUPPORTED);
        }
        return value > 0;
    }

    /** @hide */
    public String getWirelessFwStatus() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_WLS_FW_STATUS);
        } else {
            ret = getHidlValue(GET_WLS_FW_STATUS);
        }
        return ret;
    }

    /** @hide */
    public boolean setUpdateWirelessFw(int state) {
        boolean ret = false;
        String value = "" + state;
        // Over AIDL the wait for acknowledgement is capped at TRANSACTION_TIMEOUT; over HIDL it is
        // not.
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_UPDATE_WLS_FW, value);
        } else {
            ret = setHidlValue(SET_UPDATE_WLS_FW, value);
        }
        return ret;
    }

    /** @hide */
    public String getSBState() {
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_SB_STATE);
        } else {
            ret = getHidlValue(GET_SB_STATE);
        }
        return ret;
    }

    /** @hide */
    public boolean setSBState(int state) {
        boolean ret = false;
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_SB_STATE, value);
        } else {
            ret = setHidlValue(SET_SB_STATE, value);
        }
        return ret;
    }

    /** @hide */
    public String getPSValue(){
        String ret = null;
        if(mAidlEnable) {
            ret = getAidlValue(AIDL_GET_PS_VALUE);
        } else {
            ret = getHidlValue(GET_PS_VALUE);
        }
        return ret;
    }

    /** @hide */
    public boolean setSmCountReset(int state) {
        boolean ret = false;
        String value = "" + state;
        if(mAidlEnable) {
            ret = setAidlValue(AIDL_SET_SM_COUNT_RESET, value);
        } else {
            ret = setHidlValue(SET_SM_COUNT_RESET, value);
        }
        return ret;
    }

    /** @hide */
    public boolean isUSB32() {
        int value = 0;
        if(mAidlEnable) {
            value = getAidlValueInt(AIDL_IS_USB32);
        } else {
            value = getHidlValueInt(IS_USB32);
        }
        return value > 0;
    }

    /** @hide */
    public boolean isDPConnected() {
        int value = 0;
        // A positive reply means true; an AIDL timeout yields -1 and therefore false.
        if(mAidlEnable) {
            value = getAidlValueInt(AIDL_IS_DP_CONNECTED);
        } else {
            value = getHidlValueInt(IS_DP_CONNECTED);
        }
        return value > 0;
    }

    /** @hide */
    public boolean setMiChargePath(String name, String value) {
        // Writes two strings, name then value, and treats only a reply of 0 as success. The
        // single-argument helpers cannot carry both strings, so each transport's logic is written
        // out here.
        int val = -1;
        boolean timedOut = false;
        if(mAidlEnable) {
            Parcel aidl_request = Parcel.obtain();
            Parcel aidl_reply = Parcel.obtain();
            try {
                IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
                if (service == null) {
                    Slog.e(TAG,"Failed calling " + SET_MI_CHARGE_COMMON);
                    return false;
                }
                // The token is written here and both strings inside the task; the executor
                // hand-off keeps the token ahead of name and value.
                aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
                Future<Integer> future = executor.submit(() -> {
                    try {
                        aidl_request.writeString(name);
                        aidl_request.writeString(value);
                        service.transact(AIDL_SET_MI_CHARGE_COMMON, aidl_request,aidl_reply, 0);
                        aidl_reply.readException();
                        return aidl_reply.readInt();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                try {
                    val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    future.cancel(true);
                    timedOut = true;
                    Slog.e(TAG, "MiCharge method " + AIDL_SET_MI_CHARGE_COMMON + " transact timeout");
                }
                // After a timeout val is still -1, so the call reports failure.
                if (val != STATUS_SUCCESS) {
                    Slog.e(TAG, "set " + AIDL_SET_MI_CHARGE_COMMON + " failed, err = " + val);
                    return false;
                }
                Slog.d(TAG, AIDL_SET_MI_CHARGE_COMMON + " to " + value + " successfully.");
            } catch (Exception e) {
                Slog.e(TAG, AIDL_SET_MI_CHARGE_COMMON +"transact failed. " + e);
                Slog.e(TAG,"Failed calling " + SET_MI_CHARGE_COMMON);
                return false;
            } finally {
                if (!timedOut) aidl_reply.recycle();
                if (!timedOut) aidl_request.recycle();
            }
        } else {
            // The HIDL branch runs synchronously on the caller's thread with no time limit.
            HwParcel hidl_reply = new HwParcel();
            try {
                IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
                if (hwService != null) {
                    HwParcel hidl_request = new HwParcel();
                    hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                    hidl_request.writeString(name);
                    hidl_request.writeString(value);
                    hwService.transact(SET_MI_CHARGE_COMMON, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    val = hidl_reply.readInt32();
                    // Literal 0 here equals STATUS_SUCCESS, the value the AIDL branch compares
                    // against.
                    if (val != 0) {
                        Slog.e(TAG, "set "+ SET_MI_CHARGE_COMMON +" failed, err = " + val);
                        return false;
                    }
                    Slog.d(TAG, SET_MI_CHARGE_COMMON + " to " + value + " successfully.");
                } else {
                    Slog.e(TAG,"Failed calling " + SET_MI_CHARGE_COMMON);
                    return false;
                }
            } catch (Exception e) {
                Slog.e(TAG, SET_MI_CHARGE_COMMON +"transact failed. " + e);
                Slog.e(TAG,"Failed calling " + SET_MI_CHARGE_COMMON);
                return false;
            } finally {
                hidl_reply.release();
            }
        }
        return true;
    }

    /** @hide */
    public String getMiChargePath(String name){
        // Sends name as the only argument and returns the reply string; the result is null when
        // the service is missing, the AIDL wait times out or any step throws.
        String val = null;
        boolean timedOut = false;
        if(mAidlEnable) {
            Parcel aidl_request = Parcel.obtain();
            Parcel aidl_reply = Parcel.obtain();
            try {
                IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
                if (service != null) {
                    aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
                    Future<String> future = executor.submit(() -> {
                    try {
                        aidl_request.writeString(name);
                        service.transact(AIDL_GET_MI_CHARGE_COMMON, aidl_request,aidl_reply, 0);
                        aidl_reply.readException();
                        return aidl_reply.readString();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                try {
                    val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    future.cancel(true);
                    timedOut = true;
                    Slog.e(TAG, "MiCharge method " + AIDL_GET_MI_CHARGE_COMMON + " transact timeout");
                }
                }
            } catch (Exception e) {
                Slog.e(TAG, "MiCharge transact failed. " + e);
            } finally {
                if (!timedOut) aidl_reply.recycle();
                if (!timedOut) aidl_request.recycle();
            }
        } else {
            HwParcel hidl_reply = new HwParcel();
            try {
                IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
                if (hwService != null) {
                    HwParcel hidl_request = new HwParcel();
                    hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                    hidl_request.writeString(name);
                    hwService.transact(GET_MI_CHARGE_COMMON, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    // Read only after verifySuccess passes, so a transport error leaves val null.
                    val = hidl_reply.readString();
                }
            } catch (Exception e) {
                Slog.e(TAG, "MiCharge transact failed. " + e);
            } finally {
                hidl_reply.release();
            }
        }
        return val;
    }

    /** @hide */
    public boolean isFunctionSupported(String name) {
        // Reads a boolean reply rather than an int, so the service's answer is returned directly;
        // false is also the result on a missing service, a timeout or a failure.
        boolean val = false;
        boolean timedOut = false;
        if(mAidlEnable) {
            Parcel aidl_request = Parcel.obtain();
            Parcel aidl_reply = Parcel.obtain();
            try {
                IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
                if (service != null) {
                    aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
                    Future<Boolean> future = executor.submit(() -> {
                        try {
                            aidl_request.writeString(name);
                            service.transact(AIDL_IS_FUNCTION_SUPPORTED, aidl_request,aidl_reply, 0);
                            aidl_reply.readException();
                            // The AIDL Parcel uses readBoolean and the HwParcel below uses
                            // readBool, because each transport's parcel class supplies its own
                            // boolean reader.
                            return aidl_reply.readBoolean();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    });
                    try {
                        val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        future.cancel(true);
                        timedOut = true;
                        Slog.e(TAG, "MiCharge method " + AIDL_IS_FUNCTION_SUPPORTED + " transact timeout");
                    }
                    // Also logged after a timeout, in which case val is false.
                    Slog.d(TAG, "MiCharge transact function " + name + " successfully. val = " + val);
                }
            } catch (Exception e) {
                Slog.e(TAG, "MiCharge transact failed. " + e);
            } finally {
                if (!timedOut) aidl_reply.recycle();
                if (!timedOut) aidl_request.recycle();
            }
        } else {
            HwParcel hidl_reply = new HwParcel();
            try {
                IHwBinder hwService = HwBinder.getService(SERVICE_NAME, DEFAULT);
                if (hwService != null) {
                    HwParcel hidl_request = new HwParcel();
                    hidl_request.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                    hidl_request.writeString(name);
                    hwService.transact(IS_FUNCTION_SUPPORTED, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    // Read only after verifySuccess, so a transport error leaves val false.
                    val = hidl_reply.readBool();
                    Slog.d(TAG, "MiCharge transact function " + name + " successfully. val = " + val);
                }
            } catch (Exception e) {
                Slog.e(TAG, "MiCharge transact failed. " + e);
            } finally {
                hidl_reply.release();
            }
        }
        return val;
    }
    private String getAidlCommenValue(int method,String event){
        // Event-keyed read shared by the three get-common-info methods: the method code selects
        // the area and the event string selects the item. Only AIDL has these codes, so on a HIDL
        // device it logs and returns null without any transaction.
        if(!mAidlEnable){
            Slog.e(TAG,"only support aidl interface");
            return null;
        }
        Parcel aidl_request = Parcel.obtain();
        Parcel aidl_reply = Parcel.obtain();
        String val = null;
        boolean timedOut = false;
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            if (service != null) {
                aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
                Future<String> future = executor.submit(() -> {
                    try {
                        // event is the sole argument, following the token already written on the
                        // calling thread.
                        aidl_request.writeString(event);
                        service.transact(method, aidl_request,aidl_reply, 0);
                        aidl_reply.readException();
                        return aidl_reply.readString();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                try {
                    val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    future.cancel(true);
                    timedOut = true;
                    Slog.e(TAG, "MiCharge method " + method + " transact timeout");
                }
                // Logged at debug level whether the wait completed or timed out, with null in the
                // latter case.
                Slog.d(TAG, "MiCharge get common method : " + event + " result : " + val);

            }
        } catch (Exception e){
            Slog.d(TAG, "get common method : " + event + " faild.excption : " + e);
        } finally {
            if (!timedOut) aidl_reply.recycle();
            if (!timedOut) aidl_request.recycle();
        }
        return val;
    }

    private boolean setAidlCommenValue(int method,String event,String value){
        // Event-keyed write shared by setTypeCCommonInfo, setBatteryCommonInfo and most
        // setChargeCommonInfo calls. Event and then value follow the token, and only a reply of 0
        // counts as success, so a timeout that leaves val at -1 returns false. HIDL devices get
        // false without any transaction.
        boolean timedOut = false;
        if(!mAidlEnable){
            Slog.e(TAG,"only support aidl interface");
            return false;
        }
        Parcel aidl_request = Parcel.obtain();
        Parcel aidl_reply = Parcel.obtain();
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            // Returns without logging; the finally block still recycles both parcels because
            // timedOut is false.
            if (service == null) return false;
            aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
            int val = -1;
            Future<Integer> future = executor.submit(() -> {
                try {
                    aidl_request.writeString(event);
                    aidl_request.writeString(value);
                    service.transact(method, aidl_request,aidl_reply, 0);
                    aidl_reply.readException();
                    return aidl_reply.readInt();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try {
                val = future.get(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
                timedOut = true;
                Slog.e(TAG, "MiCharge method " + method + " transact timeout");
            }
            if (val != STATUS_SUCCESS) {
                Slog.e(TAG, "set commen method : " + event + " faild, err = " + val);
                return false;
            }
            Slog.d(TAG, "MiCharge set common method : " + event + " to : " + value + " successfully");
        } catch (Exception e) {
            Slog.d(TAG, "common method : " + method + " faild.excption : " + e);
            return false;
        } finally {
            if (!timedOut) aidl_reply.recycle();
            if (!timedOut) aidl_request.recycle();
        }
        return true;
    }
    private boolean predictChargeDuration(int method,String event,String value){
        // Variant of setAidlCommenValue used only for the prediction event. It transacts directly
        // on the calling thread, with no executor and no time limit, and it counts a reply of 1 as
        // success instead of 0. For example, a reply of 0 that setAidlCommenValue would accept is
        // logged as failed here and returns false.
        if(!mAidlEnable){
            Slog.e(TAG,"only support aidl interface");
            return false;
        }
        Parcel aidl_request = Parcel.obtain();
        Parcel aidl_reply = Parcel.obtain();
        try {
            IBinder service = ServiceManager.getService(MICHAGRE_AIDL_SERVICE);
            if (service == null) return false;
            // All arguments are written on this thread before transact, so the finally block can
            // recycle both parcels on every path.
            aidl_request.writeInterfaceToken(MICHAGRE_AIDL_INTERFACE_DESCRIPTOR);
            aidl_request.writeString(event);
            aidl_request.writeString(value);
            service.transact(method, aidl_request,aidl_reply, 0);
            aidl_reply.readException();
            int val = aidl_reply.readInt();
            // Only the value 1 counts as success here, unlike STATUS_SUCCESS in the other setters.
            if (val == 1) {
                Slog.e(TAG, "MiCharge set common method : " + event + " to : " + value + " successed , val = " + val);
                return true;
            }
            Slog.d(TAG, "MiCharge set common method : " + event + " to : " + value + " failed , val = " + val);
        } catch (Exception e) {
            Slog.d(TAG, "common method : " + method + " faild.excption : " + e);
            return false;
        } finally {
            aidl_reply.recycle();
            aidl_request.recycle();
        }
        return false;
    }

    /** @hide */
    public String getTypeCCommonInfo(String event){
        // Type-C info read; null on HIDL devices and on any failure.
        return getAidlCommenValue(AIDL_GET_TYPEC_COMMON_INFO,event);
    }

    /** @hide */
    public boolean setTypeCCommonInfo(String event,String data){
        // Type-C info write; false on HIDL devices and for any reply other than 0.
        return setAidlCommenValue(AIDL_SET_TYPEC_COMMON_INFO,event,data);
    }

    /** @hide */
    public String getChargeCommonInfo(String event){
        // Charge info read through the shared event-keyed helper.
        return getAidlCommenValue(AIDL_GET_CHARGE_COMMON_INFO,event);
    }

    /** @hide */
    public boolean setChargeCommonInfo(String event,String data){
        // The "callAiChargePrediction" event goes to predictChargeDuration, which blocks without a
        // timeout and expects 1 as success; every other event goes through setAidlCommenValue and
        // expects 0. event must be non-null, since equals is called on it.
        if(event.equals("callAiChargePrediction"))
            return predictChargeDuration(AIDL_SET_CHARGE_COMMON_INFO,event,data);
        else
            return setAidlCommenValue(AIDL_SET_CHARGE_COMMON_INFO,event,data);
    }
    /** @hide */
    public String getBatteryCommonInfo(String event){
        // Battery info read through the same event-keyed helper; null on HIDL devices.
        return getAidlCommenValue(AIDL_GET_BATTERY_COMMON_INFO,event);
    }
    /** @hide */
    public boolean setBatteryCommonInfo(String event,String data){
        // Battery info write; false on HIDL devices and for any reply other than 0.
        return setAidlCommenValue(AIDL_SET_BATTERY_COMMON_INFO,event,data);
    }
}
