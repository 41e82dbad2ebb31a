/*
 * Shows a promotional or update pop-up built from intent extras, picking its layout from the
 * banner text, the code prefix, the button text and whether a network connection exists. Per-app
 * shown and clicked counters are loaded from the "HelperService" preferences in onCreate, bumped
 * when the pop-up is shown or clicked through, and written back in onDestroy together with the
 * don't-show-again choice. Image, root-view and yes-button clicks go through processAIFNETClick,
 * which opens the app link and finishes. The close button records a close and finishes without
 * opening anything. Touches are ignored for 600 ms after creation.
 */
package uk.co.zalnovik.onlinepromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

public class OnlinePromoDialog extends Activity {
	
	// Event tracking hook; does nothing here
	protected void trackerSend (
			String category, 
			String action,
			String url,
			int count) {
	}
	
	/**
	 * Set at the start of onCreate and read by dispatchTouchEvent to time the touch-blocking
	 * window.
	 */
	private Long mStartTime;
	private Typeface mFont = null;
	
	private boolean mDontShowAgain = false;
	/**
	 * Counter slots are chosen in onCreate: plain name matches use i/2 and matches of the name
	 * followed by "free" use 32 + i/2.
	 */
	private int [] mPopupsShown = new int[64];
	private int [] mPopupsClicked = new int[64];
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Only an active network that reports itself connected counts; no active network gives
	    // false.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        try {
        	mStartTime = SystemClock.uptimeMillis();
        	// Decides whether click-through handlers are attached and whether the show event is
        	// logged as "Shown" or "ShownNoNetwork".
        	boolean toInstall = isNetworkAvailable();
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        mFont = Typeface.createFromAsset(getAssets(), "Chantelli_Antiqua.ttf");
	        int icon = 0;
	        String layout = "";
	        mDontShowAgain = false;
	        
	        Bundle extras = getIntent().getExtras();
	    	String text = extras.getString("uk.co.zalnovik.onlinepromo.BannerText");
	    	String code = extras.getString("uk.co.zalnovik.onlinepromo.CodeText");
	    	String button = extras.getString("uk.co.zalnovik.onlinepromo.ButtonText");
	    	String graphic = extras.getString("uk.co.zalnovik.onlinepromo.Graphic");
	    	final String url = extras.getString("uk.co.zalnovik.onlinepromo.AppLink");
	    	extras.getString("uk.co.zalnovik.onlinepromo.TrackerID");
	    	final String appName = extras.getString("uk.co.zalnovik.onlinepromo.AppName");
	    	extras.getDouble("uk.co.zalnovik.onlinepromo.SampleRate");
	    	
	    	 SharedPreferences settings = getSharedPreferences("HelperService", MODE_PRIVATE);
	 	    // Each slot is stored under the key prefix plus its number, so a missing key reads as
	 	    // 0.
	 	    for (int i=0; i<mPopupsShown.length; i++) {
	 	    	mPopupsShown[i] = settings.getInt("mPopupsShown" + String.valueOf(i), 0);
	 	    	mPopupsClicked[i] = settings.getInt("mPopupsClicked" + String.valueOf(i), 0);
	 	    }
	    	
	    	int index = -1;
	 	   
	 	   // Only even entries of appsToCheck are compared, and "free" matches are tried first so
	 	   // that a free variant's link is not counted under its plain name. For example, a match
	 	   // at i = 4 gives slot 34.
	 	   for (int i=0; i < HelperService.appsToCheck.length; i = i + 2) {
	    		if (url.contains(HelperService.appsToCheck[i] + "free")) {
	    			index = 32 + i/2;
	    			break;
	    		}
	        }
	        
	        // The plain-name pass runs only when no "free" match was found; a match at i = 4 here
	        // gives slot 2.
	        if (index == -1)
	        for (int i=0; i < HelperService.appsToCheck.length; i = i + 2) {
	    		if (url.contains(HelperService.appsToCheck[i])) {
	    			index = i/2;
	    			break;
	    		}
	        }
	        // When the link matches no entry, index stays -1 and no counter changes, here or on
	        // click.
	        if (index >= 0) mPopupsShown[index]++;
	        
	        Log.i ("LOAD", "LOGGING INDEX:" + String.valueOf(index));
	        final int loggingIndex = index;
	    	
	    	// An empty banner text selects the image-only layout, with the picture decoded from
	    	// the file path in the Graphic extra.
	    	if (text.length() == 0) {
	    		layout = "dialog_image";
	    		setContentView(R.layout.dialog_image);
	    		
	    		Drawable draw = Drawable.createFromPath(graphic);
	    		if (draw != null)
	    	        ((ImageView) findViewById(R.id.image)).setImageDrawable(draw);	    	        
			    else
			    	finish();
	    		final String trackedLayout = layout;
	    		findViewById(R.id.image).setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				processAIFNETClick (url, appName, trackedLayout, loggingIndex);
	    			}
	    		});
	    	}
	    	else {
	    		// A non-empty code must start with '+'. Any other first character closes the
	    		// pop-up.
	    		if ((code.length() >= 1) && (code.charAt(0) != '+')) finish();
	    		if ((code.length() >= 2) && (code.charAt(0) == '+')) {
	    			// The character after '+' selects an icon resource. '1' to '3' instead select
	    			// an update layout name and leave icon at 0, and an unknown character falls
	    			// back to the allgames icon. A bare "+" leaves both unchanged.
	    			switch (code.charAt(1)) {
	    				case '*' : icon = R.drawable.allgames; break;
	    				case 'B' : icon = R.drawable.backgammon; break;
	    				case 'C' : icon = R.drawable.chess; break;
	    				case 'V' : icon = R.drawable.reversi; break;
	    				case 'R' : icon = R.drawable.ginrummy; break;
	    				case 'M' : icon = R.drawable.moveit; break;
	    				case 'K' : icon = R.drawable.checkers; break;
	    				case 'E' : icon = R.drawable.euchre; break;
	    				case 'G' : icon = R.drawable.go; break;
	    				case 'O' : icon = R.drawable.solitaire; break;
	    				case 'F' : icon = R.drawable.fourinaline; break;
	    				case 'H' : icon = R.drawable.hearts; break;
	    				case 'I' : icon = R.drawable.stickyblocks; break;
	    				case 'S' : icon = R.drawable.spades; break;
	    				case 'T' : icon = R.drawable.tictactoe; break;
	    				case 'U' : icon = R.drawable.sudoku; break;
	    				case 'Y' : icon = R.drawable.gomoku; break;
	    				case '#' : icon = R.drawable.allgames2; break;
	    				case '$' : icon = R.drawable.allgames3; break;
	    				case '1' : layout = "update_alpha"; break;
	    				case '2' : layout = "update_beta"; break;
	    				case '3' : layout = "update_expired"; break;
	    				default : icon = R.drawable.allgames; break;
	    			}
	    		}
	    		
	    		// Without button text, or without a network, a buttonless layout is used. Its root
	    		// view is made clickable only when a network is available.
	    		if ((button.length() == 0) || (!toInstall)) {
		    		if (icon != 0) {
		    			layout = "dialog_icon";
		    			setContentView(R.layout.dialog_icon);
		    			((ImageView) findViewById(R.id.icon)).setImageResource(icon);
		    		}
		    		else {
		    			layout = "dialog";
		    			setContentView(R.layout.dialog);
		    		}
		    		
		    		if (toInstall) {
		    			
		    			final String trackedLayout = layout;
		    			findViewById(R.id.RootView).setOnClickListener(new OnClickListener() {
		    				public void onClick(View v) {
		    					processAIFNETClick (url, appName, trackedLayout, loggingIndex);
		    				}
		    			});
		    		}
		    			
		    	}
	    		else {
	    			// The layout name can be non-empty here only through the update codes '1' to
	    			// '3'.
	    			if (layout.length() != 0) {
		    			setContentView(R.layout.dialog_newversion);
		    			if (layout.equals("update_alpha")) ((TextView) findViewById(R.id.TextTitle)).setText(R.string.update1);
		    			else if (layout.equals("update_beta")) ((TextView) findViewById(R.id.TextTitle)).setText(R.string.update2);
		    			else if (layout.equals("update_expired")) {
		    				((TextView) findViewById(R.id.TextTitle)).setText(R.string.update3);
		    				
		    				// For an expired update the close button is hidden and the
		    				// don't-show-again checkbox removed, leaving only the click-through
		    				// targets.
		    				findViewById(R.id.close).setVisibility(View.INVISIBLE);
		    				findViewById(R.id.CheckBox01).setVisibility(View.GONE);
		    			}
		    			((TextView) findViewById(R.id.TextTitle)).setTypeface(mFont, Typeface.BOLD);
		    	        ((CheckBox) findViewById(R.id.CheckBox01)).setTypeface(mFont, Typeface.BOLD);
		    	        // Events for all three update variants are tracked under this single
		    	        // layout name.
		    	        layout = "dialog_newversion";
		    		}
		    		else if (icon != 0) {
		    			layout = "dialog_iconbutton";
		    			setContentView(R.layout.dialog_iconbutton);
		    			((ImageView) findViewById(R.id.icon)).setImageResource(icon);
		    		}
		    		else {
		    			layout = "dialog_button";
		    			setContentView(R.layout.dialog_button);
		    		}
	    			// Both the yes button and the root view trigger the same click-through.
	    			final String trackedLayout = layout;
	    			findViewById(R.id.YesButton).setOnClickListener(new OnClickListener() {
	    				public void onClick(View v) {
	    					processAIFNETClick (url, appName, trackedLayout, loggingIndex);
	    				}
	    			});
	    			findViewById(R.id.RootView).setOnClickListener(new OnClickListener() {
	    				public void onClick(View v) {
	    					processAIFNETClick (url, appName, trackedLayout, loggingIndex);
	    				}
	    			});
	    			
	    			((Button) findViewById(R.id.YesButton)).setText(button);
	    			((Button) findViewById(R.id.YesButton)).setTypeface(mFont, Typeface.BOLD);
	    		}
	    		((TextView) findViewById(R.id.Text)).setText(text);
		        ((TextView) findViewById(R.id.Text)).setTypeface(mFont, Typeface.BOLD);
	    	}
	    	// No click-through to google play, just for item shown / clicked menu
	    	final String trackedLayout = layout;
	    	// Closing logs a "Close" event and keeps the checkbox state when the layout has one.
	    	// It finishes without opening the link.
	    	findViewById(R.id.close).setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    			trackerSend("OnlinePromo " + trackedLayout, "Close", url, 1);
	    			if (findViewById(R.id.CheckBox01) != null)
	    				mDontShowAgain = ((CheckBox) findViewById(R.id.CheckBox01)).isChecked();
	    			finish();
	    		}
			});
	    	
	    	// The show event is tagged with the layout chosen above and whether a network was
	    	// available.
	    	if (toInstall) trackerSend("OnlinePromo " + layout, "Shown", url, 1);
	    	else trackerSend("OnlinePromo " + layout, "ShownNoNetwork", url, 1);
        }
        catch (Exception e) {
        	// Any failure during setup, such as an absent extra or view, ends the activity instead
        	// of showing a partial pop-up.
        	e.printStackTrace();
        	finish();
        }
     }
		
	/**
	 * The referrer is appended with its '=' and '&' percent-encoded so that the store receives it
	 * as one parameter. For appName "Chess" the suffix is
	 * "&referrer=utm_source%3DChess%26utm_campaign%3Daifnet".
	 */
	public void processAIFNETClick (String url, String appName, String layout, int index) {
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(url + "&referrer=utm_source%3D" + appName + "%26utm_campaign%3Daifnet") );
		browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			safedk_OnlinePromoDialog_startActivity_5f6d42d26d84852b5bf20149b8046fe9(this, browse);
			trackerSend("OnlinePromo " + layout, "Click through", url, 1);
			// The click counter moves only when starting the view intent did not throw; a failure
			// is swallowed and the pop-up still closes.
			if (index >= 0) mPopupsClicked[index]++;
		}
		catch (Exception e) {
			
		}
		// The checkbox state is saved on click-through too, not only on close.
		if (findViewById(R.id.CheckBox01) != null)
			mDontShowAgain = ((CheckBox) findViewById(R.id.CheckBox01)).isChecked();
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) 
	{        
		// Returning false drops every touch during the first 600 ms after onCreate began, so a tap
		// already under way when the pop-up appears does not act on it.
		if (SystemClock.uptimeMillis() < mStartTime + 600)
			return false;
		return super.dispatchTouchEvent( ev );    
	} 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
	    // All counter pairs are written back, including unchanged ones, along with the flag.
	    // commit writes synchronously before the method returns.
	    SharedPreferences settings = getSharedPreferences("HelperService", MODE_PRIVATE); 
	    SharedPreferences.Editor editor = settings.edit();
	    for (int i=0; i<mPopupsShown.length; i++) {
	    	editor.putInt("mPopupsShown" + String.valueOf(i), mPopupsShown[i]);
	    	editor.putInt("mPopupsClicked" + String.valueOf(i), mPopupsClicked[i]);
	    }
	    editor.putBoolean ("mVersion_DontShowAgain", mDontShowAgain);	    
		editor.commit();
	}
    
    /**
     * Logs the call and then starts the activity; a null intent is ignored without starting
     * anything.
     */
    public static void safedk_OnlinePromoDialog_startActivity_5f6d42d26d84852b5bf20149b8046fe9(OnlinePromoDialog context,
            Intent startIntent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Luk/co/zalnovik/onlinepromo/OnlinePromoDialog;->startActivity(Landroid/content/Intent;)V");
        if (startIntent == null) {
            return;
        }
        context.startActivity(startIntent);
    }
}
