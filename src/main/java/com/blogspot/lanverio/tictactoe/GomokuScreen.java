/*
 * Runs one round-based board game built on FiveInRowGame, where a person plays either a friend on
 * the same device or an AI player, and draws the board plus a score HUD with OpenGL. Each frame,
 * update routes touches by phase. While PHASE_PLAYING, touches reach the board, drive pinch-zoom
 * and drag of the world camera, and then let the AI move when its mark is due. While
 * PHASE_FINISHED, touches reach the buttons instead. A placed mark disables input until the board
 * calls onResult, which either closes the turn through endTurn or, for code 2, updates scores and
 * AI strength. draw renders the board through worldCamera and the HUD through touchCamera.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

class GomokuScreen extends Screen implements GameButton.PressListener, GameBoard2.BoardListener {
    /**
     * Holds PHASE_PLAYING or PHASE_FINISHED and selects both the touch handler update runs and the
     * HUD that draw renders.
     */
    private int phase;
    private AiPlayer aiPlayer;
    private SpriteBatch batch;
    private FiveInRowGame ticTacToe;

    private OrthoCamera worldCamera, touchCamera;
    private Vector2 touchPoint, worldPoint;

    // 0 and 1 re-enable input (1 also closes the turn); 2 reports a finished round
    @Override
    public void onResult(int event) {
        switch (event) {
            case 0:
                break;
            case 1:
                endTurn();
                break;
            case 2:
                // endTurn sets playerLost when the winning mark is not aiPlayer.mark. It adds to
                // the left score and streak and lowers aiIterations by 5, but only from 10 upward,
                // so the value never falls below 5.
                if (playerLost) {
                    ++leftScore;
                    leftScoreText = "" + leftScore;
                    adPending = true;
                    ++streak;
                    Assets.playSound(Assets.coinSound);
                    if (aiIterations >= 10) {
                        aiIterations -= 5;
                    }
                }
                // endTurn sets playerWon when the winning mark equals aiPlayer.mark. It adds to
                // the right score, lowers streak and raises aiIterations by 5 while it is at most
                // 50, so 50 becomes 55 and then stops.
                if (playerWon) {
                    ++rightScore;
                    rightScoreText = "" + rightScore;
                    Assets.playSound(Assets.pokeSound);
                    --streak;
                    adPending = true;
                    if (aiIterations <= 50) {
                        aiIterations += 5;
                    }
                }
                // Returning here skips re-enabling input, so the board accepts no moves after a
                // finished round until resetGame runs.
                return;
            default:
                return;
        }
        awaitingInput = true;
    }

    private BaseGameActivity activity;
    /**
     * Both human and AI moves go through here. It updates the game model and the board view, then
     * blocks input until onResult re-enables it, which keeps the AI in updateTouches from moving
     * twice. Only a cell carrying the AI's own mark is emphasized.
     */
    private void placeMark(int index, char mark) {
        ticTacToe.makeMove(index);
        gameBoard.markCell(index, mark);
        awaitingInput = false;
        ++movesPlayed;
        for (Mark cell : gameBoard.cells)
            if (cell.index == index && mark == aiPlayer.mark) cell.emphasized = true;
    }

    @Override
    public void onCellSelected(Mark cell) {
        // A human touch places currentMark, so in Friend mode both players take turns on the same
        // device; against the AI it places nothing on the AI's turn.
        if (awaitingInput && (activity.mode == BaseGameActivity.GameMode.Friend || currentMark != aiPlayer.mark)) {
            placeMark(cell.index, currentMark);
        }
    }

    /**
     * Used in PHASE_FINISHED. A type-0 touch on pointer 0 starts a drag, and a type-0 touch on
     * pointer 1 starts a pinch if the fingers are more than 10 units apart. Type 1 on pointer 1
     * falls back to dragging, and type 2 moves whichever gesture is active.
     */
    private void processTouches(float elapsedSeconds) {
        List<InputSource.Touch> touches = host.getInput().getTouches();
        for (int i = 0, len = touches.size(); i < len; ++i) {
            try {
                InputSource.Touch touch = touches.get(i);
                worldPoint.set(touch.x, touch.y);
                touchPoint.set(touch.x, touch.y);
                // worldPoint goes through worldCamera (board space) and touchPoint through
                // touchCamera (HUD space). Buttons and the pinch/drag math use the HUD-space
                // point.
                worldCamera.screenToWorld(worldPoint);
                touchCamera.screenToWorld(touchPoint);
                for (GameButton button : buttons) {
                    button.onTouch(touchPoint, touch.type);
                }
                if (touch.type == 0) {
                    if (touch.pointer == 0) {
                        firstX = touchPoint.x;
                        firstY = touchPoint.y;
                        dragging = true;
                    }
                    if (touch.pointer == 1) {
                        secondX = touchPoint.x;
                        secondY = touchPoint.y;
                        // Pointer 0's coordinates come from its own earlier type-0 touch, so this
                        // distance spans both recorded fingers.
                        pinchStartDistance = (float) Math.sqrt((firstX - secondX) * (firstX - secondX) +
                                (firstY - secondY) * (firstY - secondY));
                        if (pinchStartDistance > 10.0f) {
                            pinching = true;
                            dragging = false;
                        }
                    }
                }
                if (touch.type == 1 && touch.pointer == 1) {
                    pinching = false;
                    dragging = true;
                }
                if (touch.type == 2) {
                    if (pinching) {
                        if (touch.pointer == 0) {
                            firstX = touchPoint.x;
                            firstY = touchPoint.y;
                        }
                        if (touch.pointer == 1) {
                            secondX = touchPoint.x;
                            secondY = touchPoint.y;
                        }
                        float pinchDistance = (float) Math.sqrt((firstX - secondX) * (firstX - secondX) +
                                (firstY - secondY) * (firstY - secondY));
                        if (pinchDistance > 10.0f) {
                            // Zoom is the ratio of the starting spread to the current one: fingers
                            // moving from 200 to 400 apart give 0.5, then the value is clamped to
                            // 0.1..2.0. Because viewBounds scales by zoom, a smaller value shows
                            // less of the world.
                            worldCamera.zoom = pinchStartDistance / pinchDistance;
                            if (worldCamera.zoom < 0.1f) worldCamera.zoom = 0.1f;
                            if (worldCamera.zoom > 2.0f) worldCamera.zoom = 2.0f;

                        }
                        gameBoard.resetCellStates();
                    }
                    if (dragging) {
                        // Scaling by zoom makes panning speed follow the visible area. For
                        // example, velocityX 1000, zoom 1.5 and elapsed 0.016 give moveX 24, which
                        // passes the 10 threshold, so center.x drops by 24. Smaller steps are
                        // ignored, and x is negated while y is applied as is.
                        velocityX = touch.velocityX * worldCamera.zoom;
                        velocityY = touch.velocityY * worldCamera.zoom;
                        float moveX = velocityX * elapsedSeconds;
                        float moveY = velocityY * elapsedSeconds;
                        if (Math.abs(moveX) > 10.0f || Math.abs(moveY) > 10.0f) {
                            worldCamera.center.x += moveX * -1.0f;
                            worldCamera.center.y += moveY;

                            gameBoard.resetCellStates();
                        }
                    }
                }
            } catch (Exception ignored) {
                // An exception while handling one touch drops the rest of this frame's touches.
                break;
            }
        }

        // Nudge the camera back once its view leaves the world bounds
        viewBounds.setBounds(worldCamera.center.x, worldCamera.center.y, worldCamera.width * worldCamera.zoom, worldCamera.height * worldCamera.zoom);
        // Each side is corrected by 15 units per frame, so a view far outside the world drifts
        // back over several frames.
        if (!CollisionUtils.overlaps(viewBounds, worldBounds)) {
            if (viewBounds.leftBottom.x > worldBounds.rightBottom.x) worldCamera.center.x -= 15.0f;
            if (viewBounds.leftBottom.x < worldBounds.leftBottom.x) worldCamera.center.x += 15.0f;
            if (viewBounds.leftTop.y > worldBounds.leftTop.y) worldCamera.center.y -= 15.0f;
            if (viewBounds.leftBottom.y < worldBounds.leftBottom.y) worldCamera.center.y += 15.0f;
        }
    }

    private int xWins = 0;
    private int oWins = 0;

    /**
     * The mark flips only while the round is UNFINISHED, so after a WIN currentMark still holds
     * the winner's mark, which the WIN branch below and drawHud rely on. For example, if x
     * completes a row while the AI holds 'o', playerLost is set and xWins becomes 1.
     */
    private void endTurn() {
        playerWon = false;
        playerLost = false;
        result = ticTacToe.checkWinner(false);
        if (result == TicTacToeGame.GameResult.UNFINISHED) {
            if (currentMark == 'x') currentMark = 'o';
            else currentMark = 'x';
        }

        if (result == TicTacToeGame.GameResult.DRAW) {
            phase = PHASE_FINISHED;
            // Counts drawn rounds for the draw banner in drawHud.
            ++drawCount;
        }

        if (result == TicTacToeGame.GameResult.WIN) {
            if (currentMark == 'x') {
                if (aiPlayer.mark == 'x') {
                    playerWon = true;
                } else playerLost = true;
                ++xWins;
                String.format(":%d", xWins);
            } else {
                if (aiPlayer.mark == 'o') {
                    playerWon = true;
                } else playerLost = true;
                ++oWins;
                String.format(":%d", oWins);
            }
            phase = PHASE_FINISHED;
            // Hands the model's winning cells to the board so the finished line is marked.
            gameBoard.highlightWin(ticTacToe.getWinCells());
        }
    }

    /**
     * Used in PHASE_PLAYING, while moves are played. It has the same gesture
     * handling as processTouches, but touches go to the board instead of the buttons.
     */
    private void updateTouches(float elapsedSeconds) {
        List<InputSource.Touch> touches = host.getInput().getTouches();
        for (int i = 0, len = touches.size(); i < len; ++i) {
            try {
                InputSource.Touch touch = touches.get(i);
                worldPoint.set(touch.x, touch.y);
                touchPoint.set(touch.x, touch.y);
                worldCamera.screenToWorld(worldPoint);
                touchCamera.screenToWorld(touchPoint);
                // The board gets the world-space point, so cell hit-testing follows the current
                // zoom and pan.
                gameBoard.onTouchAt(worldPoint, touch.type);
                if (touch.type == 0) {
                    if (touch.pointer == 0) {
                        firstX = touchPoint.x;
                        firstY = touchPoint.y;
                        dragging = true;
                    }
                    if (touch.pointer == 1) {
                        secondX = touchPoint.x;
                        secondY = touchPoint.y;
                        pinchStartDistance = (float) Math.sqrt((firstX - secondX) * (firstX - secondX) +
                                (firstY - secondY) * (firstY - secondY));
                        if (pinchStartDistance > 10.0f) {
                            pinching = true;
                            dragging = false;
                        }
                    }
                }
                if (touch.type == 1 && touch.pointer == 1) {
                    pinching = false;
                    dragging = true;
                }
                if (touch.type == 2) {
                    if (pinching) {
                        if (touch.pointer == 0) {
                            firstX = touchPoint.x;
                            firstY = touchPoint.y;
                        }
                        if (touch.pointer == 1) {
                            secondX = touchPoint.x;
                            secondY = touchPoint.y;
                        }
                        float pinchDistance = (float) Math.sqrt((firstX - secondX) * (firstX - secondX) +
                                (firstY - secondY) * (firstY - secondY));
                        if (pinchDistance > 10.0f) {
                            worldCamera.zoom = pinchStartDistance / pinchDistance;
                            if (worldCamera.zoom < 0.1f) worldCamera.zoom = 0.1f;
                            if (worldCamera.zoom > 2.0f) worldCamera.zoom = 2.0f;

                        }
                        gameBoard.resetCellStates();
                    }
                    if (dragging) {
                        velocityX = touch.velocityX * worldCamera.zoom;
                        velocityY = touch.velocityY * worldCamera.zoom;
                        float moveX = velocityX * elapsedSeconds;
                        float moveY = velocityY * elapsedSeconds;
                        if (Math.abs(moveX) > 10.0f || Math.abs(moveY) > 10.0f) {
                            worldCamera.center.x += moveX * -1.0f;
                            worldCamera.center.y += moveY;

                            gameBoard.resetCellStates();
                        }
                    }
                }
            } catch (Exception ignored) {
                break;
            }
        }

        // Nudge the camera back once its view leaves the world bounds
        viewBounds.setBounds(worldCamera.center.x, worldCamera.center.y, worldCamera.width * worldCamera.zoom, worldCamera.height * worldCamera.zoom);
        if (!CollisionUtils.overlaps(viewBounds, worldBounds)) {
            if (viewBounds.leftBottom.x > worldBounds.rightBottom.x) worldCamera.center.x -= 15.0f;
            if (viewBounds.leftBottom.x < worldBounds.leftBottom.x) worldCamera.center.x += 15.0f;
            if (viewBounds.leftTop.y > worldBounds.leftTop.y) worldCamera.center.y -= 15.0f;
            if (viewBounds.leftBottom.y < worldBounds.leftBottom.y) worldCamera.center.y += 15.0f;
        }

        // The AI moves only outside Friend mode, once input is enabled and its mark is due. This
        // check runs after gesture handling, so the move is made in the same frame.
        if (activity.mode != BaseGameActivity.GameMode.Friend) {
            if (awaitingInput && currentMark == aiPlayer.mark) {
                aiPlayer.play();
            }
        }
    }

    @Override
    public void onPressed(GameButton button) {
        // Type 19 leaves for MainMenuScreen, 18 starts a new round, and 21 returns to
        // PHASE_PLAYING without resetting the board. beginLoading adds only a type-18 button.
        switch (button.type) {
            case 19:
                host.setScene(new MainMenuScreen(host));
                break;
            case 18:
                resetGame();
                break;
            case 21:
                phase = PHASE_PLAYING;
                break;
        }
    }

    /**
     * Search effort passed to computeMove. It starts at 10, and onResult keeps it within 5..55.
     */
    private int aiIterations = 10;
    private List<GameButton> buttons = new ArrayList<>();

    /**
     * Buttons stay hidden while an interstitial ad is pending.
     */
    private void drawButtons() {
        if (!adPending) {
            for (GameButton button : buttons) {
                button.draw(batch);
            }
        }
    }

    /**
     * Rises by 1 for each playerLost round and falls by 1 for each playerWon round. resetGame
     * zeroes it when streakPending is set.
     */
    private int streak = 0;
    /**
     * False in Friend mode, where drawHud shows the done icon in place of the pause icon.
     */
    private boolean pauseEnabled = true;
    private boolean adPending = false;
    private int drawCount = 0;
    private boolean playerWon, playerLost;

    /**
     * Draws in touchCamera space, 1080 wide and screenHeight tall. The sprites in the two score
     * columns swap depending on which mark the AI holds, and the turn indicator appears only while
     * a round is being played and is unfinished.
     */
    private void drawHud() {
        batch.addRect(540.0f, 0.1f * screenHeight, 1080.0f, 128.0f, Assets.cellPieceX);
        batch.addRect(540.0f, screenHeight - 80, 1080.0f, 160.0f, Assets.cellPieceX);
        batch.addRect(50.0f, screenHeight - 70, 64, 32, Assets.menuButtonMedium);
        Assets.font.drawText(batch, leftScoreText, 100.0f, screenHeight - 70);
        batch.addRect(80.0f, screenHeight - 70 - 40, 128, 32, Assets.levelButton);
        if (aiPlayer.mark == 'o') {
            batch.addRect(144.0f, screenHeight - 70 - 44, 64, 64, Assets.emptyCellSprite);
        } else {
            batch.addRect(144.0f, screenHeight - 70 - 44, 64, 64, Assets.cellSpriteAlt);
        }
        if (pauseEnabled) {
            batch.addRect(948.0f, screenHeight - 70, 64, 32, Assets.pauseButton);
        } else {
            batch.addRect(916.0f, screenHeight - 70, 64, 32, Assets.doneButton);
        }
        Assets.font.drawText(batch, rightScoreText, 980.0f, screenHeight - 70);
        batch.addRect(980.0f, screenHeight - 70 - 40, 128, 32, Assets.levelButton);
        if (aiPlayer.mark == 'o') {
            batch.addRect(1044.0f, screenHeight - 70 - 44, 64, 64, Assets.cellSpriteAlt);
        } else {
            batch.addRect(1044.0f, screenHeight - 70 - 44, 64, 64, Assets.emptyCellSprite);
        }

        if (phase == PHASE_PLAYING && result == TicTacToeGame.GameResult.UNFINISHED) {
            batch.addRect(540.0f, screenHeight - 80, 256, 64, Assets.menuItemA);
            if (currentMark == 'x') {
                batch.addRect(678.0f, screenHeight - 80, 64, 64, Assets.emptyCellSprite);
            } else {
                batch.addRect(678.0f, screenHeight - 80, 64, 64, Assets.cellSpriteAlt);
            }

            if (awaitingInput) {
                batch.addRect(540.0f, 0.11f * screenHeight, 320, 96, Assets.playButton);
            }
        }

        if (result == TicTacToeGame.GameResult.DRAW) {
            batch.addRect(540.0f, (screenHeight / 2) + 300 - 30, 256, 64, Assets.menuItemB);
            // delete with an end past the current length clears the whole builder, so the count
            // text is rebuilt in one reused buffer each frame.
            drawCountBuilder.delete(0, drawCountBuilder.capacity());
            drawCountBuilder.append(drawCount);
            Assets.font.drawText(batch, drawCountBuilder.toString(), 688.0f, (screenHeight / 2) + 300 - 30);
        }

        if (result == TicTacToeGame.GameResult.WIN) {

            // currentMark is the winner's mark here because endTurn does not flip it on a WIN.
            if(currentMark == 'x') {
                batch.addRect(540.0f, screenHeight - 80, 256, 64, Assets.menuItemC);
                batch.addRect(732.0f, screenHeight - 80, 64, 64, Assets.emptyCellSprite);
            } else {
                batch.addRect(540.0f, screenHeight - 80, 256, 64, Assets.menuItemC);
                batch.addRect(732.0f, screenHeight - 80, 64, 64, Assets.cellSpriteAlt);
            }

        }
    }

    private void drawPlaying() {
        drawHud();
    }

    private void drawGameOver(float elapsedSeconds) {
        drawButtons();
        drawHud();
    }

    /**
     * As an inner class it reaches the screen's ticTacToe, aiIterations and placeMark directly.
     */
    private class AiPlayer extends Player {
        AiPlayer(char mark) {
            super(mark);
        }

        void play() {
            int move = ticTacToe.computeMove(aiIterations);
            placeMark(move, mark);
        }
    }

    @Override
    public void resume() {
        GameProgress.loadProgress(activity);
    }

    /**
     * With playMark 2 the AI's mark swaps on every reset, and setStartingPlayer follows it.
     * Because beginLoading ends with resetGame, playMark 2 first gives the AI 'x' and then
     * immediately 'o' for the first round. currentMark always restarts at 'x', so x opens every
     * round.
     */
    private void resetGame() {
        ticTacToe.reset();
        gameBoard.reset();
        phase = PHASE_PLAYING;
        result = TicTacToeGame.GameResult.UNFINISHED;
        awaitingInput = true;
        movesPlayed = 0;
        if (GameProgress.playMark == 2) {
            if (aiPlayer.mark == 'x') {
                aiPlayer.mark = 'o';
                ticTacToe.setStartingPlayer(false);
            } else {
                aiPlayer.mark = 'x';
                ticTacToe.setStartingPlayer(true);
            }
        }
        currentMark = 'x';
        if (streakPending) {
            streak = 0;
            streakPending = false;
        }
    }

    @Override
    public void pause() {
        GameProgress.saveProgress(activity);
    }

    @Override
    public void dispose() {
        GameProgress.saveProgress(activity);
    }

    /**
     * Latest value from checkWinner; it selects the turn, draw and win banners in drawHud.
     */
    private TicTacToeGame.GameResult result = TicTacToeGame.GameResult.UNFINISHED;
    private static final int PHASE_PLAYING = 0;
    private static final int PHASE_FINISHED = 1;
    private GameBoard2 gameBoard = null;
    private int movesPlayed;
    private int leftScore = 0;
    private String leftScoreText = "" + leftScore;
    private int rightScore = 0;
    private String rightScoreText = "" + rightScore;
    private boolean streakPending = false;
    private boolean loading = true;
    /**
     * Recomputed each frame from worldCamera's center and zoomed size, then tested against
     * worldBounds.
     */
    private Quad viewBounds = new Quad(0.0f, 0.0f, 0.0f, 0.0f);
    private Quad worldBounds = new Quad(0.0f, 0.0f, 1080.0f, 1920.0f);

    private static final float worldWidth = 1080.0f;
    private float firstX, firstY;
    private float secondX, secondY;
    private boolean dragging, pinching;
    private float velocityX, velocityY, pinchStartDistance = 1.0f;
    private StringBuilder drawCountBuilder = new StringBuilder(256);
    /**
     * True when the side to move may place a mark. placeMark clears it, and onResult codes 0 and 1
     * set it.
     */
    private boolean awaitingInput;
    private char currentMark;
    /**
     * screenHeight follows the surface's height-to-width ratio, so a ratio of 2.0 gives 2160. Both
     * cameras share 1080 by screenHeight, and worldCamera starts at zoom 1.5. playMark 0 gives the
     * AI 'o', while 1 and 2 give it 'x'. loading stays true until the end, so update and draw skip
     * their work meanwhile.
     */
    private void beginLoading() {
        loading = true;
        float aspect = activity.surfaceHeight / activity.surfaceWidth;
        float worldHeight = worldWidth * aspect;
        screenHeight = (int) worldHeight;
        touchCamera = new OrthoCamera(context, worldWidth, screenHeight);

        worldCamera = new OrthoCamera(context, worldWidth, screenHeight);
        worldCamera.zoom = 1.5f;
        worldPoint = new Vector2();
        touchPoint = new Vector2();
        batch = new SpriteBatch(context, 8000);

        buttons.add(new GameButton(540, 0.2f * screenHeight, 1.5f * 512, 0.5f * 512, 18, this));

        ticTacToe = new FiveInRowGame(15);

        if (activity.mode == BaseGameActivity.GameMode.Friend) {
            pauseEnabled = false;
        }

        if (GameProgress.playMark == 2) {
            aiPlayer = new AiPlayer('x');
            ticTacToe.setStartingPlayer(true);
        }

        if (GameProgress.playMark == 0) {
            aiPlayer = new AiPlayer('o');
            ticTacToe.setStartingPlayer(false);
        }
        if (GameProgress.playMark == 1) {
            aiPlayer = new AiPlayer('x');
            ticTacToe.setStartingPlayer(true);
        }
        gameBoard = new GameBoard2((int) worldWidth / 2, screenHeight / 2, this);
        resetGame();
        loading = false;
    }

    private int screenHeight = 1920;
    GomokuScreen(final SceneHost engine) {
        super(engine);
        // activity must be assigned before beginLoading, which reads its mode and surface size.
        this.activity = game;
        beginLoading();
    }



    /**
     * Holds the mark 'x' or 'o', which resetGame may swap between rounds.
     */
    private abstract class Player {
        protected char mark;

        Player(char mark) {
            this.mark = mark;
        }
    }

    @Override
    public void update(float elapsedSeconds) {
        if (loading) return;
        // The flag is cleared before posting, so each finished round queues one ad call on the
        // activity's UI thread.
        if (adPending) {
            adPending = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showInterstitialAd();

                }
            });
        }

        switch (phase) {
            case PHASE_FINISHED:
                processTouches(elapsedSeconds);
                break;
            case PHASE_PLAYING:
                updateTouches(elapsedSeconds);
                break;
        }

    }

    @Override
    public void draw(float elapsedSeconds) {
        // Two passes share one batch: the board under worldCamera's projection, then the HUD under
        // touchCamera's. The clear runs before the loading check, so the screen stays blank while
        // loading.
        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        worldCamera.applyProjection();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        if (loading) return;

        batch.begin(Assets.itemsTexture);
        gameBoard.draw(batch);
        batch.flush();
        gl.glDisable(GL10.GL_BLEND);

        touchCamera.applyProjection();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        batch.begin(Assets.itemsTexture);
        switch (phase) {
            case PHASE_PLAYING:
                drawPlaying();
                break;
            case PHASE_FINISHED:
                drawGameOver(elapsedSeconds);
                break;
        }

        batch.flush();
        gl.glDisable(GL10.GL_BLEND);
    }
}
