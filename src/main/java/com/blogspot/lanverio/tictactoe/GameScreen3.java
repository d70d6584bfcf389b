/*
 * Shows a single button that asks the activity to make the device discoverable, and keeps a dialog
 * flag. The constructor registers the screen as the activity's connection listener. update
 * converts each touch into the 540-by-960 camera space and hands it to the button, whose press
 * comes back through onPressed. onStateChanged sets or clears the flag. While the flag is set,
 * touches are dropped and draw adds an extra panel above the button.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------
/**
 * С помощью этого экрана подключаем телефон к нашей игре
 */
//--------------------------------------------------------------------------------------------------

class GameScreen3 extends Screen implements GameButton.PressListener, BaseGameActivity.GameEventListener{

    /**
     * Field initializers run after super(host). The host must be a BaseGameActivity, or construction
     * fails with ClassCastException.
     */
    private BaseGameActivity activity = game;

    private boolean dialogOpen = false;

    /**
     * The world is 540 by 960, so the button at (270, 480) sits at its center.
     */
    private OrthoCamera camera = new OrthoCamera(context, 540.0f, 960.0f);

    /**
     * Reused for every touch; screenToWorld rewrites it in place before the button reads it.
     */
    private Vector2 point = new Vector2();

    private SpriteBatch batch = new SpriteBatch(context, 5000);

    /**
     * onPressed matches on 29, the same value passed here.
     */
    private GameButton discoverableButton = new GameButton(270.0f, 480.0f, 384, 128, 29, this);

    public GameScreen3 (SceneHost host) {
        super(host);
        activity.connectionListener = this; // устанавливаем себя, чтобы слушать сообщения в этом классе
    }

    @Override public void onRequestResult (int resultCode) {};
    @Override public void resume () {};
    @Override public void pause () {};
    @Override public void dispose () {};

    @Override
    public void update (float delta) {
        List<InputSource.Touch> touchEvents = host.getInput().getTouches();

        int len = touchEvents.size ();
        for (int i = 0; i < len; i++) {
            InputSource.Touch event = touchEvents.get(i);
            point.set(event.x, event.y);

            camera.screenToWorld(point);

            // While the flag is set the button receives no touches, so it cannot be pressed again
            // until state 5 clears the flag.
            if (!dialogOpen) {
                discoverableButton.onTouch(point, event.type);
            }
        }
    }
    @Override
    public void draw (float delta) {
        final GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        camera.applyProjection();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Every rect in this pass is taken from bluetoothMenuTexture, and flush comes only after
        // the button has been added.
        this.batch.begin(Assets.bluetoothMenuTexture);

        if(dialogOpen){batch.addRect(270, 608, 384, 128, Assets.networkButtonThree);}

        this.discoverableButton.draw(batch);

        batch.flush();

        gl.glDisable(GL10.GL_BLEND);
    }


    @Override
    public void onPressed (GameButton gameButton) {
        switch (gameButton.type) {
            case 29:
                activity.makeDiscoverable();
                break;
        }
    }

    @Override
    public void onStateChanged (int state, int data, String alert) {
        switch (state) {
            case 1:
                // State 1 sets the flag only when data is 2; other data values leave it unchanged.
                // State 5 clears it, and any other state is ignored.
                if(data == 2){
                    dialogOpen = true;
                }
                break;
            case 5:
                dialogOpen = false;
        }
    }

}
//--------------------------------------------------------------------------------------------------
