/*
 * Shows the mode-selection menu: three mutually exclusive choice buttons (types 8, 9 and 10) that
 * set GameProgress.playMark to 0, 1 or 2, and a type 22 button that opens the game screen. update
 * feeds each touch, mapped into world coordinates, to every button, and button presses arrive back
 * through onPressed. The selected choice is shown by highlighting exactly one of the three
 * buttons. update does this once after GameProgress has loaded, and resume does it again. Every
 * choice change is saved through GameProgress.saveProgress. Starting the game is not saved.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ModeSelectScreen extends Screen implements GameButton.PressListener {

    /**
     * Field initializers run after super(host), so this already holds the base class's game
     * reference when the constructor body reads the surface size from it.
     */
    private BaseGameActivity activity = game;

    public ModeSelectScreen(SceneHost host) {
        super(host);
        // The world is fixed at 540 units wide, and the height follows the surface's aspect ratio,
        // so buttons keep their horizontal layout on any screen shape.
        screenHeight = (int) ((activity.surfaceHeight / activity.surfaceWidth) * 540);
        camera = new OrthoCamera(context, 540, screenHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(context, 5000);
        // The buttons list is already created here, because its initializer also runs before the
        // constructor body. With screenHeight 960 the three choice buttons sit at y 700.8, 600.8
        // and 500.8, and the start button sits at 300.8, centred at x 270.
        buttons.add(new GameButton(135, screenHeight * 0.73f - 0, 64, 64, 8, this));
        buttons.add(new GameButton(135, screenHeight * 0.73f - 100, 64, 64, 9, this));
        buttons.add(new GameButton(135, screenHeight * 0.73f - 200, 64, 64, 10, this));
        buttons.add(new GameButton(270, screenHeight * 0.73f - 400, 256, 128, 22, this));
    }

    /**
     * Stays true until GameProgress reports loaded, so the highlight reflects the saved playMark
     * rather than a default.
     */
    private boolean needsLayout = true;

    private OrthoCamera camera;
    private Vector2 touchPoint;
    private SpriteBatch batch;
    int screenHeight = 960;

    @Override
    public void draw(float deltaTime) {
        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        camera.applyProjection();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin(Assets.uiTexture);

        for (GameButton button : buttons) {
            button.draw(batch);
        }
        batch.flush();
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void update(float deltaTime) {
        List<InputSource.Touch> touches = host.getInput().getTouches();
        int count = touches.size();
        InputSource.Touch touch;
        for (int i = 0; i < count; i++) {
            touch = touches.get(i);
            touchPoint.set(touch.x, touch.y);
            // Touch positions come in screen coordinates and must be mapped through the same
            // camera used for drawing before button hit tests can match.
            camera.screenToWorld(touchPoint);
            for (GameButton button : buttons) {
                button.onTouch(touchPoint, touch.type);
            }
        }
        // Clearing all highlights first, then lighting the one that matches playMark, leaves
        // exactly one choice lit; the flag makes this run only on the first update after loading.
        if (needsLayout && GameProgress.loaded) {
            for (GameButton button : buttons) {
                button.setHighlighted(false);
            }
            for (GameButton b : buttons) {
                if (b.type == 8 && GameProgress.playMark == 0) {
                    b.setHighlighted(true);
                }
                if (b.type == 9 && GameProgress.playMark == 1) {
                    b.setHighlighted(true);
                }
                if (b.type == 10 && GameProgress.playMark == 2) {
                    b.setHighlighted(true);
                }
                if (b.type == 25 && GameProgress.soundEnabled) {
                    b.setHighlighted(true);
                }
            }
            needsLayout = false;
        }
    }

    private List<GameButton> buttons = new ArrayList<>();

    @Override
    public void onPressed(GameButton button) {
        Assets.playSound(Assets.selectSound);
        // Each choice case lights the pressed button and clears the other two choices, keeping the
        // one-lit rule that update and resume also restore.
        switch (button.type) {
            case 8:
                GameProgress.playMark = 0;
                button.setHighlighted(true);
                for (GameButton b : buttons) {
                    if (b.type == 9 || b.type == 10) {
                        b.setHighlighted(false);
                    }
                }

                break;
            case 9:
                GameProgress.playMark = 1;
                button.setHighlighted(true);
                for (GameButton b : buttons) {
                    if (b.type == 8 || b.type == 10) {
                        b.setHighlighted(false);
                    }
                }
                break;
            case 10:
                GameProgress.playMark = 2;
                button.setHighlighted(true);
                for (GameButton b : buttons) {
                    if (b.type == 8 || b.type == 9) {
                        b.setHighlighted(false);
                    }
                }
                break;
            case 22:
                Screen gameView;
                // The screen type depends on the activity's mode. The return skips the save below,
                // because starting a game changes no setting.
                if (activity.mode == BaseGameActivity.GameMode.Gomoku) {
                    gameView = new GomokuScreen(host);
                } else {
                    gameView = new TicTacToeView(host);
                }
                host.setScene(gameView);
                return;

        }
        // Reached after any choice case and after any button type the switch does not match.
        GameProgress.saveProgress(activity);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Restores the highlight from playMark when the screen comes back, in case it changed
        // while another screen was active.
        for (GameButton b : buttons) {
            if (b.type == 8 || b.type == 9 || b.type == 10) {
                b.setHighlighted(false);
            }
        }
        for (GameButton b : buttons) {
            if (b.type == 8 && GameProgress.playMark == 0) {
                b.setHighlighted(true);
            }
            if (b.type == 9 && GameProgress.playMark == 1) {
                b.setHighlighted(true);
            }
            if (b.type == 10 && GameProgress.playMark == 2) {
                b.setHighlighted(true);
            }
        }
    }

}
