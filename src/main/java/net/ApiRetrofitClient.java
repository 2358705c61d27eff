package net;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import settings.AppSettings;

/**
 * The cloud's Retrofit client. Its base URL is one setting: the system property cloud.baseUrl,
 * else the AppSettings string CLOUD_BASE_URL. Each call carries the session token; calls marked
 * with the header "https:true" go out over HTTPS unless the base URL is on this machine.
 */
public class ApiRetrofitClient {
    public static final String BASE_URL_PROPERTY = "cloud.baseUrl";
    public static final String BASE_URL_SETTING = "CLOUD_BASE_URL";
    private static final String UNSET_BASE_URL = "http://localhost/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        String setting = baseUrlSetting();
        // without the setting every call fails as a failed connection does, before connecting
        String baseUrl = setting.isEmpty() ? UNSET_BASE_URL : setting;
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                if (setting.isEmpty()) {
                    throw new IOException("the cloud's base URL is not set (" + BASE_URL_PROPERTY + " or " + BASE_URL_SETTING + ")");
                }
                Request.Builder builder = request.newBuilder().removeHeader("https")
                        .header("token", AppSettings.getInstance().getToken());
                if ("true".equals(request.header("https")) && !isLoopback(request.url())) {
                    builder.url(request.url().newBuilder().scheme("https").build());
                }
                return chain.proceed(builder.build());
            }).build();
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static String baseUrlSetting() {
        return System.getProperty(BASE_URL_PROPERTY, AppSettings.getInstance().getString(BASE_URL_SETTING, ""));
    }

    /**
     * An absolute URL of the vendor's (the crash upload) on the cloud of the base URL setting: its
     * path and query under the base URL; unchanged while the setting is unset.
     */
    public static String onCloud(String url) {
        String setting = baseUrlSetting();
        if (setting.isEmpty()) {
            return url;
        }
        HttpUrl absolute = HttpUrl.get(url);
        String query = absolute.encodedQuery() == null ? "" : "?" + absolute.encodedQuery();
        return HttpUrl.get(setting).resolve(absolute.encodedPath().substring(1) + query).toString();
    }

    private static boolean isLoopback(HttpUrl url) throws IOException {
        return InetAddress.getByName(url.host()).isLoopbackAddress();
    }
}
