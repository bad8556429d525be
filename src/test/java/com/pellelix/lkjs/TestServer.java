package com.pellelix.lkjs;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import kjsapi.KjsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API server stand-in once per JVM on a free port of 127.0.0.1 and points ApiService.HOST at it
 * (the "kjs.host" property must be set before ApiService is first loaded); waits for the app's replies.
 */
public final class TestServer {
    private static KjsApiServer server;

    public static synchronized KjsApiServer start() {
        if (server == null) {
            server = KjsApiServer.start(0);
            if (System.getProperty("kjs.host") == null) {
                System.setProperty("kjs.host", server.getHost());
            }
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds: Retrofit answers on OkHttp's threads and posts
     * the callbacks to the main looper.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
