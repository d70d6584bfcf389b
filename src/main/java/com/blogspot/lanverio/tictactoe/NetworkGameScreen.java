/*
 * Runs a two-device tic-tac-toe round over a message channel from BaseGameActivity, using text
 * messages of the form "type;data;extra". phase moves from a seed handshake (0 and 1) to play (2)
 * to a finished round (3), and update, draw and handleMessage all branch on it. Local board taps
 * reach onCellSelected, which places the mark and sends it. Peer moves arrive through
 * onStateChanged and handleMessage. GameBoard's onResult callbacks re-enable input, evaluate the
 * cells array and count scores. Resets swap symbols on both devices, so the starting side
 * alternates each round.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class NetworkGameScreen extends Screen implements GameButton.PressListener, GameBoard.GameListener, BaseGameActivity.GameEventListener {

    private BaseGameActivity session = game;

    private boolean myTurn = false;
    /**
     * Compared with the peer's seed during the handshake; the higher seed takes 'x'.
     */
    private int seed = 0;
    Random random = new Random();
    private char player;
    /**
     * A copy of the 3x3 board in row-major order, where ' ' means empty; evaluate reads only this
     * array, never the board view.
     */
    private char[] cells = new char[9];
    private GameState result = GameState.UNFINISHED;

    private int myScore = 0;
    private String myScoreText = "" + myScore;
    private int peerScore = 0;
    private String peerScoreText = "" + peerScore;
    private boolean connected = true;

    NetworkGameScreen(SceneHost host) {
        super(host);
        // Same aspect scaling as the other screens, with a fixed width of 600 world units.
        screenHeight = (int) ((session.surfaceHeight / session.surfaceWidth) * 600);
        camera = new OrthoCamera(context, 600, screenHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(context, 6000);
        buttons.add(new GameButton(300, 190, 384, 128, 18, this));
        board = new GameBoard(300, screenHeight / 2, this);
        phase = 0;
        seed = random.nextInt();
        String s = seed + "";
        result = GameState.UNFINISHED;

        for (int n = 0; n < cells.length; n++) {
            cells[n] = ' ';
        }
    }

    /**
     * Writes to both the cell array and the board view, then blocks further local moves until
     * GameBoard reports back through onResult.
     */
    private void placeSymbol(int n, char symbol) {
        cells[n] = symbol;
        board.setMark(n, symbol);
        awaitingMove = false;
    }

    private void renderEnd(float deltaTime) {
        batch.begin(Assets.itemsTexture);
        drawButtons();
        drawBoard();
        drawHud();
        batch.flush();
    }


    // Messages have the form "type;data[;extra]"
    private void handleMessage(String message) {
        // Runs of ';' count as one separator, so "2;4;x" gives ["2","4","x"]. Messages with fewer
        // than two tokens, or whose first two tokens are not integers, are dropped.
        String tokens[] = message.split("[;]+");
        if (tokens.length < 2) {
            return;
        }
        int messageType;
        int messageData;
        try {
            messageType = Integer.parseInt(tokens[0]);
            messageData = Integer.parseInt(tokens[1]);
        } catch (NumberFormatException e) {
            return;
        }
        if (messageType == 0) {
            // Equal seeds cannot decide who starts, so roll again
            if (seed == messageData) {
                seed = random.nextInt();
                session.sendMessage(0 + ";" + seed + ";" + 0);
                return;
            }
            // Example: a local seed of 5 and a peer seed of 9 make this device 'o' and wait, while
            // the peer, seeing 9 above 5, takes 'x' and moves first. The ack of type 1 then moves
            // the handshake on.
            if (seed < messageData) {
                myTurn = false;
                player = 'o';
            } else {
                myTurn = true;
                player = 'x';
            }
            phase = 1;
            session.sendMessage(1 + ";" + 0 + ";" + 0);
        }
        // Only acted on in phase 1. The echo sends the peer its own ack, and once both sides are
        // in phase 2 further acks are ignored, so the exchange stops.
        if (messageType == 1 && phase == 1) {
            session.sendMessage(1 + ";" + 0 + ";" + 0);
            phase = 2;
        }
        if (messageType == 2) {
            if (tokens.length < 3 || tokens[2].isEmpty()) {
                return;
            }
            char symbol = tokens[2].charAt(0);
            // Rejects an index off the board, an occupied cell, a symbol other than 'x' or 'o',
            // and this device's own symbol, since the peer only places the opposite one.
            if (messageData < 0 || messageData >= cells.length || cells[messageData] != ' '
                    || (symbol != 'x' && symbol != 'o') || symbol == player) {
                return;
            }
            placeSymbol(messageData, symbol);
            if (messageType == 3) {
                resetBoard();
            }
        }
        // The peer pressed its reset button; resetting here keeps both devices on swapped,
        // opposite symbols.
        if (messageType == 3) {
            resetBoard();
        }

    }

    private void handleBoardTouches(float deltaTime) {
        List<InputSource.Touch> touches = host.getInput().getTouches();
        int count = touches.size();
        InputSource.Touch touch;
        for (int i = 0; i < count; i++) {
            touch = touches.get(i);
            touchPoint.set(touch.x, touch.y);
            camera.screenToWorld(touchPoint);
            board.update(touchPoint, touch.type);
        }
    }

    private boolean playerWon = false;

    private void checkWinner() {
        // The turn passes only while the game is unfinished. A decided game moves to phase 3, and
        // playerWon is set only when the winning symbol is this device's own.
        playerWon = false;
        result = evaluate();
        if (result == GameState.UNFINISHED) {
            myTurn = !myTurn;
        }
        if (result == GameState.DRAW) {
            phase = 3;
        }
        if (result == GameState.Xs) {
            if (player == 'x') {
                playerWon = true;
            }
            phase = 3;
            board.showWinLine();
        }
        if (result == GameState.Os) {
            if (player == 'o') {
                playerWon = true;
            }
            phase = 3;
            board.showWinLine();
        }
    }

    private GameState evaluate() {
        // Eight lines to check: three rows, three columns and two diagonals of the row-major cell
        // indices.
        int winningCombinations[][] = new int[8][3];
        winningCombinations[0] = new int[]{0, 1, 2};
        winningCombinations[1] = new int[]{3, 4, 5};
        winningCombinations[2] = new int[]{6, 7, 8};
        winningCombinations[3] = new int[]{0, 3, 6};
        winningCombinations[4] = new int[]{1, 4, 7};
        winningCombinations[5] = new int[]{2, 5, 8};
        winningCombinations[6] = new int[]{0, 4, 8};
        winningCombinations[7] = new int[]{2, 4, 6};

        for (int row = 0; row < winningCombinations.length; row++) {
            if (cells[winningCombinations[row][0]] == cells[winningCombinations[row][1]] && cells[winningCombinations[row][0]] == cells[winningCombinations[row][2]] && cells[winningCombinations[row][0]] != ' ') {
                if (cells[winningCombinations[row][0]] == 'x') {
                    return GameState.Xs;
                } else {
                    return (GameState.Os);
                }
            }
        }
        // Starting at -1 keeps the count at -1 only when no cell is empty; one empty cell gives 0
        // and UNFINISHED. Wins are checked first, so a full board with a line counts as a win, not
        // a draw.
        int sumEmpty = -1;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == ' ') {
                sumEmpty++;
            }
        }
        if (sumEmpty == -1) {
            return GameState.DRAW;
        } else {
            return GameState.UNFINISHED;
        }
    }


    private OrthoCamera camera;
    private Vector2 touchPoint;
    private SpriteBatch batch;
    int screenHeight = 960;
    /**
     * 0 and 1 are the handshake, 2 is play and 3 is a finished round; draw shows only the
     * background before phase 2.
     */
    private int phase = 0;

    private void drawButtons() {
        for (GameButton button : buttons) {
            button.draw(batch);
        }
    }

    private void drawBoard() {
        board.draw(batch);
    }

    private void drawHud() {
        // The left panel holds this device's score and the right panel the peer's. The symbol
        // icons under them swap depending on which symbol this device plays.
        batch.addRect(100, screenHeight - 50, 128, 64, Assets.menuButtonMedium);
        Assets.font.drawText(batch, myScoreText, 180, screenHeight - 50);
        batch.addRect(100, screenHeight - 50 - 40, 128, 32, Assets.levelButton);
        if (player == 'x') {
            batch.addRect(164, screenHeight - 50 - 44, 32, 32, Assets.emptyCellSprite);
        } else {
            batch.addRect(164, screenHeight - 50 - 44, 32, 32, Assets.cellSpriteAlt);
        }

        batch.addRect(436, screenHeight - 50, 128, 64, Assets.doneButton);
        Assets.font.drawText(batch, peerScoreText, 532, screenHeight - 50);
        batch.addRect(436, screenHeight - 50 - 40, 128, 32, Assets.levelButton);
        if (player == 'x') {
            batch.addRect(500, screenHeight - 50 - 44, 32, 32, Assets.cellSpriteAlt);
        } else {
            batch.addRect(500, screenHeight - 50 - 44, 32, 32, Assets.emptyCellSprite);
        }
        // During play, the indicator shows the symbol due to move: emptyCellSprite when 'x' is due
        // and cellSpriteAlt when 'o' is due, matching the icons in the result banners below.
        if (phase == 2 && result == GameState.UNFINISHED) {
            batch.addRect(300, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemA);
            if (player == 'x') {
                if (!myTurn) {
                    batch.addRect(448, screenHeight / 2 + 300 - 30, 64, 64, Assets.cellSpriteAlt);
                } else {
                    batch.addRect(448, screenHeight / 2 + 300 - 30, 64, 64, Assets.emptyCellSprite);
                }
            } else {
                if (!myTurn) {
                    batch.addRect(448, screenHeight / 2 + 300 - 30, 64, 64, Assets.emptyCellSprite);
                } else {
                    batch.addRect(448, screenHeight / 2 + 300 - 30, 64, 64, Assets.cellSpriteAlt);
                }
            }
        }

        if (result == GameState.DRAW) {
            batch.addRect(300, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemB);
        }
        if (result == GameState.Xs) {
            batch.addRect(300, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemC);
            batch.addRect(460, screenHeight / 2 + 300 - 30, 64, 64, Assets.emptyCellSprite);
        }
        if (result == GameState.Os) {
            batch.addRect(300, screenHeight / 2 + 300 - 30, 256, 64, Assets.menuItemC);
            batch.addRect(460, screenHeight / 2 + 300 - 30, 64, 64, Assets.cellSpriteAlt);
        }
    }

    private void drawPlaying() {
        batch.begin(Assets.itemsTexture);
        drawHud();
        drawBoard();
        batch.flush();
    }

    private void resetBoard() {
        for (int n = 0; n < cells.length; n++) {
            cells[n] = ' ';
        }
        // Swapping symbols alternates who starts, because 'x' always gets the first turn; the peer
        // swaps too when it handles the matching type 3 message.
        if (player == 'x') {
            player = 'o';
            myTurn = false;
        } else {
            player = 'x';
            myTurn = true;
        }
        board.reset();
        phase = 2;
        result = GameState.UNFINISHED;
        awaitingMove = false;
    }

    /**
     * Entries are "deviceName;myScore;peerScore". Any entry for this device is removed before
     * the new one is added, leaving one entry per device.
     */
    private void saveScore() {
        // Entries are split on ';' and matched on the first field, the device name.
        if (GameProgress.savedDevices == null) {
            GameProgress.savedDevices = new HashSet<>();
            GameProgress.savedDevices.add(session.connectedDeviceName + ";" + myScore + ";" + peerScore);
        } else {
            for (String info : GameProgress.savedDevices) {
                String infoparse[] = info.split("[;]+");
                if (infoparse[0].equals("" + session.connectedDeviceName)) {
                    GameProgress.savedDevices.remove(info);
                    // The break is needed because removing from the HashSet and then continuing
                    // the for-each would throw ConcurrentModificationException.
                    break;
                }
            }
            GameProgress.savedDevices.add(session.connectedDeviceName + ";" + myScore + ";" + peerScore);
        }
    }


    private void handleButtonTouches() {
        List<InputSource.Touch> touches = host.getInput().getTouches();
        int count = touches.size();
        InputSource.Touch touch;
        for (int i = 0; i < count; i++) {
            touch = touches.get(i);
            touchPoint.set(touch.x, touch.y);
            camera.screenToWorld(touchPoint);
            for (GameButton mb : buttons) {
                mb.onTouch(touchPoint, touch.type);
            }
        }
    }

    private float timer = 0;

    @Override
    public void draw(float deltaTime) {
        GL10 gl = context.getGl();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batch.begin(Assets.backgroundTexture);
        batch.addRect(300, screenHeight / 2, 600, screenHeight, Assets.backgroundTiles[GameProgress.backgroundId]);
        batch.flush();
        camera.applyProjection();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        switch (phase) {
            case 3:
                renderEnd(deltaTime);
                break;
            case 2:
                drawPlaying();
                break;
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void update(float deltaTime) {
        // A lost connection leaves this screen on the next update, whatever the phase.
        if (!connected) {
            host.setScene(new GameScreen3(host));
            return;
        }

        switch (phase) {
            case 2:
                handleBoardTouches(deltaTime);
                break;
            case 3:
                handleButtonTouches();
                break;
            case 0:
            case 1:
                // Resend the seed every second until the peer answers
                timer += deltaTime;
                // The timer is reset rather than reduced, so at most one seed goes out per update,
                // even after a long frame.
                if (timer > 1) {
                    session.sendMessage(0 + ";" + seed + ";" + 0);
                    timer = 0;
                }
                break;
        }
    }

    @Override
    public void onPressed(GameButton button) {
        // Type 18 is the button drawn in phase 3. It resets the board locally and sends type 3 so
        // the peer does the same.
        if (button.type == 18) {
            resetBoard();
            session.sendMessage(3 + ";" + 0 + ";" + 0);
        }
    }

    private enum GameState {Xs, Os, DRAW, UNFINISHED}


    private GameBoard board = null;
    private List<GameButton> buttons = new ArrayList<>();

    @Override
    public void onCellSelected(Mark mark) {
        // Accepts a tap only on this device's turn and once the board has re-enabled input; the
        // move goes out as "2;index;symbol".
        if (awaitingMove && myTurn) {
            placeSymbol(mark.index, player);
            session.sendMessage(2 + ";" + mark.index + ";" + player);
        }
    }

    @Override
    public void dispose() {
        GameProgress.saveProgress(session);
    }

    @Override
    public void pause() {
        GameProgress.saveProgress(session);
    }

    @Override
    public void resume() {
        GameProgress.loadProgress(session);
    }

    private boolean awaitingMove = false;

    @Override
    public void onResult(int event) {
        // Events 0 and 1 both re-enable input, and event 1 also evaluates the cells, which passes
        // the turn or ends the round. Event 2 credits the round's winner.
        switch (event) {
            case 0:
                awaitingMove = true;
                break;
            case 1:
                awaitingMove = true;
                checkWinner();
                break;
            case 2:
                // A win that is not this device's counts for the peer.
                if (playerWon) {
                    myScore++;
                    myScoreText = myScore + "";
                } else {
                    peerScore++;
                    peerScoreText = peerScore + "";
                }
                // Scores are saved only while connected.
                if (connected) {
                    saveScore();
                }
                break;
        }
    }

    @Override
    public void onStateChanged(int state, int data, String message) {
        // State 1 carries the connection status in data: 3 marks connected, 0 and 1 mark
        // disconnected, and 2 changes nothing. State 2 delivers a peer message.
        switch (state) {
            case 1:
                switch (data) {
                    case 3:
                        connected = true;
                        break;
                    case 2:
                        break;
                    case 1:
                    case 0:
                        connected = false;
                        break;
                }
                break;
            case 2:
                handleMessage(message);
                break;
        }
    }

    @Override
    public void onRequestResult(int resultCode) {

    }


}
