/*
 * Hosts the Sudoku screen and animates it between a preview mode and an edit mode. In preview the
 * board is shrunk between sliding puzzle-navigation button sets, with the difficulty panel and
 * play button shown. In edit mode the full-size board sits above the number and note controls.
 * mCurrentLayoutState runs STARTING, then REMODING and ACTIVE, and finally ENDING and DEAD.
 * Animation-end listeners post messages to the activity's Handler, and the two ...Received methods
 * are the matching entry points that move the state on. The first layout pass does an instant
 * switch into the starting mode plus a fade-in, and dismissLayout fades the children out.
 */
package uk.co.zalnovik.sudokufree;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Sudoku_LinearLayout extends LinearLayout
{
	public static final int ANIMATION_NONE = 0;
	public static final int ANIMATION_FADE = 1;
	public static final int ANIMATION_CASCADE = 2;
	public static final int ANIMATION_SLIDE = 3;
	public static final int ANIMATION_EXPAND = 4;
	public static final int ANIMATION_RANDOM = 20;

	/**
	 * Slot i holds the view id for difficulty i; setButtonsVisible reads only slots 1 to 5, so the
	 * first and last entries are never read here.
	 */
	public static final int[] difficulty_buttons = new int[]{R.id.Difficulty1, R.id.Difficulty1, R.id.Difficulty2, R.id.Difficulty3, R.id.Difficulty4, R.id.Difficulty5, R.id.Difficulty5};
	/**
	 * Slot i holds the id of digit button i; setButtonsVisible reads only slots 1 to 9, so the
	 * first and last entries are never read here.
	 */
	private static final int[] number_buttons = new int[] {R.id.Control_1, R.id.Control_1, R.id.Control_2, R.id.Control_3, R.id.Control_4, R.id.Control_5, R.id.Control_6, R.id.Control_7, R.id.Control_8, R.id.Control_9, R.id.Control_9};

	/**
	 * Receives the animation-over messages. The listeners check it for null, but onLayout and
	 * dismissLayout post to it unchecked when animations are off, so setActivityHandler must come
	 * first in that case.
	 */
	private Handler mActivityHandler;

	/**
	 * Message what values: START after the entry fade, END after the dismiss fade, MODE_CHANGE
	 * after a slow mode transition.
	 */
	public final static int MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START = 10998;
	public final static int MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END = 10999;
	public final static int MESSAGE_MODE_CHANGE_ANIMOVER = 10997;
	
	/**
	 * Lifecycle: STARTING until the first layout, REMODING during a mode switch, ACTIVE when idle,
	 * ENDING during the dismiss fade, DEAD afterwards.
	 */
	public final static int STATE_STARTING = 0;
	public final static int STATE_ACTIVE = 1;
	public final static int STATE_ENDING = 2;
	public final static int STATE_DEAD = 3;
	public final static int STATE_REMODING = 4;
	
	/**
	 * Duration in milliseconds of each slow mode-change animation and of the continue-button
	 * fades.
	 */
	public final static int MODE_CHANGE_TIME = 600;
	
	/**
	 * Attached only to the board's scale animation on a slow transition, so each slow mode switch
	 * posts one MESSAGE_MODE_CHANGE_ANIMOVER.
	 */
	Animation.AnimationListener modeChangeListener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationEnd(Animation animation) 
		{	
			if (mActivityHandler != null)
			{
				mActivityHandler.sendMessage( mActivityHandler.obtainMessage(MESSAGE_MODE_CHANGE_ANIMOVER) );
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	};

	/**
	 * Shared by the entry fade in onLayout and the last child's fade in dismissLayout. It maps the
	 * state at the moment the animation ends to START or END, and posts nothing in ACTIVE or DEAD.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationEnd(Animation animation) 
		{	
			//should pass this call on to the parent activity
			if (mCurrentLayoutState == STATE_ENDING)
			{
				if (mActivityHandler != null)
				{
					mActivityHandler.sendMessage( mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END) );
				}
			}
			else if ((mCurrentLayoutState == STATE_STARTING)||(mCurrentLayoutState == STATE_REMODING))
			{
				if (mActivityHandler != null)
				{
					mActivityHandler.sendMessage( mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START) );
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	};
	
	/**
	 * mInterp_out is used when moving into preview and mInterp_in when moving out; neither is
	 * applied unless mInterp_in is non-null.
	 */
	public Interpolator mInterp_in = null;
	public Interpolator mInterp_out = null;
	/**
	 * Mode chosen on the first layout pass, so setStartInPreview only matters before the view is
	 * laid out.
	 */
	public boolean mStartInPreview = true;
	public boolean mInPreviewMode = false;

	/**
	 * When false, entry and dismissal skip their fades and post their messages at once.
	 */
	private boolean mAnimationsActive = true;
	private int mCurrentLayoutState = STATE_STARTING;

	public Sudoku_LinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void onLayout (boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		// onLayout runs on every layout pass. startTransition below moves the state to REMODING,
		// so only the first pass does this setup.
		if (mCurrentLayoutState != STATE_STARTING) return;
		//start with current mode
		mInPreviewMode = !mStartInPreview;
		// fast=true gives the scale and translate animations zero length, so the board and panels
		// jump straight to the starting mode.
		startTransition(mStartInPreview, true);//start in preview mode, don't animate?
		
		// With animations off, the START message is posted and the state goes straight to ACTIVE,
		// skipping the fade.
		if (!mAnimationsActive) 
		{
			mActivityHandler.sendMessage( mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START) );
			mCurrentLayoutState = STATE_ACTIVE;
			return;
		}
		
		// Half-second fade-in of the whole layout. On its end the listener sees REMODING and posts
		// MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START.
		Animation a = new AlphaAnimation(0.00f, 1.00f);
		a.setDuration(500);
		a.setStartOffset(0);
		a.setAnimationListener(animationListener);
		
		this.setEnabled(false);
		this.startAnimation(a);
		this.setClipToPadding(false);
		
	}
	
	public void setStartInPreview(boolean sp)
	{
		mStartInPreview = sp;
	}
	
	/**
	 * Fraction of the board width left once one navigation button's width is removed from each
	 * side. For example, a 900 px board with 90 px buttons gives (900-90-90)/900 = 0.8. Before
	 * layout both widths are 0, and the float division yields NaN.
	 */
	public float getBoardPreviewScale()
	{
		ImageButton prevButton = findViewById(R.id.Puzzle_Prev);
		SudokuGridView gridView = findViewById(R.id.sudoku);
		int gridWidth = gridView.getWidth();
		int buttonWidth = prevButton.getWidth();
		
		return ((float)(gridWidth - buttonWidth - buttonWidth ) / (float)gridWidth);

	}
	
	/**
	 * False during any transition, since the state is then REMODING rather than ACTIVE.
	 */
	public boolean getReadyForInput()
	{
		return ((mCurrentLayoutState == STATE_ACTIVE)&&(!mInPreviewMode));
	}

	public boolean getReadyForPreview()
	{
		return ((mCurrentLayoutState == STATE_ACTIVE)&&(mInPreviewMode));
	}

	/**
	 * Reveals the continue container and fades out the in-game controls. fillAfter keeps the panel
	 * at alpha 0 after the fade, and the controls are made unclickable so taps on them are not
	 * treated as clicks.
	 */
	public void showContinueButton()
	{
		LinearLayout bc = findViewById(R.id.ButtonContainer);
		bc.setVisibility(VISIBLE);
		bc.setEnabled(true);
		bc.setClickable(true);
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(MODE_CHANGE_TIME);
		fadeOut.setFillBefore(true);
		fadeOut.setFillAfter(true);		
		findViewById(R.id.control_panel_ingame).startAnimation(fadeOut);
		findViewById(R.id.control_panel_ingame).setClickable(false);
		findViewById(R.id.Control_Undo).setClickable(false);
		findViewById(R.id.Control_Clear).setClickable(false);
		findViewById(R.id.Control_Notes).setClickable(false);
		findViewById(R.id.Control_1).setClickable(false);
		findViewById(R.id.Control_2).setClickable(false);
		findViewById(R.id.Control_3).setClickable(false);
		findViewById(R.id.Control_4).setClickable(false);
		findViewById(R.id.Control_5).setClickable(false);
		findViewById(R.id.Control_6).setClickable(false);
		findViewById(R.id.Control_7).setClickable(false);
		findViewById(R.id.Control_8).setClickable(false);
		findViewById(R.id.Control_9).setClickable(false);
	}
	
	/**
	 * Mirror of showContinueButton: it hides the container, fades the controls back to full alpha
	 * and restores their clicks.
	 */
	public void hideContinueButton()
	{
		LinearLayout bc = findViewById(R.id.ButtonContainer);
		bc.setVisibility(INVISIBLE);
		bc.setEnabled(false);
		bc.setClickable(false);
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(MODE_CHANGE_TIME);
		fadeIn.setFillBefore(true);
		fadeIn.setFillAfter(true);		
		findViewById(R.id.control_panel_ingame).startAnimation(fadeIn);
		findViewById(R.id.control_panel_ingame).setClickable(true);
		findViewById(R.id.Control_Undo).setClickable(true);
		findViewById(R.id.Control_Clear).setClickable(true);
		findViewById(R.id.Control_Notes).setClickable(true);
		findViewById(R.id.Control_1).setClickable(true);
		findViewById(R.id.Control_2).setClickable(true);
		findViewById(R.id.Control_3).setClickable(true);
		findViewById(R.id.Control_4).setClickable(true);
		findViewById(R.id.Control_5).setClickable(true);
		findViewById(R.id.Control_6).setClickable(true);
		findViewById(R.id.Control_7).setClickable(true);
		findViewById(R.id.Control_8).setClickable(true);
		findViewById(R.id.Control_9).setClickable(true);
	}
	
	/**
	 * Does nothing if the layout is already in the requested mode. Otherwise it animates the board
	 * scale, both navigation sets and both panels, fades the level container and play button, and
	 * flips enabled and clickable flags to suit the new mode. With fast=true each scale and
	 * translate has equal start and end values and zero duration, and no mode-change message is
	 * posted.
	 */
	public void startTransition(boolean preview, boolean fast)
	{
		if (mInPreviewMode != preview)
		{
			//work out target (and source) width
			
			setButtonsVisible(true, true);
			setButtonsVisible(false, true);
			
			View newRecord = findViewById(R.id.new_record);
			if (newRecord != null)
			{
				newRecord.clearAnimation();
				newRecord.setVisibility(INVISIBLE);
			}

			ImageButton prevButton = findViewById(R.id.Puzzle_Prev);
			ImageButton rewindButton = findViewById(R.id.Puzzle_Rewind);
			ImageButton nextButton = findViewById(R.id.Puzzle_Next);
			ImageButton forwardButton = findViewById(R.id.Puzzle_Forward);
			LinearLayout prevButtonSet = findViewById(R.id.Puzzle_Prev_Set);
			LinearLayout nextButtonSet = findViewById(R.id.Puzzle_Next_Set);
			SudokuGridView gridView = findViewById(R.id.sudoku);
			LinearLayout controlPanel = findViewById(R.id.control_panel_ingame);
			LinearLayout difficultyPanel = findViewById(R.id.control_panel_difficulty);
			FrameLayout levelContainer = findViewById(R.id.LevelContainer);
			Button playButton = findViewById(R.id.Play_Puzzle);
			LinearLayout buttonContainer = findViewById(R.id.ButtonContainer);
			
			int gridWidth = gridView.getWidth();
			int sudokuHeight = gridView.getHeight();
			int buttonWidth = prevButton.getWidth();
			// Same formula as getBoardPreviewScale.
			float smallScale = (float)(gridWidth - buttonWidth - buttonWidth ) / (float)gridWidth;
			
			// Into preview, the board scales 1 to smallScale when slow and smallScale to
			// smallScale when fast. Out of preview it scales smallScale to 1 when slow and 1 to 1
			// when fast. The pivot is the board centre.
			float startScaleX = (fast)?smallScale:1.0f;
			float startScaleY = startScaleX;
			float endScaleX = smallScale;
			float endScaleY = smallScale;
			if (!preview)
			{
				//reverse
				endScaleX = 1.0f;
				endScaleY = 1.0f;
				startScaleX = (fast)?1.0f:smallScale;
				startScaleY = startScaleX;
			}
	
			Animation a = new ScaleAnimation(
					startScaleX, endScaleX,
					startScaleY, endScaleY,
					gridWidth/2, sudokuHeight/2);

			a.setDuration((fast)?0:MODE_CHANGE_TIME);
			// View animations do not move the real layout, so fillAfter is what keeps each view
			// drawn at its end transform.
			a.setFillBefore(true);
			a.setFillAfter(true);
			if (mInterp_in != null)
			{
				a.setInterpolator( (preview)?mInterp_out:mInterp_in );
			}
			if (!fast)
			{
				a.setAnimationListener(modeChangeListener);
			}
			gridView.startAnimation(a);
			gridView.setEnabled(!preview);
			// Called in both modes.
			gridView.lockBoard();//won't allow interaction anyway, don't need to check this
			gridView.setFocusable(!preview);
			gridView.setInPreviewMode(preview, fast);
			
			// The previous set slides from -width to 0 when entering preview and from 0 to -width,
			// off the left edge, when leaving. Fast paths use the end value for both ends; with a
			// 90 px button, leaving slowly goes 0 to -90.
			float startX = 0;
			if (!fast) startX = (-prevButton.getWidth());
			float endX = 0;
			if (!preview)
			{
				endX = -prevButton.getWidth();
				startX = (fast)?(-prevButton.getWidth()):0;
			}

			a = new TranslateAnimation(startX, endX, 0, 0);
			a.setDuration((fast)?0:MODE_CHANGE_TIME);
			a.setFillBefore(true);
			a.setFillAfter(true);
			if (mInterp_in != null)
			{
				a.setInterpolator( (preview)?mInterp_out:mInterp_in );
			}
			prevButtonSet.startAnimation(a);
			// Previous and rewind accept clicks only in preview.
			prevButton.setEnabled(preview);
			prevButton.setClickable(preview);
			rewindButton.setEnabled(preview);
			rewindButton.setClickable(preview);

			// The next set mirrors the previous one with positive offsets, so it leaves off the
			// right edge.
			startX = 0;
			if (!fast) startX = prevButton.getWidth();
			endX = 0;
			if (!preview)
			{
				endX = prevButton.getWidth();
				startX = (fast)?prevButton.getWidth():0;
			}
	
			a = new TranslateAnimation(startX, endX, 0, 0);
			a.setDuration((fast)?0:MODE_CHANGE_TIME);
			a.setFillBefore(true);
			a.setFillAfter(true);
			if (mInterp_in != null)
			{
				a.setInterpolator( (preview)?mInterp_out:mInterp_in );
			}
			nextButtonSet.startAnimation(a);
			nextButton.setEnabled(preview);
			nextButton.setClickable(preview);
			forwardButton.setEnabled(preview);
			forwardButton.setClickable(preview);

			// Into preview the control panel ends shifted down by its own height (0 to h when
			// slow). Leaving preview it returns from h to 0.
			float startY = 0;
			if (fast) startY = controlPanel.getHeight();
			float endY = controlPanel.getHeight();
			if (!preview)
			{
				endY = 0;
				startY = (fast)?0:controlPanel.getHeight();
			}
			
			a = new TranslateAnimation(0, 0, startY, endY);
			a.setDuration((fast)?0:MODE_CHANGE_TIME);
			a.setFillBefore(true);
			a.setFillAfter(true);
			if (mInterp_in != null)
			{
				a.setInterpolator( (preview)?mInterp_out:mInterp_in );
			}
			controlPanel.startAnimation(a);
			controlPanel.setEnabled(!preview);
			controlPanel.setClickable(!preview);
			// Undo, clear, notes and digit buttons are clickable only in edit mode.
			findViewById(R.id.Control_Undo).setClickable(!preview);
			findViewById(R.id.Control_Clear).setClickable(!preview);
			findViewById(R.id.Control_Notes).setClickable(!preview);
			findViewById(R.id.Control_1).setClickable(!preview);
			findViewById(R.id.Control_2).setClickable(!preview);
			findViewById(R.id.Control_3).setClickable(!preview);
			findViewById(R.id.Control_4).setClickable(!preview);
			findViewById(R.id.Control_5).setClickable(!preview);
			findViewById(R.id.Control_6).setClickable(!preview);
			findViewById(R.id.Control_7).setClickable(!preview);
			findViewById(R.id.Control_8).setClickable(!preview);
			findViewById(R.id.Control_9).setClickable(!preview);

			// Into preview the difficulty panel rises from its own height to 0. Leaving preview it
			// drops from 0 to its height.
			startY = 0;
			if (!fast) startY = difficultyPanel.getHeight();
			endY = 0;
			if (!preview)
			{
				endY = difficultyPanel.getHeight();
				startY = (fast)?difficultyPanel.getHeight():0;
			}
					
			a = new TranslateAnimation(0, 0, startY, endY);
			a.setDuration((fast)?0:MODE_CHANGE_TIME);
			a.setFillBefore(true);
			a.setFillAfter(true);
			if (mInterp_in != null)
			{
				a.setInterpolator( (preview)?mInterp_out:mInterp_in );
			}
			difficultyPanel.startAnimation(a);

			difficultyPanel.setEnabled(preview);
			difficultyPanel.setClickable(preview);
			findViewById(R.id.Difficulty1).setClickable(preview);
			findViewById(R.id.Difficulty2).setClickable(preview);
			findViewById(R.id.Difficulty3).setClickable(preview);
			findViewById(R.id.Difficulty4).setClickable(preview);
			findViewById(R.id.Difficulty5).setClickable(preview);

		
			// Slow entry fades 0 to 1 and slow exit fades 1 to 0; on the fast path start equals
			// end. The duration stays MODE_CHANGE_TIME even when fast.
			float startAlpha = (fast)?1.0f:0.0f;
			float endAlpha = 1.0f;
			if (!preview)
			{
				startAlpha = (fast)?0.0f:1.0f;
				endAlpha = 0.0f;
			}
			a = new AlphaAnimation(startAlpha, endAlpha);
			a.setDuration(MODE_CHANGE_TIME);
			a.setFillBefore(true);
			a.setFillAfter(true);
			
			levelContainer.startAnimation(a);
			levelContainer.setEnabled(true);
		
			// The same Animation instance runs on both levelContainer and playButton.
			playButton.startAnimation(a);
			playButton.setEnabled(preview);
			playButton.setClickable(preview);
			// The continue container is hidden on every mode switch.
			buttonContainer.setVisibility(INVISIBLE);
			buttonContainer.setEnabled(false);
			buttonContainer.setClickable(false);
			
			// Stays REMODING until one of the ...Received methods runs, so both readiness getters
			// return false meanwhile.
			mCurrentLayoutState = STATE_REMODING;
			mInPreviewMode = preview;

			// On the fast path the buttons of the mode just left are hidden at once; the slow path
			// leaves both groups visible after this call.
			if (fast) setButtonsVisible(!mInPreviewMode, false);
			
		}

	}
	
	/**
	 * preview selects the group: true means the navigation, play and difficulty buttons, false
	 * means undo, notes, clear and digits. INVISIBLE keeps their layout space.
	 */
	public void setButtonsVisible(boolean preview, boolean make_visible)
	{ 
		if (preview)
		{
			findViewById(R.id.Puzzle_Prev).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			findViewById(R.id.Puzzle_Rewind).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			findViewById(R.id.Puzzle_Next).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			findViewById(R.id.Puzzle_Forward).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			findViewById(R.id.Play_Puzzle).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			
			for (int i = 1; i <= 5; i++)
			{
				findViewById(difficulty_buttons[i]).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			}
		}
		else
		{
			findViewById(R.id.Control_Undo).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			findViewById(R.id.Control_Notes).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			findViewById(R.id.Control_Clear).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			for (int i = 1; i <= 9; i++)
			{
				findViewById(number_buttons[i]).setVisibility((make_visible)?VISIBLE:INVISIBLE);
			}
		}
	}

	
	/**
	 * Acts only while ACTIVE, so calls during a transition or after dismissal are ignored.
	 */
	public void dismissLayout()
	{
		if (mCurrentLayoutState == STATE_ACTIVE)
		{
			if (!mAnimationsActive)
			{
				mActivityHandler.sendMessage( mActivityHandler.obtainMessage(MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END) );
				mCurrentLayoutState = STATE_DEAD;
				return;
			}

			mCurrentLayoutState = STATE_ENDING;
			
			// Each child fades over 500 ms and is disabled, and only the last child carries the
			// listener, so one END message is posted. With no children nothing animates and the
			// state stays ENDING.
			int count = this.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View v = this.getChildAt(i);
				Animation a = new AlphaAnimation(1.0f, 0.0f);
				a.setDuration(500);
				a.setStartOffset(0);
				a.setFillAfter(true);
				if (i == (count - 1))
				{
					a.setAnimationListener(animationListener);
				}
				v.startAnimation(a);
				v.setEnabled(false);
			}			
		}
	}

	/**
	 * Handles MESSAGE_MODE_CHANGE_ANIMOVER by moving to ACTIVE; in edit mode prev, next and play
	 * are made unclickable. Unlike animationEndMessageReceived, it does not touch the children's
	 * enabled flags.
	 */
	public void animationEndMessageReceived_ModeChange()
	{
		if ((mCurrentLayoutState == STATE_STARTING)||(mCurrentLayoutState == STATE_REMODING))
		{
			mCurrentLayoutState = STATE_ACTIVE;

			if (!mInPreviewMode)
			{
				//in edit mode, the preview-only buttons stay unclickable
				ImageButton prevButton = findViewById(R.id.Puzzle_Prev);
				ImageButton nextButton = findViewById(R.id.Puzzle_Next);
				Button playButton = findViewById(R.id.Play_Puzzle);
				prevButton.setClickable(false);
				nextButton.setClickable(false);
				playButton.setClickable(false);
				
			}
			
		}
		
	}
	
	/**
	 * Handles the START and END messages: ENDING becomes DEAD, while STARTING or REMODING becomes
	 * ACTIVE and re-enables each direct child.
	 */
	public void animationEndMessageReceived()
	{
		if (mCurrentLayoutState == STATE_ENDING)
		{
			mCurrentLayoutState = STATE_DEAD;
			return;
		}
		if ((mCurrentLayoutState == STATE_STARTING)||(mCurrentLayoutState == STATE_REMODING))
		{
			mCurrentLayoutState = STATE_ACTIVE;
			int count = this.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View v = this.getChildAt(i);
				v.setEnabled(true);
			}
		}
		
	}

	public void setActivityHandler(Handler ah)
	{
		mActivityHandler = ah;
	}
	
	/**
	 * Read in onLayout and dismissLayout, so it must be set before the first layout to affect the
	 * entry.
	 */
	public void setAnimationsActive(boolean active)
    {
    	mAnimationsActive = active;
    }
    
    public void setInterpolators(Interpolator in, Interpolator out)
    {
    	mInterp_in = in;
    	mInterp_out = out;
    }
    
    /**
     * Returns one of the STATE_ constants.
     */
    public int getLayoutState()
    {
    	return mCurrentLayoutState;
    }
}
