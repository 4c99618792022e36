/*
 * Checks hosts against the router on the current Wi-Fi network. The router address is resolved
 * lazily by host-name lookup and kept in mXiaomiRouterIp. A host is valid when it is that address,
 * optionally followed by a port, and it answers one ping. isInSameDomain compares only the first
 * two dotted parts of the two addresses.
 */
package com.miui.gallery.StorageExplorer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

class XiaomiRouter {

    private Context mContext;
    /**
     * Stays null until a lookup succeeds; a failed lookup leaves it null, so the next call retries
     * the lookup.
     */
    private String mXiaomiRouterIp;

    public XiaomiRouter(Context context){
        mContext = context;
    }

    private String getXiaomiRouterIp(){
        WifiManager manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        String xiaomiIp = null;

        try {

            //check xiaomi router
            if(manager.isMiWifi()){
                InetAddress ip = InetAddress.getByName("miwifi.com");
                if (ip != null) {
                    xiaomiIp = ip.getHostAddress();
                    Log.i("XiaomiRouter", "xiaomi router ip: " + xiaomiIp);
                }
            }
        }catch(UnknownHostException e){
            e.printStackTrace();
        }
        return xiaomiIp;
    }

    public boolean isValidHostIp(String hostIp) {
        if (mXiaomiRouterIp == null) {
            mXiaomiRouterIp = getXiaomiRouterIp();
        }

        // 主机地址须为路由器地址本身，或路由器地址加端口
        if(!TextUtils.isEmpty(mXiaomiRouterIp) && !TextUtils.isEmpty(hostIp)
                && hostIp.startsWith(mXiaomiRouterIp) && (hostIp.length() <= mXiaomiRouterIp.length() ||
                hostIp.charAt(mXiaomiRouterIp.length())==':')){
            return testIp(hostIp);
        }

        return false;
    }

    private static boolean testIp(String ip) {

        Log.i("XiaomiRouter", "test ip: " + ip);

        boolean result = true;

        Runtime run = Runtime.getRuntime();
        Process p = null;
        try {
            p = run.exec("ping -c 1 " + ip);
            // This second waitFor returns the same exit code, because the process has already
            // ended.
            Log.i("XiaomiRouter", "p.waitFor(): " + p.waitFor());
            if(p.waitFor() != 0){
                Log.i("XiaomiRouter", "p exitValue: " + p.exitValue());
                // Only exit code 1 marks the ip invalid; other non-zero codes and any exception
                // leave the result true.
                if (p.exitValue() == 1) {
                    Log.i("XiaomiRouter", "test ip failed");
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                // The ping process is destroyed in every case.
                p.destroy();
            }
        }

        return result;
    }

    public boolean isInSameDomain(String ip){
        if (mXiaomiRouterIp == null) {
            mXiaomiRouterIp = getXiaomiRouterIp();
        }

        boolean isInSameDomain = false;

        if(!TextUtils.isEmpty(mXiaomiRouterIp) && !TextUtils.isEmpty(ip)){
            // Takes the first two dotted parts of the router address, so A.B.C.D gives the prefix
            // A.B., which the ip must start with.
            String[] arrs = mXiaomiRouterIp.split("\\.");
            String domain = arrs[0] + "." + arrs[1] + ".";
            isInSameDomain = ip.startsWith(domain);
        }

        return isInSameDomain;
    }
}
