/*
 * Shows a full-screen ad image under a list of buttons in a fixed 1080x1920 world. update maps
 * each queued touch through the camera into world coordinates and passes it to every button, and a
 * press comes back through onPressed. One button type returns to the main menu, and the other also
 * opens the store listing whose id comes from the string resource that Assets.adIndex picks.
 * dispose calls Assets.loadRotatingAd.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class AdScreen
        extends Screen
        implements GameButton.PressListener {

    /**
     * Buttons drawn every frame by draw and given every touch by update.
     */
    List<GameButton> buttons;

    private OrthoCamera camera;
    private Vector2 touchCursor;

    SpriteBatch spriteBatch;

    @Override
    public void draw(float deltaTime) {

        GL10 gl = context.getGl();

        gl.glClearColor(0.29803923f, 0.6156863f, 0.8627451f, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        gl.glEnable(GL10.GL_TEXTURE_2D);

        camera.applyProjection();

        // Each begin takes one texture, so the ad is flushed before the buttons' batch starts;
        // drawing the ad first keeps the buttons on top of it.
        spriteBatch.begin(Assets.adTexture);
        spriteBatch.addRect(540.f, 960.0f, 1024.0f, 1024.0f, Assets.adRegion);
        spriteBatch.flush();

        spriteBatch.begin(Assets.itemsTexture);

        for (GameButton gameButton : buttons) {
            gameButton.draw(spriteBatch);
        }

        spriteBatch.flush();

    }

    @Override
    public void onPressed(GameButton gameButton) {
        switch (gameButton.type) {

            // Type 31 only switches back to the main menu.
            case 31:
                host.setScene(new MainMenuScreen(host));
                break;

            // Type 30 switches to the main menu first and then opens the store listing for the
            // current ad.
            case 30:
                host.setScene(new MainMenuScreen(host));

                // Starts from adv_link, and adIndex 1 to 4 replace it with adv_link_1 to
                // adv_link_4; any other index keeps adv_link. For example, adIndex 3 appends the
                // adv_link_3 string to the details URL.
                String adLink = game.getResources().getString(R.string.adv_link);

                if (Assets.adIndex == 0) {
                    adLink = game.getResources().getString(R.string.adv_link);
                }
                if (Assets.adIndex == 1) {
                    adLink = game.getResources().getString(R.string.adv_link_1);
                }
                if (Assets.adIndex == 2) {
                    adLink = game.getResources().getString(R.string.adv_link_2);
                }

                if (Assets.adIndex == 3) {
                    adLink = game.getResources().getString(R.string.adv_link_3);
                }

                if (Assets.adIndex == 4) {
                    adLink = game.getResources().getString(R.string.adv_link_4);
                }

                // Tries the market: scheme first, and falls back to the store's web page when no
                // installed activity can handle that scheme.
                try {
                    game.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + adLink)));

                } catch (ActivityNotFoundException anfe) {
                    game.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + adLink)));
                }
                break;

        }
    }

    protected AdScreen(SceneHost host) {
        super(host);
        // The ad is drawn centred in a 1080x1920 world.
        buttons = new ArrayList<>();
        camera = new OrthoCamera(context, 1080, 1920);
        touchCursor = new Vector2();
        spriteBatch = new SpriteBatch(context, 5000);
    }

    @Override
    public void dispose() {
        Assets.loadRotatingAd(game);
    }

    @Override
    public void update(float deltaTime) {

        List<InputSource.Touch> touchEvents = host.getInput().getTouches();
        int length = touchEvents.size();

        for (int i = 0; i < length; i++) {
            InputSource.Touch event = touchEvents.get(i);

            // Button hit tests run in world units, so each touch is converted through the camera
            // before it is passed on.
            touchCursor.set(event.x, event.y);
            camera.screenToWorld(touchCursor);
            for (GameButton gameButton : buttons) {
                gameButton.onTouch(touchCursor, event.type);
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
