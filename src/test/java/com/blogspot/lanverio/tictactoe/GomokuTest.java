/*
 * Tests Gomoku in two ways: a full game driven through GameDriver from the main menu, and direct
 * calls on FiveInRowGame. In the game test, taps go through the game's own board camera, and
 * private fields are read by reflection. aiIterations is pinned to 0 so the computer's replies are
 * fixed, and a scripted list of cells is replayed, checking that each tap adds exactly one X and
 * one O. The engine tests build positions by setting xTurn before each makeMove, so either side
 * can hold any cells. They then query checkWinner or computeMove.
 */
package com.blogspot.lanverio.tictactoe;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Gomoku 15x15 against the computer: the game from the launcher, and the five-in-a-row engine. */
@RunWith(RobolectricTestRunner.class)
public class GomokuTest {
    private GameDriver driver;

    @After
    public void close() {
        // The driver stays null when a test builds its own activity, as
        // aTapOnTheComputersTurnPlacesNothing does.
        if (driver != null) driver.close();
    }

    private static List<GameButton> buttons(Object scene) {
        return getField(scene, "buttons");
    }

    /** Taps the centre of a board cell through the scene's own (dragged/zoomed) board camera. */
    private void tapCell(GomokuScreen game, int index) {
        OrthoCamera cam = getField(game, "worldCamera");
        Vector2 p = ((GameBoard2) getField(game, "gameBoard")).getCellPosition(index);
        float w = driver.activity.glView.getWidth(), h = driver.activity.glView.getHeight();
        // World to screen: the offset from the camera centre as a fraction of the zoomed view
        // width, plus one half; a cell at the centre maps to w/2.
        float x = ((p.x - cam.center.x) / (cam.width * cam.zoom) + 0.5f) * w;
        // y is flipped because world y grows up while screen y grows down.
        float y = (0.5f - (p.y - cam.center.y) / (cam.height * cam.zoom)) * h;
        // A cell moved off screen by dragging or zooming would miss, so the test fails here
        // instead.
        assertTrue("cell " + index + " on screen", x > 0 && x < w && y > 0 && y < h);
        driver.touch(MotionEvent.ACTION_DOWN, x, y);
        driver.touch(MotionEvent.ACTION_UP, x, y);
        // Two whole frames later the scene's update has taken the tap.
        for (int k = 0; k < 3; k++) {
            // Three changes of lastFrameTime are awaited: the first may end a frame already under
            // way when the tap came, so two full frames follow it.
            long frame = driver.activity.lastFrameTime;
            driver.waitUntil(() -> driver.activity.lastFrameTime != frame, "a frame");
        }
    }

    private static String marks(GomokuScreen game) {
        StringBuilder s = new StringBuilder();
        // Board order, so character i is cell i, at row i / 15 and column i % 15.
        for (Mark cell : ((GameBoard2) getField(game, "gameBoard")).cells) s.append(cell.mark);
        return s.toString();
    }

    /** Waits until n marks stand, each drawn in full, and the player may move again. */
    private void waitMarks(GomokuScreen game, int n) {
        driver.waitUntil(() -> {
            int count = 0;
            for (Mark cell : ((GameBoard2) getField(game, "gameBoard")).cells)
                if (cell.mark != ' ' && cell.finished) count++;
            // Counting only finished marks waits out the drawing; awaitingInput then shows the
            // computer's reply is in.
            return count == n && (boolean) getField(game, "awaitingInput");
        }, n + " marks");
    }

    @Test
    public void gomokuFromMenuPlaysToAWinAndBack() {
        driver = new GameDriver();
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        // Button type 44 of the main menu leads to the mode select, and the mode is then checked
        // to be Gomoku.
        driver.tap(GameDriver.button(menu.buttons, 44));
        ModeSelectScreen select = driver.waitScene(ModeSelectScreen.class);
        assertEquals(BaseGameActivity.GameMode.Gomoku, driver.activity.mode);
        // ModeSelectScreen's camera is 540 wide: the driver's 1080-wide points are doubled.
        GameButton playX = GameDriver.button(buttons(select), 8), start = GameDriver.button(buttons(select), 22);
        driver.tap(playX.position.x * 2, playX.position.y * 2);
        driver.tap(start.position.x * 2, start.position.y * 2);
        GomokuScreen game = driver.waitScene(GomokuScreen.class);
        // The computer at full strength never plays a random move, so its answers are fixed and
        // these taps (found by replaying the engine) make five in a row on a diagonal.
        setField(game, "aiIterations", 0);
        // Cell index is row*15 + column: 112 is (7,7) and 56 is (3,11). The last tap completes the
        // diagonal 56, 70, 84, 98, 112, each 14 apart.
        int[] taps = {112, 113, 81, 98, 83, 84, 68, 70, 56};
        // Every tap but the last, so tap k leaves 2k+2 marks; the last is played separately at
        // another strength.
        for (int k = 0; k < taps.length - 1; k++) {
            String before = marks(game);
            tapCell(game, taps[k]);
            waitMarks(game, 2 * k + 2);
            String after = marks(game);
            assertEquals('x', after.charAt(taps[k]));
            assertEquals("one X and one O more after tap " + k,
                    before.replace(" ", "").length() + 2, after.replace(" ", "").length());
            // X and O counts stay equal because the computer answers every move.
            assertEquals(after.chars().filter(c -> c == 'x').count(), after.chars().filter(c -> c == 'o').count());
            if (k == 0) {
                // Taps on the player's mark and on the computer's change nothing; no answer comes.
                tapCell(game, 112);
                // After the first move the computer's single mark is the only 'o'.
                tapCell(game, after.indexOf('o'));
                assertEquals(after, marks(game));
                assertTrue((boolean) getField(game, "awaitingInput"));
            }
        }
        // The round is decided at the usual strength, 10, which the win lowers to 5.
        setField(game, "aiIterations", 10);
        tapCell(game, taps[taps.length - 1]);
        // The left score turning "1" shows the player's win was counted.
        driver.waitUntil(() -> "1".equals(getField(game, "leftScoreText")), "the left score");
        FiveInRowGame engine = getField(game, "ticTacToe");
        // Win cells come back in ascending index order.
        assertEquals(Arrays.asList(56, 70, 84, 98, 112), engine.getWinCells());
        GameBoard2 board = getField(game, "gameBoard");
        // The board has been given a win line to draw.
        assertTrue(board.lineLength > 0);
        for (int i : engine.getWinCells()) assertTrue(board.cells.get(i).selected);
        assertEquals("0", getField(game, "rightScoreText"));
        assertEquals(5, (int) getField(game, "aiIterations"));
        // A tap on the finished board places nothing.
        String end = marks(game);
        // Cell 127 is row 8, column 7; whatever stands there, the marks must not change once the
        // game is over.
        tapCell(game, 127);
        assertEquals(end, marks(game));

        driver.activity.onBackPressed();
        driver.waitScene(MainMenuScreen.class);
    }

    private static FiveInRowGame board(char side, int... cells) {
        // xTurn is set before every move, so all given cells go to one side whatever turn order
        // makeMove keeps.
        FiveInRowGame b = new FiveInRowGame(15);
        for (int i : cells) {
            b.xTurn = side == 'x';
            b.makeMove(i);
        }
        return b;
    }

    private static int[] line(int start, int step, int n) {
        int[] cells = new int[n];
        // E.g. line(80, 16, 5) gives 80, 96, 112, 128, 144, the down-right diagonal from (5,5).
        for (int k = 0; k < n; k++) cells[k] = start + k * step;
        return cells;
    }

    @Test
    public void fiveInARowWinsInEveryDirectionFourDoesNot() {
        // across (next column), down (next row), down-right and down-left, from (5, 5) or (5, 9)
        int[][] lines = {line(80, 1, 5), line(80, 15, 5), line(80, 16, 5), line(84, 14, 5)};
        for (int[] five : lines) {
            // The first four cells alone must not win and must report no win cells.
            FiveInRowGame b = board('o', Arrays.copyOf(five, 4));
            assertEquals(TicTacToeGame.GameResult.UNFINISHED, b.checkWinner(true));
            assertTrue(b.getWinCells().isEmpty());
            b.makeMove(five[4]);
            assertEquals(TicTacToeGame.GameResult.WIN, b.checkWinner(true));
            assertEquals(5, b.getWinCells().size());
            for (int i : five) assertTrue(b.getWinCells().contains(i));
        }
        // five indices in a row that wrap from one row's end to the next do not win
        assertEquals(TicTacToeGame.GameResult.UNFINISHED, board('x', line(12, 1, 5)).checkWinner(true));
    }

    @Test
    public void computerBlocksAFourAndCompletesItsOwn() {
        // The player ('x') has an open four across: the computer ('o') takes one of its ends.
        FiveInRowGame b = board('x', line(81, 1, 4));
        b.xTurn = false;
        int move = b.computeMove(0);
        assertTrue("blocked at " + move, move == 80 || move == 85);
        // With one end taken the computer takes the other.
        b.makeMove(80);
        assertEquals(85, b.computeMove(0));
        // With its own four down, the computer makes five rather than blocking the player's four.
        FiveInRowGame c = board('x', line(81, 1, 4));
        // 17, 32, 47, 62 is column 2, rows 1 to 4; five needs 2 above or 77 below.
        for (int i : line(17, 15, 4)) {
            c.xTurn = false;
            c.makeMove(i);
        }
        move = c.computeMove(0);
        assertTrue("own five at " + move, move == 2 || move == 77);
        c.makeMove(move);
        assertEquals(TicTacToeGame.GameResult.WIN, c.checkWinner(true));
    }

    @Test
    public void computerBlocksAnOpenThreeAtTheEndThatAlsoBuildsItsOwn() {
        // Both ends of o's open three (row 7) block it alike; x at (7,4) also makes an open three
        // with (8,3), (9,2) and a two with (6,4), x at (7,8) only a three with (8,9), (9,10).
        FiveInRowGame b = board('o', 110, 111, 112);
        for (int i : new int[]{123, 137, 94, 129, 145}) {
            b.xTurn = true;
            b.makeMove(i);
        }
        assertEquals(109, b.computeMove(0));
    }

    @Test
    public void aTapOnTheComputersTurnPlacesNothing() {
        ActivityController<TicTacToe> created = Robolectric.buildActivity(TicTacToe.class).create();
        created.get().mode = BaseGameActivity.GameMode.Gomoku;
        // GameProgress.playMark is static and is set before the scene is built; this game runs
        // without GameDriver and draws no frames.
        GameProgress.playMark = 0;
        GomokuScreen game = new GomokuScreen(created.get());
        List<Mark> cells = ((GameBoard2) getField(game, "gameBoard")).cells;
        // Calls the scene directly, as a tap on cell 112 would.
        game.onCellSelected(cells.get(112));
        // The X drawn, it is the computer's turn; a tap before its frame plays takes no cell.
        game.onResult(1);
        game.onCellSelected(cells.get(113));
        assertEquals(' ', cells.get(113).mark);
        assertTrue((boolean) getField(game, "awaitingInput"));
        created.destroy();
    }
}
