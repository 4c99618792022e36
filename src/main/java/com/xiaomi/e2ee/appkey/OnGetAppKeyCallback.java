/*
 * Collects the single reply of a remote app-key request and hands it to a thread blocked in
 * getResult. The binder reply arrives in onGetAppKeyResult, which stores the reply fields and
 * releases the latch through setResult. The waiting thread then times out, throws on a non-zero
 * code, or decrypts and parses the JSON. The latch fires once, so resetCountDown must run before
 * the object is reused for a second request.
 */
package com.xiaomi.e2ee.appkey;

import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.e2ee.E2EEException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class OnGetAppKeyCallback extends IGetAppKeyCallback.Stub
{
    public int mResultCode;
    public String mAppKeyInfoJsonResult;
    public String mRemoteMessage;
    public CountDownLatch mCountDownLatch = new CountDownLatch(1);

    /**
     * Blocks up to the timeout, then throws on a non-zero code; a zero code with a null payload
     * yields null rather than an error.
     */
    public AppKeyInfo getResult() throws RemoteException, InterruptedException, E2EEException
    {
        try
        {
            waitForResult();
            checkResultCode();
            if (mAppKeyInfoJsonResult == null)
            {
                Log.i("OnGetAppKeyCallback", "E2EE is close, return null");
                return null;
            }
            return AppKeyInfo.jsonStrToBean(AppKeyServiceManager.getInstance().decryptJsonStr(mAppKeyInfoJsonResult));
        }
        catch (JSONException e)
        {
            // JSON parse failures of the decrypted payload surface as code -300.
            throw new E2EEException(-300, e);
        }
    }

    public void resetCountDown()
    {
        // A CountDownLatch cannot be re-armed, so a fresh one replaces it; without this a second
        // request would return the previous reply at once.
        mCountDownLatch = new CountDownLatch(1);
    }

    public final void setResult(String result, int resultCode, String message)
    {
        Log.i("OnGetAppKeyCallback", "remote call success, result code is " + resultCode + ", message is " + message);
        this.mResultCode = resultCode;
        mAppKeyInfoJsonResult = result;
        mRemoteMessage = message;
        // Fields are written before the countdown so the released waiter sees all three values.
        mCountDownLatch.countDown();
    }

    public final void waitForResult() throws InterruptedException, E2EEException
    {
        // 60 * 1 * 1000 = 60000 ms, so a silent remote side fails after one minute with code -200.
        if (!mCountDownLatch.await(60 * 1 * 1000, TimeUnit.MILLISECONDS))
        {
            throw new E2EEException(-200, "remote call timeout.");
        }
    }

    public final void checkResultCode() throws E2EEException
    {
        if (mResultCode != 0)
        {
            throw new E2EEException(mResultCode, mRemoteMessage);
        }
    }

    @Override
    public void onGetAppKeyResult(String nameSpace, int errorCode, String result) throws RemoteException
    {
        // Binder entry point; the namespace is ignored and the reply goes straight to setResult.
        setResult(result, errorCode, result);
    }
}
