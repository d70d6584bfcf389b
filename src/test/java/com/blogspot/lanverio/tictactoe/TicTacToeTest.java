/*
 * Robolectric tests of the tic-tac-toe game on a 360dp by 640dp screen. Some tests run the whole
 * app through GameDriver, tapping scene buttons and board cells in screen pixels and waiting for
 * the GL thread to react. The others build a TicTacToeView on an activity that is only created and
 * call onResult, onCellSelected and onPressed directly, so each step takes effect at once. Board,
 * turn and result are read by reflection. Level and stars live in GameProgress statics that
 * outlast a view and go to and from storage.
 */
package com.blogspot.lanverio.tictactoe;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** Tic-tac-toe 3x3 against the computer (Easy) and for two players on one device (Friend). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TicTacToeTest {
    private GameDriver driver;
    /**
     * Made by the first createView call and shared by every view of that test.
     */
    private ActivityController<TicTacToe> created;

    @After
    public void close() {
        if (driver != null) driver.close();
        if (created != null) created.destroy();
    }

    @Test
    public void easyGamesAgainstTheComputerAndAWinKeptAcrossRestarts() {
        driver = new GameDriver();
        TicTacToeView view = startEasyAsX();
        // A fresh Easy run starts at level 0, and the first win below raises it to 1.
        assertEquals(0, view.level);
        // The human plays perfectly (never loses); restart (button 18) until a game is won.
        for (int games = 1; !view.statsDirty; games++) {
            // X plays perfectly, so each game ends in a win or a draw; the cap fails the test if
            // the computer never loses.
            assertTrue("no win in 10 games", games <= 10);
            playOneGame(view);
            driver.waitUntil(() -> (int) getField(view, "phase") == TicTacToeView.PHASE_POST, "the result label's phase");
            if (result(view).equals("Xs")) {
                // statsDirty is also the loop's exit test, so this wait ends the loop.
                driver.waitUntil(() -> view.statsDirty, "the win line and the win counted");
            } else {
                // Restart sits at world point (300, 0.2 × height), scaled by 1.8 like the cell
                // taps in tapCell.
                driver.tap(300 * 1.8f, view.height * 0.2f * 1.8f);
                driver.waitUntil(() -> result(view).equals("UNFINISHED") && count(cells(view)) == 0, "a new game");
            }
        }
        assertEquals(1, view.level);
        assertEquals("1", getField(view, "levelText"));
        assertEquals(1, GameProgress.winStars.size());

        // back to the menu, whose Easy button shows the level; the next visit starts at it
        driver.activity.onBackPressed();
        driver.waitScene(MainMenuScreen.class);
        // Going back to the menu has put the Easy level into GameProgress.starsEasy.
        assertEquals(1, GameProgress.starsEasy);
        assertEquals(1, startEasyAsX().level);

        // a new activity with nothing in memory gets the level and the star back from storage
        driver.close();
        // With these statics cleared, the values asserted next can only come from the storage
        // written by the first run.
        GameProgress.starsEasy = 0;
        GameProgress.winStars = null;
        driver = new GameDriver();
        driver.waitScene(MainMenuScreen.class);
        assertEquals(1, GameProgress.starsEasy);
        assertEquals(1, GameProgress.winStars.size());
        TicTacToeView again = startEasyAsX();
        assertEquals(1, again.level);
        assertEquals("1", getField(again, "levelText"));
    }

    @Test
    public void friendLetsTwoPlayersAlternateAndAnOccupiedCellChangesNothing() {
        driver = new GameDriver();
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        // Button 6 is the one of type 3, and its y above 0 keeps the tap on this screen.
        GameButton friend = menu.buttons.get(6);
        assertEquals(3, friend.type);
        assertTrue("on screen", friend.position.y > 0);
        driver.tap(friend);
        TicTacToeView view = driver.waitScene(TicTacToeView.class);
        assertEquals(BaseGameActivity.GameMode.Friend, driver.activity.mode);
        // The waits below read this one array, so they see moves only while the view writes into
        // it instead of replacing it.
        char[] cells = cells(view);
        tapCell(view, 4);
        driver.waitUntil(() -> cells[4] == 'x', "x in the centre");
        // O taps the occupied centre, then a free corner: only the corner changes
        tapCell(view, 4);
        tapCell(view, 0);
        driver.waitUntil(() -> cells[0] != ' ', "o's move");
        // o is at index 0 and x at 4: the repeated tap on the centre changed nothing.
        assertEquals("o   x    ", new String(cells));
        tapCell(view, 8);
        driver.waitUntil(() -> cells[8] != ' ', "x's move");
        assertEquals("o   x   x", new String(cells));
    }

    @Test
    public void winsOnEveryLineAndTheDrawAreDetected() {
        int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
        TicTacToeView view = createView(BaseGameActivity.GameMode.Easy);
        for (int[] line : lines) {
            view.onPressed(new GameButton(0, 0, 1, 1, 18, view));
            // O's two moves are the lowest cells off the line, for example 0 and 1 for {2, 4, 6};
            // two O marks cannot finish a line.
            int[] others = new int[2];
            for (int i = 0, n = 0; n < 2; i++)
                if (i != line[0] && i != line[1] && i != line[2]) others[n++] = i;
            // X takes line[0] and line[1] with O's moves between them, so only X's third mark ends
            // the game.
            play(view, line[0], others[0], line[1], others[1]);
            assertEquals("UNFINISHED", result(view));
            play(view, line[2]);
            assertEquals("Xs", result(view));
        }
        view.onPressed(new GameButton(0, 0, 1, 1, 18, view));
        // X holds 0, 1, 5 and O completes the 2-4-6 diagonal.
        play(view, 0, 2, 1, 4, 5, 6);
        assertEquals("Os", result(view));

        view.onPressed(new GameButton(0, 0, 1, 1, 18, view));
        // After these eight marks X holds 0, 2, 3, 7 and O holds 1, 4, 5, 6, with no line; X's
        // last mark at 8 finishes none either.
        play(view, 0, 1, 2, 4, 3, 5, 7, 6);
        assertEquals("UNFINISHED", result(view));
        assertEquals('x', (char) getField(view, "currentMark"));
        play(view, 8);
        assertEquals("DRAW", result(view));
    }

    @Test
    public void levelAndStarsFollowWinsAndLossesAndAreSavedAndLoaded() {
        TicTacToeView view = createView(BaseGameActivity.GameMode.Easy);
        assertEquals(0, view.level);
        humanWins(view);
        humanWins(view);
        assertEquals(2, view.level);
        assertEquals(2, GameProgress.winStars.size());
        assertEquals("2", getField(view, "levelText"));
        assertTrue(view.statsDirty);
        computerWins(view);
        assertEquals(1, view.level);
        assertEquals(1, GameProgress.winStars.size());

        // level 7 completes the run: it is kept as 0, and the next game starts at 0
        view.level = 6;
        humanWins(view);
        assertEquals(7, view.level);
        assertEquals(2, GameProgress.winStars.size());
        view.dispose();
        assertEquals(0, GameProgress.starsEasy);
        view.onPressed(new GameButton(0, 0, 1, 1, 18, view));
        assertEquals(0, view.level);
        // a loss at level 0 takes no star
        computerWins(view);
        assertEquals(0, view.level);
        assertEquals(2, GameProgress.winStars.size());

        // Medium counts rubies, and leaving saves its level; loading brings all of it back
        TicTacToeView medium = createView(BaseGameActivity.GameMode.Medium);
        humanWins(medium);
        medium.dispose();
        GameProgress.playMark = 1;
        GameProgress.saveProgress(created.get());
        // Every saved value is changed in memory and loaded is cleared, so the asserts below see
        // only what storage held.
        GameProgress.starsMedium = 0;
        GameProgress.playMark = 2;
        GameProgress.winStars = GameProgress.winRuby = null;
        GameProgress.loaded = false;
        GameProgress.loadProgress(created.get());
        assertTrue(GameProgress.loaded);
        assertEquals(1, GameProgress.starsMedium);
        assertEquals(1, GameProgress.playMark);
        assertEquals(2, GameProgress.winStars.size());
        assertEquals(1, GameProgress.winRuby.size());
    }

    @Test
    public void aTapOnTheComputersTurnPlacesNothing() {
        TicTacToeView view = createView(BaseGameActivity.GameMode.Easy);
        GameBoard board = getField(view, "board");
        // In Easy this is X's move: an x at the centre.
        view.onCellSelected(board.cells.get(4));
        // The X drawn, it is the computer's turn; a tap before its frame plays takes no cell.
        view.onResult(1);
        view.onCellSelected(board.cells.get(0));
        assertEquals("    x    ", new String(cells(view)));
        assertEquals('o', (char) getField(view, "currentMark"));
    }

    @Test
    public void aStarWonAfterALoadIsWrittenToStorage() throws IOException {
        TicTacToeView view = createView(BaseGameActivity.GameMode.Easy);
        humanWins(view);
        GameProgress.saveProgress(created.get());
        // The case tested is a star won on the set that loadProgress brought back.
        GameProgress.loadProgress(created.get());
        humanWins(view);
        GameProgress.saveProgress(created.get());
        // The file is what a new process reads.
        String xml = new String(Files.readAllBytes(new File(created.get().getDataDir(), "shared_prefs/myScore.xml").toPath()));
        Matcher stars = Pattern.compile("<set name=\"winStars\">(.*?)</set>", Pattern.DOTALL).matcher(xml);
        assertTrue(stars.find());
        // Splitting on <string> yields one part more than there are entries: two entries give
        // three parts.
        assertEquals(2, stars.group(1).split("<string>").length - 1);
    }

    /** A view on an activity that is created but never shown, so that no GL thread drives it. */
    private TicTacToeView createView(BaseGameActivity.GameMode mode) {
        if (created == null) {
            created = Robolectric.buildActivity(TicTacToe.class).create();
            GameProgress.loadProgress(created.get());
            GameProgress.soundEnabled = false;
        }
        created.get().mode = mode;
        // Each view begins with X as the chosen mark, the playMark 0 that startEasyAsX waits for.
        GameProgress.playMark = 0;
        TicTacToeView view = new TicTacToeView(created.get());
        view.onResult(0);
        return view;
    }

    /**
     * Places marks in turn, X first, as taps on free cells would once each mark has appeared; the
     * taps place the computer's marks too, as they would in Friend mode.
     */
    private static void play(TicTacToeView view, int... cells) {
        GameBoard board = (GameBoard) getField(view, "board");
        BaseGameActivity activity = getField(view, "activity");
        BaseGameActivity.GameMode mode = activity.mode;
        // In Friend mode every tap places the current mark, so O's cells come from the list and
        // not from the computer.
        activity.mode = BaseGameActivity.GameMode.Friend;
        for (int cell : cells) {
            // onResult(1) before each tap reports the last mark drawn, so no tap is ignored as too
            // early.
            view.onResult(1);
            view.onCellSelected(board.cells.get(cell));
        }
        activity.mode = mode;
    }

    /** A game that X (the human) wins, reported once its win line has grown. */
    private static void humanWins(TicTacToeView view) {
        view.onPressed(new GameButton(0, 0, 1, 1, 18, view));
        // X completes the top row 0, 1, 2 while O has only 3 and 4.
        play(view, 0, 3, 1, 4, 2);
        // The level and star asserts in the tests come after this onResult(2).
        view.onResult(2);
    }

    private static void computerWins(TicTacToeView view) {
        view.onPressed(new GameButton(0, 0, 1, 1, 18, view));
        // X holds 0, 1, 8 while O completes 3, 4, 5, the middle row.
        play(view, 0, 3, 1, 4, 8, 5);
        view.onResult(2);
    }

    private TicTacToeView startEasyAsX() {
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        driver.tap(menu.buttons.get(0));
        ModeSelectScreen select = driver.waitScene(ModeSelectScreen.class);
        // Chooses X; points on this screen are scaled by 2, not by the board's 1.8.
        driver.tap(135 * 2, select.screenHeight * 0.73f * 2);
        driver.waitUntil(() -> GameProgress.playMark == 0, "X chosen");
        driver.tap(270 * 2, (select.screenHeight * 0.73f - 400) * 2);
        return driver.waitScene(TicTacToeView.class);
    }

    /** Waits until a tap on the board counts, then taps a cell (the view is 600 world units wide). */
    private void tapCell(TicTacToeView view, int index) {
        waitTurn(view);
        // Column index % 3 and row index / 3 step 150 units from (300, height/2), with row 0 at
        // the largest y; index 5 gives (450, height/2), then times 1.8.
        driver.tap((300 + (index % 3 - 1) * 150) * 1.8f, (view.height / 2 + (1 - index / 3) * 150) * 1.8f);
    }

    private void waitTurn(TicTacToeView view) {
        // Also returns once the game has ended, when no turn would come.
        driver.waitUntil(() -> (boolean) getField(view, "awaitingInput") || !result(view).equals("UNFINISHED"), "the turn");
    }

    /** X taps the best cell until the game ends; the computer answers each move. */
    private void playOneGame(TicTacToeView view) {
        char[] cells = cells(view);
        while (true) {
            waitTurn(view);
            if (!result(view).equals("UNFINISHED")) return;
            int move = best(cells, 'x')[1];
            // The mark count taken before the tap lets the wait below see both X's mark and the
            // computer's answer arrive.
            int marks = count(cells);
            tapCell(view, move);
            driver.waitUntil(() -> count(cells) == marks + 2 || !result(view).equals("UNFINISHED"), "the computer's answer");
            assertEquals('x', cells[move]);
        }
    }

    private static int count(char[] cells) {
        int n = 0;
        for (char c : cells) if (c != ' ') n++;
        return n;
    }

    /** Minimax: {outcome for x, move}. */
    private static int[] best(char[] b, char turn) {
        int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
        for (int[] l : lines)
            if (b[l[0]] != ' ' && b[l[0]] == b[l[1]] && b[l[1]] == b[l[2]])
                return new int[]{b[l[0]] == 'x' ? 1 : -1, -1};
        // Starting at -2 for x or 2 for o, any real outcome replaces it; the strict compare keeps
        // the first best cell.
        int[] best = {turn == 'x' ? -2 : 2, -1};
        for (int i = 0; i < 9; i++) {
            if (b[i] != ' ') continue;
            char[] c = b.clone();
            c[i] = turn;
            int s = best(c, turn == 'x' ? 'o' : 'x')[0];
            if (turn == 'x' ? s > best[0] : s < best[0]) best = new int[]{s, i};
        }
        // No free cell and no line means a full board: a draw, {0, -1}.
        return best[1] < 0 ? new int[]{0, -1} : best;
    }

    private static char[] cells(TicTacToeView view) {
        return (char[]) getField(view, "cells");
    }

    private static String result(TicTacToeView view) {
        return getField(view, "result").toString();
    }
}
