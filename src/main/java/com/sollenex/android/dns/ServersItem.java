/*
 * Keeps an ordered list of active server addresses and a separate list of failed ones, and every
 * public method except hasItem locks on the instance. updateServers rebuilds both lists from a
 * JSON array, and an address that was failed before stays failed. The head of the active list is
 * the current server. failServer moves that head to the failed list so the next entry takes its
 * place. resetFailedServer, or a failServer call on an empty active list, brings the failed ones
 * back, and getConnectTime times a TCP connect to one entry.
 */
package com.sollenex.android.dns;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * snb 每个 api 请求地址备份对
 */
class ServersItem {
    /**
     * Active servers in preference order; index 0 is the current server returned by
     * getCurrentIPModel and getCurrentServer.
     */
    private List<IPModel> mServers = new ArrayList<>();
    /**
     * Servers set aside by failServer; updateServers keeps an address here only when its IP
     * matches an entry already in this list.
     */
    private List<IPModel> mFailedServers = new ArrayList<>();

    /**
     * Picks the default port in getConnectTime when an entry has none: 443 if true, 80 if false.
     */
    private boolean isHttps = true;

    /**
     * With an empty array only isHttps changes, and both lists keep their contents.
     */
    public synchronized void updateServers(JSONArray ips, boolean isHttps, boolean isSort) throws Exception {
        this.isHttps = isHttps;
        if (ips.length() > 0) {
            mServers.clear();
            // A snapshot is needed because mFailedServers is cleared before the new entries are
            // split, yet the split must consult the previous failed set.
            ArrayList<IPModel> oldFailedServer = new ArrayList<>(mFailedServers);
            mFailedServers.clear();
            for (int i = 0; i < ips.length(); i++) {
                String ip = ips.getString(i);
                String port = "";
                if (ip.contains(":")) {
                    String[] ips2 = ip.split(":");
                    ip = ips2[0];
                    port = ":" + ips2[1];
                }
                IPModel ipModel = new IPModel(ip, port);
                // Matching is by IP only, so a previously failed address stays failed even if its
                // port has changed.
                if (hasItem(oldFailedServer, ip)) {
                    mFailedServers.add(ipModel);
                } else {
                    mServers.add(ipModel);
                }
            }

            // Only the active list is sorted, by IPModel's natural ordering; the failed list keeps
            // array order.
            if (!isSort) {
                return;
            }
            Collections.sort(mServers);
        }
    }

    /**
     * Returns the milliseconds a TCP connect took, with a 3000 ms connect timeout, or -1 on any
     * exception, including a port that does not parse as an integer.
     */
    private long getConnectTime(IPModel model) {
        long time = System.currentTimeMillis();
        try {
            Socket socket = new Socket();
            String port = model.getPort();
            // Strips the colon stored by updateServers, so ":8080" becomes "8080".
            if (port != null && port.contains(":")) {
                port = port.replace(":", "");
            }
            if (port == null || port.isEmpty()) {
                port = this.isHttps ? "443" : "80";
            }
            socket.connect(new InetSocketAddress(model.getIp(), Integer.parseInt(port)), 3000);
            socket.close();

            time = System.currentTimeMillis() - time;
            com.sollenex.android.foundation.log.LogUtil.d("snb request ip manager", "check connect " + model.getIp() + ":" + model.getPort() + " time-> " + time);

            return time;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Linear scan comparing IPs only and ignoring ports.
     */
    public boolean hasItem(List<IPModel> list, String item) {
        for (IPModel model : list) {
            if (model.getIp().equals(item)) {
                return true;
            }
        }
        return false;
    }

    public synchronized String[] getServers() {
        List<String> serverArr = new ArrayList<>();
        for (IPModel model : mServers) {
            serverArr.add(model.getIp() + model.getPort());
        }

        int count = serverArr.size();
        try {
            return serverArr.toArray(new String[count]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    public synchronized IPModel getCurrentIPModel() {
        if (mServers.size() == 0) {
            return null;
        }

        return mServers.get(0);
    }

    /**
     * Returns the IP without its port, unlike getServers.
     */
    public synchronized String getCurrentServer() {
        if (mServers.size() == 0) {
            return null;
        }

        return mServers.get(0).getIp();
    }

    public synchronized String[] getFailedServers() {
        List<String> serverArr = new ArrayList<>();
        for (IPModel model : mFailedServers) {
            serverArr.add(model.getIp());
        }

        return serverArr.toArray(new String[serverArr.size()]);
    }

    /**
     * Failed servers are appended after the current active order and not re-sorted; the contains
     * check relies on IPModel's equals to skip duplicates.
     */
    public synchronized void resetFailedServer() {
        if (mFailedServers.isEmpty()) {
            return;
        }

        for (IPModel model : mFailedServers) {
            if (!mServers.contains(model)) {
                mServers.add(model);
            }
        }
        mFailedServers.clear();
    }

    /**
     * Acts only when ip matches the current head, and any other ip is ignored. Example: with
     * active [A,B], failServer(A) leaves active [B] and failed [A], and failServer(B) then leaves
     * active [] and failed [A,B]. The next call, with any ip, restores [A,B] as active.
     */
    public synchronized void failServer(String ip) {
        if (mServers.size() > 0 && mServers.get(0).getIp().equals(ip)) {
            mFailedServers.add(mServers.remove(0));
        } else if (mServers.size() == 0) {
            mServers.addAll(mFailedServers);
            mFailedServers.clear();
        }
    }
}
