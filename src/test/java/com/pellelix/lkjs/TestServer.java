package com.pellelix.lkjs;

import android.os.Looper;

import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kjsapi.KjsApiServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API server stand-in once per JVM on a free port of 127.0.0.1 and points ApiService.HOST at it
 * (the "kjs.host" property must be set before ApiService is first loaded); waits for the app's replies.
 */
public final class TestServer {
    private static KjsApiServer server;
    private static long nextPhone = 13900000000L + System.currentTimeMillis() % 90000000L;

    public static synchronized KjsApiServer start() {
        if (server == null) {
            server = KjsApiServer.start(0);
            if (System.getProperty("kjs.host") == null) {
                System.setProperty("kjs.host", server.getHost());
            }
        }
        return server;
    }

    public static ApiService api() {
        start();
        return new Retrofit.Builder().baseUrl(ApiService.API_HOST)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /**
     * Registers a new user (password 123456) on the server and keeps it as the app's logged-in user,
     * so that each test starts with no addresses, orders or favourites of its own.
     */
    public static ResultUser loginNewUser() throws IOException {
        String phone = String.valueOf(nextPhone++);
        ResultUser user = api().register(phone, phone, "123456").execute().body();
        if (user == null || !user.successed()) {
            throw new AssertionError("register failed: " + user);
        }
        LoginActivity.saveLoginUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Runs the main looper, 20 ms of its clock a step, until the condition holds: Retrofit answers on
     * OkHttp's threads and posts the callbacks to the main looper.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
