/*
 * Runs a tic-tac-toe screen where a human plays either a friend or a learning computer player,
 * whose move weights are loaded from asset files and adjusted after each game. Each frame, update
 * sends touches to the board while a game is in play, or to the buttons after it ends, and draw
 * renders the board, score line and sliding banners using the same phase split. A cell tap or a
 * computer move writes into the shared cells array. endTurn then judges the board and either
 * passes the turn or rewards the learner, and the board's result callback updates the win, loss
 * and level counters kept through GameProgress.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class TicTacToeView extends Screen implements GameButton.PressListener, GameBoard.GameListener{

    /**
     * Buttons are drawn and touched only in the post-game phase; the constructor adds one, of type
     * 18, which restarts the board.
     */
    private ArrayList<GameButton> buttons = new ArrayList<GameButton>();
    private OrthoCamera camera;
    private Vector2 touchPoint;
    private SpriteBatch batch;

    /**
     * World height in camera units; it starts at 960, and the constructor replaces it with 600
     * times the surface's height over width, so the world stays 600 units wide.
     */
    int height = 960;
    /**
     * Board contents in row-major order, index 0 top-left to 8 bottom-right, holding ' ' for
     * empty, 'x' or 'o'; evaluateBoard and BoardState snapshots read it.
     */
    private char[] cells = new char[9];
    private Result result = Result.UNFINISHED;
    private enum Result { Xs, Os, DRAW, UNFINISHED };
    /**
     * Number of weighted slots chooseMove spreads over the nine cells; each computer mode sets its
     * own value in the constructor.
     */
    private int aiIterations = 50;
    /**
     * Factor by which each earlier move of a game receives a smaller reward in rewardMove.
     */
    private double learningRate = 0.65;
    /**
     * Fraction of extra random entries that chooseMove adds to its candidate pool on top of the
     * weighted ones.
     */
    private float explorationRate = 0.3f;

    /**
     * Count of filled level markers, 0 to 7, loaded from GameProgress for the current mode and
     * saved back in dispose.
     */
    int level = 0;
    private boolean vsComputer = true;

    private BaseGameActivity activity;

    private MessageSprite effect = new MessageSprite();

    private boolean ready;
    private int xWins = 0;
    private String xWinsText = ":" + xWins;
    private int oWins = 0;
    private String oWinsText = ":" + oWins;


    /**
     * The learning player whose moves processTouches makes and whose weights endTurn rewards; when
     * both marks are learners, resetBoard swaps it between xPlayer and oPlayer.
     */
    private SmartPlayer currentPlayer;
    private SmartPlayer xPlayer;
    private SmartPlayer oPlayer;

    /**
     * Set when onResult receives code 0 or 1, and cleared by placeMark once ready and by
     * resetBoard, so each callback allows one move.
     */
    private boolean awaitingInput = false;
    /**
     * Mark to be placed next; resetBoard sets it to 'x', and endTurn flips it only while the game
     * is unfinished.
     */
    private char currentMark = 'x';

    CellRect markImage = Assets.starIcon;
    CellRect lockedImage = Assets.starIconEmpty;
    private String levelText = "";

    private Random random;

    private ArrayList<Integer> scratch;

    boolean statsDirty = false;

    /**
     * Requests an interstitial ad on the next update and hides the buttons until then; set on
     * reaching the seventh level and on every third level advance.
     */
    private boolean needsRefresh = false;
    private int drawCount = 0;
    private boolean loading = true;
    private int losses;
    private String lossText = ""+losses;
    private int wins;
    private String winText = ""+wins;
    /**
     * While true, the level banner slides into view; resetBoard lowers it and clears level after a
     * completed run of seven.
     */
    private boolean panelRaised = false;
    private int levelsPlayed;
    /**
     * Outcome of the last game from the learning player's side, set in endTurn and read when the
     * board reports code 2.
     */
    private boolean playerWon;
    private boolean playerLost;
    private boolean shaking = false;
    /**
     * Current y of the sliding level banner, moved 5 units per frame in drawHud.
     */
    private int panelY;
    private int bottomY;
    /**
     * Reused to format the draw count each frame instead of building a new string builder.
     */
    private StringBuilder scoreBuilder;
    /**
     * Frames the bottom banner has rested in place while shaking; after more than 60, the banner
     * slides back out.
     */
    private int shakeTicks;

    /**
     * Builds the camera, batch and restart button, applies the mode's learning settings and icons,
     * creates the learning players and loads their weights, then makes the board. The board must
     * exist before resetBoard, which calls board.reset and picks the starting player. loading
     * stays true until the end, so update and draw skip the game logic in the meantime.
     */
    TicTacToeView(SceneHost sceneHost)
    {
        super(sceneHost);
        scratch = new ArrayList<Integer>();
        panelY = height + 64;
        bottomY = height + 64;
        scoreBuilder = new StringBuilder(256);
        shakeTicks = 0;

        loading = true;
        activity = game;
        random = new Random();

        height = (int)((activity.surfaceHeight/activity.surfaceWidth) * 600);
        camera = new OrthoCamera(context, 600, height);
        touchPoint = new Vector2();
        batch = new SpriteBatch(context, 6000);

        // Restart button centred horizontally at one fifth of the height; its type 18 routes to
        // resetBoard in onPressed.
        buttons.add(new GameButton(300, height * 0.2f, 384, 128, 18, this ));
        if(activity.mode == BaseGameActivity.GameMode.Easy){
            learningRate = 0.65f;
            aiIterations = 90;
            explorationRate = 0.75f;
            level = GameProgress.starsEasy;
            if(GameProgress.winStars == null){
                levelText = ""+0;
            }else {
                levelText = ""+GameProgress.winStars.size();
            }
        }
        if(activity.mode == BaseGameActivity.GameMode.Medium){
            learningRate = 0.65f;
            aiIterations = 40;
            explorationRate = 0.3f;
            level = GameProgress.starsMedium;
            markImage = Assets.rubyIcon;
            lockedImage = Assets.rubyIconEmpty;
            if(GameProgress.winRuby == null){
                levelText = ""+0;
            }else {
                levelText = ""+GameProgress.winRuby.size();
            }
        }
        if(activity.mode == BaseGameActivity.GameMode.Hard){
            learningRate = 0.65f;
            aiIterations = 90;
            explorationRate = 0.05f;
            level = GameProgress.starsHard;
            markImage = Assets.diamondMarker;
            lockedImage = Assets.diamondMarkerEmpty;
            if(GameProgress.winDiamond == null){
                levelText = ""+0;
            }else {
                levelText = ""+GameProgress.winDiamond.size();
            }
        }

        // Every mode except Friend plays against the learner, which turns on level markers, mode
        // counts and sounds.
        if(activity.mode != activity.mode.Friend) {
            vsComputer = true;
        }else {
            vsComputer = false;
        }

        // playMark picks which marks the learner plays: 2 makes both marks learners, each loading
        // its own file; 0 makes it play 'o', and 1 makes it play 'x'. loadPlayerData fills
        // currentPlayer, so currentPlayer must be assigned before each call.
        if(GameProgress.playMark == 2){
            currentPlayer = new SmartPlayer('x');
            loadPlayerData('x');
            xPlayer = currentPlayer;
            currentPlayer = new SmartPlayer('o');
            loadPlayerData('o');
            oPlayer = currentPlayer;
        }
        if(GameProgress.playMark == 0){
            currentPlayer = new SmartPlayer('o');
            new RandomPlayer('x');
            loadPlayerData('o');
        }
        if(GameProgress.playMark == 1){
            currentPlayer = new SmartPlayer('x');
            new RandomPlayer('o');
            loadPlayerData('x');
        }

        // Board centred in the world; this view receives its cell and result callbacks.
        board = new GameBoard(300, height / 2, this);
        // For playMark 2, currentPlayer is oPlayer at this point, so this first reset swaps in
        // xPlayer to start.
        resetBoard();

        ready = true;
        loading = false;
    }
    /**
     * Reads the mark's asset file as a flat run of big-endian ints into the current player's
     * weight table. Any exception is logged, the table keeps the records stored so far, and
     * lookupState fills in missing states later.
     */
    private void loadPlayerData(char mark)
    {
        try
        {
            InputStream is;
            if (mark == 'o')
                is =  activity.getApplicationContext().getAssets().open("smartplayer_o.dat");
            else
                is =  activity.getApplicationContext().getAssets().open("smartplayer_x.dat");

            Vector<Integer> data = new Vector<Integer>();
            DataInputStream dis = new DataInputStream(is);
            while(dis.available() > 0)
                data.add(dis.readInt());
            if ( is != null )
                is.close();
            dis.close();
            // The same two buffers are reused for every record; this works because the BoardState
            // and Weights constructors copy the values out.
            char[] cells = new char[9];
            int[] weights = new int[9];
            int i = 0;
            // each record: 9 board cells followed by 9 move weights
            while(i < data.size())
            {
                for (int j = 0; j < 9; ++j, ++i)
                    cells[j] = (char) data.get(i).intValue();
                for (int j = 0; j < 9; ++j, ++i)
                    weights[j] = data.get(i).intValue();
                // A truncated last record throws inside the loops before this put, so only
                // complete records are stored.
                currentPlayer.weights.put(new BoardState(cells), new Weights(weights));
            }
        }
        catch (Exception e)
        {
            Log.e("TTT", e.toString(), e);
        }
    }
    /**
     * Writes a move into cells and, once ready, onto the board. With ready set, the cells entry
     * takes currentMark rather than mark; callers pass currentMark or move only on the learner's
     * own turn, so the two agree. A board cell is flagged selected when the placed mark equals the
     * learning player's mark.
     */
    private void placeMark(int index, char mark)
    {
        if (ready)
        {
            cells[index] = currentMark;
            board.setMark(index, mark);
            // Clearing this stops a second move until onResult sets it again.
            awaitingInput = false;
        }
        else
            cells[index] = mark;

        for(Mark m : board.cells)
        {
            if(m.index == index && mark == currentPlayer.mark)
                m.selected = true;
        }
    }

    /**
     * Post-game frame: the restart button unless an ad is pending, then the board and the heads-up
     * display.
     */
    private void drawScreen(float delta)
    {
        drawPanels();
        drawBoard();
        drawHud();
    }

    /**
     * Playing-phase input: each touch is converted to world coordinates, passed to the board for
     * cell selection and used to place the touch effect. Any exception ends the loop for this
     * frame, dropping the later touches.
     */
    private void processTouches(float delta)
    {
        List<InputSource.Touch> touches = host.getInput().getTouches();

        for(int i = 0, len = touches.size(); i < len; ++i ) {
            try {
                InputSource.Touch event = touches.get(i);
                touchPoint.set(event.x, event.y);
                camera.screenToWorld(touchPoint);
                board.update(touchPoint, event.type);
                effect.show(touchPoint.x, touchPoint.y);
            } catch (Exception e) {
                break;
            }
        }
        // Outside Friend mode, once the board awaits input on the learner's turn, the learner
        // moves at once and the turn ends in the same frame.
        if (activity.mode != activity.mode.Friend)
            if(awaitingInput)
                if(currentMark == currentPlayer.mark)
                {
                    currentPlayer.learnMove();
                    endTurn();
                }
    }

    private GameBoard board;

    /**
     * Called after the learning player loses. Raises level up to 7 and, against the computer, adds
     * one to the mode's collected count shown in levelText. Reaching 7 raises the banner, requests
     * an ad and posts the mode's collected total to the leaderboard on the UI thread. Each
     * increase of levelsPlayed that lands on a multiple of 3, such as 3, 6 or 9, also requests an
     * ad.
     */
    private void advanceLevel()
    {
        if(level < 7)
        {
            ++level;
            ++levelsPlayed;
            if(vsComputer){
                Assets.playSound(Assets.coinSound);
            }
        }

        if(vsComputer) {
            if (activity.mode == activity.mode.Easy) {
                levelText = "" + GameProgress.updateStars(1);
            }
            if (activity.mode == activity.mode.Medium) {
                levelText = "" + GameProgress.updateRubies(1);
            }
            if (activity.mode == activity.mode.Hard) {
                levelText = "" + GameProgress.updateDiamonds(1);
            }
        }

        if(level == 7) {
            Assets.playSound(Assets.nextLevelSound);
            panelRaised = true;
            needsRefresh = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int points = 0;
                    if (activity.mode == activity.mode.Easy)
                        points = GameProgress.winStars.size();

                    if (activity.mode == activity.mode.Medium)
                        points = GameProgress.winRuby.size();

                    if (activity.mode == activity.mode.Hard)
                        points = GameProgress.winDiamond.size();

                    activity.updateLeaderboard(points);
                }
            });
            shaking = false;
        }

        if(levelsPlayed > 0 && levelsPlayed % 3 == 0)
            needsRefresh = true;
    }
    /**
     * Judges the board after a move. An unfinished game only passes the turn, and a draw ends the
     * phase and is counted. A win ends the phase, shows the winning line, is counted per mark, and
     * rewards the learner's move history with +20 if its mark won or -20 otherwise.
     */
    private void endTurn()
    {
        // Reset first so that an unfinished or drawn game never carries an earlier win or loss
        // into onResult.
        playerWon = false;
        playerLost = false;
        result = evaluateBoard();
        if (result == Result.UNFINISHED)
            if (currentMark == 'x')
                currentMark = 'o';
            else
                currentMark = 'x';

        if (result == Result.DRAW)
        {
            phase = PHASE_POST;
            drawCount++;
        }

        if (result == Result.Xs)
        {
            if (currentPlayer.mark == 'x')
            {
                currentPlayer.rewardMove(20);
                playerWon = true;
            }
            else
            {
                currentPlayer.rewardMove(-20);
                playerLost = true;
            }

            phase = PHASE_POST;
            board.showWinLine();
            ++xWins;
            xWinsText = ":" + xWins;
        }

        if (result == Result.Os)
        {
            if (currentPlayer.mark == 'o')
            {
                currentPlayer.rewardMove(20);
                playerWon = true;
            }
            else
            {
                currentPlayer.rewardMove(-20);
                playerLost = true;
            }

            phase = PHASE_POST;
            board.showWinLine();
            ++oWins;
            oWinsText = ":" + oWins;
        }
    }

    /**
     * Returns the owner of the first complete line, checking rows, then columns, then diagonals;
     * otherwise it returns a draw only when no cell is empty.
     */
    private Result evaluateBoard()
    {
        // | 0 | 1 | 2 |
        // | 3 | 4 | 5 |
        // | 6 | 7 | 8 |
        int[][] matchTemplates = new int[8][];
        matchTemplates[0] = new int[]{0, 1, 2};
        matchTemplates[1] = new int[]{3, 4, 5};
        matchTemplates[2] = new int[]{6, 7, 8};
        matchTemplates[3] = new int[]{0, 3, 6};
        matchTemplates[4] = new int[]{1, 4, 7};
        matchTemplates[5] = new int[]{2, 5, 8};
        matchTemplates[6] = new int[]{0, 4, 8};
        matchTemplates[7] = new int[]{2, 4, 6};

        // Three equal cells form a line only if they are not ' ', so an empty row never counts as
        // a win.
        for (int i = 0; i < matchTemplates.length; ++i)
            if (cells[matchTemplates[i][0]] == cells[matchTemplates[i][1]] &&
                    cells[matchTemplates[i][0]] == cells[matchTemplates[i][2]] &&
                    cells[matchTemplates[i][0]] != ' ')
                return (cells[matchTemplates[i][0]] == 'x') ? Result.Xs : Result.Os;

        // Starts at -1 so it stays -1 only when no cell is empty: one empty cell gives 0 and
        // UNFINISHED, and a full board gives DRAW.
        int availableMoves = -1;
        for (int i = 0; i < cells.length; ++i)
            if (cells[i] == ' ')
                ++availableMoves;

        if (availableMoves == -1)
            return Result.DRAW;
        else
            return Result.UNFINISHED;
    }

    /**
     * In the playing phase, touches go to the board; in the post phase, they go to the buttons,
     * and the restart button is drawn.
     */
    final static int PHASE_PLAYING       = 0;
    final static int PHASE_POST          = 1;

    private int phase;

    /**
     * Buttons are hidden on frames where an interstitial ad request is pending.
     */
    private void drawPanels(){
        if(!needsRefresh){
            for(GameButton gameButton : buttons)
                gameButton.draw(batch);
        }
    }

    private void drawBoard(){
        board.draw(batch);
    }

    /**
     * Draws the score line, turn and result banners, level markers and the two sliding banners
     * into the batch. It also advances the slide positions on each call, so the slide speed
     * follows the frame rate.
     */
    private void drawHud()
    {
            if (vsComputer) {
                batch.addRect(240 - 4, height - 64 - 5, 80, 80, markImage);
                Assets.font.drawText(batch, levelText, 300 + 15, height - 64 - 5);
            }
        batch.addRect(50, height - 50, 64, 32, Assets.menuButtonMedium);
        Assets.font.drawText(batch, lossText, 50 + 50, height - 50);

        batch.addRect(50 + 30, height - 50 - 40, 128, 32, Assets.levelButton);
        // The two score slots swap their mark icons according to which mark the learner plays.
        if (currentPlayer.mark == 'o')
            batch.addRect(50 + 30 + 36, height - 50 - 44, 32, 32, Assets.emptyCellSprite);
        else
            batch.addRect(50 + 30 + 36, height - 50 - 44, 32, 32, Assets.cellSpriteAlt);

        if(vsComputer)
            batch.addRect(468, height - 50, 64, 32, Assets.pauseButton);
        else
            batch.addRect(436, height - 50, 64, 32, Assets.doneButton);
        Assets.font.drawText(batch, winText, 450 + 50, height - 50);

        batch.addRect(450 + 50, height - 50 - 40, 128, 32, Assets.levelButton);
        if (currentPlayer.mark == 'o')
            batch.addRect(450 + 86, height - 50 - 44, 32, 32, Assets.cellSpriteAlt);
        else
            batch.addRect(450 + 86, height - 50 - 44, 32, 32, Assets.emptyCellSprite);


        // During play, the header shows whose turn it is, plus the play sprite while the board
        // awaits input.
        if(phase == PHASE_PLAYING && result == Result.UNFINISHED){

            batch.addRect(300, height /2 + 300 - 40, 256, 64, Assets.menuItemA);

            if(currentMark == 'x')
                batch.addRect(300 + 138, height/2 + 300 - 40, 64, 64, Assets.emptyCellSprite);
            else
                batch.addRect(300 + 138, height/2 + 300 - 40, 64, 64, Assets.cellSpriteAlt);

            if(awaitingInput)
                batch.addRect(300, height /2 - 300 + 40, 256, 64, Assets.playButton);
        }

        if(result == Result.DRAW){
            batch.addRect(300, height /2 + 300 - 40, 256, 64, Assets.menuItemB);

            // StringBuilder.delete clamps its end to the current length, so passing the capacity
            // empties the builder.
            scoreBuilder.delete(0, scoreBuilder.capacity());
            scoreBuilder.append(drawCount);
            Assets.font.drawText(batch, scoreBuilder.toString(), 300 + 148, height /2 + 300 - 40);
        }
        else if(result == Result.Xs){
            batch.addRect(300, height /2 + 300 - 40, 256, 64, Assets.menuItemC);
            batch.addRect(300 + 160, height/2 + 300 - 40, 64, 64, Assets.emptyCellSprite);
        }
        else if(result == Result.Os){
            batch.addRect(300, height /2 + 300 - 40, 256, 64, Assets.menuItemC);
            batch.addRect(300 + 160, height/2 + 300 - 40, 64, 64, Assets.cellSpriteAlt);
        }

        if(vsComputer) {
            // Seven slots, with the first level of them filled: with level 3, slots 0 to 2 show
            // markImage and slots 3 to 6 show lockedImage.
            for (int i = 0; i < 7; ++i) {
                if (i + 1 > level)
                    batch.addRect(i * 64 + 84, height - 150, 64, 64, lockedImage);
                else
                    batch.addRect(i * 64 + 84, height - 150, 64, 64, markImage);
            }
        }

        // slide the level panel in or out
        if(panelRaised) {
            // Raised, the banner steps 5 units a frame toward height / 2 + 270; lowered, it steps
            // back toward height + 64. With height 960 it goes from 1024 to 749 in 55 frames.
            if (panelY > height / 2 + 300 - 30)
                panelY -= 5;
        }
        else{
            if(panelY < height + 64)
                panelY += 5;
        }
        batch.addRect(300, panelY, 512, 64, Assets.cellPieceX);
        batch.addRect(300, panelY, 512, 64, Assets.titleBanner);

        // While shaking, the bottom banner steps toward height - 32 and then holds; on the 61st
        // held frame shaking ends, and the banner slides back.
        if(shaking){
            if(bottomY > height - 32)
                bottomY -= 5;
            else
                ++shakeTicks;

           if(shakeTicks > 60){
               shaking = false;
               shakeTicks = 0;
           }

        }
        else{
            if(bottomY < height + 64)
                bottomY += 5;
        }
        batch.addRect(300, bottomY, 512, 64, Assets.cellPieceX);
        batch.addRect(300 - 230, bottomY, 50, 50, markImage);
        batch.addRect(300, bottomY, 512, 64, Assets.bannerWide);
    }

    /**
     * Playing-phase frame: the display and the board, without the buttons.
     */
    private void drawGame()
    {
        drawHud();
        drawBoard();
    }

    /**
     * Clears the cells and the board for a new game with 'x' to move. For playMark 2, the learner
     * role alternates between the two players each game. A banner raised by the seventh level also
     * resets level to 0 here.
     */
    private void resetBoard()
    {
        for (int i = 0; i < cells.length; ++i)
            cells[i] = ' ';
        currentMark = 'x';
        board.reset();
        phase = PHASE_PLAYING;
        result = Result.UNFINISHED;
        awaitingInput = false;
        if (GameProgress.playMark == 2)
            currentPlayer = currentPlayer.mark == 'x' ? oPlayer : xPlayer;
        // A reward reaches back only through this game's moves.
        currentPlayer.history.clear();
        if (panelRaised) {
            level = 0;
            panelRaised = false;
        }
        shaking = false;

    }
    /**
     * Post-game input: touches go only to the buttons, so taps cannot reach board cells after a
     * game ends; any exception ends the loop for the frame.
     */
    private void updateTouches(){
        List<InputSource.Touch> touches = host.getInput().getTouches();

        for(int i = 0, len = touches.size(); i < len; ++i ){
            try {
                InputSource.Touch event = touches.get(i);
                touchPoint.set(event.x, event.y);
                camera.screenToWorld(touchPoint);
                for (GameButton gameButton : buttons) {
                    gameButton.onTouch(touchPoint, event.type);
                }
                effect.show(touchPoint.x, touchPoint.y);
            }catch (Exception e){
                break;
            }
        }

    }

    /**
     * Clears to the GameProgress background colour and sets up blending every frame; while
     * loading, nothing else is drawn. Otherwise the phase decides which parts go into a single
     * batch, which is flushed at the end.
     */
    @Override
    public void draw(float deltaTime) {

        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        camera.applyProjection();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        if(loading)
            return;
        batch.begin(Assets.itemsTexture);

            switch (phase) {
                case PHASE_PLAYING:
                    drawGame();
                    break;
                case PHASE_POST:
                    drawScreen(deltaTime);
                    break;
            }

        batch.flush();
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Board callback: codes 0 and 1 allow a move, and code 2 settles the finished game. When the
     * learner lost, the loss is counted and a level advances, with a rate prompt if GameProgress
     * reports enough wins. When it won, one level is removed if any remain, and the mode's count
     * drops by one. A draw sets neither flag, and other codes are ignored.
     */
    @Override
    public void onResult(int i) {
        switch (i)
        {
            case 0:
            case 1:
                awaitingInput = true;
                break;
            case 2:
                if(playerLost) {
                    ++losses;
                    lossText = "" + losses;
                    advanceLevel();
                    statsDirty = true;

                    if(GameProgress.hasEnoughWins()){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showRateDialog();
                            }
                        });
                    }
                }
                if(playerWon) {
                    ++wins;
                    winText = "" + wins;

                    // level never drops below 0; at 0, a learner win only adds to wins.
                    if(level > 0) {
                        --level;
                        if(vsComputer) {
                            Assets.playSound(Assets.pokeSound);
                        }
                        if(vsComputer){
                            if (activity.mode == activity.mode.Easy) {
                                levelText = "" + GameProgress.updateStars(-1);
                            }
                            if (activity.mode == activity.mode.Medium) {
                                levelText = "" + GameProgress.updateRubies(-1);
                            }
                            if (activity.mode == activity.mode.Hard) {
                                levelText = "" + GameProgress.updateDiamonds(-1);
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Button types: 18 restarts the board, 19 returns to the main menu and 21 goes back to the
     * playing phase; other types are ignored.
     */
    @Override
    public void onPressed(GameButton button){

        switch (button.type) {
            case 18:
                resetBoard();
                break;
            case 19:
                host.setScene(new MainMenuScreen(host));
                break;
            case 21:
                phase = PHASE_PLAYING;
                break;
        }

    }
    @Override
    public void onCellSelected(Mark m){
        // Against the computer a tap places nothing on the computer's turn.
        if(awaitingInput && (activity.mode == activity.mode.Friend || currentMark != currentPlayer.mark)) {
            placeMark(m.index, currentMark);
            endTurn();
        }
    }

    /**
     * Saves the level for the current mode; a completed run of 7 is stored as 0, so the next
     * session starts with no filled markers.
     */
    @Override
    public void dispose() {
        if(level >= 7)
            level = 0;

        if (activity.mode == activity.mode.Easy)
            GameProgress.starsEasy = level;
        if (activity.mode == activity.mode.Medium)
            GameProgress.starsMedium = level;
        if (activity.mode == activity.mode.Hard)
            GameProgress.starsHard = level;
        GameProgress.saveProgress(activity);
    }

    /**
     * Skips everything while loading. A pending ad request is consumed once and shown on the UI
     * thread; input is then routed by phase, and the touch effect timer advances.
     */
    @Override
    public void update(float deltaTime) {
        if(loading)
            return;

        if(needsRefresh){
            needsRefresh = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showInterstitialAd();
                }
            });
        }

        switch (phase) {
            case PHASE_PLAYING:
                processTouches(deltaTime);
                break;
            case PHASE_POST:
                updateTouches();
                break;
        }

        effect.tick(deltaTime);
    }

    /**
     * Progress is written out whenever the screen pauses.
     */
    @Override
    public void pause() {
        GameProgress.saveProgress(activity);
    }

    /**
     * Progress is read back on resume.
     */
    @Override
    public void resume() {
        GameProgress.loadProgress(activity);
    }

    /**
     * Key of the learner's weight table: its own copy of nine cells, so later moves do not change
     * stored keys.
     */
    private class BoardState implements Comparable
    {
        char[] cells;
        BoardState()
        {
            // Snapshot of the view's current board.
            cells = Arrays.copyOf(TicTacToeView.this.cells, 9);
        }
        BoardState(char[] cells)
        {
            this.cells = new char[9];
            for (int i = 0; i < 9; ++i)
                this.cells[i] = cells[i];
        }
        /**
         * Orders by the first differing cell, returning that position plus one with the sign of
         * the difference; TreeMap uses only the sign. For 'x' at cell 0 against ' ', the result is
         * 1, because 'x' sorts after ' '.
         */
        @Override
        public int compareTo(Object a)
        {
            BoardState b = (BoardState) a;
            if (Arrays.equals(this.cells, b.cells))
                return 0;
            for (int i = 0; i < this.cells.length; ++i)
                if (this.cells[i] > b.cells[i])
                    return i + 1;
                else if (this.cells[i] < b.cells[i])
                    return (i + 1) * -1;
            return -1;
        }
        @Override
        public String toString()
        {
            // Empty cells print as '*', so a board reads as nine visible characters, such as
            // x*o******.
            String result = "";
            for (int i = 0; i < this.cells.length; ++i)
                result += (this.cells[i] == ' ') ? '*' : this.cells[i];
            return result;
        }
    }
    /**
     * Per-cell preference for one board state; a default table gives every cell 100.
     */
    private class Weights
    {
        int[] weights = new int[9];
        Weights()
        {
            Arrays.fill(this.weights, 100);
        }
        Weights(int[] weights)
        {
            for (int i = 0; i < 9; ++i)
                this.weights[i] = weights[i];
        }
        @Override
        public String toString()
        {
            String result = "";
            for (int i = 0; i < this.weights.length; ++i)
                result += " " + this.weights[i];
            return result;
        }
    }
    /**
     * Holder of the mark a player places.
     */
    private abstract class Player
    {
        protected char mark;
        Player(char mark)
        {
            this.mark = mark;
        }
    }
    private class RandomPlayer extends Player
    {
        private Random random = new Random();
        private Vector<Integer> candidates = new Vector<Integer>();
        RandomPlayer(char mark)
        {
            super(mark);
        }
    }
    /**
     * Learning player: it picks moves at random in proportion to per-state weights, remembers each
     * choice on history and, when the game ends, adjusts those weights backwards through the game.
     */
    private class SmartPlayer extends Player
    {
        Random random = new Random();
        Stack<HistoryEntry> history = new Stack<HistoryEntry>();
        /**
         * Weight table keyed by board snapshot and ordered by BoardState.compareTo.
         */
        Map<BoardState, Weights> weights = new TreeMap<TicTacToeView.BoardState, TicTacToeView.Weights>();
        Vector<Integer> candidates = new Vector<Integer>();
        SmartPlayer(char mark)
        {
            super(mark);
        }
        /**
         * Builds a candidate list and picks one entry uniformly. Each cell gets weight *
         * aiIterations / total entries, using integer division; for example, two free cells
         * weighted 100 with aiIterations 40 get 20 entries each. Once ready, size *
         * explorationRate random empty cells are added, which is 12 for 40 entries at 0.3.
         */
        int chooseMove(BoardState state)
        {
            Weights w = this.weights.get(state);
            int total = 0;
            for (int i = 0; i < w.weights.length; ++i)
                total += w.weights[i];
            // If every weight is zero there are no proportional entries, so all empty cells become
            // equal candidates.
            if (total == 0)
            {
                this.candidates.clear();
                for (int i = 0; i < state.cells.length; ++i)
                    if (state.cells[i] == ' ')
                        this.candidates.add(i);
            }
            else
            {
                this.candidates.clear();
                for (int i = 0; i < 9; ++i)
                {
                    int entries = (w.weights[i] * aiIterations) / total;
                    for (int j = 0; j < entries; ++j)
                        this.candidates.add(i);
                }
                if (ready)
                {
                    int randomPicks = (int)(this.candidates.size() * explorationRate);
                    Vector<Integer> availableMoves = new Vector<Integer>();
                    for (int i = 0; i < state.cells.length; ++i)
                        if (state.cells[i] == ' ')
                            availableMoves.add(i);
                    for (int i = 0; i < randomPicks; ++i)
                        this.candidates.add(availableMoves.get(random.nextInt(availableMoves.size())));
                }
            }
            return this.candidates.get(random.nextInt(this.candidates.size()));
        }
        /**
         * Returns a snapshot of the current board. For an unseen state, it first stores default
         * weights with occupied cells set to 0, so those cells never become candidates.
         */
        BoardState lookupState()
        {
            BoardState state = new BoardState();
            if (weights.containsKey(state))
                return state;
            // not found, create default weights
            Weights def = new Weights();
            for (int i = 0; i < 9; ++i)
                if (cells[i] != ' ')
                    def.weights[i] = 0;
            weights.put(state, def);
            return state;
        }
        /**
         * Adds value to the weight of the latest remembered move, clamped at 0, then recurses with
         * value * learningRate for the move before it, consuming history. At 0.65, a reward of 20
         * gives 20, 13, 8, 5, 3, 1, then 0 for any older moves; with ready set, it stops when
         * history is empty.
         */
        void rewardMove(int value)
        {
            if (ready)
            {
                if (history.empty())
                    return;
            }
            HistoryEntry lastMove = history.pop();

            Weights w = weights.get(lastMove.state);
            w.weights[lastMove.move] += value;
            if (w.weights[lastMove.move] < 0)
                w.weights[lastMove.move] = 0;
            weights.put(lastMove.state, w);
            //reward recursively using the learn rate
            rewardMove((int)(value * learningRate));
        }
        /**
         * Makes one move for the current board and records the state and cell so that rewardMove
         * can credit it later.
         */
        void learnMove()
        {
            BoardState state = lookupState();
            int choice = chooseMove(state);
            placeMark(choice, mark);
            history.add(new HistoryEntry(state, choice));
        }
        /**
         * One remembered move: the board snapshot taken before it and the chosen cell.
         */
        private class HistoryEntry
        {
            BoardState state;
            int move;
            HistoryEntry(BoardState state, int move)
            {
                this.state = state;
                this.move = move;
            }
        }
    }
    /**
     * Touch effect: shown at the latest touch and hidden after 0.2 seconds of ticks.
     */
    private class MessageSprite extends Tile{

        float timer = 0;
        private boolean visible = false;
        MessageSprite(){
            // Starts off screen; it is built during field initialization while height is still
            // 960, so at y 1088.
            super(600 + 128, height + 128, 128, 128);
        }

        void tick(float deltaTime){
            // The timer runs only while visible, and show does not reset it, so a new touch within
            // the window shares the time that remains.
            if(visible)
                timer += deltaTime;

            if(timer >= .2f){
                visible = false;
                timer = 0;
            }
        }

        void show(float x, float y){
            position.set(x,y);
            visible = true;
        }

    }

}
