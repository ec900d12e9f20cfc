package com.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Each test runs against the stand-in server, with its settings fresh and nobody paid. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
