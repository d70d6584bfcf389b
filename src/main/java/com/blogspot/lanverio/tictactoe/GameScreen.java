/*
 * Runs a networked game of 'x' and 'o' marks on a square grid, where a run of winLength equal
 * marks wins, and keeps both players in step through the Firebase Realtime Database node
 * games/<gameId>. Before a frame can run, setGameParameters must create the board and its view,
 * setMe must assign the icon and first turn, and setGameId must attach the listener for moves. A
 * local move goes from onCellSelected through placeMark to a database write, and a remote move
 * arrives through onChildAdded into placeMark; onResult codes then end the turn, check for a win
 * or draw, and score rounds. update counts down the 40-second turn timer and routes touches by
 * phase, and draw renders the board through boardCamera and the HUD through hudCamera. A finished
 * round restarts on both clients when a "restart" child appears, written by the round-end button
 * or resent every 2 seconds by update.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import com.blogspot.lanverio.tictactoe.wifi.CurrentUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Receives round-end button presses, the board view's cell selections and result codes, and the
 * game setup calls.
 */
class GameScreen
        extends Screen
        implements GameButton.PressListener, GameBoard2.BoardListener, GameListener {

    /**
     * PHASE_WAITING is the phase while a round is being played: update counts down the turn timer
     * and sends touches to the board, and draw shows only the HUD over the board.
     */
    private final static int PHASE_WAITING = 0;
    /**
     * Entered on a win, a draw or a timeout; touches then reach only the round-end buttons, and
     * only while result is DRAW or WIN.
     */
    private final static int PHASE_GAME_FINISHED = 1;

    /**
     * Round-end buttons, drawn by drawWinningFrame and given touches by handleFinishedTouches.
     */
    private List<GameButton> sprites = new ArrayList<>();

    /**
     * Reused for the timer text and the draw count, and emptied before each use.
     */
    private StringBuilder timerText;

    /**
     * Row-major, boardSize*boardSize cells, ' ' for empty, otherwise 'x' or 'o'. Created by
     * setGameParameters, so it is null until then.
     */
    private char[] board;

    private BaseGameActivity activity;
    private String gameId;
    /**
     * The moves of the game set by setGameId and their listener, removed when the screen is
     * disposed or another game id is set.
     */
    private DatabaseReference movesRef;
    private ChildEventListener movesListener;

    private int cellSize;

    /**
     * World height shared by both cameras; the constructor replaces it with a value derived from
     * the surface's proportions.
     */
    int screenHeight = 1920;

    private int phase;

    private GameBoard2 boardView = null;

    /**
     * update sets blinking when the whole seconds left are a multiple of 7; drawHud then flips
     * blinkVisible every 30 drawn frames and stops the blink once blinkTimer passes 120.
     */
    private boolean blinking;

    private boolean blinkVisible;
    private int blinkTimer;

    /**
     * Tells if player is allowed to make turn.
     */
    private boolean canTurn = true;

    private boolean roundOver;
    private int winLength;
    private int boardSize;

    /**
     * True only while the constructor runs; while it is set, update returns at once and draw stops
     * after the board pass.
     */
    private boolean initializing;

    private boolean needsRefresh;

    enum GameResult {
        WIN,
        DRAW,
        UNFINISHED
    }

    /**
     * Stays UNFINISHED until checkResult in endTurn finds a line or a full board; reset sets it
     * back.
     */
    private GameResult result = GameResult.UNFINISHED;
    /**
     * Seconds left in the current turn. update subtracts frame time, resume subtracts the time
     * spent paused, and endTurn, onResult and reset refill it to 40.
     */
    private float secondsLeft = 40;

    /**
     * Counted up by placeMark and zeroed by reset.
     */
    private int moveCount;

    /**
     * Cells which form winning line.
     */
    private Vector<Integer> winningCells;

    /**
     * Winner icon.
     */
    private char winnerIcon;
    /**
     * Current icon.
     */
    private char currentIcon = 'x';
    /**
     * Opponent turn or yours.
     */
    private boolean myTurn;

    /**
     * My icon.
     */

    private char myIcon;

    /**
     * Touches are converted with the matching camera into boardPoint and hudPoint.
     */
    private OrthoCamera hudCamera;
    private OrthoCamera boardCamera;


    private Vector2 boardPoint;
    private Vector2 hudPoint;

    /**
     * Buttons, scores and timers.
     */
    private SpriteBatch spriteBatch;

    GameScreen(SceneHost host) {
        super(host);

        timerText = new StringBuilder(256);
        winningCells = new Vector<Integer>();

        initializing = true;

        Log.d("GoogleApiClient", "GameScreenUniFirebase(Game game)");

        activity = game;

        // Both cameras are 1080 world units wide, and the height follows the surface's
        // height-to-width ratio, so board and HUD share one coordinate space.
        screenHeight = (int) ((activity.surfaceHeight / activity.surfaceWidth) * 1080);

        hudCamera = new OrthoCamera(context, 1080, screenHeight);
        boardCamera = new OrthoCamera(context, 1080, screenHeight);

        boardPoint = new Vector2();
        hudPoint = new Vector2();


        spriteBatch = new SpriteBatch(context, 8000);
        initializing = false;
    }

    /**
     * A run found by findWinLine: its first cell, its length, and per-cell steps that checkResult
     * applies as dCol to the row and dRow to the column.
     */
    private class WinLine {
        int row;
        int col;
        int length;
        int dRow;
        int dCol;

        WinLine(int row, int col, int length, int dRow, int dCol) {
            super();
            this.row = row;
            this.col = col;
            this.length = length;
            this.dRow = dRow;
            this.dCol = dCol;
        }
    }

    /**
     * Returns '*' outside the grid, a value no cell holds, so the run loops in findWinLine stop at
     * the edge without their own bounds checks.
     */
    private char cellAt(char[] b, int i, int j) {
        if ((i < 0) || (i >= boardSize) || (j < 0) || (j >= boardSize))
            return '*';
        else
            return b[i * boardSize + j];
    }

    /**
     * Scans cells in row-major order and, from each marked cell, counts the run going right, down,
     * down-left and down-right; the first run of at least winLength is returned. On a 3x3 board
     * with winLength 3 and a top row of 'x', the scan stops at (0,0) with c = 3, because
     * cellAt(0,3) is '*', and returns WinLine(0,0,3,1,0).
     */
    private WinLine findWinLine(char[] b) {
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                // Empty cells are skipped so that a run of blanks never counts as a win.
                if (cellAt(b, i, j) != ' ') {
                    // check horizontal
                    if (j <= boardSize - winLength) {
                        int c = 1;

                        // c ends at the first cell that differs from the start, so it can exceed
                        // winLength and the whole run is reported.
                        while (cellAt(b, i, j) == cellAt(b, i, j + c))
                            c++;

                        if (c >= winLength)
                            return new WinLine(i, j, c, 1, 0);
                    }

                    // check vertical, diagonals
                    if (i <= boardSize - winLength) {
                        // vertical
                        int c = 1;

                        while (cellAt(b, i, j) == cellAt(b, i + c, j))
                            c++;

                        if (c >= winLength)
                            return new WinLine(i, j, c, 0, 1);

                        // diagonal right -> left
                        if (j >= winLength - 1) {
                            c = 1;

                            while (cellAt(b, i, j) == cellAt(b, i + c, j - c))
                                c++;

                            if (c >= winLength)
                                return new WinLine(i, j, c, -1, 1);
                        }

                        // diagonal left -> right
                        if (j <= boardSize - winLength) {
                            c = 1;

                            while (cellAt(b, i, j) == cellAt(b, i + c, j + c))
                                c++;

                            if (c >= winLength)
                                return new WinLine(i, j, c, 1, 1);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Every placement, local or from the database, blocks input until onResult sets canTurn
     * again.
     */
    private void placeMark(int index, char icon) {
        board[index] = icon;

        boardView.markCell(index, icon);

        canTurn = false;

        moveCount++;

        // Flags the view's mark at this index as emphasized when the placed icon is the
        // opponent's.
        for (Mark m : boardView.cells) {
            if (m.index == index) {
                if (icon != myIcon) {
                    {
                        m.emphasized = true;
                    }
                }
            }
        }
    }

    /**
     * Draws the HUD and the round-end buttons after a round.
     */
    private void drawGame(float deltaTime) {
        // The winning frame buttons and the HUD share one batch on the items texture.
        spriteBatch.begin(Assets.itemsTexture);

        if ((result == GameResult.DRAW) || (result == GameResult.WIN)) {
            drawWinningFrame();
        }

        drawHud();

        spriteBatch.flush();

        if (roundOver) {
            drawEnded(deltaTime);
        } else {
            drawIdle(deltaTime);
        }
    }


    /**
     * Finalize turn. Switch icon and turn flag.
     */
    private void endTurn() {
        // Set at every turn end, but update only acts on it once result is DRAW or WIN.
        awaitingRestart = true;

        roundOver = false;

        // checkResult appends to winningCells, which only reset clears.
        result = checkResult();

        // Only an unfinished round passes the turn; after a win, currentIcon still holds the
        // winner's icon, which drawHud uses to show the winner.
        if (result == GameResult.UNFINISHED) {
            if (currentIcon == 'x') {
                currentIcon = 'o';
            } else {
                currentIcon = 'x';
            }

            myTurn = !myTurn;
        }

        if (result == GameResult.DRAW) {
            phase = PHASE_GAME_FINISHED;
            drawCount++;
        }

        if (result == GameResult.WIN) {
            Log.d("GoogleApiClient", "winnerIcon=" + winnerIcon);
            Log.d("GoogleApiClient", "myIcon=" + myIcon);
            // Tallies wins by icon here, while onResult code 2 tallies the same win by player.
            if(winnerIcon=='x') {
                xWins++;
                String xScore = ":"+ xWins;
            }else{
                oWins++;
                String oScore = ":" + oWins;
            }

            phase = PHASE_GAME_FINISHED;
            // winningCells holds the board indices that checkResult found.
            boardView.highlightWin(winningCells);
            roundNumber++;
        }

        if (myTurn)
            secondsLeft = 40;
    }

    private void drawEnded(float deltaTime) {
    }


    private void drawIdle(float deltaTime) {
    }

    /**
     * A line is checked before isBoardFull, so a move that fills the board and completes a line
     * counts as a WIN.
     */
    private GameResult checkResult() {
        WinLine line = findWinLine(board);

        if (line != null) {
            for (int a = 0; a < line.length; a++) {
                // Vertical WinLine(0,2,3,0,1) on boardSize 3 gives 3*(0+a)+2, that is 2, 5 and 8;
                // down-left WinLine(0,2,3,-1,1) gives 3*(0+a)+2-a, that is 2, 4 and 6.
                int winIndex = boardSize * (line.row + line.dCol * a)
                        + line.col + line.dRow * a;

                winningCells.add(winIndex);
                // Every cell of the run holds the same icon, so overwriting winnerIcon on each
                // pass leaves the winner's icon.
                winnerIcon = board[winIndex];

            }
            return GameResult.WIN;
        }
        if (isBoardFull()) {
            return GameResult.DRAW;
        }

        return GameResult.UNFINISHED;
    }

    /**
     * Standard game loop. Process touch and apply to all elements.
     */
    private void handleFinishedTouches(float deltaTime) {

        List<InputSource.Touch> touchEvents;
        InputSource.Touch event;

        touchEvents = host.getInput().getTouches();

        int length = touchEvents.size();
        for (int i = 0; i < length; i++) {
            try {
                event = touchEvents.get(i);

                boardPoint.set(event.x, event.y);

                hudPoint.set(event.x, event.y);

                boardCamera.screenToWorld(boardPoint);
                hudCamera.screenToWorld(hudPoint);



                // After a timeout result stays UNFINISHED, so in that case no button receives
                // touches.
                if ((result == GameResult.DRAW) || (result == GameResult.WIN)) {
                    for (GameButton button : sprites)
                        button.onTouch(hudPoint, event.type);
                }
            } catch (Exception x) {
                break;
            }
        }
    }

    private boolean resetRoundsPending;

    /**
     * Standard game loop. Process touch and apply to all elements.
     */
    private void handleTouches(float deltaTime) {

        List<InputSource.Touch> touchEvents;
        InputSource.Touch event;

        touchEvents = host.getInput().getTouches();

        int length = touchEvents.size();
        for (int i = 0; i < length; i++) {
            try {
                event = touchEvents.get(i);

                boardPoint.set(event.x, event.y);

                hudPoint.set(event.x, event.y);

                boardCamera.screenToWorld(boardPoint);
                hudCamera.screenToWorld(hudPoint);


                boardView.onTouchAt(boardPoint, event.type);

            } catch (Exception x) {
                break;
            }
        }
    }

    private boolean isBoardFull() {
        int i;
        int j;
        for (i = 0; i < boardSize; i++) {
            for (j = 0; j < boardSize; j++) {
                if (cellAt(board, i, j) == ' ') {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Draws the round-end buttons.
     */
    private void drawWinningFrame() {

        if (needsRefresh)
            return;

        for (GameButton b : sprites)
            b.draw(spriteBatch);
    }

    /**
     * Round wins for me and for the opponent, counted in onResult code 2 by comparing winnerIcon
     * with myIcon.
     */
    private int userWins;
    private int opponentWins;

    private int xWins;
    private int oWins;

    /**
     * Taken at construction as "0" and refreshed only when onResult scores a round.
     */
    private String userWinsText = userWins + "";
    private String opponentWinsText = opponentWins + "";

    /**
     * User, opponent scores and timer.
     */
    private void drawHud() {
        //upper deck
        spriteBatch.addRect(540, screenHeight*0.10f, 1080, 128, Assets.cellPieceX);
        //bottom deck
        spriteBatch.addRect(540, screenHeight-120, 1080, 240, Assets.cellPieceX);

        //score draw

        Assets.largeFont.drawText(spriteBatch, userWinsText, 128, screenHeight-80);

        // The scores sit in the bottom deck: mine at x 128, the opponent's at x 952.
        Assets.largeFont.drawText(spriteBatch, opponentWinsText, 952, screenHeight-80);



        //icons draw
        //player icon
        spriteBatch.addRect(80,(screenHeight-128)-40,128,32,Assets.levelButton);
        // In this method emptyCellSprite is drawn for 'x' and cellSpriteAlt for 'o'; my icon goes
        // on the left and the opponent's on the right.
        if(myIcon != 'o') {
            spriteBatch.addRect(144,(screenHeight-128)-44,64,64,Assets.emptyCellSprite);
        } else {
            spriteBatch.addRect(144,(screenHeight-128)-44,64,64,Assets.cellSpriteAlt);
        }

        //opponent icon
        spriteBatch.addRect(952,(screenHeight-128)-40,128,32,Assets.levelButton);
        if(myIcon != 'o') {
            spriteBatch.addRect(1016,(screenHeight-128)-44,64,64,Assets.cellSpriteAlt);
        } else {
            spriteBatch.addRect(1016,(screenHeight-128)-44,64,64,Assets.emptyCellSprite);
        }



        //current player icon
        if (phase == PHASE_WAITING) {
            //icons showing the line length needed to win
            if(result == GameResult.UNFINISHED) {
            // A row of winLength icons centred on x 540: with winLength 3, length is 192 and the
            // icon centres are 540 - 96 + 32 + 64i, that is 476, 540 and 604.
            int length = winLength*64;
                for(int i = 0; i < winLength; i++) {
                    if(myIcon != 'o') {
                        spriteBatch.addRect((540-(length/2))+32+(64*i),screenHeight*0.8f,64,64,Assets.emptyCellSprite);
                    } else {
                        spriteBatch.addRect((540-(length/2))+32+(64*i),screenHeight*0.8f,64,64,Assets.cellSpriteAlt);
                    }
                }

                // A bar as wide as the icon row is drawn under it.
                spriteBatch.addRect(540,screenHeight*0.8f,length,15,Assets.playerTwoSprite);


            // Label with the icon of the player whose turn it is.
            spriteBatch.addRect(540, screenHeight-80, 256, 64, Assets.menuItemA);

            if (currentIcon == 'x') {
                spriteBatch.addRect(678,screenHeight-80,64,64, Assets.emptyCellSprite);
            } else {
                spriteBatch.addRect(678,screenHeight-80,64,64, Assets.cellSpriteAlt);
            }

            // Advances once per drawn frame, so the blink speed follows the frame rate.
            if(blinking) {
                blinkTimer++;
                if (blinkTimer % 30 == 0) {
                    blinkVisible = !blinkVisible;
                }

                if (blinkTimer > 120) {
                    blinking = false;
                    blinkVisible = false;
                    blinkTimer = 0;
                }
            }

            //timer
            if (myTurn) {
                // The top playButton sprite is hidden while blinkVisible is true, so it flashes
                // during a blink.
                if (!blinkVisible) {
                    spriteBatch.addRect(540, screenHeight * 0.11f, 320, 96, Assets.playButton);
                }

                // delete clamps its end to the current length, so passing the capacity clears the
                // whole text.
                timerText.delete(0, timerText.capacity());
                timerText.append((int) secondsLeft);
                float hudTextOffset = Assets.largeFont.glyphWidth;
                // Two-digit values move left by half a glyph to stay in place; the timer sits at x
                // 128 on my turn and at x 940 on the opponent's.
                if (secondsLeft >= 10)
                    Assets.largeFont.drawText(spriteBatch, timerText.toString(), 128 - (hudTextOffset / 2), screenHeight*0.82f);
                else
                    Assets.largeFont.drawText(spriteBatch, timerText.toString(), 128, screenHeight * 0.82f);
            } else {
                timerText.delete(0, timerText.capacity());
                timerText.append((int) secondsLeft);
                float hudTextOffset = Assets.largeFont.glyphWidth;
                if (secondsLeft >= 10)
                    Assets.largeFont.drawText(spriteBatch, timerText.toString(), 940 - (hudTextOffset / 2), screenHeight*0.82f);
                else
                    Assets.largeFont.drawText(spriteBatch, timerText.toString(), 940, screenHeight * 0.82f);
            }
            }
        }

        //draw -> show draw draws count
        if(result == GameResult.DRAW) {
            // Label with the number of drawn rounds so far.
            spriteBatch.addRect((540), screenHeight*0.85f, 256, 64, Assets.menuItemB);
            timerText.delete(0, timerText.capacity());
            timerText.append(drawCount);
            Assets.font.drawText(spriteBatch, timerText.toString(), 688, screenHeight*0.85f);
        }
        // win -> show winner mark
        if(result == GameResult.WIN) {
            // currentIcon was not switched after the winning move, so it is the winner's icon.
            if(currentIcon == 'x') {
                spriteBatch.addRect((540), screenHeight-80, 256, 64, Assets.menuItemC);
                spriteBatch.addRect(732,screenHeight-80,64,64, Assets.emptyCellSprite);
            } else {
                spriteBatch.addRect(540, screenHeight-80 , 256, 64, Assets.menuItemC);
                spriteBatch.addRect(732,screenHeight-80,64,64, Assets.cellSpriteAlt);
            }
        }

        CellRect uR = Assets.iconLarge;
        CellRect oR = Assets.iconLargeAlt;
    }

    /**
     * While true after a finished round, update re-sends the restart every 2 seconds. onResult
     * clears it when a final result dialog is shown.
     */
    private boolean awaitingRestart;
    private float restartTimer;
    private boolean opponentGone;

    /**
     * Notifies about game state via UI.
     */
    private void drawWaiting() {

        spriteBatch.begin(Assets.itemsTexture);

        drawHud();

        spriteBatch.flush();
    }

    /**
     * Restarts the round; the 'x' player moves first.
     */
    private void restart() {
        Log.d("GoogleApiClient", "restart()");
        myTurn = (myIcon == 'x');
        currentIcon = 'x';

        reset();
    }

    @Override
    public void reset() {
        Log.d("GoogleApiClient", "reset()");

        // clear board
        for (int a = 0; a < board.length; a++)
            board[a] = ' ';

        // The view's marks are cleared along with the board array.
        boardView.reset();

        // change phase
        phase = PHASE_WAITING;

        result = GameResult.UNFINISHED;

        canTurn = true;

        moveCount = 0;
        winningCells.clear();

        if (resetRoundsPending) {
            roundCount = 0;
            resetRoundsPending = false;
        }

        opponentGone = false;
        // The next resend then waits a full 2 seconds after a later round ends.
        restartTimer = 0;

        secondsLeft = 40;
    }

    @Override
    public void draw(float deltaTime) {
        GL10 gl = context.getGl();

        // The background colour comes from GameProgress.
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        /* Draw game board */

        boardCamera.applyProjection();

        // Alpha blending lets sprite transparency show the background through.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


        spriteBatch.begin(Assets.itemsTexture);

        boardView.draw(spriteBatch);

        spriteBatch.flush();

        gl.glDisable(GL10.GL_BLEND);


        // The HUD pass uses its own projection over the same world size.
        hudCamera.applyProjection();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        if (initializing)
            return;

        /* Draw boards marks and drawings */
        switch (phase) {
            // While a round is played only the HUD is drawn; after it ends the round-end buttons
            // are drawn too.
            case PHASE_WAITING:
                drawWaiting();
                break;

            case PHASE_GAME_FINISHED:
                drawGame(deltaTime);
                break;
        }

        gl.glDisable(GL10.GL_BLEND);
    }

    private int drawCount;
    /**
     * roundCount counts scored rounds and decides when a result dialog is shown; roundNumber
     * counts wins in endTurn.
     */
    private int roundCount;
    private int roundNumber = 1;

    @Override
    public void onResult(int event) {

        switch (event) {
            // Code 0 only unblocks input that placeMark blocked.
            case 0:
                canTurn = true;
                break;
            // Code 1 ends the turn, then unblocks input and refills the timer.
            case 1:
                endTurn();
                canTurn = true;

                secondsLeft = 40;
                break;
            // Code 2 scores the round for whichever player holds winnerIcon.
            case 2:
                roundCount++;

                Sound sound;

                if (myIcon == winnerIcon) {
                    userWins++;
                    userWinsText = userWins+"";
                    sound = Assets.coinSound;
                } else {
                    opponentWins++;
                    opponentWinsText = opponentWins+"";
                    sound = Assets.pokeSound;
                }
                Assets.playSound(sound);

                Log.d("GoogleApiClient","winCounter=" + roundCount);
                Log.d("GoogleApiClient","userWonInt=" + userWins);
                Log.d("GoogleApiClient","smartPlayerWonInt=" + opponentWins);

                // A dialog only appears from the second scored round on, and only while the scores
                // differ: 2-0 shows the won dialog, 1-1 shows none and play goes on.
                if(roundCount > 1){
                    if(userWins > opponentWins){
                        awaitingRestart = false;
                        // The dialogs are posted to the Android UI thread with runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showInterstitialAd();
                                activity.showWonDialog(activity.mode, false);
                            }

                        });

                    }
                    if(userWins < opponentWins){
                        awaitingRestart = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showInterstitialAd();
                                activity.showLostDialog(activity.mode, false);
                            }

                        });
                    }
                }
                break;
        }
    }


    @Override
    public void setGameParameters(int boardSize, int winLength) {

        Log.d("GoogleApiClient", "setGameParameters board " + boardSize + " line " + winLength);

        // basic parameter
        board = new char[boardSize * boardSize];
        // setGameParameters must run before any touch, draw or reset, since all of them read the
        // board and the view it creates.
        this.boardSize = boardSize;
        this.winLength = winLength;

        // Up to 5 cells share 972 units, leaving a margin: boardSize 3 gives 324. Larger boards
        // use the full 1080: boardSize 7 gives 154 after integer division.
        if (this.boardSize <= 5) {
            cellSize = (int) (972f / this.boardSize);
        } else {
            cellSize = 1080 / this.boardSize;
        }


        BaseGameActivity.GameMode mode = activity.mode;
        BaseGameActivity.GameMode friendMode = BaseGameActivity.GameMode.Friend;

        // reset, touch handling and drawing all need boardView, so this method must run before
        // them.
        boardView = new GameBoard2(540, screenHeight / 2, this, this.boardSize, cellSize);
    }

    @Override
    public void onPressed(GameButton button) {

        switch (button.type) {
            case 18:

                // Deletes the old round's moves first. The new "restart" child then arrives
                // through onChildAdded and runs restart on both clients.
                FirebaseDatabase.getInstance().getReference().child("games")
                        .child(gameId).setValue(null);

                FirebaseDatabase.getInstance().getReference().child("games")
                        .child(gameId).child("restart").setValue(System.currentTimeMillis());
                break;
        }

    }

    /**
     * Places my mark and sends the move to the database.
     */
    @Override
    public void onCellSelected(Mark m) {
        Log.d("GoogleApiClient", "onTurn() canTurn=" + canTurn + " myTurn=" + myTurn);

        // A move needs both unblocked input and my turn.
        if (canTurn) {
            if (myTurn) {
                placeMark(m.index, myIcon);

                // With boardSize 3, index 5 gives row 1 and column 2, stored under the key "1_2".
                int row = m.index / boardSize;
                int column = m.index % boardSize;

                // 1 for 'o' and 2 for 'x', which onChildAdded decodes back.
                int icon = (myIcon == 'o') ? 1 : 2;

                // The listener set up in setGameId also sees this write, and its empty-cell check
                // keeps the mark from being placed twice.
                FirebaseDatabase.getInstance().getReference().child("games")
                        .child(gameId).child(row + "_" + column).setValue(icon);

                Log.d("GoogleApiClient", "onTurn() row=" + row + " col=" + column);
            }
        }
    }

    @Override
    public void setGameId(final String id) {

        gameId = id;
        Log.d("GoogleApiClient", "setGameId: " + id);


        // Only one listener is kept at a time; the listener for a previous id is removed first.
        if (movesListener != null) movesRef.removeEventListener(movesListener);
        movesRef = FirebaseDatabase.getInstance().getReference().child("games").child(id);
        // On attach, onChildAdded also fires for each child already stored, so existing moves are
        // replayed onto the board.
        movesListener = movesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.getValue() == null)
                    return;
                String name = dataSnapshot.getKey();
                // A child is either "restart" or a move keyed "row_col".
                if(!name.equals("restart")) {
                    // The pattern splits on one or more underscores, so "2_1" and "2__1" both give
                    // row 2 and column 1.
                    String[] indexParts = name.split("[_]+");
                    if (indexParts.length != 2)
                        return;
                    int row;
                    int col;
                    try {
                        row = Integer.parseInt(indexParts[0]);
                        col = Integer.parseInt(indexParts[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }

                    Log.d("GoogleApiClient","onChildAdded row = "+row + " col = "+col);
                    // board is null before setGameParameters.
                    if (board == null || row < 0 || row >= boardSize || col < 0 || col >= boardSize)
                        return;

                    Integer value;
                    try {
                        value = dataSnapshot.getValue(Integer.class);
                    } catch (RuntimeException e) {
                        return;
                    }
                    if (value == null)
                        return;

                    int index = row*boardSize+col;
                    Log.d("GoogleApiClient","index= "+index);
                    // 1 becomes 'o' and any other value becomes 'x'.
                    char icon = (value == 1) ? 'o' : 'x';
                    // Only empty cells take a mark, so the echo of my own write or a repeated
                    // child changes nothing.
                    if(board[index]==' ')
                        placeMark(index, icon);
                }else{
                    // Runs on both clients whenever a restart child is added.
                    restart();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue() == null)
                    return;

                String name = dataSnapshot.getKey();
                // Restarts when the existing restart value is overwritten in place.
                if(name.equals("restart")) {
                    restart();
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("GoogleApiClient", "onChildRemoved(DataSnapshot dataSnapshot)");
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    @Override
    public void setWifiWith(final String opponentId, final String opponentName) {

        Log.d("GoogleApiClient", "setWifiWith: " + opponentId);

        // Player names are set on the Android UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setPlayerNames(CurrentUser.getUserName(), opponentName);
            }
        });

    }

    @Override
    public void dispose() {

        // Removes any data left under this game when the screen is disposed, and stops listening
        // to it.
        if (movesListener != null) movesRef.removeEventListener(movesListener);
        if (!gameId.equals(""))
            FirebaseDatabase.getInstance().getReference().child("games")
                    .child(gameId).setValue(null);

        GameProgress.saveProgress(activity);
    }

    @Override
    public void update(float deltaTime) {

        if (initializing)
            return;

        // After a finished round, the game node is cleared and the restart child is rewritten
        // every 2 seconds until a restart resets restartTimer and result, or a final dialog clears
        // awaitingRestart.
        if ((result == GameResult.DRAW) || (result == GameResult.WIN))
            if (awaitingRestart) {
                restartTimer += deltaTime;
                if (restartTimer > 2) {
                    restartTimer = 0;

                    FirebaseDatabase.getInstance().getReference().child("games")
                            .child(gameId).setValue(null);

                    FirebaseDatabase.getInstance().getReference().child("games")
                            .child(gameId).child("restart").setValue(System.currentTimeMillis());
                }
            }

        if (result == GameResult.UNFINISHED) {
            if (phase == PHASE_WAITING) {
                // The turn timer only runs while a round is being played.
                secondsLeft -= deltaTime;
                if (secondsLeft <= 0) {
                    // On timeout the round ends at once: the node is removed, and the player whose
                    // turn it was loses.
                    phase = PHASE_GAME_FINISHED;
                    {
                        if(!gameId.equals(""))
                            FirebaseDatabase.getInstance().getReference().child("games")
                                    .child(gameId).setValue(null);

                        // An empty gameId makes dispose and later timeouts skip the database
                        // removal.
                        gameId = "";

                        // running out of time on my own turn loses the round
                        if (myTurn) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showLostDialog(activity.mode, true);
                                }

                            });

                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showWonDialog(activity.mode, true);
                                }

                            });
                        }
                    }
                }

                // With secondsLeft at 35.4, intTime is 35 and 35 % 7 == 0, so a blink starts; 28,
                // 21, 14 and 7 do the same.
                int intTime = (int) secondsLeft;

                if (intTime % 7 == 0)
                    blinking = true;
            }
        }

        if (needsRefresh) {
            needsRefresh = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showInterstitialAd();
                }

            });
        }

        // Board touches during play, round-end button touches afterwards.
        switch (phase) {
            case PHASE_GAME_FINISHED:
                handleFinishedTouches(deltaTime);
                break;
            case PHASE_WAITING:
                handleTouches(deltaTime);
                break;
        }

        if (opponentGone)
            if (roundCount < 2) {

                opponentGone = false;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showAlert(activity.getResources().getString(R.string.app_name),
                                activity.getResources().getString(R.string.msg_opponent_gone));
                    }

                });
            }
    }

    @Override
    public void setMe(String me) {
        Log.d("GoogleApiClient", "setMe(String me) " + me);

        // "x" gets the first move; any other value makes me 'o' and waits for the opponent.
        if (me.equals("x")) {
            myTurn = true;
            myIcon = 'x';
        } else {
            myIcon = 'o';
            myTurn = false;
        }

    }

    private long lastTimeMillis = 0;

    @Override
    public void pause() {
        // resume uses this timestamp to charge the hidden time against the turn timer.
        lastTimeMillis = System.currentTimeMillis();

        GameProgress.saveProgress(activity);
    }

    @Override
    public void resume() {

        // Zero until the first pause, so a resume with no pause before it leaves the timer alone.
        if (lastTimeMillis > 0) {
            long totalTimePassed = System.currentTimeMillis() - lastTimeMillis;

            // subtract
            secondsLeft -= totalTimePassed / 1000.f;
        }

        GameProgress.loadProgress(activity);
    }
}
