/*
 * Lets Volley send requests through one OkHttp client built once in the constructor from the given
 * proxy, TLS settings, interceptors and event listener factory. createConnection then opens every
 * request URL through the OkUrlFactory holding that client. IP hostnames are checked against
 * whitelisted domain certificates, and DNS lookups prefer an address from IPManager over the
 * system resolver.
 */
package com.sollenex.android.client;

import com.android.volley.toolbox.HurlStack;
import com.rensara.framework.log.debug.DLog;
import com.sollenex.android.client.internal.OkUrlFactory;
import com.sollenex.android.dns.IPManager;
import com.sollenex.android.foundation.util.Patterns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpHurlStack extends HurlStack {

    private final OkUrlFactory okUrlFactory;
    private List<String> mWhiteDomains = null;

    public OkHttpHurlStack(List<String> whiteDomains, Proxy proxy, SSLSocketFactory sslSocketFactory,
                           X509TrustManager trustManager, List<Interceptor> interceptors, Interceptor mainInterceptor, EventListener.Factory eventListenerFactory) {
        super();
        this.mWhiteDomains = whiteDomains;
        okUrlFactory = new OkUrlFactory(buildOkHttpClient(whiteDomains, proxy, sslSocketFactory, trustManager, interceptors, mainInterceptor, eventListenerFactory));
    }

    /**
     * The interceptors list is iterated unchecked, so callers pass at least an empty list; a null
     * proxy, sslSocketFactory, mainInterceptor or eventListenerFactory leaves OkHttp's default in
     * place.
     */
    private static OkHttpClient buildOkHttpClient(final List<String> whiteDomains, Proxy proxy, SSLSocketFactory sslSocketFactory,
                                                  X509TrustManager trustManager, List<Interceptor> interceptors, Interceptor mainInterceptor, EventListener.Factory eventListenerFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        //如果是IP地址，需要一个验证是否是我们自己的IP
                        if (Patterns.IP.matcher(hostname.trim()).find()) {
                            return verifyDomain(whiteDomains, defaultVerifier, session);
                        } else {
                            DLog.INSTANCE.e("verifier: " + defaultVerifier.verify(hostname, session));
                            return defaultVerifier.verify(hostname, session);
                        }
                    }
                });
        if (proxy != null) {
            builder.proxy(proxy);
        }
        builder.dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                String ips = IPManager.getInstance().matchedServerIp(hostname);
                if (ips.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")){
                    return Arrays.asList(InetAddress.getAllByName(ips));
                }
                return Dns.SYSTEM.lookup(hostname);
            }
        });
        if (sslSocketFactory != null) {
            // trustManager is only applied together with the factory.
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        // Application interceptors run in list order once per call; the main interceptor runs per
        // network request, including redirects and retries.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        if (mainInterceptor != null) {
            builder.addNetworkInterceptor(mainInterceptor);
        }

        if (eventListenerFactory != null) {
            builder.eventListenerFactory(eventListenerFactory);
        }
        return builder.build();
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // HurlStack calls this for each Volley request, so every request goes through the OkHttp
        // client.
        return okUrlFactory.open(url);
    }

    private static boolean verifyDomain(List<String> whiteDomains, HostnameVerifier hostnameVerifier, SSLSession session) {
        // A null or empty whitelist rejects every IP host; otherwise the first domain the default
        // verifier accepts for this session returns true.
        if (whiteDomains == null || whiteDomains.size() == 0) return false;
        for (String domain : whiteDomains) {
            if (hostnameVerifier.verify(domain, session)) return true;
        }
        return false;
    }

}
