/*
 * Sends HTTP requests for the app through a queue that can be replaced while the app runs. Each
 * send method follows the same path. A bare path becomes a full URL via IPManager, which may also
 * insert a port after the host. A trace id is then added as a query parameter, and an SNBRequest
 * is built, given an optional policy and headers, and handed to the current SNBRequestQueue.
 * IPManager is shared static state: the constructor sets its route domains, environment and app
 * name, and the Cookie and User-Agent headers and the trace id generator are copied into it.
 * updateEnvironment rebuilds the queue after a delay through recreateConnection, which carries the
 * existing common headers over to the new queue.
 */
package com.sollenex.android.client;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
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
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;

import rx.functions.Action0;

public class SNBFClientImpl implements SNBFClient {

    /**
     * createConnection replaces this reference, and it can run on a scheduled worker thread via
     * updateEnvironment while send methods read it on caller threads; volatile makes the newly
     * started queue visible to those threads. It is null until the first createConnection succeeds
     * and stays null if that attempt fails.
     */
    private volatile SNBRequestQueue mSNBRequestQueue = null;

    private Context context = null;

    private String appName = null;

    private String environment = null;

    private static final String DEFAULT_APP_NAME = "xueqiu";

    private static final String DEFAULT_ENVIRONMENT = "production";

    /**
     * Only chooses which SNBRequestQueue constructor createConnection calls: the counting variant
     * when non-null, the plain one otherwise.
     */
    private NetCounter mNetCounter = null;

    /**
     * When set, appendTraceId adds an id from this generator to every outgoing URL.
     */
    private SNBFClient.TraceIdGenerator mTraceIdGenerator = null;
    /**
     * Read only by the full sendGetRequest overload, which merges this object's per-host headers
     * into the request headers before the caller's own headers.
     */
    private SNBFClient.HeaderInterceptor mHeaderInterceptor = null;

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public static final String ENVIRONMENT_RC = "rc";

    public static final String ENVIRONMENT_SEP = "sep";

    private List<String> whiteDomains = null;

    private XQClientCallback xqClientCallback = null;

    /**
     * The public constructor replaces this initial list with the builder's list object, so both
     * refer to the same list after build.
     */
    private List<Interceptor> interceptorList = new ArrayList<>();

    private String userAgent = null;

    private SNBFNetworkAvailableListener mNetworkAvailableListener = null;
    /**
     * Starts true, is set false by the detector after repeated failures, and is reset by the next
     * success; isNetworkAvailable reports it.
     */
    private boolean mNetworkAvailable = true;
    /**
     * Given to every queue built in createConnection; the queue reports successes and failures
     * here, and this class turns them into the availability flag and listener callbacks.
     */
    private NetworkDetector mNetworkDetector = new NetworkDetector() {
        private int NETWORK_ERROR_TIME_LIMIT = 2;
        private int unAvailableTimes = 0;

        @Override
        public boolean isNetworkAvailable() {
            return mNetworkAvailable;
        }

        @Override
        public void markNetworkAvailable() {
            // Any single success clears the failure count and notifies the listener, even if the
            // network was never marked unavailable.
            unAvailableTimes = 0;
            mNetworkAvailable = true;
            if (mNetworkAvailableListener != null) {
                mNetworkAvailableListener.onNetworkAvailable();
            }
        }

        @Override
        public void markNetworkUnavailable(SNBFClientException e) {
            // Failures must reach the limit of 2 before the flag flips: the first failure makes
            // the count 1 and nothing changes; the second makes it 2, sets the flag false and
            // notifies. The count is clamped back to 2, so each later failure passes the test
            // again and notifies again, and the counter cannot grow without bound.
            if (++ unAvailableTimes >= NETWORK_ERROR_TIME_LIMIT) {
                unAvailableTimes = NETWORK_ERROR_TIME_LIMIT;
                mNetworkAvailable = false;
                if (mNetworkAvailableListener != null) {
                    mNetworkAvailableListener.onNetworkUnavailable(e);
                }
            }
        }
    };


    /**
     * Collects settings for the client, which reads the builder's fields directly. App name,
     * environment, white domains and the four route domains have defaults; userAgent and the
     * callback stay null unless set.
     */
    public static final class Builder {
        private Context context = null;

        private String appName = null;

        private String environment = null;

        private List<String> whiteDomains = null;

        private XQClientCallback xqClientCallback = null;

        private String userAgent = null;

        private List<Interceptor> interceptorList = new ArrayList<>();

        private static final String DEFAULT_QMAS_DOMAIN = "primary.route.example";
        private static final String DEFAULT_UMAS_DOMAIN = "backup.route.example";

        /**
         * These four route domains go to IPManager's static setters in the client constructor,
         * before the IPManager instance is created.
         */
        private String refreshIpDomain = DEFAULT_QMAS_DOMAIN;
        private String backupRefreshIpDomain = DEFAULT_UMAS_DOMAIN;
        private String refreshRoutesDomain = DEFAULT_QMAS_DOMAIN;
        private String backupRefreshRoutesDomain = DEFAULT_UMAS_DOMAIN;

        public Builder(Context context) {
            this.context = context;
            this.appName = DEFAULT_APP_NAME;
            this.environment = DEFAULT_ENVIRONMENT;
            // Starts as an empty list; whiteDomains(null) can replace it with null, and that null
            // is passed on to the queue.
            this.whiteDomains = new ArrayList<String>();
        }

        /**
         * Appends to the list and keeps duplicates, so calling this twice with one interceptor
         * adds it twice.
         */
        public Builder setInterceptor(Interceptor interceptor) {
            interceptorList.add(interceptor);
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

        public Builder whiteDomains(List<String> whiteDomains) {
            this.whiteDomains = whiteDomains;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder xqClientCallback(XQClientCallback xqClientCallback) {
            this.xqClientCallback = xqClientCallback;
            return this;
        }

        public Builder setRefreshIpDomain(String refreshDomain) {
            this.refreshIpDomain = refreshDomain;
            return this;
        }

        public Builder setBackupRefreshIpDomain(String backupRefreshDomain) {
            this.backupRefreshIpDomain = backupRefreshDomain;
            return this;
        }

        public Builder setRefreshRoutesDomain(String refreshDomain) {
            this.refreshRoutesDomain = refreshDomain;
            return this;
        }

        public Builder setBackupRefreshRoutesDomain(String backupRefreshDomain) {
            this.backupRefreshRoutesDomain = backupRefreshDomain;
            return this;
        }

        public SNBFClientImpl build() {
            return new SNBFClientImpl(this);
        }
    }

    /**
     * Creates no queue and configures nothing in IPManager; only the Builder-based constructor
     * produces a working client.
     */
    private SNBFClientImpl() {
    }

    public SNBFClientImpl(Builder builder) {
        this.context = builder.context;
        this.appName = builder.appName;
        this.environment = builder.environment;
        this.whiteDomains = builder.whiteDomains;
        this.xqClientCallback = builder.xqClientCallback;
        this.userAgent = builder.userAgent;
        this.interceptorList = builder.interceptorList;
        // The domain setters are static and run before createInstance. Environment and app name go
        // through getInstance, so they must come after createInstance.
        IPManager.setRefreshIpDomain(builder.refreshIpDomain);
        IPManager.setBackupRefreshIpDomain(builder.backupRefreshIpDomain);
        IPManager.setRefreshRoutesDomain(builder.refreshRoutesDomain);
        IPManager.setBackupRefreshRoutesDomain(builder.backupRefreshRoutesDomain);
        // Every later IPManager.getInstance call in this class relies on this instance having been
        // created here.
        IPManager.createInstance(context);
        IPManager.getInstance().setEnvironment(environment);
        IPManager.getInstance().setAppName(appName);

        // Must run before addCommonHeader, which writes to mSNBRequestQueue; until
        // createConnection succeeds that field is null, and the headers reach IPManager only.
        createConnection();

        // 创建连接后必须的header
        addCommonHeader("User-Agent", userAgent);
        addCommonHeader("Accept-Encoding", "gzip");
        addCommonHeader("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4");

    }


    /**
     * The shorter overloads of each verb pass null for the missing headers or policy, and the full
     * overload skips both steps when they are null.
     */
    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendGetRequest(url, params, null, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> listener,
                                          SNBFParser parser) {
        return sendGetRequest(url, params, headers, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, SNBFRequestPolicy policy, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendGetRequest(url, params, null, policy, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendGetRequest(String url,
                                          Map<String, String> params,
                                          Map<String, String> headers,
                                          SNBFRequestPolicy policy,
                                          SNBFRequestListener<T> listener, SNBFParser parser){
        // A bare path such as "user/show" is expanded before anything else, so host, port and
        // suffix logic only ever see an absolute URL.
        if (isPath(url)) {
            url = fullUrl(url);
        }
        // Starts empty and is filled only inside the try below. If URL parsing throws, the error
        // is just logged: the URL keeps no port, this map stays empty and no headers are set on
        // the request.
        HashMap<String, String> mHeaders = new HashMap<>();
        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
            // The interceptor is asked up to three times for the same host, so it should return
            // the same map each time.
            if (mHeaderInterceptor != null && host != null
                    && mHeaderInterceptor.getHeaderByDomain(host) != null
                    && mHeaderInterceptor.getHeaderByDomain(host).size() > 0) {
                mHeaders.putAll(mHeaderInterceptor.getHeaderByDomain(host));
            }
            // putAll runs after the interceptor's headers, so a caller header with the same name
            // replaces the interceptor's value.
            if (headers != null && headers.size() > 0){
                mHeaders.putAll(headers);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }

        // The trace id is added after fullUrl has already chosen the ".json" suffix, so the
        // appended "?_t=" never affects that choice.
        url = appendTraceId(url);
        SNBRequest request = SNBRequest.newGetRequest(url, params, listener, parser);
        if (policy != null) {
            request.applyPolicy(policy);
        }

        if (mHeaders.size() > 0) {
            request.setHeaders(mHeaders);
        }
        // Queuing does not block; the returned call wraps this same request object.
        mSNBRequestQueue.request(request);

        return new SNBFCallImpl<T>(request);
    }


    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener, SNBFParser parser){
        return sendPostRequest(url, params, null, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPostRequest(url, params, headers, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, SNBFRequestPolicy policy, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPostRequest(url, params, null, policy, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendPostRequest(String url,
                                           Map<String, String> params,
                                           Map<String, String> headers,
                                           SNBFRequestPolicy policy,
                                           SNBFRequestListener<T> listener, SNBFParser parser){
        // The URL is prepared exactly as for GET, but only the caller's headers are set; the
        // header interceptor is not consulted here.
        if (isPath(url)) {
            url = fullUrl(url);
        }
        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }

        url = appendTraceId(url);
        SNBRequest request = SNBRequest.newPostRequest(url, params, listener, parser);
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
     * send post json request
     *
     * @param url     url
     * @param request json body
     * @param headers header
     * @param policy  policy
     * @param <T>     response type
     * @return snbFCall
     */
    @Override
    public <T> SNBFCall<T> sendPostJsonRequest(String url,
                                               JsonObject request,
                                               Map<String, String> headers,
                                               SNBFRequestPolicy policy,
                                               SNBFRequestListener<T> listener, SNBFParser parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }
        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            // TextUtils.isEmpty applies the same null-or-empty test that the other send methods
            // write out by hand.
            if (!TextUtils.isEmpty(port)) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }
        url = appendTraceId(url);
        // The JsonObject becomes the POST body through SNBGsonRequest instead of a form parameter
        // map.
        SNBRequest snbRequest = SNBGsonRequest.newRequest(Method.POST, url, request, listener, parser);
        if (policy != null) {
            snbRequest.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            snbRequest.setHeaders(headers);
        }
        mSNBRequestQueue.request(snbRequest);
        return new SNBFCallImpl<T>(snbRequest);
    }

    /**
     * SNBFClient send put request.
     */
    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPutRequest(url, params, null, null, listener, parser);
    }

    /**
     * SNBFClient send put request.
     */
    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPutRequest(url, params, headers, null, listener, parser);
    }

    /**
     * SNBFClient send put request with request policy.
     */
    @Override
    public <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, SNBFRequestPolicy policy, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendPutRequest(url, params, null, policy, listener, parser);
    }

    /**
     * SNBFClient send put request with request policy.
     */
    @Override
    public <T> SNBFCall<T> sendPutRequest(String url,
                                          Map<String, String> params,
                                          Map<String, String> headers,
                                          SNBFRequestPolicy policy,
                                          SNBFRequestListener<T> listener, SNBFParser parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }
        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }

        url = appendTraceId(url);
        // Form parameters go to SNBRequest.newPutRequest; the rest of the flow matches
        // sendPostRequest.
        SNBRequest snbRequest = SNBRequest.newPutRequest(url, params, listener, parser);
        if (policy != null) {
            snbRequest.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            snbRequest.setHeaders(headers);
        }
        mSNBRequestQueue.request(snbRequest);
        return new SNBFCallImpl<T>(snbRequest);
    }

    /**
     * SNBFClient send delete request.
     */
    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendDeleteRequest(url, params, null, null, listener, parser);
    }

    /**
     * SNBFClient send delete request.
     */
    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url,
                                             Map<String, String> params,
                                             Map<String, String> headers,
                                             SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendDeleteRequest(url, params, headers, null, listener, parser);
    }

    /**
     * SNBFClient send delete request with policy.
     */
    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url,
                                             Map<String, String> params,
                                             SNBFRequestPolicy policy,
                                             SNBFRequestListener<T> listener, SNBFParser parser) {
        return sendDeleteRequest(url, params, null, policy, listener, parser);
    }

    /**
     * SNBFClient send delete request with policy.
     */
    @Override
    public <T> SNBFCall<T> sendDeleteRequest(String url,
                                             Map<String, String> params,
                                             Map<String, String> headers,
                                             SNBFRequestPolicy policy,
                                             SNBFRequestListener<T> listener, SNBFParser parser){
        if (isPath(url)) {
            url = fullUrl(url);
        }
        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }

        url = appendTraceId(url);
        // Form parameters go to SNBRequest.newDeleteRequest; the rest of the flow matches
        // sendPostRequest.
        SNBRequest snbRequest = SNBRequest.newDeleteRequest(url, params, listener, parser);
        if (policy != null) {
            snbRequest.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            snbRequest.setHeaders(headers);
        }
        mSNBRequestQueue.request(snbRequest);
        return new SNBFCallImpl<T>(snbRequest);
    }

    /**
     * send synchronize request.
     */
    @Override
    public <T> T sendSyncRequest(int method, String url, Map<String, String> params, SNBFParser<T> parser) {
        // Passes null headers and policy to the full synchronous overload.
        return sendSyncRequest(method, url, params, null, null, parser);
    }

    /**
     * send synchronize request with policy.
     */
    @Override
    public <T> T sendSyncRequest(int method,
                                 String url,
                                 Map<String, String> params,
                                 Map<String, String> headers,
                                 SNBFRequestPolicy policy,
                                 SNBFParser<T> parser) {
        if (isPath(url)) {
            url = fullUrl(url);
        }

        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }
        url = appendTraceId(url);
        // The future serves as both the success listener and the error listener, so whichever
        // callback the queue calls completes get() below.
        RequestFuture<T> future = RequestFuture.newFuture();

        SNBRequest request = SNBRequest.newSyncRequest(method, url, params, future, future, parser);

        if (policy != null) {
            request.applyPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }

        mSNBRequestQueue.request(request);
        try {
            // get() has no timeout and blocks the calling thread until the request finishes. Any
            // exception, whether interruption or request error, is logged and becomes a null
            // return, so callers cannot tell a failure from a parser that produced null.
            return future.get();
        } catch (Exception e) {
            DLog.INSTANCE.e(e);
            return null;
        }
    }

    @Override
    public <T> SNBFCall<T> sendHttpEntityRequest(String url, MultipartHttpEntity entity, Map<String, String> headers,
                                                 SNBFRequestListener<T> listener, SNBFParser<T> parser) {

        if (isPath(url)) {
            url = fullUrl(url);
        }
        try {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String port = IPManager.getInstance().matchedPort(host);
            if (port != null && !port.isEmpty()) {
                url = url.replaceFirst(host, host + port);
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
        }
        url = appendTraceId(url);
        // The multipart entity is the request body. This method takes no policy, so the request
        // keeps whatever defaults SNBRequest gives it.
        SNBRequest request = SNBRequest.newHttpEntityRequest(url, entity, listener, parser);

        if (headers != null && headers.size() > 0) {
            request.setHeaders(headers);
        }

        mSNBRequestQueue.request(request);
        return new SNBFCallImpl<T>(request);
    }

    @Override
    public <T> SNBFCall<T> sendHttpEntityRequest(String url, MultipartHttpEntity entity, SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        return sendHttpEntityRequest(url, entity, null, listener, parser);
    }

    @Override
    public <T> SNBFCall<T> sendFileRequest(String url, File file, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        MultipartHttpEntity greq;
        try {
            // With a multipart body, params go into the query string. For a bare path this "?"
            // also makes fullUrl skip the ".json" suffix later.
            if (null != params && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    url = appendParameterOnUrl(url, entry.getKey(),
                            entry.getValue()
                                   );
                }
            }
            // A missing or unreadable file throws here and is handled by the catch below. The open
            // stream is handed to the multipart entity and is not closed in this method.
            FileInputStream in = new FileInputStream(file);

            greq = new MultipartHttpEntity();
            greq.addPart("file", file.getName(), in, true);
            return sendHttpEntityRequest(url, greq, headers, listener, parser);
        } catch (Exception e) {
            DLog.INSTANCE.e(e);
            if (listener != null) {
                listener.onErrorResponse(new SNBFClientException(e));
            }
            return null;
        }

    }

    @Override
    public <T> SNBFCall<T> sendFileRequest(String url, byte[] data, String fileName, Map<String, String> params,
                                           Map<String, String> headers, SNBFRequestListener<T> listener, SNBFParser<T> parser) {
        MultipartHttpEntity greq;
        // Unlike the File variant there is no try here, so exceptions reach the caller; for
        // example a null data array makes the ByteArrayInputStream constructor throw
        // NullPointerException.
        if (null != params && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = appendParameterOnUrl(
                        url, entry.getKey(), entry.getValue());
            }
        }
        greq = new MultipartHttpEntity();
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        greq.addPart("file", fileName, is, true);
        return sendHttpEntityRequest(url, greq, headers, listener, parser);
    }

    /**
     * Chooses "?" or "&" depending on whether the URL already has a query. For example, "/a" with
     * ("k","v w") gives "/a?k=v+w"; adding ("x","1") then gives "/a?k=v+w&x=1".
     */
    private static String appendParameterOnUrl(String url, String key, String value) {
        try {
            String token = url.contains("?") ? "&" : "?";
            url = url + token + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * set correlation id generator
     */
    @Override
    public void setTraceIdGenerator(TraceIdGenerator generator) {
        // IPManager gets the same generator, so it can also attach trace ids.
        mTraceIdGenerator = generator;
        IPManager.getInstance().setTraceIdGenerator(mTraceIdGenerator);
    }

    @Override
    public void setHeaderInterceptor(HeaderInterceptor headerInterceptor) {
        mHeaderInterceptor = headerInterceptor;
    }

    @Override
    public void setNetworkAvailableListener(SNBFNetworkAvailableListener listener) {
        mNetworkAvailableListener = listener;
    }

    @Override
    public void addCommonHeader(String key, String value) {
        // Headers always go to the current queue when one exists. Cookie and User-Agent are also
        // copied to IPManager; other keys go only to the queue.
        if (mSNBRequestQueue != null) {
            mSNBRequestQueue.addCommonHeader(key, value);
        }
        if ("Cookie".equals(key)) {
            IPManager.getInstance().setCookie(value);
        } else if ("User-Agent".equals(key)) {
            IPManager.getInstance().setUserAgent(value);
        }
    }

    @Override
    public void updateEnvironment(String newEnvironment) {
        // TextUtils.equals treats two nulls as equal, so switching to the environment already set
        // does nothing and schedules no rebuild.
        if (TextUtils.equals(newEnvironment, IPManager.getInstance().getEnvironment())) return;
        IPManager.getInstance().setEnvironment(newEnvironment);
        // The queue is rebuilt 2 seconds later on Pools.MAIN_WORKER; requests sent in the meantime
        // still go to the old queue.
        Pools.MAIN_WORKER.schedule(new Action0() {
            @Override
            public void call() {
                recreateConnection();
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * 重新创建底层的请求队列，并保留原有的公共header
     */
    @Override
    public void recreateConnection() {
        // The headers are read from the old queue before createConnection replaces it. If
        // createConnection fails, the field still points at the old queue and the headers are
        // added back to it.
        Map<String, String> commonHeaders = mSNBRequestQueue.getCommonHeaders();

        createConnection();
        mSNBRequestQueue.addCommonHeaders(commonHeaders);
    }

    @Override
    public void clearCache() {
        // Clears the disk cache of whichever queue is current; a later rebuild creates a new
        // DiskBasedCache over the same "volley" directory.
        Cache cache = mSNBRequestQueue.getCache();
        cache.clear();
    }

    private void createConnection() {
        RequestUtil.getHostbyWAP(context);
        // Every queue created by this method uses the same "volley" folder under the app's cache
        // directory.
        File cacheDir = new File(context.getCacheDir(), "volley");
        SNBRequestQueue mRequestQueue;

        // create https connection
        try {
            BasicNetwork network;
            // The socket factory is built from the application context, so each rebuild creates a
            // new factory.
            SSLSocketFactory sslSocketFactory = SNBSSLSocketFactoryCreator.createSSLSocketFactoryForHttpConnection(this.context.getApplicationContext());
            // Passing null as the first HurlStack argument means URLs are not rewritten at the
            // stack level.
            HurlStack hurlStack = new HurlStack(null, sslSocketFactory);
            network = new BasicNetwork((HttpStack) hurlStack);

            if (mNetCounter != null) {
                mRequestQueue = new SNBRequestQueue(whiteDomains, new DiskBasedCache(cacheDir), network, mNetCounter, xqClientCallback);
            } else {
                mRequestQueue = new SNBRequestQueue(whiteDomains, new DiskBasedCache(cacheDir), network, xqClientCallback);
            }
            // Every new queue gets the same detector, so the failure count and the availability
            // flag carry over across rebuilds.
            mRequestQueue.setNetworkDetector(mNetworkDetector);

            // The new queue is fully built before the old one is stopped. Any exception thrown
            // earlier leaves the field and the old queue untouched. The field changes only after
            // the new queue has started.
            if (mSNBRequestQueue != null) {
                mSNBRequestQueue.stop();
            }
            mRequestQueue.start();
            mSNBRequestQueue = mRequestQueue;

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
        // Without a generator the URL is returned unchanged.
        if (mTraceIdGenerator == null) return url;

        try {
            String executionId = mTraceIdGenerator.traceId();
            String token = url.contains("?") ? "&" : "?";
            url = url + token + URLEncoder.encode("_t", "UTF-8") + "=" + URLEncoder.encode(executionId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DLog.INSTANCE.e(e);
        }

        return url;
    }

    public static final String DATA_TYPE = ".json";

    private boolean isPath(String url) {
        return !(url.startsWith("http:") || url.startsWith("https:"));
    }

    /**
     * Builds protocol, host and path from IPManager. For example, "user/show" becomes
     * "/user/show", then "/user/show.json", then "<protocol>://<host>/user/show.json". "/q?x=1"
     * keeps its form because it contains "?".
     */
    private String fullUrl(String url) {
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        // ".json" is appended only when the path lacks that ending, has no query and does not
        // match the hasNoPostfix list.
        url = String.format("%s%s", url, (url.endsWith(DATA_TYPE) || url.contains("?")) || hasNoPostfix(url) ? "" : DATA_TYPE);
        // The host is chosen from the path after the suffix decision, so IPManager sees
        // "/user/show.json" rather than "/user/show".
        String host = IPManager.getInstance().matchedDomain(url);

        url = String.format("%s://%s%s",
                IPManager.getInstance().getProtocol(),
                host,
                url);

        return url;
    }

    private boolean hasNoPostfix(String url){
        // contains matches these fragments anywhere in the URL, including inside longer paths or a
        // query string, and such URLs get no ".json" suffix.
        boolean res = url.contains("/promotion/click_log") || url.contains("/provider/oauth/token") || url.contains("/app/mobile_module")
                      || url.contains("/upload/mobile/offlineFile") || url.contains("/api/margin-rate") || url.contains("/provider/oauth/get_gee_test");
        return res;
    }

}
