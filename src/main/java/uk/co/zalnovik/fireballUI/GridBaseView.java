/*
 * Provides an abstract Android View that fits a grid of squares to the screen, draws each square
 * in layers from a cache of pre-sized bitmaps, turns touches into select-and-drag calls, and runs
 * timed animations on the squares. defineGrid builds the square array, then onSizeChanged sizes
 * and positions the squares and empties the bitmap cache, and the load methods refill that cache
 * and store slot indexes on the squares for onDraw to use. The setupAnimation methods configure
 * shared animation fields and a Handler then calls animationUpdate once per frame; each call
 * moves, fades or swaps images on every square flagged beingAnimated. Game rules live in the
 * abstract hooks, which the touch code and finished animations call, and viewAccessMode, shared by
 * both paths, decides whether touches or animation frames are acted on.
 */
package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Subclasses supply the bitmap cache size, the game hooks and the board refresh; defineGrid must
 * run before any method that walks gridDefinition, since only onDraw checks it for null.
 */
public abstract class GridBaseView extends View {
	
	/**
	 * Holds a square id, or a floater type id when mFloaterTypeBasedMovement is set; -1 means
	 * nothing is highlighted.
	 */
	public short mHighlightedID = -1;

	protected boolean mPieceSelected = false;

	/**
	 * When true, touching a piece selects and animates every square holding the same floater type,
	 * not only the touched square.
	 */
	protected boolean mFloaterTypeBasedMovement = false;
	
	/**
	 * Pointer position recorded when a piece was selected, before any drag shift is applied.
	 */
	protected short mDragStartX;
	protected short mDragStartY;

	public static final int INVALID_POINTER_ID = -1;

	/**
	 * Id of the pointer that started the current gesture on the multi-touch path; moves are read
	 * from this pointer only.
	 */
	protected int mActivePointerId = INVALID_POINTER_ID;

	protected int m_movesMadeThisDrag = 0;		// Moves made during the current drag
	
	/**
	 * Only MODE_GAMEPLAY lets touches through; MODE_ANIMATING runs animation frames, and in
	 * MODE_LOCKED animationUpdate does nothing, so a running animation stops rescheduling.
	 */
	static public final int MODE_GAMEPLAY = 0;
	static public final int MODE_ANIMATING = 1;
	static public final int MODE_LOCKED = 2;
	
	/**
	 * Values of m_animationType; each matches the MESSAGE_ANIMATION_COMPLETE_* value sent to the
	 * activity when that animation ends.
	 */
	public static final int ANIMATION_MOVE = 0;
	public static final int ANIMATION_FRAME = 1;
	public static final int ANIMATION_FRAME_BASE = 1;
	/**
	 * Values of m_animateFrameType, a separate setting from the animation type, naming which image
	 * layer a frame or alpha animation changes.
	 */
	public static final int ANIMATION_FRAME_FLOATER = 0;
	public static final int ANIMATION_FRAME_HIGHLIGHT = 2;
	public static final int ANIMATION_FRAME_EXTRA = 3;
	public static final int ANIMATION_ALPHA = 2;
	public static final int ANIMATION_MOVE_DROP = 4;
	public static final int ANIMATION_CUSTOM = 3;
	
	/**
	 * The first five share values with the ANIMATION_* types, because the completion message uses
	 * m_animationType as its what field; MESSAGE_REFRESH is only used by RefreshHandler.
	 */
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE = 0;
	public static final int MESSAGE_ANIMATION_COMPLETE_FRAME = 1;
	public static final int MESSAGE_ANIMATION_COMPLETE_ALPHA = 2;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_DROP = 4;
	public static final int MESSAGE_ANIMATION_COMPLETE_CUSTOM = 3;
	public static final int MESSAGE_REFRESH = 5;
	
	/**
	 * A passive animation runs while touches are still accepted and, when done, neither makes a
	 * move nor notifies the activity.
	 */
	protected boolean m_animationPassive;
	protected int m_animationType;
	protected int m_animateFrameType;
	protected int m_animateFrameRepeats;
	/**
	 * Delay in milliseconds between animation frames, passed to RefreshHandler.sleep.
	 */
	protected long m_animationFrameTime = 20;
	/**
	 * Flipped between +1 and -1 on each repeat; only the alpha animation reads it, to run its fade
	 * backwards.
	 */
	protected int m_animationDirection;
	/**
	 * Frame counter and its limit; frame and alpha setups start the counter at -1 so their
	 * immediate first update shows frame 0.
	 */
	protected int m_animateMoveIntervalsPassed;
	protected int m_animateMoveIntervalsMax;
	protected int m_animateMoveStartShiftX;
	protected int m_animateMoveStartShiftY;
	protected int m_animateMoveEndShiftX;
	protected int m_animateMoveEndShiftY;
	/**
	 * Drawable ids shown in turn by a frame animation, indexed by counter plus each square's
	 * frameAnimOffset.
	 */
	protected int[] m_animateFrameDrawableIDs;
	protected int m_animateAlphaStart;
	protected int m_animateAlphaEnd;
	/**
	 * Drop shift grows with the square of (frames passed times this value), so larger values fall
	 * faster.
	 */
	protected float m_animateMoveDropSpeedScaler;
	public static final int ANIMATION_MAX_FRAMES = 20; 
	public static final int FRAMES_OF_PIECE_ANIM = 15;
	protected Handler mActivityHandler;

	
	protected int viewAccessMode = MODE_GAMEPLAY;
	
	protected boolean mViewInitialised = false;
	public boolean hasViewBeenInitialised() {
		return mViewInitialised;
	}
	
	protected int mControlWidth = 0;
	protected int mControlHeight = 0;

	/**
	 * True once onSizeChanged has stored a width, which only happens after the subclass has set
	 * mViewInitialised.
	 */
	public boolean getSizeSet() {
		return mControlWidth != 0;
	}

	protected short mCurrentPointerX = 0;
	protected short mCurrentPointerY = 0;
	protected long mCurrentPointerTime = 0;
    protected float mCurrentPointerPressure = 0;

	protected boolean mRotate90Degrees;
	
	protected boolean mDraggingAllowed = true;

	/**
	 * When true, a piece that is not a legal drag target stays selected after the touch down.
	 */
	protected boolean mKeepSelectionAfterPointerPress = false;

	/**
	 * When true, a passive animation calls refreshBoardState once its frames are used up.
	 */
	protected boolean mAutoRefreshAfterPassiveAnim = false;
	
	/**
	 * Returned from onTouchEvent whenever input is ignored; false makes Android stop sending the
	 * rest of that gesture to this view.
	 */
	protected boolean mTouchBooleanOnConsume = true;
	
	/**
	 * Percent position (0 to 99) of the last hit inside its square, written by
	 * getSquareFromPointer.
	 */
	protected short m_selectionPctX;
	protected short m_selectionPctY;

	/**
	 * Pixel size of the whole grid, summed from square sizes in refreshGridPositions; the
	 * background and foreground bitmaps take this size.
	 */
	protected int mGridWidth = 0;
	protected int mGridHeight = 0;

	/**
	 * Number of filled slots in the bitmap cache; slots 0 to mBitmapCount-1 hold bitmaps.
	 */
	protected short mBitmapCount = 0;
	public abstract int getMaxBitmaps();
	
	/**
	 * Parallel arrays indexed by cache slot. The subclass's getMaxBitmaps runs here during
	 * construction, before the subclass's own fields are initialised, so its result must not
	 * depend on them.
	 */
	protected Bitmap[] mBitmapArray = new Bitmap[getMaxBitmaps()];
	protected int[] mDrawableRefArray = new int[getMaxBitmaps()];
	protected short[] mSquareTypeRefArray = new short[getMaxBitmaps()];
	
	/**
	 * Full-grid layers, each loaded once and drawn under (backgrounds) or over (foreground) every
	 * square.
	 */
	protected Bitmap mBitmapBackground = null;
	protected Bitmap mBitmapBackground2 = null;
	protected Bitmap mBitmapForeground = null;
	
	protected final Paint mPaint = new Paint();

	public GridBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Stores the Handler that receives animation completion messages; it must be set before a
	 * non-passive animation finishes, since animationUpdate sends to it.
	 */
	public void InitGridBaseView(Handler activityHandler) {
		mActivityHandler = activityHandler;
	}

	/**
	 * Stops pending frames and resets drag state first, because that step still needs the grid and
	 * handler, then drops the handler and recycles the bitmaps.
	 */
	public void cleanUpGridBaseView() {
		clearAllDraggingAndAnimation();
		handlerCleanUp();
		clearAllBitmaps();
		mActivityHandler = null;
	}
	
	
	/**
	 * Once this runs the refresh handler is null and nothing in this class recreates it, so later
	 * setupAnimation calls set state but never schedule a frame.
	 */
	public void handlerCleanUp() {
		if (mRedrawHandler != null) {
			mRedrawHandler.removeCallbacksAndMessages(null);
			mRedrawHandler = null;
		}
	}
	
	/**
	 * Built during construction, so it delivers messages on the looper of the thread that created
	 * the view.
	 */
	protected RefreshHandler mRedrawHandler = new RefreshHandler();
	
    public void setViewAccessMode(int mode) {
    	viewAccessMode = mode;
    }
    
    public int getViewAccessMode() { return viewAccessMode; }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Nothing is laid out until the subclass marks the view initialised; a size change before
    	// that is not stored.
    	if (mViewInitialised) {
	    	mControlWidth = w;
	    	mControlHeight = h;
	    	mRotate90Degrees = false;	// Default to normal rotation.  Overriders can change this later on during the onSizeChangedSpecific()
	    	this.setFocusable(true);
	    	
	    	// Runs before layout so a subclass can set mRotate90Degrees, which
	    	// refreshGridPositions reads.
	    	onSizeChangedSpecific(w, h);
	    	
	    	this.refreshGridPositions(w, h);
	    	
	    	// Runs after positions are set and the bitmap cache was emptied by
	    	// refreshGridPositions, so images loaded now are rasterised at the new square sizes.
	    	refreshBoardState(false);
    		
    	}
    }
    
    public abstract void onSizeChangedSpecific(int w, int h);
	
    /**
     * Linear search in row-major order; with duplicate ids the first match wins, and an unknown id
     * gives null.
     */
    public GridSquareBase getSquare(int squareID) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				if (gridDefinition[y][x].id == squareID)
					return gridDefinition[y][x];
			}
		}
		return null;
	}
	
	
    /**
     * Bounds-checked lookup by row y and column x; works with rows of different lengths and
     * returns null outside the grid.
     */
    public GridSquareBase getSquareFromGridPos(int x, int y) {
		if (y < gridDefinition.length && y >= 0) {
			if (x < gridDefinition[y].length && x >= 0) {
				return gridDefinition[y][x];
			}
		}
		return null;
	}

	/**
	 * Rows of squares, built by defineGrid; rows may differ in length, but layout reads row
	 * heights from column 0 and column widths from row 0.
	 */
	protected GridSquareBase[][] gridDefinition;

    /**
     * Applies one shift to every animated square and repaints the union of their old and new
     * rectangles. The 9999 and 0 seeds are replaced by the first square's bounds; for example a
     * square at posX 100, width 50, moving from shift 0 to 20 invalidates x 100 to 170.
     */
    public void setDragShift(int x, int y) {
		int left = 9999;
		int top = 9999;
		int right = 0;
		int bottom = 0;	
		
		for (int i=0; i < gridDefinition.length; i++) {
			for (int j=0; j < gridDefinition[i].length; j++) {
				if (gridDefinition[i][j].beingAnimated) {
					// Calculate the old bounds of this square (otherwise an animated piece sliding one square will leave a trail)
					if (gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX < left)
						left = gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX;
					if (gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY < top)
						top = gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY;
					if (gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX + gridDefinition[i][j].sizeX > right)
						right = gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX + gridDefinition[i][j].sizeX;
					if (gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY + gridDefinition[i][j].sizeY > bottom)
						bottom = gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY + gridDefinition[i][j].sizeY;
					
					// The shift is stored as a short, so values outside -32768..32767 wrap.
					gridDefinition[i][j].floaterShiftX = (short)x;
					gridDefinition[i][j].floaterShiftY = (short)y;
					
					if (gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX < left)
						left = gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX;
					if (gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY < top)
						top = gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY;
					if (gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX + gridDefinition[i][j].sizeX > right)
						right = gridDefinition[i][j].posX + gridDefinition[i][j].floaterShiftX + gridDefinition[i][j].sizeX;
					if (gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY + gridDefinition[i][j].sizeY > bottom)
						bottom = gridDefinition[i][j].posY + gridDefinition[i][j].floaterShiftY + gridDefinition[i][j].sizeY;
				}
			}
		}
		// Invalidate just the small rectangular area where the piece actually is, to reduce the amount of time spent drawing:-
		invalidate(left, top, right, bottom);
	}
    
    /**
     * Same old-plus-new repaint as setDragShift for one square; a zero shift is skipped unless
     * blank is true, which lets the final drop frame redraw a square snapped back to its resting
     * shift.
     */
    public void setDragShift_Single(GridSquareBase gs, int x, int y, boolean blank) {		// blank forces the update even with a zero shift
    	if (gs.beingAnimated) {
    		if ((x != 0 || y != 0 || (x != 0 && y != 0) || blank)) {

    			int left = 9999;
    			int top = 9999;
    			int right = 0;
    			int bottom = 0;	

    			
    			// Calculate the old bounds of this square (otherwise an animated piece sliding one square will leave a trail)
    			if (gs.posX + gs.floaterShiftX < left)
    				left = gs.posX + gs.floaterShiftX;
    			if (gs.posY + gs.floaterShiftY < top)
    				top = gs.posY + gs.floaterShiftY;
    			if (gs.posX + gs.floaterShiftX + gs.sizeX > right)
    				right = gs.posX + gs.floaterShiftX + gs.sizeX;
    			if (gs.posY + gs.floaterShiftY + gs.sizeY > bottom)
    				bottom = gs.posY + gs.floaterShiftY + gs.sizeY;
    			
    			// Now to calculate the new bounds
    			gs.floaterShiftX = (short)x;
    			gs.floaterShiftY = (short)y;
    			
    			if (gs.posX + gs.floaterShiftX < left)
    				left = gs.posX + gs.floaterShiftX;
    			if (gs.posY + gs.floaterShiftY < top)
    				top = gs.posY + gs.floaterShiftY;
    			if (gs.posX + gs.floaterShiftX + gs.sizeX > right)
    				right = gs.posX + gs.floaterShiftX + gs.sizeX;
    			if (gs.posY + gs.floaterShiftY + gs.sizeY > bottom)
    				bottom = gs.posY + gs.floaterShiftY + gs.sizeY;
    			
						// Invalidate just the small rectangular area where the piece actually is, to reduce the amount of time spent drawing:-
						invalidate(left, top, right, bottom);
    		}
    	}
	}
    
    public abstract void postAnimationRefreshBoardState(boolean isHumanMove);

	/**
	 * Advances the current animation by one frame and schedules the next one. Each call either
	 * restarts a repeating animation, finishes a completed one, or increments the frame counter
	 * and applies the frame for m_animationType.
	 */
	public void animationUpdate() {
		// Passive animations run in gameplay mode; an animation in any other mode combination
		// returns without rescheduling, which ends it.
		if (viewAccessMode == MODE_ANIMATING || (viewAccessMode == MODE_GAMEPLAY && m_animationPassive)) {

			// Advance animation
			boolean allowRepeat = false;
			// Move animations never repeat. For others, -1 repeats forever and a positive count is
			// used up one per repeat; resetting the counter to -1 lets the increment below start
			// the next pass at frame 0.
			if (m_animateMoveIntervalsPassed >= m_animateMoveIntervalsMax && m_animationType != ANIMATION_MOVE) {
				if (m_animateFrameRepeats == -1) {		// Repeat forever
					allowRepeat = true;
				} else if (m_animateFrameRepeats > 0) {		// Repeat N times
					allowRepeat = true;
					m_animateFrameRepeats--;
				}
				
				if (allowRepeat) {
					m_animateMoveIntervalsPassed = -1;
					m_animationDirection *= -1;	// +1 or -1
				}
			}
			
			// Reached one update after the last frame was drawn. Nothing is rescheduled on this
			// path, so the animation stops unless a hook starts another.
			if (m_animateMoveIntervalsPassed >= m_animateMoveIntervalsMax) {
				if (m_animationPassive) {	// Don't send a message afterwards, just leave it where it is
					if (mAutoRefreshAfterPassiveAnim)
						refreshBoardState(false);
				} else {
					// Make the move, then request the next animation.  If there is none, notify the activity and finish off
					gameSpecificMakeMove(false);
					// A true result means the subclass set up a further animation, so the mode
					// stays as it is and the activity is not told yet.
					if (!gameSpecificGetNextAnimation()) {
						 // The message's what field is the animation type, which equals the
						 // matching MESSAGE_ANIMATION_COMPLETE_* constant.
						 mActivityHandler.sendMessage(mActivityHandler.obtainMessage(m_animationType));

						viewAccessMode = MODE_GAMEPLAY;
						postAnimationRefreshBoardState(false);
						
					}
				}
			} else {

				// Move and drop setups start the counter at 0, so their first drawn frame is 1;
				// frame and alpha setups start at -1 and first draw frame 0.
				m_animateMoveIntervalsPassed++;
	
				if (m_animationType == ANIMATION_MOVE) {
					// Sine ease in and out from 0 to 1. With a limit of 4 frames the multiples are
					// about 0.15, 0.5, 0.85 and 1.0, so an end shift of 100 gives 14, 50, 85 and
					// 100 pixels added to the start shift.
					double multiple = (Math.sin((float)m_animateMoveIntervalsPassed * Math.PI / (float) m_animateMoveIntervalsMax - Math.PI / 2.0) + 1.0 ) / 2.0;
					int xt = (int)((float)m_animateMoveEndShiftX * multiple);
					int yt = (int)((float)m_animateMoveEndShiftY * multiple);
					// Clamp so a rounding result never goes past the end shift.
					if (Math.abs(xt) > Math.abs(m_animateMoveEndShiftX))
						xt = m_animateMoveEndShiftX;
					if (Math.abs(yt) > Math.abs(m_animateMoveEndShiftY))
						yt = m_animateMoveEndShiftY;
					setDragShift(m_animateMoveStartShiftX + xt, m_animateMoveStartShiftY + yt);
					
				} else if (m_animationType == ANIMATION_MOVE_DROP) {
					boolean allComplete = true;		// Set to false while any animated square is still dropping
					int pixelDragDist;
					for (int y = 0; y < gridDefinition.length; y++) {
						for (int x = 0; x < gridDefinition[y].length; x++) {
							if (gridDefinition[y][x].beingAnimated) {
								// A positive frameAnimOffset holds a square back that many frames
								// before it starts to fall, which staggers a column of pieces.
								int frameIntervalsPassed = (m_animateMoveIntervalsPassed - gridDefinition[y][x].frameAnimOffset);
								if (frameIntervalsPassed < 0)
									frameIntervalsPassed = 0;
								
								float multiple = frameIntervalsPassed * m_animateMoveDropSpeedScaler;
								// Quadratic fall: with start 0, end 100 and speed 2 the shift is
								// 4, 16, 36, 64, then 100 reaches the end and the square is
								// snapped there.
								pixelDragDist = m_animateMoveStartShiftY + (int)(multiple * multiple);
								if (pixelDragDist < m_animateMoveEndShiftY) {
									allComplete = false;
									setDragShift_Single(gridDefinition[y][x], m_animateMoveStartShiftX, pixelDragDist, false);
								} else {
									setDragShift_Single(gridDefinition[y][x], m_animateMoveStartShiftX, m_animateMoveEndShiftY, true);	// Wipe out any sub-pixel dragging
								}
							}
						}
					}
					// Jumping the counter to the limit makes the next update take the completion
					// path at once, instead of waiting the 10000 frames set as the limit.
					if (allComplete) {
						// Finish the drop on the next update
						m_animateMoveIntervalsPassed = m_animateMoveIntervalsMax;
					}
					
					
				} else if (m_animationType == ANIMATION_FRAME) {
					for (int y = 0; y < gridDefinition.length; y++) {
						for (int x = 0; x < gridDefinition[y].length; x++) {
							if (gridDefinition[y][x].beingAnimated) {
								// Unlike the drop, offsets add here, so a negative offset delays a
								// square; indexes outside the array load nothing and the last
								// image shown stays.
								int index = m_animateMoveIntervalsPassed + gridDefinition[y][x].frameAnimOffset;
								if (index >= 0 && index < m_animateFrameDrawableIDs.length) {
									if (m_animateFrameType == ANIMATION_FRAME_BASE) {
										loadBaseImage(gridDefinition[y][x].id, m_animateFrameDrawableIDs[index]);
									} else if (m_animateFrameType == ANIMATION_FRAME_HIGHLIGHT) {
										loadHighlightImage(gridDefinition[y][x].id, m_animateFrameDrawableIDs[index]);
									} else {
										// Floater
										loadFloaterImage(gridDefinition[y][x].id, m_animateFrameDrawableIDs[index], (short)0);
									}
								}
							}
						}
					}
					
				} else if (m_animationType == ANIMATION_ALPHA) {
					
					// Linear fade: from 0 to 255 over 5 frames gives 0, 51, 102, 153, 204, 255;
					// with direction -1 the same frames give 255 down to 0.
					int distance = (int)((float)m_animateMoveIntervalsPassed * (float)(m_animateAlphaEnd - m_animateAlphaStart) / (float)m_animateMoveIntervalsMax);
					if (m_animationDirection == -1) {
						distance = (m_animateAlphaEnd - m_animateAlphaStart) - distance;		// Running backwards
					}
					short fadeF = (short)(m_animateAlphaStart + distance);
					
					for (int y = 0; y < gridDefinition.length; y++) {
						for (int x = 0; x < gridDefinition[y].length; x++) {
							if (gridDefinition[y][x].beingAnimated) {
								// Anything other than base or extra fades the floater
								if (m_animateFrameType == ANIMATION_FRAME_BASE) {
									gridDefinition[y][x].baseAlpha = fadeF;
								} else if (m_animateFrameType == ANIMATION_FRAME_EXTRA) {
									gridDefinition[y][x].extraAlpha = fadeF;
								} else {
									gridDefinition[y][x].floaterAlpha = fadeF;
								}
								invalidate(gridDefinition[y][x].posX, gridDefinition[y][x].posY, gridDefinition[y][x].posX + gridDefinition[y][x].sizeX, gridDefinition[y][x].posY + gridDefinition[y][x].sizeY);
							}
						}
					}

				}

				// Reschedules only while frames remain; completion paths above return without
				// calling sleep.
				if (mRedrawHandler != null) {
					mRedrawHandler.sleep(m_animationFrameTime);
				}
			}
		}
	}
	
				
	/**
	 * Clears the previous highlight before the hit test, so a miss leaves nothing selected. A
	 * square is selectable only while it holds a floater type other than -1; a hit marks it (or
	 * its floater group) animated and repaints it at zero shift.
	 */
	public boolean selectPieceFromPointer(short x, short y) {

		if (isGameOver()) {
			return false;
		}
	
		mHighlightedID = -1;
		mPieceSelected = false;

		GridSquareBase gs = getSquareFromPointer(x, y);
		if (gs != null && gs.floaterTypeID != -1) {
			// The highlight id here is a floater type, not a square id, and is what
			// gameSpecificIsLegalDragTarget later receives.
			if (mFloaterTypeBasedMovement) {
				mHighlightedID = gs.floaterTypeID;
				setBeingAnimated_FloatType(mHighlightedID);
			} else {
				mHighlightedID = gs.id;
				setBeingAnimated_SquareID(mHighlightedID);
			}
			
			m_movesMadeThisDrag = 0;
			mPieceSelected = true;
			mDragStartX = x;
			mDragStartY = y;
			setDragShift(0, 0);
			return true;
		}		
		return false;
	}

	protected boolean mHasFocus;

	/**
	 * Focus decides whether getRenderHighlights draws the highlight, so the whole view is
	 * repainted when it changes.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// The Dpad will only show highlighted square if !isInTouchMode() && getRenderHighlights()
		mHasFocus = focused;
		
		invalidate();
	}
	
    /**
     * Only flips selection while a piece is highlighted; otherwise the current state is returned
     * unchanged.
     */
    public boolean toggleSelectPiece() {
		if (mHighlightedID >= 0)
			mPieceSelected = !mPieceSelected;

		return mPieceSelected;
    }

	
	public void setBeingAnimated_SquareID(int squareID) {
	    GridSquareBase gs = getSquare(squareID);
		if (gs != null) {
			gs.beingAnimated = true;
		}
	}

	/**
	 * Offset is stored as a short; drop animations subtract it from the frame counter while frame
	 * animations add it.
	 */
	public void setFrameAnimOffset_SquareID(int squareID, int offset) {
	    GridSquareBase gs = getSquare(squareID);
		if (gs != null) {
			gs.frameAnimOffset = (short) offset;
		}
	}
	
	/**
	 * Clears every other square's animated flag first, so only the group of this floater type
	 * moves.
	 */
	public void setBeingAnimated_FloatType(short floaterTypeID) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].beingAnimated = false;
				if (gridDefinition[y][x].floaterTypeID == floaterTypeID)
					gridDefinition[y][x].beingAnimated = true;
			}
		}
	}
	public void clearBeingAnimated() {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].beingAnimated = false;
			}
		}
	}
	
	/**
	 * Cancels the pending frame, so any running animation stops where it is, and puts every square
	 * back at zero shift. Squares that had moved are marked for redraw. It changes neither
	 * viewAccessMode nor mHighlightedID; callers reset those themselves.
	 */
	public void clearAllDraggingAndAnimation() {
		if (mRedrawHandler != null) {
			mRedrawHandler.removeCallbacksAndMessages(null);
		}
		m_movesMadeThisDrag = 0;
		mPieceSelected = false;
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				if (gridDefinition[y][x].beingAnimated || gridDefinition[y][x].floaterShiftX != 0 || gridDefinition[y][x].floaterShiftY != 0) {
					gridDefinition[y][x].needsRendering = true;
				}
				gridDefinition[y][x].beingAnimated = false;
				gridDefinition[y][x].floaterShiftX = 0;
				gridDefinition[y][x].floaterShiftY = 0;
			}
		}
		invalidate();
	}
	
	/**
	 * Hit test uses each square's resting rectangle, ignoring drag shift; the right and bottom
	 * edges are exclusive, so a shared edge belongs to the next square.
	 */
	public GridSquareBase getSquareFromPointer(short x, short y) {
		m_selectionPctX = 0;
		m_selectionPctY = 0;
		
		for (int i=0; i < gridDefinition.length; i++) {
			for (int j=0; j < gridDefinition[i].length; j++) {
				if (x >= gridDefinition[i][j].posX && x < gridDefinition[i][j].posX + gridDefinition[i][j].sizeX) {
					if (y >= gridDefinition[i][j].posY && y < gridDefinition[i][j].posY + gridDefinition[i][j].sizeY) {
						int xx = x - gridDefinition[i][j].posX;
						int yy = y - gridDefinition[i][j].posY;
						// For a square at posX 100, width 40, a touch at x 130 gives 30 * 100 / 40
						// = 75.
						m_selectionPctX = (short)(xx * 100 / gridDefinition[i][j].sizeX);
						m_selectionPctY = (short)(yy * 100 / gridDefinition[i][j].sizeY);
						return gridDefinition[i][j];
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Same row-major search as getSquare, taking a short id.
	 */
	public GridSquareBase getSquareOfSquareID(short squareID) {
		for (int i=0; i < gridDefinition.length; i++) {
			for (int j=0; j < gridDefinition[i].length; j++) {
				if (gridDefinition[i][j].id == squareID)
					return gridDefinition[i][j];
			}
		}
		return null;
	}
	
	/**
	 * Returns the first square in row-major order holding this floater type, or null when none
	 * does.
	 */
	public GridSquareBase getSquareOfFloaterID(short floaterID) {
		for (int i=0; i < gridDefinition.length; i++) {
			for (int j=0; j < gridDefinition[i].length; j++) {
				if (gridDefinition[i][j].floaterTypeID == floaterID)
					return gridDefinition[i][j];
			}
		}
		return null;
	}
	
	// Used for fade in or fade out, started and ended with an alpha
	public void setupAnimation_Alpha(int startAlpha, int endAlpha, int frameType, int frames, int newRepeats, int timeMS, boolean passive) {
		
		// Passive fades leave touches enabled; non-passive ones block touches until the fade and
		// any following animations finish.
		m_animationPassive = passive;
		if (passive)
			viewAccessMode = MODE_GAMEPLAY;
		else
			viewAccessMode = MODE_ANIMATING;
		
		m_animationType = ANIMATION_ALPHA;
		m_animateFrameType = frameType;	// Base, Floater or Extra
		m_animationFrameTime = timeMS;
		m_animateFrameRepeats = newRepeats;
		
		m_animationDirection = 1;
		// Counter starts at -1 and animationUpdate is called at once, so the start alpha is
		// applied straight away rather than after one frame delay.
		m_animateMoveIntervalsPassed = -1;
		m_animateMoveIntervalsMax = frames;
		m_animateAlphaStart = startAlpha;
		m_animateAlphaEnd = endAlpha;
		
		animationUpdate();
	}
	
	// Used for frame animations, like sprites
	public void setupAnimation_Frame(int[] drawableIDsArray, int frameDelay, int frameType, int newRepeats, int timeMS, boolean passive) {
	
		m_animationPassive = passive;
		if (passive)
			viewAccessMode = MODE_GAMEPLAY;
		else
			viewAccessMode = MODE_ANIMATING;
		
		m_animationType = ANIMATION_FRAME;
		m_animateFrameType = frameType;	// Base, Floater or Highlight
		m_animationFrameTime = timeMS;
		m_animateFrameRepeats = newRepeats;

		// The immediate animationUpdate below shows frame index 0 (plus each square's offset)
		// without waiting for the handler.
		m_animateMoveIntervalsPassed = -1;
		m_animateMoveIntervalsMax = (drawableIDsArray.length - 1) + frameDelay;	// With 2 frames we want 1 intervals passed before it finishes and 1 frameDelay before it starts
		m_animateFrameDrawableIDs = drawableIDsArray;
		
		animationUpdate();
	}


	// Moves the animated squares from a start shift to an end shift
	public void setupAnimation(int startX, int startY, int endX, int endY, int numberOfFrames, int timeMS) {
		// Sets a non-passive sliding move of all squares already marked beingAnimated; the end
		// values are offsets added to the start shift, not absolute positions.
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE;
		m_animationFrameTime = timeMS;
		m_animateMoveIntervalsPassed = 0;
		m_animateFrameRepeats = 0;
		m_animateMoveStartShiftX = startX;
		m_animateMoveStartShiftY = startY;
		m_animateMoveEndShiftX = endX;
		m_animateMoveEndShiftY = endY;
		m_animateMoveIntervalsMax = numberOfFrames;
		// At least 2 frames, so the sine ease always has a midpoint and the divisor is never zero.
		if (m_animateMoveIntervalsMax <= 1)
			m_animateMoveIntervalsMax = 2;
		
		// React to animation straight away
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}
	}
	
	// Move from square to square
	public void setupAnimation_Auto(int squareIDfrom, int squareIDto, int numberOfFrames, int timeMS) {
		// The source square is marked animated before the null checks, so with an unknown target
		// it stays flagged but no animation is started.
		setBeingAnimated_SquareID(squareIDfrom);
		GridSquareBase gsFrom = getSquare(squareIDfrom);
		GridSquareBase gsTo = getSquare(squareIDto);
		if (gsFrom != null && gsTo != null) {

			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE;
			m_animationFrameTime = timeMS;
			m_animateMoveIntervalsPassed = 0;
			m_animateFrameRepeats = 0;
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			// Shift equals the pixel distance between the two squares, so the piece ends drawn
			// exactly over the target square.
			m_animateMoveEndShiftX = gsTo.posX - gsFrom.posX;
			m_animateMoveEndShiftY = gsTo.posY - gsFrom.posY;
			m_animateMoveIntervalsMax = numberOfFrames;
			if (m_animateMoveIntervalsMax <= 1)
				m_animateMoveIntervalsMax = 2;
			
			// React to animation straight away
			if (mRedrawHandler != null) {
				mRedrawHandler.sleep(m_animationFrameTime);
			}
		}
	}

	
	/**
	 * Sets a non-passive gravity drop of all animated squares; it finishes when every square's
	 * shift reaches endY, not after a fixed frame count.
	 */
	public void setupAnimation_Drop(int startX, int startY, int endX, int endY, float speed, int timeMS) {
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_DROP;
		m_animationFrameTime = timeMS;
		m_animateMoveIntervalsPassed = 0;
		m_animateFrameRepeats = 0;
		m_animateMoveStartShiftX = startX;
		m_animateMoveStartShiftY = startY;
		m_animateMoveEndShiftX = endX;
		m_animateMoveEndShiftY = endY;
		m_animateMoveIntervalsMax = 10000;	// Will instead go until all pieces end up at or past the endY shift.

		m_animateMoveDropSpeedScaler = speed;
		
		// React to animation straight away
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}
	}

	
	// Drop from square to square
	public void setupAnimation_Drop_Auto(int squareIDfrom, int squareIDto, float speed, int timeMS) {
		// As with setupAnimation_Auto, the source flag is set even when one of the ids is unknown
		// and nothing is started.
		setBeingAnimated_SquareID(squareIDfrom);
		GridSquareBase gsFrom = getSquare(squareIDfrom);
		GridSquareBase gsTo = getSquare(squareIDto);
		if (gsFrom != null && gsTo != null) {

			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE_DROP;
			m_animationFrameTime = timeMS;
			m_animateMoveIntervalsPassed = 0;
			m_animateFrameRepeats = 0;
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			m_animateMoveEndShiftX = gsTo.posX - gsFrom.posX;
			m_animateMoveEndShiftY = gsTo.posY - gsFrom.posY;
			m_animateMoveIntervalsMax = 10000;	// Will instead go until all pieces end up at or past the endY shift.
			
			m_animateMoveDropSpeedScaler = speed;
			
			// React to animation straight away
			if (mRedrawHandler != null) {
				mRedrawHandler.sleep(m_animationFrameTime);
			}
		}
	}
	

	
	/**
	 * Game rules for the subclass: gameSpecificMakeMove commits the animated move, the drag hooks
	 * follow the pointer and finish on release.
	 */
	public abstract boolean gameSpecificMakeMove(boolean isHumanTurn);
	public abstract boolean gameSpecificIsLegalDragTarget(int squareID);
	public abstract int gameSpecificDragFunction(short dragX, short dragY);
	public abstract int gameSpecificFinishDrag(short releaseX, short releaseY);

	public abstract boolean gameSpecificGetNextAnimation();

	public abstract boolean isGameOver();

	/**
	 * Called by onSizeChanged after layout; it should reload square images, since the cache was
	 * emptied.
	 */
	public abstract void refreshBoardState(boolean isHumanMove);
	
	// Whether touch input is ignored once the game is over
    public boolean inputNotAllowInEndGame() { return true; }
	
    
	/**
	 * Inner handler holding a reference to this view; each refresh message runs one animation
	 * frame on the handler's looper.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_REFRESH) {
				animationUpdate();
			}
		}

		/**
		 * Removing the pending refresh first keeps at most one frame scheduled, so a new setup
		 * restarts the timer rather than doubling the frame rate.
		 */
		public void sleep(long delayMillis) {
			// Clear any existing message first
			this.removeMessages(MESSAGE_REFRESH);
			this.sendMessageDelayed(obtainMessage(MESSAGE_REFRESH), delayMillis);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		
		// Game-over input is dropped before any state is stored, unless a subclass overrides
		// inputNotAllowInEndGame to return false.
		if (isGameOver() && inputNotAllowInEndGame())
			return mTouchBooleanOnConsume;
		
		// Store these pressure things now, because we will return from this method in so many places
		mCurrentPointerTime = event.getEventTime();
	    mCurrentPointerPressure = event.getPressure();
	    
		// Touches during animation or lock are swallowed, returning mTouchBooleanOnConsume.
		if (viewAccessMode == MODE_GAMEPLAY) {
			
         	// Build.VERSION.SDK is a string, hence the parse; before ECLAIR only the
         	// single-pointer getX and getY path is used.
         	if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
         		// Multitouch API not available
         		mCurrentPointerX = (short) event.getX();
         		mCurrentPointerY = (short) event.getY();
         		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			clearAllDraggingAndAnimation();
            		if (!selectPieceFromPointer((short) event.getX(), (short) event.getY())) {
                		return mTouchBooleanOnConsume;		// Normally true, but can be set to false if you want hover for piece selection
            		}
        			// A piece that can be picked but not dragged is deselected at once, unless
        			// mKeepSelectionAfterPointerPress asks to keep it.
        			if (mDraggingAllowed && !gameSpecificIsLegalDragTarget(mHighlightedID) && !mKeepSelectionAfterPointerPress) {
        				clearAllDraggingAndAnimation();
        				mHighlightedID = -1;
        				mPieceSelected = false;
        			} 
         		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    				if (mPieceSelected && mHighlightedID >= 0) {
    					if (mDraggingAllowed)
    						gameSpecificDragFunction((short) event.getX(), (short) event.getY());
    					
    				}
         		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
    				if (mPieceSelected && mHighlightedID >= 0) {
    					if (mDraggingAllowed)
    						gameSpecificFinishDrag((short) event.getX(), (short) event.getY());
    					
    				}
         		}
         		
         		
         	} else {
	         	
	     		// On the multi-touch path a secondary finger lifting is handled as a full release
	     		// below.
	     		action = PointerAPIWrapper.getActionType(event);

	            mCurrentPointerX = (short) event.getX();
	            mCurrentPointerY = (short) event.getY();
	     	
	             // Ending the drag on any finger's release means the gesture cannot continue with
	             // the remaining fingers.
	             if (PointerAPIWrapper.isACTION_POINTER_UP_event(event)) {
	                 // If a "secondary" finger has just come up, we can act as if we
	                 // had gotten an ACTION_UP for this finger.
	                 action = MotionEvent.ACTION_UP;
	             }
	             
	             switch (action) {
	             case MotionEvent.ACTION_DOWN: {
	                 // Save the ID of this pointer
	                 mActivePointerId = PointerAPIWrapper.getPointerId(event, 0);
	
	
	                 // Every new gesture first cancels running drags and resets shifts, so a stale
	                 // drag never carries into the next selection.
	                 clearAllDraggingAndAnimation();
	                 if (!selectPieceFromPointer((short) event.getX(), (short) event.getY())) {
	                	 return mTouchBooleanOnConsume;		// Normally true, but can be set to false if you want hover for piece selection
	                 }
	                 if (mDraggingAllowed && !gameSpecificIsLegalDragTarget(mHighlightedID) && !mKeepSelectionAfterPointerPress) {
	                	 clearAllDraggingAndAnimation();
	                	 mHighlightedID = -1;
	                	 mPieceSelected = false;
	                 } 
	                 break;
	             }
	
	             case MotionEvent.ACTION_MOVE:
	                 // Moves are ignored once the pointer was released or cancelled, because the
	                 // active pointer id is INVALID_POINTER_ID then.
	                 if (mActivePointerId != INVALID_POINTER_ID) {
	                	 if (mPieceSelected && mHighlightedID >= 0) {
	                		 if (mDraggingAllowed) {
	                			 // Find the index of the active pointer and fetch its position
	                			 final int pointerIndex = PointerAPIWrapper.findPointerIndex(event, mActivePointerId);
	                			 // Reads the position of the pointer that started the gesture,
	                			 // which may not be index 0 once other fingers are down.
	                			 final float x = PointerAPIWrapper.getXFromIndex(event, pointerIndex);
	                			 final float y = PointerAPIWrapper.getYFromIndex(event, pointerIndex);
	                			 gameSpecificDragFunction(mCurrentPointerX = (short)x, mCurrentPointerY = (short)y);
	                		 }
	                	 }
	
	                	 // Full repaint on every move while a gesture is active, whether or not a
	                	 // piece is being dragged.
	                	 invalidate();
	                 }
	                 break;
	             case MotionEvent.ACTION_UP:
	             case MotionEvent.ACTION_CANCEL:
	                 // Release coordinates come from getX and getY, which report pointer index 0.
	                 mActivePointerId = INVALID_POINTER_ID;
	
	     			if (mPieceSelected && mHighlightedID >= 0) {
	    				if (mDraggingAllowed)
	    					gameSpecificFinishDrag((short) event.getX(), (short) event.getY());
    				} 
	     			break;
	             }
         	}
         	
         	// Gameplay touches are always consumed once processing gets this far, so the rest of
         	// the gesture keeps arriving.
         	return true;

		} else {
	        return mTouchBooleanOnConsume;
		}
	}

	
	/**
	 * Recycles every layer and cached bitmap. Square image indexes are not reset, so images must
	 * be loaded again before the squares are next drawn.
	 */
	public void clearAllBitmaps() {
		if (mBitmapBackground != null) {
			mBitmapBackground.recycle();
			mBitmapBackground = null;
		}
		if (mBitmapBackground2 != null) {
			mBitmapBackground2.recycle();
			mBitmapBackground2 = null;
		}
		if (mBitmapForeground != null) {
			mBitmapForeground.recycle();
			mBitmapForeground = null;
		}
		mBitmapCount = 0;

		// Reference arrays are set to -1 only for slots that held a bitmap, which keeps a stale
		// drawable id from matching a freed slot.
		for (int i=0; i < getMaxBitmaps(); i++) {
			if (mBitmapArray[i] != null) {
				mBitmapArray[i].recycle();
				mBitmapArray[i] = null;
				mDrawableRefArray[i] = -1;
				mSquareTypeRefArray[i] = -1;
			}
		}
	}
	
	/**
	 * Returns the cache slot for a drawable, rasterising it at the given square's size on first
	 * use. The cache key is the drawable id only, so squares sharing a drawable must be the same
	 * size. Gives -1 when the cache is full or the square id is unknown.
	 */
	public int getBitmapIndex(int squareID, int drawableID) {
		
		// Find a cache of this one, and return the index it's found
		for (int i=0; i < mBitmapCount; i++) {
			if (mDrawableRefArray[i] == drawableID) {
				return i;
			}
		}
		
		// Not already cached.  Add it otherwise return -1 if you can't
		if (mBitmapCount < getMaxBitmaps()) {
			
			GridSquareBase gs = getSquare(squareID);
			if (gs != null) {
			
			    Context context = getContext();
			    Resources res = context.getResources();
			    Drawable rawImage = res.getDrawable(drawableID);
		    	// ARGB_8888 keeps alpha, which the layer alphas in onDraw rely on.
		    	Bitmap bitmap = Bitmap.createBitmap(gs.sizeX, gs.sizeY, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(bitmap);
			    rawImage.setBounds(0, 0, gs.sizeX, gs.sizeY);
			    rawImage.draw(canvas);
				
		    	mBitmapArray[mBitmapCount] = bitmap;
		    	
		    	// Cache it so we can check
		    	mDrawableRefArray[mBitmapCount] = drawableID;
		    	
		    	mBitmapCount++;
		    	
		    	// The new slot is the last filled one, since slots are filled in order and never
		    	// freed singly.
		    	return mBitmapCount - 1;
			}
		}
		
		
		return -1;
	}
	
	/**
	 * Same cache as the square-based overload with an explicit size, so a drawable cached here at
	 * one size is returned at that size to every later caller.
	 */
	public int getBitmapIndex(int width, int height, int drawableID) {
		
		// Find a cache of this one, and return the index it's found
		for (int i=0; i < mBitmapCount; i++) {
			if (mDrawableRefArray[i] == drawableID) {
				return i;
			}
		}
		
		// Not already cached.  Add it otherwise return -1 if you can't
		if (mBitmapCount < getMaxBitmaps()) {
			
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
	    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bitmap);
		    rawImage.setBounds(0, 0, width, height);
		    rawImage.draw(canvas);
			
	    	mBitmapArray[mBitmapCount] = bitmap;
	    	
	    	// Cache it so we can check
	    	mDrawableRefArray[mBitmapCount] = drawableID;
	    	
	    	mBitmapCount++;
	    	
	    	return mBitmapCount - 1;
		}
		
		
		return -1;
	}
	
    /**
     * A drawable id of -1 clears the base layer; otherwise the square is repainted only when its
     * slot index changes.
     */
    public void loadBaseImage(int squareID, int drawableID) {
    	if (drawableID == -1) {
    		GridSquareBase gs = getSquare(squareID);
    		if (gs != null) {
				gs.baseImageID = -1;
				gs.needsRendering = true;
				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
    		}
    	} else {
	    	int index = getBitmapIndex(squareID, drawableID);
	    	if (index != -1) {
	    		GridSquareBase gs = getSquare(squareID);
	    		if (gs != null) {
	    			// Slot indexes are compared as shorts because the square stores them as
	    			// shorts.
	    			if (gs.baseImageID != (short)index) {
	    				gs.baseImageID = (short)index;
	    				gs.needsRendering = true;
	    				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
	    			}
	    		}
	    	}
    	}
    }

    /**
     * Setting a floater also sets its type, and a drawable of -1 clears both, so an empty square
     * can no longer be selected by touch.
     */
    public void loadFloaterImage(int squareID, int drawableID, short float_type) {
    	if (drawableID == -1) {
    		GridSquareBase gs = getSquare(squareID);
    		if (gs != null) {
				gs.floaterImageID = -1;
				gs.floaterTypeID = -1;
				gs.needsRendering = true;
				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
    		}
    	} else {
	    	int index = getBitmapIndex(squareID, drawableID);
	    	if (index != -1) {
	    		GridSquareBase gs = getSquare(squareID);
	    		if (gs != null) {
	    			// The frame animation passes type 0 here, so a square animated that way ends
	    			// with floaterTypeID 0.
	    			if (gs.floaterImageID != (short)index || gs.floaterTypeID != float_type) {
	    				gs.floaterImageID = (short)index;
	    				gs.floaterTypeID = float_type;
	    				gs.needsRendering = true;
	    				// A new floater image starts fully opaque, which undoes any earlier fade
	    				// on this square.
	    				gs.floaterAlpha = 255;
	    				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
	    			}
	    		}
	    	}
    	}
    }

    /**
     * A drawable of -1 clears the highlight layer; highlights are only drawn while
     * getRenderHighlights allows it.
     */
    public void loadHighlightImage(int squareID, int drawableID) {
    	if (drawableID == -1) {
    		GridSquareBase gs = getSquare(squareID);
    		if (gs != null) {
				gs.highlightImageID = -1;
				gs.needsRendering = true;
				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
    		} 
    	} else {
	    	int index = getBitmapIndex(squareID, drawableID);
	    	if (index != -1) {
	    		GridSquareBase gs = getSquare(squareID);
	    		if (gs != null) {
	    			if (gs.highlightImageID != (short)index) {
	    				gs.highlightImageID = (short)index;
	    				gs.needsRendering = true;
	    				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
	    			}
	    		}
	    	}
    	}
    }

    /**
     * The extra layer is drawn over the floater, with extraAlpha, and only on squares that have a
     * floater.
     */
    public void loadExtraImage(int squareID, int drawableID) {
    	if (drawableID == -1) {
    		GridSquareBase gs = getSquare(squareID);
    		if (gs != null) {
				gs.extraImageID = -1;
				gs.needsRendering = true;
				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
    		}
    	} else {
	    	int index = getBitmapIndex(squareID, drawableID);
	    	if (index != -1) {
	    		GridSquareBase gs = getSquare(squareID);
	    		if (gs != null) {
	    			if (gs.extraImageID != (short)index) {
	    				gs.extraImageID = (short)index;
	    				gs.needsRendering = true;
	    				invalidate(gs.posX, gs.posY, gs.posX + gs.sizeX, gs.posY + gs.sizeY);
	    			}
	    		}
	    	}
    	}
    }

    /**
     * Loads once per cache clear, so the first load call wins until clearAllBitmaps runs; it needs
     * refreshGridPositions to have set a nonzero grid size.
     */
    public void loadBackgroundImage(int drawableID) {
    	if (mBitmapBackground == null) {
    		
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
		    
		    // Rotated layouts swap width and height, matching the screen swap done in
		    // refreshGridPositions.
		    if (mRotate90Degrees) {
		    	mBitmapBackground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(mBitmapBackground);
			    rawImage.setBounds(0, 0, mGridHeight, mGridWidth);
			    rawImage.draw(canvas);
		    } else {
		    	mBitmapBackground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(mBitmapBackground);
			    rawImage.setBounds(0, 0, mGridWidth, mGridHeight);
			    rawImage.draw(canvas);
		    }
    	}
    }
    
    // Background in the lower quality ARGB_4444 format
    public void loadBackgroundImage_LowQual(int drawableID) {
    	// Shares mBitmapBackground with the other background loaders, so only the first one called
    	// after a clear has any effect.
    	if (mBitmapBackground == null) {
    		
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
		    
		    if (mRotate90Degrees) {
		    	mBitmapBackground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_4444);
		    	Canvas canvas = new Canvas(mBitmapBackground);
			    rawImage.setBounds(0, 0, mGridHeight, mGridWidth);
			    rawImage.draw(canvas);
		    } else {
		    	mBitmapBackground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_4444);
		    	Canvas canvas = new Canvas(mBitmapBackground);
			    rawImage.setBounds(0, 0, mGridWidth, mGridHeight);
			    rawImage.draw(canvas);
		    }
    	}
    }

    // Background without an alpha channel
    public void loadBackgroundImage_NoAlpha(int drawableID) {
    	if (mBitmapBackground == null) {
    		
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
		    
		    if (mRotate90Degrees) {
		    	mBitmapBackground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.RGB_565);
		    	Canvas canvas = new Canvas(mBitmapBackground);
			    rawImage.setBounds(0, 0, mGridHeight, mGridWidth);
			    rawImage.draw(canvas);
		    } else {
		    	mBitmapBackground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.RGB_565);
		    	Canvas canvas = new Canvas(mBitmapBackground);
			    rawImage.setBounds(0, 0, mGridWidth, mGridHeight);
			    rawImage.draw(canvas);
		    }
    	}
    }

    /**
     * Second background drawn after the first and before any square base.
     */
    public void loadBackground2Image(int drawableID) {
    	if (mBitmapBackground2 == null) {
    		
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
		    
		    if (mRotate90Degrees) {
		    	mBitmapBackground2 = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(mBitmapBackground2);
			    rawImage.setBounds(0, 0, mGridHeight, mGridWidth);
			    rawImage.draw(canvas);
		    } else {
		    	mBitmapBackground2 = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(mBitmapBackground2);
			    rawImage.setBounds(0, 0, mGridWidth, mGridHeight);
			    rawImage.draw(canvas);
		    }
    	}
    }
    
    // Foreground overlay in the lower quality ARGB_4444 format
    public void loadForegroundImage_LowQual(int drawableID) {
    	if (mBitmapForeground == null) {
    		
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
		    
		    if (mRotate90Degrees) {
		    	mBitmapForeground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_4444);
		    	Canvas canvas = new Canvas(mBitmapForeground);
			    rawImage.setBounds(0, 0, mGridHeight, mGridWidth);
			    rawImage.draw(canvas);
		    } else {
		    	mBitmapForeground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_4444);
		    	Canvas canvas = new Canvas(mBitmapForeground);
			    rawImage.setBounds(0, 0, mGridWidth, mGridHeight);
			    rawImage.draw(canvas);
		    }
    	}
    }
    
    /**
     * Drawn last in onDraw, over every square layer.
     */
    public void loadForegroundImage(int drawableID) {
    	if (mBitmapForeground == null) {
    		
		    Context context = getContext();
		    Resources res = context.getResources();
		    Drawable rawImage = res.getDrawable(drawableID);
		    
		    if (mRotate90Degrees) {
		    	mBitmapForeground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(mBitmapForeground);
			    rawImage.setBounds(0, 0, mGridHeight, mGridWidth);
			    rawImage.draw(canvas);
		    } else {
		    	mBitmapForeground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
		    	Canvas canvas = new Canvas(mBitmapForeground);
			    rawImage.setBounds(0, 0, mGridWidth, mGridHeight);
			    rawImage.draw(canvas);
		    }
    	}
    }

    
    // By default only show highlights in non-touch mode (ie if dpad is used).
    // Override if you want them to always exist
    public boolean getRenderHighlights() {
    	// Highlights are hidden in touch mode and while the view lacks focus.
    	return (!isInTouchMode() && mHasFocus);
    }
    /**
     * onDraw also requires getRenderHighlights, so overriding this alone cannot show highlights in
     * touch mode.
     */
    public boolean getRenderHighlightsOnAnim() {
    	return false;
    }

    /**
     * Draws in layers: backgrounds, every base, resting floaters with their highlight and extra
     * images, then animated or forceRenderLast floaters on top, then the foreground. Squares are
     * only drawn when flagged needsRendering or inside the clip area, and all flags are cleared
     * afterwards.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing before the grid exists and the subclass has marked the view initialised.
        if (!mViewInitialised || gridDefinition == null) {
        	return;
        }
        
        int x,y;
				
        boolean renderHighlights = getRenderHighlights();
        boolean renderHighlightsOnAnim = (getRenderHighlightsOnAnim() && renderHighlights);
        
        // Mark every square inside the clip area for rendering
    	Rect clipRect = canvas.getClipBounds();
    	Rect boundRect = new Rect();
        mPaint.setAlpha(255);
        // Marks every square touched by the invalidated area, so a partial invalidate from a drag
        // redraws all squares underneath it.
        for (y = 0; y < gridDefinition.length; y++) {
        	for (x = 0; x < gridDefinition[y].length; x++) {
        		boundRect.set(gridDefinition[y][x].posX, gridDefinition[y][x].posY, gridDefinition[y][x].posX + gridDefinition[y][x].sizeX, gridDefinition[y][x].posY + gridDefinition[y][x].sizeY);
        		if (Rect.intersects(clipRect, boundRect)) {
        			gridDefinition[y][x].needsRendering = true;
        		}
        	}
        }
        
        // Draw our background first
        if (mBitmapBackground != null) {
        	// Rotated layouts anchor the layer at the first square of the last row instead of
        	// square [0][0].
        	if (mRotate90Degrees) {
        		canvas.drawBitmap(mBitmapBackground, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);
        	} else {
        		canvas.drawBitmap(mBitmapBackground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);
        	}
        }

        // Draw our second background layer
        if (mBitmapBackground2 != null) {
        	if (mRotate90Degrees) {
        		canvas.drawBitmap(mBitmapBackground2, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);
        	} else {
        		canvas.drawBitmap(mBitmapBackground2, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);
        	}
        }

        // Bases use the square's resting position, never the drag shift.
        for (y = 0; y < gridDefinition.length; y++) {
        	for (x = 0; x < gridDefinition[y].length; x++) {
        		
        		// Draw the base of squares that need rendering
        		if (gridDefinition[y][x].baseImageID >= 0) {
        			if (gridDefinition[y][x].needsRendering) {
                		mPaint.setAlpha(gridDefinition[y][x].baseAlpha);
		        		canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].baseImageID], gridDefinition[y][x].posX, gridDefinition[y][x].posY, mPaint);
		        		
        			}
        		}
        	}	// Separate loops for base and floater so that when BASE #1 covers previous FLOATER squares, the BASE and FLOATER squares will all be above it
        }

        // Draw all the floaters in up-down left-right order when they're not being dragged
        for (y = 0; y < gridDefinition.length; y++) {
        	for (x = 0; x < gridDefinition[y].length; x++) {
        		
        		if (gridDefinition[y][x].floaterImageID >= 0) {
	                // Moving and forceRenderLast floaters are skipped here and drawn in the next
	                // pass, so they appear above every resting piece.
	                if (!gridDefinition[y][x].beingAnimated && !gridDefinition[y][x].forceRenderLast) {
	                	if (gridDefinition[y][x].needsRendering) {
	                		// The highlight belongs to the selected piece, matched by floater type
	                		// or square id depending on the movement mode; it is drawn half
	                		// transparent until the piece is selected.
	                		if (renderHighlights && gridDefinition[y][x].highlightImageID >= 0 && (mFloaterTypeBasedMovement ? gridDefinition[y][x].floaterTypeID : gridDefinition[y][x].id) == mHighlightedID) {
	                			if (mPieceSelected)
	                				mPaint.setAlpha(255);
	                			else
	                				mPaint.setAlpha(128);
	                			canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].highlightImageID], gridDefinition[y][x].posX + gridDefinition[y][x].floaterShiftX, gridDefinition[y][x].posY + gridDefinition[y][x].floaterShiftY, mPaint);
	                		}
                    		mPaint.setAlpha(gridDefinition[y][x].floaterAlpha);
	                		canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].floaterImageID], gridDefinition[y][x].posX + gridDefinition[y][x].floaterShiftX, gridDefinition[y][x].posY + gridDefinition[y][x].floaterShiftY, mPaint);
	                		if (gridDefinition[y][x].extraImageID >= 0) {
	                			try {
	                    			mPaint.setAlpha(gridDefinition[y][x].extraAlpha);
	                				canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].extraImageID], gridDefinition[y][x].posX + gridDefinition[y][x].floaterShiftX, gridDefinition[y][x].posY + gridDefinition[y][x].floaterShiftY, mPaint);
	                			} catch (Throwable t) {
	                				gridDefinition[y][x].extraImageID = gridDefinition[y][x].extraImageID;
	                			}
		                		
	                		}
	                	}
	                }
        		}
        	}	// Separate loops for base and floater so that when BASE #1 covers previous FLOATER squares, the BASE and FLOATER squares will all be above it
        }

        // Now animated floaters & finished rendering (ie paint beingAnimated ones last in case any overlap)
        for (y = 0; y < gridDefinition.length; y++) {
        	for (x = 0; x < gridDefinition[y].length; x++) {
        		if (gridDefinition[y][x].floaterImageID >= 0) {
        			// The needsRendering flag is ignored here, so moving pieces are redrawn on
        			// every pass.
        			if (gridDefinition[y][x].beingAnimated || gridDefinition[y][x].forceRenderLast) {

    	        		if (renderHighlightsOnAnim && gridDefinition[y][x].highlightImageID >= 0 && (mFloaterTypeBasedMovement ? gridDefinition[y][x].floaterTypeID : gridDefinition[y][x].id) == mHighlightedID) {
                			if (mPieceSelected)
                				mPaint.setAlpha(255);
                			else
                				mPaint.setAlpha(128);
    	        			canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].highlightImageID], gridDefinition[y][x].posX + gridDefinition[y][x].floaterShiftX, gridDefinition[y][x].posY + gridDefinition[y][x].floaterShiftY, mPaint);
    	        		}
                		mPaint.setAlpha(gridDefinition[y][x].floaterAlpha);
		        		canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].floaterImageID], gridDefinition[y][x].posX + gridDefinition[y][x].floaterShiftX, gridDefinition[y][x].posY + gridDefinition[y][x].floaterShiftY, mPaint);
		        		if (gridDefinition[y][x].extraImageID >= 0) {
		        			try {
		                		mPaint.setAlpha(gridDefinition[y][x].extraAlpha);
		        				canvas.drawBitmap(mBitmapArray[gridDefinition[y][x].extraImageID], gridDefinition[y][x].posX + gridDefinition[y][x].floaterShiftX, gridDefinition[y][x].posY + gridDefinition[y][x].floaterShiftY, mPaint);
		        			} catch (Throwable t) {
		        				gridDefinition[y][x].extraImageID = gridDefinition[y][x].extraImageID;
		        			}
		            		mPaint.setAlpha(255);		// Just to be safe
		            		
		        		}
	                	// Each flag is cleared in the pass below as well, so later draws only
	                	// repaint squares newly marked or inside the next clip area.
	                	gridDefinition[y][x].needsRendering = false;
                	}
                }
        	}
        }
        
        for (y = 0; y < gridDefinition.length; y++) {
        	for (x = 0; x < gridDefinition[y].length; x++) {
	        	gridDefinition[y][x].needsRendering = false;
        	}
        }
        
        // Draw our foreground layer
        if (mBitmapForeground != null) {
    		// Alpha is reset because the square passes leave the last square's alpha on the shared
    		// paint.
    		mPaint.setAlpha(255);
        	if (mRotate90Degrees) {
        		canvas.drawBitmap(mBitmapForeground, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);
        	} else {
        		canvas.drawBitmap(mBitmapForeground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);
        	}
        }
    }

	
    /**
     * Resets each square's temporary state and repaints it; each square gets its own invalidate
     * call.
     */
    public void clearGridSquareTempData() {
		for (int i=0; i < gridDefinition.length; i++) {
			for (int j=0; j < gridDefinition[i].length; j++) {
	    		gridDefinition[i][j].clearGridSquare_Temporary();
				invalidate(gridDefinition[i][j].posX, gridDefinition[i][j].posY, gridDefinition[i][j].posX + gridDefinition[i][j].sizeX, gridDefinition[i][j].posY + gridDefinition[i][j].sizeY);
			}
    	}
    }
    
	/**
	 * Row i and column j of ID make square [i][j]. estateX and estateY need the same shape
	 * as ID.
	 */
	public void defineGrid(short[][] ID, short[][] estateX, short[][] estateY) {
		
		// Rows are allocated first so each can have its own length.
		gridDefinition = new GridSquareBase[ID.length][];
		
		for (int i = 0; i < ID.length; i++) {
			gridDefinition[i] = new GridSquareBase[ID[i].length];
		}
		
		for (int i = 0; i < ID.length; i++) {
			for (int j = 0; j < ID[i].length; j++) {
				// estateX and estateY are relative size weights that refreshGridPositions scales
				// into pixels.
				gridDefinition[i][j] = new GridSquareBase(ID[i][j], (short)j, (short)i, estateX[i][j], estateY[i][j]);
			}
		}
	}

	/**
	 * Scales every square by one factor so the grid fits the screen, then centres it. For a
	 * 480x800 screen and a 3-by-2 grid of weight 10 squares, the scale is min(480/30, 800/20) =
	 * 16, squares are 160 pixels, and rows start at y 240 and 400.
	 */
	public void refreshGridPositions(int screenWidth, int screenHeight) {

		// A zero size before layout leaves positions and the bitmap cache untouched.
		if (screenWidth <= 0 || screenHeight <= 0) {
			return;
		}

		// Layout is computed for the swapped screen and then turned a quarter turn when positions
		// are stored.
		if (mRotate90Degrees) {
			int temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
		}

		// Cached bitmaps were rasterised at the old sizes, so every image must be reloaded after
		// layout.
		clearAllBitmaps();
		
		int i;
		int j;

		// Calculate size if we haven't done to square size and scaling
		int estateHeight = 0;
		int estateWidth = 0;
		// Row heights come from column 0 and column widths from row 0, so the other squares are
		// expected to match them.
		for (i = 0; i < gridDefinition.length; i++) {
			estateHeight += gridDefinition[i][0].estateY;
		}
		for (i = 0; i < gridDefinition[0].length; i++) {
			estateWidth += gridDefinition[0][i].estateX;
		}
		float scaleX = (float)screenWidth / (float)estateWidth;
		float scaleY = (float)screenHeight / (float)estateHeight;
		float scale;
		// The smaller scale keeps both dimensions on screen and preserves the weights'
		// proportions.
		if (scaleY < scaleX)
			scale = scaleY;
		else
			scale = scaleX;

		// Setup the size of all the squares
		for (i = 0; i < gridDefinition.length; i++) {
			for (j = 0; j < gridDefinition[i].length; j++) {

				// Truncated to whole pixels, so the grid can be a few pixels smaller than the
				// scaled total.
				gridDefinition[i][j].sizeX = (short)((float)gridDefinition[i][j].estateX * scale);
				gridDefinition[i][j].sizeY = (short)((float)gridDefinition[i][j].estateY * scale);
			}
		}

		// Calculate position using estate, and keep in the same x-y co-ordinate as well
		mGridWidth = 0;
		mGridHeight = 0;
		for (i = 0; i < gridDefinition.length; i++) {
			mGridHeight += gridDefinition[i][0].sizeY;
		}
		for (i = 0; i < gridDefinition[0].length; i++) {
			mGridWidth += gridDefinition[0][i].sizeX;
		}
		
		// Integer halves centre the grid; leftover space is split between both sides.
		int xShift = screenWidth / 2 - mGridWidth / 2;
		int yShift = screenHeight / 2 - mGridHeight / 2;
		
		// Rows run from right to left and columns from bottom to top; for a 480x800 screen with 2
		// rows of 3 squares of 240, row 0 sits at x 240, row 1 at x 0, and column 0 at y 520.
		if (mRotate90Degrees) {
			short xPix = 0;
			short yPix = (short) yShift;
			for (i = 0; i < gridDefinition.length; i++) {
				xPix = 0;
				for (j = 0; j < gridDefinition[i].length; j++) {

					gridDefinition[i][j].posX = (short) (screenHeight - yPix - gridDefinition[i][j].sizeY);
					gridDefinition[i][j].posY = (short) (screenWidth - xPix - xShift - gridDefinition[i][j].sizeX);
					xPix += gridDefinition[i][j].sizeX;
				}
				yPix += gridDefinition[i][0].sizeY;
			}
		} else {
			// Rows run top to bottom and columns left to right from the centred offset.
			short xPix = 0;
			short yPix = (short) yShift;
			for (i = 0; i < gridDefinition.length; i++) {
				xPix = (short) xShift;
				for (j = 0; j < gridDefinition[i].length; j++) {
		
					gridDefinition[i][j].posX = xPix;
					gridDefinition[i][j].posY = yPix;
					xPix += gridDefinition[i][j].sizeX;
				}
				yPix += gridDefinition[i][0].sizeY;
			}
		}
		
		// Hook for subclasses after positions are final; its arguments are the dimensions after
		// any rotation swap.
		postRefreshGridPositionsSpecific(screenWidth, screenHeight);
	}
	
	/**
	 * Empty by default.
	 */
	public void postRefreshGridPositionsSpecific(int w, int h) {
	}

	// Used to force a layout shape.....
	public void setGridIDs(short[][] ID) {
		// Overwrites square ids in place; ID must have at least the grid's shape, and the squares'
		// other data stays as it was.
		for (int i = 0; i < gridDefinition.length; i++) {
			for (int j = 0; j < gridDefinition[i].length; j++) {
				gridDefinition[i][j].id = ID[i][j];
			}
		}
	}
	
	/**
	 * Writes cache slot indexes, not drawable ids, since onDraw indexes mBitmapArray with them; -1
	 * leaves a layer empty.
	 */
	public void setGridBackImages(short[][] ID) {
		for (int i = 0; i < gridDefinition.length; i++) {
			for (int j = 0; j < gridDefinition[i].length; j++) {
				gridDefinition[i][j].baseImageID = ID[i][j];
			}
		}
	}
	public void setGridFloatImages(short[][] ID) {
		for (int i = 0; i < gridDefinition.length; i++) {
			for (int j = 0; j < gridDefinition[i].length; j++) {
				gridDefinition[i][j].floaterImageID = ID[i][j];
			}
		}
	}
	/**
	 * New estate weights take effect on the next refreshGridPositions.
	 */
	public void setGridEstateX(short[][] ID) {
		for (int i = 0; i < gridDefinition.length; i++) {
			for (int j = 0; j < gridDefinition[i].length; j++) {
				gridDefinition[i][j].estateX = ID[i][j];
			}
		}
	}
	public void setGridEstateY(short[][] ID) {
		for (int i = 0; i < gridDefinition.length; i++) {
			for (int j = 0; j < gridDefinition[i].length; j++) {
				gridDefinition[i][j].estateY = ID[i][j];
			}
		}
	}

}
