/*
 * Draws and tracks a 3x3 tic-tac-toe board made of nine Mark cells laid out around a center point.
 * Each frame, draw first animates four grid lines one after another, then shows the static grid
 * with the cells, and, once showWinLine has been called, grows a line over every completed row,
 * column or diagonal. Touches reach the cells through update, and a press on a blank cell is
 * passed to the GameListener. The listener also receives result code 0 when the grid animation
 * ends, 1 when a cell reports it finished, and 2 when the win line is fully grown; reset restores
 * the animation state so the sequence replays.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.ArrayList;
import java.util.List;

public class GameBoard implements GameButton.PressListener, Mark.OnFinishListener {
    /**
     * Set only by showWinLine and cleared by reset; while true, draw adds the win-line animation
     * after everything else.
     */
    private boolean winFound = false;
    /**
     * Nine cells in index order 0 to 8; drawWinLine reads them by list position, which matches
     * each cell's index as built in the constructor.
     */
    List<Mark> cells = new ArrayList<>();
    GameListener listener;
    final int centerX;
    final int centerY;
    /**
     * True until the four grid lines finish animating; marks are drawn only after it turns false.
     */
    private boolean gridDrawing = true;
    /**
     * Makes drawWinLine send onResult(2) only once per win-line animation.
     */
    private boolean lineDone = false;
    /**
     * Shared animation counter: during the grid animation it is compared against absolute x or y
     * coordinates, and during the win line it is the line's current length; each finished grid
     * stage and showWinLine reset it to 0.
     */
    int progress = 0;
    /**
     * Which grid line is animating, 0 to 3; any value above 3 means all four are done.
     */
    int stage = 0;

    /**
     * Builds the cells row by row with a column step of Mark.size; for centerX 540 and centerY 960
     * the column x values are 390, 540 and 690, and the rows sit at y 1110 (indices 0-2), 960
     * (3-5) and 810 (6-8).
     */
    GameBoard(int centerX, int centerY, GameListener listener){
        this.listener = listener;
        this.centerX = centerX;
        this.centerY = centerY;
        // Mark.size is static, so setting it here changes the size every Mark sees, including the
        // offsets used just below.
        Mark.size = 150;
        cells.add(new Mark(0, centerX - Mark.size, centerY + Mark.size, Mark.size, Mark.size, 21,this));
        cells.add(new Mark(1, centerX        , centerY + Mark.size, Mark.size, Mark.size, 21,this));
        cells.add(new Mark(2, centerX + Mark.size, centerY + Mark.size, Mark.size, Mark.size, 21,this));

        cells.add(new Mark(3, centerX - Mark.size, centerY           , Mark.size, Mark.size, 21,this));
        cells.add(new Mark(4, centerX            , centerY           , Mark.size, Mark.size, 21,this));
        cells.add(new Mark(5, centerX + Mark.size, centerY           , Mark.size, Mark.size, 21,this));

        cells.add(new Mark(6, centerX - Mark.size, centerY - Mark.size, Mark.size, Mark.size, 21, this));
        cells.add(new Mark(7, centerX            , centerY - Mark.size, Mark.size, Mark.size, 21, this));
        cells.add(new Mark(8, centerX + Mark.size, centerY - Mark.size, Mark.size, Mark.size, 21, this));
    }

    /**
     * Grows the line by 20 each call until it reaches three cell widths (450 with size 150), then
     * reports result 2 once; from 0 the length is 460 after 23 calls and the 24th call sends the
     * result. Every row, column or diagonal whose three cells hold the same non-blank mark is
     * drawn at the current length, so two completed lines both grow.
     */
    private void drawWinLine(SpriteBatch batch) {
        int fullLength = Mark.size*3;

        if(!lineDone) {
            if(progress < fullLength) {
                progress += 20;
            }else {
                lineDone = true;
                listener.onResult(2);
            }
        }
        // Rows are cells 0-2, 3-5 and 6-8, each drawn at its row's y; the blank check keeps three
        // empty cells from counting as a match.
        if ((cells.get(0).mark != ' ')&&(cells.get(0).mark == cells.get(1).mark)&&(cells.get(1).mark == cells.get(2).mark)) {
            batch.addRect(centerX, centerY+Mark.size, progress, 15, Assets.playerTwoSprite);
        }
        if ((cells.get(3).mark != ' ')&&(cells.get(3).mark == cells.get(4).mark)&&(cells.get(4).mark == cells.get(5).mark)) {
            batch.addRect(centerX, centerY, progress, 15, Assets.playerTwoSprite);
        }
        if ((cells.get(6).mark != ' ')&&(cells.get(6).mark == cells.get(7).mark)&&(cells.get(7).mark == cells.get(8).mark)) {
            batch.addRect(centerX, centerY-Mark.size, progress, 15, Assets.playerTwoSprite);
        }
        // Columns are 0-3-6, 1-4-7 and 2-5-8, drawn as 15-wide vertical bars at each column's x.
        if ((cells.get(0).mark != ' ')&&(cells.get(0).mark == cells.get(3).mark)&&(cells.get(3).mark == cells.get(6).mark)) {
            batch.addRect(centerX-Mark.size, centerY, 15, progress, Assets.playerTwoSprite);
        }
        if ((cells.get(1).mark != ' ')&&(cells.get(1).mark == cells.get(4).mark)&&(cells.get(4).mark == cells.get(7).mark)) {
            batch.addRect(centerX, centerY, 15, progress, Assets.playerTwoSprite);
        }
        if ((cells.get(2).mark != ' ')&&(cells.get(2).mark == cells.get(5).mark)&&(cells.get(5).mark == cells.get(8).mark)) {
            batch.addRect(centerX+Mark.size, centerY, 15, progress,Assets.playerTwoSprite);
        }
        // Both diagonals pass through the center cell; 0-4-8 uses a 135-degree rotation and 6-4-2
        // uses 45 degrees.
        if ((cells.get(0).mark != ' ')&&(cells.get(0).mark == cells.get(4).mark)&&(cells.get(4).mark == cells.get(8).mark)) {
            batch.addRotatedRect(centerX, centerY, progress, 15, 135,Assets.playerTwoSprite);
        }
        if ((cells.get(6).mark != ' ')&&(cells.get(6).mark == cells.get(4).mark)&&(cells.get(4).mark == cells.get(2).mark)) {
            batch.addRotatedRect(centerX, centerY, progress, 15, 45,Assets.playerTwoSprite);
        }
    }

    /**
     * A finish from any Mark is forwarded as result code 1, without checking which cell sent it.
     */
    @Override
    public void onFinish() {
        listener.onResult(1);
    }

    /**
     * Finds the cell by its index field, not by list position; only 'x' or 'o' is written, any
     * other sign leaves the cell unchanged, and a position no cell has changes nothing.
     */
    void setMark(int position, char sign){
        for(Mark mark:cells){
            if(mark.index == position){
                if(sign == 'x') { mark.mark = 'x';}
                if(sign == 'o') { mark.mark = 'o';}
                break;
            }
        }
    }
    /**
     * Stages 0 and 1 draw the horizontal lines, stages 2 and 3 the vertical ones; each finished
     * stage keeps its line drawn at full length while the next one animates.
     */
    void draw(SpriteBatch spriteBatch){
        if(gridDrawing) {
            // animate the four grid lines one after another
            if(stage == 0) {
                // Segments start at the grid's left edge, one and a half cells left of center, and
                // are laid every 10 units up to progress, which is compared as an x coordinate;
                // with centerX 540 the edge is 315, so nothing shows until progress passes 315.
                int x = centerX - ((Mark.size/2) + Mark.size);
                int xEnd = centerX + (Mark.size + (Mark.size / 2));
                while(x < progress) {
                    spriteBatch.addRect(
                            x,
                            (centerY + Mark.size / 2),
                            13,
                            10,
                            Assets.playerOneSprite);
                    x += 10;
                }

                // With xEnd 765 and steps of 20, progress reaches 780 on the 39th frame of this
                // stage, which moves to the next stage and restarts progress at 0.
                if(progress < xEnd)
                    progress += 20;
                if(progress >= xEnd) {
                    stage++;
                    progress = 0;
                }
            }
            if(stage > 0){
                int x = centerX - ((Mark.size/2) + Mark.size);
                // width here holds the right edge, so width - x is always three cells (450 with
                // size 150), drawn centered on centerX.
                int width = (Mark.size/2) + Mark.size + centerX;
                spriteBatch.addRect(
                        centerX,
                        (centerY + Mark.size / 2),
                        width - x,
                        10,
                        Assets.playerOneSprite);
            }

            if(stage == 1) {
                int x = centerX - ((Mark.size / 2) + Mark.size);
                int xEnd = centerX + (Mark.size + (Mark.size / 2));
                while(x < progress) {
                    spriteBatch.addRect(
                            x,
                            (centerY - Mark.size / 2),
                            13,
                            10,
                            Assets.playerOneSprite);
                    x += 10;
                }

                if(progress < xEnd)
                    progress += 20;
                if(progress >= xEnd) {
                    stage++;
                    progress = 0;
                }
            }

            if(stage > 1){
                int x = centerX - ((Mark.size/2) + Mark.size);
                int width = (Mark.size/2) + Mark.size + centerX;
                spriteBatch.addRect(
                        centerX,
                        (centerY - Mark.size / 2),
                        width - x,
                        10,
                        Assets.playerOneSprite);
            }

            // Same as the horizontal stages but along y, at the column boundary half a cell left
            // of center; progress is compared as a y coordinate.
            if(stage == 2) {
                int y = centerY - ((Mark.size/2) + Mark.size);
                int yEnd = centerY + (Mark.size + (Mark.size / 2));

                while(y < progress) {
                    spriteBatch.addRect(
                            (centerX - Mark.size / 2),
                            y,
                            10,
                            13,
                            Assets.playerOneSprite);
                    y += 10;
                }

                if(progress < yEnd)
                    progress += 20;
                if(progress >= yEnd) {
                    stage++;
                    progress = 0;
                }
            }

            if(stage > 2){
                int y = centerY - ((Mark.size/2) + Mark.size);
                int height = (Mark.size/2) + Mark.size + centerY;
                spriteBatch.addRect(
                        (centerX - Mark.size / 2),
                        centerY,
                        10,
                        height - y,
                        Assets.playerOneSprite);
            }


            if(stage == 3) {
                int y = centerY - ((Mark.size / 2) + Mark.size);
                int yEnd = centerY + (Mark.size + (Mark.size / 2));
                while(y < progress) {
                    spriteBatch.addRect(
                            (centerX + Mark.size / 2),
                            y,
                            10,
                            13,
                            Assets.playerOneSprite);
                    y += 10;
                }

                if(progress < yEnd)
                    progress += 20;
                if(progress >= yEnd) {
                    stage++;
                    progress = 0;
                }
            }
            if(stage > 3){
                int y = centerY - ((Mark.size/2) + Mark.size);
                int height = (Mark.size/2) + Mark.size + centerY;
                spriteBatch.addRect(
                        (centerX + Mark.size / 2),
                        centerY,
                        10,
                        height - y,
                        Assets.playerOneSprite);
            }

            // gridDrawing turns false right away, so result 0 is sent only once until reset.
            if(stage > 3){
                gridDrawing = false;
                listener.onResult(0);
            }
        }else {

            //GRID
            int x = (centerX- ((Mark.size/2) + Mark.size));
            // The static grid uses the same four 450-long lines the animation ends with; the
            // vertical lines reuse width - x as their height.
            int width = (Mark.size/2) + Mark.size + centerX;

            //horizontal
            spriteBatch.addRect(
                    centerX,
                    (centerY + Mark.size / 2),
                    width - x,
                    10,
                    Assets.playerOneSprite);
            //horizontal
            spriteBatch.addRect(
                    centerX,
                    (centerY - Mark.size / 2),
                    width - x,
                    10,
                    Assets.playerOneSprite);
            //vertical
            spriteBatch.addRect(
                    (centerX - Mark.size / 2),
                    centerY,
                    10,
                    width - x,
                    Assets.playerOneSprite);
            //vertical
            spriteBatch.addRect(
                    (centerX + Mark.size / 2),
                    centerY,
                    10,
                    width - x,
                    Assets.playerOneSprite);
            // Marks are drawn only in this branch, so no cell shows while the grid is still
            // animating.
            for(Mark m: cells){
                m.draw(spriteBatch);
            }
        }
        // Drawn last so the win line sits over the grid and the marks.
        if(winFound)
            drawWinLine(spriteBatch);
    }

    /**
     * Casts every pressed button to Mark, so only Mark buttons may report to this listener;
     * presses on cells that already hold a mark are ignored.
     */
    @Override
    public void onPressed(GameButton btn) {
        Mark mark = ((Mark)btn);
        if (mark.mark == ' '){
            listener.onCellSelected(mark);
        }
    }

    /**
     * Each cell tests the touch itself and calls back onPressed when it counts as a press.
     */
    public void update(Vector2 touchPoint, int touchType) {
        for (GameButton cell : cells) {
            cell.onTouch(touchPoint, touchType);
        }
    }

    /**
     * Restores the state from construction so the grid animation and result 0 replay; each cell is
     * reset as well.
     */
    void reset(){
        progress = 0;
        stage = 0;
        winFound = false;
        lineDone = false;
        gridDrawing = true;
        for (Mark cell : cells) {
            cell.reset();
        }
    }

    /**
     * Starts the win line from length 0; lineDone is left as it is, so only a prior reset lets
     * result 2 be sent again.
     */
    void showWinLine() {
        progress = 0;
        winFound = true;
    }

    /**
     * Callback to the board's owner: onResult receives the codes 0, 1 and 2 sent above, and
     * onCellSelected receives a blank cell that was pressed.
     */
    interface GameListener{
        void onResult(int action);
        void onCellSelected(Mark c);
    }
}
