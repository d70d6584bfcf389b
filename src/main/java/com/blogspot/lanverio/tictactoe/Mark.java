/*
 * A board cell that is also a pressable button: it holds its index and mark, draws selection and
 * hover overlays, and animates an X or an O appearing. Each draw call raises progress by step
 * until it reaches radius, then sets finished and calls the board's onFinish once. The board
 * writes mark and selected directly, and it calls reset to return the cell to empty.
 */
package com.blogspot.lanverio.tictactoe;

//--------------------------------------------------------------------------------------------------

/**
 * Фигура на игровом поле, будь то X, O или пусто.
 */
public class Mark extends GameButton {
    /**
     * Static, so all pieces share one size. Every constructor overwrites it with its own width, so
     * the last piece built sets it for all.
     */
    static int size = 150; // размер фигуры
    /**
     * ' ' means empty. Any other char starts the animation and the onFinish call, but only 'x' and
     * 'o' draw a shape.
     */
    char mark = ' ';
    boolean finished = false;
    interface OnFinishListener {
        public void onFinish();
    }
    OnFinishListener finishListener;
    String text = "";
    /**
     * finishListener takes the board itself, so GameBoard must implement OnFinishListener for this
     * to compile.
     */
    public Mark (int index, float x, float y, float width, float height, int type, GameBoard board) {
        super(x, y, width, height, type, board);
        this.finishListener = board;
        this.index = index;
        Mark.size = (int)width;
        // Worked example: with width 150, radius is 105 and step is 7.35. That makes the
        // appearance take about 15 frames.
        radius = (int)(size * 0.7f);
        step = radius * 0.07f; // шаг анимации появления
    }
    Mark (int index, float x, float y, float width, float height, int type, GameBoard2 board) {
        super(x, y, width, height, type, board);
        this.finishListener = board;
        this.index = index;
        // Only pieces built for GameBoard2 start hovered. They draw the small X icon on every
        // frame.
        hovered = true;
        Mark.size = (int)width;
        radius = (int)(size * 0.7f);
        step = radius * 0.07f;
    }

    int index;

    private boolean hovered = false;
    boolean selected = false;
    /**
     * Replaces the piece sprite with playerTwoSprite. It is checked after the background choice,
     * so it takes precedence over it.
     */
    boolean emphasized = false;

    private float progress = 0;
    private int radius;
    private float step;

    // Рисует фигуру с анимацией появления.
    @Override
    void draw (SpriteBatch batch) {
        // Both overlays use the shared static size, not this piece's own width.
        if (selected) {batch.addRect(position.x, position.y, size, size, Assets.hatSprite);}
        if (hovered) { batch.addRect(position.x, position.y, size, size, Assets.xIconSmall);}

        // An empty cell draws only the selection and hover overlays. Its animation does not
        // advance.
        if (mark == ' ')
            return;

        // onFinish fires once per appearance. finished stays true until reset(), so later frames
        // do not call the listener again.
        if (!finished) {
            // progress can pass radius by up to one step before finished is set. With radius 105
            // and step 7.35, 14 steps reach 102.9 and the 15th reaches 110.25.
            if (progress < radius) {
                progress += step;
            } else {
                finished = true;
                finishListener.onFinish();
            }
        }

        CellRect region = Assets.playerOneSprite;

        if (GameProgress.backgroundId == 12) {
            region = Assets.cellPieceX;
        }

        if (emphasized) {
            region = Assets.playerTwoSprite;
        }

        // Stroke thickness of both shapes, 10.5 for radius 105.
        float margin = radius * 0.1f;

        if (mark == 'x' ) { // рисуем X
            // Two strokes of length progress, crossed at 45 and 135 degrees, so the X grows out
            // from the centre.
            batch.addRotatedRect(position.x, position.y, progress, margin, 45f, region);

            batch.addRotatedRect(position.x, position.y, progress, margin, 135f, region);
        }

        if (mark == 'o') { // рисуем O по окружности

            // fraction is the part of the circle drawn so far. Segments go every 10 degrees, so a
            // full O has 36 segments.
            float fraction = progress / radius;
            // Each segment is a margin-sized square rotated to its own angle. At fraction 0.5 the
            // loop draws angles 0 through 170, which is 18 segments.
            int angle = 0;
            while(angle < 360f*fraction) {
                // radius / 2 is integer division. The ring's radius is half the piece radius,
                // rounded down.
                float x = position.x + (float)((radius / 2) * Math.cos(angle * (Math.PI/180.0)));
                float y = position.y + (float)((radius / 2) * Math.sin(angle * (Math.PI/180.0)));

                batch.addRotatedRect(x, y, margin, margin, angle, region);
                angle +=10;
            }
        }

        // The text starts at the top-left corner of the piece, inset by half a glyph each way.
        if ( !text.equals("") ) {
            Assets.font.drawText(batch, text, position.x - size/2 + Assets.font.glyphWidth/2, position.y + size/2 - Assets.font.glyphHeight/2);
        }
    }

    /**
     * hovered and text are left as they are.
     */
    void reset () {
        progress = 0;
        mark = ' ';
        finished = false;
        selected = false;
        emphasized = false;
    }

}

//--------------------------------------------------------------------------------------------------
