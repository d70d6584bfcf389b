package com.blogspot.lanverio.tictactoe;

/**
 * Fixed-width font of 96 glyphs cut from a texture grid, matched to characters starting at ' '.
 */
public class BitmapFont {

    /**
     * Массив регионов (частей текстуры), предназначенный для хранения текстур
     * букв всего алфавита.
     */
    public final CellRect glyphs[] = new CellRect[96];

    float glyphScale = 0.6f;

    /**
     * Ширина буквы.
     */
    public final float glyphWidth;

    /**
     * Высота буквы.
     */
    public final int glyphHeight;

    /**
     * Конструктор класса {@link BitmapFont}.
     *
     * @param texture текстура со всеми символами алфавита
     * @param offX    смещение по оси X
     * @param offY    смещение по оси Y
     * @param cols    размер шрифта (количество символов в строке)
     * @param glyphW  ширина буквы
     * @param glyphH  высота буквы
     */
    public BitmapFont(Texture texture, int offX, int offY, int cols,
                      int glyphW, int glyphH) {

        // Only the drawn size is scaled; texture regions keep their full size. A 32×48 glyph at
        // 0.6 draws 19.2 wide and 28 high (28.8 truncated).
        glyphWidth = glyphW * glyphScale;
        glyphHeight = (int) (glyphH * glyphScale);
        int x = offX;
        int y = offY;
        for (int i = 0; i < 96; i++) {
            glyphs[i] = new CellRect(texture, x, y, glyphW, glyphH);
            x += glyphW;
            // After cols glyphs the cursor wraps to the start of the next texture row.
            if (x == offX + cols * glyphW) {
                x = offX;
                y += glyphH;
            }
        }
    }

    public BitmapFont(Texture texture, int offX, int offY, int cols,
                      int glyphW, int glyphH, float glyphScale) {
        this.glyphScale = glyphScale;
        glyphWidth = glyphW * glyphScale;
        glyphHeight = (int) (glyphH * glyphScale);
        int x = offX;
        int y = offY;
        for (int i = 0; i < 96; i++) {
            glyphs[i] = new CellRect(texture, x, y, glyphW, glyphH);
            x += glyphW;
            if (x == offX + cols * glyphW) {
                x = offX;
                y += glyphH;
            }
        }
    }

    /**
     * Отрисовка текста в заданной точке.
     *
     * @param batch SpriteBatch
     * @param text  текст
     * @param x     точка на оси X
     * @param y     точка на оси Y
     */
    public void drawText(SpriteBatch batch, String text, float x, float y) {

        int len = text.length();
        for (int i = 0; i < len; i++) {

            // The index counts from ' '. Characters outside the 96 glyphs are skipped without
            // advancing x.
            int c = text.charAt(i) - ' ';


            if (c < 0 || c > glyphs.length - 1) {
                continue;
            }

            batch.addRect(x, y, glyphWidth, glyphHeight, glyphs[c]);
            // Every glyph advances by the same scaled width, so text is monospaced.
            x += glyphWidth;
        }
    }
}
