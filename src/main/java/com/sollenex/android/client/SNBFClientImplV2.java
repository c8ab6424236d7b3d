/*
 * Sends app HTTP traffic through a Volley request queue whose network layer is an OkHttp-backed
 * stack, turning each GET, POST, JSON POST, PUT, DELETE, multipart and blocking call into a queued
 * SNBRequest. Every send method takes the same path: a relative path becomes a full URL using
 * IPManager's protocol and matched domain, a port matched for the host is spliced in, and a trace
 * id parameter is added when a generator is set; then policy and headers are applied and the
 * request is enqueued. The queue and the common headers it carries are shared state:
 * createConnection replaces the queue, and recreateConnection carries the headers over to the new
 * one. A network detector counts consecutive errors reported by the queue, flips a shared
 * availability flag and notifies a listener.
 */
package com.sollenex.android.client;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.DLog;
import com.sollenex.android.client.util.NetCounter;
import com.sollenex.android.client.util.RequestUtil;
import com.sollenex.android.common.utils.Pools;
import com.sollenex.android.dns.IPManager;
import com.sollenex.android.foundation.http.SNBFCall;
import com.sollenex.android.foundation.http.SNBFClient;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFParser;
import com.sollenex.android.foundation.http.SNBFRequestListener;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.enity.MultipartHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.EventListener;
import okhttp3.Interceptor;

import rx.functions.Action0;

/**
 * OkHttp client with HTTPDNS support.
 */
public class SNBFClientImplV2 implements SNBFClient {

    /**
     * Environment names stored in IPManager; the Builder starts from production, and
     * updateEnvironment rebuilds the queue only when the name actually changes.
     */
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_RC = "rc";
    public static final String ENVIRONMENT_SEP = "sep";
    /**
     * App name handed to IPManager when the Builder's appName setter is never called.
     */
    private static final String DEFAULT_APP_NAME = "xueqiu";
    private static final String DEFAULT_ENVIRONMENT = ENVIRONMENT_PRODUCTION;
    /**
     * Null until createConnection succeeds; each rebuild stops the old queue and replaces this
     * reference.
     */
    private SNBRequestQueue mSNBRequestQueue = null;
    /**
     * When non-null, createConnection picks the queue constructor that also takes this counter.
     */
    private NetCounter mNetCounter = null;
    /**
     * When null, appendTraceId returns URLs unchanged.
     */
    private TraceIdGenerator mTraceIdGenerator = null;
    /**
     * Only the full sendGetRequest consults this, to add per-domain headers.
     */
    private HeaderInterceptor mHeaderInterceptor = null;
    /**
     * Called by the network detector below when availability is marked.
     */
    private SNBFNetworkAvailableListener mNetworkAvailableListener = null;

    /**
     * Leaves every field at its default and builds no queue; only the Builder path yields a
     * working client.
     */
    private SNBFClientImplV2() {
    }

    /**
     * IPManager's refresh domains are set before its instance is created and configured.
     * createConnection runs before the default headers are added because addCommonHeader pushes
     * them into the queue it builds; if the queue could not be built they reach only IPManager.
     */
    public SNBFClientImplV2(Builder builder) {
        this.context = builder.context;
        this.appName = builder.appName;
        this.envirement = builder.environment;
        this.whiteDomains = builder.whiteDomains;
        this.xqClientCallback = builder.xqClientCallback;
        this.userAgent = builder.userAgent;
        this.interceptorList = builder.interceptorList;
        this.networkInterceptor = builder.networkInterceptor;
        this.factory = builder.factory;
        IPManager.setRefreshIpDomain(builder.refreshIpDomain);
        IPManager.setBackupRefreshIpDomain(builder.backupRefreshIpDomain);
        IPManager.setRefreshRoutesDomain(builder.refreshRoutesDomain);
        IPManager.setBackupRefreshRoutesDomain(builder.backupRefreshRoutesDomain);
        IPManager.createInstance(this.context);
        IPManager.getInstance().setEnvironment(envirement);
        IPManager.getInstance().setAppName(appName);
        createConnection();
        addCommonHeader("User-Agent", userAgent);
        addCommonHeader("Accept-Encoding", "gzip");
        addCommonHeader("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4");
    }

    /**
     * The short overloads all funnel into the six-argument form, passing null for whichever of
     * headers and policy they omit.
     */
    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendGetRequest(url, params, null, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, Map<String, String> headers,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendGetRequest(url, params, headers, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendGetRequest(url, params, null, policy, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, Map<String, String> headers,
            SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        // For example "stock/quote" becomes "/stock/quote.json" and then gets IPManager's protocol
        // and matched domain prefixed; absolute http: or https: URLs skip this step.
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        Map<String, String> commonHeader = new HashMap<>();
        // A URL that cannot be parsed is logged and sent as is; any headers gathered before the
        // failure are still kept.
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }

            // Per-domain headers go in first so that caller headers put in afterwards win on any
            // shared key.
            if (mHeaderInterceptor != null && host != null && mHeaderInterceptor.getHeaderByDomain(host) != null && mHeaderInterceptor.getHeaderByDomain(host).size() > 0) {
                commonHeader.putAll(mHeaderInterceptor.getHeaderByDomain(host));
            }
            if (headers != null && headers.size() > 0) {
                commonHeader.putAll(headers);
            }

        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }
        // The trace id goes on after the port is spliced in; query params travel separately in the
        // request.
        SNBRequest request = SNBRequest.newGetRequest(appendTraceId(url), params, listener, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }
        // setHeaders is skipped on an empty map, leaving only the queue's common headers.
        if (commonHeader.size() > 0) {
            request.setHeaders(commonHeader);
        }
        // The request is enqueued before the call handle is returned, so it is already in flight
        // when the caller gets the SNBFCall.
        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPostRequest(url, params, null, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, Map<String, String> headers,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPostRequest(url, params, headers, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPostRequest(url, params, null, policy, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        // Same URL steps as GET, but only the caller's headers are applied; the header interceptor
        // is not consulted here.
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }

        SNBRequest request = SNBRequest.newPostRequest(appendTraceId(url), params, listener, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }
        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    @Override
    public <T> SNBFCall<T> sendPostJsonRequest(String url, JsonObject json, Map<String, String> headers,
            SNBFRequestPolicy policy, SNBFRequestListener<T> listener, SNBFParser parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            // TextUtils.isEmpty covers both null and "", the same test the other methods spell
            // out.
            if (!TextUtils.isEmpty(port)) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }

        // The body is the Gson JsonObject rather than form params, sent with the POST method.
        SNBRequest request = SNBGsonRequest.newRequest(Request.Method.POST, appendTraceId(url), json, listener, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }
        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPutRequest(url, params, null, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, Map<String, String> headers,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPutRequest(url, params, headers, null, listener, parser);

    }

    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPutRequest(url, params, null, policy, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }

        SNBRequest request = SNBRequest.newPutRequest(appendTraceId(url), params, listener, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }
        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendDeleteRequest(url, params, null, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params, Map<String, String> headers,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendDeleteRequest(url, params, headers, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendDeleteRequest(url, params, null, policy, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy,
            SNBFRequestListener<T> listener, SNBFParser parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }

        SNBRequest request = SNBRequest.newDeleteRequest(appendTraceId(url), params, listener, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }
        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    /**
     * Params go into the query string because the body is a single multipart part named "file".
     */
    @Override
    public <T> SNBFCall<T> sendFileRequest(String url, File f, Map<String, String> params, Map<String, String> headers,
            SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        try {
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    url = appendParameterOnUrl(url, entry.getKey(), entry.getValue());
                }
            }
            // A missing or unreadable file throws here, is caught below, and the method returns
            // null instead of a call handle.
            InputStream inputStream = new FileInputStream(f);
            MultipartHttpEntity entity = new MultipartHttpEntity();
            entity.addPart("file", f.getName(), inputStream, true);
            return sendHttpEntityRequest(url, entity, headers, listener, parser);
        } catch (Exception e1) {
            DLog.INSTANCE.e(e1);
        }
        // Null means nothing was enqueued; callers must check for it.
        return null;
    }

    /**
     * Unlike the File overload, nothing here is caught, so exceptions reach the caller.
     */
    @Override
    public <T> SNBFCall<T> sendFileRequest(String url, byte[] data, String fileName, Map<String, String> params, Map<String, String> headers,
            SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = appendParameterOnUrl(url, entry.getKey(), entry.getValue());
            }
        }
        InputStream inputStream = new ByteArrayInputStream(data);
        MultipartHttpEntity entity = new MultipartHttpEntity();
        entity.addPart("file", fileName, inputStream, true);
        return sendHttpEntityRequest(url, entity, headers, listener, parser);
    }

    /**
     * Chooses "?" for the first parameter and "&" after that: "/u" with ("a b","1") gives
     * "/u?a+b=1", and then ("c","2") gives "/u?a+b=1&c=2", since URLEncoder turns spaces into "+".
     */
    private static String appendParameterOnUrl(String url, String key, String value) {
        try {
            String sep = url.contains("?") ? "&" : "?";
            String parameter = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
            return url + sep + parameter;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must exist on every Java platform, so this branch is not expected to run; if
            // it did, the URL would come back without the parameter.
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public <T> T sendSyncRequest(int method, String url, Map<String, String> params, SNBFParser<T> parser) {
        // Passes null headers and null policy.
        return sendSyncRequest(method, url, params, null, null, parser);
    }

    /**
     * Blocks the calling thread until the queued request delivers a result or error to its future.
     */
    @Override
    public <T> T sendSyncRequest(int method, String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy,
            SNBFParser<T> parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }

        url = appendTraceId(url);
        RequestFuture<T> future = RequestFuture.newFuture();
        // The future serves as both success and error listener, so either outcome completes it.
        SNBRequest request = SNBRequest.newSyncRequest(method, url, params, future, future, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }
        mSNBRequestQueue.request(request);

        T result;
        try {
            // get() has no timeout, so it waits as long as the request takes. Interruption or an
            // error wrapped in ExecutionException is logged and turned into null, so a null result
            // cannot be told apart from a parser that returned null.
            result = future.get();
        } catch (Exception e) {
            DLog.INSTANCE.e(e);
            return null;
        }

        return result;
    }

    /**
     * Takes no policy; the multipart entity is the body and the usual path, port and trace id
     * steps still apply.
     */
    @Override
    public <T> SNBFCall<T> sendHttpEntityRequest(String url, MultipartHttpEntity entity,
            Map<String, String> headers, SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }

        //为域名追加匹配的端口
        try {
            URL oriUrl = new URL(url);
            String host = oriUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable ex) {
            DLog.INSTANCE.e(ex);
        }

        SNBRequest request = SNBRequest.newHttpEntityRequest(appendTraceId(url), entity, listener, parser);
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }
        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    @Override
    public <T> SNBFCall<T> sendHttpEntityRequest(String url, MultipartHttpEntity entity,
            SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        // Passes null headers to the full overload.
        return sendHttpEntityRequest(url, entity, null, listener, parser);
    }

    /**
     * Suffix fullUrl adds to relative paths unless they already end with it, carry a query, or are
     * listed in hasNoPostfix.
     */
    public final static String DATA_TYPE = ".json";

    @Override
    public void setTraceIdGenerator(TraceIdGenerator traceIdGenerator) {
        // Also handed to IPManager so that its own requests use the same trace id source.
        mTraceIdGenerator = traceIdGenerator;
        IPManager.getInstance().setTraceIdGenerator(mTraceIdGenerator);
    }

    @Override
    public void setHeaderInterceptor(HeaderInterceptor headerInterceptor) {
        mHeaderInterceptor = headerInterceptor;
    }

    @Override
    public void setNetworkAvailableListener(SNBFNetworkAvailableListener networkAvailableListener) {
        mNetworkAvailableListener = networkAvailableListener;
    }

    @Override
    public void addCommonHeader(String key, String value) {
        // The queue is null when createConnection failed; the header then reaches IPManager only.
        if (mSNBRequestQueue != null) {
            mSNBRequestQueue.addCommonHeader(key, value);
        }
        // Cookie and User-Agent are mirrored into IPManager; every other key goes only to the
        // queue.
        if ("Cookie".equals(key)) {
            IPManager.getInstance().setCookie(value);
        } else if ("User-Agent".equals(key)) {
            IPManager.getInstance().setUserAgent(value);
        }
    }

    @Override
    public void updateEnvironment(final String environment) {
        // An unchanged environment returns at once, which avoids a needless queue rebuild.
        if (TextUtils.equals(environment, IPManager.getInstance().getEnvironment())) {
            return;
        }
        // IPManager switches immediately, while the queue rebuild runs two seconds later on the
        // worker scheduler.
        IPManager.getInstance().setEnvironment(environment);
        Pools.MAIN_WORKER.schedule(new Action0() {
            @Override
            public void call() {
                recreateConnection();
            }
        }, 2, TimeUnit.SECONDS);
    }

    @Override
    public void recreateConnection() {
        // Headers are read from the old queue before createConnection stops it, then added to the
        // new one. The field is assigned only after the new queue starts, so if the build fails
        // they are re-added to the queue still held.
        Map<String, String> commonHeaders = mSNBRequestQueue.getCommonHeaders();
        createConnection();
        mSNBRequestQueue.addCommonHeaders(commonHeaders);
    }

    @Override
    public void clearCache() {
        // Clears the disk cache of the current queue, which lives in the "volley" folder under the
        // app cache directory.
        Cache cache = mSNBRequestQueue.getCache();
        cache.clear();
    }

    /**
     * Copied from the Builder by the constructor and read again on each createConnection.
     */
    private Context context = null;
    private String appName = null;
    private String envirement = null;
    private List<String> whiteDomains = null;
    private XQClientCallback xqClientCallback = null;
    /**
     * After construction this is the Builder's own list object, so later setInterceptor calls on
     * that Builder change it too.
     */
    private List<Interceptor> interceptorList = new ArrayList<>();
    private Interceptor networkInterceptor = null;
    private EventListener.Factory factory = null;
    private String userAgent = null;

    private void createConnection() {
        HttpStack stack;
        // When this returns a host, all traffic goes through an HTTP proxy at that host on port
        // 80; null means a direct connection.
        String host = RequestUtil.getHostbyWAP(context);

        File cacheDir = new File(context.getCacheDir(), "volley");

        try {
            // The SSL socket factory and the trust manager both come from the application context
            // and are passed to the OkHttp stack together.
            SSLSocketFactory sslSocketFactory = SNBSSLSocketFactoryCreator.createSSLSocketFactoryForHttpConnection(context.getApplicationContext());
            SNBSSLSocketFactoryCreator.AdditionalKeyStoresTrustManager x509TrustManager = SNBSSLSocketFactoryCreator.createAdditionalKeyStoresTrustManager(context.getApplicationContext());
            Proxy proxy = null;
            if (host != null) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, 80));
            }
            stack = new OkHttpHurlStack(whiteDomains, proxy, sslSocketFactory, x509TrustManager, interceptorList, networkInterceptor, factory);
            Network network = new BasicNetwork(stack);

            SNBRequestQueue requestQueue;
            // The counter variant is chosen only when a NetCounter has been set.
            if (mNetCounter != null) {
                requestQueue = new SNBRequestQueue(whiteDomains, new DiskBasedCache(cacheDir), network, mNetCounter, xqClientCallback);
            } else {
                requestQueue = new SNBRequestQueue(whiteDomains, new DiskBasedCache(cacheDir), network, xqClientCallback);
            }
            // Attaching the detector lets the queue report successes and errors into the
            // availability flag below.
            requestQueue.setNetworkDetector(mNetworkDetector);
            // The old queue is stopped just before the new one starts, so two queues never run at
            // once.
            if (mSNBRequestQueue != null) {
                mSNBRequestQueue.stop();
            }
            requestQueue.start();
            this.mSNBRequestQueue = requestQueue;
        } catch (Exception e) {
            DLog.INSTANCE.e(e);
            if (xqClientCallback != null) {
                xqClientCallback.onInitFailed(e);
            }
        } catch (OutOfMemoryError e) {
            DLog.INSTANCE.e(e);
            if (xqClientCallback != null) {
                xqClientCallback.onOutOfMemoryError();
            }
        }
    }

    private String appendTraceId(String url) {
        if (mTraceIdGenerator == null) {
            return url;
        }

        try {
            String sep = url.contains("?") ? "&" : "?";
            String tid = mTraceIdGenerator.traceId();
            String traceid = URLEncoder.encode("_t", "UTF-8") + "=" + URLEncoder.encode(tid, "UTF-8");
            return url + sep + traceid;
        } catch (UnsupportedEncodingException ex) {
            DLog.INSTANCE.e(ex);
        }

        return url;
    }

    /**
     * The match is case-sensitive, so any string not starting with lowercase "http:" or "https:"
     * is treated as a relative path.
     */
    private boolean isPath(String url) {
        return !url.startsWith("http:") && !url.startsWith("https:");
    }

    /**
     * A leading slash is ensured first. "a/b" becomes "/a/b.json", while "/a?x=1", "/a.json" and
     * any hasNoPostfix path stay as they are. The domain is then matched on the final path and
     * prefixed with IPManager's protocol.
     */
    private String fullUrl(String path) {

        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        path = String.format("%s%s", path, (path.endsWith(DATA_TYPE) || path.contains("?") || hasNoPostfix(path)) ? "" : DATA_TYPE);
        String domain = IPManager.getInstance().matchedDomain(path);
        return String.format("%s://%s%s", IPManager.getInstance().getProtocol(), domain, path);
    }

    // 这些路径不追加 .json 后缀
    private boolean hasNoPostfix(String path) {
        // These are substring tests, so a path containing any of these segments anywhere skips the
        // suffix.
        return path.contains("/promotion/click_log") || path.contains("/provider/oauth/token") || path.contains("/app/mobile_module")
                || path.contains("/upload/mobile/offlineFile") || path.contains("/api/margin-rate") || path.contains("/provider/oauth/get_gee_test");
    }

    /**
     * Field initializers run before the constructor body, so this detector and the availability
     * flag exist by the time createConnection attaches it to the queue.
     */
    private NetworkDetector mNetworkDetector = new NetworkDetector() {
        /**
         * 连续遇到2次 NetworkError, 确定网络已断开.
         */
        private int NETWORK_ERROR_TIME_LIMIT = 2;
        // Counts errors since the last success; it is reset by markNetworkAvailable and capped at
        // the limit.
        private int unAvailableTimes = 0;

        @Override
        public boolean isNetworkAvailable() {
            // Reads the flag declared below, which starts true, so the network counts as up until
            // two errors in a row arrive.
            return mNetworkAvailable;
        }

        @Override
        public void markNetworkAvailable() {
            // A single success clears the error streak and notifies the listener on every call,
            // even if the network was already marked up.
            unAvailableTimes = 0;
            mNetworkAvailable = true;

            if (mNetworkAvailableListener != null) {
                mNetworkAvailableListener.onNetworkAvailable();
            }
        }

        @Override
        public void markNetworkUnavailable(SNBFClientException e) {
            unAvailableTimes++;

            // Example: two errors in a row mark the network down and notify; a third error keeps
            // the counter at 2 and notifies again. The cap keeps the counter from growing past the
            // limit.
            if (unAvailableTimes >= NETWORK_ERROR_TIME_LIMIT) {
                unAvailableTimes = NETWORK_ERROR_TIME_LIMIT;
                mNetworkAvailable = false;

                if (mNetworkAvailableListener != null) {
                    mNetworkAvailableListener.onNetworkUnavailable(e);
                }
            }
        }
    };
    // 网络是否可用
    private boolean mNetworkAvailable = true;

    /**
     * Gathers the constructor inputs. It defaults to the production environment, the default app
     * name, an empty white domain list, and default primary and backup refresh domains for IP and
     * routes.
     */
    public static final class Builder {
        private static final String DEFAULT_QMAS_DOMAIN = "qmas.service.example";
        private static final String DEFAULT_UMAS_DOMAIN = "umas.service.example";
        private Context context = null;
        private String appName = null;
        private String environment = null;
        private List<String> whiteDomains = null;
        private XQClientCallback xqClientCallback = null;
        private String userAgent = null;
        private List<Interceptor> interceptorList = new ArrayList<>();
        private Interceptor networkInterceptor = null;
        private EventListener.Factory factory = null;
        private String refreshIpDomain = DEFAULT_QMAS_DOMAIN;
        private String backupRefreshIpDomain = DEFAULT_UMAS_DOMAIN;
        private String refreshRoutesDomain = DEFAULT_QMAS_DOMAIN;
        private String backupRefreshRoutesDomain = DEFAULT_UMAS_DOMAIN;


        public Builder(Context context) {
            this.context = context;
            this.appName = DEFAULT_APP_NAME;
            this.environment = DEFAULT_ENVIRONMENT;
            this.whiteDomains = new ArrayList<>();
        }

        public Builder setNetworkInterceptor(Interceptor interceptor) {
            this.networkInterceptor = interceptor;
            return this;
        }

        public Builder setEventListenerFactory(EventListener.Factory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls add interceptors in call order.
         */
        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptorList.add(interceptor);
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder environment(String environment) {
            this.environment = environment;
            return this;
        }

        /**
         * Replaces the default empty list with the caller's list object.
         */
        public Builder whiteDomains(List<String> whiteDomains) {
            this.whiteDomains = whiteDomains;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder xqClientCallback(XQClientCallback cb) {
            this.xqClientCallback = cb;
            return this;
        }

        public Builder setRefreshIpDomain(String refreshIpDomain) {
            this.refreshIpDomain = refreshIpDomain;
            return this;
        }

        public Builder setBackupRefreshIpDomain(String backup) {
            this.backupRefreshIpDomain = backup;
            return this;
        }

        public Builder setRefreshRoutesDomain(String refreshRoutesDomain) {
            this.refreshRoutesDomain = refreshRoutesDomain;
            return this;
        }

        public Builder setBackupRefreshRoutesDomain(String backupRefreshRoutesDomain) {
            this.backupRefreshRoutesDomain = backupRefreshRoutesDomain;
            return this;
        }

        /**
         * Each call creates a new client, which configures IPManager again and builds its own
         * queue.
         */
        public SNBFClientImplV2 build() {
            return new SNBFClientImplV2(this);
        }
    }

}
