/*
 * Robolectric tests that drive the main menu through GameDriver taps and check what each tap leads
 * to: intents started, Activity state, static GameProgress fields and shadow records of dialogs,
 * sensors and started activities. Each test starts on MainMenuScreen after the purchase store and
 * both sign-ins are cleared. Some tests close the driver and build a new one to imitate a restart,
 * so anything saved must come back on load. The GL context gets a proxy GL10 so clear colours can
 * be read without a real GPU. The last test uses a custom Scene to check that a scene change waits
 * for the frame being drawn.
 */
package com.blogspot.lanverio.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * The main menu's services: sound and background kept, share, rate and links, the leaderboard
 * after a sign-in, the no_ads purchase and the ads, back, the house ad and the rate dialog; the
 * tilt sensor, the ad and empty screens and a scene change from a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuServicesTest {
    /**
     * The store URI that the rate button, the house ad's button and the rate dialog's OK button
     * are all expected to open.
     */
    private static final String STORE = "market://details?id=com.blogspot.lanverio.tictactoe";
    private GameDriver driver;

    /**
     * Purchases and sign-ins live outside the activity and would carry over between tests in one
     * JVM, so they are cleared before the activity is built; waiting for MainMenuScreen makes
     * every test begin on the menu.
     */
    @Before
    public void launch() {
        BillingClient.clearPurchases();
        GoogleSignIn.getClient(null, null).signOut();
        FirebaseAuth.getInstance().signOut();
        driver = new GameDriver();
        driver.waitScene(MainMenuScreen.class);
    }

    @After
    public void close() {
        driver.close();
    }

    /**
     * Polls the menu's buttons until one with this type shows up, since a button may be added
     * after the scene appears; the one-element array lets the lambda hand the match out, and if
     * several share a type the last one wins.
     */
    private GameButton button(int type) {
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        GameButton[] found = new GameButton[1];
        driver.waitUntil(() -> {
            for (int i = 0; i < menu.buttons.size(); i++)
                if (menu.buttons.get(i).type == type) found[0] = menu.buttons.get(i);
            return found[0] != null;
        }, "button " + type);
        return found[0];
    }

    /**
     * Waits for a start and then pops it, so successive calls return successive intents in the
     * order they were started.
     */
    private Intent started() {
        ShadowActivity shadow = shadowOf(driver.activity);
        driver.waitUntil(() -> shadow.peekNextStartedActivity() != null, "an activity start");
        return shadow.getNextStartedActivity();
    }

    @Test
    public void soundAndBackgroundButtonsTakeEffectAndAreKept() {
        // Receives the red, green and blue arguments of the latest glClearColor call.
        float[] clear = new float[3];
        // The proxy records glClearColor and answers every other call with 0, false or null,
        // because a Proxy handler that returns null for an int or boolean method makes the call
        // throw.
        driver.activity.glContext.setGl((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                    if (method.getName().equals("glClearColor"))
                        for (int i = 0; i < 3; i++) clear[i] = (Float) args[i];
                    return method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null;
                }));
        // Per the assertions below, type 25 toggles sound (here to off) and type 13 moves
        // backgroundId on by one.
        driver.tap(button(25));
        driver.tap(button(13));
        // backgroundId 7 is the default; the next one is #95a461.
        driver.waitUntil(() -> clear[0] == 0x95 / 255f && clear[1] == 0xa4 / 255f
                && clear[2] == 0x61 / 255f, "the next background colour");
        // Assets.playSound reports each played sound to the callback, so a count of zero means
        // nothing played.
        assertFalse(GameProgress.soundEnabled);
        int[] played = {0};
        Assets.playSound(value -> played[0]++);
        assertEquals("a beep plays nothing with sound off", 0, played[0]);

        // A fresh process starts from the field defaults; the saved choices come back on load.
        driver.close();
        // GameProgress fields are static and would keep their values across a driver in the same
        // JVM, so they are put back to the defaults by hand; the checks after the rebuild then
        // prove the values were loaded.
        GameProgress.soundEnabled = true;
        GameProgress.backgroundId = 7;
        GameProgress.applyBackgroundColor();
        driver = new GameDriver();
        assertFalse(GameProgress.soundEnabled);
        // 7 plus the one tap above gives 8, and its red channel is the 0x95 checked next.
        assertEquals(8, GameProgress.backgroundId);
        assertEquals(0x95 / 255f, GameProgress.backgroundRed, 0f);
        Assets.playSound(value -> played[0]++);
        assertEquals(0, played[0]);
        // A second tap of the same button turns sound back on, and the next playSound counts once.
        driver.tap(button(25));
        driver.waitUntil(() -> GameProgress.soundEnabled, "sound on");
        Assets.playSound(value -> played[0]++);
        assertEquals("sound back on plays the beep", 1, played[0]);
    }

    @Test
    public void shareRateAndLinksStartTheirIntents() {
        // Type 26 sends a plain-text share whose subject and body come from string resources.
        driver.tap(button(26));
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(driver.activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(driver.activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
        // Types 23, 27 and 47 each open a view intent whose data is checked; started() pops them
        // in order.
        driver.tap(button(23));
        assertEquals(STORE, started().getDataString());
        driver.tap(button(27));
        assertEquals("https://www.facebook.com/ExamplePage", started().getDataString());
        driver.tap(button(47));
        Intent dev = started();
        assertEquals(Intent.ACTION_VIEW, dev.getAction());
        assertEquals("market://dev?id=1234567890123456789", dev.getDataString());
    }

    @Test
    public void leaderboardButtonSignsInThenOpensLeaderboardsOnce() {
        ShadowActivity shadow = shadowOf(driver.activity);
        // Signed out, the tap starts the sign-in for a result with request code 9001 rather than
        // the leaderboards.
        driver.tap(button(32));
        driver.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null, "the sign-in");
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // A successful result carrying an id and display name completes the sign-in and lets the
        // pending leaderboards request go ahead.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "player1").putExtra("displayName", "Pat"));
        driver.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null, "the leaderboards");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                shadow.getNextStartedActivityForResult().intent.getAction());

        // The silent sign-in on the next resume does not open them again.
        driver.controller.pause().resume();
        // Ten frames give the resume time to act; an empty queue proves the leaderboards were not
        // launched a second time.
        driver.frames(10);
        assertNull(shadow.peekNextStartedActivityForResult());
    }

    @Test
    public void scoresGoToTheLeaderboardOfTheModeWhenSignedIn() {
        BaseGameActivity a = driver.activity;
        // Signs in straight through the result handler, with no button tap.
        a.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "player2"));
        BaseGameActivity.GameMode[] modes = BaseGameActivity.GameMode.values();
        // Each mode submits a distinct score, 900000 plus its index, so the bundle shows which
        // board received which mode's score.
        for (int i = 0; i < modes.length; i++) {
            a.mode = modes[i];
            a.updateLeaderboard(900000 + i);
        }
        Bundle scores = leaderboards();
        assertEquals(900000L, scores.getLong(a.getString(R.string.leaderboard_beginner)));
        assertEquals(900001L, scores.getLong(a.getString(R.string.leaderboard_intermediate)));
        assertEquals(900002L, scores.getLong(a.getString(R.string.leaderboard_expert)));
        // A score of 900003 or more on any board would mean a mode past the third had submitted.
        for (String board : scores.keySet())
            assertTrue("Friend, Network and Gomoku have no leaderboard", scores.getLong(board) < 900003);

        // Signed out, nothing is submitted and emptyFlag is cleared.
        GoogleSignIn.getClient(a, null).signOut();
        GameProgress.emptyFlag = true;
        a.mode = BaseGameActivity.GameMode.Easy;
        a.updateLeaderboard(990000);
        assertFalse(GameProgress.emptyFlag);
        // The beginner board still holds 900000, so the signed-out 990000 never reached it.
        assertEquals(900000L, leaderboards().getLong(a.getString(R.string.leaderboard_beginner)));
    }

    /**
     * The leaderboards intent's extras are read as board id to latest score; an empty Bundle
     * stands in when none were sent, so getLong then returns 0.
     */
    private Bundle leaderboards() {
        Bundle extras = Games.getLeaderboardsClient(driver.activity, null).getAllLeaderboardsIntent().getResult().getExtras();
        return extras == null ? new Bundle() : extras;
    }

    @Test
    public void removeAdsUnpaidKeepsAdsAndARecordedPurchaseHidesThem() {
        View banner = driver.activity.findViewById(R.id.adView);
        // With no purchase recorded, tapping type 38 leaves adsRemoved false and the banner
        // visible.
        driver.tap(button(38));
        driver.frames(10);
        assertFalse(driver.activity.adsRemoved);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Recording the purchase while the activity runs is enough to hide the banner, with no
        // restart.
        BillingClient.recordPurchase("no_ads");
        driver.waitUntil(() -> banner.getVisibility() == View.GONE, "the banner hidden");
        assertTrue(driver.activity.adsRemoved);
        // With adsRemoved set, asking for an interstitial starts no activity at all.
        driver.activity.showInterstitialAd();
        assertNull("no interstitial or house ad once ads are removed", shadowOf(driver.activity).peekNextStartedActivity());
    }

    @Test
    public void purchaseProcessingTakesOnlyNoAdsAndAcknowledgesIt() {
        // A purchase of another product must not remove ads.
        BillingClient.recordPurchase("other_product");
        driver.frames(5);
        assertFalse(driver.activity.adsRemoved);

        // Owned at start: queryPurchases finds it, the ads go and the remove-ads button is not added.
        BillingClient.recordPurchase("no_ads");
        // The rebuild makes the start-up purchase query find no_ads already owned.
        driver.close();
        driver = new GameDriver();
        View banner = driver.activity.findViewById(R.id.adView);
        driver.waitUntil(() -> banner.getVisibility() == View.GONE, "the banner hidden");
        driver.frames(5);
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        // No button of type 38 is on the menu when ads are already removed.
        for (int i = 0; i < menu.buttons.size(); i++) assertTrue(menu.buttons.get(i).type != 38);
        for (Purchase p : BillingClient.newBuilder(driver.activity).setListener(driver.activity).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            // The SKU is the failure message; only no_ads must be acknowledged, so other_product
            // stays unacknowledged.
            assertEquals(p.getSku(), p.getSku().equals("no_ads"), p.isAcknowledged());
        }
    }

    @Test
    public void backLeavesGamesAndTheMenuAndAChangedGameOpensTheHouseAd() {
        TicTacToe a = driver.activity;
        // Type 3 opens TicTacToeView; backing out of an unchanged game starts nothing.
        driver.tap(button(3));
        driver.waitScene(TicTacToeView.class);
        a.onBackPressed();
        driver.waitScene(MainMenuScreen.class);
        assertNull(shadowOf(a).peekNextStartedActivity());

        driver.tap(button(3));
        // Setting statsDirty marks the game as changed, which makes the next back open the house
        // ad.
        driver.waitScene(TicTacToeView.class).statsDirty = true;
        a.onBackPressed();
        driver.waitScene(MainMenuScreen.class);
        // No interstitial is ever loaded here, so the house ad opens in its place.
        Intent houseAd = started();
        assertEquals(MyAppActivity.class.getName(), houseAd.getComponent().getClassName());
        // Builds the house ad from the started intent to check that its buttons work.
        MyAppActivity myApp = Robolectric.buildActivity(MyAppActivity.class, houseAd).setup().get();
        myApp.findViewById(R.id.adButton).performClick();
        assertEquals(STORE, shadowOf(myApp).getNextStartedActivity().getDataString());
        myApp.findViewById(R.id.closeButton).performClick();
        assertTrue(myApp.isFinishing());

        // The activity is on the menu again here, so back finishes it.
        a.onBackPressed();
        assertTrue("back on the menu finishes the activity", a.isFinishing());
    }

    @Test
    public void rateDialogWaitsForItsDates() {
        TicTacToe a = driver.activity;
        SharedPreferences prefs = a.getSharedPreferences("apprater", 0);
        // Taken before the dialog runs, so the stored dates are checked against it within a 5000
        // ms tolerance.
        long now = System.currentTimeMillis();
        a.showRateDialog();
        // Later stores a remind date three days from now.
        click(ShadowDialog.getLatestDialog(), R.string.rate_later);
        assertEquals(now + 3L * 24 * 60 * 60 * 1000, prefs.getLong("date_remind_later", 0), 5000);
        int shown = ShadowDialog.getShownDialogs().size();
        // Before that date no new dialog is shown; the count of shown dialogs stays the same.
        a.showRateDialog();
        assertEquals("not again before the date", shown, ShadowDialog.getShownDialogs().size());

        // Moving the date into the past lets the dialog show again.
        prefs.edit().putLong("date_remind_later", now - 1).commit();
        a.showRateDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // OK opens the store and pushes the remind date on by the constant checked below.
        click(ShadowDialog.getLatestDialog(), R.string.rate_ok);
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(now + 3153600000L, prefs.getLong("date_remind_later", 0), 5000);
    }

    @Test
    public void leaderboardAfterACancelledSignInOverTheKeptAccountSaysNotAvailable() {
        TicTacToe a = driver.activity;
        a.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "player3"));
        // A later sign-in (the online menu's) is cancelled; the account is still the last one.
        a.onActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
        // With the kept account but a cancelled last sign-in, no sign-in or leaderboards is
        // started and an alert says they are not available.
        a.showLeaderboardOrSignIn();
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        assertEquals(a.getString(R.string.leaderboards_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theTiltSensorListensOnlyWhileTheGameIsResumed() {
        // The accelerometer is added and the driver rebuilt, since the activity already running
        // started without one.
        SensorManager sensors = (SensorManager) driver.activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        driver.close();
        driver = new GameDriver();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        driver.controller.pause();
        // Sampled while paused and checked after resume, so the assertion sees the paused state
        // and resume registers exactly one listener again.
        boolean listening = !shadowOf(sensors).getListeners().isEmpty();
        driver.controller.resume();
        assertFalse("listening while paused", listening);
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void theHouseAdAndTheEmptyScreenDrawTakeTouchesAndBackLeavesThem() {
        TicTacToe a = driver.activity;
        // Each screen must draw before it is shown, take a tap in the middle of the screen and go
        // back to the menu on back.
        for (Screen screen : new Screen[]{new AdScreen(a), new EmptyScreen(a)}) {
            screen.draw(0);
            a.setScene(screen);
            driver.tap(540, 960);
            a.onBackPressed();
            driver.waitScene(MainMenuScreen.class);
        }
    }

    @Test
    public void aSceneChangeFromADialogWaitsForTheFrameBeingDrawn() throws InterruptedException {
        // A scene whose draw signals when it starts, sleeps 200 ms and then records whether
        // dispose arrived meanwhile.
        class Probe extends Scene {
            final CountDownLatch drawing = new CountDownLatch(1), drawn = new CountDownLatch(1);
            volatile boolean disposed, disposedMidFrame;
            Probe() { super(driver.activity); }
            @Override public void update(float deltaTime) { }
            @Override public void draw(float deltaTime) {
                // Frames after disposal return at once, so only the first frame does the check.
                if (disposed) return;
                drawing.countDown();
                // An interrupted sleep returns without counting down drawn, so the wait below
                // times out and the test fails.
                try { Thread.sleep(200); } catch (InterruptedException e) { return; }
                disposedMidFrame = disposed;
                drawn.countDown();
            }
            @Override public void dispose() { disposed = true; }
            @Override public void pause() { }
            @Override public void resume() { }
        }
        Probe probe = new Probe();
        driver.activity.setScene(probe);
        // Blocks until a frame is inside draw, so the closeGame below arrives in the middle of
        // that frame.
        assertTrue(probe.drawing.await(5, TimeUnit.SECONDS));
        driver.activity.closeGame(); // what the exit and result dialogs' OK button runs
        assertTrue(probe.drawn.await(5, TimeUnit.SECONDS));
        // Disposal must wait for the frame being drawn to finish.
        assertFalse("disposed while its frame was drawn", probe.disposedMidFrame);
        driver.waitScene(MainMenuScreen.class);
    }

    /**
     * Looks for the button by its resource text inside the dialog's content and fails if there is
     * no dialog or the button is missing.
     */
    private static void click(Dialog dialog, int textId) {
        assertNotNull(dialog);
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertTrue("no button " + textId, click(content, dialog.getContext().getString(textId)));
    }

    /**
     * Depth-first search for a Button whose text matches; it returns performClick's result, which
     * is true only when a click listener ran.
     */
    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
