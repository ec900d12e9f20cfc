package com.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.app.ui.activity.HomeActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /** Launches the app's launcher and waits until its nearby box shows a list or map. */
    static HomeActivity home() throws InterruptedException {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> boxChild(home) != null);
        return home;
    }

    static Fragment box(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static Fragment boxChild(FragmentActivity activity) {
        return box(activity).getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    /** The last activity started since the last call, or null. */
    static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(YYApplication.getInstance()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    static Intent waitForStarted(Class<?> type) throws InterruptedException {
        Intent[] last = new Intent[1];
        waitFor(() -> (last[0] = started()) != null && last[0].getComponent().getClassName().equals(type.getName()));
        return last[0];
    }
}
