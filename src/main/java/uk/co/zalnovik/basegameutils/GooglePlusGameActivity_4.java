/*
 * Manages Google Play Games sign-in for a game activity and exposes the signed-in services to
 * subclasses. onCreate builds a sign-in client, and onStart tries a silent sign-in when a flag
 * stored in shared preferences asks for it. The interactive flow returns through onActivityResult.
 * Every successful path goes through onConnected, which creates the per-account clients and hands
 * off to onSignInSucceeded; failure and sign-out put the sign-in widgets back. Subclasses supply
 * view and string ids by overriding getters that default to -1, and react to events through empty
 * hook methods. Player icons are cached per player ID in two maps.
 */
package uk.co.zalnovik.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import uk.co.zalnovik.fireballUI.HelperAPIs;

/**
 * Subclasses must implement the four abstract queries. Every Google code path is guarded by
 * isGoogleCompatible, so IsAmazonVersion returning true turns all of them into no-ops.
 */
public abstract class GooglePlusGameActivity_4 extends AppCompatActivity {

    /**
     * When true, onSignInSucceeded finishes by calling loadFromCloud.
     */
    public abstract boolean UsesCloudSave();
    public abstract Activity GetMainActivityContext();
    public abstract Handler GetActivityHandler();
    /**
     * Checked first in isGoogleCompatible, before the cached result, so it overrides everything
     * else.
     */
    public abstract boolean IsAmazonVersion();

    /**
     * Overridable hooks with empty default bodies. Of these, this class calls loadFromCloud after
     * sign-in, updateThisPlayerUI once the own icon has loaded, and onSearchPlayerCompleted after
     * a player search returns OK.
     */
    public void startGame() {}
    public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {}
    public byte[] onStateConflict(byte[] localData, byte[] serverData) {
        return null;
    }
    public void loadFromCloud() {}
    public void saveGameBeforeLogin() {}
    public void multiplayerResume() {}
    protected void updateThisPlayerUI() {}
    public void onSearchPlayerCompleted() {}
    public void onUserDataUpdated() {}

    public boolean shouldSignIntoFirebaseToo() {
        return false;
    }

    /**
     * When true, onSignInSucceeded also fetches the current player and its icon, and player IDs
     * are written to the log.
     */
    public boolean PLAYER_ID_TEST = false;
    //client types for client setup
    public static final int CLIENT_GAMES       = 0x01;
    /**
     * Bit flags that are OR-ed together into mRequestedClients; getSignInOptions tests only
     * CLIENT_GAMES.
     */
    public static final int CLIENT_APPSTATE    = 0x04;
    public static final int CLIENT_SNAPSHOT    = 0x08;

    /**
     * Caches a positive result of isGoogleCompatible so the version check runs only until it first
     * passes; a negative result is never cached.
     */
    protected boolean googlePlusCompatible = false;
    /**
     * While set and not signed in, isGoogleSwitchedOn reports false; this class never writes it.
     */
    protected boolean googlePlusSwitchedOff = false;
    /**
     * Read by getSignInOptions, so it must be set before onCreate builds the sign-in client; both
     * constructors set it.
     */
    protected int mRequestedClients = CLIENT_GAMES;

    /**
     * Created only in onCreate, and only when isGoogleCompatible is true; beginUserInitiatedSignIn
     * and signOut use it behind the same check.
     */
    protected GoogleSignInClient mSignInClient = null;
    /**
     * Non-null exactly when isSignedIn reports true (given compatibility). Set in
     * onSignInSucceeded and cleared by onSignInFailed and signOut.
     */
    protected GoogleSignInAccount mGoogleSignInAccount = null;
    /**
     * The four service clients are created together in onConnected for the signed-in account;
     * onDisconnected clears only achievements, leaderboards and snapshots.
     */
    protected AchievementsClient mAchievementsClient = null;
    protected LeaderboardsClient mLeaderboardsClient = null;
    protected SnapshotsClient mSnapshotClient = null;
    protected PlayersClient mPlayersClient = null;
    protected ImageManager mImageManager = null;

    /**
     * Filled asynchronously by getCurrentPlayerSignedIn, or set to null if that query fails;
     * signOut clears it.
     */
    protected Player mThisPlayer = null;
    protected String mThisPlayer_GPGId = null;
    protected Drawable mThisPlayerImage = null;

    // The player with which the current player has been matched.
    protected Player mOpponentPlayer = null;

    // The player we're searching for on PlayerSearch page.
    protected Player mSearchForPlayer = null;

    public static final int MAX_PLAYER_INFO = 20; // How many players to display.

    // All the players in the current match.
    public HashMap<String, Player> mAllMatchPlayers = new HashMap<>();

    // All the players in the invite list
    public HashMap<String, Player> mInvitePlayers = new HashMap<>();

    /**
     * Two icon caches keyed by player ID and filled together by loadPlayerProfileIconToView. The
     * gameplay map holds mutated copies, so changing one drawable's state does not affect the
     * other.
     */
    public HashMap<String, Drawable> mPlayerImages = new HashMap<>();
    public HashMap<String, Drawable> mPlayerImages_Gameplay = new HashMap<>();

    // The recent players.
    public List<String> mRecentPlayers_Ids = new ArrayList<>();
    public List<Player> mRecentPlayers_Players = new ArrayList<>();
    // Request code used to invoke sign in user interactions.
    protected static final int RC_SIGN_IN = 9001;

    // Request code used for other views
    public static final int RC_RESOLVE = 5000;
    /**
     * Request code for the achievements and leaderboard screens; onActivityResult has no branch
     * for it, so their results are ignored.
     */
    public static final int RC_UNUSED = 5001;
    // Request code used to invoke player search view.
    protected static final int RC_SEARCH_PLAYERS = 9002;

    // Set to true to automatically start the sign in flow when the Activity starts.
    // Set to false to require the user to click the button in order to sign in.
    private boolean mConnectOnStart = false;
    /**
     * Loaded from preferences in onStart.
     */
    private boolean mMultiplayerTokenChanged = false;

    protected String mDeviceLanguage;
    /**
     * Set true by onStart when the stored language differs from the current one or was never
     * stored.
     */
    protected boolean mDeviceLanguageNeedsToBeSubmittedDatabase;

    // Log tag
    static final String TAG = "Multiplayer";

    // Request codes for the UIs that we show with startActivityForResult:
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_LOOK_AT_MATCHES = 10001;

    public boolean isDoingTurn = false;
    public boolean m_delayDisconnect = false;
    public boolean m_exitAppAfterDisconnect = false;


    /**
     * The default requests only the games client, which adds the games scope to the sign-in
     * options.
     */
    public GooglePlusGameActivity_4() {
        super();
        setRequestedClients(CLIENT_GAMES);
    }

    public GooglePlusGameActivity_4(int requestedClients) {
        super();
        setRequestedClients(requestedClients);
    }

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    /**
     * Order matters: IsAmazonVersion is checked before the cache, so it always wins. Example: on
     * API 8, GINGERBREAD (9) fails the check, false is returned and nothing is cached, so the
     * version is re-read on every call. On API 9 or later the flag is cached and later calls
     * return true at once.
     */
    protected boolean isGoogleCompatible() {

        if(IsAmazonVersion()) {
            return false;
        }
        if(googlePlusCompatible) {
            return true;
        }
        int androidVersion = HelperAPIs.getAndroidVersion();
        if (androidVersion < Build.VERSION_CODES.GINGERBREAD)
        {
            return false;
        }
        googlePlusCompatible = true;
        return true;
    }

    /**
     * A live sign-in takes priority over the switch-off flag: signed in gives true even if
     * googlePlusSwitchedOff is set. Incompatible devices always give false.
     */
    protected boolean isGoogleSwitchedOn() {
        if(isGoogleCompatible()){
            if (isSignedIn())
            {
                return true;
            }
            return !googlePlusSwitchedOff;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On incompatible devices mSignInClient stays null; every method that uses it checks
        // compatibility first.
        if(isGoogleCompatible()) {
            Log.d("AIF_SIGNIN", "onCreate  GoogleSignIn.getClient");
            mSignInClient = GoogleSignIn.getClient(this, getSignInOptions());
        }
    }

    /**
     * Starts from the default games sign-in configuration and adds the games scope when the
     * CLIENT_GAMES bit is set. Example: mRequestedClients = 0x09 gives 0x09 & 0x01 = 1, so the
     * scope is added; 0x08 gives 0, so it is not. signInSilently uses the same options for its
     * permission check.
     */
    GoogleSignInOptions getSignInOptions() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.requestScopes(Games.SCOPE_GAMES);
        }

        return builder.build();
    }

    public void beginUserInitiatedSignIn() {
        if(isGoogleCompatible()){
            Log.d("AIF_SIGNIN", "beginUserInitiatedSignIn");
            // Opens the Google sign-in screen; the outcome comes back to onActivityResult under
            // RC_SIGN_IN.
            safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(this, mSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Only sign-in and player-search results are handled. Other request codes, such as
        // RC_UNUSED, do nothing beyond the superclass call.
        if (requestCode == RC_SIGN_IN) {

            // A cancelled sign-in changes no state and shows no dialog.
            if (responseCode != RESULT_CANCELED) {
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    Log.d("AIF_SIGNIN", "signInManually  Task Success");
                    // getResult with an exception class throws ApiException on failure instead of
                    // returning, which routes failures to the catch block.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);
                    // The connect-on-start flag is set only after a successful interactive sign-in
                    // and saved immediately, so the next onStart tries a silent sign-in.
                    mConnectOnStart = true;
                    saveConnectOnStartSetting();

                } catch (ApiException apiException) {

                    Log.w("AIF_SIGNIN", "signInManually  Task Failure");
                    String message = apiException.getMessage();
                    // Falls back to a fixed text so the dialog never shows an empty message.
                    if (message == null || message.isEmpty()) {
                        message = "Sign In Error";
                    }

                    // Clears the clients and resets the sign-in widgets before the error dialog
                    // appears.
                    onDisconnected();

                    new AlertDialog.Builder(this)
                            .setMessage(message)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }
            }

        }
        else if (requestCode == RC_SEARCH_PLAYERS) {
            // Handle the result of the player search UI.
            if (responseCode != Activity.RESULT_CANCELED) {
                if (responseCode == Activity.RESULT_OK) {
                    // Only the first search result is kept, as mSearchForPlayer, before the
                    // subclass hook runs.
                    ArrayList<Player> players = intent.getParcelableArrayListExtra(PlayersClient.EXTRA_PLAYER_SEARCH_RESULTS);
                    mSearchForPlayer = players.get(0);
                    if(PLAYER_ID_TEST) {
                        Log.w("AIF_SIGNIN", "mSearchForPlayer:" + mSearchForPlayer.getPlayerId());
                    }
                    onSearchPlayerCompleted();
                }
            }
        }
    }

    /**
     * Called from onStart only when mConnectOnStart is true. A cached account is reused directly
     * if it qualifies; otherwise a background silent sign-in runs. Failure is only logged: it
     * leaves mConnectOnStart and the UI untouched, so the user must sign in through the button.
     */
    private void signInSilently() {
        GoogleSignInOptions signInOptions = getSignInOptions();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (account != null) {
            Log.d("AIF_SIGNIN", "signInSilently  Account ID:" + account.getId());
            Log.d("AIF_SIGNIN", "signInSilently  ServerAuthCode present:" + (account.getServerAuthCode() != null));
        }

        // All three conditions are required. Example: a cached account that has the scopes but no
        // server auth code still goes to silentSignIn.
        if (account != null && GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()) && account.getServerAuthCode() != null) {
            // Already signed in.
            onConnected(account);
            Log.d("AIF_SIGNIN", "signInSilently  hasPermissions");
        }
        else {
            Log.d("AIF_SIGNIN", "signInSilently  doesn't have permissions");
            // Try the silent sign-in first.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            // Registering with the activity scopes the listener to it, so the callback is dropped
            // if the activity stops first.
            task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {

                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        Log.d("AIF_SIGNIN", "signInSilently  Task Success");
                        // The signed in account is stored in the task's result.
                        GoogleSignInAccount signedInAccount = task.getResult();
                        onConnected(signedInAccount);
                    } else {
                        // Player will need to sign-in explicitly via the UI.
                        Log.w("AIF_SIGNIN", "signInSilently  Task Fail ", task.getException());
                    }
                }
            });
        }
    }

    /**
     * The common end point of interactive, cached and silent sign-in. It binds each games client
     * to the given account, then runs onSignInSucceeded, so subclasses see ready clients in that
     * hook.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("AIF_SIGNIN", "onConnected(): connected to Google APIs");

        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mSnapshotClient = Games.getSnapshotsClient(this, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        mImageManager = ImageManager.create(this);

        onSignInSucceeded(googleSignInAccount);
    }


    /**
     * mPlayersClient and mImageManager keep their values; only the three service clients are
     * cleared before the UI is reset.
     */
    private void onDisconnected() {
        Log.d("AIF_SIGNIN", "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotClient = null;
        onSignInFailed();
    }

    /**
     * Requires onConnected to have run, since it uses mPlayersClient and mImageManager. It queries
     * the current player asynchronously; a failed task sets mThisPlayer to null. On success it
     * starts loading the player's icon through imageLoadListener, which stores mThisPlayerImage
     * and calls updateThisPlayerUI.
     */
    public void getCurrentPlayerSignedIn(GoogleSignInAccount account, boolean successCall) {
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Complete");
                        mThisPlayer = task.isSuccessful() ? task.getResult() : null;

                        if (mThisPlayer != null) {
                            if (PLAYER_ID_TEST) {
                                Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player not null: " + mThisPlayer.getPlayerId());
                            } else {
                                Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player not null");
                            }

                            Uri uri = mThisPlayer.getIconImageUri();
                            mImageManager.loadImage(imageLoadListener, uri);

                        } else {
                            Log.w("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player null");
                        }
                    }
                });
    }

    /**
     * Requires mPlayersClient. It fetches the search screen's intent; a failed task gives a null
     * intent, which the helper drops silently, so no screen opens. An OK result arrives in
     * onActivityResult under RC_SEARCH_PLAYERS.
     */
    public void searchPlayer()
    {
        mPlayersClient.getPlayerSearchIntent()
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        Intent intent = task.isSuccessful() ? task.getResult() : null;
                        safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4.this, intent, RC_SEARCH_PLAYERS);
                    }

                    // Calls made inside this listener resolve to this nested copy. It logs,
                    // returns on a null intent, and otherwise starts the activity with the given
                    // request code.
                    public static void safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4 googlePlusGameActivity_4, Intent intent, int requestCode) {
                        Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/basegameutils/GooglePlusGameActivity_4;->startActivityForResult(Landroid/content/Intent;I)V");
                        if (intent == null) {
                            return;
                        }
                        googlePlusGameActivity_4.startActivityForResult(intent, requestCode);
                    }
                });
    }

    /** Hold reference to the image load listener. */
    private ImageManager.OnImageLoadedListener imageLoadListener =
            new ImageManager.OnImageLoadedListener() {

                // The drawable is stored and the UI hook runs even when wasSet is false; only the
                // error is logged.
                @Override
                public void onImageLoaded(Uri uri, Drawable drawable, boolean wasSet) {
                    // Set the player icon.
                    if (!wasSet) {
                        Log.e(TAG, "player image wasn't loaded");
                    }

                    mThisPlayerImage = drawable;
                    // Update the UI.
                    updateThisPlayerUI();
                }
            };

    public boolean mErrorWithProfile = false;

    /**
     * Returns true when a cached icon was applied or an asynchronous load was started. It returns
     * false for a null player, a null cached entry or a null icon URI. It also returns false when
     * the view already shows an image and onlyIfNecessary is false: in that case the view is left
     * as is, while onlyIfNecessary true forces the lookup anyway. gameplayOnly selects which cache
     * is read.
     */
    public boolean loadPlayerProfileIconToView(final ImageView viewToUpdate, Player player, boolean onlyIfNecessary, final boolean gameplayOnly) {
        if (player == null)
        {
            return false;
        }

        Drawable image = viewToUpdate.getDrawable();

        final String playerID = player.getPlayerId();

        if((image == null) || (onlyIfNecessary == true)) {
            HashMap<String,Drawable>  loadedImages = null;
            if(gameplayOnly){
                loadedImages = mPlayerImages_Gameplay;
            }
            else{
                loadedImages = mPlayerImages;
            }

            // A key mapped to null returns false without starting a new load.
            if (loadedImages.containsKey(playerID)) {
                Drawable cachedImage = loadedImages.get(playerID);
                if (cachedImage != null) {
                    viewToUpdate.setImageDrawable(cachedImage);
                    return true;
                }
            } else {
                // The key is written only when the load completes, so calls made before then start
                // further loads. The callback fills both caches whatever gameplayOnly was, and
                // shows the original drawable, not the copy.
                Uri uri = player.getIconImageUri();
                if(uri != null) {
                    ImageManager.OnImageLoadedListener imageLoadListener =
                            new ImageManager.OnImageLoadedListener() {
                                @Override
                                public void onImageLoaded(Uri uri, Drawable drawable, boolean wasSet) {
                                    // Set the player icon.
                                    if (!wasSet) {
                                        Log.e(TAG, "player image wasn't loaded");
                                    }
                                    if (drawable != null) {
                                        mPlayerImages.put(playerID, drawable);
                                        // Building a new drawable from the shared constant state
                                        // and mutating it gives the gameplay cache its own
                                        // independent state.
                                        Drawable clonedDrawable = drawable.getConstantState().newDrawable().mutate();
                                        mPlayerImages_Gameplay.put(playerID, clonedDrawable);
                                        viewToUpdate.setImageDrawable(drawable);
                                    }
                                }
                            };
                    mImageManager.loadImage(imageLoadListener, uri);
                    return true;
                }
            }
        }
        return false;
    }

    public String mMoveToAfterSignIn_specific;
    /**
     * Target screen to open once sign-in succeeds: 1 achievements, 2 all leaderboards, 3 the
     * leaderboard named by mMoveToAfterSignIn_specific. onSignInSucceeded reads it once and resets
     * it to -1.
     */
    public int mMoveToAfterSignIn = -1;

    /**
     * Builds a fresh client from the last signed-in account instead of using mAchievementsClient.
     * The screen opens only if the intent task succeeds, under RC_UNUSED.
     */
    protected void showAchievements() {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        Games.getAchievementsClient(this, signedInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4.this, intent, RC_UNUSED);
                    }

                    public static void safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4 googlePlusGameActivity_4, Intent intent, int requestCode) {
                        Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/basegameutils/GooglePlusGameActivity_4;->startActivityForResult(Landroid/content/Intent;I)V");
                        if (intent == null) {
                            return;
                        }
                        googlePlusGameActivity_4.startActivityForResult(intent, requestCode);
                    }
                });
    }

    /**
     * Same pattern as showAchievements, for the list of all leaderboards.
     */
    protected void showAllLeaderboards() {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        Games.getLeaderboardsClient(this, signedInAccount)
            .getAllLeaderboardsIntent()
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4.this, intent, RC_UNUSED);
            }

            public static void safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4 googlePlusGameActivity_4, Intent intent, int requestCode) {
                Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/basegameutils/GooglePlusGameActivity_4;->startActivityForResult(Landroid/content/Intent;I)V");
                if (intent == null) {
                    return;
                }
                googlePlusGameActivity_4.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Same pattern, opening the single leaderboard whose identifier is passed in.
     */
    protected void showLeaderboard(String identifier) {
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        Games.getLeaderboardsClient(this, signedInAccount)
                .getLeaderboardIntent(identifier)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4.this, intent, RC_UNUSED);
            }

            public static void safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4 googlePlusGameActivity_4, Intent intent, int requestCode) {
                Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/basegameutils/GooglePlusGameActivity_4;->startActivityForResult(Landroid/content/Intent;I)V");
                if (intent == null) {
                    return;
                }
                googlePlusGameActivity_4.startActivityForResult(intent, requestCode);
            }
        });
    }

    public Typeface mGoogleFont = null;

    /**
     * These id getters default to -1, which is View.NO_ID, so findViewById returns null and every
     * widget update below is skipped until a subclass overrides them.
     */
    public int getSignInButton_ViewID() {
        return -1;
    }

    public int getSignOutButton_ViewID() {
        return -1;
    }

    public int getPlusOneButton_ViewID() {
        return -1;
    }

    public int getGooglePlusText_ViewID() {
        return -1;
    }

    /**
     * Text 1 is shown while signed out and text 2 while signed in.
     */
    public int getGooglePlusText1_StringID() {
        return -1;
    }

    public int getGooglePlusText2_StringID() {
        return -1;
    }

    public int getSwitchOffButton_ViewID() {
        return -1;
    }

    /**
     * The sign-in button gets the bundled Roboto font, loaded from assets once and kept in
     * mGoogleFont. The sign-out button and the text use the caller's typeface. Both buttons share
     * one click listener. Visibility and text then follow isSignedIn.
     */
    public void prepareSignInButtons(View.OnClickListener aClickListener, Typeface typeFace, int typeStyle) {
        if(isGoogleCompatible()) {
            Log.d("AIF_SIGNIN", "prepareSignInButtons");
            if (mGoogleFont == null) {
                mGoogleFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
            }

            if (findViewById(getSignInButton_ViewID()) != null) {
                Button signInButton = findViewById(getSignInButton_ViewID());
                signInButton.setTypeface(mGoogleFont, Typeface.NORMAL);
            }
            if (findViewById(getSignInButton_ViewID()) != null)
                findViewById(getSignInButton_ViewID()).setOnClickListener(aClickListener);
            if (findViewById(getSignOutButton_ViewID()) != null) {
                findViewById(getSignOutButton_ViewID()).setOnClickListener(aClickListener);
                Button signOutButton = findViewById(getSignOutButton_ViewID());
                signOutButton.setTypeface(typeFace, typeStyle);
            }

            if (isSignedIn()) {
                if (findViewById(getGooglePlusText_ViewID()) != null) {
                    TextView googlePlusText = findViewById(getGooglePlusText_ViewID());
                    googlePlusText.setText(getGooglePlusText2_StringID());
                    googlePlusText.setTypeface(typeFace, typeStyle);
                }

                if (findViewById(getSignInButton_ViewID()) != null)
                    findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
                if (findViewById(getSignOutButton_ViewID()) != null)
                    findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
                if (getPlusOneButton_ViewID() != -1) {
                    if (findViewById(getPlusOneButton_ViewID()) != null)
                        findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
                }
            } else {
                if (findViewById(getGooglePlusText_ViewID()) != null) {
                    TextView googlePlusText = findViewById(getGooglePlusText_ViewID());
                    googlePlusText.setText(getGooglePlusText1_StringID());
                    googlePlusText.setTypeface(typeFace, typeStyle);
                }

                if (findViewById(getSignInButton_ViewID()) != null)
                    findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
                if (findViewById(getSignOutButton_ViewID()) != null)
                    findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
                if (getPlusOneButton_ViewID() != -1) {
                    if (findViewById(getPlusOneButton_ViewID()) != null)
                        findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
                }
            }
        }
    }

    public void updateUIAfterGoogleSignIn(boolean b){

    }

    /**
     * Runs in this order: record the account, optionally fetch the player, switch the widgets to
     * the signed-in state, call the logging hook, open any pending screen, then load cloud saves.
     */
    public void onSignInSucceeded(GoogleSignInAccount account) {
        Log.d("AIF_SIGNIN", "onSignInSucceeded");
        mGoogleSignInAccount = account;
        if (PLAYER_ID_TEST) {
            getCurrentPlayerSignedIn(account, false);
        }

        if (findViewById(getGooglePlusText_ViewID()) != null) {
            TextView googlePlusText = findViewById(getGooglePlusText_ViewID());
            googlePlusText.setText(getGooglePlusText2_StringID());
        }
        if (findViewById(getSignInButton_ViewID()) != null)
            findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
        if (findViewById(getSignOutButton_ViewID()) != null)
            findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
        if (getPlusOneButton_ViewID() != -1) {
            if (findViewById(getPlusOneButton_ViewID()) != null)
                findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
        }

        // The switch-off checkbox is greyed and disabled while signed in; onSignInFailed and
        // signOut do not re-enable it.
        if (getSwitchOffButton_ViewID() != -1) {
            if (findViewById(getSwitchOffButton_ViewID()) != null) {
                CheckBox googleSwitchButton = findViewById(getSwitchOffButton_ViewID());
                googleSwitchButton.setTextColor(Color.GRAY);
                googleSwitchButton.setEnabled(false);
            }
        }

        processGoogleLogging();

        // Continue to the screen requested before signing in:
        // 1 = achievements, 2 = all leaderboards, 3 = a specific leaderboard
        int moveToAfterSignIn = mMoveToAfterSignIn;
        // Each branch re-checks isSignedIn, which holds here on compatible devices because the
        // account was just stored. Example: with 3 and a stored identifier, that leaderboard
        // opens.
        if (moveToAfterSignIn == 1) {
            if (isSignedIn()) {
                showAchievements();
            }
        } else if (moveToAfterSignIn == 2) {
            if (isSignedIn()) {
                showAllLeaderboards();
            }
        } else if (moveToAfterSignIn == 3) {
            if (isSignedIn()) {
                showLeaderboard(mMoveToAfterSignIn_specific);
            }
        }
        // The reset makes the pending screen open at most once, even if sign-in succeeds again
        // later.
        mMoveToAfterSignIn = -1;

        if (UsesCloudSave()) {
            loadFromCloud();
        }
    }

    public void processGoogleLogging() {}

    /**
     * Clears the account and restores the signed-out widgets, but leaves mConnectOnStart as it
     * was.
     */
    public void onSignInFailed() {
        Log.w("AIF_SIGNIN", "onSignInFailed");
        mGoogleSignInAccount = null;
        if(findViewById(getGooglePlusText_ViewID())!= null) {
            TextView googlePlusText = findViewById(getGooglePlusText_ViewID());
            googlePlusText.setText(getGooglePlusText1_StringID());
        }
        if(findViewById(getSignInButton_ViewID())!= null)
            findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
        if(findViewById(getSignOutButton_ViewID())!= null)
            findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
        if(getPlusOneButton_ViewID() != -1)
        {
            if(findViewById(getPlusOneButton_ViewID())!= null)
                findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same preferences file and key are written by saveConnectOnStartSetting.
        if(isGoogleCompatible()) {
            // The same file and keys are used by saveConnectOnStartSetting.
            SharedPreferences mySPrefs = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE);
            mConnectOnStart = mySPrefs.getBoolean("mConnectOnStart", false);
            mMultiplayerTokenChanged = mySPrefs.getBoolean("mMultiplayerTokenChanged", false);

            // The "not set" default makes the first run always differ from the current language.
            // Example: stored "eng" and current "fra" set the submission flag to true. onStart
            // never writes the language back.
            String previousDeviceLanguage = mySPrefs.getString("mDeviceLanguage", "not set");
            mDeviceLanguageNeedsToBeSubmittedDatabase = mySPrefs.getBoolean("mDeviceLanguageNeedsToBeSubmittedDatabase", true);

            mDeviceLanguage = Locale.getDefault().getISO3Language();

            if (!previousDeviceLanguage.equals(mDeviceLanguage))
                mDeviceLanguageNeedsToBeSubmittedDatabase = true;

            // Silent sign-in runs only after an earlier interactive success stored the flag as
            // true.
            if (mConnectOnStart) {
                signInSilently();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves the connect-on-start flag each time the activity stops.
        if(isGoogleCompatible()) {
            saveConnectOnStartSetting();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the connect-on-start flag is written; commit saves it synchronously before returning.
     */
    protected void saveConnectOnStartSetting() {
        SharedPreferences.Editor editor = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE).edit();
        editor.putBoolean("mConnectOnStart", mConnectOnStart);
        editor.commit();
    }

    /**
     * Depends only on the stored account, not on whether the service clients exist.
     */
    protected boolean isSignedIn() {
        if(isGoogleCompatible()) {
            return (mGoogleSignInAccount != null);
        }
        return false;
    }

    public void updateUIAfterSignOut(){

    }

    /**
     * Local state is cleared at once, without waiting for the asynchronous sign-out; only
     * updateUIAfterSignOut waits for it. Saving the flag as false stops silent sign-in on the next
     * onStart. The service clients are not cleared here.
     */
    protected void signOut() {
        if(isGoogleCompatible()) {
            Log.d("AIF_SIGNIN", "signOut");

            mSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    updateUIAfterSignOut();
                }
            });

            mGoogleSignInAccount = null;
            mThisPlayer = null;
            mThisPlayer_GPGId = null;

            mThisPlayerImage = null;

            mConnectOnStart = false;
            saveConnectOnStartSetting();
        }
    }

    /**
     * Used by beginUserInitiatedSignIn. It logs the call, returns silently on a null intent, and
     * otherwise starts the activity with the given request code.
     */
    public static void safedk_GooglePlusGameActivity_4_startActivityForResult_80c7dffde737866024b67bc008b72eef(GooglePlusGameActivity_4 googlePlusGameActivity_4, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/basegameutils/GooglePlusGameActivity_4;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        googlePlusGameActivity_4.startActivityForResult(intent, requestCode);
    }
}
