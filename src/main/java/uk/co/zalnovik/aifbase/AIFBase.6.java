package uk.co.zalnovik.aifbase;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {

    protected int mAgeSelected;
    private ConsentInformation mConsentInformation;
    protected boolean mPrivacyShown_US;

    private boolean mLongClickPrivacy = false;

    protected int mHouseAdCounter_Inter = 0;

    //order of house ads.

    //google play (my ad order)
    protected int[] inter_order_ = new int[]{14, 8, 2, 0,  9, 10, 12, 7, 4, 8, 2, 0,  9, 10, 12, 1, 6, 8, 2, 0,  9, 10, 12, 5, 3, 8, 2, 0,  9, 10, 12, 11, 13};

    //amazon (my ad order)
    protected int[] inter_order_a = new int[]{7,    2, 0, 8,9,     6, 4,        7, 2, 0, 8, 9,      1, 5,       7, 2, 0, 8, 9,     10, 3,        7, 2, 0, 8, 9,     11};

    /**
     * Entries line up by index with crossProm_Images_Random_GP and crossProm_Images_Random_Amazon
     * (used in case 707), so adding, removing or reordering a name must be done in both arrays.
     */
    protected String[] crossProm_Package_Random_GP = new String[]{"chess", "checkers", "backgammon", "fial", "rr", "solitaire", "moveit", "stickyblocks", "sudoku", "spades", "hearts", "ginrummy", "go", "euchre", "tictactoe", "gomoku"};
    protected String[] crossProm_Package_Random_Amazon = new String[]{"chess", "checkers", "backgammon", "fial", "rr", "solitaire", "moveit", "sudoku", "spades", "hearts", "ginrummy", "go", "euchre"};

    protected CountDownTimer mInterstitialDialog_CountDownTimer = null;


    protected boolean mUserHasOptedOut_CCPA = false; //CCPA consent.

    protected boolean mIntroScreenExitedOnce = false;

    private int mAgeSelected_temp = -1;

    @Override
    protected Dialog onCreateDialog_Base (final int dialogID) {

        //If the base version has the dialog ID return it. Otherwise, move on to checking this class.
        final Dialog last_dialog = super.onCreateDialog_Base(dialogID);
        // IDs built by the base class are returned unchanged, so an ID handled there never reaches
        // the switch below.
        if (last_dialog != null) {
            return last_dialog;
        }

        Dialog dialog = null;

        switch (dialogID) {

            case 711: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_privacy_basic);
                // Not cancelable, so the only way out is the Yes button, which records that the
                // privacy screen was shown.
                dialog.setCancelable(false);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(), Typeface.BOLD);
                }

                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);
            }
            break;

            case 712: {

                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_privacy_ads_ccpa_link);
                dialog.setCancelable(false);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text1)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.CCPA)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.PersonalisedAds)).setTypeface(GetFont(), Typeface.BOLD);
                }

                //hide the CCPA button for non US players when the CMP area is hidden
                if (AdmobGDPRRegion() == 1 && GetCCPAHideCMPArea() == 1 && isInUSA() == false) {
                    ((Button) dialog.findViewById(R.id.CCPA)).setVisibility(View.GONE);
                }

                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);

                // The tap-and-hold entry hides the personalised-ads button and adds the Firebase
                // delete link instead.
                if (mLongClickPrivacy) {
                    ((Button) dialog.findViewById(R.id.PersonalisedAds)).setVisibility(View.GONE);
                }


                if (mLongClickPrivacy) {//tap and hold privacy
                    // The link is sized from Text1 and appended to the root layout, with this
                    // dialog's ID passed along.
                    addFirebaseDeleteLink(((TextView) dialog.findViewById(R.id.Text1)).getTextSize(),(LinearLayout) dialog.findViewById(R.id.RootView), 712);
                }


            }
            break;

            case 714: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_ccpa_explain);


                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                // Unlike the other privacy dialogs, 714 can be dismissed with Back, which goes
                // through the cancel listener and removes it.
                dialog.setCancelable(true);

                //keep the scroll bar always visible
                if (dialog.findViewById(R.id.ScrollView) != null) {
                    ((ScrollView) dialog.findViewById(R.id.ScrollView)).setScrollbarFadingEnabled(false);
                }

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.TextTitle)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.Text_CCPA_Opt_Out)).setTypeface(GetFont(), Typeface.BOLD);
                }

                //Make Text_Privacy into a link.
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);
            }
            break;

            // 713 and 715 share one layout. Their text and buttons are set in the second switch by
            // ID.
            case 713:
            case 715: {
                //generic dialog for CCPA footer.
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_prompt);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                dialog.setCancelable(false);

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;
            case 750: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_prompt);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                dialog.setCancelable(false);

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;

            case 707:
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_paid_promo);
                dialog.setCancelable(true);

                ((TextView) dialog.findViewById(R.id.Text)).setText(getPaidPromoText());

                String t_for_promo = getApplicationContext().getPackageName();
                // Takes the package name minus its first 16 and last 4 characters. A 25-character
                // name such as "uk.co.zalnovik." plus nine more characters yields characters 16
                // to 20. Names shorter than 20 characters make substring throw.
                String t_package_ = t_for_promo.substring(16, t_for_promo.length() - 4);

                //set to amzn image, or use the google one, depending on version
                if (IsAmazonVersion()) {

                    // If no entry matches the short name, ImageView01 keeps whatever image the
                    // layout gives it.
                    for (int i = 0; i < crossProm_Package_Random_Amazon.length; i++) {
                        if (t_package_.contentEquals(crossProm_Package_Random_Amazon[i])) {
                            ((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(crossProm_Images_Random_Amazon[i]);
                            break;
                        }
                    }

                } else {

                    for (int i = 0; i < crossProm_Package_Random_GP.length; i++) {
                        if (t_package_.contentEquals(crossProm_Package_Random_GP[i])) {
                            ((ImageView) dialog.findViewById(R.id.ImageView01)).setImageResource(crossProm_Images_Random_GP[i]);
                            break;
                        }
                    }

                }


                //CLICK THE BUTTON, handled in code below.
                LinearLayout parent3 = dialog.findViewById(R.id.RootView);
                parent3.setBackgroundResource(GetDialogBackground());


                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.PaidButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(), Typeface.BOLD);
                }


                break;

            case 758: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_age_gate);
                dialog.setCancelable(false);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());


                ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                ((TextView) dialog.findViewById(R.id.Text2)).setTypeface(GetFont(), Typeface.BOLD);
                ((TextView) dialog.findViewById(R.id.Age)).setTypeface(GetFont(), Typeface.BOLD);
                ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);

                ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(10);

                ((TextView) dialog.findViewById(R.id.Age)).setText(R.string.how_old_are_you_slider);
                ((TextView) dialog.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) dialog.findViewById(R.id.Text)).getTextSize());
                ((Button) dialog.findViewById(R.id.ContinueButton)).setVisibility(View.INVISIBLE);
            }
            break;

            case 757: {
                dialog = new Dialog(this, GetDialogStyle());
                // The layout is chosen by orientation when the dialog is built. Because dialogs
                // are rebuilt after removal, a later show uses the orientation current at that
                // time.
                if (mInLandscape) {
                    dialog.setContentView(R.layout.dialog_house_interstitial_landscape);
                } else {
                    dialog.setContentView(R.layout.dialog_house_interstitial);
                }

                // Not cancelable, so Back cannot skip the house interstitial.
                dialog.setCancelable(false);
            }
            break;
            case 754: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_yesno);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_body);

                dialog.setCancelable(true);

                //font
                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(), Typeface.BOLD);
                    ((Button) dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;
            // 755 and 756 share one layout. The success or failure text is set in the second
            // switch.
            case 756:
            case 755: {
                dialog = new Dialog(this, GetDialogStyle());
                dialog.setContentView(R.layout.dialog_base_prompt);

                LinearLayout parent = dialog.findViewById(R.id.RootView);
                parent.setBackgroundResource(GetDialogBackground());

                dialog.setCancelable(false);

                if (GetFont() != null) {
                    ((TextView) dialog.findViewById(R.id.Text)).setTypeface(GetFont(), Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(), Typeface.BOLD);
                }
            }
            break;


        }//switch(dialogID)


        // removeDialog drops the cached instance, so the next showDialog builds the dialog again
        // and picks up current state such as mLongClickPrivacy.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    removeDialog(dialogID);
                }
            });


            //ACTION BUTTONS
            switch (dialogID) {
                case 707:
                    ((Button) dialog.findViewById(R.id.PaidButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            // The paid button leaves the dialog open after opening the store.
                            openStoreURLForPaidApp();
                        }
                    });

                    ((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            // The paid promo is removed before an interstitial is cached, so
                            // declining moves on to ads.
                            removeDialog(dialogID);
                            attemptCacheInterstitial();
                        }
                    });
                    break;

                case 711: {
                    ((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                            // The shown flag is saved with the settings, after the game is
                            // unlocked.
                            mPrivacyShown_US = true;
                            UnlockGame();

                            SaveAppSettings();

                            mOrientationChange = false;

                            // Ad SDKs start here only if the intro screen has already been left
                            // once. Otherwise this step is skipped.
                            if (mIntroScreenExitedOnce) {
                                InitAdSDKs();
                            }
                        }
                    });
                }
                break;

                case 712:
                    //link to CCPA explain
                    ((Button) dialog.findViewById(R.id.CCPA)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            showDialog(714);
                        }
                    });

                    //Show Google CMP
                    ((Button) dialog.findViewById(R.id.PersonalisedAds)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            // In the GDPR region the Google form opens only once consent info is
                            // loaded and a form is available. Otherwise a toast is shown instead.
                            if (AdmobGDPRRegion() == 1) {
                                if (mConsentInformation != null && mConsentInformation.isConsentFormAvailable()) {
                                    // Ad views are cleared before the consent form is loaded.
                                    killAdViews(true);

                                    //bring up CMP form.
                                    loadForm(false);
                                } else {
                                    showConsentFormNotAvailableToast();
                                }
                            } else {
                                //US: PRIVACY_SCREEN_CCPA
                                showDialog(713);
                            }
                        }
                    });

                    //DISMISS
                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            // Dismissing saves settings but does not itself change any consent
                            // value.
                            removeDialog(dialogID);
                            SaveAppSettings();
                        }
                    });

                    break;

                case 713: {
                    // The US privacy text for 713 is set here rather than in the layout.
                    String m = getString(R.string.privacy_and_ads_text_3_usa);
                    ((TextView) dialog.findViewById(R.id.Text)).setText(m);

                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });
                }
                break;

                case 715: {
                    String m = getString(R.string.ccpa_explain_2_new);
                    // The two strings are joined with no separator, so any spacing must come from
                    // the resources.
                    m = m + getString(R.string.ccpa_explain_3_new);

                    ((TextView) dialog.findViewById(R.id.Text)).setText(m);

                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });
                }
                break;

                case 714: {

                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });

                    //No Thanks, Privacy Protected
                    ((TextView) dialog.findViewById(R.id.Text_CCPA_Opt_Out)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();

                            // The opt-out is saved before the CCPA flags are applied. The footer
                            // 715 then opens on top, and 714 stays open underneath.
                            mUserHasOptedOut_CCPA = true;
                            SaveAppSettings();
                            setCCPAFlags();

                            //show CCPA Fotter
                            showDialog(715);

                        }
                    });

                }
                break;


                case 758:
                    final Dialog final_dialog_age = dialog;
                    ((SeekBar) dialog.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser) {

                                mAgeSelected_temp = progress;

                                String s = String.valueOf(progress);
                                s = s + " " + getString(R.string.years);

                                // At 12 or below the label is replaced by the under-age text. At
                                // 60 or above it reads "60+", whatever the exact value.
                                if (progress <= 12) {
                                    s = getString(R.string.how_old_are_you_12orunder);
                                } else if (progress >= 60) {
                                    s = "60+ " + getString(R.string.years);
                                }

                                ((TextView) final_dialog_age.findViewById(R.id.Age)).setText(s);
                                ((TextView) final_dialog_age.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * ((TextView) final_dialog_age.findViewById(R.id.Text)).getTextSize() / 2.0f);
                                ((Button) final_dialog_age.findViewById(R.id.ContinueButton)).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });


                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mAgeSelected_temp starts at -1 and is only set by a user drag, so
                            // Continue does nothing until the slider has been moved by hand.
                            if (mAgeSelected_temp >= 0) {
                                // Stores the raw slider value, not the label. A value of 8 is
                                // saved as 8 even though the label reads as 12-or-under.
                                mAgeSelected = mAgeSelected_temp;
                                removeDialog(dialogID);
                                PlayButtonSFX();
                                requestGoogleCMP();
                            }
                        }
                    });
                    break;

                case 757:
                    ((ImageView) dialog.findViewById(R.id.ad)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (IsAmazonVersion()) {
                                // mHouseAdCounter_Inter indexes whichever order array matches the
                                // store build. It must stay below 33 for inter_order_ and below 27
                                // for inter_order_a, or this throws.
                                houseAdClick(inter_order_a[mHouseAdCounter_Inter]);
                            } else {
                                houseAdClick(inter_order_[mHouseAdCounter_Inter]);
                            }

                            // Tapping the ad stops the countdown but leaves the dialog open. Only
                            // the close button removes it, as the dialog is not cancelable.
                            if (mInterstitialDialog_CountDownTimer != null) {
                                mInterstitialDialog_CountDownTimer.cancel();
                            }
                        }

                    });

                    ((ImageView) dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeDialog(dialogID);

                            if (mInterstitialDialog_CountDownTimer != null) {
                                mInterstitialDialog_CountDownTimer.cancel();
                            }
                        }

                    });

                    break;


                case 754:
                    ((Button) dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //Privacy - Clear Firebase data
                            PlayButtonSFX();
                            // Crashlytics collection is switched off before the installation is
                            // deleted. If getInstance returns null, nothing is deleted and no
                            // result dialog appears.
                            if (FirebaseCrashlytics.getInstance() != null) {

                                //disable firebase crashlytics
                                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

                                FirebaseInstallations.getInstance().delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Runs asynchronously after the yes/no dialog is
                                                // already removed, then shows the success (755) or
                                                // failure (756) prompt.
                                                if (task.isSuccessful()) {
                                                    //show ok dialog
                                                    showDialog(755);
                                                } else {
                                                    //show BAD dialog
                                                    showDialog(756);
                                                }
                                            }
                                        });
                            }

                            // The yes/no dialog is removed at once, without waiting for the
                            // deletion to finish.
                            removeDialog(dialogID);//remove yes/no
                        }
                    });
                    ((Button) dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });

                    break;

                case 755:
                    ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_success);

                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });
                    break;

                case 756:
                    ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_fail);

                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);
                        }
                    });

                    break;


                case 750:
                    ((TextView) dialog.findViewById(R.id.Text)).setText(R.string.paid_version_installed);

                    ((Button) dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayButtonSFX();
                            removeDialog(dialogID);

                            // The name popup follows only after the paid-version notice is
                            // dismissed.
                            showNewNamePopup();

                        }
                    });

                    break;

            }


        }

        return dialog;
    }


}
