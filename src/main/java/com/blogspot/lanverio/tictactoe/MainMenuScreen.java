/*
 * Shows the main menu on an OpenGL surface: a column of large mode buttons, a column of small icon
 * buttons on the right, and star, ruby and diamond icons read from saved progress strings. update
 * converts each touch into the 1080-wide world space and hands it to every button; a pressed
 * button calls onPressed, which either switches the host to another scene or changes a setting,
 * opens a link or runs an activity action, and then saves progress. Highlight states follow
 * GameProgress: they are rebuilt the first time saved progress is loaded and again on resume. The
 * loading flag keeps draw and update away from the buttons until the constructor has built them.
 */
package com.blogspot.lanverio.tictactoe;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MainMenuScreen extends Screen implements GameButton.PressListener{
    /**
     * Virtual screen height in world units, shared by all instances; the width is fixed at 1080
     * and the constructor replaces this value using the surface's aspect ratio.
     */
    static int screenHeight = 1920;
    List<GameButton> buttons = new ArrayList<>();
    /**
     * Field initializers run after super(host), so game is already set here.
     */
    private BaseGameActivity activity = game;
    private boolean loading = true;
    /**
     * True until the first update after GameProgress.loaded; that update syncs highlights and may
     * add a button, and clearing the flag keeps it from running twice.
     */
    private boolean adPending = true;
    private OrthoCamera viewport ;
     SpriteBatch batch;
    private Vector2 touchPoint;

    public MainMenuScreen(SceneHost host){
        super(host);
        loading = true;

        // Scales the height to keep the surface's aspect ratio at a width of 1080; a 720 by 1440
        // surface gives 2160.
        screenHeight = (int)(activity.surfaceHeight / activity.surfaceWidth * 1080f);

        // The camera maps screen pixels to this 1080-wide world; buttons are positioned and
        // touches are converted in the same space.
        viewport = new OrthoCamera(context, 1080, screenHeight);
        touchPoint  = new Vector2();
        batch = new SpriteBatch(context, 5200);

        // Mode buttons share x 540 and step down 240 at a time from 86% of the height; with a
        // height of 2160 the first sits at 1857.6 and the seventh at 417.6. The last argument is
        // the button type that onPressed switches on.
        buttons.add(new GameButton(540, screenHeight * 0.86f,     768, 256, 0, this));
        buttons.add(new GameButton(540 , screenHeight * 0.86f - 240,     768, 256, 1, this));
        buttons.add(new GameButton(540, screenHeight * 0.86f - 480,     768, 256, 2, this));
        buttons.add(new GameButton(540, screenHeight * 0.86f - 720,     768, 256, 44, this));
        buttons.add(new GameButton(540, screenHeight * 0.86f - 960,     768, 256, 52, this));
        buttons.add(new GameButton(540, screenHeight * 0.86f - 1200,    768, 256,  37, this));
        buttons.add(new GameButton(540, screenHeight * 0.86f - 1440,    768, 256,  3, this));
        // Icon buttons sit 64 in from the right edge, 150 apart, starting 300 below the top.
        buttons.add(new GameButton(1080-64,   screenHeight - 150 - 150,  128, 128, 27, this));
        buttons.add(new GameButton(1080-64,   screenHeight - 150 - 300,  128, 128, 26, this));
        buttons.add(new GameButton(1080-64,   screenHeight - 150 - 450,  128, 128, 13, this));
        buttons.add(new GameButton(1080-64,   screenHeight - 150 - 600,  128, 128, 23, this));
        buttons.add(new GameButton(1080-64,   screenHeight - 150 - 750,  128, 128, 25, this));
        buttons.add(new GameButton(1080-64,   screenHeight - 150 - 900,  128, 128, 32, this));
        buttons.add(new GameButton(1080-100,   screenHeight - 150 - 1050 - 30,  200, 200, 47, this));

        loading = false;
    }

    @Override
    public void draw(float deltaTime) {
        // Clears to the saved background colour and sets up alpha blending before the loading
        // check, so the background still shows while loading.
        GL10 gl = context.getGl();
        gl.glClearColor(GameProgress.backgroundRed,GameProgress.backgroundGreen,GameProgress.backgroundBlue,1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        viewport.applyProjection();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        if(loading)
            return;

        // All quads below use the UI texture and are sent together at flush.
        batch.begin(Assets.uiTexture);
        // Each entry is "x;y;rotation", split on runs of semicolons and drawn as a 64-unit rotated
        // icon at twice its coordinates; "10;20;45" becomes an icon at (20, 40) turned 45 degrees.
        // At most 200 entries per list are drawn, and a non-numeric field makes Integer.parseInt
        // throw out of draw.
        if(GameProgress.winStars != null) {
            int n = 0;
            for (String winStar : GameProgress.winStars) {
                if(n>= 200) break;
                n++;
                String[] tokens = winStar.split("[;]+");
                int x = Integer.parseInt(tokens[0]);
                int y = Integer.parseInt(tokens[1]);
                int rotation = Integer.parseInt(tokens[2]);
                batch.addRotatedRect(x*2, y*2, 64, 64, rotation, Assets.starIcon);
            }
        }

        // Same format and 200-entry limit as the stars.
        if(GameProgress.winRuby != null) {
            int n = 0;
            for (String s : GameProgress.winRuby) {
                if(n>= 200) break;
                n++;
                String[] tokens = s.split("[;]+");
                int x = Integer.parseInt(tokens[0]);
                int y = Integer.parseInt(tokens[1]);
                int rotation = Integer.parseInt(tokens[2]);
                batch.addRotatedRect(x*2, y*2, 64, 64, rotation, Assets.rubyIcon);
            }
        }

        if(GameProgress.winDiamond != null) {
            int n = 0;
            for (String s : GameProgress.winDiamond) {
                if(n>= 200) break;
                n++;
                String[] tokens = s.split("[;]+");
                int x = Integer.parseInt(tokens[0]);
                int y = Integer.parseInt(tokens[1]);
                int rotation = Integer.parseInt(tokens[2]);
                batch.addRotatedRect(x*2, y*2, 64, 64, rotation, Assets.diamondIcon);
            }
        }
        //menu
        for (GameButton btn:buttons) {
            btn.draw(batch);
        }

        // The batch is submitted before blending is turned off, so its quads are still blended.
        batch.flush();
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Types that open another scene return at once and skip the save at the end; types that change
     * a setting or open a link break and reach saveProgress.
     */
    @Override
    public void onPressed(GameButton btn) {
        Assets.playSound(Assets.selectSound);

        switch (btn.type) {
            case 0:
                // Easy, Medium and Hard only set the mode, and all three go to the same
                // mode-select scene.
                activity.mode = BaseGameActivity.GameMode.Easy;
                host.setScene(new ModeSelectScreen(host));
                return;
            case 1:
                activity.mode = BaseGameActivity.GameMode.Medium;
                host.setScene(new ModeSelectScreen(host));
                return;
            case 2:
                activity.mode = BaseGameActivity.GameMode.Hard;
                host.setScene(new ModeSelectScreen(host));
                return;
            case 3:
                //PVP
                activity.mode = BaseGameActivity.GameMode.Friend;
                host.setScene(new TicTacToeView(host));
                return;
            case 4:
                //Bluetooth
                activity.mode = BaseGameActivity.GameMode.Network;
                // Which network scene opens depends on whether the activity's Bluetooth service is
                // already active.
                if (activity.isBluetoothServiceActive())
                    host.setScene(new GameScreen3(host));
                else
                    host.setScene(new GameScreen2(host));
                return;
            case 8:
                //Mark X
                GameProgress.playMark = 0;
                btn.setHighlighted(true);
                for(GameButton other:buttons)
                    if((other.type == 9) || (other.type == 10))
                        other.setHighlighted(false);
                break;
            case 9:
                //Mark O
                GameProgress.playMark = 1;
                btn.setHighlighted(true);
                for(GameButton other:buttons)
                    if((other.type == 8) || (other.type == 10))
                        other.setHighlighted(false);
                break;
            case 10:
                //Mark Whatever
                GameProgress.playMark = 2;
                btn.setHighlighted(true);
                for(GameButton other:buttons)
                    if((other.type == 8) || (other.type == 9))
                        other.setHighlighted(false);
                break;
            case 13:
                //Next background
                GameProgress.nextBackground();
                // Saved at once here, and again by the save at the end of the method.
                GameProgress.saveProgress(activity);
                break;
            case 23:
                //Rate
                try {
                    // Opens the store listing through the market scheme and falls back to the web
                    // store page when no installed app can handle that scheme.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                break;
            case 25:
                //switch sound
                GameProgress.soundEnabled = !GameProgress.soundEnabled;
                // The pressed button and every other type-25 button show the new sound state.
                btn.setHighlighted(GameProgress.soundEnabled);
                for(GameButton button:buttons)
                    if(button.type == 25){
                        button.setHighlighted(GameProgress.soundEnabled);
                    }
                break;
            case 26:
                //Share
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_body));
                activity.startActivity(shareIntent);
                break;

            case 27:
                //Facebook
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage")));
                break;
            case 32:
                //Score Board
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Android UI work such as showing the leaderboard must run on the main
                        // thread, so it is posted through runOnUiThread.
                        activity.showLeaderboardOrSignIn();
                    }
                });
                break;
            case 37:
                //Bluetooth
                activity.mode = BaseGameActivity.GameMode.Network;
                host.setScene(new MenuScene(host));
                return;
            case 39:

                    // Types 39 to 43 differ only in which string resource supplies the app id for
                    // the store link; each uses the same market-then-web fallback.
                    String link4 = activity.getResources().getString(R.string.adv_link_4);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + link4)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + link4)));
                    }


                break;
            case 40:

                    String link = activity.getResources().getString(R.string.adv_link);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + link)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
                    }


                break;
            case 41:

                    String link1 = activity.getResources().getString(R.string.adv_link_1);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + link1)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + link1)));
                    }


                break;
            case 42:

                    String link3 = activity.getResources().getString(R.string.adv_link_3);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + link3)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + link3)));
                    }


                break;
            case 43:

                    String link2 = activity.getResources().getString(R.string.adv_link_2);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + link2)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + link2)));
                    }


                break;
            case 44:
                // Types 44 and 52 both set Gomoku mode; 44 goes through mode selection and 52 goes
                // straight to GridScene.
                activity.mode = BaseGameActivity.GameMode.Gomoku;
                host.setScene(new ModeSelectScreen(host));
                return;
            case 47:
                //Developer page
                try {
                    // The developer page uses the same market-then-web fallback as the rate
                    // button.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://dev?id=1234567890123456789")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                }
                break;
            case 52:
                activity.mode = BaseGameActivity.GameMode.Gomoku;
                host.setScene(new GridScene(host));
                return;
            case 38:
                //NoAd
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The upgrade flow is posted to the UI thread; as the last case, type 38
                        // also reaches the save below.
                        activity.onUpgradeClicked();
                    }
                });
        }

        // Reached by every type that breaks and by unlisted types, which do nothing else.
        GameProgress.saveProgress(activity);
    }

    /**
     * Progress is also saved when the screen is disposed and when the app pauses.
     */
    @Override
    public void dispose() {
        GameProgress.saveProgress(activity);
    }

    @Override
    public void update(float deltaTime) {
        if(loading)
            return;
        //list all touch points to check if button's pressed
        List<InputSource.Touch> touches = host.getInput().getTouches();
        int len = touches.size();
        // Any exception while dispatching touches, including one thrown from onPressed, is
        // swallowed, and the remaining touches of that frame are dropped.
        try {
            for (int i = 0; i < len; i++) {
                InputSource.Touch event = touches.get(i);
                // Each touch is converted from screen to world coordinates in the shared
                // touchPoint before every button is offered it, so touch and button bounds use the
                // same space.
                touchPoint.set(event.x, event.y);
                viewport.screenToWorld(touchPoint);
                for (GameButton button : buttons)
                    button.onTouch(touchPoint, event.type);
            }
        } catch (Exception ignored) {
        }
        //Update loading states

        if (adPending && GameProgress.loaded) {
            // Clears every highlight, then lights the mark choice matching playMark and the sound
            // button if sound is on.
            for (GameButton button : buttons) {
                button.setHighlighted(false);
            }

            for (GameButton btn : buttons){
                if(btn.type == 8 && GameProgress.playMark == 0){
                    btn.setHighlighted(true);
                }
                if(btn.type == 9 && GameProgress.playMark == 1){
                    btn.setHighlighted(true);
                }
                if(btn.type == 10 && GameProgress.playMark == 2){
                    btn.setHighlighted(true);
                }
                if(btn.type == 25 && GameProgress.soundEnabled)
                    btn.setHighlighted(true);
            }
            // The type-38 button is added only here, once, and only while ads have not been
            // removed; it sits at the top right.
            if(!activity.adsRemoved)
                buttons.add(new GameButton(1080-100,   screenHeight - 100,  200, 200, 38, this));

            adPending = false;
        }
    }

    @Override
    public void pause() {
        GameProgress.saveProgress(activity);
    }

    @Override
    public void resume() {
        // Re-applies only the mark-choice highlights from playMark; the sound button keeps
        // whatever highlight it had.
        for (GameButton btn : buttons){
            if((btn.type == 8) || (btn.type == 9) || (btn.type == 10))
                btn.setHighlighted(false);
        }

        for (GameButton btn : buttons){
            if(btn.type == 8 && GameProgress.playMark == 0){
                btn.setHighlighted(true);
            }
            if(btn.type == 9 && GameProgress.playMark == 1){
                btn.setHighlighted(true);
            }
            if(btn.type == 10 && GameProgress.playMark == 2){
                btn.setHighlighted(true);
            }
        }
    }
}
