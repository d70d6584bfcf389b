/*
 * Main menu: two square buttons side by side at mid-height and a wide banner above them, drawn
 * with a 1080-wide orthographic camera. Each update converts every touch to world coordinates and
 * passes it to each button. The buttons call back onPressed. Type 50 starts a network game,
 * choosing the screen by whether the Bluetooth service is active. Type 48 either starts sign-in or
 * opens the game list, both through runOnUiThread. Progress is saved on pause and on dispose.
 */
package com.blogspot.lanverio.tictactoe;

import com.blogspot.lanverio.tictactoe.wifi.CurrentUser;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MenuScene extends Screen implements GameButton.PressListener {
    private OrthoCamera camera;
    SpriteBatch batch;
    private Vector2 touchPoint;
    /**
     * Recomputed in the constructor from the surface aspect ratio, with a fixed world width of
     * 1080.
     */
    int viewHeight = 1920;

    List<GameButton> buttons = new ArrayList<GameButton>();
    /**
     * Field initialisers run after super(), so game is already set here.
     */
    private BaseGameActivity activity = game;

    public MenuScene(SceneHost host) {
        super(host);
        viewHeight = (int)((activity.surfaceHeight / activity.surfaceWidth) * 1080);
        camera = new OrthoCamera(context, 1080, viewHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(context, 500);

        // Centres at x 240 and 840 lie 300 units either side of the 540 midline, and each button
        // is 256 by 256.
        buttons.add(new GameButton(240, viewHeight * 0.5f,
                256,256, 48, this));

        buttons.add(new GameButton(840, viewHeight * 0.5f,
                256,256, 50, this));
    }

    @Override
    public void draw(float deltaTime) {
        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed,
                GameProgress.backgroundGreen,
                GameProgress.backgroundBlue,
                1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        camera.applyProjection();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin(Assets.buttonTexture);

        // The banner is centred at x 540, three-quarters up the view, and drawn in the same batch
        // before the buttons.
        batch.addRect(540,viewHeight * 0.75f,896,128,Assets.wideButton);

        for(GameButton button : buttons){
            button.draw(batch);
        }

        batch.flush();
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void onPressed(GameButton button) {
        Assets.playSound(Assets.selectSound);
        switch(button.type){
            case 50:
                activity.mode = BaseGameActivity.GameMode.Network;
                if(activity.isBluetoothServiceActive())
                    host.setScene(new GameScreen3(host));
                else
                    host.setScene(new GameScreen2(host));
                break;
            case 48:
                // An empty user id leads to sign-in; any other id opens the game list.
                if(CurrentUser.getUserId().equals(""))
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.startSignIn();
                        }
                    });
                else
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.openGameList();
                        }
                    });
                break;
        }
    }

    @Override
    public void dispose() {
        GameProgress.saveProgress(game);
    }

    @Override
    public void update(float deltaTime) {

        List<InputSource.Touch> touches = host.getInput().getTouches();
        int len = touches.size();
        // Any exception stops handling of the remaining touches for this frame and is dropped.
        try {
            for (int i = 0; i < len; ++i) {
                InputSource.Touch touch = touches.get(i);
                // touchPoint is reused for every touch, and screenToWorld overwrites it in place.
                touchPoint.set(touch.x, touch.y);
                camera.screenToWorld(touchPoint);
                for (GameButton button : buttons)
                    button.onTouch(touchPoint, touch.type);
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void pause() {
        GameProgress.saveProgress(activity);
    }

    @Override
    public void resume() {

    }
}
