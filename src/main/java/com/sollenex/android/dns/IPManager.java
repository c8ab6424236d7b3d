/*
 * Keeps, for one app process, a table of server addresses per domain and an ordered list of
 * host-matching rules that map request hosts to domains. At init it restores both from
 * SharedPreferences, or from a bundled asset for the rules. It then refreshes both from remote
 * JSON endpoints on AsyncTasks, with the next run scheduled through a main-looper Handler. A
 * response may wrap its payload in "result_data"; that payload is decrypted with an AES key built
 * from a trace id. Callers call createInstance first, and should call setAppName and
 * setTraceIdGenerator before the first scheduled refresh, which comes at least one second later.
 * For each request they map the host with matchedDomain, pick an address with matchedServerIp and
 * matchedPort, and report bad addresses with failServer.
 */
package com.sollenex.android.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.rensara.framework.log.debug.DLog;
import com.sollenex.android.common.utils.LogMsgUtils;
import com.sollenex.android.common.utils.MessageDigestUtil;
import com.sollenex.android.foundation.http.SNBFClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPManager {
    /**
     * These URLs are not final so the static setters can swap their host. The primary URLs serve
     * scheduled refreshes; the backup URLs serve the 10-second retries after a failure.
     */
    private static String REFRESH_IP_URL = "https://config.service.example/domains.json";
    private static String REFRESH_IP_BACKOFF_URL = "https://config-backup.service.example/domains.json";
    private static String REFRESH_ROUTES_URL = "https://config.service.example/routers.json";
    private static String REFRESH_ROUTES_BACKOFF_URL = "https://config-backup.service.example/routers.json";

    public static final String API_DOMAIN = "api.service.example";
    public static final String YUN_PINGAN_DOMAIN = "cloud.partner.example";

    private static IPManager mInstance = null;

    /**
     * Message codes for the Handler. Each code has at most one pending message, because the
     * delayToRefresh methods remove the older one before posting.
     */
    private static final int MSG_REFRESH_SERVER_IP = 1;
    private static final int MSG_REFRESH_ROUTES = 2;

    private static final String KEY_HTTPS = "new_key_https";
    /**
     * DEFAULT and XUEQIU name the same asset, so a null or unknown app name falls back to that
     * file.
     */
    private static final String ROUTES_DATA_FILE_DEFAULT = "dns_routers_default_xueqiu.json";
    private static final String ROUTES_DATA_FILE_XUEQIU = "dns_routers_default_xueqiu.json";
    private static final String ROUTES_DATA_FILE_SNOWBALL = "dns_routers_default_snowball.json";
    private static final String ROUTES_DATA_FILE_DANJUAN = "dns_routers_default_danjuan.json";
    /**
     * Sent as the v query parameter of both refresh requests.
     */
    private static final String DEFAULT_ROUTERS_VERSION = "3";

    /**
     * Fallbacks for when no entry exists. IM entries carry a host:port pair; API entries are bare
     * addresses.
     */
    private static final String[] DEFAULT_IM_SERVERS = {"203.0.113.10:443"};
    private static final String[] DEFAULT_API_SERVERS = {"203.0.113.20"};

    // 包含im ip以及普通api使用的ip
    private HashMap<String, ServersItem> // 服务器ip
            mServersItemMap = new HashMap<String, ServersItem>();
    /**
     * Absolute wall-clock milliseconds at which the server list expires. It is 0 when nothing is
     * stored, so the first refresh fires after the 1-second floor.
     */
    private long expiredMillis; // 过期时间

    private boolean isHttps = true; // http or https
    /**
     * Each flag lets only one refresh of its kind run at a time. While the server flag is set,
     * failServer and resetFailedServer also ignore calls.
     */
    private AtomicBoolean isRefreshingServerIp = new AtomicBoolean(false);
    private AtomicBoolean isRefreshingRouters = new AtomicBoolean(false);

    private String mAppName = null;
    private String userAgent = null;
    private String cookie = null;

    private Handler mHandler = null;
    private Context mContext;
    // netlog扩展参数
    private SNBFClient.TraceIdGenerator mTraceIdGenerator = null;

    /**
     * Insertion order is kept, so matchedDomain tries the patterns in the order they were parsed.
     * The map is only replaced whole, never changed in place.
     */
    private LinkedHashMap<String, String> mRoutesMap // 路由（域名匹配规则->目标域名）
            = new LinkedHashMap<String, String>();
    private Object mRoutesMapLock = new Object();

    // 当前环境类型
    private String environment = null;
    private String version = DEFAULT_ROUTERS_VERSION;

    private IPManager() {
    }

    /* 日志id构造器 */
    public void setTraceIdGenerator(SNBFClient.TraceIdGenerator generator) {
        mTraceIdGenerator = generator;
    }

    /**
     * Builds an AES/CBC decryptor. Given a trace id "a.b.c.d", it takes the MD5 hex of "abc" plus
     * a fixed suffix. The first 16 hex characters are ASCII, so they give 16 bytes, and those
     * serve as both the 128-bit key and the IV. It returns null if the transformation can't be set
     * up; callers then skip the response.
     */
    private Cipher getCipher() {
        String traceId = mTraceIdGenerator.traceId(); // traceId前三段加盐后取md5前16位，同时作为key和iv
        // The trace id needs at least three dot-separated parts. With fewer, an
        // ArrayIndexOutOfBoundsException leaves this method and is handled by the caller's catch
        // block.
        String[] builtId = traceId.split("\\.");
        String keySource = MessageDigestUtil.md5(
                String.format("%s%s%sSALT_PLACEHOLDER", builtId[0], builtId[1], builtId[2]));
        String keyValue = keySource.substring(0, 16);
        IvParameterSpec params = new IvParameterSpec(keyValue.getBytes());
        SecretKeySpec newKey = new SecretKeySpec(keyValue.getBytes(), "AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, params);
        } catch (Exception e) {
            DLog.INSTANCE.e(e);
        }
        return cipher;
    }

    private void initData(Context context) {
        mContext = context;
        // The Handler runs on the main looper, so every scheduled refresh starts from the main
        // thread.
        mHandler = new InnerHandler(mContext.getMainLooper());

        // 如果本地有存储内容，先从本地取出来
        String serversListStr = "";
        SharedPreferences preferences = PrefsUtil.getSharedPreferences(mContext);
        serversListStr = preferences.getString(PrefsUtil.qmasServersKey(), "");
        // isHttps is read before the server list is parsed, because parseServersItem hands it to
        // every ServersItem.
        isHttps = preferences.getBoolean(KEY_HTTPS, true);
        expiredMillis = preferences.getLong(PrefsUtil.qmasServersUpdateTimeKey(), 0);
        if (!TextUtils.isEmpty(serversListStr)) {
            try {
                JSONObject serversListJson = new JSONObject(serversListStr);
                // If the stored JSON can't be parsed, the map stays empty and the getters return
                // the defaults.
                mServersItemMap = parseServersItem(serversListJson, false);
            } catch (Throwable e) {
                DLog.INSTANCE.e(e);
            }
        }

        delayToRefreshConfig();
    }

    /**
     * Example: if the stored expiry is 30 s ahead, the server refresh waits 30000 ms. If it is
     * past or 0, the delay is raised to the 1000 ms floor. Routes are loaded synchronously before
     * their refresh is queued for one second later.
     */
    private void delayToRefreshConfig() {
        // 请求ip域名等信息
        long nextTime = 0L;
        if (expiredMillis > System.currentTimeMillis()) {
            nextTime = expiredMillis - System.currentTimeMillis();
        }
        if (nextTime < 1000) {
            nextTime = 1000;
        }

        delayToRefreshServerIp(REFRESH_IP_URL, nextTime);

        // 从本地存储加载路由
        mRoutesMap = loadRoutesFromCache();
        delayToRefreshRouters(REFRESH_ROUTES_URL, 1000);
    }

    /**
     * It builds and initialises a new instance only while HAS_INIT is false; after that it returns
     * the existing one. A Context is needed for preferences, assets and the main looper.
     */
    public final static IPManager createInstance(Context context) {
        if (mInstance == null || !HAS_INIT) {
            mInstance = new IPManager();
            mInstance.init(context);
        }
        return mInstance;
    }

    /**
     * The condition reduces to mInstance != null. Without an instance, the caller gets a new
     * object that is not stored. Its context and handler are null, and while HAS_INIT stays false
     * its refresh and fail methods return early.
     */
    public static IPManager getInstance() {
        if ((mInstance != null && HAS_INIT) || mInstance != null) {
            return mInstance;
        } else {
            return new IPManager();
        }
    }

    /**
     * Runs on the main thread from onPostExecute. A null result means the fetch failed, and that
     * path has already queued a retry. An encrypted payload is unwrapped first. Then the JSON, the
     * https flag and the expiry are stored, and the server map is rebuilt.
     */
    private synchronized void update(JSONObject content) {
        DLog.INSTANCE.i("update() content = " + content);
        if (content == null) {
            return;
        }

        try {
            if (content.has("result_data")) {
                Cipher cipher = getCipher();
                if (cipher == null) {
                    return;
                }

                // 加密请求情况下代表请求格式
                String data = content.getString("result_data");
                // Decrypted bytes are decoded with the platform default charset.
                data = new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
                content = new JSONObject(data);
            }
            DLog.INSTANCE.i("update() sever ips result = " + content);

            SharedPreferences preferences = PrefsUtil.getSharedPreferences(mContext);
            Editor editor = preferences.edit();
            // The plain, decrypted JSON is stored, so initData can parse it later without the
            // cipher.
            editor.putString(PrefsUtil.qmasServersKey(), content.toString());
            // 得到 http or https 信息，并延迟更新server ip
            if (content.has("https") && content.get("https") != null) {
                isHttps = content.getBoolean("https");
                editor.putBoolean(KEY_HTTPS, isHttps);
            }
            if (content.has("expires") && content.get("expires") != null) {
                final long expires = content.getLong("expires");
                // Example: expires = 600 gives now + 600000 ms, and the next refresh is queued
                // that far ahead. If "expires" is absent, this method queues no further refresh.
                expiredMillis = System.currentTimeMillis() + (expires * 1000);
                editor.putLong(PrefsUtil.qmasServersUpdateTimeKey(), expiredMillis);
                long nextTime = expiredMillis - System.currentTimeMillis();
                delayToRefreshServerIp(REFRESH_IP_URL, nextTime);
            }
            editor.apply();
            // 解析服务器ip
            mServersItemMap = parseServersItem(content, true);
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
            // As after a failed request: try again in 10 seconds, so the refresh goes on.
            delayToRefreshServerIp(REFRESH_IP_BACKOFF_URL, 1000 * 10);
        }
    }

    /**
     * A missing "im" key, or one mapped to null, gives the default IM list.
     */
    public String[] getIMServers() {
        if (mServersItemMap.containsKey("im")) {
            ServersItem item = mServersItemMap.get("im");
            if (item == null) {
                return DEFAULT_IM_SERVERS;
            }
            return item.getServers();
        }
        return DEFAULT_IM_SERVERS;
    }

    public String[] getServers(String domain) {
        if (mServersItemMap.containsKey(domain)) {
            ServersItem item = mServersItemMap.get(domain);
            if (item == null) {
                return DEFAULT_API_SERVERS;
            }
            return item.getServers();
        }
        return DEFAULT_API_SERVERS;
    }

    /**
     * For an unknown domain it returns an empty array, not the defaults.
     */
    public String[] getFailedServers(String domain) {
        if (mServersItemMap.containsKey(domain)) {
            ServersItem item = mServersItemMap.get(domain);
            if (item == null) {
                return new String[]{};
            }
            return item.getFailedServers();
        }
        return new String[]{};
    }

    public String getProtocol() {
        return isHttps ? "https" : "http";
    }

    /**
     * Does nothing before init or while a server refresh is running. It also does nothing for an
     * unknown domain.
     */
    public synchronized void resetFailedServer(String domain) {
        if (!HAS_INIT) {
            return;
        }
        if (isRefreshingServerIp.get()) {
            return;
        }
        DLog.INSTANCE.d(String.format("reset failed %s servers.", domain));
        if (mServersItemMap.containsKey(domain)) {
            mServersItemMap.get(domain).resetFailedServer();
        }
    }

    /**
     * Marks the address as failed for the domain. When getServers is left empty, it starts a
     * refresh at once and clears the failures, so the old list stays usable until new data
     * arrives.
     */
    public synchronized void failServer(String domain, String failedServer) {
        if (!HAS_INIT) {
            return;
        }
        DLog.INSTANCE.d(String.format("fail %s host: %s isRefreshing = " + isRefreshingServerIp.get(), domain, failedServer));
        // 刷新过程中不进行失败操作
        if (isRefreshingServerIp.get()) {
            return;
        }

        if (mServersItemMap.containsKey(domain)) {
            ServersItem item = mServersItemMap.get(domain);
            if (item == null) {
                return;
            }
            item.failServer(failedServer);
            if (item.getServers().length == 0) {
                // refreshServerIps sets its flag before it returns. Later failServer calls are
                // therefore ignored until the fetch completes.
                refreshServerIps(REFRESH_IP_URL);
                item.resetFailedServer();
                DLog.INSTANCE.d(String.format("%s server size = 0, to reset", domain));
            }
        }
    }

    /**
     * 刷新ip地址
     */
    public void refreshServerIps(final String url) {
        if (!HAS_INIT) {
            return;
        }

        // 已经在刷新IP
        if (!isRefreshingServerIp.compareAndSet(false, true)) {
            return;
        }
        DLog.INSTANCE.d(String.format("refresh server ip from: %s", url));
        new AsyncTask<Void, Void, JSONObject>() {

            protected JSONObject doInBackground(Void... p) {
                String urlWithParams = url;
                try {
                    // Example: url?env=prod&app=myapp&v=3&_t=<trace id>. A null environment or app
                    // name is written as "null". A null trace-id generator throws here and takes
                    // the retry path.
                    urlWithParams = String.format("%s?env=%s&app=%s&v=%s&_t=%s", url, environment, mAppName, version, mTraceIdGenerator.traceId());
                    DLog.INSTANCE.i("refreshServerIps() urlWithParams = " + urlWithParams);

                    Request.Builder requestBuilder = new Request.Builder().url(urlWithParams);
                    if (!TextUtils.isEmpty(cookie)) {
                        requestBuilder.addHeader("Cookie", cookie);
                    } else {
                        DLog.INSTANCE.e("has no cookie while refresh server ips");
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        requestBuilder.addHeader("User-Agent", userAgent);
                    } else {
                        DLog.INSTANCE.e("has no userAgent while refresh server ips");
                    }

                    Request request = requestBuilder.build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();
                    // The body is decoded as UTF-8 and must be a JSON object. Anything else falls
                    // into the catch block and is retried.
                    String resultStr = new String(response.body().bytes(), "UTF-8");
                    return new JSONObject(resultStr);
                } catch (Throwable e) {
                    String errorType = "CONNECT";
                    if (e instanceof SocketTimeoutException) {
                        errorType = "TIMEOUT";
                    }
                    DLog.INSTANCE.e(LogMsgUtils.getAlarmLog("QMAS_SERVER", errorType, urlWithParams, String.format("refresh server ip failed: %s", e)));
                    // 请求不成功，设置标志位，重新请求
                    isRefreshingServerIp.set(false);
                    // 10秒过后再请求
                    delayToRefreshServerIp(REFRESH_IP_BACKOFF_URL, 1000 * 10);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                isRefreshingServerIp.set(false);
                update(result);
            }
        }.execute();
    }

    /**
     * 刷新路由信息
     */
    public void refreshRouters(final String url) {
        if (!HAS_INIT) {
            return;
        }
        // 已经在刷新路由
        if (!isRefreshingRouters.compareAndSet(false, true)) {
            return;
        }
        DLog.INSTANCE.d(String.format("refresh routers from: %s", url));
        new AsyncTask<Void, Void, JSONObject>() {

            protected JSONObject doInBackground(Void... p) {
                String urlWithParams = url;
                try {
                    // These writes change the fields, so later requests and the asset choice see
                    // "" instead of null.
                    mAppName = mAppName == null ? "" : mAppName;
                    version = version == null ? DEFAULT_ROUTERS_VERSION : version;
                    // 带入信息
                    urlWithParams = String.format("%s?env=%s&app=%s&v=%s&_t=%s", url, environment, mAppName, version, mTraceIdGenerator.traceId());
                    DLog.INSTANCE.i("refreshRouters() urlWithParams = " + urlWithParams);

                    Request.Builder requestBuilder = new Request.Builder().url(urlWithParams);
                    if (!TextUtils.isEmpty(cookie)) {
                        requestBuilder.addHeader("Cookie", cookie);
                    } else {
                        DLog.INSTANCE.e("has no cookie while refresh routers");
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        requestBuilder.addHeader("User-Agent", userAgent);
                    } else {
                        DLog.INSTANCE.e("has no userAgent while refresh routers");
                    }

                    Request request = requestBuilder.build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();
                    String resultStr = new String(response.body().bytes(), "UTF-8");
                    return new JSONObject(resultStr);
                } catch (Throwable e) {
                    String errorType = "CONNECT";
                    if (e instanceof SocketTimeoutException) {
                        errorType = "TIMEOUT";
                    }
                    DLog.INSTANCE.e(LogMsgUtils.getAlarmLog("QMAS_ROUTER", errorType, urlWithParams, String.format("refresh routers failed: %s", e)));
                    // 请求不成功，设置标志位，重新请求
                    isRefreshingRouters.set(false);
                    // 10秒过后再请求
                    delayToRefreshRouters(REFRESH_ROUTES_BACKOFF_URL, 1000 * 10);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                isRefreshingRouters.set(false);
                if (result == null) {
                    return;
                }
                onRefreshRoutesResponse(result);
                // 10分钟过后再请求更新路由
                delayToRefreshRouters(REFRESH_ROUTES_URL, 1000 * 60 * 10);
            }
        }.execute();
    }

    /**
     * Routes are replaced only when "update" is true. Exceptions are logged and dropped, so the
     * current rules stay in place.
     */
    private void onRefreshRoutesResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        try {
            if (result.has("result_data")) {
                Cipher cipher = getCipher();
                if (cipher == null) {
                    return;
                }
                // 加密请求情况下代表请求格式
                String data = result.getString("result_data");
                data = new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
                result = new JSONObject(data);
            }
            DLog.INSTANCE.i("onRefreshRoutesResponse() result = " + result);

            if (result.has("update") && result.get("update") != null && result.getBoolean("update")) {
                // 更新路由
                synchronized (mRoutesMapLock) {
                    // The swap happens under the lock that matchedDomain holds while it iterates,
                    // so a lookup never sees a half-built map.
                    mRoutesMap = parseJsonToRoutersMap(result);
                }

                // 持久化数据
                SharedPreferences preferences = PrefsUtil.getSharedPreferences(mContext);
                Editor editor = preferences.edit();
                editor.putString(PrefsUtil.qmasRoutesKey(), result.toString());
                // getLong throws if "timestamp" is missing. The rules are then already swapped in
                // memory, but nothing is written to preferences.
                long timestamp = result.getLong("timestamp");
                editor.putLong(PrefsUtil.qmasRoutesUpdateTimeKey(), timestamp);
                editor.apply();
            }
        } catch (Exception e) {
            DLog.INSTANCE.e(e);
        }
    }

    /**
     * HAS_INIT is static and set only after initData finishes. It gates the refresh and fail
     * methods on every instance.
     */
    private static volatile boolean HAS_INIT = false;

    private void init(Context context) {
        if (HAS_INIT) {
            return;
        }
        initData(context);
        HAS_INIT = true;
    }

    /**
     * The host is lowercased, and each key is applied as a regex that must match the whole string,
     * through String.matches. The first match in insertion order wins. Example: the key
     * "(.*\\.)?static\\.test" matches "IMG.Static.TEST". With no match, API_DOMAIN is returned.
     * Keys were lowercased at parse time, so each pattern is applied in its lowercase form. A bad
     * pattern throws PatternSyntaxException to the caller.
     */
    public String matchedDomain(String host) {
        String lowerCaseHost = host.toLowerCase();
        synchronized (mRoutesMapLock) {
            for (Map.Entry<String, String> entry : mRoutesMap.entrySet()) {
                if (lowerCaseHost.matches(entry.getKey())) {
                    return entry.getValue();
                }
            }
            return API_DOMAIN;
        }
    }

    /**
     * Falls back to the domain itself when it has no entry or no current address, so the caller
     * can resolve the host the usual way.
     */
    public String matchedServerIp(String domain) {
        if (!mServersItemMap.containsKey(domain)) {
            return domain;
        }
        ServersItem item = mServersItemMap.get(domain);
        if (null == item) {
            return domain;
        }
        String ip = item.getCurrentServer();
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        return domain;
    }

    /**
     * Returns "" for an unknown domain or when there is no current IPModel; otherwise it returns
     * the port of the current IPModel.
     */
    public String matchedPort(String domain) {
        if (!mServersItemMap.containsKey(domain)) {
            return "";
        }
        String ip = matchedServerIp(domain);
        if (null == ip) {
            return "";
        }
        ServersItem item = mServersItemMap.get(domain);
        if (null == item) {
            return "";
        }
        IPModel model = item.getCurrentIPModel();
        if (null == model) {
            return "";
        }
        return model.getPort();
    }

    /**
     * 从本地缓存加载路由
     */
    private LinkedHashMap<String, String> loadRoutesFromCache() {
        try {
            SharedPreferences preferences = PrefsUtil.getSharedPreferences(mContext);
            String cachedData = preferences.getString(PrefsUtil.qmasRoutesKey(), "");
            if (!TextUtils.isEmpty(cachedData)) {
                JSONObject cachedDataJson = new JSONObject(cachedData);
                return parseJsonToRoutersMap(cachedDataJson);
            } else { // 缓存为空，加载默认路由
                return loadRoutersFromFile();
            }
        } catch (Throwable e) {
            DLog.INSTANCE.e(e);
            // 缓存解析错误，加载默认路由
            return loadRoutersFromFile();
        }
    }

    /**
     * The asset depends on mAppName, so setAppName must be called before createInstance for an
     * app-specific file to be used. Any error gives an empty map, and matchedDomain then returns
     * API_DOMAIN for every host.
     */
    private LinkedHashMap<String, String> loadRoutersFromFile() {
        InputStream is = null;
        try {
            String filename = ROUTES_DATA_FILE_DEFAULT;

            if ("xueqiu".equals(mAppName)) {
                filename = ROUTES_DATA_FILE_XUEQIU;
            } else if ("danjuan".equals(mAppName)) {
                filename = ROUTES_DATA_FILE_DANJUAN;
            } else if ("snowball".equals(mAppName)) {
                filename = ROUTES_DATA_FILE_SNOWBALL;
            }

            AssetManager assetManager = mContext.getAssets();
            is = assetManager.open(filename);

            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int len = -1;
            // Copies the asset in 512-byte chunks until read returns -1.
            while ((len = is.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
            final String resultData = new String(outstream.toByteArray(), "utf-8");

            JSONObject fileDataJson = new JSONObject(resultData);
            SharedPreferences preferences = PrefsUtil.getSharedPreferences(mContext);
            Editor editor = preferences.edit();
            // Writing the asset text to the cache means later inits read it from preferences.
            // Update time 0 marks it as bundled data.
            editor.putString(PrefsUtil.qmasRoutesKey(), resultData);
            editor.putLong(PrefsUtil.qmasRoutesUpdateTimeKey(), 0);
            editor.apply();
            return parseJsonToRoutersMap(fileDataJson);
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return new LinkedHashMap<String, String>();
    }

    /**
     * Accepts two shapes. The first is an array of single-key objects, such as
     * {"routers":[{"a.*":"x"},{"b.*":"y"}]}, which gives {a.*=x, b.*=y} in array order. The second
     * is one object of pattern-to-domain pairs, whose order follows JSONObject key iteration. A
     * repeated key overwrites the value but keeps its first position. Without "routers", the
     * result is an empty map.
     */
    private LinkedHashMap<String, String> parseJsonToRoutersMap(JSONObject json) throws JSONException {
        // 解析路由数据
        LinkedHashMap<String, String> routesCacheMap = new LinkedHashMap<String, String>();
        if (json.has("routers")) {
            Object nameObj = json.get("routers");
            if (nameObj instanceof JSONArray) {
                JSONArray array = json.getJSONArray("routers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Iterator<String> iterator = item.keys();
                    // Only the first key of each array element is read. An empty element makes
                    // next() throw NoSuchElementException.
                    String domain = iterator.next();
                    String value = item.getString(domain);
                    routesCacheMap.put(domain.toLowerCase(), value);
                }
            } else if (nameObj instanceof JSONObject) {
                JSONObject item = json.getJSONObject("routers");
                Iterator<String> iterator = item.keys();
                while (iterator.hasNext()) {
                    String domain = iterator.next();
                    String value = item.getString(domain);
                    routesCacheMap.put(domain.toLowerCase(), value);
                }
            }
        }
        return routesCacheMap;
    }

    /**
     * Each top-level key whose value is an array becomes one ServersItem. Scalar fields such as
     * "https" and "expires" are skipped, which is why the whole response can be passed in.
     */
    private HashMap<String, ServersItem> parseServersItem(JSONObject listJson, boolean isNetworkData) throws Exception {
        HashMap<String, ServersItem> result = new HashMap<String, ServersItem>();
        Iterator<String> iterator = listJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (listJson.get(key) instanceof JSONArray) {
                JSONArray values = listJson.getJSONArray(key);
                ServersItem itemValue = new ServersItem();
                itemValue.updateServers(values, isHttps, isNetworkData);
                result.put(key, itemValue);
            }
            // TODO unexpected data
        }
        return result;
    }

    /**
     * 设置当前环境
     */
    public void setEnvironment(String newEnv) {
        if (TextUtils.equals(environment, newEnv)) {
            return;
        }
        boolean isInitSetEnv = environment == null;
        this.environment = newEnv;
        // 首次不刷新路由
        if (isInitSetEnv) {
            return;
        }
        // 只有刷新环境的情况下才需要处理更新逻辑
        // 首先，需要将版本号清理掉
        SharedPreferences preferences = PrefsUtil.getSharedPreferences(mContext);
        Editor editor = preferences.edit();
        editor.putLong(PrefsUtil.qmasRoutesUpdateTimeKey(), 0);
        editor.apply();

        // 重新刷新域名和环境
        refreshServerIps(REFRESH_IP_URL);
        refreshRouters(REFRESH_ROUTES_URL);
    }

    /**
     * 延迟发送刷新服务器IP的消息，已有的待处理消息会被替换
     */
    private void delayToRefreshServerIp(String url, long delay) {
        if (mHandler.hasMessages(MSG_REFRESH_SERVER_IP)) {
            mHandler.removeMessages(MSG_REFRESH_SERVER_IP);
        }
        Message msg = new Message();
        msg.what = MSG_REFRESH_SERVER_IP;
        msg.obj = url;
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void delayToRefreshRouters(String url, long delay) {
        if (mHandler.hasMessages(MSG_REFRESH_ROUTES)) {
            mHandler.removeMessages(MSG_REFRESH_ROUTES);
        }
        Message msg = new Message();
        msg.what = MSG_REFRESH_ROUTES;
        msg.obj = url;
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Turns queued messages into refresh calls on the main thread. Unknown codes are ignored.
     */
    private class InnerHandler extends Handler {

        public InnerHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            String url;
            switch (msg.what) {
                case MSG_REFRESH_SERVER_IP:
                    url = (String) msg.obj;
                    refreshServerIps(url);
                    break;
                case MSG_REFRESH_ROUTES:
                    url = (String) msg.obj;
                    refreshRouters(url);
                    break;
            }
        }
    }

    /* getters */
    public String getEnvironment() {
        return environment;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Changes the static URL used by every instance. Only refreshes that start after this call use
     * the new host.
     */
    public static void setRefreshIpDomain(String mRefreshIpDomain) {
        REFRESH_IP_URL = replaceDomain(REFRESH_IP_URL, mRefreshIpDomain);
        DLog.INSTANCE.d("setRefreshIpDomain result url = " + REFRESH_IP_URL);
    }

    public static void setBackupRefreshIpDomain(String mBackupRefreshIpDomain) {
        REFRESH_IP_BACKOFF_URL = replaceDomain(REFRESH_IP_BACKOFF_URL, mBackupRefreshIpDomain);
        DLog.INSTANCE.d("setBackupRefreshIpDomain result url = " + REFRESH_IP_BACKOFF_URL);
    }

    public static void setRefreshRoutesDomain(String mRefreshRoutersDomain) {
        REFRESH_ROUTES_URL = replaceDomain(REFRESH_ROUTES_URL, mRefreshRoutersDomain);
        DLog.INSTANCE.d("setRefreshRoutesDomain result url = " + REFRESH_ROUTES_URL);
    }

    public static void setBackupRefreshRoutesDomain(String mBackupRefreshRoutersDomain) {
        REFRESH_ROUTES_BACKOFF_URL = replaceDomain(REFRESH_ROUTES_BACKOFF_URL, mBackupRefreshRoutersDomain);
        DLog.INSTANCE.d("setBackupRefreshRoutesDomain result url = " + REFRESH_ROUTES_BACKOFF_URL);
    }

    private static String replaceDomain(String srcUrl, String targetDomain) {
        DLog.INSTANCE.d("replaceDomain src url = " + srcUrl);
        Uri parsedUri = Uri.parse(srcUrl);
        String host = parsedUri.getHost();
        if (host == null) {
            return srcUrl;
        }
        return srcUrl.replace(host, targetDomain);
    }
}
