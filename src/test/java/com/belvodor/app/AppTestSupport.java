package com.belvodor.app;

import android.os.Looper;

import com.belvodor.stubs.server.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one stand-in API server per JVM, and waiting for background requests.
 */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server on a free port (once) and points the app at it.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("app.server.url", server.url());
        return server;
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (requests
     * run on background threads).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.nanoTime() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
