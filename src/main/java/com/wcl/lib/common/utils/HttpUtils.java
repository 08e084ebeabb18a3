package com.wcl.lib.common.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttp client. When the system property "musicpro.server" names a server (e.g.
 * "http://127.0.0.1:8080"), every request goes there instead, with the original host in the Host
 * header, so a stand-in server can answer for all the hosts the app calls.
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                Request request = chain.request();
                String server = System.getProperty("musicpro.server");
                HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
                if (target == null) {
                    return chain.proceed(request);
                }
                HttpUrl url = request.url();
                return chain.proceed(request.newBuilder()
                        .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                        .header("Host", url.host())
                        .build());
            })
            .build();

    public static OkHttpClient getOkhttpClient() {
        return client;
    }

    /**
     * GET on OkHttp's own threads; the callback runs there too.
     */
    public static void getHttpResponse(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
