package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Base activity that fills the cross-promotion "more games" grid, opens store links for it, builds
 * the privacy and ad-data links, and prepares the house interstitial dialog.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {
	private boolean mLongClickPrivacy = false;
	protected int mHouseAdCounter_Inter = 0;

	public boolean aStartInterstitialAttempted = false;
	
	/**
	 * These five lists run in parallel: index i in each describes the same recent ad, so they must
	 * grow and shrink together.
	 */
	public List<Integer> mRecentAds_AdCounter = new ArrayList<Integer>();
	public List<String> mRecentAds_AdReviewId = new ArrayList<String>();
	public List<String> mRecentAds_Id = new ArrayList<String>();
	public List<String> mRecentAds_Network = new ArrayList<String>();
	public List<Integer> mRecentAds_Actions = new ArrayList<Integer>();
	
	/**
	 * Play Store rotation of house interstitials, read by mHouseAdCounter_Inter. It has 33 entries
	 * and values up to 14, so the counter must stay below 33 and inter_Images_ and
	 * inter_Images_Landscape_ need at least 15 images.
	 */
	protected int[] inter_order_ = {14,8,2,0,9,10,12,7,4,8,2,0,9,10,12,1,6,8,2,0,9,10,12,5,3,8,2,0,9,10,12,11,13};
	/**
	 * Amazon rotation: 27 entries, values up to 11, so the counter must stay below 27 and both
	 * Amazon image arrays need at least 12 images.
	 */
	protected int[] inter_order_a = {7,2,0,8,9,6,4,7,2,0,8,9,1,5,7,2,0,8,9,10,3,7,2,0,8,9,11};

	/**
	 * The Name, Package, Special and Installed arrays are parallel (16 entries for Play, 13 for
	 * Amazon). The image array picked below must not be longer, since its length bounds every
	 * loop.
	 */
	protected String crossProm_Name_Random_GP[] = {"Chess", "Checkers",
			"Backgammon", "Four in a Line", "Reversi", "Solitaire",
			"Move it!",  "Sticky Blocks", "Sudoku", "Spades", "Hearts",
			"Gin Rummy", "Go", "Euchre", "Tic Tac Toe", "Gomoku"};
	protected String crossProm_Package_Random_GP[] = {"chess", "checkers",
			"backgammon", "fial", "rr", "solitaire", "moveit",
			"stickyblocks", "sudoku", "spades", "hearts", "ginrummy", "go",
			"euchre", "tictactoe", "gomoku"};
	protected int crossProm_Special_Random_GP[] = {0, 0,
			0, 0, 0, 0,
			0,  0, 0, 0, 0,
			0, 0, 0, 0, 0};
	protected boolean crossProm_Installed_Random_GP[] = {false, false,
			false, false, false, false,
			false,  false, false, false, false,
			false, false, false, false, false};

	protected String crossProm_Name_Random_Amazon[] = {"Chess", "Checkers",
		"Backgammon", "Four in a Line", "Reversi", "Solitaire",
		"Move it!",  "Sudoku", "Spades", "Hearts",
		"Gin Rummy", "Go", "Euchre"};
    protected String crossProm_Package_Random_Amazon[] = {"chess", "checkers",
		"backgammon", "fial", "rr", "solitaire", "moveit",
		"sudoku", "spades", "hearts", "ginrummy", "go",
		"euchre"};
    protected int crossProm_Special_Random_Amazon[] = {0, 0,
		0, 0, 0, 0,
		0,  0, 0, 0, 0,
		0, 0};
    protected boolean crossProm_Installed_Random_Amazon[] = {false, false,
		false, false, false, false,
		false,  false, false, false, false,
		false, false};
	
	//Internal state

	protected boolean mQuickHouseInter = true;
	protected Dialog mInterstitalDialog_Final = null;
	protected CountDownTimer mInterstitialDialog_CountDownTimer = null;
    protected HelperService mBoundService = null;
	protected String mLastInterShownID = null;
	protected String mLastInterShownID2 = null;
	protected String mLastInterShownNetwork = null;
	
	@Override
	protected void prepareMoreGamesLayout() {	
		aStartInterstitialAttempted = true;
        int[] cross_images = crossProm_Images_Random_GP;
        String[] cross_packages = crossProm_Package_Random_GP;
        String[] cross_names = crossProm_Name_Random_GP;
        boolean[] cross_installed = crossProm_Installed_Random_GP;
        int[] cross_special = crossProm_Special_Random_GP;
		if (IsAmazonVersion()) {
			cross_images = crossProm_Images_Random_Amazon;
			cross_packages = crossProm_Package_Random_Amazon;
			cross_names = crossProm_Name_Random_Amazon;
			cross_installed = crossProm_Installed_Random_Amazon;
			cross_special = crossProm_Special_Random_Amazon;
		}
			
		for (int i = 0; i < cross_images.length; ++i)
		{
			String candidate = "uk.co.zalnovik." + cross_packages[i];
			// These arrays are fields reused on every call, so the installed flag is cleared
			// before it is worked out again.
			cross_installed[i] = false;
			
			// With Amazon Underground only the "ultimata" package counts, and cross_special keeps
			// whatever value it already held.
			if (IsAmazonUnderground()) {
				if(packageIsInstalled(candidate + "ultimata", this)) {
					cross_installed[i] = true;
				}
			} else if(packageIsInstalled(candidate, this)) {
				cross_installed[i] = true;	
			} else if(packageIsInstalled(candidate + "free" , this)) {
				cross_installed[i] = true;
			} else {
				// The hard-coded push is the default, and any positive special treatment for the
				// "free" package replaces it.
				cross_special[i] = getGameSpecificHardcodedPushes(candidate);
				int androidSpecialPush = GetSpecialMoreGamesTreatment(candidate + "free");				
				if (androidSpecialPush > 0) {
					cross_special[i] = androidSpecialPush;
				}
			}
			
			// The running game always gets 3. Any value above 0 counts as pushed in the reorder
			// below, so this entry is pulled into the visible slots as well.
			if (getPackageName().contentEquals(candidate)) {
				cross_special[i] = 3;
			} else if (getPackageName().contentEquals(candidate + "free")) {
				cross_special[i] = 3;				
			}
			
			
		}
	
			Random random = new Random();
			// 2 × length random swaps, for example 32 for 16 games. The reads below use
			// cross_names, cross_installed and cross_special by index, so swapIcon has to move all
			// the parallel arrays together.
			for(int i=0;i<(cross_images.length * 2);++i)
			{
				swapIcon(random.nextInt(cross_images.length), random.nextInt(cross_images.length));
			}
		
			//ensure existing+new are at the front of the queue
			for (int i = mTotalCrossPromAds; i < cross_images.length; ++i) {
				// A pushed entry outside the visible window takes the first visible slot that is
				// not pushed. If every visible slot is already pushed, it stays hidden.
				if (cross_special[i] > 0) {
					for (int j = 0; j < mTotalCrossPromAds; ++j) {
						if (cross_special[j]  == 0) {
							swapIcon(i, j);
							break;
						}
					}
				}
			}
		
		// mTotalCrossPromAds must not exceed cross_images.length or the length of
		// crossPromButtons, crossPromText or crossPromTick.
		for (int k = 0; k < mTotalCrossPromAds; ++k)
		{				
			ImageButton button = (ImageButton) findViewById(crossPromButtons[k]);
			
			button.setImageResource(cross_images[k]);
			button.setOnClickListener(getOnClickListener());

			((TextView) findViewById(crossPromText[k]))
			.setText(cross_names[k]);
			
			if(GetFont() != null)
				((TextView) findViewById(crossPromText[k])).setTypeface(GetFont(), Typeface.BOLD);
		
			
			// Installed wins over any "new" badge. The icon is dimmed to alpha 70 of 255.
			if (cross_installed[k]) {
				findViewById(crossPromTick[k]).setVisibility(View.VISIBLE);
				button.setAlpha(70);
			}
			else if (cross_special[k] == 1) {
				findViewById(crossPromTick[k]).setVisibility(View.VISIBLE);
				((ImageView) findViewById(crossPromTick[k])).setImageResource(R.drawable.icon_overlay_new);
				button.setAlpha(255);
				
				// Fade from 1 to 0 together with a shrink to 90% about the centre, 1000 ms each
				// way, reversing forever, so the badge pulses.
				AnimationSet newAnimSet = new AnimationSet(true);
				
				Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
				fadeAnim.setDuration(1000);
				fadeAnim.setStartTime(0);
				fadeAnim.setStartOffset(0);
				fadeAnim.setFillBefore(false);
				fadeAnim.setFillAfter(false);
				fadeAnim.setRepeatCount(Animation.INFINITE);
				fadeAnim.setRepeatMode(Animation.REVERSE);
				
				newAnimSet.addAnimation(fadeAnim);
				
				Animation scaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(1000);
				scaleAnim.setStartTime(0);
				scaleAnim.setStartOffset(0);
				scaleAnim.setFillBefore(false);
				scaleAnim.setFillAfter(false);
				scaleAnim.setRepeatCount(Animation.INFINITE);
				scaleAnim.setRepeatMode(Animation.REVERSE);		
				
				newAnimSet.addAnimation(scaleAnim);
				
				scaleAnim.setRepeatCount(Animation.INFINITE);
	   			scaleAnim.setRepeatMode(Animation.REVERSE);

	   			newAnimSet.setStartTime(0);
				
				((ImageView) findViewById(crossPromTick[k])).startAnimation(newAnimSet);
				
			}
			else if (cross_special[k] == 2) {
				findViewById(crossPromTick[k]).setVisibility(View.VISIBLE);
				((ImageView) findViewById(crossPromTick[k])).setImageResource(R.drawable.icon_overlay_new_version);
				button.setAlpha(255);
				
				AnimationSet newAnimSet = new AnimationSet(true);
				
				Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
				fadeAnim.setDuration(1000);
				fadeAnim.setStartTime(0);
				fadeAnim.setStartOffset(0);
				fadeAnim.setFillBefore(false);
				fadeAnim.setFillAfter(false);
				fadeAnim.setRepeatCount(Animation.INFINITE);
				fadeAnim.setRepeatMode(Animation.REVERSE);
				
				newAnimSet.addAnimation(fadeAnim);
				
				Animation scaleAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(1000);
				scaleAnim.setStartTime(0);
				scaleAnim.setStartOffset(0);
				scaleAnim.setFillBefore(false);
				scaleAnim.setFillAfter(false);
				scaleAnim.setRepeatCount(Animation.INFINITE);
				scaleAnim.setRepeatMode(Animation.REVERSE);		
				
				newAnimSet.addAnimation(scaleAnim);
				
				scaleAnim.setRepeatCount(Animation.INFINITE);
	   			scaleAnim.setRepeatMode(Animation.REVERSE);

	   			newAnimSet.setStartTime(0);
				
				((ImageView) findViewById(crossPromTick[k])).startAnimation(newAnimSet);				
			}
			else {
				
				findViewById(crossPromTick[k]).setVisibility(View.INVISIBLE);

				button.setAlpha(255);
				
			}
		}
		
		if (mBoundService != null) {
		if ((mBoundService.needToShowNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion()))) {
				logDebugOnly_i("AIFACTORYLOG", "SHOW NEW VERSION POPUP");
				if (mActivityHandler != null) {
					// The delay is 800 ms when screen transitions are on and 20 ms otherwise.
					mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5005), Get_ScreenTransitions() ? 800 : 20);
				}
				// The popup also records the time of the last interstitial.
				setTimeOfLastInterstitial();
			};	
		}
		
	}
	
	@Override
	protected void processMoreGamesIconClick(int aButtonID) {
		// Any ID that matches none of buttons 1 to 11, button 0 included, falls through to index
		// 0. Only 12 buttons are mapped.
		int i = 0;
		if (aButtonID == crossPromButtons[1])
			i = 1;
		else if (aButtonID == crossPromButtons[2])
			i = 2;
		else if (aButtonID == crossPromButtons[3])
			i = 3;
		else if (aButtonID == crossPromButtons[4])
			i = 4;
		else if (aButtonID == crossPromButtons[5])
			i = 5;
		else if (aButtonID == crossPromButtons[6])
			i = 6;
		else if (aButtonID == crossPromButtons[7])
			i = 7;
		else if (aButtonID == crossPromButtons[8])
			i = 8;
		else if (aButtonID == crossPromButtons[9])
			i = 9;
		else if (aButtonID == crossPromButtons[10])
			i = 10;
		else if (aButtonID == crossPromButtons[11])
			i = 11;					
	
		
        String[] cross_packages = crossProm_Package_Random_GP;
		if (IsAmazonVersion())
			cross_packages = crossProm_Package_Random_Amazon;

		Intent fbIntent = new Intent(Intent.ACTION_VIEW);
		// The link points to the "free" package by default, to the full package if that one is
		// installed, and always to "ultimata" on Underground.
		String candidateFF = "uk.co.zalnovik." + cross_packages[i] + "free";
		String candidateF = "uk.co.zalnovik." + cross_packages[i];
		String candidateMarket = "market://details?id=uk.co.zalnovik."
				+ cross_packages[i] + "free";
		if (IsAmazonVersion()) {
			candidateMarket = "amzn://apps/android?p=uk.co.zalnovik."
					+ cross_packages[i] + "free";
		}
		else {
			// On non-Amazon builds this pins the intent to the Play Store app.
			fbIntent.setPackage("com.android.vending");
		}
		
		if (IsAmazonUnderground()) {
			candidateFF = "uk.co.zalnovik." + cross_packages[i] + "ultimata";
			candidateF = "uk.co.zalnovik." + cross_packages[i] + "ultimata";
		}

		boolean installedAlready = false;
		// Tapping the running game's own icon opens nothing.
		if ((candidateFF.contentEquals(mActivityContext.getPackageName())) || (candidateF.contentEquals(mActivityContext.getPackageName()))) {
			installedAlready = true;
		}
		
		if(packageIsInstalled(candidateF, mActivityContext)) {
			candidateMarket = "market://details?id=uk.co.zalnovik."
					+ cross_packages[i];
			if (IsAmazonVersion()) {
				candidateMarket = "amzn://apps/android?p=uk.co.zalnovik."
						+ cross_packages[i];
			}
			else {
				fbIntent.setPackage("com.android.vending");
			}
		}
		
		if (IsAmazonUnderground()) {
			candidateMarket = "amzn://apps/android?p=uk.co.zalnovik."
					+ cross_packages[i] + "ultimata";
		}

		if (!installedAlready) {
			// Decoded, the referrer value is "utm_source=<app name>&utm_campaign=moregames": %3D
			// is '=' and %26 is '&'.
			fbIntent.setData(Uri.parse(candidateMarket + "&referrer=utm_source%3D"
					+ Get_AppName() + "%26utm_campaign%3Dmoregames"));
			fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Launch failures are ignored, for example when no store app can handle the URI.
			try {
			safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(this, fbIntent);
			} catch (Exception e) {}
			
		}
	}

	/**
	 * Every link is added only when mLongClickPrivacy is set. The square banner frame is always
	 * added.
	 */
	private void addFirebaseDeleteLink(float aTextScale, LinearLayout layout, final int index) {
		if (mLongClickPrivacy) {
			TextView cookiesUsed = new TextView(this);
			LinearLayout.LayoutParams cookiesparams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			cookiesparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			cookiesUsed.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			cookiesUsed.setClickable(true);
			cookiesUsed.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			cookiesUsed.setTextColor(Color.BLACK);
			cookiesUsed.setLayoutParams(cookiesparams);
			// Half the text size, top and bottom: a 40 px text gets 20 px padding.
			int padding = ((int) aTextScale) / 2;
			cookiesUsed.setPadding(0, padding, 0, padding);
			cookiesUsed.setText(R.string.force_floating_dialog_on);
			OnClickListener onClickListener = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					// The on and off flags are always set as opposite values.
					mForceFloatingDialogsOff = false;
					mForceFloatingDialogsOn = true;
					// The dialog is removed, not dismissed, so it is built again on the next show.
					removeDialog(index);
				}	
			};
			cookiesUsed.setOnClickListener(onClickListener);
			
			layout.addView(cookiesUsed);		
			
			TextView cookiesUsed2 = new TextView(this);
			LinearLayout.LayoutParams cookiesparams2 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			cookiesparams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			cookiesUsed2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			cookiesUsed2.setClickable(true);
			cookiesUsed2.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			cookiesUsed2.setTextColor(Color.BLACK);
			cookiesUsed2.setLayoutParams(cookiesparams2);
			cookiesUsed2.setPadding(0, 0, 0, padding);
			cookiesUsed2.setText(R.string.force_floating_dialog_off);
			OnClickListener onClickListener2 = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					mForceFloatingDialogsOff = true;
					mForceFloatingDialogsOn = false;
					removeDialog(index);
				}	
			};
			cookiesUsed2.setOnClickListener(onClickListener2);
			
			layout.addView(cookiesUsed2);
		}
		
		if ((IsVersionPaid() == false) && (mLongClickPrivacy)) {


			TextView cookiesText = new TextView(this);
			LinearLayout.LayoutParams cookiesClearParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			cookiesClearParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			cookiesText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			cookiesText.setClickable(true);
			cookiesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			cookiesText.setTextColor(Color.BLACK);
			cookiesText.setLayoutParams(cookiesClearParams);
			int padding2 = ((int) aTextScale) / 2;
			cookiesText.setPadding(0, padding2, 0, padding2);
			cookiesText.setText(R.string.delete_firebase_data);
			OnClickListener onClickListener3 = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					showDialog(754);
				}	
			};
			cookiesText.setOnClickListener(onClickListener3);
			
			layout.addView(cookiesText);
		}
		
		if ((IsVersionPaid() == false) && (mLongClickPrivacy)) {


			TextView emailText = new TextView(this);
			LinearLayout.LayoutParams emailClearParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			emailClearParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			emailText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			emailText.setClickable(true);
			emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextScale);
			emailText.setTextColor(Color.BLACK);
			emailText.setLayoutParams(emailClearParams);
			emailText.setPadding(0, 0, 0, 0);
			emailText.setText(R.string.email_last_ad_data);
			OnClickListener onClickListener4 = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					PlayButtonSFX();
					
					Intent intent=new Intent(Intent.ACTION_SEND);
			        intent.setData(Uri.parse("mailto:"));

			        String fullDump = "";
			        // Reads entries 0 to 2 of all five recent-ad lists. Each list needs at least 3
			        // entries or get() throws IndexOutOfBoundsException. Null last-inter fields
			        // appear as the text "null".
			        for (int i = 0; i < 3; ++i) {
			        	fullDump += "[[\n";
			        	fullDump += "<<! " + mRecentAds_AdCounter.get(i).toString() + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_AdReviewId.get(i) + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_Id.get(i) + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_Network.get(i) + " !>>\n";
			        	fullDump += "<<! " + mRecentAds_Actions.get(i).toString() + " !>>\n";			        	
			        	fullDump += "]]\n\n\n";
			        	
			        }
			        fullDump += "Inter:\n\n <<! " + mLastInterShownNetwork + " !>>\n<<! " + mLastInterShownID + " !>>\n<<! " + mLastInterShownID2 + " !>>\n";
			        
			        intent.putExtra(Intent.EXTRA_TEXT, fullDump);
			        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@gamestudio.example"});
			        intent.putExtra(Intent.EXTRA_SUBJECT, "Ad Information");
			        
			        intent.setType("text/plain");
			        safedk_AIFBase_startActivity_da965a986d77db4f6ec6d640d6333a47(AIFBase.this, Intent.createChooser(intent, "Send email..."));
				}	
			};
			emailText.setOnClickListener(onClickListener4);
			
			layout.addView(emailText);
		}
		
		// The frame is square, with banner_height on both sides.
		int height =  getResources().getDimensionPixelSize(R.dimen.banner_height);        
		final FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(
				height, height);
		
		aParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		FrameLayout bannerFrame = new FrameLayout(AIFBase.this);	
		
		bannerFrame.setLayoutParams(aParams);
		layout.addView(bannerFrame);
	}
	
	protected void onPrepareDialog_Base(int aID, Dialog aDialog) {
		switch(aID)
		{
			case 757:
			{

				// Stops any countdown held in the field before the dialog is reused.
				if (mInterstitialDialog_CountDownTimer != null) {
					mInterstitialDialog_CountDownTimer.cancel();
				}
				// Kept in a field so the timer callbacks below reach the current dialog. They skip
				// their work when it is null.
				mInterstitalDialog_Final = aDialog;
									
				((TextView) aDialog.findViewById(R.id.close_text)).setVisibility(View.VISIBLE);
				((ImageView) aDialog.findViewById(R.id.close)).setVisibility(View.INVISIBLE);
				
				// In quick mode the close button shows at once. Otherwise a 5 s countdown ticks
				// each second and shows it at the end.
				if (mQuickHouseInter) {
					((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
					.setVisibility(View.INVISIBLE);
					((ImageView) mInterstitalDialog_Final.findViewById(R.id.close))
					.setVisibility(View.VISIBLE);
				} else {
					new CountDownTimer(5000, 1000) {
						public void onTick(long millisUntilFinished) {
							if(mInterstitalDialog_Final != null )
							{
								((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
								.setText(String.valueOf((millisUntilFinished + 999) / 1000));
							}
						}
	
						public void onFinish() {
							if(mInterstitalDialog_Final != null )
							{
								((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
								.setVisibility(View.INVISIBLE);
								((ImageView) mInterstitalDialog_Final.findViewById(R.id.close))
								.setVisibility(View.VISIBLE);
							}
						}
					}.start();		
				}
				
				
				// mHouseAdCounter_Inter must already be within the rotation length for this build
				// (27 or 33).
				if (IsAmazonVersion()) {
					if (mInLandscape) {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_Landscape_a[inter_order_a[mHouseAdCounter_Inter]]);
					}
					else {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_a[inter_order_a[mHouseAdCounter_Inter]]);
					}
				} else {
					if (mInLandscape) {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_Landscape_[inter_order_[mHouseAdCounter_Inter]]);
					}
					else {
						((ImageView) aDialog.findViewById(R.id.ad)).
						setImageResource(inter_Images_[inter_order_[mHouseAdCounter_Inter]]);
					}
				}	
				
				break;
			}		            
		}
	}
	
}
