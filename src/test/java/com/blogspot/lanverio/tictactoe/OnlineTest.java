/*
 * Robolectric tests of online play backed by the in-memory FirebaseDatabase: listing, creating,
 * deleting and joining open games under newgames, then sending moves under games. Each test resets
 * the database and both sign-ins, and signIn switches the single process between accounts before
 * each side acts. idle() drains the main looper, where database callbacks arrive, while
 * runUntilStarted runs them one at a time so that one side's start happens before the other side's
 * callbacks run. Private fields of screens are read by reflection to follow turns, boards and
 * scores. Some tests use full GameDrivers; others call GameScreen methods on an activity that is
 * only created.
 */
package com.blogspot.lanverio.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.lanverio.tictactoe.gamemodel.Game;
import com.blogspot.lanverio.tictactoe.wifi.CurrentUser;
import com.blogspot.lanverio.tictactoe.wifi.GameListActivity;
import com.blogspot.lanverio.tictactoe.wifi.GameViewHolder;
import com.blogspot.lanverio.tictactoe.wifi.NewGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Online play through the in-memory database. One process stands for two devices here, while the
 * signed-in user is one per process: each side's actions and callbacks run with its own account
 * signed in (signIn), and runUntilStarted lets one side's queued callbacks run before the other's.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * The in-memory database and both sign-ins are static and survive between tests, so each test
     * starts empty and signed out.
     */
    @Before
    public void clean() {
        FirebaseDatabase.resetForTest();
        GoogleSignIn.getClient(null, null).signOut();
        FirebaseAuth.getInstance().signOut();
        // The launcher loads the assets before any list opens.
        if (Assets.doubleBeepSound == null) new GameDriver().close();
    }

    @Test
    public void onlineSignsInListsOpenGamesCreatesAndDeletes() {
        // Dave's game already names an opponent, so only carol's shows in the list, as the
        // assertion below checks.
        seed("carol", "", 2);
        seed("dave", "erin", 2);
        GameDriver driver = new GameDriver();
        GameListActivity list;
        try {
            // Type 37 opens the MenuScene; the first tap of type 48 asks for sign-in, and after
            // the sign-in the second tap opens the game list.
            driver.tap(GameDriver.button(driver.waitScene(MainMenuScreen.class).buttons, 37));
            MenuScene menu = driver.waitScene(MenuScene.class);
            driver.tap(GameDriver.button(menu.buttons, 48));
            ShadowActivity launcher = shadowOf(driver.activity);
            driver.waitUntil(() -> launcher.peekNextStartedActivityForResult() != null, "the sign-in");
            ShadowActivity.IntentForResult signIn = launcher.getNextStartedActivityForResult();
            assertEquals(9001, signIn.requestCode);
            launcher.receiveResult(signIn.intent, Activity.RESULT_OK,
                    new Intent().putExtra("id", "alice").putExtra("displayName", "Alice"));
            driver.waitUntil(() -> CurrentUser.getUserId().equals("alice"), "the Firebase sign-in");
            assertEquals("Alice", CurrentUser.getUserName());
            driver.tap(GameDriver.button(menu.buttons, 48));
            driver.waitUntil(() -> launcher.peekNextStartedActivity() != null, "the game list");
            list = open(launcher.getNextStartedActivity());
        } finally {
            // The driver is closed before the list checks; the list activity was built on its own
            // and stays usable.
            driver.close();
        }
        assertEquals(List.of("carol"), creators(list));
        // The row's third and fourth children hold the game's name and its creator.
        ViewGroup row = (ViewGroup) rows(list).get(0).itemView;
        assertEquals("3 x 3", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("carol", ((TextView) row.getChildAt(3)).getText().toString());

        // Create writes newgames/alice; idle lets the write land before it is read back with
        // version 2 and no opponent.
        list.findViewById(R.id.create_game).performClick();
        idle();
        Game mine = game("alice");
        assertEquals("3 x 3", mine.getName());
        assertEquals(2, mine.getVersion());
        assertEquals("", mine.getOpponentId());
        assertEquals(View.GONE, list.findViewById(R.id.create_game).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.delete_game).getVisibility());

        // Delete removes the node and brings back the create button.
        list.findViewById(R.id.delete_game).performClick();
        idle();
        assertNull(game("alice"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.create_game).getVisibility());
    }

    @Test
    public void joinedGameOpensOnBothSidesAndIsPlayedThroughTheDatabase() {
        signIn("alice");
        GameListActivity listA = open(new Intent());
        listA.findViewById(R.id.create_game).performClick();
        idle();
        // Joining one's own game.
        row(listA, "alice").binding.playButton.performClick();
        idle();
        assertEquals(listA.getString(R.string.error_your_game), ShadowToast.getTextOfLatestToast());
        assertEquals("", game("alice").getOpponentId());
        assertNull(shadowOf(listA).getNextStartedActivity());

        signIn("bob");
        GameListActivity listB = open(new Intent());
        // Bob's tap queues callbacks; alice is signed in again before they run so that her side's
        // listener acts as alice.
        row(listB, "alice").binding.playButton.performClick();
        signIn("alice");
        // Stops at alice's start, so bob's remaining callbacks run after switching back to bob.
        Intent asX = runUntilStarted(listA);
        signIn("bob");
        idle();
        Intent asO = shadowOf(listB).getNextStartedActivity();
        // Alice's list started only one match, and the open game is gone from newgames once
        // joined.
        assertNull("one join opens one match", shadowOf(listA).getNextStartedActivity());
        assertNull(game("alice"));
        assertEquals("x", asX.getStringExtra("me"));
        assertEquals("o", asO.getStringExtra("me"));
        // The match id joins creator and joiner with a hyphen; each side gets its own mark and the
        // other's id.
        assertEquals("alice-bob", asX.getStringExtra("gameId"));
        assertEquals("alice-bob", asO.getStringExtra("gameId"));
        assertEquals("bob", asX.getStringExtra("withId"));
        assertEquals("alice", asO.getStringExtra("withId"));
        assertEquals(TicTacToe.class.getName(), asO.getComponent().getClassName());

        // o is built inside try so x still gets closed if building o fails.
        GameDriver x = new GameDriver(asX);
        GameDriver o = null;
        try {
            o = new GameDriver(asO);
            // x takes cells 0, 1 and 2 while o takes 3 and 4; the waits below show the round going
            // to x on both sides.
            move(x, o, 0, 'x');
            move(o, x, 3, 'o');
            move(x, o, 1, 'x');
            move(o, x, 4, 'o');
            move(x, o, 2, 'x');
            GameScreen sx = (GameScreen) x.scene(), so = (GameScreen) o.scene();
            x.waitUntil(() -> this.<Integer>get(sx, "userWins") == 1, "the round won by x");
            o.waitUntil(() -> this.<Integer>get(so, "opponentWins") == 1, "the round lost by o");
        } finally {
            x.close();
            if (o != null) o.close();
        }
    }

    @Test
    public void theHostStartsOnTheBoardItPublished() {
        signIn("alice");
        GameListActivity listA = open(new Intent());
        listA.findViewById(R.id.radioButtonKitten).performClick();
        listA.findViewById(R.id.create_game).performClick();
        idle();
        listA.findViewById(R.id.radioButtonHusband).performClick();
        signIn("bob");
        row(open(new Intent()), "alice").binding.playButton.performClick();
        signIn("alice");
        Intent asX = runUntilStarted(listA);
        assertEquals(10, asX.getIntExtra("board", 0));
        assertEquals(5, asX.getIntExtra("line", 0));
    }

    @Test
    public void settingsScreenHostsAgainOnReturnAndOneJoinOpensOneBoard() {
        signIn("alice");
        ActivityController<NewGameActivity> settings = Robolectric.buildActivity(NewGameActivity.class).setup();
        View create = settings.get().findViewById(R.id.create_game);
        create.performClick();
        idle();
        // Leaving withdraws the game; back on the screen it can be hosted again.
        settings.pause().stop();
        assertNull(game("alice"));
        settings.start().resume();
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        idle();

        signIn("bob");
        GameListActivity list = open(new Intent());
        row(list, "alice").binding.playButton.performClick();
        idle();
        assertEquals("alice-bob", shadowOf(list).getNextStartedActivity().getStringExtra("gameId"));
        ShadowActivity host = shadowOf(settings.get());
        assertEquals("bob", host.getNextStartedActivity().getStringExtra("withId"));
        // The host gets exactly one start, with bob as opponent.
        assertNull("one join opens one board", host.getNextStartedActivity());
    }

    @Test
    public void listShowsTenOpenGamesAndJoinChecksTheVersionAndTheStoredClaim() {
        for (int i = 0; i < 12; i++) {
            // Zero-padded ids keep the creators in order; g01 has an opponent and is left out, g00
            // has version 1, g02 version 3 and the rest version 2.
            seed("g" + (i < 10 ? "0" : "") + i, i == 1 ? "zed" : "", i == 0 ? 1 : i == 2 ? 3 : 2);
        }
        signIn("bob");
        GameListActivity list = open(new Intent());
        RecyclerView view = list.findViewById(R.id.list);
        // Eleven games are open, but the list shows ten.
        assertEquals(10, view.getAdapter().getItemCount());
        assertEquals(List.of("g00", "g02", "g03"), creators(list).subList(0, 3));

        // Version 1 tells the joiner the opponent must update, version 3 tells the joiner to
        // update, and a refused transaction reports the game as cancelled.
        row(list, "g00").binding.playButton.performClick();
        idle();
        assertEquals(list.getString(R.string.error_opponent_must_update), ShadowToast.getTextOfLatestToast());
        row(list, "g02").binding.playButton.performClick();
        idle();
        assertEquals(list.getString(R.string.error_you_must_update), ShadowToast.getTextOfLatestToast());
        FirebaseDatabase.refuseNextTransactionForTest("Permission denied");
        row(list, "g03").binding.playButton.performClick();
        idle();
        assertEquals(list.getString(R.string.error_canceled_game), ShadowToast.getTextOfLatestToast());
        // None of the three failed joins left a claim or started an activity.
        assertEquals("", game("g00").getOpponentId());
        assertEquals("", game("g02").getOpponentId());
        assertEquals("", game("g03").getOpponentId());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void onlyOneJoinerWinsTheGame() {
        seed("alice", "", 2);
        signIn("bob");
        GameListActivity listB = open(new Intent());
        signIn("carol");
        GameListActivity listC = open(new Intent());
        // Both lists still show the game when each taps play.
        signIn("bob");
        // Both taps are queued before either side's callbacks run, so both joins race for the same
        // game.
        row(listB, "alice").binding.playButton.performClick();
        signIn("carol");
        row(listC, "alice").binding.playButton.performClick();
        signIn("bob");
        // Bob's callbacks run first and he wins the claim.
        assertEquals("alice-bob", runUntilStarted(listB).getStringExtra("gameId"));
        signIn("carol");
        idle();
        // Carol's join then finds bob's claim, fails as cancelled and starts nothing, and the
        // stored opponent stays bob.
        assertEquals(listC.getString(R.string.error_canceled_game), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(listC).getNextStartedActivity());
        assertEquals("bob", game("alice").getOpponentId());
    }

    @Test
    public void movesGoThroughTheDatabaseAndTheTimerEndsTheMatch() {
        // One created activity hosts two GameScreens, x and o, sharing game id m, so their moves
        // meet under games/m.
        TicTacToe host = Robolectric.buildActivity(TicTacToe.class).create().get();
        GameScreen x = screen(host, "x"), o = screen(host, "o");
        DatabaseReference moves = FirebaseDatabase.getInstance().getReference().child("games").child("m");

        // The second x tap comes before the first has landed and the o tap comes out of turn, so
        // only cell 5 is sent.
        x.onCellSelected(cell(x, 5));
        x.onCellSelected(cell(x, 0)); // no second move before the first has landed
        o.onCellSelected(cell(o, 1)); // not o's turn
        idle();
        // Cell 5 on the three-column board is row 1, column 2 (5 = 1 * 3 + 2), hence the single
        // key 1_2.
        assertEquals("{1_2=2}", String.valueOf(snapshot(moves).getValue()));
        assertEquals('x', this.<char[]>get(o, "board")[5]);
        // A key that names no cell is no move.
        moves.child("3_0").setValue(1);
        moves.child("a_b").setValue(1);
        idle();
        // Nine cells with only index 5 marked; neither key changed o's board.
        assertEquals("     x   ", new String(this.<char[]>get(o, "board")));

        // The clock runs out on x's turn: x has lost and o has won.
        x.update(41);
        assertEquals(host.getString(R.string.msg_time_out), dialogText());
        // The timeout clears the moves node, and o's own timeout then reports the opponent as
        // gone.
        assertNull(snapshot(moves).getValue());
        o.update(41);
        assertEquals(host.getString(R.string.msg_opponent_gone), dialogText());
    }

    @Test
    public void aRoundWonByOIsFollowedByOneThatXStarts() {
        TicTacToe host = Robolectric.buildActivity(TicTacToe.class).create().get();
        GameScreen x = screen(host, "x"), o = screen(host, "o");
        // x plays 0, 1 and 8 and o plays 3, 4 and 5, so o completes a row with the last move.
        int[] moves = {0, 3, 1, 4, 8, 5};
        for (int i = 0; i < moves.length; i++) {
            GameScreen mover = i % 2 == 0 ? x : o;
            mover.onCellSelected(cell(mover, moves[i]));
            idle();
            x.onResult(1); // the mark's animation has ended on both sides
            o.onResult(1);
        }
        x.update(3); // the restart is sent 2 s after the round
        idle();
        // After the restart both sides have x as the current mark.
        assertEquals('x', (char) this.<Character>get(x, "currentIcon"));
        assertEquals('x', (char) this.<Character>get(o, "currentIcon"));
    }

    @Test
    public void threeByThreeScreenDrawsAndSendsAMove() {
        GameDriver driver = new GameDriver();
        try {
            // This screen gets no setGameParameters call; waiting for canTurn makes sure the grid
            // is ready before the tap.
            GameScreen4 screen = new GameScreen4(driver.activity);
            screen.setGameId("m");
            screen.setMe("x");
            screen.reset();
            driver.activity.setScene(screen);
            driver.waitUntil(() -> this.<Boolean>get(screen, "canTurn"), "the grid");
            Mark cell = this.<GameBoard>get(screen, "board").cells.get(4);
            driver.tap(cell.position.x * 2, cell.position.y * 2); // its world is 540 wide
            DatabaseReference moves = FirebaseDatabase.getInstance().getReference().child("games").child("m");
            // Cell 4 is row 1, column 1, sent as key 1_1.
            assertEquals("{1_1=2}", String.valueOf(snapshot(moves).getValue()));
        } finally {
            driver.close();
        }
    }

    // --- helpers

    private static void idle() {
        // Runs everything queued on the main looper, which is where these tests deliver database
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs this process in as the account id, as the sign-in screen's result would. */
    private static void signIn(String id) {
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(
                new Intent().putExtra("id", id).putExtra("displayName", id)).getResult();
        // The account's server auth code becomes a Play Games credential, so Google and Firebase
        // both hold this id for the actions and callbacks that follow.
        FirebaseAuth.getInstance().signInWithCredential(PlayGamesAuthProvider.getCredential(account.getServerAuthCode()));
    }

    private static void seed(String creator, String opponent, int version) {
        // Every seeded game has the same name and size; only the creator, opponent and version
        // differ, and it is stored under newgames keyed by creator.
        Game game = new Game("3 x 3", 3, 3, creator, creator, 0);
        game.setVersion(version);
        game.setOpponentId(opponent);
        FirebaseDatabase.getInstance().getReference().child("newgames").child(creator).setValue(game);
    }

    /**
     * Adds a listener, lets idle deliver the current value, then removes it; the result is null if
     * nothing was delivered.
     */
    private static DataSnapshot snapshot(DatabaseReference ref) {
        DataSnapshot[] value = new DataSnapshot[1];
        ValueEventListener listener = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(listener);
        idle();
        ref.removeEventListener(listener);
        return value[0];
    }

    private static Game game(String creator) {
        // Returns null when the node is absent, which the tests use to check that a game was
        // deleted or claimed.
        return snapshot(FirebaseDatabase.getInstance().getReference().child("newgames").child(creator)).getValue(Game.class);
    }

    private static GameListActivity open(Intent intent) {
        // setup runs create, start and resume; idle then delivers the list's first data.
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** The rows laid out on a 1080x1920 screen. */
    private static List<GameViewHolder> rows(GameListActivity list) {
        View root = list.getWindow().getDecorView();
        // RecyclerView creates its row views only on layout, so the window is measured and laid
        // out at a fixed size before the children are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView view = list.findViewById(R.id.list);
        List<GameViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add((GameViewHolder) view.getChildViewHolder(view.getChildAt(i)));
        }
        return rows;
    }

    private static List<String> creators(GameListActivity list) {
        List<String> creators = new ArrayList<>();
        for (GameViewHolder row : rows(list)) creators.add(row.binding.getGame().getCreatorId());
        return creators;
    }

    private static GameViewHolder row(GameListActivity list, String creator) {
        for (GameViewHolder row : rows(list)) if (row.binding.getGame().getCreatorId().equals(creator)) return row;
        // The failure lists the creators that are shown, to tell a missing row from a wrong one.
        throw new AssertionError("no row of " + creator + " in " + creators(list));
    }

    /** Runs the queued main-thread callbacks one by one until the activity starts another. */
    private static Intent runUntilStarted(Activity activity) {
        // The cap of 50 tasks makes a start that never comes fail at assertNotNull rather than
        // loop for ever.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object object, String field) {
        // Reads private fields by reflection; the caller picks the type, and a wrong one fails
        // with a ClassCastException when used.
        return (T) ReflectionHelpers.getField(object, field);
    }

    private Mark cell(GameScreen screen, int index) {
        // Matches on the cell's index, not its position, so it works whatever the screen size.
        for (Mark m : this.<GameBoard2>get(screen, "boardView").cells) if (m.index == index) return m;
        throw new AssertionError("no cell " + index);
    }

    private GameScreen screen(TicTacToe host, String me) {
        // A 3 by 3 screen on game m playing the given mark; reset runs after the setters.
        GameScreen screen = new GameScreen(host);
        screen.setGameParameters(3, 3);
        screen.setGameId("m");
        screen.setMe(me);
        screen.reset();
        return screen;
    }

    /** The mover taps the cell on its turn, and the mark shows on the other side. */
    private void move(GameDriver mover, GameDriver other, int index, char icon) {
        GameScreen from = (GameScreen) mover.scene(), to = (GameScreen) other.scene();
        // Waits for both flags before tapping, because taps off turn or before the previous move
        // has landed are dropped.
        mover.waitUntil(() -> this.<Boolean>get(from, "myTurn") && this.<Boolean>get(from, "canTurn"), "the turn of " + icon);
        Mark cell = cell(from, index);
        mover.tap(cell.position.x, cell.position.y);
        other.waitUntil(() -> this.<char[]>get(to, "board")[index] == icon, icon + " at " + index + " on the other side");
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the first child of the content's first child, so it depends on the dialog's layout
        // putting the message text there.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
