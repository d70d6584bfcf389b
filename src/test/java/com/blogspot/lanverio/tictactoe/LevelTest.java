/*
 * Tests level mode through GameDriver, from the main menu's level grid to three won rounds and the
 * next level. It also builds GameScene objects directly and calls onResult(2) after setting the
 * round's outcome fields. Progress lives in GameProgress's static state: currentLevel plus
 * per-level stars, which tests set, read, save and load through the activity. Engine tests build
 * positions on FourInRowGame and TicTacToeBoard, switching sides with setStartingPlayer, and check
 * checkWinner, getWinCells and computeMove. Taps go through whichever camera the scene reads
 * touches with, taking its centre, size and zoom into account.
 */
package com.blogspot.lanverio.tictactoe;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Level mode: the grid of 99 levels, three-star streaks against the computer, the next level. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    private GameDriver driver;

    @After
    public void close() {
        if (driver != null) driver.close();
    }

    @Test
    public void threeWonRoundsCompleteLevelOneAndOpenLevelTwo() {
        driver = new GameDriver();
        GridScene grid = openGrid();
        // Only level 1 is open at first.
        assertEquals(Button2.ButtonState.ENABLE, cell(grid, 1).state);
        assertEquals(Button2.ButtonState.DISABLE, cell(grid, 2).state);

        // Tapping a closed level leaves the grid current and the cell still disabled.
        tapCell(grid, 2);
        assertSame(grid, driver.scene());
        assertEquals(Button2.ButtonState.DISABLE, cell(grid, 2).state);

        tapCell(grid, 1);
        GameScene game = driver.waitScene(GameScene.class);
        assertEquals(1, GameProgress.currentLevel);
        for (int round = 1; round <= 3; round++) {
            winRound(game);
            int stars = round;
            // Stars count won rounds in a row, here 1, 2, then 3.
            driver.waitUntil(() -> GameProgress.getLevelStars(1) == stars, "star " + stars);
            List<GameButton> buttons = getField(game, "buttons");
            // Below three stars, button 0 starts another round. At three stars, button 1 must have
            // type 51 and level 2 must already hold stars; tapping it leads to level 2.
            if (round < 3) tap(getField(game, "uiCamera"), buttons.get(0));
            else {
                assertEquals(51, buttons.get(1).type);
                assertTrue(GameProgress.hasLevelStars(2));
                tap(getField(game, "uiCamera"), buttons.get(1));
            }
        }
        // A new GameScene object, not the one just played, shows the level has changed.
        driver.waitUntil(() -> driver.scene() != game && driver.scene() instanceof GameScene, "level 2");
        assertEquals(2, GameProgress.currentLevel);
        assertTrue(getField(driver.scene(), "engine") instanceof FourInRowGame);

        driver.activity.onBackPressed();
        assertGridShowsLevelOneDone(driver.waitScene(GridScene.class));

        // A fresh activity must show the same grid state.
        driver.close();
        driver = null;
        driver = new GameDriver();
        assertGridShowsLevelOneDone(openGrid());
    }

    @Test
    public void levelPicksWinningLengthGridStrengthAndEngine() {
        driver = new GameDriver();
        // Each row is level, winLength, gridSize, randomMoveChance and engine class; e.g. level 94
        // plays three in a row on 10x10 with chance 10.
        Object[][] levels = {
                {1, 3, 3, 40, TicTacToeBoard.class}, {2, 4, 10, 20, FourInRowGame.class},
                {10, 4, 10, 40, FourInRowGame.class}, {5, 5, 10, 40, FiveInRowGame.class},
                {94, 3, 10, 10, TicTacToeBoard.class}};
        for (Object[] level : levels) {
            GameProgress.currentLevel = (int) level[0];
            GameScene scene = new GameScene(driver.activity);
            String at = "level " + level[0];
            assertEquals(at, level[1], getField(scene, "winLength"));
            assertEquals(at, level[2], getField(scene, "gridSize"));
            assertEquals(at, level[3], getField(scene, "randomMoveChance"));
            assertEquals(at, level[4], getField(scene, "engine").getClass());
            // The board holds gridSize squared cells, e.g. 100 for 10x10.
            assertEquals(at, (int) level[2] * (int) level[2], ((GameBoard2) getField(scene, "board")).cells.size());
        }
    }

    @Test
    public void streakRisesWithWinsFallsWithLossesAndStopsAtThree() {
        driver = new GameDriver();
        GameProgress.currentLevel = 1;
        GameScene scene = new GameScene(driver.activity);
        // Stars after each round here run 1, 0, 0, 1, 2, 3, 3: a loss from 1 gives 0, and a second
        // loss keeps it at 0.
        finishRound(scene, true);
        assertEquals(1, GameProgress.getLevelStars(1));
        finishRound(scene, false);
        finishRound(scene, false);
        assertEquals(0, GameProgress.getLevelStars(1));
        finishRound(scene, true);
        finishRound(scene, true);
        // Level 2 opens only once level 1 reaches three stars.
        assertFalse(GameProgress.hasLevelStars(2));
        finishRound(scene, true);
        assertEquals(3, GameProgress.getLevelStars(1));
        assertTrue(GameProgress.hasLevelStars(2));
        List<GameButton> buttons = getField(scene, "buttons");
        assertEquals(51, buttons.get(1).type);
        finishRound(scene, true);
        assertEquals(3, GameProgress.getLevelStars(1));

        GameProgress.currentLevel = 2;
        // Starting level 2 at two stars, one win makes three and opens level 3.
        GameProgress.setLevelStars(2, 2);
        finishRound(new GameScene(driver.activity), true);
        assertEquals(3, GameProgress.getLevelStars(2));
        assertTrue(GameProgress.hasLevelStars(3));
    }

    @Test
    public void unlockedLevelIsKeptAcrossSaveAndLoadAndReplay() {
        driver = new GameDriver();
        GameProgress.currentLevel = 1;
        GameScene scene = new GameScene(driver.activity);
        // Three wins bring level 1 to three stars, which opens level 2.
        for (int i = 0; i < 3; i++) finishRound(scene, true);
        // currentLevel is not set again, so the wins that follow must leave level 2 at 2 stars.
        GameProgress.setLevelStars(2, 2);
        scene = new GameScene(driver.activity);
        for (int i = 0; i < 3; i++) finishRound(scene, true);
        assertEquals(2, GameProgress.getLevelStars(2));

        GameProgress.saveProgress(driver.activity);
        // Progress is changed after saving; loading must restore the saved 3 and 2, and level 3
        // stays closed.
        GameProgress.setLevelStars(1, 0);
        GameProgress.setLevelStars(2, -1);
        GameProgress.loadProgress(driver.activity);
        assertEquals(3, GameProgress.getLevelStars(1));
        assertEquals(2, GameProgress.getLevelStars(2));
        assertFalse(GameProgress.hasLevelStars(3));
    }

    @Test
    public void fourInRowEngineFindsFourInEveryDirectionOnly() {
        // On the 10x10 board index is row*10 + column: across, down (step 10), down-right (step
        // 11) and down-left (step 9).
        assertWin(26, 27, 28, 29);
        assertWin(60, 70, 80, 90);
        assertWin(0, 11, 22, 33);
        assertWin(63, 72, 81, 90);
        // Three in a row, a four broken by an o at 3, and 8 to 11 wrapping from row 0 into row 1
        // do not win.
        assertEquals(TicTacToeGame.GameResult.UNFINISHED, result(new FourInRowGame(10), new int[]{0, 1, 2}, new int[]{}));
        assertEquals(TicTacToeGame.GameResult.UNFINISHED, result(new FourInRowGame(10), new int[]{0, 1, 2, 4}, new int[]{3}));
        assertEquals(TicTacToeGame.GameResult.UNFINISHED, result(new FourInRowGame(10), new int[]{8, 9, 10, 11}, new int[]{}));
    }

    @Test
    public void computerBlocksAWinningClosedLineBeforeBuildingElsewhere() {
        // 3 in a row on 10x10 (level 94): x blocks o's closed two at the edge, not o's two open twos.
        assertEquals(2, position(new TicTacToeBoard(10), new int[]{0, 1, 54, 46}, new int[]{25, 81, 99}).computeMove(0));
        // 4 in a row: x blocks o's closed three at the edge, not an end of o's open two.
        assertEquals(3, position(new FourInRowGame(10), new int[]{0, 1, 2, 54, 55}, new int[]{30, 38, 88, 99}).computeMove(0));
    }

    /** o's marks, then the computer's x's, with x to move, as GameScene leaves its engine. */
    private static TicTacToeGame position(TicTacToeGame engine, int[] os, int[] xs) {
        // false before o's cells and true before x's, so each group goes to its side and x moves
        // next.
        engine.setStartingPlayer(false);
        for (int o : os) engine.makeMove(o);
        engine.setStartingPlayer(true);
        for (int x : xs) engine.makeMove(x);
        return engine;
    }

    private static void assertWin(int... xs) {
        FourInRowGame board = new FourInRowGame(10);
        assertEquals(TicTacToeGame.GameResult.WIN, result(board, xs, new int[]{}));
        // Win cells must match the placed cells exactly, in ascending order.
        assertEquals(Arrays.toString(xs), board.getWinCells().toString());
    }

    private static TicTacToeGame.GameResult result(FourInRowGame board, int[] xs, int[] os) {
        for (int x : xs) board.makeMove(x);
        board.setStartingPlayer(false);
        for (int o : os) board.makeMove(o);
        return board.checkWinner(true);
    }

    /** Ends a round as onResult(1) leaves it: humanWon or aiWon (the computer won). */
    private static void finishRound(GameScene scene, boolean humanWon) {
        setField(scene, "humanWon", humanWon);
        setField(scene, "aiWon", !humanWon);
        // onResult(2) then scores the round from the two fields just set.
        scene.onResult(2);
    }

    private void assertGridShowsLevelOneDone(GridScene grid) {
        assertEquals(3, cell(grid, 1).stars);
        assertEquals(Button2.ButtonState.ENABLE, cell(grid, 2).state);
        assertEquals(Button2.ButtonState.DISABLE, cell(grid, 3).state);
    }

    private GridScene openGrid() {
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        for (GameButton b : menu.buttons) if (b.type == 52) driver.tap(b);
        return driver.waitScene(GridScene.class);
    }

    private static Button2 cell(GridScene grid, int level) {
        // Only NORMAL cells carry a level number; the first cell with that number is returned.
        for (Button2 b : grid.cells) if (b.type == Button2.ButtonType.NORMAL && b.number == level) return b;
        throw new AssertionError("no level " + level);
    }

    private void tapCell(GridScene grid, int level) {
        Button2 b = cell(grid, level);
        tap(grid.camera, b.position.x, b.position.y);
    }

    /**
     * Waits for the human's turn, sets up two human marks in the column of cells 0 and 1 and as
     * many computer marks elsewhere (through the scene's engine and board), then taps cell 2.
     */
    private void winRound(GameScene game) {
        // The human's turn means phase 0, canMove set, and currentTurn differing from the
        // computer's symbol.
        driver.waitUntil(() -> (int) getField(game, "phase") == 0 && (boolean) getField(game, "canMove")
                && (char) getField(game, "currentTurn") != (char) getField(getField(game, "aiPlayer"), "symbol"), "the human's turn");
        TicTacToeGame engine = getField(game, "engine");
        GameBoard2 board = getField(game, "board");
        char human = getField(game, "currentTurn");
        char ai = human == 'x' ? 'o' : 'x';
        // If the computer opened on cell 4, its added marks go to 8 and 6, else to 3 and 4, none
        // of them among cells 0 to 2.
        boolean aiStarted = board.cells.get(4).mark == ai;
        int[] humanCells = {0, 1};
        int[] aiCells = aiStarted ? new int[]{8, 6} : new int[]{3, 4};
        // Human and computer marks alternate, so each makeMove lands on the side whose turn the
        // engine holds.
        for (int i = 0; i < 2; i++) {
            place(engine, board, humanCells[i], human);
            place(engine, board, aiCells[i], ai);
        }
        Mark target = board.cells.get(2);
        tap(getField(game, "camera"), target.position.x, target.position.y);
    }

    private static void place(TicTacToeGame engine, GameBoard2 board, int index, char mark) {
        engine.makeMove(index);
        // The engine gives a result after each move, and the board cell is marked finished so it
        // counts as drawn.
        engine.checkWinner(false);
        Mark cell = board.cells.get(index);
        cell.finished = true;
        cell.mark = mark;
    }

    private void tap(OrthoCamera camera, GameButton button) {
        tap(camera, button.position.x, button.position.y);
    }

    /** Taps a world point through the camera that the scene itself reads touches with. */
    private void tap(OrthoCamera camera, float x, float y) {
        float w = driver.activity.glView.getWidth(), h = driver.activity.glView.getHeight();
        // Left and bottom world edges of the zoomed view; e.g. centre x 540, width 1080 and zoom 1
        // give left 0.
        float left = camera.center.x - camera.width * camera.zoom / 2;
        float bottom = camera.center.y - camera.height * camera.zoom / 2;
        float vx = (x - left) / (camera.width * camera.zoom) * w;
        // Screen y is flipped: the world's bottom edge maps to h and its top to 0.
        float vy = (1 - (y - bottom) / (camera.height * camera.zoom)) * h;
        driver.touch(MotionEvent.ACTION_DOWN, vx, vy);
        driver.touch(MotionEvent.ACTION_UP, vx, vy);
        driver.frames(5);
    }
}
