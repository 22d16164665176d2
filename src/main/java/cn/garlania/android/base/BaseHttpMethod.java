/*
 * Builds the shared Retrofit instance for subclasses. It uses an OkHttp client with 15-second
 * connect, read and write timeouts, Gson conversion and RxJava call adapters. An interceptor
 * rewrites each outgoing request's scheme, host and port when BASE_URL_PROPERTY holds a URL,
 * keeping the path and query.
 */
package cn.garlania.android.base;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: 网络请求的基类，创建 Retrofit
 */
public class BaseHttpMethod {

    // 设置了这个 JVM 系统属性时（如 http://127.0.0.1:8080/），请求发往它而不是 baseUrl；每次请求时读取
    public static final String BASE_URL_PROPERTY = "garlania.baseUrl";
    private static final int DEFAULT_TIMEOUT = 15;

    protected Retrofit retrofit;

    protected BaseHttpMethod(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // When the property is absent or cannot be parsed, HttpUrl.parse gives
                        // null and the request stays as it was built from baseUrl.
                        HttpUrl to = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
                        if (to != null) {
                            request = request.newBuilder().url(request.url().newBuilder()
                                    .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // Retrofit rejects a baseUrl whose path does not end in '/', and build throws in that
        // case.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
