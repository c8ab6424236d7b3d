/*
 * Builds, signs and runs Volley HTTP requests, then turns their outcomes into app-level results
 * and errors. The static factories fill a parameter map: they add a status value describing the
 * previous request, drop null values, URL-encode GET values and append a truncated SHA-1
 * signature. For GET they also move the parameters onto the query string. Responses pass through
 * parseNetworkResponse or parseNetworkError, which store the outcome in the static LAST_RESPONSE_*
 * fields and tell IPManager whether the host's server IP failed or recovered. Delivery then skips
 * cancelled requests and dead RefHost listeners, and feeds the optional NetworkDetector and
 * XQClientCallback, whose fields are read and written under mLock.
 */
package com.sollenex.android.client;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rensara.framework.log.debug.DLog;
import com.sollenex.android.client.util.RequestUtil;
import com.sollenex.android.client.util.SNBHttpHeaderParser;
import com.sollenex.android.common.utils.LogMsgUtils;
import com.sollenex.android.common.utils.MessageDigestUtil;
import com.sollenex.android.dns.IPManager;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFParser;
import com.sollenex.android.foundation.http.SNBFRequestListener;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFRetryPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.http.enity.MultipartHttpEntity;
import com.sollenex.android.foundation.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLHandshakeException;

public class SNBRequest<T> extends Request<T> {


    /**
     * Timeouts in milliseconds, as passed to Volley's DefaultRetryPolicy as the initial socket
     * timeout.
     */
    public static final int TIMEOUT = 10000;
    public static final int UPLOAD_IMAGE_TIMEOUT = 60000;
    public static final int MERGE_API_TIMEOUT = 30000;

    /**
     * generateSign appends _secretkey=PARAM_VALUE_SECRET as the final pair of the string it
     * hashes, and the six-character result is sent under the query name PARAM_KEY_SIGN.
     */
    public static final String PARAM_KEY_SECRET = "_secretkey";
    public static final String PARAM_KEY_SIGN = "_s";
    public static final String PARAM_VALUE_SECRET = "YOUR_SIGN_SECRET";
    private static final String TAG = "SNBRequest";

    /**
     * 上次请求的返回码
     */
    protected static int LAST_RESPONSE_CODE = -1;

    /**
     * 上次请求的耗时
     */
    protected static long LAST_RESPONSE_COST = 0;

    /**
     * 上次请求的参数名
     */
    public static final String PARAM_X = "x";


    /**
     * When non-null, getBody and getBodyContentType use this entity instead of the form params in
     * mParams.
     */
    protected MultipartHttpEntity mHttpEntity;

    protected Response.Listener<T> mListener;

    /**
     * GET requests already carry these on the URL. For other methods Volley encodes them into the
     * body through getParams.
     */
    protected Map<String, String> mParams = null;
    private Map<String, String> mHeaders = null;
    /**
     * Set from outside through setCurrentServerIp. It is passed to IPManager.failServer and added
     * to the error alarm log.
     */
    private String currentServerIp = null;
    /**
     * Filled by the constructor from the URL. If the URL is malformed it stays empty, and
     * failedServer and resetFailedServer then return without calling IPManager.
     */
    protected String host = "";

    /**
     * Guards mListener, mNetworkDetector and mXqClientCallback. Each reader copies the field into
     * a local under the lock and calls it outside the lock.
     */
    private final Object mLock = new Object();
    protected SNBFParser<?> mParser = null;

    private Priority mPriority = null;

    private NetCounterListener mNetCounterListener = null;
    private XQClientCallback mXqClientCallback = null;

    private NetworkDetector mNetworkDetector = null;
    /**
     * Stamped by the first addMarker call. A value of 0 means no marker has been added yet.
     */
    private long mBirthTimeMs = 0;


    /**
     * 网络原始接口(去除公参)流量监听器
     */
    public interface NetCounterListener {
        /**
         * 网络原始接口监听回调
         * @param url 接口地址
         * @param bytes 流量字节数
         */
        void onRequestComplete(String url, int bytes);
    }

    /**
     * 10 s timeout and zero retries. allocRetryPolicy uses it for every non-GET request, and
     * converToVolleyRetryPolicy falls back to it for unknown policies.
     */
    public static class TimeoutHasNoRetryPolicy extends DefaultRetryPolicy {
        TimeoutHasNoRetryPolicy() {
            super(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            ;
        }
    }

    /**
     * The timeout comes from the foundation CustomTimeoutHasNoRetryPolicy's getCustomTimeout, with
     * no retries.
     */
    public static class CustomTimeoutHasNoRetryPolicy extends DefaultRetryPolicy {
        CustomTimeoutHasNoRetryPolicy(int timeout) {
            super(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
    }

    /**
     * 3333 ms with one retry. Volley's default backoff multiplier is 1, so the retry waits 3333 +
     * 3333 = 6666 ms, giving about 10 s in total across both attempts.
     */
    public static class TimeoutRetryOncePolicy extends DefaultRetryPolicy {
        TimeoutRetryOncePolicy() {
            super(3333, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
    }

    /**
     * 30 s with one retry.
     */
    public static class MergeApiRetryPolicy extends DefaultRetryPolicy {
        MergeApiRetryPolicy() {
            super(MERGE_API_TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
    }

    /**
     * 20 s with one retry.
     */
    public static class UploadImageRetryPolicy extends DefaultRetryPolicy {
        UploadImageRetryPolicy() {
            super(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
    }

    /**
     * 60 s with no retry. newHttpEntityRequest always applies it to multipart uploads.
     */
    public static class UploadTimeoutHasNoRetryPolicy extends DefaultRetryPolicy {
        UploadTimeoutHasNoRetryPolicy() {
            super(UPLOAD_IMAGE_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
    }

    /**
     * Adapts a Volley error into an SNBFClientException for an SNBFRequestListener. The request
     * reference is attached after construction because the request itself needs this listener
     * first. Until setRequest is called, the log line lacks the server IP.
     */
    public static class ErrorListener implements Response.ErrorListener {

        private final String url;

        private final SNBFRequestListener listener;

        private SNBRequest request;

        ErrorListener(String url, SNBFRequestListener listener) {
            this.url = url;
            this.listener = listener;
        }

        public void setRequest(SNBRequest request) {
            this.request = request;
        }

        @Override public void onErrorResponse(VolleyError error) {
            StringBuilder sb = new StringBuilder(url);
            if (request != null && !TextUtils.isEmpty(request.currentServerIp)) {
                sb.append(" : ").append(request.currentServerIp);
            }
            // Any error that is not a TimeoutError is logged as CONNECT, including API errors
            // carried by a server response.
            String errType = error instanceof TimeoutError ? "TIMEOUT" : "CONNECT";
            DLog.INSTANCE.e(LogMsgUtils.getAlarmLog("API", errType, url, sb.toString()));

            // 网络异常时，从Volley中的error.getCause()回调可能是SNBFClientException系列错误
            SNBFClientException clientException;
            // An SNBFApiError cause is placed here by parseNetworkError or parseNetworkResponse
            // when the response body starts with "{". It is passed on unchanged, ahead of the
            // network-error classification.
            if (error.getCause() instanceof SNBFApiError) {
                clientException = (SNBFApiError) error.getCause();
            } else if (SNBRequest.isNetworkConnectionError(error)){
                clientException = SNBRequest.convertToNetworkConnectionError(error);
            } else {
                clientException = new SNBFClientException(error);
            }

            // 在某些情况下，当Request网络回调时，可能监听器所依赖的实体已经被释放，因此需要再次判定当前状态
            if (listener instanceof RefHostSNBFRequestListener && !((RefHostSNBFRequestListener) listener).isAlive()) {
                return;
            }
            listener.onErrorResponse(clientException);
        }
    }

    public static <T> SNBRequest<T> newGetRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener,
        SNBFParser parser) {
        return newRequest(Method.GET, url, params, listener, parser);
    }

    public static <T> SNBRequest<T> newPostRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener,
        SNBFParser parser) {
        return newRequest(Method.POST, url, params, listener, parser);
    }

    public static <T> SNBRequest<T> newPutRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener,
            SNBFParser parser) {
        return newRequest(Method.PUT, url, params, listener, parser);
    }

    public static <T> SNBRequest<T> newDeleteRequest(String url, Map<String, String> params, SNBFRequestListener<T> listener,
        SNBFParser parser) {
        return newRequest(Method.DELETE, url, params, listener, parser);
    }


    private static <T> SNBRequest<T> newRequest(int method, String url, Map<String, String> params, SNBFRequestListener<T> listener,
        SNBFParser mParser) {
        SNBRequest<T> result;
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // addCommonParams writes into the map it receives, so a caller's non-null map gains the x
        // entry. removeNullValueParams then returns a fresh copy.
        params = addCommonParams(params);
        params = removeNullValueParams(params);
        if (method == Method.GET) {
            params = encodeParams(params);
        }
        url = appendTraceIdAndSign(url, params);
        if (method == Method.GET) {
            String getUrl = appendParamsForGetMethod(url, params);
            ErrorListener errorListener = convertToVolleyErrorListener(getUrl, listener);
            result = new SNBRequest<T>(method, getUrl, errorListener);
            errorListener.setRequest(result);
        } else {
            ErrorListener errorListener = convertToVolleyErrorListener(url, listener);
            result = new SNBRequest<T>(method, url, errorListener);
            errorListener.setRequest(result);
        }
        result.mListener = convertToVolleySuccessListener(listener);
        result.mParser = mParser;
        result.mParams = params;
        // Caching starts off for every factory-built request. A later applyPolicy call can switch
        // it back on.
        result.setShouldCache(false);
        result.allocRetryPolicy(method);
        if (LogUtil.isDebugging) {
            LogUtil.d(TAG, result.getFullUrl() + "---> ip:" + IPManager
                    .getInstance().matchedServerIp(result.host));
        }

        return result;

    }

    /**
     * Follows the same build pipeline as newRequest, but takes raw Volley listeners. There is no
     * liveness check for RefHost listeners and no SNBFClientException conversion, and the error
     * listener is not linked back to the request.
     */
    public static <T> SNBRequest<T> newSyncRequest(int method, String url, Map<String, String> params,
        Response.Listener mListener, Response.ErrorListener listener, SNBFParser mParser) {
        SNBRequest<T> result;
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params = addCommonParams(params);
        params = removeNullValueParams(params);
        if (method == Method.GET) {
            params = encodeParams(params);
        }
        url = appendTraceIdAndSign(url, params);
        if (method == Method.GET) {
            String getUrl = appendParamsForGetMethod(url, params);
            result = new SNBRequest<T>(method, getUrl, listener);
        } else {
            result = new SNBRequest<T>(method, url, listener);
        }
        result.mListener = mListener;
        result.mParser = mParser;
        result.mParams = params;
        result.setShouldCache(false);
        result.allocRetryPolicy(method);
        if (LogUtil.isDebugging) {
            LogUtil.d(TAG, result.getFullUrl() + "---> ip:" + IPManager
                    .getInstance().matchedServerIp(result.host));
        }
        return result;
    }


    /**
     * Only the status param is added and signed, together with any query already in the URL. These
     * params are neither null-filtered nor encoded. getBody prefers the entity, so mParams here
     * only affects getFullUrl.
     */
    public static <T> SNBRequest<T> newHttpEntityRequest(String url, MultipartHttpEntity httpEntity, SNBFRequestListener<T> listener,
                                                         SNBFParser<T> mParser) {
        Map<String, String> params = new HashMap<String, String>();
        params = addCommonParams(params);
        url = appendTraceIdAndSign(url, params);
        ErrorListener errorListener = convertToVolleyErrorListener(url, listener);
        SNBRequest<T> result = new SNBRequest<T>(Method.POST, url, errorListener);
        errorListener.setRequest(result);
        result.mParams = params;
        result.mListener = convertToVolleySuccessListener(listener);
        result.mParser = mParser;
        result.mHttpEntity = httpEntity;
        result.setRetryPolicy(new UploadTimeoutHasNoRetryPolicy());
        result.setShouldCache(false);
        return result;
    }


    public static <T> ErrorListener convertToVolleyErrorListener(String url, final SNBFRequestListener<T> listener) {
        return new ErrorListener(url, listener);
    }


    /**
     * SNBFRequestListener<T> --> Listener<T>
     */
    public static <T> Response.Listener<T> convertToVolleySuccessListener(final SNBFRequestListener<T> snbfRequestListener) {
        // The wrapper reads isAlive at delivery time, not at creation, so a RefHost listener whose
        // host was released in between receives nothing.
        return new Response.Listener<T>() {
            @Override public void onResponse(T response) {
                // 在某些情况下，当Request网络回调时，可能监听器所依赖的实体已经被释放，因此需要再次判定当前状态
                boolean notifyListener = true;
                if (snbfRequestListener instanceof RefHostSNBFRequestListener) {
                    notifyListener = ((RefHostSNBFRequestListener) snbfRequestListener).isAlive();
                }
                if (notifyListener) {
                    snbfRequestListener.onResponse(response);
                }
            }
        };
    }


    /**
     * Field initializers have already set host to "" when this body runs, so a
     * MalformedURLException leaves host empty instead of null.
     */
    protected SNBRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Volley adds the first marker when the request enters the queue, so the cost measured later
     * covers queueing, network time and parsing.
     */
    @Override public void addMarker(String tag) {
        super.addMarker(tag);

        // 记录请求的起始时间, 用于计算耗时
        if (mBirthTimeMs == 0) {
            mBirthTimeMs = System.currentTimeMillis();
        }
    }

    @Override public String getBodyContentType() {
        if (mHttpEntity != null) return mHttpEntity.getContentType();
        return super.getBodyContentType();
    }

    /**
     * An entity body takes precedence over form params. A write failure fails the request rather
     * than send a partial body.
     */
    @Override public byte[] getBody() throws AuthFailureError {
        if (mHttpEntity != null) {
            // The whole entity is buffered in memory before Volley sends it.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                mHttpEntity.writeTo(bos);
            } catch (IOException e) {
                e.printStackTrace();
                throw new AuthFailureError("request body could not be written", e);
            }
            return bos.toByteArray();
        }
        return super.getBody();
    }

    /**
     * Without response data, the failure is treated as a transport failure: the current server IP
     * is marked failed and the code is set to 2 or 1. With data, the code is 0, and the body
     * becomes a 404 message, an SNBFApiError cause, or a plain text message. Any exception during
     * this falls back to Volley's own parsing.
     */
    @Override protected VolleyError parseNetworkError(VolleyError volleyError) {
        // 当服务端发生错误时, xueqiu服务端统一返回SNBFApiError(以json表示)
        LAST_RESPONSE_COST = System.currentTimeMillis() - mBirthTimeMs;
        if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
            // 假如异常信息中不包含服务端返回结果, 表示传输时出现网络错误
            // 此时需要根据网络状态切换现有服务IP
            failedServer();

            if (volleyError instanceof TimeoutError) {
                LAST_RESPONSE_CODE = 2;
            } else {
                LAST_RESPONSE_CODE = 1;
            }
            return super.parseNetworkError(volleyError);
        }
        LAST_RESPONSE_CODE = 0;
        try {
            String result = RequestUtil.parseContent(volleyError.networkResponse);
            // This check comes before the JSON check, so a 404 with a JSON body still gives the
            // plain "404 not found" message.
            if (volleyError.networkResponse.statusCode == 404) {
                return new VolleyError("404 not found " + getUrl());
            }
            if (result != null && result.startsWith("{")) {
                return new VolleyError(SNBFApiError.fromJson(result));
            }
            if (result != null) {
                return new VolleyError(result);
            }
            // Reached only when parseContent returned null. The IP is then failed only for 500 or
            // 502.
            if (volleyError.networkResponse.statusCode == 500 || volleyError.networkResponse.statusCode == 502) {
                failedServer();
                return new VolleyError("服务器开小差，请稍后再试");
            }
            return super.parseNetworkError(volleyError);
        } catch (Throwable e) {
            LogUtil.d(TAG, "", e);
            return super.parseNetworkError(volleyError);
        }
    }

    /**
     * Only status 200 counts as success. Other statuses go through the same error mapping as
     * parseNetworkError and return Response.error, which Volley then sends to deliverError.
     */
    @Override protected Response<T> parseNetworkResponse(NetworkResponse response) {
        LAST_RESPONSE_COST = System.currentTimeMillis() - mBirthTimeMs;
        LAST_RESPONSE_CODE = 0;
        try {
            if (mNetCounterListener != null && response.data != null) {
                // 去除公共参数
                String fullUrl = getUrl();
                int startIndex = fullUrl.contains("?") ? fullUrl.indexOf("?") : -1;
                String simpleUrl = startIndex >=0 ? fullUrl.substring(0, startIndex) : fullUrl;
                mNetCounterListener.onRequestComplete(simpleUrl, response.data.length);
            }

            String result = RequestUtil.parseContent(response);
            LogUtil.d(TAG, String.format("response: %d %s", response.statusCode, result));

            if (response.statusCode == 200) {
                // request success
                resetFailedServer();
                Object parsed = result;
                if (mParser != null) {
                    parsed = mParser.parse(result);
                }
                // Null elements are removed in place from a parsed Collection, so listeners never
                // see null items in list results.
                if (parsed instanceof Collection) {
                    ((Collection) parsed).removeAll(Collections.singleton(null));
                }
                return Response.success((T) parsed, SNBHttpHeaderParser.parseIgnoreCacheHeaders(response));
            } else {
                // request server error
                if (result != null && result.startsWith("{")) {
                    return Response.error(new VolleyError(SNBFApiError.fromJson(result)));
                }
                if (result != null) {
                    return Response.error(new VolleyError(result));
                }
                if (response.statusCode == 500 || response.statusCode == 502) {
                    failedServer();
                    return Response.error(new VolleyError("服务器开小差，请稍后再试"));
                }
                return Response.error(new VolleyError(response));
            }
        } catch (Throwable e) {
            if (e instanceof VolleyError) {
                return Response.error((VolleyError) e);
            }
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * The listener is read under mLock because cancel clears it. An exception thrown by the
     * listener is turned into deliverError. The network detector is marked available even when the
     * request was cancelled.
     */
    @Override protected void deliverResponse(T response) {
        if (!isCanceled()) {
            try {
                Response.Listener<T> listener;
                synchronized (mLock) {
                    listener = mListener;
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
            } catch (Throwable e) {
                deliverError(new VolleyError(e));
            }
            markDelivered();
        }

        // 请求发送成功代表当前网络正常
        NetworkDetector mLocalNetworkDetector;
        synchronized (mLock) {
            mLocalNetworkDetector = mNetworkDetector;
        }
        if (mLocalNetworkDetector != null) {
            if (!mLocalNetworkDetector.isNetworkAvailable()) {
                mLocalNetworkDetector.markNetworkAvailable();
            }
        }
    }

    @Override protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    /**
     * The status is sent once only: after it is added, LAST_RESPONSE_CODE drops to -1 until
     * another response or error sets it. For example, a timeout after 10012 ms makes the next
     * request carry x=2.10012.
     */
    protected static Map<String, String> addCommonParams(Map<String, String> params) {
        if (LAST_RESPONSE_CODE >= 0) {
            params.put(PARAM_X, String.format("%d.%d", LAST_RESPONSE_CODE, LAST_RESPONSE_COST));
            LAST_RESPONSE_CODE = -1;
        }
        return params;
    }

    @Override public Priority getPriority() {
        return mPriority == null ? super.getPriority() : mPriority;
    }

    /**
     * Clearing the listener under the lock makes any delivery that is already racing see null and
     * notify nobody.
     */
    @Override public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    /**
     * shouldCache is always overwritten. Retry policy and priority change only when the policy
     * supplies them.
     */
    public void applyPolicy(SNBFRequestPolicy policy) {
        this.setShouldCache(policy.isShouldCache());

        if (policy.getRetryPolicy() != null) {
            this.setRetryPolicy(converToVolleyRetryPolicy(policy.getRetryPolicy()));
        }

        if (policy.getPriority() != null) {
            this.mPriority = converToVolleyPriority(policy.getPriority());
        }
    }

    /**
     * Returns the live map, created lazily, so callers can add headers to it directly.
     */
    @Override public Map<String, String> getHeaders() {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
        if (headers == null) {
            this.mHeaders = new HashMap<>();
        }
    }

    private static final String PARAM_VALUE_MIDDLE_SYMBOL = "=";
    private static final String PARAM_VALUE_SPLIT_SYMBOL = "&";

    protected static String appendParamsForGetMethod(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            Set<String> keySet = params.keySet();
            for (String keyName : keySet) {
                sb.append(keyName);
                sb.append(PARAM_VALUE_MIDDLE_SYMBOL);
                sb.append(params.get(keyName));
                sb.append(PARAM_VALUE_SPLIT_SYMBOL);
            }
            sb.deleteCharAt(sb.lastIndexOf(PARAM_VALUE_SPLIT_SYMBOL));
        }
        // append params on url
        url += url.contains("?") ? PARAM_VALUE_SPLIT_SYMBOL : "?";
        return url + sb;
    }


    /**
     * The key is the path and query without _t and x. Requests that differ only in those, or in
     * scheme and host, therefore share a cache entry. The _s signature stays in the key.
     */
    @Override public String getCacheKey() {
        return removeDynamicChangeParams(getFullUrl());
    }

    /**
     * 去除缓存键值的动态变量
     */
    private String removeDynamicChangeParams(String url) {
        // Each kept query parameter is followed by "&", so the key ends with a trailing "&", or
        // just "?" when none remain.
        String result = url;
        Uri uri = Uri.parse(result);
        Set<String> names = uri.getQueryParameterNames();
        StringBuilder builder = new StringBuilder(uri.getPath() + "?");
        for (String name : names) {
            if (name.equals("_t"))
                continue;

            if (name.equals("x"))
                continue;

            builder.append(name + "=" + uri.getQueryParameter(name) + "&");
        }
        result = builder.toString();
        return result;
    }

    /**
     * For POST, the form params are appended encoded so that logs, cache keys and failed-URL
     * reports show them. For other methods the URL is returned as is.
     */
    protected String getFullUrl() {
        String url = getUrl();
        if (getMethod() == Method.POST && mParams != null) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    encodedParams.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String paramsStr;
            paramsStr = encodedParams.toString();
            url += url.contains("?") ? "&" : "?";
            url += paramsStr;
        }
        return url;
    }

    /**
     * Cancelled requests get no error and no side effects. A network-level error is reported to
     * the detector. An API error is offered to the callback's interception check and is still
     * delivered to the error listener afterwards.
     */
    @Override public void deliverError(VolleyError error) {
        if (isCanceled()) return;

        NetworkDetector localNetworkDetector;
        synchronized (mLock) {
            localNetworkDetector = mNetworkDetector;
        }
        if (localNetworkDetector != null && isNetworkConnectionError(error)) {
            SNBFClientException clientException = convertToNetworkConnectionError(error);
            clientException.setFailedUrl(getFullUrl());
            localNetworkDetector.markNetworkUnavailable(clientException);
        }

        // VolleyError的error.getCause()可能会出现SNBFApiError
        XQClientCallback localXqClientCallback;
        synchronized (mLock) {
            localXqClientCallback = mXqClientCallback;
        }
        if (error.getCause() instanceof SNBFApiError && localXqClientCallback != null) {
            SNBFApiError apiError = (SNBFApiError) error.getCause();
            apiError.setFailedUrl(getFullUrl());
            if (localXqClientCallback.isNeedInterceptError(apiError.getErrorCode())) {
                localXqClientCallback.onErrorIntercept(apiError);
            }
        }

        super.deliverError(error);
        markDelivered();
    }

    public void addNetCounterListener(NetCounterListener listener) {
        mNetCounterListener = listener;
    }

    /**
     * 后端服务器无响应(超时或者返回连接错误)时, 标记当前服务IP失败.
     */
    private void failedServer() {
        // Also called for 500 and 502 responses, with the IP from setCurrentServerIp, which may be
        // null.
        if (TextUtils.isEmpty(host)) return;
        IPManager.getInstance().failServer(host, currentServerIp);
    }

    private void resetFailedServer() {
        if (TextUtils.isEmpty(host)) return;
        IPManager.getInstance().resetFailedServer(host);
    }

    /**
     * Timeout & RetryPolicy
     */
    protected void allocRetryPolicy(int method) {
        // GET uses 3333 ms with one retry. Every other method uses 10 s with no retry.
        if (method == Method.GET) {
            setRetryPolicy(new TimeoutRetryOncePolicy());
        } else {
            setRetryPolicy(new TimeoutHasNoRetryPolicy());
        }
    }

    public void setCurrentServerIp(String ip) {
        currentServerIp = ip;
    }

    public void setXQClientCallback(XQClientCallback xqClientCallback) {
        synchronized (mLock) {
            mXqClientCallback = xqClientCallback;
        }
    }

    public void setNetworkDetector(NetworkDetector networkDetector) {
        synchronized (mLock) {
            mNetworkDetector = networkDetector;
        }
    }

    /**
     * The cause is checked first, or the error itself when there is no cause. Any IOException
     * cause qualifies, and that already includes SSL handshake and socket timeouts.
     */
    private static boolean isNetworkConnectionError(VolleyError error) {
        Throwable errorCause = error.getCause() != null ? error.getCause() : error;
        return
                errorCause instanceof SSLHandshakeException ||
                errorCause instanceof SocketTimeoutException ||
                errorCause instanceof TimeoutError ||
                errorCause instanceof NetworkError ||
                errorCause instanceof IOException ||
                error instanceof TimeoutError ||
                error instanceof NetworkError;
    }

    /**
     * The order of the checks decides the result: SSL handshake first, then timeouts, then IO or
     * network failures, and otherwise a generic client exception. The timeout variant wraps the
     * cause, while the others wrap the VolleyError.
     */
    private static SNBFClientException convertToNetworkConnectionError(VolleyError error) {

        Throwable errorCause = error.getCause() != null ? error.getCause() : error;

        return errorCause instanceof SSLHandshakeException ? new SNBFSSLHandshakeException(error) :
                (errorCause instanceof SocketTimeoutException ||
                        errorCause instanceof TimeoutError ||
                        error instanceof TimeoutError)
                        ? new SNBFTimeoutException(errorCause) :
                (errorCause instanceof IOException ||
                        errorCause instanceof NetworkError ||
                        error instanceof NetworkError)
                        ? new SNBFNetworkException(error) :
                new SNBFClientException(error);
    }

    /**
     * Only the signature parameter is appended; no other value is added to the URL.
     */
    protected static String appendTraceIdAndSign(String url, Map<String, String> params) {
        String sign = generateSign(url, params);
        url = appendParameterOnUrl(url, PARAM_KEY_SIGN, sign);
        return url;
    }

    /**
     * Query pairs already in the URL override map entries with the same key. TreeMap then sorts
     * the pairs by key and they are joined as "k=v&", for example {b:2, a:1} becomes
     * "a=1&b=2&_secretkey=…". The SHA-1 string of that text is cut to its last six characters.
     */
    private static String generateSign(String url, Map<String, String> params) {
        List<UrlQuerySanitizer.ParameterValuePair> urlParams = new UrlQuerySanitizer(url).getParameterList();
        Map<String, String> tpmParams = new HashMap<String, String>(params);
        if (urlParams.size() > 0) {
            for (UrlQuerySanitizer.ParameterValuePair param : urlParams) {
                tpmParams.put(param.mParameter, param.mValue);
            }
        }
        Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.putAll(tpmParams);
        StringBuilder sb = new StringBuilder();
        if (treeMap.size() > 0) {
            Set<Map.Entry<String, String>> set = treeMap.entrySet();
            for (Map.Entry<String, String> entry : set) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append(PARAM_KEY_SECRET).append('=').append(PARAM_VALUE_SECRET);
        String sign = MessageDigestUtil.sha1(sb.toString());
        //取sign末尾6位
        return sign.substring(sign.length() - 6, sign.length());
    }

    /**
     * Both key and value are form-encoded with UTF-8, and "&" is used when the URL already has a
     * query.
     */
    private static String appendParameterOnUrl(String url, String key, String value) {
        try {
            String separator = url.contains("?") ? "&" : "?";
            url += separator + URLEncoder.encode(key, "UTF-8") + '=' + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Always returns a new map, so later encoding and signing never write into the caller's map.
     */
    protected static Map<String, String> removeNullValueParams(Map<String, String> params) {
        Map<String, String> temp = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                temp.put(entry.getKey(), entry.getValue());
            }
        }
        return temp;
    }

    /**
     * Form encoding turns a space into "+" and "=" into "%3D". Keys are encoded as well as values.
     */
    protected static Map<String, String> encodeParams(Map<String, String> oldParams) {
        HashMap<String, String> encodedParams = new HashMap<>();
        try {
            for (Map.Entry<String, String> entry : oldParams.entrySet()) {
                if (entry.getValue() != null) {
                    encodedParams.put(URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedParams;
    }

    /**
     * Maps a foundation policy to a local one by its runtime class. Any other type, including
     * null, falls back to 10 s with no retry.
     */
    private DefaultRetryPolicy converToVolleyRetryPolicy(SNBFRetryPolicy snbfRetryPolicy) {
        if (snbfRetryPolicy instanceof com.sollenex.android.foundation.http.TimeoutRetryOncePolicy)
            return new TimeoutRetryOncePolicy();
        if (snbfRetryPolicy instanceof com.sollenex.android.foundation.http.TimeoutHasNoRetryPolicy)
            return new TimeoutHasNoRetryPolicy();
        if (snbfRetryPolicy instanceof com.sollenex.android.foundation.http.MergeApiRetryPolicy)
            return new MergeApiRetryPolicy();
        if (snbfRetryPolicy instanceof com.sollenex.android.foundation.http.UploadImageRetryPolicy)
            return new UploadImageRetryPolicy();
        if (snbfRetryPolicy instanceof com.sollenex.android.foundation.http.CustomTimeoutHasNoRetryPolicy) {
            return new CustomTimeoutHasNoRetryPolicy(((com.sollenex.android.foundation.http.CustomTimeoutHasNoRetryPolicy) snbfRetryPolicy).getCustomTimeout());
        }
        return new TimeoutHasNoRetryPolicy();
    }

    /**
     * Relies on the two enums sharing constant names. A name with no match makes valueOf throw
     * IllegalArgumentException.
     */
    private Priority converToVolleyPriority(SNBFRequestPolicy.Priority priority) {
        return Priority.valueOf(priority.name());
    }

    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private long addedInQueueTime;

    public void setAddedInQueueTime(long addedInQueueTime) {
        this.addedInQueueTime = addedInQueueTime;
    }

    public long getAddedInQueueTime() {
        return addedInQueueTime;
    }
}
