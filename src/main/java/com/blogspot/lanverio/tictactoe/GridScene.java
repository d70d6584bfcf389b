/*
 * Shows the level-select grid: numbered level cells three per row, at most one ad tile, and a
 * 540-wide orthographic camera. The constructor lays out the cells and enables those with saved
 * stars. On each update it handles, in order, a pending return to the menu, a pressed cell, a
 * one-time scroll to the first unfinished level, and new touches. Type-1 touches press cells
 * unless a drag just ended, and type-2 touches scroll every cell vertically within limits.
 * Pressing a level stores its number in GameProgress and starts a GameScene; pressing the ad opens
 * a Play Store page.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GridScene extends Screen{
    OrthoCamera camera;
    SpriteBatch batch;
    Vector2 touchPoint;
    /**
     * Static, so all instances share it and each constructor overwrites it.
     */
    static int viewHeight = 1920;
    List<Button2> cells;
    Random random;
    private boolean paused = false;
    /**
     * Set at the end of the constructor so the first update scrolls to the first unfinished level;
     * it is then cleared.
     */
    private boolean needsRelayout = false;
    /**
     * Set when a type-2 touch moves more than 5 units in a frame; the next type-1 touch only
     * clears it and presses no cell.
     */
    private boolean dragging = false;

    public GridScene(SceneHost host) {
        super(host);
        viewHeight = (int)((game.surfaceHeight / game.surfaceWidth) * 540);
        camera = new OrthoCamera(context, 540, viewHeight);
        batch = new SpriteBatch(context, 500);
        touchPoint = new Vector2();
        cells = new ArrayList<>();
        random = new Random();

        // Rows go downward: row y has its cells at iy + 75 and iy drops 150 per row, so row 0 sits
        // at 725 and row 1 at 575. The ad row takes one extra step.
        int iy = 650;
        boolean showAd = true;
        for(int y = 0; y < 33;++y){
            cells.add(new Button2(120, iy + 75, y * 3 + 1));
            cells.add(new Button2(270, iy + 75, y * 3 + 2));
            cells.add(new Button2(420, iy + 75, y * 3 + 3));

            // A row counts as unfinished when its third level has no stars; for y = 2 that is
            // level 9.
            boolean disabled = !GameProgress.hasLevelStars(y * 3 + 3);
            iy -= 150;
            // a single ad tile goes after the first row that is not fully completed
            if(showAd && disabled) {
                int adIndex = random.nextInt(2);
                cells.add(new Button2(270, iy + 75,adIndex, Button2.ButtonType.ADS));
                iy -= 150;
                showAd = false;
            }
        }

        // Only normal cells with saved stars are enabled and given their star count.
        for(Button2 cell : cells){
            if(cell.type == Button2.ButtonType.NORMAL)
                if(GameProgress.hasLevelStars(cell.number)){
                    cell.state = Button2.ButtonState.ENABLE;
                    cell.stars = GameProgress.getLevelStars(cell.number);
                }
        }

        needsRelayout = true;
    }

    @Override
    public void draw(float deltaTime) {
        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed,
                GameProgress.backgroundGreen,
                GameProgress.backgroundBlue,
                1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        camera.applyProjection();
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        batch.begin(Assets.levelSelectTexture);
        for (Button2 cell : cells){
            cell.draw(batch);
        }

        batch.flush();

        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public void dispose() {
        GameProgress.saveProgress(game);
    }

    @Override
    public void update(float deltaTime) {
        // paused is set by pause, so the switch back to the menu happens on the next update.
        if(paused){
            host.setScene(new MainMenuScreen(host));
            return;
        }

        // Cells are checked in list order, and the first pressed normal or ad cell ends this
        // update.
        for (Button2 cell : cells){
            if(cell.state == Button2.ButtonState.PRESSED){
                if(cell.type == Button2.ButtonType.NORMAL){
                    GameProgress.currentLevel  = cell.number;
                    host.setScene(new GameScene(host));
                    return;
                }
                if(cell.type == Button2.ButtonType.ADS) {
                    // adIndex 1 selects adv_link_6; any other value keeps adv_link_4.
                    String adlink = game.getResources().getString(R.string.adv_link_4);
                    if(cell.adIndex == 1)
                        adlink = game.getResources().getString(R.string.adv_link_6);
                    try {
                        game.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + adlink)));
                    } catch (ActivityNotFoundException anfe) {
                        // If no app handles the market: scheme, the same package page is opened
                        // over http.
                        game.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + adlink)));
                    }
                    return;
                }
            }
        }

        // scroll so that the first level without stars is centred on screen
        if(needsRelayout){
            Vector2 offset = new Vector2();
            offset.set(0, 0);
            boolean nextShown = false;
            for(Button2 cell : cells){
                if(cell.type == Button2.ButtonType.NORMAL) {
                    if (!nextShown)
                    if (!GameProgress.hasLevelStars(cell.number)) {
                        // Only a target below 300 is moved, by offset = viewHeight / 2 - y. With
                        // viewHeight 960, a cell at y 125 gets offset 355 and lands at 480.
                        if (cell.homePosition.y < 300)
                            offset.set(0, -cell.homePosition.y + viewHeight / 2);
                        nextShown = true;
                    }
                }
            }

            // Positions are rebuilt from the unscrolled homePosition, so repeated relayouts do not
            // add up.
            for(Button2 cell : cells){
                cell.position.set(cell.homePosition.x + offset.x, cell.homePosition.y + offset.y);
                cell.bounds.leftBottom.set(cell.position.x - cell.bounds.width / 2,
                        cell.position.y - cell.bounds.height / 2);
            }

            needsRelayout = false;
        }

        List<InputSource.Touch> touches = host.getInput().getTouches();
        int len = touches.size();
        for(int i = 0; i < len;++i){
            InputSource.Touch touch = touches.get(i);

            // Each cell's onPress gets the touch in world coordinates, unless a drag was in
            // progress.
            if(touch.type == 1){
                if(!dragging) {
                    touchPoint.set(touch.x, touch.y);
                    camera.screenToWorld(touchPoint);
                    for (Button2 cell : cells) {
                        cell.onPress(touchPoint);
                    }
                }else{
                    dragging = false;
                }
            }

            if(touch.type == 2){
                float vx = touch.velocityX;
                // Per-frame scroll step: velocityY -400 with deltaTime 0.016 gives deltaY 6.4,
                // which exceeds 5 and marks a drag.
                float deltaY = touch.velocityY * -1 * deltaTime;

                if(Math.abs(deltaY) > 5.0f)
                    dragging = true;

                // first ends as the normal cell with the smallest number and last as the one with
                // the largest.
                Button2 first = cells.get(0);
                Button2 last = cells.get(0);
                for(Button2 cell : cells){
                    if(cell.type == Button2.ButtonType.NORMAL){
                        if(first.number > cell.number)
                            first = cell;
                        if(last.number < cell.number)
                            last = cell;
                    }
                }

                // The move is applied only if the lowest-numbered level stays above the vertical
                // centre and the highest stays below it, so the list cannot scroll past either
                // end.
                if(first.position.y + deltaY > viewHeight / 2 && last.position.y + deltaY < viewHeight / 2){
                    for(Button2 cell : cells) {
                        cell.position.add(0, deltaY);
                        cell.bounds.leftBottom.set(cell.position);
                        // A fixed half size of 75, matching the 150 row spacing, turns the centre
                        // into the left-bottom corner.
                        cell.bounds.leftBottom.subtract(75, 75);
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {

    }
}
