/*
 * Creates Retrofit service proxies against one base URL, taken from the immapp.server system
 * property or a built-in default. There are three builders: one with Gson conversion, one with no
 * converter, and one with Gson over a client that does not retry after a connection failure. Each
 * create call builds a new Retrofit instance from its builder.
 */
package com.jalnovia.immapp.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {


    //服务器地址
    private static final String url = System.getProperty("immapp.server", "http://10.10.100.99:8113");

    /**
     * Both clients come from this one builder. Fields initialise in order, and build copies the
     * settings at that moment, so the later retryOnConnectionFailure(false) does not change
     * client.
     */
    static OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
    static OkHttpClient client = httpBuilder.readTimeout(3, TimeUnit.MINUTES).connectTimeout(3, TimeUnit.MINUTES)
            .writeTimeout(3, TimeUnit.MINUTES).build();
    private static Retrofit.Builder mBuilder = new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create());
    /**
     * Without a converter factory, services from this builder can only use Retrofit's built-in
     * body types such as ResponseBody.
     */
    private static Retrofit.Builder mBuilder1 = new Retrofit.Builder().baseUrl(url).client(client);
    //连接失败时不重试
    static OkHttpClient clientForTryOnce = httpBuilder.readTimeout(3, TimeUnit.MINUTES).connectTimeout(3, TimeUnit.MINUTES)
            .writeTimeout(3, TimeUnit.MINUTES).retryOnConnectionFailure(false).build();
    private static Retrofit.Builder mBuilderForTryOnce = new Retrofit.Builder().baseUrl(url).client(clientForTryOnce).addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = mBuilder.build();
        return retrofit.create(serviceClass);
    }

    public static <S> S createServiceForTryOnce(Class<S> serviceClass) {
        Retrofit retrofit = mBuilderForTryOnce.build();
        return retrofit.create(serviceClass);
    }

    public static <S> S createService1(Class<S> serviceClass) {
        Retrofit retrofit = mBuilder1.build();
        return retrofit.create(serviceClass);
    }
}
