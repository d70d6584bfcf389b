/*
 * Builds a square grid of Mark cells centred on a given point, keeps their marks and selection,
 * and draws them with an animated line across a winning run. Each cell's press comes back through
 * onPressed, and only an empty cell is passed on to the BoardListener; the owner then answers with
 * markCell. Each Mark reports its finished appearance through onFinish. highlightWin fills
 * winCells and restarts lineLength, and every later draw call grows the line by one step. reset
 * clears the flags and the cells, but leaves lineLength for highlightWin to zero.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Grid of size×size Mark cells. It forwards presses on empty cells to the listener and reports
 * results through onResult: 0 after reset, 1 when a mark animation finishes, 2 when the win line
 * has finished growing.
 */
public class GameBoard2 implements GameButton.PressListener, Mark.OnFinishListener {

    /**
     * Drawn length of the win line in world units. highlightWin zeroes it and drawWinLine raises
     * it by 20 per frame.
     */
    int lineLength;
    private boolean winHighlight = false;
    /**
     * Cells are added in index order, so cells.get(i).index equals i. The lookups here still match
     * on the index field.
     */
    List<Mark> cells = new ArrayList<>();
    private boolean lineDone = false;
    /**
     * Filled only by highlightWin. drawWinLine uses just its lowest-index and highest-index
     * entries.
     */
    private Vector<Mark> winCells= new Vector<>();
    interface BoardListener{
        void onCellSelected(Mark cell);
        void onResult(int result);
    }

    BoardListener listener;
    private int boardWidth;
    private int boardHeight;
    private int size;
    private float cellSize;
    /**
     * Fixed 15 by 15 grid of 150-unit cells. The listener is stored before any cell is built.
     */
    GameBoard2(int offsetX, int offsetY, BoardListener listener){
        this.listener = listener;
        size = 15;
        cellSize = 150.0f;

        // offsetX and offsetY are the board centre. With 15 cells of 150 each the board is 2250
        // wide, so the first column sits at centre − 1125 + 75.
        boardWidth = (int)(size * cellSize);
        boardHeight = (int)(size * cellSize);
        int index = 0;
        // Cells are added one column at a time, each column from top to bottom, so index = (x − 1)
        // * size + (y − 1).
        for(int x = 1; x <= size;x++){
            for(int y = 1; y <= size;y++){
                // Rows run downward because the y term is subtracted. With centre (0, 0), cell x =
                // 1, y = 1 sits at (−1050, 1050), and y = 2 sits 150 lower.
                cells.add(new Mark(index ,offsetX - boardWidth/2 + cellSize * x - cellSize/2, offsetY + boardHeight/2 - cellSize * y + cellSize/2, cellSize, cellSize, 21 ,this));
                index++;
            }
        }
    }
    /**
     * Same layout, with the caller's size and cellSize. boardWidth is truncated to int, so with
     * size 3 and cellSize 151 it is 453, and boardWidth/2 is 226.
     */
    GameBoard2(int offsetX, int offsetY, BoardListener listener, int size, int cellSize){
        this.cellSize = cellSize;
        this.size = size;

        boardWidth = (int)(size * this.cellSize);
        boardHeight = (int)(size * this.cellSize);
        int index = 0;
        this.listener = listener;
        for(int x = 1; x <= size;x++){
            for(int y = 1; y <= size;y++){
                cells.add(new Mark(index ,offsetX - boardWidth/2 + this.cellSize * x - this.cellSize/2, offsetY + boardHeight/2 - this.cellSize * y + this.cellSize/2, this.cellSize, this.cellSize, 21 ,this));
                index++;
            }
        }
    }
    /**
     * The line runs between the win cells with the lowest and highest index, so winCells must not
     * be empty when this is called.
     */
    private void drawWinLine(SpriteBatch batch){
        float width = cellSize *0.25f;
        Mark maxCell = null;
        Mark minCell = null;
        // The null checks seed both ends with the first cell, then the index comparisons keep the
        // extremes. Because index follows columns, the lowest index is the leftmost cell of a row
        // or diagonal, or the top cell of a column.
        for (Mark cell : winCells) {
            if(minCell == null)minCell = cell;
            if(maxCell == null)maxCell = cell;

            if(minCell != null && minCell.index > cell.index)minCell = cell;
            if(maxCell != null && maxCell.index < cell.index)maxCell = cell;
        }

        Vector2 endPoint = new Vector2(maxCell.position.x, maxCell.position.y);
        Vector2 startPoint = new Vector2(minCell.position.x, minCell.position.y);
        Vector2 direction = new Vector2(maxCell.position.x, maxCell.position.y);
        direction.subtract(startPoint);
        // Only the angle of direction is used, and atan2 gives the same result for any positive
        // scale, so normalising does not change it.
        direction.normalize();
        float angle = (float) Math.atan2(direction.y, direction.x) * Vector2.RAD_TO_DEG;
        // atan2 gives −180..180 degrees measured from the x axis. This shifts it to a rotation
        // from the vertical, because lineLength is passed as the rect's height. A horizontal line
        // (0) becomes 270 and a vertical one (90) becomes 0.
        angle = angle >= 90 ? angle - 90 : angle + 270;
        // center becomes start + (end − start) / 2, the midpoint, and length is taken before the
        // halving. Ends at (0, 0) and (300, 0) give length 300 and centre (150, 0), so the line
        // stops growing at 360 after 18 frames.
        Vector2 center = new Vector2(maxCell.position.x, maxCell.position.y);
        center.subtract(startPoint);
        float length = center.length();
        center.scale(0.5f);
        center.add(startPoint);
        if(!lineDone) {
            // The line grows 20 units per frame until it is 1.2 times the distance between the end
            // cells, so it overhangs both centres. lineDone makes sure onResult(2) fires only
            // once.
            if (lineLength < length * 1.2f)
                lineLength+=20;
            else{
                lineDone = true;
                // win line animation finished
                listener.onResult(2);
            }
        }
        // The line keeps being drawn at its final length after the animation stops, until reset
        // clears winHighlight.
        batch.addRotatedRect(center.x, center.y, width, lineLength, angle, Assets.playerTwoSprite);
    }
    /**
     * Linear search over all cells. Returns null when no cell has the index.
     */
    Vector2 getCellPosition(int index){
        for (Mark cell : cells) {
            if(cell.index == index)return cell.position;
        }
        return null;
    }

    @Override
    public void onFinish() {
        // figure animation finished
        listener.onResult(1);
    }

    /**
     * Every cell is deselected, so only the target stays selected. Signs other than 'x' or 'o'
     * select the cell without changing its mark.
     */
    void markCell(int index, char sign){
        for (Mark cell : cells) {
            cell.selected = false;
            if(cell.index == index){
                cell.selected = true;
                if(sign == 'x'){
                    cell.mark = 'x';
                }
                if(sign == 'o'){
                    cell.mark = 'o';
                }
            }
        }
    }
    /**
     * Cells are drawn before the win line, so the line lies over them. The line grows only while
     * draw keeps being called.
     */
    void draw(SpriteBatch  batch){
        for (Mark cell : cells) {
            cell.draw(batch);
        }
        if(winHighlight)drawWinLine(batch);
    }



    @Override
    public void onPressed(GameButton button) {
        // Every GameButton that reports here must be a Mark, or this cast throws
        // ClassCastException.
        Mark cell = (Mark)button;
        // Only cells whose mark is ' ' are reported. Presses on marked cells are ignored.
        if(cell.mark == ' ') {
            listener.onCellSelected(cell);
        }
    }

    /**
     * Each touch goes to every cell in turn, without stopping at the first one it concerns.
     */
    public void onTouchAt(Vector2 touch, int touchType){
        for (GameButton cell : cells) {
            cell.onTouch(touch, touchType);
        }
    }
    /**
     * lineLength restarts at 0 so the win line animates from nothing. Indices that match no cell
     * are skipped.
     */
    void highlightWin(Vector<Integer> winLine) {
        lineLength = 0;
        winHighlight = true;
        winCells.clear();
        // Win cells are also selected, so they show the hat overlay until reset. A repeated index
        // adds the same cell twice, which leaves the end points unchanged.
        for (int index : winLine) {
            for(Mark cell : cells){
                if(cell.index == index){
                    cell.selected = true;
                    winCells.add(cell);
                }
            }
        }
    }

    /**
     * onResult(0) is reported synchronously, after every cell has been reset.
     */
    void reset(){
        winHighlight = false;
        lineDone = false;
        for (Mark cell : cells) {
            cell.reset();
        }
        // field animation finished
        listener.onResult(0);
    }

    /**
     * Unlike reset, this leaves the marks and the win line alone and reports nothing. Only each
     * GameButton's own state is reset.
     */
    public void resetCellStates() {
        for (GameButton cell : cells) {
            cell.resetState();
        }
    }
}
