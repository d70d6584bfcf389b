/*
 * Runs one level of an n-in-a-row game against an AI player as a Screen. The constructor reads the
 * level's rules from configureLevel, builds the matching engine and a GameBoard2, then calls reset
 * to start a round. Each frame, update sends touches to the board while a round is in play (phase
 * 0) or to the buttons once it is over (phase 1), and draw renders the board plus the HUD for that
 * phase. Human moves come through onCellSelected and AI moves through a flying Piece that places
 * its mark on arrival; both go through placeMark. The board answers through onResult, which checks
 * the engine for a winner and updates wins, losses and the level's star streak.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as both the button listener and the board listener, so every press and board callback lands
 * back in this object's shared state.
 */
class GameScene extends Screen implements GameButton.PressListener, GameBoard2.BoardListener {
    private int winLength;
    /**
     * Round state: 0 while moves are being made, 1 once checkResult has found a win or a draw.
     * Both update and draw switch on it.
     */
    private int phase;
    private GameBoard2 board = null;
    /**
     * Last verdict from engine.checkWinner. reset puts it back to UNFINISHED, and drawHud picks
     * its draw and win banners from it.
     */
    private TicTacToeGame.GameResult result = TicTacToeGame.GameResult.UNFINISHED;
    /**
     * Touched and drawn only in phase 1. onResult replaces the single replay button with replay
     * plus next-level when a level is completed.
     */
    private List<GameButton> buttons = new ArrayList<GameButton>();
    int screenHeight;
    private BaseGameActivity activity;
    private int xWins;
    private int oWins;
    /**
     * Gate for both players: placeMark clears it and only onResult sets it again, so no second
     * mark can be placed while the board is still handling the last one.
     */
    private boolean canMove;
    /**
     * Whose move it is. reset always sets 'x', so whoever holds 'x' opens each round. checkResult
     * flips it only while the round is unfinished, so after a win it still names the winner.
     */
    private char currentTurn;
    /**
     * Passed to engine.computeMove on every AI move, and mapped to the piece kind in reset.
     */
    private int randomMoveChance;
    /**
     * Stars earned on this level; onResult keeps it between 0 and 3.
     */
    private int streak;
    private boolean showLevels;
    private boolean levelComplete;
    private int draws;
    // Set by checkResult on a win: aiWon when aiPlayer's symbol won, humanWon otherwise.
    private boolean aiWon;
    private boolean humanWon;
    private int moveCount;
    private int wins;
    private String winsText;
    private String levelText;
    private int losses;
    private String losesText;
    private boolean resetStreak;
    private int rounds;
    private Piece piece;
    private boolean initializing;
    /**
     * Size factor for the star icons. onResult sets it to 1.5 when a level is completed, and
     * drawHud shrinks it by 0.01 per call back toward 1.0.
     */
    private float pulseScale;
    /**
     * Camera clamp rectangles: viewRect is refilled from the camera each frame and compared with
     * screenRect, the fixed playfield.
     */
    private Quad viewRect;
    private Quad screenRect;
    /**
     * Reused for the draw counter, so drawHud does not build a new builder each frame.
     */
    private StringBuilder textBuilder;
    private OrthoCamera uiCamera;
    private OrthoCamera camera;
    /**
     * touchPoint holds touches in game-camera coordinates for the board, and screenPoint holds
     * them in UI-camera coordinates for the buttons. Both are reused across frames.
     */
    private Vector2 touchPoint;
    private Vector2 screenPoint;
    private SpriteBatch spriteBatch;
    private int gridSize;
    private TicTacToeGame engine;
    private int cellSize;
    /**
     * Given a starting symbol in the constructor. reset flips that symbol every round.
     */
    private AiPlayer aiPlayer;

    GameScene(SceneHost manager) {
        super(manager);
        new ArrayList<>();
        screenHeight = 1920;
        activity = game;

        xWins=0;
        String xWinsText = ":"+xWins;

        oWins=0;
        String oWinsText = ":"+oWins;

        canMove=true;
        currentTurn='x';
        randomMoveChance=10;
        streak = 0;
        showLevels = true;
        levelComplete = false;
        draws = 0;
        aiWon=false;
        humanWon=false;
        moveCount=0;
        wins=0;
        winsText  = ""+wins;
        levelText = "";
        losses = 0;
        losesText  = ""+losses;
        resetStreak = false;
        rounds = 1;
        piece=null;
        initializing=true;

        pulseScale = 1.0f;
        viewRect = new Quad(0,0,0,0);
        // Built before screenHeight is recomputed below, so its height is the 1920 set above.
        screenRect = new Quad(0,0,1080,screenHeight);
        textBuilder = new StringBuilder(256);

        initializing=true;
        // Both cameras share a logical width of 1080. The height is surfaceHeight divided by
        // surfaceWidth, times 1080, so it follows the device's aspect ratio.
        screenHeight=(int)((activity.surfaceHeight)/(activity.surfaceWidth)*1080f);
        uiCamera = new OrthoCamera(context, 1080, screenHeight);
        camera = new OrthoCamera(context, 1080, screenHeight);

        touchPoint = new Vector2();
        screenPoint = new Vector2();

        spriteBatch = new SpriteBatch(context, 8000);

        // Type 18 is the replay button; onPressed maps it to reset.
        buttons.add(new GameButton(540, screenHeight*0.4f, 768, 256, 18, this));
        // A level already finished with 3 stars starts counting again from 0 when replayed.
        streak = GameProgress.getLevelStars(GameProgress.currentLevel);
        if(streak>=3) streak=0;
        Log.d("TTT","GameProgress.currentLevel "+GameProgress.currentLevel);
        levelText = ""+GameProgress.currentLevel;
        // Must run before the engine is chosen, since it sets winLength, gridSize,
        // randomMoveChance and playMark.
        configureLevel();

        // Keeps the board at least winLength cells wide, so a winning line fits.
        if(winLength>gridSize) gridSize=winLength;
        // The engine is picked by winLength; configureLevel only produces 3, 4 or 5.
        if(winLength==5)engine = new FiveInRowGame(gridSize);
        if(winLength==4)engine = new FourInRowGame(gridSize);
        if(winLength==3)engine = new TicTacToeBoard(gridSize);

        int boardSize = 1080;

        // Small boards use 972 of the 1080 units and larger ones use the full width. For example,
        // a 3 by 3 board gets 324-unit cells and a 10 by 10 board gets 108-unit cells.
        if(gridSize<=5)cellSize=(int) (972f/gridSize);
        else cellSize=boardSize/gridSize;

        if(activity.mode==BaseGameActivity.GameMode.Friend)showLevels=true;

        // configureLevel has just set playMark to 2, so this branch runs. The AI starts as 'x',
        // and reset below swaps it to 'o', so the human holds 'x' and opens the first round.
        if(GameProgress.playMark == 2){
            aiPlayer=new AiPlayer('x');
            engine.setStartingPlayer(true);
        }
        if(GameProgress.playMark == 0){
            aiPlayer=new AiPlayer('o');
            engine.setStartingPlayer(false);
        }
        if(GameProgress.playMark == 1){
            aiPlayer = new AiPlayer('x');
            engine.setStartingPlayer(true);
        }

        // The board is centered at x 540 and halfway up the screen.
        board = new GameBoard2(540,screenHeight/2,this,gridSize,cellSize);
        // This must run after engine and board exist and before initializing is cleared. It creates
        // piece, which updatePlayerTurn uses without a null check.
        reset();
        initializing=false;
    }

    /**
     * Records a move in both the engine and the on-screen board, then locks input until onResult.
     * The human reaches it through onCellSelected and the AI through playMove.
     */
    private void placeMark(int cell, char symbol) {
        engine.makeMove(cell);
        board.markCell(cell,symbol);
        // Input is blocked until the board reports back through onResult, which sets canMove
        // again.
        canMove = false;
        moveCount++;
        // emphasize the AI's own marks
        for(Mark b: board.cells){
            // Only the AI's own marks get emphasized, and only for the cell just placed.
            if(b.index == cell && symbol==aiPlayer.symbol){
                b.emphasized=true;
            }
        }
    }

    private void drawAiWinAnimation(float deltaTime) {
    }

    /**
     * Draws the end-of-round frame. The HUD and buttons come from the items texture. The piece and
     * its portrait need a texture of their own, so they get a separate begin and flush.
     */
    private void drawGameOver(float deltaTime) {
        spriteBatch.begin(Assets.itemsTexture);
        drawButtons();
        drawHud();
        spriteBatch.flush();
        // Each piece kind has its own sprite sheet and a portrait frame at the top right. T0 and
        // T1 use the first character's idle and attack frames, and T2 and T3 use the second
        // character's.
        if(piece!=null){if(piece.getKind()==Piece.PieceKind.T0){
                spriteBatch.begin(Assets.characterOneTexture);
                piece.draw(spriteBatch);
                spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterOneIdle.getFrame(0, 0));
                spriteBatch.flush();
            }
            if(piece.getKind()==Piece.PieceKind.T1){
                spriteBatch.begin(Assets.characterOneTexture);
                piece.draw(spriteBatch);
                spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterOneAttack.getFrame(0, 0));
                spriteBatch.flush();
            }
            if(piece.getKind()==Piece.PieceKind.T2){
                spriteBatch.begin(Assets.characterTwoTexture);
                piece.draw(spriteBatch);
                spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterTwoIdle.getFrame(0, 0));
                spriteBatch.flush();
            }
            if(piece.getKind()==Piece.PieceKind.T3){
                spriteBatch.begin(Assets.characterTwoTexture);
                piece.draw(spriteBatch);
                spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterTwoAttack.getFrame(0, 0));
                spriteBatch.flush();
            }
        }
        if(humanWon){
            drawHumanWinAnimation(deltaTime);
        }else{
            drawAiWinAnimation(deltaTime);
        }
    }

    /**
     * Both flags are cleared first, so a draw or an unfinished round leaves neither set. onResult
     * case 2 then changes no win or loss tallies.
     */
    private void checkResult() {
        aiWon = false;
        humanWon = false;
        result = engine.checkWinner(false);
        // The turn passes to the other symbol only while the game goes on. After a win,
        // currentTurn still names the winner, which the branches below and drawHud rely on.
        if(result==TicTacToeGame.GameResult.UNFINISHED){
            if(currentTurn=='x')
                currentTurn='o';
            else
                currentTurn='x';
        }
        // Phase 1 switches update and draw to the game-over handling.
        if(result==TicTacToeGame.GameResult.DRAW){
            phase=1;
            draws++;
        }
        if(result==TicTacToeGame.GameResult.WIN){
            if(currentTurn=='x'){
                // onResult case 2 counts wins, losses and stars from these two flags.
                if(aiPlayer.symbol=='x')aiWon=true;
                else humanWon=true;
                xWins++;
                String xWinsText = ":"+xWins;
            }else{
                if(aiPlayer.symbol=='o')aiWon=true;
                else humanWon=true;
                oWins++;
                String oWinsText = ":"+oWins;
            }

            phase=1;
            // Marks the engine's winning cells on the board.
            board.highlightWin(engine.getWinCells());
            rounds++;
        }
    }

    private void drawHumanWinAnimation(float deltaTime) {
    }

    // win length, board size and random-move chance for the current level
    private void configureLevel() {
        // Forced to 2 on every level, which makes reset swap the two symbols each round.
        GameProgress.playMark = 2;
        // Level 50, for example, plays four in a row on a 10 by 10 board with chance 30. Level 1
        // falls to default: three in a row on 3 by 3, and its break leads to a chance of 40.
        switch(GameProgress.currentLevel){
        case 2:
        case 4:
        case 19:
        case 34:
        case 62:
        case 80:
            winLength=4;gridSize=10;randomMoveChance=20;
            return;
        case 5:
        case 8:
        case 17:
        case 21:
        case 64:
        case 72:
        case 89:
            winLength=5;gridSize=10;
            break;
        case 6:
        case 7:
        case 14:
        case 30:
        case 59:
        case 71:
        case 73:
        case 75:
        case 79:
        case 88:
            winLength=3;gridSize=3;randomMoveChance=30;
            return;
        case 9:
        case 22:
        case 35:
        case 44:
        case 51:
        case 53:
        case 67:
        case 69:
        case 84:
        case 90:
            winLength=3;gridSize=3;randomMoveChance=20;
            return;
        case 10:
        case 29:
        case 38:
            winLength=4;gridSize=10;
            break;
        case 11:
        case 13:
        case 25:
        case 56:
        case 68:
        case 82:
            winLength=5;gridSize=10;randomMoveChance=30;
            return;
        case 12:
        case 16:
        case 18:
        case 20:
        case 23:
        case 26:
        case 33:
        case 37:
        case 39:
        case 49:
        case 55:
        case 57:
        case 61:
        case 63:
        case 65:
        case 77:
        case 81:
        case 91:
        case 99:
            winLength=3;gridSize=3;randomMoveChance=10;
            return;
        case 15:
        case 24:
        case 27:
        case 41:
        case 48:
        case 58:
        case 60:
        case 74:
        case 78:
        case 87:
            winLength=5;gridSize=10;randomMoveChance=20;
            return;
        case 31:
        case 36:
        case 52:
        case 66:
        case 70:
        case 76:
        case 85:
        case 93:
            winLength=5;gridSize=10;randomMoveChance=10;
            return;
        case 45:
        case 54:
        case 92:
            winLength=4;gridSize=10;randomMoveChance=10;
            return;
        case 50:
            winLength=4;gridSize=10;randomMoveChance=30;
            return;
        case 94:
            winLength=3;gridSize=10;randomMoveChance=10;
            return;
        case 95:
            winLength=4;gridSize=10;randomMoveChance=5;
            return;
        case 96:
        case 98:
            winLength=5;gridSize=10;randomMoveChance=5;
            return;
        case 97:
            winLength=3;gridSize=3;randomMoveChance=5;
            return;
        default:
            winLength=3;gridSize=3;
            break;
        }
        // Only the cases that break rather than return reach this line, and so does default. Those
        // levels therefore play with a random-move chance of 40.
        randomMoveChance=40;
    }

    @Override
    public void update(float deltaTime) {
        // This ignores frames that arrive before the constructor has finished setting up board,
        // engine and piece.
        if(initializing)return;
        // Shows the interstitial once per completed level, posted to Android's UI thread. Clearing
        // the flag here also lets drawButtons show the buttons again.
        if(levelComplete){
            levelComplete = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.showInterstitialAd();
                }
            });
        }
        switch (phase) {
        case 0:
            updatePlayerTurn(deltaTime);
            break;
        case 1:
            updateGameOver(deltaTime);
            break;
        default:
            break;
        }
        // The piece animates in every phase.
        if (piece != null) {
            piece.update(deltaTime);
        }
    }

    /**
     * End-of-round frame: touches go only to the buttons, in UI coordinates, and the camera is
     * pulled back toward the playfield.
     */
    private void updateGameOver(float deltaTime) {
            List<InputSource.Touch> activeTouches = host.getInput().getTouches();
            int numberOfTouches = activeTouches.size();
            try {
                for (int i = 0; i < numberOfTouches; i++) {
                    InputSource.Touch event = activeTouches.get(i);

                        // Keep track of touch point for later processing
                        touchPoint.set(event.x, event.y);
                        screenPoint.set(event.x, event.y);

                        // Translate raw touch coordinates to ones matching the cameras
                        camera.screenToWorld(touchPoint);
                        uiCamera.screenToWorld(screenPoint);

                        // Every button is given every touch.
                        for(GameButton butt:buttons)butt.onTouch(screenPoint, event.type);
                }
            } catch (Exception ex) {
                // stop at the first touch that cannot be processed
            }

            OrthoCamera cam = camera;
            Vector2 pos = cam.center;
            viewRect.setBounds(pos.x,pos.y,
                    cam.width*cam.zoom, cam.height*cam.zoom);
            // When the view rectangle no longer overlaps the playfield, the camera center moves 15
            // units per frame back toward it on each axis that is out of range. While the two
            // overlap, nothing moves.
            boolean collides = CollisionUtils.overlaps(viewRect, screenRect);
            if(!collides){
                if(viewRect.leftBottom.x>screenRect.rightBottom.x){
                    camera.center.x-=15;
                }
                if(viewRect.leftBottom.x<screenRect.leftBottom.x){
                    camera.center.x+=15;
                }
                if(viewRect.leftTop.y>screenRect.leftTop.y){
                    camera.center.y-=15;
                }
                if(viewRect.leftBottom.y<screenRect.leftBottom.y){
                    camera.center.y+=15;
                }
            }
    }

    private void drawButtons() {
        // Buttons stay hidden while levelComplete is set, which lasts until the next update clears
        // it.
        if(!levelComplete){
            for(GameButton butt:buttons){
                butt.draw(spriteBatch);
            }
        }
    }

    /**
     * Playing-phase frame: touches go to the board in game-camera coordinates, the camera is
     * clamped as in updateGameOver, and then the AI move, if one is due, is driven across frames.
     */
    private void updatePlayerTurn(float deltaTime) {
            List<InputSource.Touch> activeTouches = host.getInput().getTouches();
            int numberOfTouches = activeTouches.size();
            for (int i = 0; i < numberOfTouches; i++) {
                InputSource.Touch event = activeTouches.get(i);

                    // Keep track of touch point for later processing
                    touchPoint.set(event.x, event.y);
                    screenPoint.set(event.x, event.y);

                    // Translate raw touch coordinates to ones matching the cameras
                    camera.screenToWorld(touchPoint);
                    uiCamera.screenToWorld(screenPoint);
                    board.onTouchAt(touchPoint, event.type);
            }
            OrthoCamera cam = camera;
            Vector2 pos = cam.center;
            viewRect.setBounds(pos.x,pos.y,
                    cam.width*cam.zoom, cam.height*cam.zoom);
            boolean collides = CollisionUtils.overlaps(viewRect, screenRect);
            if(!collides){
                if(viewRect.leftBottom.x>screenRect.rightBottom.x){
                    camera.center.x-=15;
                }
                if(viewRect.leftBottom.x<screenRect.leftBottom.x){
                    camera.center.x+=15;
                }
                if(viewRect.leftTop.y>screenRect.leftTop.y){
                    camera.center.y-=15;
                }
                if(viewRect.leftBottom.y<screenRect.leftBottom.y){
                    camera.center.y+=15;
                }
            }
            // In Friend mode no AI moves are made.
            if(activity.mode!=BaseGameActivity.GameMode.Friend){
                // The AI move is split over frames. First it picks a cell and launches the hidden
                // piece. Once the piece reports arrival, it shows the piece again and places the
                // mark, which clears canMove and stops this block until the board answers.
                if(canMove&&currentTurn==aiPlayer.symbol){
                    // send the piece to the cell chosen by the AI
                    if(!piece.counted&&piece.visible){
                        int move = aiPlayer.chooseMove();
                        Vector2 target = board.getCellPosition(move);
                        Log.d("TTT","target.x="+target.x+ " target.y="+target.y);
                        piece.launch(target);
                        piece.visible=false;
                        piece.counted = true;
                    }
                    // place the mark once the piece has arrived
                    if(piece.isArrived()&&piece.counted){
                        piece.visible=true; piece.counted = false; aiPlayer.playMove();}
                }
            }
    }

    /**
     * Adds the HUD sprites to a batch the caller has already begun. The human's mark is drawn
     * beside the win count on the left and the AI's mark beside the loss count on the right. As
     * the turn indicator shows, emptyCellSprite stands for 'x' and cellSpriteAlt for 'o'.
     */
    private void drawHud() {
        spriteBatch.addRect(540, 0.1f*screenHeight,1080, 128, Assets.cellPieceX);
        spriteBatch.addRect(540, screenHeight-120,1080, 240, Assets.cellPieceX);
        spriteBatch.addRect(30+20,screenHeight-70, 64, 32, Assets.menuButtonMedium);
        Assets.largeFont.drawText(spriteBatch, winsText, 32*4, screenHeight-70);
        spriteBatch.addRect(80, screenHeight-128-40, 128, 32,Assets.levelButton);
        if(aiPlayer.symbol=='o') spriteBatch.addRect(32+112, screenHeight-128-44, 64, 64,Assets.emptyCellSprite);
        else spriteBatch.addRect(32+112, screenHeight-128-44, 64, 64,Assets.cellSpriteAlt);
        spriteBatch.addRect(32*2,screenHeight*0.11f, 32*4, 64, Assets.fullscreenIcon);
        Assets.largeFont.drawText(spriteBatch, levelText, 32*4, screenHeight*0.11f);
        if(!showLevels)spriteBatch.addRect(916, screenHeight-70, 64, 32, Assets.doneButton);
        Assets.font.drawText(spriteBatch, losesText, 952, screenHeight-70);
        spriteBatch.addRect(952, screenHeight-128-40, 128, 32,Assets.levelButton);
        if(aiPlayer.symbol=='o') spriteBatch.addRect(32*31+24, screenHeight-128-44, 64, 64,Assets.cellSpriteAlt);
        else spriteBatch.addRect(32*31+24, screenHeight-128-44, 64, 64,Assets.emptyCellSprite);

        // While a round is in play, shows a row of winLength of the human's marks, a turn
        // indicator, and the play prompt.
        if(phase==0&&result==TicTacToeGame.GameResult.UNFINISHED){
        // The row is centered on 540. With winLength 3 it is 192 wide, and the marks sit at 476,
        // 540 and 604.
        int markRowWidth = (winLength*64);
        for(int i=0;i<winLength;i++){
            if(aiPlayer.symbol=='o') spriteBatch.addRect(540-markRowWidth/2+32+i*64, screenHeight*0.8f, 64, 64, Assets.emptyCellSprite);
            else spriteBatch.addRect(540-markRowWidth/2+32+i*64, screenHeight*0.8f, 64, 64, Assets.cellSpriteAlt);
            }
        spriteBatch.addRect(540, screenHeight*0.8f, markRowWidth, 15,Assets.playerTwoSprite);
        spriteBatch.addRect(540, screenHeight-80, 256, 64,Assets.menuItemA);
        if(currentTurn=='x') spriteBatch.addRect(678, screenHeight-80, 64, 64,Assets.emptyCellSprite);
        else spriteBatch.addRect(678, screenHeight-80, 64, 64,Assets.cellSpriteAlt);
        // The play prompt appears only on the human's turn.
        if(currentTurn!=aiPlayer.symbol) spriteBatch.addRect(540, screenHeight*.11f, 320, 96,Assets.playButton);
        }

        if(result==TicTacToeGame.GameResult.DRAW){
            spriteBatch.addRect(540, screenHeight*0.85f, 256, 64,Assets.menuItemB);
            // delete clamps its end to the current length, so passing the capacity empties the
            // builder.
            textBuilder.delete(0, textBuilder.capacity());
            textBuilder.append(draws);
            Assets.font.drawText(spriteBatch, textBuilder.toString(), 688, screenHeight*0.85f);
        }
        if(result==TicTacToeGame.GameResult.WIN){
            // After a win currentTurn holds the winner, so this shows the winning symbol.
            if(currentTurn=='x'){
                spriteBatch.addRect(540, screenHeight-80, 256, 64,Assets.menuItemC);
                spriteBatch.addRect(732, screenHeight-80, 64, 64, Assets.emptyCellSprite);
            }
            else {
                spriteBatch.addRect(540, screenHeight-80, 256, 64,Assets.menuItemC);
                spriteBatch.addRect(732, screenHeight-80, 64, 64, Assets.cellSpriteAlt);
            }
        }
        // Starting from the 1.5 set on level completion, this takes about 50 calls to settle.
        if(pulseScale>1.0f) pulseScale-=0.01f;
        if(showLevels)
        for(int i=0;i<3;i++){
            if(i+1>streak)spriteBatch.addRect(476+i*64,0.9f*screenHeight, pulseScale*64,pulseScale*64, Assets.iconLargeAlt);
            else spriteBatch.addRect(476+i*64,0.9f*screenHeight, pulseScale*64,pulseScale*64, Assets.iconLarge);
        }
    }

    /**
     * Same layering as drawGameOver, without the buttons or the win animations.
     */
    private void drawPlaying(){
        spriteBatch.begin(Assets.itemsTexture);
        drawHud();
        spriteBatch.flush();
        if(piece!=null){if(piece.getKind()==Piece.PieceKind.T0){
            spriteBatch.begin(Assets.characterOneTexture);
            piece.draw(spriteBatch);
            spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterOneIdle.getFrame(0, 0));
            spriteBatch.flush();
        }
        if(piece.getKind()==Piece.PieceKind.T1){
            spriteBatch.begin(Assets.characterOneTexture);
            piece.draw(spriteBatch);
            spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterOneAttack.getFrame(0, 0));
            spriteBatch.flush();
        }
        if(piece.getKind()==Piece.PieceKind.T2){
            spriteBatch.begin(Assets.characterTwoTexture);
            piece.draw(spriteBatch);
            spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterTwoIdle.getFrame(0, 0));
            spriteBatch.flush();
        }
        if(piece.getKind()==Piece.PieceKind.T3){
            spriteBatch.begin(Assets.characterTwoTexture);
            piece.draw(spriteBatch);
            spriteBatch.addRect(888, screenHeight-70, 64, 64, Assets.characterTwoAttack.getFrame(0, 0));
            spriteBatch.flush();
        }
    }
}
    /**
     * Starts a new round on the same level: clears the engine and board, returns to phase 0 and
     * builds a fresh piece. The constructor calls it before any frame runs, and button 18 calls it
     * after a round ends.
     */
    private void reset(){
        engine.reset();
        board.reset();
        phase=0;
        result = TicTacToeGame.GameResult.UNFINISHED;
        canMove=true;
        moveCount = 0;
        // players swap marks every round
        if(GameProgress.playMark == 2){
            // setStartingPlayer gets true exactly when the AI now holds 'x', the symbol that moves
            // first because currentTurn is reset to 'x' below.
            if(aiPlayer.symbol == 'x'){aiPlayer.symbol = 'o'; engine.setStartingPlayer(false);
            }else{aiPlayer.symbol = 'x';engine.setStartingPlayer(true);}
       }

       currentTurn = 'x';
       if(resetStreak){streak = 0; resetStreak=false;}
       Piece.PieceKind pieceKind = Piece.PieceKind.T0;
       // The chance maps to the piece kind: above 40 gives T0, 31 to 40 gives T1, 21 to 30 gives T2,
       // and 20 or less gives T3. For example, a chance of 40 gives T1 and 5 gives T3.
       if(randomMoveChance<=40)pieceKind = Piece.PieceKind.T1;
       if(randomMoveChance<=30)pieceKind = Piece.PieceKind.T2;
       if(randomMoveChance<=20)pieceKind = Piece.PieceKind.T3;
       // A new piece is created every round, so its kind follows the current randomMoveChance.
       piece = new Piece(540,screenHeight*0.82f,128,128,pieceKind);
    }

    @Override
    public void draw(float deltaTime) {
        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        camera.applyProjection();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Caps the frame time at one sixtieth of a second; only drawGameOver receives it.
        if (deltaTime > 0.016666668f) {
            deltaTime = 0.016666668f;
        }

        // Nothing is drawn until the constructor has finished.
        if(initializing)return;

        spriteBatch.begin(Assets.itemsTexture);
        // The board is drawn first, so the HUD and piece land on top of it.
        board.draw(spriteBatch);
        spriteBatch.flush();

        switch (phase) {
        case 0:
            drawPlaying();
            break;
        case 1:
            drawGameOver(deltaTime);
            break;
        default:
            break;
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Pairs the AI's symbol with the engine. chooseMove must run before playMove, which places the
     * mark at the index chooseMove stored.
     */
    private class AiPlayer extends Player {
        int moveIndex = 0;
        AiPlayer(char symbol) {
            super(symbol);
        }

        int chooseMove() {
            // randomMoveChance is passed through unchanged.
            moveIndex = engine.computeMove(randomMoveChance);
            return moveIndex;
        }
        void playMove(){
            placeMark(moveIndex, symbol);
        }
    }

    /**
     * Progress is saved when the scene is disposed or paused, and reloaded on resume.
     */
    @Override
    public void dispose() {
        GameProgress.saveProgress(activity);
    }

    @Override
    public void pause() {
        GameProgress.saveProgress(activity);
    }

    @Override
    public void resume() {
        GameProgress.loadProgress(activity);
    }

    /**
     * Board callback. Action 0 only unlocks input, action 1 checks the result after a mark, and
     * action 2 updates the tallies and stars.
     */
    @Override
    public void onResult(int action) {
        switch(action){
        case 0: canMove = true;break;
        // checkResult must run first, because it sets humanWon, which this line reads.
        case 1: checkResult(); canMove=true; if(humanWon) piece.setState(Piece.PieceState.DEATH); break;
        // Relies on the flags from the most recent checkResult call.
        case 2:
                if(humanWon){
                    wins++;
                    winsText = ""+wins;
                    // Streak stays within 0 to 3. At 2 stars, a win makes 3 and completes the
                    // level.
                    if(streak<3)
                        streak++;

                    if(streak>=3){
                        levelComplete = true;
                        pulseScale = 1.5f;
                        // Unlocks the next level and replaces the buttons with replay (18) and
                        // next level (51).
                        GameProgress.initLevelStars(GameProgress.currentLevel+1);
                        buttons.clear();
                        buttons.add(new GameButton(540, 0.4f*screenHeight, 768, 256, 18, this));
                        buttons.add(new GameButton(540, 0.2f*screenHeight, 768, 256, 51, this));
                    }
                    Assets.playSound(Assets.coinSound);

                    if(GameProgress.hasEnoughWins()){
                        // show on the UI thread
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.showRateDialog();
                            }
                        });
                    }
                 }
                    if(aiWon){
                        losses++;
                        losesText = ""+losses;
                        Assets.playSound(Assets.pokeSound);
                        // A loss costs one star but never takes the count below 0.
                        if(streak>0)
                            streak--;
                    }

                    // Saved after every case 2 result, draws included, where the star count is
                    // unchanged.
                    GameProgress.setLevelStars(GameProgress.currentLevel,streak);
                    break;
        }
    }

    /**
     * Button types: 18 starts a new round, 19 returns to the main menu, 21 goes back to phase 0,
     * and 51 moves to the next level.
     */
    @Override
    public void onPressed(GameButton butt) {
        switch (butt.type) {
        case 18:
            reset();
            break;
        case 19:
            host.setScene(new MainMenuScreen(host));
            break;
        case 21:
            phase=0;
            break;
        case 51:
            // Level 99 wraps to level 1. A fresh GameScene rereads the level's rules in its
            // constructor.
            if(GameProgress.currentLevel<99) GameProgress.currentLevel++;
            else GameProgress.currentLevel = 1;
            GameProgress.updateStars(streak);
            host.setScene(new GameScene(host));
            break;
        }
    }

    /**
     * Accepts a human tap only when input is unlocked and it is not the AI's turn. The mark placed
     * is currentTurn.
     */
    @Override
    public void onCellSelected(Mark cell) {
        if(canMove&&currentTurn!=aiPlayer.symbol)this.placeMark(cell.index,currentTurn);
    }

    /**
     * Holds only the symbol, which reset reassigns for the AI each round.
     */
    private abstract class Player {
        protected char symbol;
        Player(char symbol){
            this.symbol = symbol;
        }
    }
}
