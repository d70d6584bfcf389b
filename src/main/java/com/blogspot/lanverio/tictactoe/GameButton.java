/*
 * A tile that draws one of many looks picked by its integer type, and turns a touch-down followed
 * by a touch-up inside its bounds into a PressListener callback. draw queues sprite rectangles on
 * the shared SpriteBatch. For some types it flushes and rebinds the batch to another texture, and
 * each of those branches rebinds Assets.uiTexture before it ends. onTouch moves state between
 * UNPRESSED and PRESSED, and a pressed button is drawn 20 units larger. The highlighted flag swaps
 * sprites for a few toggle-like types, and animTime, advanced once per draw, drives the character
 * animation of type 52.
 */
package com.blogspot.lanverio.tictactoe;

public class GameButton extends Tile {
    /**
     * When set, types 8, 9, 10 and 25 draw their first sprite instead of the alternate one; other
     * types ignore it.
     */
    private boolean highlighted = false;
    /**
     * Clock for the type 52 character animations; it grows by a fixed step per draw call, not by
     * measured time.
     */
    private float animTime = 0;

    /**
     * Called once per completed press with the button itself, so one listener can serve many
     * buttons and tell them apart by type.
     */
    interface PressListener {
        void onPressed(GameButton button);
    }

    enum ButtonState {UNPRESSED, PRESSED}

    /**
     * Selects the sprite set in draw; a value with no branch there draws nothing but still
     * responds to touches.
     */
    int type;

    /**
     * Set by a touch-down inside the bounds, and cleared by a touch-down outside, by a completed
     * press or by resetState.
     */
    ButtonState state = ButtonState.UNPRESSED;
    PressListener listener;

    public GameButton(float x, float y, float width, float height, int type, PressListener listener) {
        super(x, y, width, height);
        this.type = type;
        this.listener = listener;
    }

    /**
     * Lets the owner drop a press that was never released inside the bounds, since onTouch leaves
     * such a press set.
     */
    void resetState() {
        state = ButtonState.UNPRESSED;
    }

    /**
     * Each type value matches at most one branch below. Branches that need regions from another
     * texture flush first, so queued rectangles are drawn with the texture they were added under,
     * and only then begin the new texture; branches without a flush draw with whatever texture the
     * batch is bound to on entry.
     */
    void draw(SpriteBatch batch) {
        // 0.0166 is about one frame at 60 frames per second, so the animation speed follows how
        // often draw is called.
        animTime += 0.0166f;
        int offset = 0;
        if (state == ButtonState.PRESSED) {
            // Pressed buttons grow by 20 units in both directions for most types; the icons of
            // types 8, 9, 10 and 25 and the fixed-size panels do not grow.
            offset = 20;
        }

        // Types 0 to 3 draw a frame from buttonTexture, then a label from uiTexture over the same
        // rectangle, leaving the batch on uiTexture.
        if (type == 0) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            batch.flush();
            batch.begin(Assets.uiTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.mainMenuPlay);
            // seven markers; those past the stored count use the second sprite
            for (int i = 0; i < 7; i++)
                if ((i + 1) > GameProgress.starsEasy) {
                    // A marker's x is position.x minus half the width plus 180, then 64 more per
                    // marker; with position.x 400 and width 600, marker 0 lands at 280 and marker
                    // 6 at 664.
                    batch.addRect(position.x - bounds.width / 2 + 128 + 32 + 20 + i * 64, position.y - 16, 64, 64, Assets.starIconEmpty);
                } else {
                    batch.addRect(position.x - bounds.width / 2 + 128 + 32 + 20 + i * 64, position.y - 16, 64, 64, Assets.starIcon);
                }
        }
        if (type == 1) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            batch.flush();
            batch.begin(Assets.uiTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.mainMenuOptions);
            // Same layout as type 0, driven by GameProgress.starsMedium; with a count of 2,
            // markers 0 and 1 use the filled sprite and markers 2 to 6 the empty one.
            for (int i = 0; i < 7; i++)
                if ((i + 1) > GameProgress.starsMedium) {
                    batch.addRect(position.x - bounds.width / 2 + 128 + 32 + 20 + i * 64, position.y - 16, 64, 64, Assets.rubyIconEmpty);
                } else {
                    batch.addRect(position.x - bounds.width / 2 + 128 + 32 + 20 + i * 64, position.y - 16, 64, 64, Assets.rubyIcon);
                }
        }
        if (type == 2) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            batch.flush();
            batch.begin(Assets.uiTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.mainMenuScores);
            // Same layout again with GameProgress.starsHard; a count of 0 or less leaves all seven
            // empty, and 7 or more fills all seven.
            for (int i = 0; i < 7; i++)
                if ((i + 1) > GameProgress.starsHard) {
                    batch.addRect(position.x - bounds.width / 2 + 128 + 32 + 20 + i * 64, position.y - 16, 64, 64, Assets.diamondMarkerEmpty);
                } else {
                    batch.addRect(position.x - bounds.width / 2 + 128 + 32 + 20 + i * 64, position.y - 16, 64, 64, Assets.diamondMarker);
                }
        }
        if (type == 3) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            batch.flush();
            batch.begin(Assets.uiTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.mainMenuExit);
        }
        if (type == 4) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            // Drawn at a fixed 768 by 128 and shifted -10 in x and +20 in y, so this panel does
            // not grow when pressed.
            batch.addRect(position.x - 10, position.y + 20, 768, 128, Assets.dialogButton);
            batch.flush();
            batch.begin(Assets.uiTexture);
        }

        // The remaining single-sprite types draw with the batch's current texture and no flush.
        if (type == 18) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleLogo);
        }
        if (type == 51) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.subtitleLogo);
        }

        if (type == 28) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.bluetoothButtonOne);
        }
        if (type == 29) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.bluetoothButtonTwo);
        }

        if (type == 6) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.multiplayerButton);
        }
        if (type == 7) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonThree);
        }

        if (type == 12) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.dialogButtonSmall);
        }

        if (type == 13) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.uiPlayButton);
        }
        if (type == 23) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.backArrow);
        }

        if (type == 22) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.sideMenuPanel);
        }

        if (type == 8) {

            // The icon keeps the plain bounds size, so pressing does not enlarge it.
            if (highlighted)
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.soundIcon);
            else
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.uiIconAlt);
            // A second sprite, 256 by 64 at a fixed size, is placed 192 units right of the icon.
            batch.addRect(position.x + 192, position.y, 256, 64, Assets.menuButtonSmall);
        }

        if (type == 9) {
            if (highlighted)
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.soundIcon);
            else
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.uiIconAlt);
            batch.addRect(position.x + 192, position.y, 256, 64, Assets.menuButtonLarge);
        }

        if (type == 10) {
            if (highlighted)
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.soundIcon);
            else
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.uiIconAlt);
            // Type 10 uses a wider 320 unit label than types 8 and 9.
            batch.addRect(position.x + 192, position.y, 320, 64, Assets.musicToggle);
        }

        // Type 25 swaps between two sprites with the highlight flag and ignores the press offset.
        if (type == 25) {
            if (highlighted) {
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.starSprite);
            } else {
                batch.addRect(position.x, position.y, bounds.width, bounds.height, Assets.gemSprite);
            }
        }

        if (type == 26) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.coinIcon);
        }
        if (type == 27) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.coinIconAlt);
        }


        if (type == 31) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.emptyCellSprite);
        }
        if (type == 38) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.boardSprite);
        }

        if (type == 32) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.arrowLeft);
        }

        if (type == 44) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            // The panel stays at 768 by 128 on top of a frame that grows when pressed.
            batch.addRect(position.x, position.y, 768, 128, Assets.gameOverPanel);
            batch.flush();
            batch.begin(Assets.uiTexture);
        }

        if (type == 52) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);

            batch.flush();
            // Four animated frames come from two textures, so each switch between character
            // textures needs its own flush and begin.
            batch.begin(Assets.characterOneTexture);
            CellRect frame;

            // All four animations read the same animTime, so they stay in step.
            frame = Assets.characterOneIdle.getFrame(animTime, 0);
            // Frames are 128 wide at x offsets -192, -64, +64 and +192 from position.x, forming a
            // row of four that touch edge to edge.
            batch.addRect(position.x - 64 - 128, position.y, 128, 128, frame);

            frame = Assets.characterOneAttack.getFrame(animTime, 0);
            batch.addRect(position.x - 64, position.y, 128, 128, frame);


            batch.flush();
            batch.begin(Assets.characterTwoTexture);
            frame = Assets.characterTwoIdle.getFrame(animTime, 0);
            batch.addRect(position.x + 64, position.y, 128, 128, frame);

            frame = Assets.characterTwoAttack.getFrame(animTime, 0);
            batch.addRect(position.x + 64 + 128, position.y, 128, 128, frame);

            batch.flush();
            batch.begin(Assets.uiTexture);

        }

        if (type == 33) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonOne);
        }
        if (type == 34) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonTwo);
        }

        if (type == 35) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonFour);
        }
        if (type == 45) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonSix);
        }
        if (type == 46) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonSeven);
        }
        if (type == 36) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.networkButtonFive);
        }
        if (type == 37) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.titleFrame);
            batch.addRect(position.x, position.y, 768, 128, Assets.titlePanel);
            batch.flush();
            batch.begin(Assets.uiTexture);
        }

        // Types 40 to 43 and 47 share one switch to buttonTexture and one switch back.
        if (type == 47 ||
                type == 40 ||
                type == 41 ||
                type == 42 ||
                type == 43) {
            batch.flush();
            batch.begin(Assets.buttonTexture);
            if (type == 40) {
                batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.hintIcon);
            }
            if (type == 41) {
                batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.soundToggle);
            }
            if (type == 42) {
                batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.exitIcon);
            }
            if (type == 43) {
                batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.cursorSprite);
            }
            if (type == 47) {
                batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.boardPanel);
            }
            // Rebinds uiTexture, as the other switching branches do, before the later types draw
            // without switching.
            batch.flush();
            batch.begin(Assets.uiTexture);
        }

        if (type == 48) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.xMarkPanel);
        }
        if (type == 49) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.drawPanel);
        }
        if (type == 50) {
            batch.addRect(position.x, position.y, bounds.width + offset, bounds.height + offset, Assets.winPanel);
        }

    }

    // touchType 0 is a touch down, touchType 1 a touch up
    void onTouch(Vector2 touch, int touchType) {
        // A touch-down arms the button only if it lands inside bounds, and landing outside disarms
        // it, so only the latest touch-down counts.
        if (touchType == 0) {
            if (CollisionUtils.containsPoint(bounds, touch)) {
                state = ButtonState.PRESSED;
            } else {
                state = ButtonState.UNPRESSED;
            }
        }
        // A touch-up fires only if it is inside bounds and follows an arming touch-down; a
        // touch-up outside leaves state PRESSED. Any other touchType value is ignored.
        if (touchType == 1) {
            if (CollisionUtils.containsPoint(bounds, touch))
                if (state == ButtonState.PRESSED) {
                    // The state is cleared only after the listener returns, so the listener still
                    // sees PRESSED.
                    listener.onPressed(this);
                    state = ButtonState.UNPRESSED;
                }
        }
    }

    /**
     * Affects drawing only, for types 8, 9, 10 and 25.
     */
    void setHighlighted(boolean flag) {
        highlighted = flag;
    }

}
