/*
 * Runs one online round of three-by-three noughts and crosses, sharing moves through a Firebase
 * Realtime Database node under games/<gameId>. A local tap reaches onCellSelected, which fills
 * cells, tells the GameBoard and writes a row_col child whose value encodes the mark; the child
 * listener added in setGameId places those moves here, skipping cells already filled. GameBoard
 * reports finished animations through onResult, which allows taps again and calls checkGame to
 * pass the turn or end the round. setMe must run before play, as myMark and myTurn drive turns,
 * scores and HUD sprites, and setGameId must run before any move is written.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

class GameScreen4 extends Screen implements GameButton.PressListener, GameBoard.GameListener, GameListener {
    /**
     * World height in camera units, set in the constructor; board, HUD and button positions are
     * placed relative to it.
     */
    int screenHeight;
    private Vector2 touchPoint;
    /**
     * Local copy of the board, indexed row*3+col, holding 'x', 'o' or ' ' for an empty cell;
     * computeState reads only this array, not the GameBoard.
     */
    private char[] cells;
    /**
     * 2 while a round is played, 3 after a win and 4 after a draw; draw and update show and feed
     * the restart button only in phases 3 and 4.
     */
    private int phase;
    private List<GameButton> sprites;
    private GameBoard board;
    /**
     * Seconds left for the current move: set to 20 after a move and counted down in update.
     */
    private float timer;
    /**
     * Gate on local taps: cleared by placeMark and reset, set again when GameBoard reports a
     * finished animation through onResult.
     */
    private boolean canTurn;
    /**
     * Whose move it is locally; set by setMe and restart, and flipped by checkGame while the round
     * is unfinished.
     */
    private boolean myTurn;
    private GameState state;
    private int score;
    /**
     * Cached text of score, so drawHud doesn't build it each frame; refreshed whenever score
     * changes.
     */
    private String scoreText = score + "";
    private int otherScore;
    private String otherScoreText = otherScore + "";
    private int drawCount;
    private OrthoCamera camera;
    private int moveCount;
    private String gameId;
    /**
     * The moves of the game set by setGameId and their listener, removed when the screen is
     * disposed or another game id is set.
     */
    private com.google.firebase.database.DatabaseReference movesRef;
    private com.google.firebase.database.ChildEventListener movesListener;
    private StringBuilder textBuilder;
    private int lastMove;
    /**
     * 'x' or 'o' as set by setMe; after a restart the 'x' player moves first.
     */
    private char myMark;
    /**
     * When true, draw shows an owl animation advanced by spinnerTime.
     */
    private boolean spinning;
    private float spinnerTime;
    private BaseGameActivity activity;
    private SpriteBatch batch;
    private int finishedAnimations;

    /**
     * Keeps cells and the GameBoard in step and blocks taps until the board's next animation
     * callback sets canTurn again.
     */
    private void placeMark(int index, char mark) {
        cells[index] = mark;
        board.setMark(index, mark);
        canTurn = false;
    }

    private enum GameState {
        Xs, Os, DRAW, UNFINISHED
    }

    /**
     * Runs from onResult event 1, after a mark's animation ends, for either player's move. An
     * unfinished board passes the turn; a draw or win moves to phase 4 or 3, locks input and, for
     * a win, has the board show its line.
     */
    private void checkGame() {
        Log.d("GoogleApiClient", "checkGame()");
        state = computeState();
        if (state == GameState.UNFINISHED) {
            Log.d("GoogleApiClient", "UNFINISHED");
            myTurn = !myTurn;
        }
        if (state == GameState.DRAW) {
            drawCount++;
            phase = 4;
            Log.d("GoogleApiClient", "DRAW");
            canTurn = false;
        }
        // A win of the other mark is the opponent's; updateScore counts only the player's own.
        if (state == GameState.Xs) {
            if (myMark != 'x') {
                otherScore++;
                otherScoreText = "" + otherScore;
            }
            phase = 3;
            Log.d("GoogleApiClient", "Xs");
            board.showWinLine();
            canTurn = false;
        }
        if (state == GameState.Os) {
            if (myMark != 'o') {
                otherScore++;
                otherScoreText = "" + otherScore;
            }
            phase = 3;
            Log.d("GoogleApiClient", "Os");
            board.showWinLine();
            canTurn = false;
        }
    }

    /**
     * Counts a win only when the winning mark is myMark; it runs right after the local player's
     * move, before checkGame runs for that move.
     */
    private void updateScore() {
        if (computeState() == GameState.Xs) {
            if (myMark == 'x') {
                score++;
                scoreText = "" + score;
            }
        }
        if (computeState() == GameState.Os) {
            if (myMark == 'o') {
                score++;
                scoreText = "" + score;
            }
        }
    }


    /**
     * Checks the eight lines (three rows, three columns, two diagonals) for three equal non-empty
     * marks and returns the first match, e.g. x in cells 0, 1 and 2 gives Xs. Only without a
     * winner does it check for a full board.
     */
    private GameState computeState() {
        //определяем линии, по которым гарантирую победу
        int[][] chekLines = new int[8][3];
        chekLines[0] = new int[]{0, 1, 2};
        chekLines[1] = new int[]{3, 4, 5};
        chekLines[2] = new int[]{6, 7, 8};
        chekLines[3] = new int[]{0, 3, 6};
        chekLines[4] = new int[]{1, 4, 7};
        chekLines[5] = new int[]{2, 5, 8};
        chekLines[6] = new int[]{0, 4, 8};
        chekLines[7] = new int[]{2, 4, 6};

        for (int i = 0; i < 8; i++) {
            if (cells[chekLines[i][0]] == cells[chekLines[i][1]] && cells[chekLines[i][0]] == cells[chekLines[i][2]] && cells[chekLines[i][0]] != ' ') {
                if(cells[chekLines[i][0]]=='x')return GameState.Xs;
                else return GameState.Os;
            }
        }

        //если никто не победил то проверяем количество ходов, если они закончились значит ничья, если нет, то игра следует дальше
        int emptyCount = -1;
        // emptyCount starts at -1, so it is still -1 only when no cell is empty; one empty cell
        // makes it 0, and the result UNFINISHED.
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == ' ')
                emptyCount++;
        }
        return (emptyCount == -1) ? GameState.DRAW : GameState.UNFINISHED;
    }

    /**
     * The left panel shows the local score and mark, the right panel the opponent's;
     * emptyCellSprite stands for x and cellSpriteAlt for o throughout. During play it shows whose
     * move it is, on the local turn the countdown, and after a round the draw count or the winning
     * mark.
     */
    private void drawHud() {
        batch.addRect(100, screenHeight - 50, 128, 64,Assets.menuButtonMedium);
        Assets.font.drawText(batch, scoreText, 180,screenHeight - 50);
        batch.addRect(100, screenHeight - 50 - 40, 128, 32, Assets.levelButton);
        if (myMark == 'x') {
            batch.addRect(164, screenHeight - 50 - 44, 32, 32, Assets.emptyCellSprite);
        } else {
            batch.addRect(164, screenHeight - 50 - 44, 32, 32, Assets.cellSpriteAlt);
        }


        batch.addRect(376, screenHeight - 50, 128, 64,Assets.doneButton);
        Assets.font.drawText(batch, otherScoreText, 472,screenHeight - 50);
        batch.addRect(376, screenHeight - 50 - 40, 128, 32, Assets.levelButton);
        if (myMark == 'x') {
            batch.addRect(440, screenHeight - 50 - 44, 32, 32, Assets.cellSpriteAlt);
        } else {
            batch.addRect(440, screenHeight - 50 - 44, 32, 32, Assets.emptyCellSprite);
        }

        if (phase == 2) {
            if (state == GameState.UNFINISHED) {
                batch.addRect(270, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemA);
                if (myMark == 'x') {
                    if (!myTurn) {
                        batch.addRect(418, screenHeight / 2 + 300 - 30, 64, 64, Assets.cellSpriteAlt);
                    } else {
                        batch.addRect(418, screenHeight / 2 + 300 - 30, 64, 64, Assets.emptyCellSprite);
                    }
                } else {
                    if (!myTurn) {
                        batch.addRect(418, screenHeight / 2 + 300 - 30, 64, 64, Assets.emptyCellSprite);
                    } else {
                        batch.addRect(418, screenHeight / 2 + 300 - 30, 64, 64, Assets.cellSpriteAlt);
                    }
                }
            }
        }

        if (myTurn) {
            batch.addRect(270, screenHeight / 2 - 300 + 40, 256, 64, Assets.playButton);
            // delete stops at the current length, so clearing up to capacity empties the builder
            // whatever it holds; the same builder is reused every frame.
            textBuilder.delete(0, textBuilder.capacity());
            textBuilder.append((int) timer);
            Assets.font.drawText(batch, textBuilder.toString(), 260, screenHeight / 2 + 300 + 30);
        }

        if (state == GameState.DRAW) {
            batch.addRect(270, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemB);
            textBuilder.delete(0, textBuilder.capacity());
            textBuilder.append(drawCount);
            Assets.font.drawText(batch, textBuilder.toString(), 418, screenHeight / 2 + 300 - 30);
        }
        if (state == GameState.Xs) {
            batch.addRect(270, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemC);
            batch.addRect(430, screenHeight / 2 + 300 - 30, 64, 64, Assets.emptyCellSprite);
        }
        if (state == GameState.Os) {
            batch.addRect(270, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemC);
            batch.addRect(430, screenHeight / 2 + 300 - 30, 64, 64, Assets.cellSpriteAlt);
        }
    }

    /**
     * Reached when a restart child arrives from the database; x always moves first in the new
     * round, so only the x player gets myTurn.
     */
    private void restart() {
        Log.d("GoogleApiClient", "restart()");
        myTurn = myMark == 'x';
        reset();
    }

    @Override
    public void reset() {
        Log.d("GoogleApiClient", "reset()");
        // myTurn is not changed here. Only restart sets who starts.
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ' ';
        }
        board.reset();
        // Back to the play phase with input locked until onResult sets canTurn again.
        phase = 2;
        state = GameState.UNFINISHED;
        canTurn = false;
    }

    @Override
    public void draw(float deltaTime) {
        // Draws in three batches, one per texture: background, then the spinner from the network
        // menu texture, then board, HUD and buttons from the items texture; each texture change
        // needs its own begin and flush.
        GL10 gl = context.getGl();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        batch.begin(Assets.backgroundTexture);
        // Centered at (270, screenHeight / 2) with the full world size, so it covers the view; the
        // tile is picked by GameProgress.backgroundId.
        batch.addRect(540 / 2, screenHeight / 2, 540, screenHeight, Assets.backgroundTiles[GameProgress.backgroundId]);
        batch.flush();
        camera.applyProjection();


        // Alpha blending is on only for the sprite batches, so sprite and glyph transparency
        // blends over the background.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin(Assets.networkMenuTexture);
        if(spinning){
            spinnerTime+=deltaTime;
            CellRect region = Assets.owlFrames.getFrame(spinnerTime, 0);
            batch.addRect(540 / 2, screenHeight *0.2f, 100, 100,region);
        }
        batch.flush();

        batch.begin(Assets.itemsTexture);
        board.draw(batch);

        drawHud();

        // buttons are shown only after a draw (4) or a win (3)
        if (phase == 4 || phase == 3) {
            for (GameButton sprite : sprites) {
                sprite.draw(batch);
            }
        }

        batch.flush();

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void onResult(int event) {
        // Event codes, as the logs name them: 0 field animation finished, 1 mark animation
        // finished, 2 win animation finished.
        switch (event) {
            case 0:
                canTurn = true;
                Log.d("GoogleApiClient", "ID_FIELD_ANIMATION_FINISHED");
                break;
            case 1:
                Log.d("GoogleApiClient", "ID_FIGURE_ANIMATION_FINISHED");
                canTurn = true;
                // Every finished mark animation restarts the 20-second move timer and evaluates
                // the board.
                timer = 20;
                checkGame();
                break;
            case 2:
                Log.d("GoogleApiClient", "ID_WIN_ANIMATION_FINISHED");
                Log.d("GoogleApiClient", "state=" + phase);
                // This counts finished win animations. pause shows the rate dialog only after
                // more than two.
                finishedAnimations++;
                break;
        }
    }

    @Override
    public void setGameParameters(int boardWidth, int lineLength) {
        Log.d("GoogleApiClient", "setGameParameters(int board, int line)"+" board"+boardWidth+" line "+lineLength);
    }

    @Override
    public void onPressed(GameButton caller) {
        // Clearing the game node removes all move children; writing restart afterwards creates a
        // fresh child, which the listener from setGameId receives as onChildAdded and answers with
        // restart().
        if (caller.type == 18) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("games").child(gameId).setValue(null);
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("games").child(gameId).child("restart")
                    .setValue(System.currentTimeMillis());
        }
    }

    @Override
    public void onCellSelected(Mark cell) {
        Log.d("GoogleApiClient", "onTurn() canTurn=" + canTurn + " myTurn=" + myTurn);
        // myTurn keeps taps out on the opponent's turn, and canTurn keeps them out while a mark is
        // animating.
        if (canTurn && myTurn) {

            moveCount++;
            lastMove = cell.index;
            placeMark(lastMove, myMark);
            timer = 20;
            updateScore();

            // The index becomes a row_col key, e.g. index 7 gives row 2, col 1 and key 2_1; the
            // listener turns it back as row*3+col. The value is 1 for o and 2 for x.
            int row = lastMove / 3;
            int col = lastMove % 3;

            int sign = myMark == 'o' ? 1 : 2;
            // This write also reaches this screen's own listener, where the cell is already filled
            // and so is skipped.
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("games").child(gameId).child(row + "_" + col).setValue(sign);
        }
    }

    @Override
    public void setGameId(String id) {
        gameId = id;
        Log.d("GoogleApiClient", "setGameId: " + id);
        // Drops the listener on the previous game, so moves of an old game stop reaching this
        // screen.
        if (movesListener != null) movesRef.removeEventListener(movesListener);
        movesRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("games").child(id);
        movesListener = movesRef.addChildEventListener(new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                Log.d("GoogleApiClient", "onChildAdded(DataSnapshot dataSnapshot, String s)");
                if (dataSnapshot.getValue() == null) return;
                String key = dataSnapshot.getKey();
                if (key.equals("restart")) {
                    restart();
                } else {
                    // Keys other than restart must read row_col with both parts in 0..2; anything
                    // else is ignored, so other children under the game node place no mark.
                    String[] split = key.split("[_]+");
                    if (split.length < 2) return;
                    int row;
                    int col;
                    try {
                        row = Integer.parseInt(split[0]);
                        col = Integer.parseInt(split[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (row < 0 || row >= 3 || col < 0 || col >= 3) return;
                    Integer val = dataSnapshot.getValue(Integer.class);
                    if (val == null) return;
                    int value = val.intValue();
                    int index = row * 3 + col;
                    if (index >= cells.length) return;
                    // Value 1 places o and any other integer places x, matching the encoding in
                    // onCellSelected; a filled cell is left as it is, which drops the echo of a
                    // local move.
                    if (value == 1) {
                        if (cells[index] == ' ')
                            placeMark(index, 'o');
                    } else {
                        if (cells[index] == ' ')
                            placeMark(index, 'x');
                    }
                }
            }

            @Override
            public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
                // Covers a restart child whose timestamp is overwritten in place, which arrives as
                // a change rather than an addition.
                if (dataSnapshot.getValue() == null) return;
                if (dataSnapshot.getKey().equals("restart")) {
                    restart();
                }
            }

            @Override
            public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {

            }
        });
    }

    @Override
    public void setWifiWith(String opponentId, String opponentName) {
        Log.d("GoogleApiClient", "setWifiWith: " + opponentId);
    }


    @Override
    public void update(float deltaTime) {
        // The countdown runs down to 0.
        if (timer > 0) timer -= deltaTime;
        // Each touch is turned into world coordinates and given to the board; the restart button
        // only gets touches once a round has ended. An exception ends handling of the rest of this
        // frame's touches.
        List<InputSource.Touch> touchEvents = host.getInput().getTouches();
        for(int i = 0, len = touchEvents.size(); i < len; i++) {
            try {
                InputSource.Touch touchEvent = touchEvents.get(i);
                touchPoint.set(touchEvent.x, touchEvent.y);
                camera.screenToWorld(touchPoint);
                board.update(touchPoint, touchEvent.type);
                if (phase == 4 || phase == 3) {
                    for (GameButton sprite : sprites) {
                        sprite.onTouch(touchPoint, touchEvent.type);
                    }
                }
            }catch(Exception e){break;}
        }
    }

    @Override
    public void setMe(String me) {
        Log.d("GoogleApiClient", "setMe(String me) " + me);
        // x moves first, so the x player gets myTurn and anyone else becomes o and waits. The
        // toasts are posted with runOnUiThread, which runs them on the Android UI thread.
        if (me.equals("x")) {
            myTurn = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showToast("Your turn");
                }
            });

            myMark = 'x';
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showToast("Opponent's turn");
                }
            });
            myMark = 'o';
            myTurn = false;
        }
    }


    @Override
    public void dispose() {
        // Stops database callbacks into this screen, so moves no longer reach a disposed screen.
        if (movesListener != null) movesRef.removeEventListener(movesListener);
    }

    @Override
    public void pause() {
        Log.d("GoogleApiClient", "dispose()");
        // Leaving the screen deletes the whole game node, moves and restart included; gameId must
        // be set before this runs, since equals is called on it.
        if(!gameId.equals("")) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("games").child(gameId).setValue(null);
        }

        if(finishedAnimations>2){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showRateDialog();
                }
            });
        }
    }

    @Override
    public void resume() {

    }

    protected GameScreen4(SceneHost host) {
        super(host);
        activity = game;
        // The world is 540 units wide, as draw lays it out, and its height follows the surface's
        // aspect ratio.
        screenHeight = (int) ((activity.surfaceHeight / activity.surfaceWidth) * 540);
        camera = new OrthoCamera(context, 540, screenHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(context, 6000);
        textBuilder = new StringBuilder(256);
        cells = new char[9];
        // Type 18 is the restart button, which onPressed handles after a round.
        sprites = new ArrayList<>();
        sprites.add(new GameButton(270, screenHeight * 0.2f, 384, 128, 18, this));
        // The board is centered at x 270 in the 540-wide world and reports cell taps and animation
        // ends back to this screen.
        board = new GameBoard(270, screenHeight / 2, this);
    }
}
