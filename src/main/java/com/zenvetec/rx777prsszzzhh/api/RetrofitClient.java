package com.zenvetec.rx777prsszzzhh.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the game server. Its base URL is the system property game.server.url, by default the
 * game-server stand-in of stubs/ on this machine's loopback. Answers are delivered on the main
 * thread, as Retrofit does on a phone.
 */
public class RetrofitClient {
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("game.server.url", "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
