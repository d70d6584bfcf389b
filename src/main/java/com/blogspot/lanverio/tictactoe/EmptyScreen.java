package com.blogspot.lanverio.tictactoe;

import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------

/**
 * Пустой экран: только очищает фон.
 */
public class EmptyScreen extends Screen {
    private OrthoCamera screenLayer;

    @Override
    public void draw (float delta) {
        final GL10 gl = context.getGl();
        // Alpha 1 gives an opaque clear in the settings background color.
        gl.glClearColor(GameProgress.backgroundRed, GameProgress.backgroundGreen, GameProgress.backgroundBlue, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        screenLayer.applyProjection();
        gl.glDisable(GL10.GL_BLEND);

    }

    /** Фиктивная функция
     * Будет вызвана при уничтожении экрана */
    @Override
    public void dispose () {
    }

    /** Фиктивная функция обновления */
    @Override
    public void update (float delta) {
    }

    /** Фиктивная функция, вызывается при скрытии экрана */
    @Override
    public void pause () {
    }

    /** Фиктивная функция, вызывается при показе экрана */
    @Override
    public void resume () {
    }

    /**
     * Protected, so only subclasses and package code can create it.
     */
    protected EmptyScreen (SceneHost host) {
        super(host);
        screenLayer = new OrthoCamera(context, 1080, 1920);
    }

}

//--------------------------------------------------------------------------------------------------
