/*
 * Searches the Wi-Fi network for SMB hosts with jcifs NetBIOS lookups and posts the result to a
 * Handler. run reads the device's Wi-Fi IPv4 address and checks it with the router helper. It then
 * binds jcifs to that address, resolves a workgroup (trying a second name if the first fails) and
 * lists domains from the first workgroup address the helper accepts. Each domain is resolved to an
 * IP, and the servers under it become "name:://ip/" strings. The collected list, possibly empty,
 * is sent as message 1000 under the key "searched_smb".
 */
package com.miui.gallery.StorageExplorer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jcifs.Config;
import jcifs.netbios.NbtAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SmbDeviceSearchRunnable implements Runnable {
    private Context mContext;
    private Handler mHandler;
    /**
     * Accepts or rejects the local address and every resolved host address, so only hosts it
     * approves reach the result.
     */
    private XiaomiRouter mXiaomiRouter;

    public SmbDeviceSearchRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        this.mXiaomiRouter = new XiaomiRouter(context);
    }

    public void run() {
        ArrayList<String> servers = new ArrayList();
        String localIP;
        try {
            Log.i("SmbDeviceSearchRunnable", "start");
            localIP = getLocalIP();
            Log.i("SmbDeviceSearchRunnable", "localIP: " + localIP);
            // Returning here still runs the finally block, so the handler receives an empty list.
            if (TextUtils.isEmpty(localIP) || !this.mXiaomiRouter.isInSameDomain(localIP)) {
                return;
            }
            // These jcifs settings are global and must be set before any lookup below. Two retries
            // at 2000 ms bound each NetBIOS query, and broadcast is tried before the other
            // resolvers.
            Config.setProperty("jcifs.smb.client.laddr", localIP);
            Config.setProperty("jcifs.netbios.retryCount", "2");
            Config.setProperty("jcifs.netbios.retryTimeout", "2000");
            Config.setProperty("jcifs.resolveOrder", "BCAST,LMHOSTS,WINS,DNS");
            Log.i("SmbDeviceSearchRunnable", "begin to search!");
            // The fallback name is tried only when getWorkgroupByName returns null, that is, when
            // resolving the first name threw.
            NbtAddress[] workgroupAddrs = getWorkgroupByName("WORKGROUP");
            if (workgroupAddrs == null) {
                Log.i("SmbDeviceSearchRunnable", "Fail to find workgroup WORKGROUP");
                workgroupAddrs = getWorkgroupByName("MSHOME");
                if (workgroupAddrs == null) {
                    Log.i("SmbDeviceSearchRunnable", "Fail to find workgroup MSHOME");
                    return;
                }
            }
            // Only the first workgroup address the router helper accepts is listed; the break
            // skips the rest.
            for (NbtAddress workgroupDomainAddr : workgroupAddrs) {
                if (this.mXiaomiRouter.isValidHostIp(workgroupDomainAddr.getHostAddress())) {
                    Log.i("SmbDeviceSearchRunnable", "try to list all domains: " + workgroupDomainAddr.getHostAddress());
                    servers.addAll(listDomain(workgroupDomainAddr));
                    Log.i("SmbDeviceSearchRunnable", "finish to list all domains: " + workgroupDomainAddr.getHostAddress());
                    break;
                }
            }
        } catch (Exception e) {
            // Any other exception ends the search, but the servers already collected are still
            // posted.
            Log.e("SmbDeviceSearchRunnable", "error: " + e.getMessage());
        } finally {
            // Always report whatever servers were found, even on early exit or error
            Message data = this.mHandler.obtainMessage(1000);
            Bundle b = new Bundle();
            b.putStringArrayList("searched_smb", servers);
            data.setData(b);
            this.mHandler.sendMessage(data);
        }
    }
    private List<String> listDomain(NbtAddress workgroupDomainAddr) {
        List<String> servers = new ArrayList();
        try {
            // The workgroup address is queried anonymously. An SmbException partway through stops
            // the remaining domains, but the servers gathered so far are kept.
            for (SmbFile domain : new SmbFile("smb://" + workgroupDomainAddr.getHostAddress(), NtlmPasswordAuthentication.ANONYMOUS).listDomain()) {
                Log.i("SmbDeviceSearchRunnable", "find domain: " + domain.getName());
                // A domain whose name does not resolve to an accepted address is skipped without
                // listing.
                String domainIp = getDomainIp(domain);
                if (!TextUtils.isEmpty(domainIp)) {
                    Log.i("SmbDeviceSearchRunnable", String.format("try to list domain: name(%s) ip(%s)", new Object[]{domain.getName(), domainIp}));
                    servers.addAll(listServer(domainIp));
                    Log.i("SmbDeviceSearchRunnable", String.format("finish to list domain: name(%s) ip(%s)", new Object[]{domain.getName(), domainIp}));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return servers;
    }
    private List<String> listServer(String domainIp) {
        List<String> servers = new ArrayList();
        try {
            // Each entry is listed anonymously under the domain's IP. A failure drops only this
            // domain's remaining entries.
            for (SmbFile server : new SmbFile("Smb://" + domainIp, 2, NtlmPasswordAuthentication.ANONYMOUS).listFiles()) {
                String ip = getIp(server);
                String name = server.getName();
                // An entry is skipped when it has no accepted IP or when its name is empty or a
                // single character, such as a bare "/".
                if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(name) || name.length() <= 1) {
                    Log.i("SmbDeviceSearchRunnable", "Fail to get ip for " + name);
                } else {
                    if (name.endsWith("/")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    servers.add(name + ":" + "://" + ip + "/");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return servers;
    }
    private String getDomainIp(SmbFile domain) {
        String domainIp = null;
        // The domain name carries a trailing separator, which is cut off before lookup. The first
        // address the router helper accepts wins. The result is null if none qualifies or the
        // lookup throws.
        if (domain.getName().length() > 1) {
            try {
                for (NbtAddress domainAddress : NbtAddress.getAllByName(domain.getName().substring(0, domain.getName().length() - 1), 29, null, null)) {
                    if (this.mXiaomiRouter.isValidHostIp(domainAddress.getHostAddress())) {
                        domainIp = domainAddress.getHostAddress();
                        break;
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return domainIp;
    }
    /**
     * Returns null only when the lookup throws, and run treats that null as the cue to try the
     * next name.
     */
    private NbtAddress[] getWorkgroupByName(String workgroupName) {
        NbtAddress[] addrArr = null;
        try {
            return NbtAddress.getAllByName(workgroupName, 29, null, null);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return addrArr;
        }
    }
    private String getIp(SmbFile server) {
        String ip = null;
        Log.i("SmbDeviceSearchRunnable", "get ip for " + server.getName());
        try {
            // Resolves the server's host name from getServer and keeps the first accepted address,
            // or returns null.
            NbtAddress[] addrs = NbtAddress.getAllByName(server.getServer(), 0, null, null);
            if (addrs != null) {
                for (NbtAddress addr : addrs) {
                    if (this.mXiaomiRouter.isValidHostIp(addr.getHostAddress())) {
                        ip = addr.getHostAddress();
                        break;
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }
    private String getLocalIP() {
        String localIp = null;
        // Only the Wi-Fi link is read. The result is
        // null when there is no Wi-Fi link.
        LinkProperties prop = ((ConnectivityManager) this.mContext.getSystemService("connectivity")).getLinkProperties(ConnectivityManager.TYPE_WIFI);
        if (prop == null) {
            return localIp;
        }
        // The first IPv4 address is used. IPv6 addresses are passed over, so a link with only IPv6
        // addresses yields null and run stops early.
        Iterator iter = prop.getAddresses().iterator();
        while (iter.hasNext()) {
            InetAddress address = (InetAddress) iter.next();
            if (address instanceof Inet4Address) {
                localIp = address.getHostAddress();
                break;
            } else if (address instanceof Inet6Address) {
            }
        }
        return localIp;
    }
}
