package uk.co.zalnovik.sudokufree;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * Root of the splash, cross-promotion, settings, help and stats layouts: the sibling of
 * Sudoku_LinearLayout without the mode changes, using its states and messages. Lifecycle:
 * STATE_STARTING fades in on first layout, posts MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START and goes to
 * STATE_ACTIVE when the activity passes that on to animationEndMessageReceived. dismissLayout runs
 * STATE_ACTIVE to STATE_ENDING, fades out and posts MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END. The
 * children stay disabled while the layout is not STATE_ACTIVE.
 */
public class AIF_LinearLayout extends LinearLayout
{
	private Handler mActivityHandler;

	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationEnd(Animation animation)
		{
			//should pass this call on to the parent activity
			if (mCurrentLayoutState == Sudoku_LinearLayout.STATE_ENDING)
			{
				if (mActivityHandler != null)
				{
					mActivityHandler.sendMessage( mActivityHandler.obtainMessage(Sudoku_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END) );
				}
			}
			else if (mCurrentLayoutState == Sudoku_LinearLayout.STATE_STARTING)
			{
				if (mActivityHandler != null)
				{
					mActivityHandler.sendMessage( mActivityHandler.obtainMessage(Sudoku_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START) );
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

	private Interpolator mInterp_in = null;
	private Interpolator mInterp_out = null;

	private boolean mAnimationsActive = true;
	private boolean mIntroStarted = false;
	private int mCurrentLayoutState = Sudoku_LinearLayout.STATE_STARTING;

	public AIF_LinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onLayout (boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Layout passes repeat, but the intro runs only once. With animations on, the state stays
		// STATE_STARTING until the activity passes the start message back.
		if (mIntroStarted) return;
		mIntroStarted = true;

		if (!mAnimationsActive)
		{
			// mActivityHandler must be set before the first layout; this path does not null-check
			// it.
			mActivityHandler.sendMessage( mActivityHandler.obtainMessage(Sudoku_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START) );
			mCurrentLayoutState = Sudoku_LinearLayout.STATE_ACTIVE;
			return;
		}

		Animation a = new AlphaAnimation(0.00f, 1.00f);
		a.setDuration(500);
		a.setStartOffset(0);
		if (mInterp_in != null)
		{
			a.setInterpolator(mInterp_in);
		}
		a.setAnimationListener(animationListener);

		// The children are enabled again by animationEndMessageReceived.
		int count = this.getChildCount();
		for (int i = 0; i < count; i++)
		{
			this.getChildAt(i).setEnabled(false);
		}
		this.startAnimation(a);
		this.setClipToPadding(false);

	}

	public void dismissLayout()
	{
		if (mCurrentLayoutState == Sudoku_LinearLayout.STATE_ACTIVE)
		{
			// With animations off, the end message is sent at once, and the state skips
			// STATE_ENDING.
			if (!mAnimationsActive)
			{
				mActivityHandler.sendMessage( mActivityHandler.obtainMessage(Sudoku_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END) );
				mCurrentLayoutState = Sudoku_LinearLayout.STATE_DEAD;
				return;
			}

			mCurrentLayoutState = Sudoku_LinearLayout.STATE_ENDING;

			int count = this.getChildCount();
			for (int i = 0; i < count; i++)
			{
				View v = this.getChildAt(i);
				Animation a = new AlphaAnimation(1.0f, 0.0f);
				a.setDuration(500);
				a.setStartOffset(0);
				// fillAfter keeps the children faded out after the animation ends.
				a.setFillAfter(true);
				if (mInterp_out != null)
				{
					a.setInterpolator(mInterp_out);
				}
				// Only the last child gets the listener, so MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END
				// is posted once.
				if (i == (count - 1))
				{
					a.setAnimationListener(animationListener);
				}
				v.startAnimation(a);
				v.setEnabled(false);
			}
		}
	}

	public void animationEndMessageReceived()
	{
		// The intro's completion re-enables every child.
		if (mCurrentLayoutState == Sudoku_LinearLayout.STATE_STARTING)
		{
			mCurrentLayoutState = Sudoku_LinearLayout.STATE_ACTIVE;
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

	public void setAnimationsActive(boolean active)
	{
		mAnimationsActive = active;
	}

	public void setInterpolators(Interpolator in, Interpolator out)
	{
		mInterp_in = in;
		mInterp_out = out;
	}

	public int getLayoutState()
	{
		return mCurrentLayoutState;
	}
}
