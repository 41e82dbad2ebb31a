package uk.co.zalnovik.sudokufree;

import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.AIFBase;

public class SudokuFreeActivity extends AIFBase
{
	private int mCurrentDifficulty;
	private int mCurrentPuzzle;
	private boolean mStartWithFilledNotes;
	private float diagonalInches;
	private SoundManager mSoundManager;

    private int[][] mBestTimes;
    private int mAnimListenerMode;
    private boolean mFadeCompletedNumbers;
    private boolean mQuickNotes;
    
    public boolean mActionBarAlwaysShown = false;
    public boolean mFullScreenAdShowing = false;
    private boolean mAnimatingPuzzle = false;
    
    private ImageButton[] controlPanel = new ImageButton[9];
    private int controlPanelTop = 0;
    private int controlPanelBottom = 0;
    private int controlPanelLeft = 0;
    private int controlPanelRight = 0;
    private int mSelectedControl = -1;
    
    private boolean mSuperHint = false;
    private boolean mAlternativeInput;
    private boolean mShownHintHelp;
    
    private SudokuGridView mSudokuView = null;
    private Sudoku_LinearLayout mSudokuLayout = null;
    private int mDensity = 160;
    
    private Interpolator mInterp_in = null;
    private Interpolator mInterp_out = null;
    private int mAppState = -1;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt each time, since its items depend on the current state.
		menu.clear();

	    // leave the menu empty unless the layout is in state 1
	    if (findViewById(R.id.Sudoku_LinearLayout) != null)
	    {
	        if (((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).getLayoutState() != 1)
	        {
	            return true;
	        }
	    }
	    else if (findViewById(R.id.AIF_LinearLayout) != null)
	    {
	        if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1)
	        {
	            return true;
	        }
	    }
	
	    // Returning false keeps the menu from showing during a puzzle slide.
	    if (mAnimatingPuzzle)
	    {
	        return false;
	    }
	    
	    MenuInflater inflater = getMenuInflater();
	    
	    switch(mAppState)
	    {
	    	case 4:
	    		if (mSudokuView != null)
	    		{
	    			if (mSudokuLayout.mInPreviewMode || mSudokuView.isGameOver())
	    			{
		    			inflater.inflate(R.menu.menu_subset_free, menu);
	    			}
	    			else
	    			{
	    				inflater.inflate(R.menu.menu_full_free, menu);
	    			}
    			
	    			// hide the store option if Google Play isn't installed
	    			if (!mGooglePlayStoreInstalled)
	    			{
	    				MenuItem item = menu.findItem(R.id.menuitem2);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    			
	    			// hide the "Best times" option until this puzzle has a best time
	    			if (mBestTimes[mCurrentDifficulty-1][mCurrentPuzzle-1]==0)
	    			{
	    				MenuItem item = menu.findItem(R.id.menuitem10);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    			
	    			// hide either super-hint, or normal hint
	    			if (mSuperHint)
	    			{
	    				MenuItem item = menu.findItem(R.id.menuitem7);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    			else
	    			{
						MenuItem item = menu.findItem(R.id.menuitem11);
	    				if (item != null)
	    				{
	    					item.setVisible(false);
	    				}
	    			}
	    		}
	    		break;
	    	case 5:
	    		inflater.inflate(R.menu.menu_stats, menu);
	    		break;
	    }
	    return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean success = false;
	    // Passed to HideActionBar. Items that change stage, finish the activity or aren't listed
	    // clear it; dialogs and stats intents keep it true.
	    boolean leaving = true;
	
	    switch (item.getItemId())
	    {
	    	case R.id.menuitem2:
	            mSoundManager.playSound(0);
	            changeCurrentStage_Request(1, false);
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem3:
	            mSoundManager.playSound(0);
	            changeCurrentStage_Request(3, false);
	            success = true;
	            leaving = false;
	            break;
	            
	        case R.id.menuitem4:
	            mSoundManager.playSound(0);
	            changeCurrentStage_Request(2, false);
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem5:
	            mSoundManager.playSound(0);
	            // leave
	        	finish();
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem100:
	            mSoundManager.playSound(0);
	        	showDialog(9);
	            success = true;
	            break;
	            
	        case R.id.menuitem8:
	            mSoundManager.playSound(0);
	        	showDialog(2);
	            success = true;
	            break;
	
	        case R.id.menuitem101:
	            mSoundManager.playSound(0);
	        	startExportStatsIntent();
	            success = true;
	            break;
	
	        case R.id.menuitem102:
	            mSoundManager.playSound(0);
	        	startImportStatsIntent();
	            success = true;
	            break;
	            
	        case R.id.menuitem9:
	            mSoundManager.playSound(0);
	        	changeCurrentStage_Request(5, false);
	            success = true;
	            leaving = false;
	            break;
	
	        case R.id.menuitem10:
	        	mSoundManager.playSound(0);
	        	showDialog(11);
	            success = true;
	            break;

	        case R.id.menuitem11:
	            if (mSudokuView != null)
	            {
		            mSoundManager.playSound(0);
	            	if (!mSudokuView.isGameOver())
	            	{
	            		mSudokuView.findAIMove(true, true);
	            		mSuperHint = false;
			        	InvalidateActionBar();
	            	}
	            }
	            success = true;
	            break;
	
	        case R.id.menuitem7:
	            if (mSudokuView != null)
	            {
		            mSoundManager.playSound(0);
		        	if (!mSudokuView.isGameOver())
		        	{
	            		mSudokuView.findAIMove(true, false);
	            		// After a normal hint the next one offered is the super hint; using the
	            		// super hint switches back. InvalidateActionBar rebuilds the menu to
	            		// match.
	            		mSuperHint = true;
			        	InvalidateActionBar();
			        	// The hint help dialog is shown only the first time a normal hint is used.
			        	if (!mShownHintHelp)
			        	{
			        		mShownHintHelp = true;
			        		showDialog(15);
			        	}
		        	}
	            }
	            success = true;
	            break;
	
	        default:
	        	leaving = false;
	        	break;
		}
	
	    // hide the action bar again at the end
	    if (item.getItemId() != R.id.menuitem999)
	    {
		    if (!mActionBarAlwaysShown) { HideActionBar(leaving); }
	    }
	    
	    return success;
	}
	
	@Override
	public View.OnClickListener getOnClickListener() 
	{
    	return mClickListener;
    }
    
    private void setupBoardSlideAnim(int direction, boolean on_or_off)
    {
		if (mSudokuView == null)
		{
			return;
		}
		
    	short leftPos = (short)mSudokuView.getLeft();
    	short width = (short)mSudokuView.getWidth();
    	AnimationSet animset = new AnimationSet(false);
		float scale = mSudokuLayout.getBoardPreviewScale();
		Animation a, b;
		// Distance that carries the board fully past the right edge of its own position, plus a 20
		// pixel margin.
		int offset = leftPos+width+20;
		
		if (on_or_off)
		{
			// direction: -1,1 --> 0,1
			if (direction>=0)
			{
				// The board's slide also carries the preview scale, so its distance is divided by
				// scale to cover the same screen span. E.g. left 40, width 600 gives offset 660;
				// at scale 0.5 the board moves 1320.
				a = new TranslateAnimation(0, -(int)((float)(offset)/scale), 0.0f, 0.0f);
				b = new TranslateAnimation(0, -offset, 0.0f, 0.0f);
				if (mInterp_out != null)
				{
					a.setInterpolator(mInterp_out);
					b.setInterpolator(mInterp_out);
				}
				// Records which slide this is for animationListener: 1 for off to the left, 0 for
				// off to the right, 2 for sliding back in.
				mAnimListenerMode = 1;
			}
			else
			{
				a = new TranslateAnimation(0, (int)((float)(offset)/scale), 0.0f, 0.0f);
				b = new TranslateAnimation(0, (int)((float)(offset)/scale), 0.0f, 0.0f);
				if (mInterp_out != null)
				{
					a.setInterpolator(mInterp_out);
					b.setInterpolator(mInterp_out);
				}
				mAnimListenerMode = 0;
			}
		}
		else
		{
			// direction: -1,1 --> 0,1
			if (direction>=0)
			{
				a = new TranslateAnimation(-(int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				b = new TranslateAnimation(-(int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				if (mInterp_in != null)
				{
					a.setInterpolator(mInterp_in);
					b.setInterpolator(mInterp_in);
				}
				mAnimListenerMode = 2;
			}
			else
			{
				a = new TranslateAnimation((int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				b = new TranslateAnimation((int)((float)(offset)/scale), 0, 0.0f, 0.0f);
				if (mInterp_in != null)
				{
					a.setInterpolator(mInterp_in);
					b.setInterpolator(mInterp_in);
				}
				mAnimListenerMode = 2;
			}
		}
		a.setDuration(500);
	    // Fill before and after keep the start and end transforms, so the board shows no jump at
	    // full size around the slide.
	    a.setFillBefore(true);
	    a.setFillAfter(true);
        a.setAnimationListener(animationListener);
        animset.addAnimation(a);

		SudokuGridView boardView = (SudokuGridView)findViewById(R.id.sudoku);
		int boardWidth = boardView.getWidth();
		int boardHeight = boardView.getHeight();
		
		// Scale from and to the same value holds the board at preview size, about its centre,
		// while it slides.
		Animation c = new ScaleAnimation(scale, scale, scale, scale, boardWidth/2, boardHeight/2);
	    c.setDuration(a.getDuration());
	    c.setFillBefore(true);
	    c.setFillAfter(true);
        animset.addAnimation(c);
        
        animset.setFillBefore(true);
        animset.setFillAfter(true);
		mSudokuView.startAnimation(animset);

		b.setDuration(500);
	    b.setFillBefore(true);
	    b.setFillAfter(true);
		View container = findViewById(R.id.LevelContainer);
		container.startAnimation(b);
		
		// Blocks MoveToPuzzle and the options menu while the slide runs.
		mAnimatingPuzzle = true;
    }
    
    private void MoveToPuzzle(int dir)
    {
    	// ignore while the board is still sliding
    	if (mAnimatingPuzzle) return;
    	
		// Saved before the index changes, so the state goes to the puzzle being left.
		saveGame();
		
		mCurrentPuzzle += dir;
		// Puzzle numbers run 1..500. At either end the index is clamped, but the slide still
		// plays.
		if (mCurrentPuzzle <= 0)
		{
			mCurrentPuzzle = 1;
		}
		else if (mCurrentPuzzle > 500)
		{
			mCurrentPuzzle = 500;
		}
		
    	setupBoardSlideAnim(dir, true);
    }
    
    public void updateNotesButton()
    {
    	// Quick notes replaces the on/off notes icon with its own, always at full alpha.
    	if (mQuickNotes)
    	{
    		((ImageButton)findViewById(R.id.Control_Notes)).setImageResource(R.drawable.src_autonotes);
    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(255);
    	}
    	else
    	{
		    if (mSudokuView.mInNotesMode)
		    {
	    		((ImageButton)findViewById(R.id.Control_Notes)).setImageResource(R.drawable.src_noteson);
	    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(255);
		    }
		    else
		    {
	    		((ImageButton)findViewById(R.id.Control_Notes)).setImageResource(R.drawable.src_notesoff);
	    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(180);
		    }
    	}
    }

    public void setClearButtonActive()
    {
    	if (mAlternativeInput)
    	{
			((ImageButton)findViewById(R.id.Control_Clear)).setEnabled(true);
			((ImageButton)findViewById(R.id.Control_Clear)).setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 255 : 128);
			
    		// notes and undo are disabled while clear is selected
			((ImageButton)findViewById(R.id.Control_Notes)).setEnabled(!mSudokuView.m_alternativeInput_ClearSelected);
			((ImageButton)findViewById(R.id.Control_Undo)).setEnabled(!mSudokuView.m_alternativeInput_ClearSelected);
    		((ImageButton)findViewById(R.id.Control_Notes)).setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 64 : 255);
    		((ImageButton)findViewById(R.id.Control_Undo)).setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 64 : 255);
    	}
    	else
    	{
    		boolean ok = mSudokuView.canClearCell();
			((ImageButton)findViewById(R.id.Control_Clear)).setEnabled(ok);
			((ImageButton)findViewById(R.id.Control_Clear)).setAlpha(ok ? 255 : 128);
    	}
    }

    public void resetControls()
    {
        if (mSudokuLayout != null)
        {
    		int moves = mSudokuView.eng_getCurrentMoveInHistory();
			boolean canUndo = (moves > 0);
			((ImageButton)findViewById(R.id.Control_Undo)).setEnabled(canUndo);
			((ImageButton)findViewById(R.id.Control_Undo)).setAlpha(canUndo ? 255 : 128);

            if (mAlternativeInput)
            {
            	setClearButtonActive();
            	
            	for (int i=0; i<9; ++i)
	            {
	            	((ImageView)findViewById(SudokuLayout.chosenViews[i])).setVisibility(View.INVISIBLE);

	            	if (mSelectedControl == i)
	            	{
		            	controlPanel[i].setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 40 : 255);
	            	}
	            	else if ((mSudokuView.mNumberCounts[i] >= 9) && mFadeCompletedNumbers)
	            	{
		            	controlPanel[i].setAlpha(40);
	            	}
	            	else
	            	{
		            	controlPanel[i].setAlpha(mSudokuView.m_alternativeInput_ClearSelected ? 40 : 128);
	            	}
	            }
            }
            else
            {
            	setClearButtonActive();

            	for (int i=0; i<9; ++i)
	            {
	            	((ImageView)findViewById(SudokuLayout.chosenViews[i])).setVisibility(View.INVISIBLE);
	            	// Every number is faded while the highlighted cell is fixed or the board is
	            	// locked, since no entry is possible.
	            	if (mSudokuView.getHighlightedNumberIsFixed() || mSudokuView.isBoardLocked())
	            	{
		            	controlPanel[i].setAlpha(40);
	            	}
	            	else
	            	{
		            	if (mSelectedControl == i)
		            	{
			            	controlPanel[i].setAlpha(255);
		            	}
		            	else if (mSudokuView.getNumberIsOnHighlightedCell(i+1))
		            	{
			            	controlPanel[i].setAlpha(255);
		            	}
		            	else if ((mSudokuView.mNumberCounts[i] >= 9) && mFadeCompletedNumbers)
		            	{
			            	controlPanel[i].setAlpha(60);
		            	}
		            	else
		            	{
			            	controlPanel[i].setAlpha(128);
		            	}
	            	}
	            }            
            }
        }
    }
    
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (mAppState)
		{
		case 2:
			{
			    if (findViewById(R.id.AIF_LinearLayout) != null)
			    {
			        // The scrolling timer is only stopped once the layout has reached state 1;
			        // before that touches pass straight through.
			        if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1)
			        {
			            return super.dispatchTouchEvent(event);
			        }
			    }
	        	stopScrollingTimer();
				return super.dispatchTouchEvent(event);
			}
		case 0:
			{
				// let the view handle it, and if it doesn't, then send the button push to the ButtonPlay as if it was an actual event
		    	if (!super.dispatchTouchEvent(event))
		    	{
		    		if (findViewById(R.id.ButtonPlay) != null)
		    		{
		    	    	if ((event.getAction() == MotionEvent.ACTION_DOWN) ||
		    	    		(event.getAction() == MotionEvent.ACTION_UP))
		    	    	{
		    	    	    findViewById(R.id.ButtonPlay).dispatchTouchEvent(event);
		    	    	}
		    		}
		    	}

		    	// Always consumed in this state.
		    	return true;
			}
		case 4:
			{
		    	if (mSudokuLayout == null) break;
		    	if (mSudokuView == null) break;

				int x = (int)event.getX();
				int y = (int)event.getY();
				
			    if (mSudokuLayout.getReadyForInput() && !mSudokuView.isGameOver())
			    {
		    		// take over the touch events for the control panel
			        FrameLayout controlPanelFull = (FrameLayout)findViewById(R.id.control_panel_full);
			        if (controlPanelFull != null)
			        {
			        	if (!mSudokuView.getHighlightedNumberIsFixed() ||
                            (mAlternativeInput && !mSudokuView.m_alternativeInput_ClearSelected))
			        	{
					        if ((x>=controlPanelLeft) && (x<=controlPanelRight) && (y>=controlPanelTop) && (y<=controlPanelBottom))
					        {
                                int buttonWidth = controlPanelFull.getWidth()/9;
                                // Each button is a ninth of the panel width; a touch right at the
                                // far edge can give 9, so the column is clamped to 0..8.
                                int block = (x - controlPanelLeft)/buttonWidth;
                                
                                if (block >= 9)
                                {
                                	block = 8;
                                }
                                else if (block < 0)
                                {
                                	block = 0;
                                }

                                // Distance into the hit button, e.g. panel width 630 gives
                                // buttonWidth 70; x 150 past the panel's left edge is block 2,
                                // offset 10.
                                int blockOffset = x - controlPanelLeft - block*buttonWidth;

                                // neighbouring buttons may "reach into" the selected one near its edge
                                if (mSelectedControl != -1)
                                {
                                	// The outer quarter of a neighbour still counts as the
                                	// selected button, so a finger drifting slightly while held
                                	// doesn't switch number. With buttonWidth 70 the edge is 17:
                                	// offset 10 in the next button stays on the selection.
                                	int edgeSize = buttonWidth/4;
                                    if (block == mSelectedControl + 1)
                                    {
                                        if (blockOffset < edgeSize)
                                        {
                                            block = mSelectedControl;
                                        }
                                    }
                                    else if (block == mSelectedControl - 1)
                                    {
                                    	if (blockOffset > buttonWidth-edgeSize)
                                    	{
                                    		block = mSelectedControl;
                                    	}
                                    }
                                }
                                
						        ImageView chosenNum = (ImageView)findViewById(SudokuLayout.chosenViews[block]);

                                // MOVE only tracks once something is selected, so a drag that
                                // starts outside the panel can't pick a number.
                                if ((event.getAction() == MotionEvent.ACTION_MOVE && mSelectedControl != -1) ||
                                    (event.getAction() == MotionEvent.ACTION_DOWN))
						        {
						        	if (block!=mSelectedControl)
						        	{
						        		mSelectedControl = block;
						        		resetControls();
						        	}
						        	
									chosenNum.setVisibility(View.VISIBLE);
									chosenNum.setAlpha(200);
						        }
						        else if (event.getAction() == MotionEvent.ACTION_UP)
						        {
	        					        if (mAlternativeInput)
	        					        {
	        					        	// In alternative input, releasing on the number
	        					        	// already chosen toggles it off; any other number
	        					        	// becomes the chosen one.
	        					        	if (mSelectedControl == mSudokuView.m_alternativeInput_NumberSelected)
	        					        	{
	        					        		mSelectedControl = -1;
	        					        		mSudokuView.m_alternativeInput_NumberSelected = -1;
	        									mSudokuView.refreshBoardState(false);
	        					        	}
	        					        	else
	        					        	{
	        									mSudokuView.m_alternativeInput_NumberSelected = mSelectedControl;
	        									mSudokuView.refreshBoardState(false);
	        					        	}
	            							
        				        	    	resetControls();
	        					        }
	        					        else
	        					        {
	        					        	// Drop the selection if numberSelected returns true,
	        					        	// or if the index is out of range.
	        					        	if ((mSelectedControl >= 9) || mSudokuView.numberSelected(mSelectedControl+1))
	        					        	{
	        					        		mSelectedControl = -1;
	        					        		mSudokuView.m_alternativeInput_NumberSelected = -1;
	        									mSudokuView.refreshBoardState(false);
	        								}
	        					        	resetControls();
	        					        }
						        }
				                return true;	// consume the event
					        }
					        else
					        {
					        	// In alternative input the selection survives touches outside the
					        	// panel and the indicators are only redrawn. Otherwise lifting the
					        	// finger outside cancels the selection.
					        	if (mAlternativeInput)
					        	{
			        		        // hide all the selection indicators
					        		resetControls();
					        	}
					        	else
								{
									// hide all the selection indicators
									if ((mSelectedControl != -1) && (event.getAction() == MotionEvent.ACTION_UP))
									{
										mSelectedControl = -1;
										mSudokuView.m_alternativeInput_NumberSelected = -1;
										mSudokuView.refreshBoardState(false);
					                    resetControls();
									}
								}
					        }
			        	}
		        	}
				}
			    else if (mSudokuLayout.getReadyForPreview())
			    {
			        // pass it to the control UI
		            boolean processed = super.dispatchTouchEvent(event);
		            
		            if (!processed)
		            {
		    			// ok, so if that doesn't handle it...
			            if (mSudokuView != null)
			            {
			            	// ...start that puzzle running!
			                if (event.getAction() == MotionEvent.ACTION_DOWN)
			                {
			        			if (!mAnimatingPuzzle)
			        			{
			        				if (x>=mSudokuView.getLeft())
			        				{
					        			if (x<=mSudokuView.getRight())
					        			{
							        		// Only the lower half of the board, between its left
							        		// and right edges, starts the puzzle from preview.
							        		if (y>=(mSudokuView.getTop()+mSudokuView.getHeight()/2))
							        		{
								        		if (y<=mSudokuView.getBottom())
									        	{
								    		    	// A finished puzzle is set up again and its timer
								    		    	// reset before the transition, so "play" on a
								    		    	// completed board starts it fresh.
								    		    	if (mSudokuView.isGameOver())
								    		    	{
								    			    	mSudokuView.setUpNewGame(mCurrentDifficulty, mCurrentPuzzle, false, false, mStartWithFilledNotes);
								    		    		mSudokuView.resetTimer();
								    			    	mSudokuView.refreshBoardState(false);
								    				}
								    		    	
										    	mSoundManager.playSound(2);
										    	mSudokuLayout.startTransition(!mSudokuLayout.mInPreviewMode, false);
							
								                if (!mActionBarAlwaysShown)
								                {
								                	if (IsActionBarShowing())
								                	{
									                	HideActionBar();
								                	}
								                }
									        }
							        	}
						        	}
			        			}
		            		}
		                }
		            }
		            	// Swallow the event even when nothing used it, so preview touches never
		            	// fall through to the default dispatch below.
		            	return true;
		            }
		            
		            return processed;
			    }
			}
			break;
	    }
	    
        return super.dispatchTouchEvent(event);
    }
    
    boolean isGalaxyNote()
    {
    	// True only on release 4.1.2 with a 720 or 800 by 1280 screen, density 320 and a diagonal
    	// strictly between 5.1 and 6 inches.
    	if (Build.VERSION.RELEASE.equalsIgnoreCase("4.1.2"))
    	{
			if ((mScreenSize[0]==720) || (mScreenSize[0]==800))
			{
				if (mScreenSize[1]==1280)
				{
					if (mDensity==320)
					{
						if (diagonalInches>5.1)
						{
							if (diagonalInches<6)
							{
								return true;
							}
						}
					}
				}
			}
    	}
    	
    	return false;
    }
    
    public void jumpBackToPreview()
    {
    	// jumps out of solving mode, and back to preview
        if (mSudokuView.isGameOver())
        {
        	saveGame();

        	// Interstitial is only tried when leaving a finished puzzle, after it has been saved.
        	attemptShowInterstitial(false, false, false, 1);
        }
        
	    mSoundManager.playSound(3);
	    mSudokuLayout.startTransition(true, false);

        // Button label: reset for a finished puzzle, resume once a move has been made or time has
        // run, otherwise play.
        if (mSudokuView.isGameOver())
        {
        	((TextView)findViewById(R.id.Play_Puzzle)).setText(getString(R.string.reset_short));
        }
        else if ((mSudokuView.eng_getCurrentMoveInHistory() > 0) || (mSudokuView.mTimeIntoPuzzle > 0))
        {
        	((TextView)findViewById(R.id.Play_Puzzle)).setText(getString(R.string.resume));
        }
        else
        {
    		((TextView)findViewById(R.id.Play_Puzzle)).setText(getString(R.string.play));
        }

        InvalidateActionBar();
        // Not shown while a full screen ad is up.
        if (mActionBarAlwaysShown && !mFullScreenAdShowing)
        {
        	ShowActionBar(false);
        }
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
        switch (event.getKeyCode())
        {
		    case KeyEvent.KEYCODE_DPAD_DOWN:
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		    case KeyEvent.KEYCODE_DPAD_UP:
		    case KeyEvent.KEYCODE_DPAD_CENTER:
		    	// D-pad keys are consumed and do nothing.
		    	return true;
	    }
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Back acts on key down only. The matching UP is swallowed so one press isn't handled
            // twice.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
            	return true;
            }

		    if (findViewById(R.id.Sudoku_LinearLayout) != null)
		    {
		        // Back does nothing until the layout is in state 1.
		        if (((Sudoku_LinearLayout)findViewById(R.id.Sudoku_LinearLayout)).getLayoutState() != 1)
		        {
		            return true;
		        }
		    }
		    else if (findViewById(R.id.AIF_LinearLayout) != null)
		    {
		        if (((AIF_LinearLayout)findViewById(R.id.AIF_LinearLayout)).getLayoutState() != 1)
		        {
		            return true;
		        }
		    }

            // While solving, back returns to the preview instead of leaving.
            if (mAppState == 4 && !mSudokuLayout.mInPreviewMode)
            {
            	jumpBackToPreview();
            	return true;
            }

            // leave
            if (isInterstitialReadyToShow())
            {
            	// With an interstitial ready, back is ignored while the full screen ad is showing.
            	if (!mFullScreenAdShowing)
            	{
	        		if (testLeaveGame(-1))
	        		{
	        			changeCurrentStage_Request(-1, true);
	        		}
            	}
            }
            else
            {
        		if (testLeaveGame(-1))
        		{
        			changeCurrentStage_Request(-1, true);
        		}
            }
        	
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Volume changes on down and on repeats. UP is consumed so the system volume isn't
            // changed as well.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
            	if (mSoundManager != null)
            	{
            		mSoundManager.increaseVolume();
            	}
            }

        	return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
            	if (mSoundManager != null)
            	{
            		mSoundManager.decreaseVolume();
            	}
            }

        	return true;
        }

        return super.dispatchKeyEvent(event);
    }
    
}
