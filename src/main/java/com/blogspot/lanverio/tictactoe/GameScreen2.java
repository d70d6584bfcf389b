/*
 * Shows one button over a tiled background, and pressing it asks the activity to start Bluetooth.
 * The constructor registers this screen as the activity's connection listener, so connection
 * callbacks arrive here. Some callbacks change scene at once. Others set exitRequested, which
 * update checks after handling touches and then moves to GameScreen3. Touches are turned from
 * screen coordinates into a 540 by 960 world before they reach the button.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen2 extends Screen implements GameButton.PressListener,
		BaseGameActivity.GameEventListener {
	private OrthoCamera camera;
	private Vector2 touchPoint;
	private GameButton button;
	private BaseGameActivity activity;
	private SpriteBatch batch;
	private boolean exitRequested = false;

	public GameScreen2(SceneHost host) {
		super(host);

		activity = game;
		// Registering here sends onStateChanged and onRequestResult to this screen.
		activity.connectionListener = this;

		camera = new OrthoCamera(context,540.0f, 960.0f);
		touchPoint = new Vector2();

		batch=new SpriteBatch(context,5000);

		// The button shares its centre with the full-screen background rect drawn below, so it
		// sits mid-screen.
		button = new GameButton(270.0f, 480.0f,
                384.0f, 128.0f, 28, this);
	}


	@Override
	public void dispose() {

	}

	@Override
	public void update(float deltaTime) {
		List<InputSource.Touch> touchEvents = host.getInput().getTouches();

		int n = touchEvents.size();
		for(int i=0;i<n;i++){
			InputSource.Touch touch=touchEvents.get(i);
			touchPoint.set(touch.x,touch.y);
			camera.screenToWorld(touchPoint);

			button.onTouch(touchPoint,touch.type);
		}

		// Callbacks only set the flag, and the scene switch happens here once this frame's touches
		// are processed.
		if (exitRequested) {
			host.setScene(new GameScreen3(host));
		}
	}

	@Override
	public void draw(float deltaTime) {
        GL10 g = context.getGl();

        g.glClear(GL10.GL_COLOR_BUFFER_BIT);
        g.glEnable(GL10.GL_TEXTURE_2D);

        batch.begin(Assets.backgroundTexture);
        // The tile comes from GameProgress.backgroundId and is drawn before blending is turned on.
        batch.addRect(270.0f, 480.0f, 540.0f, 960.0f, Assets.backgroundTiles[GameProgress.backgroundId]);
        batch.flush();

        camera.applyProjection();

        g.glEnable(GL10.GL_BLEND);
        g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        batch.begin(Assets.bluetoothMenuTexture);
        button.draw(batch);
		batch.flush();

        g.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void pause() {

	}


	@Override
	public void resume() {
	}

    @Override
    public void onStateChanged(int event, int status, String address) {
	    // Only event 1 matters: statuses 0 and 1 defer to GameScreen3, 2 is ignored, and 3
	    // switches scenes at once.
	    if (event != 1)
		    return;
	    switch (status) {
		    case 0:
		    case 1:
			    exitRequested = true;
			    break;
		    case 2:
			    break;
		    case 3:
			    host.setScene(new NetworkGameScreen(host));
	    }
    }

    @Override
    public void onRequestResult(int result) {
	    // A cancelled request returns to the main menu, and any other result defers to
	    // GameScreen3.
	    if (result == Activity.RESULT_CANCELED) {
		    host.setScene(new MainMenuScreen(host));
	    } else
			exitRequested = true;
    }

	@Override
	public void onPressed(GameButton button) {
		// 28 matches the type passed when the button was built.
		if (button.type == 28) {
			activity.startBluetooth();
		}
	}
}
