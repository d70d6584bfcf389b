/*
 * Starts the app through GameDriver and follows the first step of play: the main menu scene
 * appears, a tap on its first button leads to the mode selection scene, and the activity's mode is
 * then Easy. The printed lines only report the scenes reached.
 */
package com.blogspot.lanverio.tictactoe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher shows the main menu, and its Easy button opens the mode choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsMainMenuAndEasyOpensModeSelect() {
        GameDriver driver = new GameDriver();
        MainMenuScreen menu = driver.waitScene(MainMenuScreen.class);
        System.out.println("Scene shown: " + menu.getClass().getSimpleName());
        driver.tap(menu.buttons.get(0));
        Scene next = driver.waitScene(ModeSelectScreen.class);
        System.out.println("After a tap on Easy: " + next.getClass().getSimpleName());
        assertEquals(BaseGameActivity.GameMode.Easy, driver.activity.mode);
        driver.close();
    }
}
