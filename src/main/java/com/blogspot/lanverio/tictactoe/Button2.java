/*
 * Draws either a square numbered button or a wide ad button, and tracks its press state. The first
 * constructor makes a 150-by-150 button that starts DISABLE. The second makes a 450-by-150 button
 * that starts ENABLE and takes its type from the caller. In draw, type picks the branch. A
 * numbered button gets a background chosen by state and its label, and unless it is disabled, a
 * row of three star icons chosen by stars. onPress moves a button that is not disabled to PRESSED
 * when the point lies inside its bounds.
 */
package com.blogspot.lanverio.tictactoe;

//--------------------------------------------------------------------------------------------------

public class Button2 extends Tile {
    public enum ButtonType{NORMAL, ADS}
    public enum ButtonState{ENABLE,DISABLE,PRESSED}

    public ButtonType type = ButtonType.NORMAL;
    public ButtonState state;
    String label;
    int number = 0;
    int stars  = 0;
    int adIndex = 0;
    /**
     * Records the center the button was built at.
     */
    Vector2 homePosition = new Vector2();

    Button2(float centerX, float centerY, int num) {
        super(centerX, centerY, 150, 150);
        this.state = ButtonState.DISABLE;
        this.number = num;
        // label holds the decimal digits of num, so 7 gives "7" and 12 gives "12".
        this.label = ((Integer) num).toString();
        homePosition.set(centerX,centerY);
        this.type = ButtonType.NORMAL;
    }

    /**
     * label is left unset here; the ADS branch of draw never reads it.
     */
    Button2(float centerX, float centerY, int adNum, ButtonType typeAd) {
        super(centerX, centerY, 450f, 150f);
        this.state = ButtonState.ENABLE;
        this.adIndex = adNum;
        homePosition.set(centerX,centerY);
        this.type = typeAd;
    }

    public void draw(SpriteBatch batch) {

        if ( this.type == ButtonType.ADS) {
            // adIndex 0 and 1 choose between two wide textures; any other value draws nothing.
            if(this.adIndex == 0) {

                batch.addRect(position.x, position.y, 450f, 150f, Assets.levelButtonWide);
            }
            if(this.adIndex == 1) {
                batch.addRect(position.x, position.y, 450f, 150f, Assets.levelButtonLarge);
            }
        } else {

            if (state == ButtonState.DISABLE) {
                batch.addRect(position.x, position.y, 150f, 150f, Assets.levelThreeButton);
            }
            if (state == ButtonState.ENABLE) {
                batch.addRect(position.x, position.y, 150f, 150f, Assets.levelOneButton);
            }
            if (state == ButtonState.PRESSED) {
                batch.addRect(position.x, position.y, 150f, 150f, Assets.levelTwoButton);
            }
            float w = Assets.levelFont.glyphWidth;
            int len = label.length();

            // One-digit labels are drawn at position.x. Numbers of 10 and up start half a glyph
            // width further left, so 12 with a glyph width of 40 starts at position.x - 20.
            if (number < 10) {
                Assets.levelFont.drawText(batch, label, position.x, position.y + 30);
            } else {
                Assets.levelFont.drawText(batch, label, position.x - w / 2, position.y + 30);
            }
            // Disabled buttons show no stars. Otherwise three 30-by-30 icons sit 30 units below
            // the button at x - 30, x and x + 30. Icon k uses levelFourButton when stars is at
            // least k, else levelFiveButton, so stars = 2 gives four, four, five.
            if (state != ButtonState.DISABLE) {
                if (stars >= 1) {
                    batch.addRect(position.x - 30, position.y - 30 , 30f, 30f, Assets.levelFourButton);
                } else {
                    batch.addRect(position.x - 30, position.y - 30 , 30f, 30f, Assets.levelFiveButton);
                }

                if (stars >= 2) {
                    batch.addRect(position.x, position.y - 30, 30f, 30f, Assets.levelFourButton);
                } else {
                    batch.addRect(position.x, position.y - 30, 30f, 30f, Assets.levelFiveButton);
                }

                if (stars >= 3) {
                    batch.addRect(position.x + 30 , position.y - 30, 30f, 30f, Assets.levelFourButton);
                } else {
                    batch.addRect(position.x + 30, position.y - 30, 30f, 30f, Assets.levelFiveButton);
                }
            }
        }

    }

    public void onPress(Vector2 point) {
        // A hit on a button that is enabled or already pressed sets PRESSED and plays the select
        // sound again.
        if (state != ButtonState.DISABLE && CollisionUtils.containsPoint(bounds, point)) {
            state = ButtonState.PRESSED;
            Assets.playSound(Assets.selectSound);
        }
    }
}

//--------------------------------------------------------------------------------------------------
