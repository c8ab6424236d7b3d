/*
 * Sends requests through a Volley queue with eight network threads, decorating each one before it
 * is queued. request parses the URL. For https hosts on the whitelist, or hosts matching the IP
 * pattern, it merges common and per-request headers. It then either sets a Host header derived
 * from the path or records the server IP matched for the domain. When a NetCounter was given, it
 * attaches a traffic-counting listener, stamps the queue time and queues the request; an IMMEDIATE
 * request first cancels every SNBRequest that has waited more than three seconds. The common
 * headers, client callback and network detector are shared by every request passing through this
 * queue.
 */
package com.sollenex.android.client;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.sollenex.android.client.util.NetCounter;
import com.sollenex.android.dns.IPManager;
import com.sollenex.android.foundation.util.Patterns;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SNBRequestQueue extends RequestQueue {
    private static final int SNOWBALL_DEFAULT_NETWORK_THREAD_POOL_SIZE = 8;
    private NetCounter mNetCounter;

    private XQClientCallback mXQClientCallback;
    private NetworkDetector mNetworkDetector;

    private Map<String, String> mCommonHeaders;
    private List<String> mWhiteDomains;
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String ACCEPT_LANGUAGE_VALUE = "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4";
    public static final String KEY_HOST = "host";

    {
        mNetCounter = null;
        mXQClientCallback = null;
        mNetworkDetector = null;
        mCommonHeaders = null;
        mWhiteDomains = null;
    }

    /**
     * Chains to the four-argument constructor, so the counter is set after the whitelist and the
     * callback.
     */
    public SNBRequestQueue(List<String> whiteDomains, Cache cache, Network network, NetCounter netCounter, XQClientCallback callback) {
        this(whiteDomains, cache, network, callback);
        mNetCounter = netCounter;
    }

    public SNBRequestQueue(List<String> whiteDomains, Cache cache, Network network, XQClientCallback callback) {
        super(cache, network, SNOWBALL_DEFAULT_NETWORK_THREAD_POOL_SIZE);
        mXQClientCallback = callback;
        mWhiteDomains = whiteDomains;
    }

    public SNBRequest<?> request(SNBRequest<?> request) {

        String urlString = request.getUrl();
        try {
            URL url = new URL(urlString);
            String protocol = url.getProtocol();
            String host = url.getHost();
            //add header
            if (isSnowballLegalUrl(protocol, host) || Patterns.IP.matcher(host).find()) {
                Map<String, String> headers = new HashMap<>();
                String path;

                if (mCommonHeaders != null && mCommonHeaders.size() > 0) {
                    // Common headers go in first, so a request's own header with the same key
                    // overrides them.
                    headers.putAll(mCommonHeaders);
                }
                if (request.getHeaders() != null) {
                    headers.putAll(request.getHeaders());
                }

                // A request sent to a bare IP needs a Host header naming the domain, which is
                // looked up from the URL path; an existing header under the key "host" is kept as
                // it is.
                if (Patterns.IP.matcher(host).find() && headers.get(KEY_HOST) == null) {
                    path = url.getPath();
                    host = getMatchedHost(path);
                    headers.put(KEY_HOST, host);
                } else {
                    // For domain hosts, and for IP hosts that already carry a "host" header, the
                    // request records the server IP that IPManager matches for the host.
                    request.setCurrentServerIp(IPManager.getInstance().matchedServerIp(host));
                }

                request.setHeaders(headers);
            }

            if (mNetCounter != null) {
                //增加流量计数
                SNBRequest.NetCounterListener netCounterListener = new SNBRequest.NetCounterListener() {
                    @Override
                    public void onRequestComplete(String pathName, int bytes) {
                        // Each completed response is logged under "API_DOWN" with its path, its
                        // byte count and the completion time.
                        mNetCounter.log("API_DOWN", pathName, bytes, System.currentTimeMillis());
                    }
                };
                request.addNetCounterListener(netCounterListener);
            }
            // Reached only when the URL parsed, so a malformed URL is never queued.
            addSNBRequest(request);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Not queued, so the caller hears of it through the request's error listener.
            request.deliverError(new VolleyError(e));
        }

        //TODO 对OOM的处理
        if (mXQClientCallback != null) {
            // The callback and detector are attached even when the URL failed to parse.
            request.setXQClientCallback(mXQClientCallback);
        }

        if (mNetworkDetector != null) {
            request.setNetworkDetector(mNetworkDetector);
        }

        return request;
    }

    @Override
    @Deprecated
    public <T> Request<T> add(Request<T> request) {
        // Plain add skips header decoration, traffic counting and the queue-time stamp; request is
        // the path that applies them.
        return super.add(request);
    }

    private void addSNBRequest(final SNBRequest request) {
        // cancelBlockingRequestsForImmediateRequest reads this stamp to judge how long a request
        // has waited.
        request.setAddedInQueueTime(System.currentTimeMillis());

        // Add this request to the network request queue.
        if (request.getPriority().equals(Request.Priority.IMMEDIATE)) {
            cancelBlockingRequestsForImmediateRequest(request);
        }

        super.add(request);
    }

    /**
     * If an immediate request is added, try to cancel requests in the priority queue which are created more than 3 seconds ago.
     * Canceling these requests can help free priority queue threads.
     */
    private void cancelBlockingRequestsForImmediateRequest(SNBRequest immediateRequest) {
        if (!immediateRequest.getPriority().equals(Request.Priority.IMMEDIATE)) {
            return;
        }

        final long cancelTimeout = 3 * 1000; // 3 seconds

        // The new request is not added yet, so only earlier ones can be cancelled. For example, a
        // request stamped at t=0 is cancelled by an IMMEDIATE one arriving at t=3500 ms, since
        // 3500 > 3000.
        cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> r) {
                return r instanceof SNBRequest
                    && (System.currentTimeMillis() - ((SNBRequest) r).getAddedInQueueTime() > cancelTimeout);
            }
        });
    }

    public Map<String, String> getCommonHeaders() {
        return mCommonHeaders;
    }

    /**
     * @param path such as "open/quote/quote.json"
     * @return the domain matched to the path
     */
    private String getMatchedHost(String path) {
        return IPManager.getInstance().matchedDomain(path);
    }

    /**
     * url标准化，所有的下载请求都是加header，非雪球的直接访问原地址
     * @param protocol get the url's protocol
     * @param host get the url's host
     * @return true: the url is legal
     *         false: the url is illegal
     */
    private boolean isSnowballLegalUrl(String protocol, String host) {
        boolean snowball = false;
        // Only https URLs can qualify; a null or empty whitelist accepts nothing.
        if (protocol.equals("https")) {
            if (mWhiteDomains != null && mWhiteDomains.size() != 0) {
                for (String domain : mWhiteDomains) {
                    if (matchesDomain(host, domain)) {
                        snowball = true;
                        break;
                    }
                }
            }
        }
        return snowball;
    }

    private static boolean matchesDomain(String host, String domain) {
        if (host == null || domain == null || domain.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.US);
        String d = domain.toLowerCase(java.util.Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.isEmpty()) {
            return false;
        }
        // The leading-dot and bare forms behave alike. With domain ".example.com" or
        // "example.com", host "API.example.com" matches after lowercasing, while "badexample.com"
        // does not, because a dot must come before the domain.
        return h.equals(d) || h.endsWith("." + d);
    }

    public void addCommonHeader(String key, String value) {
        // The map is created on first use, so getCommonHeaders returns null until a header is
        // added.
        if (mCommonHeaders == null) {
            mCommonHeaders = new HashMap<>();
        }
        mCommonHeaders.put(key, value);
    }

    public void addCommonHeaders(Map<String, String> headers) {
        if (mCommonHeaders == null) {
            mCommonHeaders = new HashMap<>();
        }
        mCommonHeaders.putAll(headers);
    }

    public void setNetworkDetector(NetworkDetector detector) {
        mNetworkDetector = detector;
    }
}
