/*
 * Robolectric tests of the nearby box, its list and its map, run through AppTestBase against
 * StubServer. Each test sets the server's lbsFlag or failing path, launches HomeActivity and
 * checks the result. The checks cover which child the box shows, the loading dialog, the VIP
 * toast, the five-minute refresh on hide, and the rows and markers built from four nearby users.
 * The last two tests check how openMapUsers picks its flag and records that the map was shown.
 */
package com.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MapUsersActivity;
import com.app.ui.activity.PowerRecommendGuideActivity;
import com.app.ui.fragment.MapUsersFragment;
import com.app.ui.fragment.NearbyBoxFragment;
import com.app.ui.fragment.NearbyTabFragment;
import com.app.util.PowerRecommendHelper;
import com.app.util.prefs.SharedPrefs;
import com.app.widget.viewflow.MapUserHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StubServer;

public class NearbyTest extends AppTestBase {
    @Test
    public void startShowsNearbyBoxWithListForFlagZero() throws Exception {
        // No lbsFlag is set here, and the box is expected to show the list.
        assertTrue(boxChild(home()) instanceof NearbyTabFragment);
    }

    @Test
    public void boxLoadsConfigAndShowsMapForOtherFlag() throws Exception {
        // A flag other than zero should give the map, with the loading dialog shown during the
        // load and dismissed afterwards.
        StubServer.settings.setProperty("lbsFlag", "1");
        HomeActivity home = home();
        assertTrue(boxChild(home) instanceof MapUsersFragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Left while the config loads, for a while or for good: built when the screen comes back.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().saveInstanceState(new Bundle());
        NearbyBoxFragment box = (NearbyBoxFragment) box(left.get());
        // Clearing the cached config makes initView load it again while the activity is stopped,
        // and the dialog must still end up dismissed.
        YYApplication.getInstance().setConfigInfoResponse(null);
        box.initView();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        left.start().resume();
        waitFor(() -> boxChild(left.get()) instanceof MapUsersFragment);
        YYApplication.getInstance().setConfigInfoResponse(null);
        box.initView();
        // This time the activity is destroyed while the config loads, and the dialog must still
        // end up dismissed.
        left.pause().stop().destroy();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void boxFallsBackToListWhenConfigFails() throws Exception {
        StubServer.settings.setProperty("lbsFlag", "1");
        // A failing config request makes the box fall back to the list even though the flag asks
        // for the map.
        StubServer.failPath = "/getConfigInfo";
        assertTrue(boxChild(home()) instanceof NearbyTabFragment);
    }

    @Test
    public void mapToastOnlyForVipWithFlagThree() throws Exception {
        StubServer.settings.setProperty("lbsFlag", "3");
        assertTrue(boxChild(home()) instanceof MapUsersFragment);
        // Flag three gives the map, but the toast comes only for a VIP user, and no user is signed
        // in yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Gson accepts this single-quoted JSON and builds a VIP user, so the second launch must
        // show the toast.
        YYApplication.getInstance().setCurrentUser(fromJson("{id:'1',vip:true}", User.class));
        home();
        assertEquals("为您搜索了在附近出现过的女用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenBoxReplacesMapOnlyOnceFiveMinutesOld() throws Exception {
        StubServer.settings.setProperty("lbsFlag", "1");
        HomeActivity home = home();
        Fragment map = boxChild(home);
        // Hiding the box right after it loaded keeps the same map child.
        home.getSupportFragmentManager().beginTransaction().hide(box(home)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(map, boxChild(home));
        home.getSupportFragmentManager().beginTransaction().show(box(home)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The child is read again after showing, so the next check compares against the current
        // one.
        map = boxChild(home);
        Field lastUpdateTime = NearbyBoxFragment.class.getDeclaredField("lastUpdateTime");
        lastUpdateTime.setAccessible(true);
        // Moving lastUpdateTime back 300000 ms, five minutes, makes the next hide count as stale.
        lastUpdateTime.setLong(box(home), lastUpdateTime.getLong(box(home)) - 300000L);
        home.getSupportFragmentManager().beginTransaction().hide(box(home)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The stale hide replaces the child with a new map fragment.
        assertNotSame(map, boxChild(home));
        assertTrue(boxChild(home) instanceof MapUsersFragment);
    }

    @Test
    public void listShowsOneRowPerNearbyUser() throws Exception {
        ListView list = (ListView) boxChild(home()).getView();
        // The server returns four nearby users, and the rows appear once the answer arrives and
        // the list lays out.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("小雨", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("木木", ((TextView) list.getChildAt(3)).getText().toString());
    }

    @Test
    public void mapShowsRadarUnderOneMarkerPerUserBelowTopOffset() throws Exception {
        // Every marker must sit at or below this 100 px offset.
        MapUserHolder.topOffset = 100;
        MapUsersActivity activity = Robolectric.setupActivity(MapUsersActivity.class);
        ViewGroup layers = (ViewGroup) box(activity).getView();
        // Layer 0 is the radar and layer 1 holds the markers.
        ViewGroup markers = (ViewGroup) layers.getChildAt(1);
        // getTop is 0 until layout runs, so the wait also needs the first marker placed.
        waitFor(() -> markers.getChildCount() == 4 && markers.getChildAt(0).getTop() > 0);
        assertNotNull(layers.getChildAt(0).getAnimation());
        for (int i = 0; i < 4; i++) {
            assertTrue(markers.getChildAt(i).getTop() >= 100);
        }
        assertEquals("晴天", ((TextView) markers.getChildAt(1)).getText().toString());
    }

    @Test
    public void openMapUsersOpensMapAndRecordsIt() throws Exception {
        PowerRecommendGuideActivity activity = Robolectric.setupActivity(PowerRecommendGuideActivity.class);
        // The loaded flag two should reach the map screen as its lbsFlag extra, and
        // MAP_USERS_SHOWN should become 1.
        YYApplication.getInstance().setConfigInfoResponse(fromJson("{otherCfg:{lbsFlag:'2'}}", GetConfigInfoResponse.class));
        PowerRecommendHelper.openMapUsers(activity);
        assertEquals("2", waitForStarted(MapUsersActivity.class).getStringExtra("lbsFlag"));
        assertEquals(1, SharedPrefs.getInstance().getInt(SharedPrefs.MAP_USERS_SHOWN, 0));
    }

    @Test
    public void openMapUsersPrefersLoadedFlagAndSkipsZero() throws Exception {
        PowerRecommendGuideActivity activity = Robolectric.setupActivity(PowerRecommendGuideActivity.class);
        // The stored flag is one but the loaded config says zero. The loaded flag wins, and zero
        // opens nothing.
        SharedPrefs.getInstance().putString(SharedPrefs.LBS_FLAG, "1");
        YYApplication.getInstance().setConfigInfoResponse(fromJson("{otherCfg:{lbsFlag:'0'}}", GetConfigInfoResponse.class));
        PowerRecommendHelper.openMapUsers(activity);
        assertNull(started());
        // With no config loaded, the flag stored in SharedPrefs is used instead.
        YYApplication.getInstance().setConfigInfoResponse(null);
        PowerRecommendHelper.openMapUsers(activity);
        assertEquals("1", waitForStarted(MapUsersActivity.class).getStringExtra("lbsFlag"));
    }
}
