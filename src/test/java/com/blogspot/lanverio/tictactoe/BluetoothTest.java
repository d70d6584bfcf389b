/*
 * Drives the whole app through GameDriver: it taps world points in scenes, answers the activity's
 * Bluetooth requests, and reads what was written to the peer's socket. The first test plays a
 * match from the launcher and then hosts a second one. The second walks every refusal and failure
 * path. The third calls NetworkGameScreen's handler directly to check the seed rule and message
 * parsing. The last talks to a BluetoothService alone through a Handler on the main looper. State
 * shared across steps is the driver, the peer's socket in link, and the text gathered in sent.
 */
package com.blogspot.lanverio.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Two devices over Bluetooth: the Robolectric shadows stand for the radio and the peer. The test
 * plays the peer's side of the "type;data;extra" texts through the link's pipes.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private BluetoothAdapter adapter;
    private BluetoothDevice peer;
    /**
     * Created on first use by openBluetoothScreen, reused for the rest of the test, and closed in
     * tearDown.
     */
    private GameDriver driver;
    private BluetoothSocket link; // the peer's end: what it feeds and what this side wrote
    /**
     * Everything drained so far from the peer's output sink. Searching it with indexOf finds a
     * message even after later ones arrive.
     */
    private final StringBuilder sent = new StringBuilder();

    /**
     * The peer is bonded before any screen opens, so the device list shows it as its first row.
     */
    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(peer)));
    }

    @After
    public void tearDown() {
        if (driver != null) {
            driver.close();
        }
    }

    @Test
    public void joinPlayAndWinAMatchFromTheLauncher() throws Exception {
        // Saved entries are seeded so the test can watch the Peer entry being rewritten after the
        // win while the other entry stays as it is.
        RuntimeEnvironment.getApplication().getSharedPreferences("myScore", 0).edit()
                .putStringSet("savedDevices", new HashSet<>(Arrays.asList("Peer;5;5", "Other;2;1"))).commit();
        // true means Bluetooth starts off, so the enable prompt must be answered first.
        openDeviceScreen(true);
        tap(540, 960, 270, 480); // button 29: discoverable, then the device list
        // For the discoverable request the result code is the granted duration in seconds, so 300
        // means accepted.
        answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 300, null);
        pickPairedDevice();
        NetworkGameScreen net = driver.waitScene(NetworkGameScreen.class);
        link = peer.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the one outgoing socket
        waitSent("0;", "the seed");
        // No rolled seed is lower than Integer.MIN_VALUE, so this side's seed is the higher one
        // unless it equals it.
        feed("0;" + Integer.MIN_VALUE + ";0"); // the lower seed: this side plays x and starts
        waitSent("1;0;0", "ready");
        feed("1;0;0");
        play(net, 0);
        // Before each next move, the test waits for the peer's o to reach the board.
        feed("2;3;o");
        driver.waitUntil(() -> mark(net, 3) == 'o', "the peer's o on cell 3");
        play(net, 1);
        feed("2;4;o");
        driver.waitUntil(() -> mark(net, 4) == 'o', "the peer's o on cell 4");
        play(net, 2);
        // Cells 0, 1 and 2 form the top row and win the round. The score is saved later, so it is
        // polled.
        driver.waitUntil(() -> GameProgress.savedDevices.contains("Peer;1;0"), "the won round's score");
        assertEquals(new HashSet<>(Arrays.asList("Peer;1;0", "Other;2;1")), GameProgress.savedDevices);
        // The tap is repeated on each poll until this side has written the new round message.
        driver.waitUntil(() -> {
            tap(600, net.screenHeight, 300, 190); // restart (18): a new round on both sides
            return sentContains("3;0;0");
        }, "the new round's message");
        // Nine spaces: every cell is empty after the restart.
        assertEquals("         ", marks(net));

        // Kept so the test can check that leaving the scene stops this service, which then reports
        // state 0.
        BluetoothService first = service();
        driver.activity.onBackPressed();
        driver.waitScene(MainMenuScreen.class);
        assertEquals(0, first.getState());

        // A second match hosted in the same run: the new entry listens and a peer connects in.
        openDeviceScreen(false);
        // A new peer socket replaces link, and sent is cleared, so only this match's writes are
        // searched.
        link = incoming();
        sent.setLength(0);
        driver.waitScene(NetworkGameScreen.class);
        waitSent("0;", "the second match's seed");
    }

    @Test
    public void refusalsFailuresAndLostLinkAreReported() throws Exception {
        // Set before the screen opens, so the first Bluetooth check finds no support and shows the
        // toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        openBluetoothScreen();
        driver.waitUntil(() -> "Bluetooth is not available".equals(ShadowToast.getTextOfLatestToast()),
                "the toast of a device without Bluetooth");
        // Support is restored in the same scene. The next tap reaches the enable request, which is
        // then refused.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        tap(540, 960, 270, 480);
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED, null);
        // Refusing to enable goes back to the main menu, and the activity never creates a service.
        driver.waitScene(MainMenuScreen.class);
        assertEquals(driver.activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertNull(service());

        // Bluetooth is on and listening. The refused discoverable prompt shows a toast and starts
        // no device list.
        openDeviceScreen(false);
        tap(540, 960, 270, 480);
        answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, Activity.RESULT_CANCELED, null);
        assertEquals(driver.activity.getString(R.string.bt_not_discoverable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(driver.activity).getNextStartedActivityForResult());

        peer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // the peer is out of reach
        tap(540, 960, 270, 480);
        answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 120, null);
        pickPairedDevice();
        String unable = driver.activity.getString(R.string.unable_connect);
        driver.waitUntil(() -> unable.equals(ShadowToast.getTextOfLatestToast()),
                "the failed connect's toast");
        // After the failed connect the service returns to state 1, and the device screen stays
        // open for an incoming peer.
        driver.waitUntil(() -> service().getState() == 1, "listening again");
        assertTrue(driver.scene() instanceof GameScreen3);

        // The listening service accepts the peer, and the match opens on this side too.
        BluetoothSocket in = incoming();
        driver.waitScene(NetworkGameScreen.class);
        // The link is lost while the scene resends its seed each second, before the main looper
        // has reported the loss: that send's toast is posted from the GL thread.
        shadowOf(in).getInputStreamFeeder().close();
        // A real-time pause longer than two one-second resend periods, so at least one send meets
        // the lost link.
        Thread.sleep(2500);
        driver.waitScene(GameScreen3.class);
        assertEquals(driver.activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // The service listens again after the loss.
        assertEquals(1, service().getState());
    }

    @Test
    public void seedRuleAndMessageParsing() throws Exception {
        openDeviceScreen(false);
        link = incoming();
        NetworkGameScreen net = driver.waitScene(NetworkGameScreen.class);
        // The handler's calls, made here on the main thread as it makes them.
        // Equal seeds decide nothing: a new seed is rolled and play stays in phase 0.
        ReflectionHelpers.setField(net, "seed", 10);
        receive(net, "0;10;0");
        assertNotEquals(10, (int) ReflectionHelpers.getField(net, "seed"));
        assertEquals(0, (int) ReflectionHelpers.getField(net, "phase"));
        // The higher seed plays x and starts: this side, with the lower, plays o and waits.
        ReflectionHelpers.setField(net, "seed", 10);
        receive(net, "0;20;0");
        assertEquals('o', (char) ReflectionHelpers.getField(net, "player"));
        assertEquals(false, ReflectionHelpers.getField(net, "myTurn"));
        receive(net, "1;0;0");
        receive(net, "1;0;0"); // a repeated ready changes nothing
        // Phase is 2 after the first ready, and the repeat leaves it there.
        assertEquals(2, (int) ReflectionHelpers.getField(net, "phase"));

        // This side plays o, so x is the peer's symbol and cell 4 is marked.
        receive(net, "2;4;x");
        receive(net, "2;5;o");   // this side's own symbol: an echo, ignored
        receive(net, "2;9;x");   // out of range
        receive(net, "2;6;z");   // unknown symbol
        receive(net, ";2;7;x");  // empty first token: dropped
        receive(net, "2;8");     // no symbol
        receive(net, "2;;3;x");  // runs of semicolons collapse
        // Only cells 3 and 4 hold x, from 2;4;x and from the collapsed 2;;3;x.
        assertEquals("   xx    ", marks(net));

        receive(net, "3;0;0"); // a new round clears the board and swaps the sides
        assertEquals("         ", marks(net));
        // This side played o before the new round and now plays x.
        assertEquals('x', (char) ReflectionHelpers.getField(net, "player"));
        // The new round is followed by a ready message written to the link.
        waitSent("1;0;0", "ready sent to the peer");
    }

    @Test
    public void serviceReportsStatesAndTextsToItsHandler() throws Exception {
        List<String> log = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // what selects the message kind. For reads, arg1 is the byte count, so only that
                // many bytes of the buffer become text.
                switch (m.what) {
                    case 1: log.add("state " + m.arg1); break;
                    case 2: log.add("read " + new String((byte[]) m.obj, 0, m.arg1)); break;
                    case 3: log.add("wrote " + new String((byte[]) m.obj)); break;
                    case 4: log.add("name " + m.getData().getString("device_name")); break;
                    case 5: log.add("toast " + m.getData().getString("toast")); break;
                }
            }
        };
        // The service starts listening by itself, so state 1 is the only message before any peer
        // connects.
        BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), handler);
        settle();
        assertEquals(Arrays.asList("state 1"), log);

        // Accepting the peer reports its name first, then state 3.
        BluetoothSocket in = shadowOf(serverSocket(service)).deviceConnected(peer);
        await(() -> log.size() == 3);
        assertEquals(Arrays.asList("state 1", "name Peer", "state 3"), log);
        assertEquals(3, service.getState());
        shadowOf(in).getInputStreamFeeder().write("2;4;o".getBytes());
        service.write("2;0;x".getBytes());
        await(() -> log.size() == 5);
        // The read and the write may be logged in either order, so only membership is checked.
        assertTrue(log.containsAll(Arrays.asList("read 2;4;o", "wrote 2;0;x")));
        byte[] out = new byte[5];
        // The written bytes reach the peer's sink unchanged.
        assertEquals(5, shadowOf(in).getOutputStreamSink().read(out));
        assertEquals("2;0;x", new String(out));

        log.clear();
        shadowOf(in).getInputStreamFeeder().close(); // the link is lost
        await(() -> log.size() == 2);
        // A lost link produces the toast first, then a return to listening.
        assertEquals(Arrays.asList("toast Device connection was lost", "state 1"), log);

        log.clear();
        peer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // connect reports state 2 while trying, then the failure toast, then state 1.
        service.connect(peer, true);
        await(() -> log.size() == 3);
        assertEquals(Arrays.asList("state 2", "toast Unable to connect device", "state 1"), log);
        service.write("lost".getBytes()); // nothing is written while not connected
        settle();
        // Still three entries: neither a write nor a state message came.
        assertEquals(3, log.size());

        log.clear();
        // stop reports state 0 and nothing else.
        service.stop();
        settle();
        assertEquals(Arrays.asList("state 0"), log);
    }

    // --- helpers ---

    /** Main menu, Multiplayer (37), Bluetooth (50): GameScreen2 with its button 28 tapped. */
    private void openBluetoothScreen() {
        if (driver == null) {
            driver = new GameDriver();
        }
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        GameButton multiplayerButton = menu.buttons.get(5); // the GL thread may add to the list
        assertEquals(37, multiplayerButton.type);
        driver.tap(multiplayerButton);
        MenuScene multiplayer = driver.waitScene(MenuScene.class);
        assertEquals(50, multiplayer.buttons.get(1).type);
        driver.tap(multiplayer.buttons.get(1));
        driver.waitScene(GameScreen2.class);
        tap(540, 960, 270, 480);
    }

    /** Opens GameScreen3; Bluetooth is off and its enable prompt accepted, or it is on already. */
    private void openDeviceScreen(boolean answerEnable) {
        // Enabled is the inverse of answerEnable, so the enable prompt appears only when the test
        // will answer it.
        shadowOf(adapter).setEnabled(!answerEnable);
        openBluetoothScreen();
        if (answerEnable) {
            Intent request = started("the enable request").intent;
            shadowOf(adapter).setEnabled(true); // as the prompt turns Bluetooth on
            shadowOf(driver.activity).receiveResult(request, Activity.RESULT_OK, null);
        }
        driver.waitScene(GameScreen3.class);
        // The screen is ready once the activity's service exists and listens in state 1.
        driver.waitUntil(() -> service() != null && service().getState() == 1, "the listening service");
    }

    /** The activity that the scene started for a result, once it is started. */
    private ShadowActivity.IntentForResult started(String what) {
        ShadowActivity shadow = shadowOf(driver.activity);
        // peek waits without consuming the request, then get removes it, so the next call sees
        // only newer requests.
        driver.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null, what);
        return shadow.getNextStartedActivityForResult();
    }

    private void answer(String action, int resultCode, Intent data) {
        Intent request = started(action).intent;
        // Checks that the pending request is the expected one before answering it.
        assertEquals(action, request.getAction());
        shadowOf(driver.activity).receiveResult(request, resultCode, data);
        // Three frames let the scene act on the result before the caller continues.
        driver.frames(3);
    }

    /** The device list opened as request 1: its row of the paired device is picked. */
    private void pickPairedDevice() {
        ShadowActivity.IntentForResult started = started("the device list");
        assertEquals(1, started.requestCode);
        ActivityController<DeviceListActivity> list =
                Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup();
        ListView rows = list.get().findViewById(R.id.devices);
        // The ListView is measured and laid out by hand, so row 0 exists as a view and can be
        // clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        shadowOf(rows).performItemClick(0);
        // The list activity's result code and intent are passed back to the game activity for the
        // original request.
        shadowOf(driver.activity).receiveResult(started.intent, shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());
        // The list activity is taken through pause, stop and destroy, so it does not outlive this
        // step.
        list.pause().stop().destroy();
    }

    /** The peer connects in to the activity's listening service. */
    private BluetoothSocket incoming() throws IOException {
        return shadowOf(serverSocket(service())).deviceConnected(peer);
    }

    private static BluetoothServerSocket serverSocket(BluetoothService service) {
        // Reads the private accept thread's server socket so a device can be connected to it.
        Object accept = ReflectionHelpers.getField(service, "acceptThread");
        return ReflectionHelpers.getField(accept, "serverSocket");
    }

    private BluetoothService service() {
        return ReflectionHelpers.getField(driver.activity, "bluetoothService");
    }

    /** Taps a world point of a scene whose camera shows width x height units. */
    private void tap(float width, float height, float x, float y) {
        // World y grows upward and view y grows downward, so y is flipped. On a 1080 by 1920 view,
        // the point (270, 480) of a 540 by 960 camera maps to (540, 960).
        float viewX = x / width * driver.activity.glView.getWidth();
        float viewY = (1 - y / height) * driver.activity.glView.getHeight();
        driver.touch(MotionEvent.ACTION_DOWN, viewX, viewY);
        driver.touch(MotionEvent.ACTION_UP, viewX, viewY);
        driver.frames(5); // real time: each tap comes in a frame of its own
    }

    /** Taps the cell (again while the board is not ready for it) until its move is sent. */
    private void play(NetworkGameScreen net, int cell) {
        // Cell 4 maps to (300, screenHeight/2) on a 600-wide camera, and cell 0 maps to (150,
        // screenHeight/2 + 150).
        float x = 300 + (cell % 3 - 1) * 150;
        float y = net.screenHeight / 2 + (1 - cell / 3) * 150;
        driver.waitUntil(() -> {
            tap(600, net.screenHeight, x, y);
            // Success is read from the written text, because only a sent move shows that the tap
            // was taken.
            return sentContains("2;" + cell + ";x");
        }, "the move on cell " + cell);
    }

    private void feed(String text) throws IOException {
        // Written, then flushed, so the text is available to the app's reader.
        shadowOf(link).getInputStreamFeeder().write(text.getBytes());
        shadowOf(link).getInputStreamFeeder().flush();
    }

    private void waitSent(String text, String what) {
        driver.waitUntil(() -> sentContains(text), what);
    }

    /** Collects what this side wrote to the link of the peer. */
    private boolean sentContains(String text) {
        try {
            InputStream sink = shadowOf(link).getOutputStreamSink();
            // Drains only what is available, without blocking, and keeps it in sent, so texts
            // written before this call can still be found later.
            while (sink.available() > 0) {
                sent.append((char) sink.read());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return sent.indexOf(text) >= 0;
    }

    private static void receive(NetworkGameScreen net, String text) {
        net.onStateChanged(2, 0, text);
    }

    private static char mark(NetworkGameScreen net, int cell) {
        // Reads the mark drawn on the board, while marks reads the screen's own char array.
        GameBoard board = ReflectionHelpers.getField(net, "board");
        return board.cells.get(cell).mark;
    }

    private static String marks(NetworkGameScreen net) {
        // One char per cell, with a space for an empty cell.
        return new String((char[]) ReflectionHelpers.getField(net, "cells"));
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep followed by idling the main looper. This gives background
        // threads time to post, and gives the posted messages time to run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1500 times with 10 ms sleeps, about 15 seconds, and returns quietly on
        // timeout, so the caller's next assertion is what reports it.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
