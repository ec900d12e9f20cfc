/*
 * Robolectric tests of the power-recommend flow in PowerRecommendHelper. They cover launching the
 * guide, per-user recommend times, the offer and confirm dialogs, the home icon driven by the
 * monthly-member check, and the delayed prompt. StubServer switches (member, inUse, failPath) pick
 * the server's answers. idleMinutes moves the main looper's clock forward so delayed prompts fire.
 */
package com.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.HasRecommendServiceResponse;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MapUsersActivity;
import com.app.ui.activity.PowerRecommendGuideActivity;
import com.app.ui.activity.WebViewActivity;
import com.app.util.PowerRecommendHelper;
import com.app.util.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import server.StubServer;

public class RecommendTest extends AppTestBase {
    /**
     * Answer JSON with a payUrl, which sends the offer through the confirm dialog to the pay page.
     */
    static final String PAY_URL = "{payUrl:'http://127.0.0.1:8089/pay'}";
    PowerRecommendGuideActivity guide;

    @Before
    public void resetRecommendState() throws Exception {
        // The helper keeps this as a static, so a value left by one test would change the next
        // test.
        PowerRecommendHelper.setRecommendFrom(0);
        Field scheduled = PowerRecommendHelper.class.getDeclaredField("recommendScheduled");
        scheduled.setAccessible(true);
        // recommendScheduled is static, so reflection sets it with a null target.
        scheduled.setBoolean(null, false);
        // A fresh guide activity hosts the dialogs that most tests open.
        guide = Robolectric.setupActivity(PowerRecommendGuideActivity.class);
    }

    static void login(String id) {
        YYApplication.getInstance().setCurrentUser(fromJson("{id:'" + id + "'}", User.class));
    }

    static HasRecommendServiceResponse response(String json) {
        return fromJson(json, HasRecommendServiceResponse.class);
    }

    static int guideFrom() throws InterruptedException {
        return waitForStarted(PowerRecommendGuideActivity.class).getIntExtra("from", 0);
    }

    static View icon(HomeActivity home) {
        // Null until the helper has added the icon to the home screen.
        return home.findViewById(872365);
    }

    /** Whether a delayed prompt, a minute or more after it was queued, waits on the main looper. */
    static boolean promptQueued() {
        // A task due 30 s or more from now is taken to be the minute-long prompt, and shorter
        // main-thread tasks stay below that line.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 30000;
    }

    static void idleMinutes(int minutes) {
        // Advances the looper clock by whole minutes and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /** Opens the offer dialog with a pay URL and presses OK, which brings up the confirm dialog. */
    DialogFragment confirmDialog() {
        PowerRecommendHelper.showRecommendDialog(guide, response(PAY_URL));
        click(dialog(guide, "PowerRecommendDialog"), R.id.btn_ok);
        return dialog(guide, "");
    }

    @Test
    public void guideOpensAndItsButtonOpensMapUsers() throws Exception {
        // from 2 goes straight to the guide and is carried as its from extra.
        PowerRecommendHelper.launchRecommendGuide(guide, 2);
        assertEquals(2, guideFrom());
        // A loaded flag of one lets the guide's button open the map.
        YYApplication.getInstance().setConfigInfoResponse(fromJson("{otherCfg:{lbsFlag:'1'}}", GetConfigInfoResponse.class));
        ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitForStarted(MapUsersActivity.class);
    }

    @Test
    public void guideFromOneOpensMapUnlessRecommendFromIsSetAndCarriesResponse() throws Exception {
        YYApplication.getInstance().setConfigInfoResponse(fromJson("{otherCfg:{lbsFlag:'1'}}", GetConfigInfoResponse.class));
        // With recommendFrom at 0, from 1 opens the map users screen instead of the guide.
        PowerRecommendHelper.launchRecommendGuide(guide, 1);
        waitForStarted(MapUsersActivity.class);
        // Once recommendFrom is set, from 1 opens the guide, and the guide carries the response.
        PowerRecommendHelper.setRecommendFrom(2);
        PowerRecommendHelper.launchRecommendGuideWithResponse(guide, 1, response(PAY_URL));
        Intent intent = waitForStarted(PowerRecommendGuideActivity.class);
        assertEquals(1, intent.getIntExtra("from", 0));
        // The started intent is replayed into a real activity to check that it shows the offer
        // dialog.
        PowerRecommendGuideActivity next = Robolectric.buildActivity(PowerRecommendGuideActivity.class, intent).setup().get();
        assertNotNull(dialog(next, "PowerRecommendDialog"));
    }

    @Test
    public void recommendTimesAreStoredPerUser() {
        // Times are kept per signed-in user, so user 43 sees none of user 42's list.
        login("42");
        PowerRecommendHelper.saveRecommendTimes(Arrays.asList("3", "5"));
        assertEquals(Arrays.asList("3", "5"), PowerRecommendHelper.loadRecommendTimes());
        login("43");
        assertNull(PowerRecommendHelper.loadRecommendTimes());
    }

    @Test
    public void recommendTimesNeedUserKeepOnEmptyAndIgnoreBadJson() {
        // Without a signed-in user, saving stores nothing and loading gives null.
        PowerRecommendHelper.saveRecommendTimes(Arrays.asList("3"));
        assertNull(PowerRecommendHelper.loadRecommendTimes());
        login("42");
        assertNull(PowerRecommendHelper.loadRecommendTimes());
        PowerRecommendHelper.saveRecommendTimes(Arrays.asList("3"));
        // Saving an empty list keeps the previous list.
        PowerRecommendHelper.saveRecommendTimes(Collections.emptyList());
        assertEquals(Arrays.asList("3"), PowerRecommendHelper.loadRecommendTimes());
        // The key is built from the user id, and malformed JSON under it loads as null instead of
        // throwing.
        SharedPrefs.getInstance().putString("PowerRecommendHelper_42_time", "[3,");
        assertNull(PowerRecommendHelper.loadRecommendTimes());
    }

    @Test
    public void offerWithPayUrlOpensConfirmDialogAndPayPage() throws Exception {
        // OK in an offer with a payUrl closes the offer, opens the confirm dialog and starts the
        // pay page with that URL.
        assertNotNull(confirmDialog());
        assertNull(dialog(guide, "PowerRecommendDialog"));
        assertEquals("http://127.0.0.1:8089/pay", waitForStarted(WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void offerWithoutPayUrlPaysByServiceIdAndCloseRunsDismissListener() throws Exception {
        // Without a payUrl, the OK button shows a price. Pressing it pays by serviceId through
        // goNoPasswordPay, opens the guide with from 3 and shows the expected toast.
        PowerRecommendHelper.showRecommendDialog(guide, response("{serviceId:'recommend_month'}"));
        DialogFragment offer = dialog(guide, "PowerRecommendDialog");
        assertEquals("点击花费10元开启", ((Button) offer.getView().findViewById(R.id.btn_ok)).getText().toString());
        click(offer, R.id.btn_ok);
        assertEquals(3, guideFrom());
        assertEquals("免密支付未开通，未扣款", ShadowToast.getTextOfLatestToast());

        // An unknown serviceId leads to a different toast once the server answers.
        PowerRecommendHelper.showRecommendDialog(guide, response("{serviceId:'unknown'}"));
        click(dialog(guide, "PowerRecommendDialog"), R.id.btn_ok);
        waitFor(() -> "服务不存在".equals(ShadowToast.getTextOfLatestToast()));

        boolean[] dismissed = new boolean[1];
        // The close button dismisses the offer and runs the listener that was passed in.
        PowerRecommendHelper.showRecommendDialogWithListener(guide, response(PAY_URL), view -> dismissed[0] = true);
        click(dialog(guide, "PowerRecommendDialog"), R.id.iv_close);
        assertTrue(dismissed[0]);
        assertNull(dialog(guide, "PowerRecommendDialog"));
    }

    @Test
    public void confirmCancelClosesAndOkFindsServiceInUse() throws Exception {
        // Cancel closes the confirm dialog.
        click(confirmDialog(), R.id.btn_cancel);
        assertNull(dialog(guide, ""));
        // When the server reports the service in use, OK in the confirm dialog opens the guide
        // with from 3.
        StubServer.inUse = true;
        click(confirmDialog(), R.id.btn_ok);
        assertEquals(3, guideFrom());
    }

    @Test
    public void statusCheckNotInUseFromConfirmRetriesAndFailureSaysSo() throws Exception {
        // When the service is not in use, the check ends in one toast; when hasRecommendService
        // fails, it ends in another.
        click(confirmDialog(), R.id.btn_ok);
        waitFor(() -> "未检测到推荐次数，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.failPath = "/hasRecommendService";
        click(confirmDialog(), R.id.btn_ok);
        waitFor(() -> "加载失败...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void iconStartsHiddenAndOffersServiceWhenNotInUse() throws Exception {
        HomeActivity home = home();
        waitFor(() -> icon(home) != null);
        // With no member flag the icon stays hidden, yet clicking its first child still checks the
        // service and brings up the offer.
        assertEquals(View.GONE, icon(home).getVisibility());
        ((ViewGroup) icon(home)).getChildAt(0).performClick();
        waitFor(() -> dialog(home, "PowerRecommendDialog") != null);
    }

    @Test
    public void monthlyMemberSeesIconAndFirstGuideOncePerUser() throws Exception {
        // A signed-in member gets the icon shown and the guide opened with from 2.
        StubServer.member = true;
        login("7");
        HomeActivity home = home();
        waitFor(() -> icon(home) != null && icon(home).getVisibility() == View.VISIBLE);
        assertEquals(2, guideFrom());
        icon(home).setVisibility(View.GONE);
        // A second check for the same user shows the icon again but opens no guide.
        PowerRecommendHelper.checkMonthlyMember(home);
        waitFor(() -> icon(home).getVisibility() == View.VISIBLE);
        assertNull(started());
    }

    @Test
    public void notMemberOrFailedCheckHidesIcon() throws Exception {
        StubServer.member = true;
        HomeActivity home = home();
        waitFor(() -> icon(home) != null && icon(home).getVisibility() == View.VISIBLE);
        // A non-member answer and a failed check each hide the icon.
        StubServer.member = false;
        PowerRecommendHelper.checkMonthlyMember(home);
        waitFor(() -> icon(home).getVisibility() == View.GONE);
        icon(home).setVisibility(View.VISIBLE);
        StubServer.failPath = "/isMonthlyMember";
        PowerRecommendHelper.checkMonthlyMember(home);
        waitFor(() -> icon(home).getVisibility() == View.GONE);
    }

    @Test
    public void delayedPromptOpensGuideAfterFirstDelayAndUsesItUp() throws Exception {
        StubServer.member = true;
        login("8");
        // Delays are minutes stored as strings, so the first one, 2, must pass before the prompt
        // fires.
        PowerRecommendHelper.saveRecommendTimes(Arrays.asList("2", "5"));
        HomeActivity home = home();
        waitFor(RecommendTest::promptQueued);
        // Drains the intents started so far, such as the first guide, so later checks see only the
        // prompt's intent.
        started();
        idleMinutes(1);
        // One minute in, the two-minute delay has not yet passed.
        assertNull(started());
        idleMinutes(1);
        Intent intent = waitForStarted(PowerRecommendGuideActivity.class);
        // The prompt opens the guide with from 4 and the response, and drops the delay it used,
        // which leaves 5.
        assertEquals(4, intent.getIntExtra("from", 0));
        assertNotNull(intent.getParcelableExtra("HasRecommendServiceResponse"));
        assertEquals(Arrays.asList("5"), PowerRecommendHelper.loadRecommendTimes());
    }

    @Test
    public void delayedPromptSkipsWhileOfferShowsAndSchedulesOnceUntilDismissed() throws Exception {
        StubServer.member = true;
        login("9");
        PowerRecommendHelper.saveRecommendTimes(Arrays.asList("1", "1", "1"));
        HomeActivity home = home();
        waitFor(RecommendTest::promptQueued);
        // While an offer dialog is showing, the prompt is skipped when it fires and uses up no
        // delay.
        PowerRecommendHelper.showRecommendDialog(home, response(PAY_URL));
        DialogFragment offer = dialog(home, "PowerRecommendDialog");
        started();
        idleMinutes(1);
        assertNull(started());
        assertEquals(Arrays.asList("1", "1", "1"), PowerRecommendHelper.loadRecommendTimes());
        icon(home).setVisibility(View.GONE);
        // A new member check while that offer still shows must not queue another prompt.
        PowerRecommendHelper.checkMonthlyMember(home);
        waitFor(() -> icon(home).getVisibility() == View.VISIBLE);
        // Gives the server thread real time to answer before the looper runs its callback.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(promptQueued());
        // Closing the offer lets the next check schedule the prompt again. That prompt fires after
        // one minute and uses up one delay.
        click(offer, R.id.iv_close);
        PowerRecommendHelper.checkMonthlyMember(home);
        waitFor(RecommendTest::promptQueued);
        idleMinutes(1);
        assertEquals(4, guideFrom());
        assertEquals(Arrays.asList("1", "1"), PowerRecommendHelper.loadRecommendTimes());
    }
}
