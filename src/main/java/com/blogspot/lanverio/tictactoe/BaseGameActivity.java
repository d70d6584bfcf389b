/*
 * Hosts the game as a base activity in which a GLSurfaceView draws on its own thread: onDrawFrame
 * updates and draws the current scene under stateLock, while the UI thread swaps scenes and, in
 * onPause, waits until the GL thread has paused or disposed the scene. Bluetooth play sends
 * BluetoothService events through messageHandler to connectionListener, and two seconds after a
 * connection the game moves to NetworkGameScreen. Google sign-in feeds the leaderboards client and
 * a Firebase login, and each pause and resume runs syncOnlineGame on this user's posted game under
 * newgames and listens for an opponent joining it. Play Billing starts in onCreate; a successful
 * setup queries the no_ads product and owned purchases, and processPurchases then calls updateAds
 * to load or hide ads. The win, loss and exit dialogs are built in code and end in closeGame.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blogspot.lanverio.tictactoe.gamemodel.Game;
import com.blogspot.lanverio.tictactoe.wifi.CurrentUser;
import com.blogspot.lanverio.tictactoe.wifi.GameListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One object is the GL renderer, the billing purchase listener, the billing connection listener
 * and the SKU details listener, so all of those callbacks land here and share these fields; the GL
 * callbacks run on the render thread, the others on the UI thread.
 */
abstract class BaseGameActivity extends Activity implements SceneHost, GLSurfaceView.Renderer,
        PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener {
    /**
     * Initialized lasts until the first onSurfaceCreated builds the start scene, which then sets
     * Running. onPause asks for Paused or Finished, and onDrawFrame answers by moving to Idle,
     * where nothing is drawn until the next onSurfaceCreated sets Running again.
     */
    enum GameState {
        Initialized, Running, Paused, Finished, Idle
    }

    /**
     * Only Easy, Medium and Hard pick a leaderboard in updateLeaderboard, and only Easy fills the
     * played and won counts in the won and lost dialogs.
     */
    enum GameMode {
        Easy, Medium, Hard, Friend, Network, Gomoku,
    }

    /**
     * These four are created in onCreate before any frame is drawn; glContext receives its GL10
     * later, in onSurfaceCreated.
     */
    GlContext glContext;
    SoundLoader soundLoader;
    InputHandler inputHandler;
    AssetOpener assetLoader;
    Scene currentScreen;
    /**
     * Copied from the view size in onSurfaceCreated under stateLock; onSurfaceChanged leaves them
     * untouched, so a later resize does not update them.
     */
    float surfaceWidth, surfaceHeight;
    /**
     * Written by onSurfaceCreated, onDrawFrame and onPause, always while holding stateLock.
     */
    GameState state = GameState.Initialized;
    /**
     * Guards state and currentScreen between the UI thread and the GL thread, and carries the
     * onPause wait/notify handshake.
     */
    Object stateLock = new Object();
    /**
     * Nanosecond mark of the last update. onSurfaceCreated resets it, so the time spent paused
     * does not reach the scene as one huge step.
     */
    long lastFrameTime = System.nanoTime();
    /**
     * Added to the layout in onCreate and paused and resumed with the activity in onPause and
     * onResume.
     */
    GLSurfaceView glView;

    /**
     * Built by updateAds while ads are kept and set to null once they are removed; it stays null
     * until billing setup has reached processPurchases.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * Written by setPlayerNames and cleared by closeGame.
     */
    private TextView player1Text, player2Text;

    /**
     * Starts as Easy; updateLeaderboard reads it to choose which leaderboard gets the score.
     */
    GameMode mode = GameMode.Easy;

    /**
     * onStateChanged mirrors messageHandler. State 1 carries net 0, 2 or 3 for connection
     * progress, 2 is text read, 3 is text written, 4 is the device name and 5 is a failed connect.
     * onRequestResult receives RESULT_OK or RESULT_CANCELED from the Bluetooth enable paths.
     */
    interface GameEventListener {
        void onRequestResult(int resultCode);

        void onStateChanged(int state, int net, String message);
    }

    // members for bluetooth network
    String connectedDeviceName = null;
    /**
     * Filled by startBluetooth. makeDiscoverable and connectToDevice dereference it, so
     * startBluetooth must run before them.
     */
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * A non-null value means a session object exists. Leaving NetworkGameScreen stops it and sets
     * it back to null, and onDestroy stops it.
     */
    private BluetoothService bluetoothService = null;
    private AlertDialog alertDialog;
    /**
     * Hidden in onCreate and hidden again when tapped; other code in the package may make it
     * visible.
     */
    ImageButton dismissButton;
    // members for billing
    private BillingClient billingClient;
    /**
     * Within this class it only turns true, in processPurchases, when an owned no_ads purchase is
     * found; updateAds reads it.
     */
    boolean adsRemoved = false;
    // members for enabling/disabling Google Play services
    private GoogleSignInClient signInClient = null;
    /**
     * Set in onSignedIn and cleared by clearGamesClient; showLeaderboard and updateLeaderboard do
     * nothing useful while it is null.
     */
    private LeaderboardsClient gamesClient = null;
    /**
     * playerId and playerName are filled by the asynchronous current-player lookup in onSignedIn,
     * so they stay null until it succeeds.
     */
    private String playerId;
    private String playerName;

    /**
     * Keyed by product id from onSkuDetailsResponse; onUpgradeClicked looks up no_ads here, and a
     * missing entry makes it show the billing failure message.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * messageHandler, onActivityResult and startBluetooth call it directly, so it must be assigned
     * before startBluetooth runs. updateWaitTimer replaces it with the NetworkGameScreen it
     * creates.
     */
    GameEventListener connectionListener;

    @Override
    public InputSource getInput() {
        return inputHandler;
    }

    // accessors
    public Activity getActivity() {
        return this;
    }

    public SoundLoader getSoundLoader() {
        return soundLoader;
    }

        public Scene getCurrentScreen() {
        return currentScreen;
    }

    public AssetOpener getAssetLoader() {
        return assetLoader;
    }

    public GlContext getGlContext() {
        return glContext;
    }

    /**
     * Reports only that a service object exists; whether it is connected is a separate question,
     * answered by getState() == 3 as sendMessage and updateWaitTimer test it.
     */
    public boolean isBluetoothServiceActive() {
        return (bluetoothService != null);
    }

    @Override
    public void setScene(Scene scene) {
        // Rejects null. The outgoing scene gets pause and dispose, and the incoming one gets
        // resume and a zero-length update before it becomes current. This is called from the
        // UI thread (onBackPressed) and from the GL thread (updateWaitTimer), so it holds
        // stateLock, which the GL thread holds through each frame.
        if (scene == null) {
            throw new IllegalArgumentException("Screen must not be null");
        }
        synchronized (stateLock) {
            // currentScreen is dereferenced here, so a scene must already be current, which
            // onSurfaceCreated guarantees after the first surface.
            currentScreen.pause();
            currentScreen.dispose();
            scene.resume();
            scene.update(0.0f);
            currentScreen = scene;
        }
    }

    // EVENT HANDLERS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GoogleApiClient", "onActivityResult " + requestCode);
        // Codes 1 to 4 answer the Bluetooth requests started in this class, while RC_SIGN_IN is
        // handled after the switch; the result for RC_UNUSED gets no handling here.
        switch (requestCode) {
            case 1: // Request for secure connection
                if (resultCode == Activity.RESULT_OK) {
                    // data carries the device address picked in DeviceListActivity, which
                    // openDeviceList started with code 1; code 2 connects in the same way with
                    // secure set to false.
                    connectToDevice(data, true);
                } // end if RESULT_OK
                break; // end case 1
            case 2: // Request for insecure connection
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, false);
                } // end if RESULT_OK
                break; // end case 2
            case 3: // Request to enable Bluetooth
                if (resultCode == Activity.RESULT_OK) {
                    // The listener gets the result code on both outcomes, as startBluetooth
                    // passes RESULT_OK when Bluetooth was already on. On success the service is
                    // created after the listener is told.
                    connectionListener.onRequestResult(resultCode);
                    initBluetoothService();
                } else {
                    Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    connectionListener.onRequestResult(resultCode);
                } // end if RESULT_OK
                break; // end case 3
            case 4: // Request make device discoverable
                // The prompt answers with the granted duration in seconds, or RESULT_CANCELED.
                if (resultCode != Activity.RESULT_CANCELED) {
                    // Once discoverable, the player goes on to pick a device, which continues at
                    // request code 1.
                    openDeviceList();
                } else {
                    Toast.makeText(getActivity(), R.string.bt_not_discoverable, Toast.LENGTH_SHORT).show();
                } // end if not RESULT_CANCELED
                break; // end case 4
        } // end switch (requestCode)

        // getResult throws ApiException when sign-in failed; an empty or missing message is
        // replaced by a generic string so the dialog is never blank.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                onSignedIn(task.getResult(ApiException.class));
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                // Clearing the client makes showLeaderboard report that leaderboards are
                // unavailable until a later sign-in succeeds.
                clearGamesClient();
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The scene is read once, so each check below tests the scene that was current on entry,
        // even after a setScene. A GameScene therefore goes to the main menu and then on to
        // GridScene, which replaces the menu just set.
        Screen screen = (Screen) getCurrentScreen();
        if(screen == null) {
            return;
        }
        if (screen.getClass() == MainMenuScreen.class) {
            // The default back action finishes the activity, so the coming onPause takes the
            // Finished path and disposes the scene.
            super.onBackPressed();
        }
        if (screen.getClass() == GameScreen.class) {
            // The game screen asks for confirmation first; its OK button goes through closeGame.
            showExitDialog();
        }
        if (screen.getClass() == GameScreen2.class ||
                screen.getClass() == GameScreen3.class ||
                screen.getClass() == ModeSelectScreen.class ||
                screen.getClass() == MenuScene.class ||
                screen.getClass() == GridScene.class ||
                screen.getClass() == GameScene.class ||
                screen.getClass() == EmptyScreen.class ||
                screen.getClass() == GameScreen4.class) {
            setScene(new MainMenuScreen(this));
        }
        if (screen.getClass() == GameScene.class) {
            setScene(new GridScene(this));
        }
        if (screen.getClass() == TicTacToeView.class) {
            // Leaving a TicTacToeView with changed stats shows an interstitial before the menu.
            // showInterstitialAd does nothing while interstitialAd is null.
            if(((TicTacToeView) screen).statsDirty) {
                showInterstitialAd();
                setScene(new MainMenuScreen(this));
            } else {
                setScene(new MainMenuScreen(this));
            }
        }
        if (screen.getClass() == GomokuScreen.class) {
            setScene(new MainMenuScreen(this));
        }
        if (screen.getClass() == AdScreen.class) {
            setScene(new MainMenuScreen(this));
        }
        if (screen.getClass() == NetworkGameScreen.class) {
            // Stopping here ends the connection before returning to the menu; without the null,
            // isBluetoothServiceActive and startBluetooth would still see the old service.
            if (bluetoothService != null) {
                bluetoothService.stop();
                bluetoothService = null; // the next entry sets up a listening one
            }
            setScene(new MainMenuScreen(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // create a OpenGL view, set ourself as the rendering callback
        glView = new GLSurfaceView(this);
        // setRenderer starts the GL thread that will call onSurfaceCreated, onSurfaceChanged and
        // onDrawFrame on this object.
        glView.setRenderer(this);
        setContentView(R.layout.activity_ads);

        // The GL view is added to a holder in the ads layout, so the banner and the player labels
        // share the screen with the scene.
        LinearLayout sceneHolder = findViewById(R.id.scene1Holder);
        sceneHolder.addView(glView);

        // setup graphics, assets, audio and input
        glContext = new GlContext(glView);
        assetLoader = new AssetStreamOpener(getAssets());
        soundLoader = new AndroidSoundLoader(this);
        // The two 1.0 factors leave touch coordinates unscaled relative to the view.
        inputHandler = new InputHandler(this, glView, 1.0f, 1.0f);
        // keep the screen on while game is running
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Turns off the GoogleApiActivity component of this app's package while keeping the
        // process alive.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, GoogleApiActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        player1Text = findViewById(R.id.player1TextView);
        player2Text = findViewById(R.id.player2TextView);

        dismissButton = findViewById(R.id.imageButton);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imageButton:
                        dismissButton.setVisibility(View.GONE);
                        break;
                }
            }
        });
        dismissButton.setVisibility(View.GONE);

        // DEFAULT_GAMES_SIGN_IN gives a Games account; the server auth code requested here is what
        // firebaseAuthWithPlayGames exchanges for a Firebase credential.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        gsoBuilder.requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");

        signInClient = GoogleSignIn.getClient(this, gsoBuilder.build());
        // The returned instance is not kept; firebaseAuthWithPlayGames fetches it again when
        // needed.
        FirebaseAuth.getInstance();

        // The connection is asynchronous; ads are only set up later, when onBillingSetupFinished
        // reports OK and the purchase query reaches updateAds.
        setUpBillingClient();
    }

    @Override
    protected void onDestroy() {
        // Stopping the service here ends any Bluetooth session still open when the activity is
        // destroyed.
        Log.d("GoogleApiClient", "onDestroy()");
        super.onDestroy();
        if (bluetoothService != null) {
            bluetoothService.stop();
        }
    }

    // drawing
    @Override
    public void onDrawFrame(GL10 gl) {
        // The state is copied under the lock so the branch below acts on one consistent value even
        // if onPause changes it during the frame.
        GameState state;
        synchronized (stateLock) {
            state = this.state;
        }
        if (state == GameState.Running) {
            synchronized (stateLock) {
                // Nanoseconds become seconds: a gap of 16,666,667 ns gives a deltaTime of about
                // 0.0167 s for both update and draw.
                float deltaTime = (System.nanoTime() - lastFrameTime) / 1000000000.0f;
                lastFrameTime = System.nanoTime();
                currentScreen.update(deltaTime);
                currentScreen.draw(deltaTime);
                // The wait timer runs inside the same lock, so a setScene it triggers swaps scenes
                // between frames rather than during one.
                updateWaitTimer(deltaTime);
            }
        }
        if (state == GameState.Paused) {
            // Pause runs here on the GL thread, as the scene may touch GL state; only then is
            // onPause released.
            currentScreen.pause();
            synchronized (stateLock) {
                this.state = GameState.Idle;
                // notifyAll wakes the UI thread blocked in onPause; without it the activity would
                // never finish pausing.
                stateLock.notifyAll();
            }
        }
        if (state == GameState.Finished) {
            // Finished disposes the scene on top of pausing it, because the activity is going
            // away.
            currentScreen.pause();
            currentScreen.dispose();
            synchronized (stateLock) {
                this.state = GameState.Idle;
                stateLock.notifyAll();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The GL10 is handed over each time the surface is created, including after every resume,
        // since the previous context may be gone.
        glContext.setGl(gl);
        synchronized (stateLock) {
            surfaceWidth = glView.getWidth();
            surfaceHeight = glView.getHeight();

            // Only the first surface builds the start scene; after a pause the state is Idle and
            // the existing scene is resumed instead.
            if (state == GameState.Initialized) {
                currentScreen = getStartScene();
            }

            state = GameState.Running;
            // Resuming here pairs with the pause done in onDrawFrame, so each scene sees matching
            // pause and resume calls.
            currentScreen.resume();
            lastFrameTime = System.nanoTime();
        }
    }

    /**
     * Set when showLeaderboardOrSignIn starts an interactive sign-in, and cleared by onSignedIn
     * when it opens the leaderboard.
     */
    private boolean pendingLeaderboard = false;

    // Intent request codes for activity requests
    private static final int RC_UNUSED = 5001;
    /**
     * Used both to start the sign-in intent and to find its answer in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so these
     * messages are handled on the UI thread. what picks the kind of event and arg1 carries either
     * the connection state or a byte count.
     */
    private final Handler messageHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            switch (msg.what) {
                case 1: // connection state changed
                    switch (msg.arg1) {
                        // States 0 and 1 are both reported to the listener as net 0.
                        case 0:
                        case 1:
                            connectionListener.onStateChanged(1, 0, "");
                            break;
                        case 2:
                            connectionListener.onStateChanged(1, 2, "");
                            break;
                        case 3: // connected
                            // Each new connection resets the wait, so updateWaitTimer counts two
                            // seconds again and then opens a fresh NetworkGameScreen.
                            waitStarted = false;
                            waitTimer = 0.0f;
                            connectionListener.onStateChanged(1, 3, connectedDeviceName);
                            break;
                    } // end switch (msg.arg1)
                    break; // end case 1
                case 3:
                    // construct a string from the buffer
                    byte[] writeBuf = (byte[]) msg.obj;
                    // Written data arrives as the whole buffer and is decoded with the platform
                    // default charset.
                    String writeMessage = new String(writeBuf);
                    connectionListener.onStateChanged(3, 0, writeMessage);
                    break; // end case 3
                case 2:
                    // construct a string from the valid bytes in the buffer
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes are valid; with a 1024-byte buffer and arg1 of 5,
                    // just those 5 bytes become the string.
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    connectionListener.onStateChanged(2, 0, readMessage);
                    break; // end case 2
                case 4:
                    // save the connected device's name
                    connectedDeviceName = msg.getData().getString("device_name");
                    // connectedDeviceName is kept so that the connected notice in state 1 can pass
                    // it to the listener.
                    connectionListener.onStateChanged(4, 0, connectedDeviceName);
                    if (activity != null) {
                        Toast.makeText(activity, "Connected to " + connectedDeviceName, Toast.LENGTH_SHORT).show();
                    } // end if parent != null
                    break; // end case 4
                case 5:
                    if (activity != null) {
                        // Only this exact English text is swapped for the localized string and
                        // reported as state 5; any other toast text is shown unchanged and the
                        // listener is not told.
                        if (msg.getData().getString("toast").equals("Unable to connect device")) {
                            Toast.makeText(activity, getResources().getString(R.string.unable_connect), Toast.LENGTH_LONG).show();
                            connectionListener.onStateChanged(5, 0, "Unable to connect device");
                        } else {
                            Toast.makeText(activity, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                        }
                    } // end if parent != null
                    break; // end case 5
            } // end switch (msg.what)
        } // end method handleMessage
    }; // end Handler messageHandler

    /**
     * Seconds of connected time counted by updateWaitTimer; messageHandler resets it on each
     * connect.
     */
    private float waitTimer = 0.0f;
    private void updateWaitTimer(float deltaTime) {
        // Counting only runs while the service reports state 3, the value messageHandler treats as
        // connected, and only until the switch has been made once.
        if (bluetoothService != null && bluetoothService.getState() == 3 && !waitStarted) {
            waitTimer += deltaTime;
            // The timer must pass 2 s, not reach it: with 0.5 s frames it reads 0.5, 1.0, 1.5 and
            // 2.0, and the switch happens on the fifth frame at 2.5.
            if (waitTimer > 2) {
                NetworkGameScreen networkGameScreen = new NetworkGameScreen(this);
                // The new screen becomes the listener before it is shown, so Bluetooth events from
                // then on reach the screen that is playing.
                connectionListener = networkGameScreen;
                setScene(networkGameScreen);
                waitStarted = true;
            }
        }
    }

    /**
     * Set once the move to NetworkGameScreen has happened, and cleared again by messageHandler on
     * the next connect.
     */
    private boolean waitStarted = false;

    public void openDeviceList() {
        try {
            // The activity class is looked up by its name at run time; if it cannot be found, the
            // stack trace is printed and no list opens.
            Class deviceListActivityClass = Class.forName("com.blogspot.lanverio.tictactoe.DeviceListActivity");

            // Request code 1 makes onActivityResult connect securely to the chosen device.
            startActivityForResult(new Intent(this, deviceListActivityClass), 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    void closeGame() {
        // Returns to the menu, clears the player labels, and brings GameListActivity to the front,
        // removing any activities above it.
        Log.d("GoogleApiClient", "closeGame()");
        setScene(new MainMenuScreen(this));
        player1Text.setText("");
        player2Text.setText("");
        startActivity(new Intent(getBaseContext(), GameListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Only the leaderboards client is cleared; the signed-in account itself remains, so isSignedIn
     * can still return true.
     */
    private void clearGamesClient() {
        Log.d("GoogleApiClient", "onDisconnected()");
        gamesClient = null;
    }

    private static final String TAG = "GoogleApiClient";

    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // The leaderboards client is built from the account, and the GameProgress flag records
        // that Google services are usable.
        gamesClient = Games.getLeaderboardsClient(getActivity(), googleSignInAccount);
        GameProgress.googleApiClientEnabled = true;

        // A sign-in started for the leaderboard opens it now, and the flag is cleared so later
        // silent sign-ins do not open it again.
        if (pendingLeaderboard) {
            pendingLeaderboard = false;
            showLeaderboard();
        }

        // The player lookup is asynchronous; on success it fills playerName and playerId, and on
        // failure it shows an error dialog.
        Task<Player> task = Games.getPlayersClient(this, googleSignInAccount)
                .getCurrentPlayer();

        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                playerName = player.getDisplayName();
                playerId = player.getPlayerId();
            }
        });
        task.addOnFailureListener(createFailureListener(
                "There was a problem getting the player!"));

        Log.d(TAG, "onConnected(): Connection successful");

        // The Firebase login runs for every successful sign-in, silent or interactive.
        firebaseAuthWithPlayGames(googleSignInAccount);
    }

    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithPlayGames:" + acct.getId());
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        // This depends on the server auth code requested by the options in onCreate.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, log the signed-in user's name
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = auth.getCurrentUser();
                            Log.d(TAG, "FirebaseUser user = " + user.getDisplayName());
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Builds a listener that shows the error under the given title; onSignedIn uses it for the
     * player lookup.
     */
    private OnFailureListener createFailureListener(final String title) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showErrorDialog(e, title);
            }
        };
    }

    /**
     * Update leaderboard with the user's score.
     *
     * @param score The score to submit
     */
    void updateLeaderboard(final int score) {
        // When no account is signed in, GameProgress.emptyFlag is cleared and nothing is
        // submitted.
        if (!isSignedIn()) {
            GameProgress.emptyFlag = false;
            return;
        }
        // A score of zero is never submitted, and the Friend, Network and Gomoku modes submit to
        // no board at all.
        if (score != 0) {
            if (gamesClient != null) {
                if (mode == GameMode.Easy) {
                    gamesClient.submitScore(getString(R.string.leaderboard_beginner), score);
                }
                if (mode == GameMode.Medium) {
                    gamesClient.submitScore(getString(R.string.leaderboard_intermediate), score);
                }
                if (mode == GameMode.Hard) {
                    gamesClient.submitScore(getString(R.string.leaderboard_expert), score);
                }
            } // end if !=  null
        } // end if != 0
    } // end method updateLeaderboard

    /**
     * Check to see whether the user is signed in.
     *
     * @return Returns true if there is a Google account logged in
     */
    boolean isSignedIn() {
        // True when any account from an earlier sign-in is known, even if gamesClient has not been
        // built yet.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    private void showErrorDialog(Exception exception, String title) {
        // Zero stays the code for errors that are not ApiException.
        int statusCode = 0;

        if (exception instanceof ApiException) {
            statusCode = ((ApiException) exception).getStatusCode();
        }

        // The string resource is filled with the title, the status code and the exception text, in
        // that order.
        String message = getString(R.string.status_exception_error, title, statusCode, exception);

        new android.app.AlertDialog.Builder(BaseGameActivity.this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens the activity for the player's list of games.
     */
    public void openGameList() {
        // Opens the game list without the CLEAR_TOP flag that closeGame uses.
        startActivity(new Intent(this, GameListActivity.class));
    }

    private void openMyApp() {
        // Used by showInterstitialAd when the interstitial has not finished loading.
        startActivity(new Intent(this, MyAppActivity.class));
    }

    /**
     * Show leaderboards for the user, prompt the user to sign in
     * if they aren't signed in.
     */
    void showLeaderboardOrSignIn() {
        // When signed out, the leaderboard opens only after the interactive sign-in succeeds.
        if (!isSignedIn()) {
            startSignIn();
            // pendingLeaderboard makes onSignedIn open the leaderboard once the sign-in result
            // arrives; onSignedIn clears it then, so later sign-ins (the silent one on each
            // resume) do not open it again.
            pendingLeaderboard = true;
        } else {
            showLeaderboard();
        }
    }

    /**
     * Show the leaderboard
     */
    public void showLeaderboard() {
        if (isSignedIn() && gamesClient != null) {
            // isSignedIn only checks the last signed-in account; gamesClient is set by onSignedIn
            // and cleared when a sign-in fails.
            final Task<Intent> intentTask = gamesClient.getAllLeaderboardsIntent();

            intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // The result under RC_UNUSED comes back to onActivityResult but matches none
                    // of its cases.
                    startActivityForResult(intent, RC_UNUSED);
                }
            });
            intentTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    showErrorDialog(e, getString(R.string.leaderboards_exception));
                }
            });
        } else {
            // The dialog is posted through runOnUiThread, which runs it at once when the caller is
            // already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.create(BaseGameActivity.this, getString(R.string.leaderboards_not_available)).show();
                }
            });


        }
    }

    void makeDiscoverable() {
        // If the adapter is already connectable and discoverable, the prompt is skipped and the
        // device list opens at once.
        if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // The prompt asks to stay discoverable for 300 seconds; the answer returns under
            // request code 4.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivityForResult(discoverableIntent, 4);
        } else {
            openDeviceList();
        }
    }

    void startBluetooth() {
        // The default adapter is kept in bluetoothAdapter for makeDiscoverable and
        // connectToDevice.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; the toast is posted to the UI thread
        // and the listener is not told.
        if (bluetoothAdapter == null) {
            // If the adapter is null, then Bluetooth is not supported
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseGameActivity.this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // If BT is not on, request that it be enabled.
        // The service is then set up in onActivityResult
        if (!bluetoothAdapter.isEnabled()) {
            // The enable prompt answers under request code 3, where onActivityResult creates the
            // service.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
            // Otherwise, setup the game
        } else {
            // When Bluetooth is on and a service already exists, nothing happens, and the listener
            // gets no result.
            if (bluetoothService == null) {
                initBluetoothService();
                connectionListener.onRequestResult(RESULT_OK);
            } // end if bluetoothService == null
        }
    }

    private void initBluetoothService() {
        // The service reports back through messageHandler, so its events are handled on the UI
        // thread.
        bluetoothService = new BluetoothService(this, messageHandler);
    }

    void showInterstitialAd() {
        Log.d("GoogleApiClient", "showInterstitialAd()");
        // Nothing happens while interstitialAd is null. A created but not yet loaded ad opens
        // MyAppActivity instead.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openMyApp();
            }
        }
    }

    void showWonDialog(GameMode mode, boolean leave) {
        // Both totals grow before they are read. Say 3 played and 2 won become 4 and 3, giving 3 *
        // 100 / 4 = 75.
        GameProgress.gamesPlayed++;
        GameProgress.gamesWon++;
        int gamesPlayed = 0;
        int gamesWon = 0;
        float winPercentage = 0.0f;
        // Only Easy copies the totals; in any other mode played and won stay 0, and the dialog
        // shows 0 games won with no percentage.
        if (mode == GameMode.Easy) {
            gamesPlayed = GameProgress.gamesPlayed;
            gamesWon = GameProgress.gamesWon;
            winPercentage = (float) (GameProgress.gamesWon * 100) / GameProgress.gamesPlayed;
        }
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.won_title);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        // leave chooses the opponent-gone text in place of the normal win message.
        if (leave) {
            tv.setText(R.string.msg_opponent_gone);
        } else {
            tv.setText(R.string.won_msg);
        }
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(12, 12, 12, 12);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        ll.addView(tv);
        TextView playedText = new TextView(this);
        playedText.setText(getResources().getString(R.string.won_games_played) + " " + gamesPlayed);
        playedText.setPadding(20, 15, 20, 15);
        playedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ll.addView(playedText);
        TextView wonText = new TextView(this);
        // With no games played there is no percentage, which also keeps the division from being
        // shown.
        if (gamesPlayed == 0) {
            wonText.setText(getResources().getString(R.string.won_games_won) + " " + gamesWon);
        } else {
            // %.0f rounds to a whole percent: 2 won of 3 played is 66.67, shown as 67%.
            String percentText = String.format(Locale.getDefault(), "%.0f%%", winPercentage);
            wonText.setText(getResources().getString(R.string.won_games_won) + " " + gamesWon +
                    ",  " + getResources().getString(R.string.won_percentage) + " " + percentText);
        }
        wonText.setPadding(20, 15, 20, 15);
        wonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ll.addView(wonText);
        Button okButton = new Button(this);
        okButton.setText(R.string.won_ok);
        okButton.setPadding(20, 20, 20, 20);
        // OK both dismisses the dialog and leaves the game through closeGame.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeGame();
            }
        });
        ll.addView(okButton);
        dialog.setContentView(ll);
        dialog.show();
    } // end method showWonDialog

    void showLostDialog(GameMode mode, boolean leave) {
        // A loss counts only as a game played. Say 3 played and 1 won become 4 played, and Easy
        // shows 1 * 100 / 4 = 25%.
        GameProgress.gamesPlayed++;
        // Unlike the won dialog, the played count is read before the mode check, so it is filled
        // in every mode.
        int gamesPlayed = GameProgress.gamesPlayed;
        int gamesWon = 0;
        float winPercentage = 0.0f;
        // Outside Easy, gamesWon stays 0 and winPercentage stays 0, so a nonzero played count is
        // shown beside 0%.
        if (mode == GameMode.Easy) {
            gamesPlayed = GameProgress.gamesPlayed;
            gamesWon = GameProgress.gamesWon;
            winPercentage = (float) (GameProgress.gamesWon * 100) / GameProgress.gamesPlayed;
        }
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.game_lost_title);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        // leave chooses the time-out text in place of the normal loss message.
        if(leave) {
            tv.setText(R.string.msg_time_out);
        } else {
            tv.setText(R.string.game_lost_msg);
        }
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(12, 30, 12, 30);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        ll.addView(tv);
        TextView playedText = new TextView(this);
        playedText.setText(getResources().getString(R.string.won_games_played) + " " + gamesPlayed);
        playedText.setPadding(20, 15, 20, 15);
        playedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ll.addView(playedText);
        TextView wonText = new TextView(this);
        if (gamesPlayed == 0) {
            wonText.setText(getResources().getString(R.string.won_games_won) + " " + gamesWon);
        } else {
            String percentText = String.format(Locale.getDefault(), "%.0f%%", winPercentage);
            wonText.setText(getResources().getString(R.string.won_games_won) + " " + gamesWon +
                    ",  " + getResources().getString(R.string.won_percentage) + " " + percentText);
        }
        wonText.setPadding(20, 15, 20, 15);
        wonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ll.addView(wonText);
        Button okButton = new Button(this);
        okButton.setText(R.string.won_ok);
        okButton.setPadding(20, 20, 20, 20);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeGame();
            }
        });
        ll.addView(okButton);
        dialog.setContentView(ll);
        dialog.show();
    }

    void showExitDialog() {
        // The exit dialog is shown from onBackPressed on GameScreen.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.exit_title);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(R.string.exit_msg);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(12, 12, 12, 12);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        ll.addView(tv);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.cancel);
        cancelButton.setPadding(20, 20, 20, 20);
        // Cancel only closes the dialog, so the game continues.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(cancelButton);
        Button okButton = new Button(this);
        okButton.setText(R.string.okay);
        okButton.setPadding(20, 20, 20, 20);
        // OK leaves the game through closeGame, as the won and lost dialogs do.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeGame();
            }
        });
        ll.addView(okButton);
        dialog.setContentView(ll);
        dialog.show();
    }

    void showRateDialog() {
        // The stored value is a wall-clock time in milliseconds; a missing key reads as 0, so the
        // dialog shows on its first call.
        SharedPreferences prefs = getSharedPreferences("apprater", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        // check the last time if user pressed "Remind later"
        Long date_remindLater = prefs.getLong("date_remind_later", 0);
        // check if the specified time is passed
        if (System.currentTimeMillis() < date_remindLater) {
            // The dialog stays hidden until the saved time has passed.
            return;
        } else {
            // prepare a dialog to ask for a rating
            final Dialog dialog = new Dialog(this);
            dialog.setTitle(R.string.rate_title);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            // The color is parsed from the hex string each time the dialog is built.
            ll.setBackgroundColor(Color.parseColor("#b5e1b8"));
            TextView tv = new TextView(this);
            tv.setText(R.string.rate_msg);
            tv.setPadding(12, 12, 12, 12);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ll.addView(tv);
            // add a button for "review it now"
            Button rate_now = new Button(this);
            rate_now.setText(R.string.rate_ok);
            rate_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        // This adds 3,153,600,000 ms, about 36.5 days; the value exceeds the int
                        // range, hence the long literal.
                        long date_remind_later = System.currentTimeMillis() + 3153600000L;
                        editor.putLong("date_remind_later", date_remind_later);
                        editor.apply();
                    }
                    try {
                        // The store app's market link is tried first, and if no activity can
                        // handle it, the web page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dialog.dismiss();
                }
            });
            ll.addView(rate_now);

            // add a button for "remind me later"
            Button remind_later = new Button(this);
            remind_later.setText(R.string.rate_later);
            remind_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        // add 3 days to the current date and save it as the date the user asked to be reminded
                        // the checking of days passed is done at the first "if" in this method
                        long date_remind_later = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
                        // 3 * 24 * 60 * 60 * 1000 is 259,200,000, which fits in int before it is
                        // widened to long.
                        editor.putLong("date_remind_later", date_remind_later);
                        editor.apply();
                    }
                    dialog.dismiss();
                }
            });
            ll.addView(remind_later);
            // add button for "no thanks"
            Button no_thanks = new Button(this);
            no_thanks.setText(R.string.rate_no);
            no_thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        // Declining stores the same offset as rating now, so both push the next
                        // showing equally far ahead.
                        long date_no_thanks = System.currentTimeMillis() + 3153600000L;
                        editor.putLong("date_remind_later", date_no_thanks);
                        editor.apply();
                    }
                    dialog.dismiss();
                }
            });
            ll.addView(no_thanks);
            dialog.setContentView(ll);
            dialog.show();
        }
    } // end method showRateDialog

    void showMessage(String message) {
        // Builds a plain one-button alert; this is how onUpgradeClicked reports billing problems.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        // create the dialog
        AlertDialog alert = builder.create();
        // show it
        alert.show();
    } // end method showMessage

    /**
     * Sends only when the service reports state 3; otherwise a not-connected toast is posted to
     * the UI thread. An empty message is not written, and text is encoded with the platform
     * default charset.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (bluetoothService.getState() != 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write
            bluetoothService.write(message.getBytes());
        } // end if message.length() > 0
    } // end method sendMessage

    /**
     * The address comes from the DeviceListActivity result extras; the adapter turns it into a
     * device and the service connects to it, securely or not.
     */
    private void connectToDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        bluetoothService.connect(device, secure);
    }

    /**
     * The answer returns through onActivityResult under RC_SIGN_IN.
     */
    public void startSignIn() {
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Runs on every resume; success goes through onSignedIn, and failure clears gamesClient
     * without showing anything to the user.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");
        signInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onSignedIn(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            clearGamesClient();
                        }
                    }
                });
    } // end method signInSilently

    /**
     * The dialog cannot be cancelled by tapping outside or pressing back, so it closes only
     * through OK; the last one shown is kept in alertDialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        builder.setCancelable(false).setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void setPlayerNames(final String name1, final String name2) {
        // The labels are changed directly, so this must run on the UI thread.
        player1Text.setText(name1);
        player2Text.setText(name2);
    } // end method setPlayerNames

    /**
     * Displays a Toast to the user
     *
     * @param text The message to be displayed in the Toast
     */
    public void showToast(final String text) {
        // A long toast in this activity's context, with no thread switch.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    } // end method showToast

    @Override
    protected void onPause() {
        Log.d("GoogleApiClient", "onPause()");
        // Hands the pause to the GL thread, then blocks the UI thread until onDrawFrame has hidden
        // the scene, set Idle and called notifyAll. glView.onPause must stay after this block,
        // because a paused view draws no frame that could answer the wait. isFinishing chooses
        // Finished, which also calls dispose on the way out.
        synchronized (stateLock) {
            if (isFinishing()) {
                state = GameState.Finished;
            } else {
                state = GameState.Paused;
            }
            while (true) {
                try {
                    stateLock.wait();
                    break;
                } catch (InterruptedException ignored) {
                }
            }

        }
        glView.onPause();
        // The sensor handler is paused with the view so that it does not run while the activity is
        // hidden.
        inputHandler.accelerationHandler.pause();
        // Pausing marks this user's posted game and removes its listener; a user id of "" makes it
        // return at once.
        syncOnlineGame(CurrentUser.getUserId(), "pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The view resumes first, so the surface can be recreated and onSurfaceCreated can set
        // Running again.
        super.onResume();
        glView.onResume();
        inputHandler.accelerationHandler.resume();
        Log.d("GoogleApiClient", "onResume()");
        // Each resume tries a silent sign-in, which refreshes gamesClient when it succeeds.
        signInSilently();
        // Resuming clears the opponent on the posted game and attaches the join listener again.
        syncOnlineGame(CurrentUser.getUserId(), "resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("GoogleApiClient", "onStop()");
    }

    /**
     * Created once and reused, so the removeEventListener on pause detaches the same instance that
     * resume attached.
     */
    private ValueEventListener gameListener = null;

    private void syncOnlineGame(String userId, final String type) {
        // A user id of "" means no online user, so there is no posted game to update or watch.
        if (userId.equals("")) {
            return;
        }
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference gamesReference = database.getReference();

        // The handler edits the game stored at newgames/<userId>; type decides whether the
        // opponent fields are filled or cleared.
        Transaction.Handler gameTransactionHandler = new Transaction.Handler() {
            Game game = null;

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // The database may call doTransaction again with fresher data, so game is re-read
                // on each call.
                game = mutableData.getValue(Game.class);
                // A missing game is committed unchanged, so no node is created for it.
                if (game == null) {
                    return Transaction.success(mutableData);
                }
                // On pause an empty opponent is set to this user; the listener ignores that case
                // because creator and opponent then match.
                if (type.equals("pause")) {
                    if (game.getOpponentId().equals("")) {
                        game.setOpponentId(CurrentUser.getUserId());
                        game.setOpponentName(CurrentUser.getUserName());
                    }
                } else {
                    // On resume the opponent fields are cleared, reopening the game for a real
                    // opponent.
                    game.setOpponentId("");
                    game.setOpponentName("");
                }
                mutableData.setValue(game);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot currentData) {
                Log.d("GoogleApiClient", "postTransaction:onComplete:" + databaseError);
            }
        };
        gamesReference.child("newgames").child(userId).runTransaction(gameTransactionHandler);
        if (type.equals("resume")) {
            // The listener is built on the first resume only, then attached again on each later
            // resume.
            if (gameListener == null) {
                gameListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Game game = dataSnapshot.getValue(Game.class);
                        Log.d("GoogleApiClient", "onChildChanged(DataSnapshot dataSnapshot, String s) ");
                        // Null snapshots, including the one after the game is removed below, are
                        // skipped.
                        if (game != null && game.getOpponentId() != null) {
                            String opId = game.getOpponentId();
                            String opName = game.getOpponentName();
                            String creatorId = game.getCreatorId();
                            // Empty opponent means nobody has joined yet.
                            if (opId.equals("")) {
                                return;
                            }
                            // An opponent equal to the creator is this user's own pause marker,
                            // not a join.
                            if (creatorId.equals(opId)) {
                                return;
                            }
                            int boardSize = game.getBoardSize();
                            int line = 3;
                            if (boardSize == 10) {
                                line = 5;
                            }
                            Log.d("GoogleApiClient", "fromId " + opId);
                            if (!opId.equals("")) {
                                // The posted game is removed before the match starts, so no one
                                // else can join it. The null snapshot this produces is skipped by
                                // the game != null check.
                                database.getReference().child("newgames").child(creatorId).setValue(null);
                                Toast.makeText(BaseGameActivity.this, BaseGameActivity.this.getText(R.string.msg_joined_your_game) + opName, Toast.LENGTH_LONG).show();
                                Assets.playSound(Assets.beepSound);
                                // This user plays x, and the game id joins this user's id and the
                                // opponent's id with a hyphen.
                                startActivity(new Intent(getBaseContext(), TicTacToe.class)
                                        .putExtra("type", "wifi").putExtra("me", "x")
                                        .putExtra("gameId", CurrentUser.getUserId() + "-" + opId)
                                        .putExtra("withId", opId)
                                        .putExtra("opponentName", opName)
                                        .putExtra("board", boardSize)
                                        .putExtra("line", line)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("GoogleApiClient", "loadPost:onCancelled",
                                databaseError.toException());
                    }
                };
            }

            // A value listener also fires once with the current data when it is attached, so a
            // join made while paused is acted on right away.
            gamesReference.child("newgames").child(userId).addValueEventListener(gameListener);
        }
        // Removing on pause stops joins from launching a game while the activity is hidden.
        if (type.equals("pause") && gameListener != null) {
            gamesReference.child("newgames").child(userId).removeEventListener(gameListener);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {
        // A null result is logged at the highest level and ignored, leaving skuDetailsMap as it
        // was.
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                } else {
                    // Each product is stored under its id; a repeated id replaces the older entry.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        skuDetailsMap.put(sku, skuDetails);
                    }
                    Log.i(TAG, "onSkuDetailsResponse: count " + skuDetailsMap.size());
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These three codes fall through to the default case and are logged the same way as
            // unknown codes.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:

            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only OK goes on to query products and purchases; any other code is just logged, and ads
        // are then not set up from here.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                querySkuDetails();

                queryPurchases();
                break;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnect is tried here; onUpgradeClicked builds and connects a new client when it
        // finds this one not ready.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void setUpBillingClient() {
        // Each call builds a new client with this activity as its listener and starts connecting
        // when it is not ready, with the answer arriving in onBillingSetupFinished.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        // The Billing Library requires pending purchases to be enabled before build.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // A fresh client is never ready, so the connection always starts here.
            billingClient.startConnection(this);
        }
    }

    private void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        // Only no_ads, as a one-time in-app product, is asked for; the answer arrives in
        // onSkuDetailsResponse.
        List<String> skuList = new ArrayList<>();
        skuList.add("no_ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(BillingClient.SkuType.INAPP);
        params.setSkusList(skuList);
        SkuDetailsParams skuDetailsParams = params.build();
        Log.i(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    /**
     * Query Google Play Billing for existing in-app purchases.
     */
    private void queryPurchases() {
        // A client that is not ready is only logged, and the query still goes ahead.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases: INAPP");
        // This query returns at once from the local cache; a null result or list is passed on as
        // null.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null) {
            Log.i(TAG, "queryPurchases: null purchase result");
            processPurchases(null);
        } else {
            if (result.getPurchasesList() == null) {
                Log.i(TAG, "queryPurchases: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(result.getPurchasesList());
            }
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // A null result is logged and ignored, so purchase state stays as it was.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage");
        switch (responseCode) {
            // Only OK passes purchases on; canceled, owned and developer-error codes are just
            // logged.
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    private void processPurchases(List<Purchase> purchasesList) {
        // Each purchased no_ads item sets adsRemoved and, when not yet acknowledged, gets an
        // acknowledgement; other items and pending purchases leave adsRemoved unchanged.
        if (purchasesList != null) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
            for (int i = 0; i < purchasesList.size(); i++) {
                Purchase pp = purchasesList.get(i);
                Log.d(TAG, "purchase.getSku() "+ pp.getSku());
                if (pp.getSku().equals("no_ads")
                        && pp.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    adsRemoved = (pp.getSku().equals("no_ads"));
                    Log.d(TAG, "User is " + (adsRemoved ? "PREMIUM" : "NOT PREMIUM"));
                    if (!purchasesList.get(i).isAcknowledged()) {
                        acknowledgePurchase(purchasesList.get(i).getPurchaseToken());
                    } // end if
                }
            } // end for loop
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }

        // purchasesUnchanged returns false for every list, so updateAds runs on each call here,
        // null list included.
        if (purchasesUnchanged(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        if (purchasesList != null) {
            logPurchaseAcknowledgements(purchasesList);
        }

        // updateAds loads or hides the ads according to adsRemoved as it stands after the loop.
        updateAds();
        setWaitScreen(false);
    }

    private boolean purchasesUnchanged(List<Purchase> purchasesList) {
        // Returns false whatever list it is given.
        return false;
    }

    private void logPurchaseAcknowledgements(List<Purchase> purchasesList) {
        // Counts acknowledged against unacknowledged purchases for the log only; say 2 owned items
        // with one acknowledged gives acknowledged=1 unacknowledged=1.
        int acknowledged = 0;
        int unacknowledged = 0;
        for (Purchase pp : purchasesList) {
            if (pp.isAcknowledged()) {
                acknowledged++;
            } else {
                unacknowledged++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + acknowledged +
                " unacknowledged=" + unacknowledged);
    }

    private void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        // The acknowledgement is sent by purchase token, and its result is only logged.
        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
        params.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }

    private int launchBillingFlow(BillingFlowParams params) {
        // Logs and launches the purchase screen; the outcome arrives later in onPurchasesUpdated,
        // and the returned code is only the launch status.
        Log.i(TAG, "launchBillingFlow: sku: " + params.getSku() + ", oldSku: " + params.getOldSku());
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(this, params);
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
        return responseCode;
    }

    void setWaitScreen(boolean set) {
        // Only logs the requested state; no wait screen is shown.
        Log.e(TAG, "**** setWaitScreen: " + set);
    }

    public void onUpgradeClicked() {
        // The client must be ready and the no_ads details must already be cached from
        // onSkuDetailsResponse; otherwise the user sees the billing failure message.
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        setWaitScreen(true);
        SkuDetails skuDetails = skuDetailsMap.get("no_ads");
        // When the client is not ready, a reconnect starts and the user has to tap again once it
        // is up.
        if (!billingClient.isReady()) {
            // Not connected
            showMessage(getString(R.string.billing_failed));
            setUpBillingClient();
            return;
        }
        // Missing details mean the product query has not succeeded yet, so there is nothing to
        // launch.
        if (skuDetails != null) {
            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
            flowParams.setSkuDetails(skuDetails);
            launchBillingFlow(flowParams.build());
        } else {
            showMessage(getString(R.string.billing_failed));
        }
    }

    /**
     * With ads kept, each call initialises MobileAds, loads the banner and builds a fresh
     * interstitial that reloads after every close, so the next show finds one ready. With ads
     * removed, the banner is hidden through runOnUiThread and interstitialAd is nulled, so
     * showInterstitialAd does nothing.
     */
    public void updateAds() {
        if(!adsRemoved) {
            // MobileAds is initialized with the app id from resources before the banner loads.
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ca_app_pub));
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // A new interstitial replaces any earlier one on each call, and starts loading at
            // once.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loading again after a close keeps a fresh ad ready for the next
                    // showInterstitialAd.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

            });
        } else {
            final AdView adView = (AdView) findViewById(R.id.adView);
            // Hiding the banner goes through runOnUiThread because the view must change on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setEnabled(false);
                    adView.setVisibility(View.GONE);
                }
            });
            interstitialAd = null;
        }
    }

}
