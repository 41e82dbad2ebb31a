/*
 * Renders a rectangular board of GridSquareBase cells as an Android view, turns touches into
 * select-and-drag input, and runs timed piece animations, with subclasses supplying the game rules
 * through the abstract hooks. defineGrid builds the cell table and the cached list of cells with
 * an id other than -1, and refreshGridPositions then sizes and centres those cells for the view.
 * Image loaders rasterise drawables into one shared bitmap cache that cells index by slot number,
 * and onDraw layers backgrounds, base images, floaters, highlights, overlays and foreground in
 * that order. A setupAnimation variant records timing and motion fields, and RefreshHandler then
 * calls animationUpdate every frame until it sets m_animateDone. On the next tick animationUpdate
 * either hands control back to the subclass or sends the animation type to the activity handler.
 * Touch input is acted on only while viewAccessMode is MODE_GAMEPLAY.
 */
package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Subclasses must call defineGrid before the view is sized or drawn, and must set
 * mViewInitialised, because onSizeChanged and onDraw do nothing until that flag is true. Both also
 * read gridDefinition and importantSquares without a null check, except that onDraw tests
 * gridDefinition.
 */
public abstract class GridBaseView3 extends View {
	
	/**
	 * Receives completion messages whose what value is the finished animation type. It is nulled
	 * by cleanUpGridBaseView, and animationUpdate dereferences it without a check when a
	 * non-passive animation ends.
	 */
	protected Handler mActivityHandler;
	/**
	 * Indexed [row][column]. Rows may differ in length, but layout totals are read only from row 0
	 * and column 0.
	 */
	protected GridSquareBase gridDefinition[][];
	/**
	 * Holds the same objects as gridDefinition, minus cells whose id was -1 when defineGrid ran.
	 * Drawing and animation loops walk only this list.
	 */
	protected GridSquareBase importantSquares[];
	
	protected short mDragStartX;
	protected short mDragStartY;
	/**
	 * Holds a square id, or a floater type id when mFloaterTypeBasedMovement is set; -1 means
	 * nothing is highlighted. onDraw compares it against the matching field of each cell.
	 */
	public short mHighlightedID = -1;
	protected boolean mRotate90Degrees;
	/**
	 * Written by getSquareFromPointer as the pointer's position within the hit cell, 0 to 99
	 * percent of its width and height, and reset to 0 on a miss.
	 */
	protected short m_selectionPctX;
	protected short m_selectionPctY;
	protected boolean mHasFocus;
	/**
	 * Set when a press lands on a cell holding a floater. It gates drag handling and makes
	 * highlights draw at full alpha instead of half.
	 */
	protected boolean mPieceSelected = false;
	/**
	 * When true, a press selects and moves every cell sharing the touched cell's floaterTypeID
	 * rather than only the touched cell.
	 */
	protected boolean mFloaterTypeBasedMovement = false;
	
	public static final int INVALID_POINTER_ID = -1;
	/**
	 * ACTION_MOVE is ignored while this is INVALID_POINTER_ID, so a move that arrives after an up
	 * or cancel cannot drive a drag.
	 */
	protected int mActivePointerId = INVALID_POINTER_ID; /* Used by multitouch capable Android devices */
	/**
	 * Reset to 0 by each new selection and by clearAllDraggingAndAnimation. No code in this class
	 * increments it.
	 */
	protected int m_movesMadeThisDrag = 0;

	/**
	 * Each completion code equals the ANIMATION_ constant of the same name, because
	 * animationUpdate sends m_animationType directly as the message's what value. Keep the two
	 * sets numerically aligned.
	 */
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE = 0;
	public static final int MESSAGE_ANIMATION_COMPLETE_FRAME = 1;
	public static final int MESSAGE_ANIMATION_COMPLETE_ALPHA = 2;
	public static final int MESSAGE_ANIMATION_COMPLETE_CUSTOM = 3;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_DROP = 4;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI = 5;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI_SHIFT = 6;
	public static final int MESSAGE_ANIMATION_COMPLETE_SCALE = 7;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI_OFFSET = 8;
	/**
	 * Used only between RefreshHandler.sleep and its handleMessage, so it does not clash with the
	 * completion codes, which go to mActivityHandler.
	 */
	public static final int MESSAGE_REFRESH = 5;

	public static final int ANIMATION_MOVE = 0;
	public static final int ANIMATION_FRAME = 1;
	public static final int ANIMATION_ALPHA = 2;
	public static final int ANIMATION_CUSTOM = 3;
	public static final int ANIMATION_MOVE_DROP = 4;
	public static final int ANIMATION_MOVE_MULTI = 5;
	public static final int ANIMATION_MOVE_MULTI_SHIFT = 6;
	public static final int ANIMATION_SCALE = 7;
	public static final int ANIMATION_MOVE_MULTI_OFFSET = 8;
	
	/**
	 * Selects which cell layer a frame or alpha animation writes to. In the frame animation, any
	 * value other than BASE or HIGHLIGHT loads floater images. In the alpha animation, any value
	 * other than BASE or EXTRA changes floaterAlpha.
	 */
	public static final int ANIMATION_FRAME_FLOATER = 0;
	public static final int ANIMATION_FRAME_BASE = 1;
	public static final int ANIMATION_FRAME_HIGHLIGHT = 2;
	public static final int ANIMATION_FRAME_EXTRA = 3;

	/**
	 * Not read anywhere in this class.
	 */
	public static final int FRAMES_OF_PIECE_ANIM = 15;

	public static final int MODE_GAMEPLAY = 0;
	public static final int MODE_ANIMATING = 1;
	public static final int MODE_LOCKED = 2;
	
	/**
	 * Milliseconds between RefreshHandler ticks. Each setupAnimation variant overwrites it, and
	 * the drop and frame animations also use it to turn elapsed time into a frame count.
	 */
	protected long m_animationFrameTime = 20;
	protected long m_animateTimeStart;
	protected long m_animateTimeDuration;
	protected int m_animationType;
	protected int m_animateFrameType;
	protected float m_animateRotateStart;
	protected float m_animateRotateEnd;
	protected int m_animateMoveStartShiftX;
	protected int m_animateMoveStartShiftY;
	protected int m_animateMoveEndShiftX;
	protected int m_animateMoveEndShiftY;
	/**
	 * Drawable ids stepped through by the frame animation, indexed by elapsed frames plus each
	 * cell's frameAnimOffset.
	 */
	protected int m_animateFrameDrawableIDs[];
	/**
	 * -1 repeats forever, a positive value counts extra cycles down to 0, and 0 stops after one
	 * pass. Move and multi-move animations ignore it.
	 */
	protected int m_animateFrameRepeats;
	protected boolean m_animateDone;
	/**
	 * A passive animation runs while viewAccessMode stays MODE_GAMEPLAY, so input keeps working.
	 * When it ends, the subclass hooks are skipped.
	 */
	protected boolean m_animationPassive;
	protected int m_animateAlphaStart;
	protected int m_animateAlphaEnd;
	/**
	 * 1 or -1, flipped at each repeat cycle. Only the alpha branch reads it, fading back toward
	 * the start value on reverse passes.
	 */
	protected int m_animationDirection;
	protected float m_animateMoveDropSpeedScaler;
	protected float m_animateScaleStartX;
	protected float m_animateScaleStartY;
	protected float m_animateScaleEndX;
	protected float m_animateScaleEndY;
	
	/**
	 * MODE_ANIMATING blocks touch handling and keeps animationUpdate running. MODE_LOCKED blocks
	 * both touch handling and animation ticks.
	 */
	public int viewAccessMode = MODE_GAMEPLAY;
	protected boolean mViewInitialised = false;
	
	protected int mControlWidth = 0;
	protected int mControlHeight = 0;
	protected short mCurrentPointerX = 0;
	protected short mCurrentPointerY = 0;
	protected long mCurrentPointerTime = 0;
	protected float mCurrentPointerPressure = 0;
	protected long mPointerDownTime = 0;
	protected long mPointerUpTime = 0;
	
	/**
	 * When false, presses still select a piece, but the drag and finish-drag hooks are never
	 * called.
	 */
	protected boolean mDraggingAllowed = true;
	/**
	 * When true, a press on a piece that gameSpecificIsLegalDragTarget rejects keeps its selection
	 * and highlight instead of clearing them.
	 */
	protected boolean mKeepSelectionAfterPointerPress = false;
	/**
	 * Returned from onTouchEvent for events that are not handled: game over, a press on no piece,
	 * or any non-gameplay mode.
	 */
	protected boolean mTouchBooleanOnConsume = true;
	/**
	 * When true, the end of a passive animation calls refreshBoardState(false).
	 */
	protected boolean mAutoRefreshAfterPassiveAnim = false;
	/**
	 * When true, the end of a non-passive animation leaves viewAccessMode at MODE_ANIMATING and
	 * skips postAnimationRefreshBoardState, so the activity must restore the mode itself.
	 */
	protected boolean mTopLevelDealsWithEndAnimation = false;
	/**
	 * Set by getSquareFromPointer_Clostest to the chosen cell's centre minus the pointer position,
	 * in pixels.
	 */
	protected int m_relativeX_Closest;
	protected int m_relativeY_Closest;
	
	protected int mGridWidth = 0;
	protected int mGridHeight = 0;
	
	protected short mBitmapCount = 0;
	/**
	 * getMaxBitmaps is called here while the base class is initialising, before any subclass field
	 * initialiser or constructor body runs. Its result must not depend on subclass fields.
	 */
	protected Bitmap mBitmapArray[] = new Bitmap[getMaxBitmaps()];
	protected int mDrawableRefArray[] = new int[getMaxBitmaps()];
	protected short mSquareTypeRefArray[] = new short[getMaxBitmaps()];
	protected Bitmap mBitmapBackground = null;
	protected Bitmap mBitmapBackground2 = null;
	protected Bitmap mBitmapForeground = null;

	protected final Paint mPaint =new Paint();
	/**
	 * Drives the animation loop. handlerCleanUp sets this to null, after which setup calls
	 * schedule no ticks.
	 */
	protected RefreshHandler mRedrawHandler =new RefreshHandler();

	/**
	 * Games report end of play here. A true result blocks piece selection, and it blocks all touch
	 * input when inputNotAllowInEndGame is true.
	 */
	abstract public boolean isGameOver();
	abstract public int gameSpecificFinishDrag(short x, short y);
	abstract public int gameSpecificDragFunction(short x, short y);
	abstract public void onSizeChangedSpecific(int w, int h);
	abstract public void refreshBoardState(boolean fullReset);
	abstract public int getMaxBitmaps();
	abstract public boolean gameSpecificMakeMove(boolean reverse);
	abstract public boolean gameSpecificIsLegalDragTarget(int index);
	abstract public boolean gameSpecificGetNextAnimation();
	abstract public void postAnimationRefreshBoardState(boolean fullReset);
	
	/**
	 * Subclasses return true to draw highlights on animated or force-last floaters as well. This
	 * only takes effect when getRenderHighlights is also true.
	 */
	public boolean getRenderHighlightsOnAnim() {
		return false;
	}
	
	/**
	 * Subclasses return true to draw the highlight over the floater instead of underneath it.
	 */
	public boolean getRenderHighlightsLast() {
		return false;
	}
	
	/**
	 * Subclasses return true to draw the highlight on every cell that has a highlight image, not
	 * only on the selected one.
	 */
	public boolean getRenderHighlightsAlways() {
		return false;
	}
	
	public boolean getIgnoreSelectedPieceForHighlights() {
		return false;
	}
	
	public boolean inputNotAllowInEndGame() {
		return true;
	}
	
	/**
	 * Posts MESSAGE_REFRESH to itself and calls animationUpdate when it is handled. Each frame of
	 * an animation is one such round trip on the handler's thread.
	 */
	public class RefreshHandler extends Handler {
        @Override 
        public void handleMessage(Message msg) {
             // Other message codes are dropped.
             if (msg.what == MESSAGE_REFRESH) {
            	 animationUpdate();
             }
        }
        public void sleep(long delayMillis) {
               // Removing any pending refresh first leaves at most one refresh queued, so repeated
               // setup calls cannot stack up several loops.
               this.removeMessages(MESSAGE_REFRESH);
               sendMessageDelayed(obtainMessage(MESSAGE_REFRESH), delayMillis);
        }
    }
	
	public GridBaseView3(Context context){
		super(context);
	}

	public GridBaseView3(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public GridBaseView3(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void postRefreshGridPositionsSpecific(int w, int h) { }
	public void wakeupUISpecific() { }
	
	/**
	 * Must be called before a non-passive animation ends, because animationUpdate posts completion
	 * messages to this handler.
	 */
	public void InitGridBaseView(Handler activityHandler) {
		mActivityHandler = activityHandler;
	}
	
	/**
	 * The order matters: pending refreshes are cancelled and cells reset before the bitmaps they
	 * index are recycled. The view cannot animate after this call, because the redraw handler is
	 * gone.
	 */
	public void cleanUpGridBaseView() {
		clearAllDraggingAndAnimation();
		handlerCleanUp();
		clearAllBitmaps();
		mActivityHandler = null;	
	}
	
	/**
	 * Once mRedrawHandler is null, every later sleep call is skipped, so no further animation
	 * ticks occur.
	 */
	public void handlerCleanUp() {
		if (mRedrawHandler != null) {
			mRedrawHandler.removeCallbacksAndMessages(null);
			mRedrawHandler = null;
		}
	}
	
	public void setViewAccessMode(int mode) {
		viewAccessMode = mode;
	}
	
	/**
	 * Runs only after the subclass has set mViewInitialised, since the layout below needs
	 * gridDefinition. Rotation is forced off on every resize before positions are computed.
	 */
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		if (mViewInitialised) {
			mControlWidth = width;
			mControlHeight = height;
			mRotate90Degrees = false;
			// Making the view focusable lets onFocusChanged track focus, which getRenderHighlights
			// needs for non-touch highlighting.
			setFocusable(true);
			onSizeChangedSpecific(width, height);
			refreshGridPositions(width, height);
			refreshBoardState(false);
			// An old size of zero means this is the first layout, so the wake-up hook runs only on
			// later resizes.
			if (oldWidth != 0 && oldHeight != 0) {
				wakeupUISpecific();
			}
		}
	}
	
	/**
	 * Linear search over every cell in row-major order, returning the first match, or null if no
	 * cell has this id. Cost grows with board size.
	 */
	public GridSquareBase getSquare(int id) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				if (gridDefinition[y][x].id == id) {
					return gridDefinition[y][x];
				}
			}
		}
		return null;
	}
	
	/**
	 * Bounds-checked lookup by grid coordinates. Out-of-range or negative positions give null
	 * instead of an exception.
	 */
	public GridSquareBase getSquareFromGridPos(int gridPosX, int gridPosY) {
		if (gridPosY < gridDefinition.length && gridPosY >= 0) {
			if (gridPosX < gridDefinition[gridPosY].length && gridPosX >= 0) {
				return gridDefinition[gridPosY][gridPosX];
			}
		}
		return null;
	}
	
	/* mass-shift optimised version (don't set to default values) */
	public void setDragShift(int x_shift, int y_shift, float floaterRotation, boolean dynaUpdate){
		// The bounds start inverted (min 9999, max 0), so the first animated cell always sets
		// them. If no cell is animated, the invalidate call gets an empty, inverted rectangle.
		int minX = 9999;
		int minY = 9999;
		int maxX = 0;
		int maxY = 0;
		
		int tempX;
		int tempY;
		int tempSizeX;
		int tempSizeY;
		int selSizeDiff;

		/* Mass Invalidate Pass 1, determine the invalidate area prior to shift change */
		for (int i = 0; i < importantSquares.length; i++) {
			// Each animated cell's old and new floater rectangles are merged into one dirty
			// region, so the cell is redrawn both where it was and where it moves to, in a single
			// invalidate call.
			if (importantSquares[i].beingAnimated) {
				tempX = importantSquares[i].posX; 
				tempY = importantSquares[i].posY;
				tempSizeX = importantSquares[i].sizeX;
				tempSizeY = importantSquares[i].sizeY;
				
				// When rotation or resizing is in play, the dirty area is widened to a square of
				// the larger side, scaled by 10/7. Example: a 70x60 cell becomes 100x100, with
				// tempX moved back by 15 and tempY by 20, keeping it centred.
				if (dynaUpdate) {
					/* if square, use larger dimension for resizing */
					if (tempSizeX > tempSizeY) {
						tempSizeY = tempSizeX; 
					} else {
						tempSizeX = tempSizeY;
					}
			
					/* 1.4 scale */
					tempSizeX *= 10;
					// Integer division truncates, so 64 * 10 / 7 gives 91, not 91.4.
					tempSizeX /= 7;
					tempSizeY *= 10;
					tempSizeY /= 7;
				
					selSizeDiff = tempSizeX - importantSquares[i].sizeX;
					tempX -= (selSizeDiff / 2);
					selSizeDiff = tempSizeY - importantSquares[i].sizeY;
					tempY -= (selSizeDiff / 2);
				}
				
				if ((tempX + importantSquares[i].floaterShiftX) < minX) {
					minX = (tempX + importantSquares[i].floaterShiftX);
				}
				if ((tempY + importantSquares[i].floaterShiftY) < minY) {
					minY = (tempY + importantSquares[i].floaterShiftY);
				}
				if ((tempX + importantSquares[i].floaterShiftX + tempSizeX) > maxX) {
					maxX = (tempX + importantSquares[i].floaterShiftX + tempSizeX);
				}
				if ((tempY + importantSquares[i].floaterShiftY + tempSizeY) > maxY) {
					maxY = (tempY + importantSquares[i].floaterShiftY + tempSizeY);
				}
				/* Update Shifts */
				importantSquares[i].floaterShiftX = (short)x_shift;
				// Every animated cell receives the same absolute shift and rotation. This suits a
				// single piece, or a group moving together under floater-type selection.
				importantSquares[i].floaterShiftY = (short)y_shift;
				importantSquares[i].floaterRotation = floaterRotation;
				/* Update area invalidation for shifted postion */
				if ((tempX + importantSquares[i].floaterShiftX) < minX) {
					minX = (tempX + importantSquares[i].floaterShiftX);
				}
				if ((tempY + importantSquares[i].floaterShiftY) < minY) {
					minY = (tempY + importantSquares[i].floaterShiftY);
				}
				if ((tempX + importantSquares[i].floaterShiftX + tempSizeX) > maxX) {
					maxX = (tempX + importantSquares[i].floaterShiftX + tempSizeX);
				}
				if ((tempY + importantSquares[i].floaterShiftY + tempSizeY) > maxY) {
					maxY = (tempY + importantSquares[i].floaterShiftY + tempSizeY);
				}														
			}
		}
		// Android's invalidate(l, t, r, b) takes right and bottom edges, which is why max values
		// are computed as position plus size.
		invalidate(minX, minY, maxX, maxY);
	}
	
	/* MASS ANIMATION OPTIMISED VERSION (don't set to default values) */
	public void setDragShift_Single(GridSquareBase square, int x_shift, int y_shift, boolean dynaUpdate){
		// Same bounding-box approach as setDragShift, but for one cell with its own shift. This
		// suits multi-piece animations in which each cell moves a different distance. Rotation is
		// reset to 0.
		int minX = 9999;
		int minY = 9999;
		int maxX = 0;
		int maxY = 0;
		int tempX;
		int tempY;
		int tempSizeX;
		int tempSizeY;

		// A call with a zero shift and no dynaUpdate does nothing, not even reset an existing
		// shift. Callers that need a reset to 0 must pass dynaUpdate true.
		if (square.beingAnimated && (x_shift != 0 || y_shift != 0 || dynaUpdate)) {
			/* Mass Invalidate Pass 1, determine the invalidate area prior to shift change */
			tempX = square.posX; 
			tempY = square.posY;
			tempSizeX = square.sizeX;
			tempSizeY = square.sizeY;
			
			if ((tempX + square.floaterShiftX) < minX) {
				minX = (tempX + square.floaterShiftX);
			}
			if ((tempY + square.floaterShiftY) < minY) {
				minY = (tempY + square.floaterShiftY);
			}
			if ((tempX + square.floaterShiftX + tempSizeX) > maxX) {
				maxX = (tempX + square.floaterShiftX + tempSizeX);
			}
			if ((tempY + square.floaterShiftY + tempSizeY) > maxY) {
				maxY = (tempY + square.floaterShiftY + tempSizeY);
			}
			/* Update shifts */
			square.floaterShiftX = (short)x_shift;
			// The shift is narrowed to short, so values outside -32768 to 32767 wrap.
			square.floaterShiftY = (short)y_shift;
			square.floaterRotation = 0.0f;
			/* Update area invalidation for shifted position */
			if ((tempX + square.floaterShiftX) < minX) {
				minX = (tempX + square.floaterShiftX);
			}
			if ((tempY + square.floaterShiftY) < minY) {
				minY = (tempY + square.floaterShiftY);
			}
			if ((tempX + square.floaterShiftX + tempSizeX) > maxX) {
				maxX = (tempX + square.floaterShiftX + tempSizeX);
			}
			if ((tempY + square.floaterShiftY + tempSizeY) > maxY) {
				maxY = (tempY + square.floaterShiftY + tempSizeY);
			}														
			// Unlike setDragShift, the size is not enlarged here, so the dirty area matches the
			// cell's exact bounds.
			invalidate(minX, minY, maxX, maxY);
		}
	}


	/**
	 * Called once per tick by RefreshHandler, and directly by the alpha, scale and frame setups.
	 * Each call moves the animation to the current time, reschedules itself while running, and
	 * marks it done at the end of the tick. The done branch runs on the following tick. No new
	 * tick is scheduled in that branch, so the loop stops there.
	 */
	public void animationUpdate() {
		float frameFactor;
		float rawFrameFactor;
		double moveFactor;
		float dropFactor;
		int drop_shift;
		int temp_shiftX;
		int temp_shiftY;
		int temp_rotate;
		int tempAlphaRange;
		int tempAlphaProg;
		short fixedAlpha;
		boolean rotateFlag;
		boolean next_frame;
		boolean done;
		float fixedScaleX;
		float fixedScaleY;
		float scaleRangeX;
		float scaleRangeY;
		boolean flagAnim;

		// Passive animations run in gameplay mode, while active ones need MODE_ANIMATING.
		// MODE_LOCKED, or gameplay without a passive animation, makes the tick do nothing.
		if (viewAccessMode == MODE_ANIMATING || (viewAccessMode == MODE_GAMEPLAY && m_animationPassive)) {

			long currentTime = SystemClock.uptimeMillis();
			
			// Progress through the current cycle as a fraction of the duration. The raw value can
			// exceed 1, which the offset animation needs. frameFactor is clamped to 1.
			rawFrameFactor = ((float)(currentTime - m_animateTimeStart)) / ((float)m_animateTimeDuration);
			frameFactor = rawFrameFactor;
			
			if (frameFactor > 1.0f) {
				frameFactor = 1.0f;
			}

			/* Check one full cycle of animation has elapsed */
			if (currentTime >= (m_animateTimeStart + m_animateTimeDuration)) {
				// Once a cycle has elapsed, a repeating animation restarts its clock and reverses
				// direction instead of finishing.
				next_frame = false;
				/* Move and multi-move animations do not repeat */
				if (m_animationType != ANIMATION_MOVE && m_animationType != ANIMATION_MOVE_MULTI) {
					/* Check if we have another frame to animate in palindrome playback */
					if (m_animateFrameRepeats == -1) {
						// A repeat count of -1 restarts every cycle with no limit.
						next_frame = true;
					}
					if (m_animateFrameRepeats > 0) {
						m_animateFrameRepeats--;
						next_frame = true;
					}
				}
				/* Simulate setupAnimation to keep overhead down */
				if (next_frame) {
					// Clearing the done flag here matters, because the previous tick may have set
					// it when this cycle's time ran out.
					m_animateDone = false;
					m_animateTimeStart = currentTime;
					m_animationDirection = -m_animationDirection;
					/* Recalculate frame Factor */
					currentTime = SystemClock.uptimeMillis();
					// This equals about 0 just after the restart, so the reversed cycle begins
					// from its start.
					frameFactor = ((float)(currentTime - m_animateTimeStart)) / ((float)m_animateTimeDuration);
					if (frameFactor > 1.0f) {
						frameFactor = 1.0f;
					}
				}
			}

			// m_animateDone was set at the end of an earlier tick, so completion always happens
			// one frame after the last visual update.
			if (m_animateDone) {				
				if (m_animationPassive == false) {
					/* Update state prior to posting message */
					gameSpecificMakeMove(false);

					// A true result means the subclass wants to continue, so the completion
					// message and mode reset below are skipped.
					flagAnim = gameSpecificGetNextAnimation();
					
					/* Only signal completion when no further animation is queued */
					if (flagAnim == false) {
						// The what value is the animation type, which equals the matching
						// MESSAGE_ANIMATION_COMPLETE_ code.
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(m_animationType));
						// Returns input to the player and lets the subclass redraw the final
						// board, unless the activity has said it will handle the end of the
						// animation itself.
						if (mTopLevelDealsWithEndAnimation == false) {
							viewAccessMode = MODE_GAMEPLAY;
							postAnimationRefreshBoardState(false);
						}
					}
				} else {
					// The passive end skips gameSpecificMakeMove and the completion message.
					viewAccessMode = MODE_GAMEPLAY;
					/* If toplevel sets flag for auto-refresh after passive anim complete */
					if (mAutoRefreshAfterPassiveAnim) {
						refreshBoardState(false);
					}
				}
			} else {
				if (m_animationType == ANIMATION_MOVE) {
					// Sine ease-in-out from 0 to 1. frameFactor 0 gives 0, 0.25 gives about 0.146,
					// 0.5 gives 0.5 and 1 gives 1, so pieces speed up and then slow into place.
					moveFactor = (Math.sin((frameFactor * Math.PI) - (Math.PI/2)) + 1.0) / 2.0;
					temp_shiftX = (int)(((float)m_animateMoveEndShiftX) * moveFactor);
					temp_shiftY = (int)(((float)m_animateMoveEndShiftY) * moveFactor);
					// Rotation is truncated to whole degrees. It is added to m_animateRotateStart
					// when passed to setDragShift.
					temp_rotate = (int)((m_animateRotateEnd - m_animateRotateStart) * moveFactor);
					rotateFlag = false;
					if ((m_animateRotateEnd - m_animateRotateStart) != 0.0) {
						rotateFlag = true;
					}
					/* Clamp shift to the target distance */
					if (Math.abs(temp_shiftX) > Math.abs(m_animateMoveEndShiftX)) {
						temp_shiftX = m_animateMoveEndShiftX;
					}
					if (Math.abs(temp_shiftY) > Math.abs(m_animateMoveEndShiftY)) {
						temp_shiftY = m_animateMoveEndShiftY;
					}
					// dynaUpdate is true only when a rotation is applied, so the dirty area is
					// widened only then.
					setDragShift(m_animateMoveStartShiftX + temp_shiftX, m_animateMoveStartShiftY + temp_shiftY, m_animateRotateStart + temp_rotate, rotateFlag);
				} else if (m_animationType == ANIMATION_MOVE_MULTI) {
					// The multi-move branch uses each cell's own animShiftX/Y, set by a
					// setBeingAnimated_ call, and every cell eases from a zero shift toward that
					// target.
					moveFactor = (Math.sin((frameFactor * Math.PI) - (Math.PI/2)) + 1.0) / 2.0;					
					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated) {
							// The cast to int truncates toward zero. Example: a 100 px shift at
							// moveFactor 0.146 gives 14.
							temp_shiftX = (int)(((float)importantSquares[i].animShiftX) * moveFactor);
							temp_shiftY = (int)(((float)importantSquares[i].animShiftY) * moveFactor);
							/* Clamp shift to the target distance */
							if (Math.abs(temp_shiftX) > Math.abs(importantSquares[i].animShiftX)) {
								temp_shiftX = importantSquares[i].animShiftX;
							}
							if (Math.abs(temp_shiftY) > Math.abs(importantSquares[i].animShiftY)) {
								temp_shiftY = importantSquares[i].animShiftY;
							}
							// dynaUpdate true makes setDragShift_Single invalidate even when the
							// shift is still 0 on the first frame.
							setDragShift_Single(importantSquares[i], temp_shiftX, temp_shiftY, true);
						}
					}
				}  else if (m_animationType == ANIMATION_MOVE_MULTI_OFFSET) {
					// Each square starts frameAnimOffset percent of the duration late. With offset
					// 25 and rawFrameFactor 0.5, the square is at 0.25. The animation ends only
					// when every square reaches 1.0. Forcing currentTime to 0 keeps the
					// end-of-tick completion check false, while setting the duration to 0 makes it
					// true.
					done = true;
					// Starting done at true works only because any cell still short of 1.0 sets it
					// to false below.
					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated) {
							// rawFrameFactor is used here without clamping, so a late-starting
							// cell can still finish after the nominal duration has passed.
							float altFrameFactor = (rawFrameFactor) - ((float)(importantSquares[i].frameAnimOffset) / 100.0f);
							if (altFrameFactor < 0.0f) { altFrameFactor = 0.0f; }
							else if (altFrameFactor > 1.0f) { altFrameFactor = 1.0f; }
							if (altFrameFactor < 1.0f) { done = false; }
							moveFactor = (Math.sin((altFrameFactor * Math.PI) - (Math.PI/2)) + 1.0) / 2.0;
							temp_shiftX = (int)(((float)importantSquares[i].animShiftX) * moveFactor);
							temp_shiftY = (int)(((float)importantSquares[i].animShiftY) * moveFactor);
							if (Math.abs(temp_shiftX) > Math.abs(importantSquares[i].animShiftX)) {
								temp_shiftX = importantSquares[i].animShiftX;
							}
							if (Math.abs(temp_shiftY) > Math.abs(importantSquares[i].animShiftY)) {
								temp_shiftY = importantSquares[i].animShiftY;
							}
							// Each cell eases over the full duration, starting offset percent
							// late. Example: offset 25 means it finishes at rawFrameFactor 1.25.
							setDragShift_Single(importantSquares[i], temp_shiftX, temp_shiftY, true);						
						}
					}
					// These assignments steer the end-of-tick completion check below.
					if (done) {
						/* All squares finished, end the animation */
						m_animateTimeDuration = 0;
					} else {
						/* Hold off completion until every offset square has finished */
						currentTime = 0;
					}					
				} else if (m_animationType == ANIMATION_MOVE_MULTI_SHIFT) {
					// Like the multi-move branch, but each cell's shift starts at animStartX/Y
					// instead of 0. Reverse setups use this to make a piece begin drawn elsewhere
					// and ease back to zero shift.
					moveFactor = (Math.sin((frameFactor * Math.PI) - (Math.PI/2)) + 1.0) / 2.0;					
					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated) {
							temp_shiftX = (int)(((float)importantSquares[i].animShiftX) * moveFactor);
							temp_shiftY = (int)(((float)importantSquares[i].animShiftY) * moveFactor);
							/* Clamp shift to the target distance */
							if (Math.abs(temp_shiftX) > Math.abs(importantSquares[i].animShiftX)) {
								temp_shiftX = importantSquares[i].animShiftX;
							}
							if (Math.abs(temp_shiftY) > Math.abs(importantSquares[i].animShiftY)) {
								temp_shiftY = importantSquares[i].animShiftY;
							}
							// The shift passed is start plus eased progress. For
							// setBeingAnimated_FromTo_Reverse, that runs from the offset to the
							// source cell down to 0.
							setDragShift_Single(importantSquares[i], importantSquares[i].animStartX + temp_shiftX, importantSquares[i].animStartY + temp_shiftY, true);
						}
					}	
				} else if (m_animationType == ANIMATION_MOVE_DROP) {
					// The drop's end comes only from landing, since its setup makes the time limit
					// very long. done stays true only if every animated cell has reached its
					// target.
					int frame_count = 0;
					done = true;

					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated) {
							// Elapsed whole frames. Each cell's frameAnimOffset is counted in
							// frames here, so a higher offset delays when that cell starts to
							// fall.
							frame_count = (int)((currentTime - m_animateTimeStart) / m_animationFrameTime);
							frame_count -= importantSquares[i].frameAnimOffset;
							
							if (frame_count < 0) {
								frame_count = 0;
							}	
							
							/* Simulate Gravity with a ^2 distance per frame equation */
							dropFactor = ((float)frame_count * m_animateMoveDropSpeedScaler);
							// Distance grows with the square of elapsed frames. Example: speed
							// scaler 2 and frame 5 give (5 * 2)^2 = 100 px of drop.
							drop_shift = (int)(dropFactor * dropFactor);

							// Once the fall would reach or pass the target, the shift snaps to the
							// exact end value. This keeps a piece from overshooting.
							if ((float)(m_animateMoveStartShiftY + drop_shift) >= m_animateMoveEndShiftY) {
								setDragShift_Single(importantSquares[i], m_animateMoveStartShiftX, m_animateMoveEndShiftY, true);
							} else {
								// dynaUpdate false means no redraw while a cell's shift is still
								// 0, which is the state of cells still held back by their offset.
								setDragShift_Single(importantSquares[i], m_animateMoveStartShiftX, m_animateMoveStartShiftY + drop_shift, false);
								done = false;
							}
						}
					}

					/* All squares have landed, end the animation */
					if (done) {
						m_animateTimeDuration = 0;
					}
				} else if (m_animationType == ANIMATION_FRAME) {
					// Frame animations swap cell images over time and move nothing. Every image
					// load also invalidates the cell.
					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated) {
							// Example: 45 ms elapsed at a 20 ms frame time, plus offset 1, gives
							// image index 3.
							int imageNumber = (int)((currentTime - m_animateTimeStart) / m_animationFrameTime);
							imageNumber += importantSquares[i].frameAnimOffset;
							// Indexes outside the drawable list are skipped. A cell with a
							// negative offset therefore shows nothing new until its index reaches
							// 0, and stops changing once past the end.
							if (imageNumber >= 0 && imageNumber < m_animateFrameDrawableIDs.length)	{
								if (m_animateFrameType == ANIMATION_FRAME_BASE) {
									loadBaseImage(importantSquares[i].id, m_animateFrameDrawableIDs[imageNumber], Bitmap.Config.ARGB_8888);
								} else if (m_animateFrameType == ANIMATION_FRAME_HIGHLIGHT) {
									loadHighlightImage(importantSquares[i].id, m_animateFrameDrawableIDs[imageNumber]);	
								} else {
									loadFloaterImage(importantSquares[i].id, m_animateFrameDrawableIDs[imageNumber], (short)0, Bitmap.Config.ARGB_8888);
								}
							}
						}
					}
				} else if (m_animationType == ANIMATION_ALPHA) {
					// Alpha is interpolated linearly. Example: start 0, end 255 and frameFactor
					// 0.5 give 127, and on a reversed cycle the result is 255 - 127 = 128.
					tempAlphaRange = (m_animateAlphaEnd - m_animateAlphaStart);
					tempAlphaProg = (int)(frameFactor * ((float)tempAlphaRange));
					if (m_animationDirection == -1) {
						tempAlphaProg = tempAlphaRange - tempAlphaProg;
					}
					// Truncated to short with no clamp. The paint later uses this as an alpha
					// value, so callers should keep start and end within 0 to 255.
					fixedAlpha = (short)(m_animateAlphaStart + tempAlphaProg);
					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated)	{
							if (m_animateFrameType == ANIMATION_FRAME_BASE) { 
								importantSquares[i].baseAlpha = fixedAlpha;
							} else if (m_animateFrameType == ANIMATION_FRAME_EXTRA) {
								importantSquares[i].extraAlpha = fixedAlpha;
							} else {
								importantSquares[i].floaterAlpha = fixedAlpha;
							}
							/* Invalidate a specific area */
							invalidate(importantSquares[i].posX, importantSquares[i].posY, importantSquares[i].posX + importantSquares[i].sizeX, importantSquares[i].posY + importantSquares[i].sizeY);
						}
					}
				} else if (m_animationType == ANIMATION_SCALE) {
					// Linear interpolation of scale factors that onDraw applies about each cell's
					// centre. All animated cells share one scale.
					scaleRangeX = (m_animateScaleEndX - m_animateScaleStartX);
					scaleRangeY = (m_animateScaleEndY - m_animateScaleStartY);
					fixedScaleX = (m_animateScaleStartX + (scaleRangeX * frameFactor)); 
					fixedScaleY = (m_animateScaleStartY + (scaleRangeY * frameFactor)); 
					for (int i = 0; i < importantSquares.length; i++) {
						if (importantSquares[i].beingAnimated)	{							
							importantSquares[i].scaleX = fixedScaleX;
							importantSquares[i].scaleY = fixedScaleY;
							/* Invalidate a specific area */
							invalidate(importantSquares[i].posX, importantSquares[i].posY, importantSquares[i].posX + importantSquares[i].sizeX, importantSquares[i].posY + importantSquares[i].sizeY);
						}
					}
				}
		
				// The next tick is scheduled only while the animation has not finished. Once done,
				// the done branch runs and the loop stops.
				if (mRedrawHandler != null) {
					mRedrawHandler.sleep(m_animationFrameTime);
				}
			} 
		
			// This check ends the animation by time. The offset and drop branches change
			// currentTime or the duration just before it to force or delay the result.
			if (currentTime >= (m_animateTimeStart + m_animateTimeDuration)) {
				m_animateDone = true;
			}
		}
	}
	
	/**
	 * Selection is tried on every press. It clears the previous highlight first, so a press on an
	 * empty cell or outside the grid leaves nothing selected.
	 */
	public boolean selectPieceFromPointer(final short currentX, final short currentY) {
		GridSquareBase tempSquare;

		if(isGameOver()) {
			return false;
		}
		
		mHighlightedID = -1;
		mPieceSelected = false;
		tempSquare = getSquareFromPointer(currentX, currentY);
		
		// A floaterTypeID of -1 marks a cell with no floater piece, so it cannot be selected.
		if (tempSquare != null && tempSquare.floaterTypeID != -1 ) {
			// In type-based mode every cell sharing the floater type is marked as animated.
			// Otherwise only the touched cell is. onDraw then draws those floaters in the animated
			// pass.
			if (mFloaterTypeBasedMovement) {
				mHighlightedID = tempSquare.floaterTypeID;
				setBeingAnimated_FloatType(mHighlightedID);
			} else {
				mHighlightedID = tempSquare.id;	
				setBeingAnimated_SquareID(mHighlightedID);
			}
			m_movesMadeThisDrag = 0;
			mPieceSelected = true;
			mDragStartX = currentX;
			mDragStartY = currentY;
			// Zeroes the shift of the newly marked cells and invalidates them. dynaUpdate is false
			// because nothing is rotated yet.
			setDragShift(0, 0, 0.0f, false);
			return true;
		}
		return false;
	}
	
	/**
	 * Focus state feeds getRenderHighlights, and invalidating the view redraws highlights when the
	 * view gains or loses focus.
	 */
	protected void onFocusChanged(boolean gainFocus, int d, Rect previouslyFocusedRect) {
		mHasFocus = gainFocus;
	    invalidate();
	}
	
	/**
	 * Flips selection only when a cell is highlighted, and returns the resulting state.
	 */
	public boolean toggleSelectPiece() {
		if (mHighlightedID >= 0) {
			mPieceSelected = !mPieceSelected;
		}
		return mPieceSelected;
	}
	
	/**
	 * Marking a cell as animated moves its floater to the animated drawing pass and makes
	 * animation loops process it. Unknown ids are ignored.
	 */
	public void setBeingAnimated_SquareID(int squareID_Index) {
		GridSquareBase temp = getSquare(squareID_Index);
		if (temp != null)	{
			temp.beingAnimated = true;
		}
	}
	
	/**
	 * Prepares a multi-move. The source cell's floater will slide by the offset between the two
	 * cells, from 0 up to that offset. animStartX/Y keep the source's absolute position.
	 */
	public void setBeingAnimated_FromTo(int fromID, int toID) {
		GridSquareBase gsFrom = getSquare(fromID);
		GridSquareBase gsTo = getSquare(toID);
		if (gsFrom != null && gsTo != null) {
			gsFrom.beingAnimated = true;
			
			// These absolute start values are used as starting shifts only by the multi-shift
			// branch. The multi-move branch ignores them.
			gsFrom.animStartX = gsFrom.posX;
			gsFrom.animStartY = gsFrom.posY;
			gsFrom.animShiftX = (short)(gsTo.posX - gsFrom.animStartX);
			gsFrom.animShiftY = (short)(gsTo.posY - gsFrom.animStartY);
		}
	}

	/**
	 * Animates the destination cell instead of the source, for use once the piece already sits in
	 * its new cell. The start shift is the offset back to the source, so with the multi-shift
	 * animation the floater is first drawn over the source cell and slides home to zero shift.
	 */
	public void setBeingAnimated_FromTo_Reverse(int fromID, int toID) {
		GridSquareBase gsFrom = getSquare(fromID);
		GridSquareBase gsTo = getSquare(toID);
		if (gsFrom != null && gsTo != null) {
			gsTo.beingAnimated = true;
			
			// Example: source at (100,40) and destination at (160,40) give a start shift of
			// (-60,0) and a shift of (60,0).
			gsTo.animStartX = (short)(gsFrom.posX - gsTo.posX);
			gsTo.animStartY = (short)(gsFrom.posY - gsTo.posY);
			gsTo.animShiftX = (short)(-gsTo.animStartX);
			gsTo.animShiftY = (short)(-gsTo.animStartY);
		}
	}
	/**
	 * Like setBeingAnimated_FromTo, but the target is an absolute pixel position instead of
	 * another cell.
	 */
	public void setBeingAnimated_FromToXY(int fromID, int toPosX, int toPosY) {
		GridSquareBase temp = getSquare(fromID);
		if (temp != null) {
			temp.beingAnimated = true;
			
			temp.animStartX = temp.posX;
			temp.animStartY = temp.posY;
			temp.animShiftX = (short)(toPosX - temp.animStartX);
			temp.animShiftY = (short)(toPosY - temp.animStartY);
		}
	}
	
	/**
	 * Sets both ends as absolute pixel positions. The values are narrowed to short with no range
	 * check.
	 */
	public void setBeingAnimated_FromXYToXY(int fromID, int fromX, int fromY, int toX, int toY) {
		GridSquareBase temp = getSquare(fromID);
		if (temp != null) {
			temp.beingAnimated = true;
			
			// Stored as given, so with the multi-shift animation these are added to the eased
			// shift as offsets from the cell's position.
			temp.animStartX = (short)fromX;
			temp.animStartY = (short)fromY;
			temp.animShiftX = (short)(toX - temp.animStartX);
			temp.animShiftY = (short)(toY - temp.animStartY);
		}
	}

	/* Animate from fromPosX, fromPosY back to the square's own position */
	public void setBeingAnimated_FromToXY_Reverse(int toID, int fromPosX, int fromPosY) {
		// The shift is worked out from the cell's real position before that position is
		// overwritten below.
		GridSquareBase temp = getSquare(toID);
		if (temp != null) {
			temp.beingAnimated = true;

			// Example: a cell at (200,50) animated from (120,50) gets a start of (120,50) and a
			// shift of (80,0).
			temp.animStartX = (short)fromPosX;
			temp.animStartY = (short)fromPosY;
			temp.animShiftX = (short)(temp.posX - fromPosX);
			temp.animShiftY = (short)(temp.posY - fromPosY);
			
			/* Update real position */
			temp.posX = temp.animStartX;
			// The cell's posX/posY stay at the start point after this call, and nothing in this
			// class puts them back. A later refreshGridPositions recomputes them.
			temp.posY = temp.animStartY;
		}
	}
	
	/**
	 * Stores a per-cell stagger. The frame and drop animations read it as frames and the
	 * multi-offset animation as percent of the duration.
	 */
	public void setFrameAnimOffset_SquareID(int squareID_Index, int offset) {
		GridSquareBase temp = getSquare(squareID_Index);
		if (temp != null) {
			temp.frameAnimOffset = (short)offset;
		}
	}

	/**
	 * Resets the animated flag on every cell first, so only cells of this floater type are marked
	 * afterwards. Passing -1 marks every empty cell.
	 */
	public void setBeingAnimated_FloatType(short floatType) {
		for (int y = 0; y < gridDefinition.length; y++)	{
			for (int x = 0; x < gridDefinition[y].length; x++)	{
				gridDefinition[y][x].beingAnimated = false;
				if (gridDefinition[y][x].floaterTypeID == floatType) {
					gridDefinition[y][x].beingAnimated = true;
				}
			}
		}
	}
	
	/**
	 * Clears only the animated flags. Shifts, rotation and redraw flags are left unchanged.
	 */
	public void clearBeingAnimated() {
		for (int y = 0; y < gridDefinition.length; y++)	{
			for (int x = 0; x < gridDefinition[y].length; x++)	{
				gridDefinition[y][x].beingAnimated = false;
			}
		}
	}
	
	/**
	 * Stops any pending animation tick and returns the view to gameplay mode, so it also cancels
	 * running animations without sending a completion message.
	 */
	public void clearAllDraggingAndAnimation() {
		if (mRedrawHandler != null) {
			mRedrawHandler.removeCallbacksAndMessages(null);
		}
		viewAccessMode = MODE_GAMEPLAY;
		m_movesMadeThisDrag = 0;
		mPieceSelected = false;
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				// A cell that was animated or displaced is flagged so onDraw repaints it at its
				// home position within the full-view invalidate below.
				if (gridDefinition[y][x].beingAnimated || gridDefinition[y][x].floaterShiftX != 0 || gridDefinition[y][x].floaterShiftY != 0) {
					gridDefinition[y][x].needsRendering = true;
				}
				gridDefinition[y][x].beingAnimated = false;
				gridDefinition[y][x].floaterShiftX = 0;
				gridDefinition[y][x].floaterShiftY = 0;
				gridDefinition[y][x].floaterRotation = 0.0f;
			}
		}
		invalidate();
	}
	
	/**
	 * Hit test against every cell, first match in row-major order. Each cell's range is half-open,
	 * so a point on a shared edge belongs to the cell to its right or below.
	 */
	public GridSquareBase getSquareFromPointer(final short currentX, final short currentY) {
		int tempX;
		int tempY;
		// Cleared before the search, so a miss leaves both percentages at 0.
		m_selectionPctX = 0;
		m_selectionPctY = 0;
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				if (currentX >= gridDefinition[y][x].posX && currentX < gridDefinition[y][x].posX + gridDefinition[y][x].sizeX && currentY >= gridDefinition[y][x].posY && currentY < gridDefinition[y][x].posY + gridDefinition[y][x].sizeY) {
					tempX = currentX - gridDefinition[y][x].posX;
					tempY = currentY - gridDefinition[y][x].posY;
					// Example: a cell at x 100 with width 50 and a pointer at x 125 give 25 * 100
					// / 50 = 50 percent.
					m_selectionPctX = (short)((tempX * 100) / gridDefinition[y][x].sizeX);
					m_selectionPctY = (short)((tempY * 100) / gridDefinition[y][x].sizeY);
					return gridDefinition[y][x];
				}
			}
		}
		return null;
	}

	/**
	 * Finds the cell whose centre is nearest the pointer, even when the pointer is outside every
	 * cell. Ties keep the first cell in row-major order.
	 */
	public GridSquareBase getSquareFromPointer_Clostest(final short currentX, final short currentY) {
		// If no cell is within the starting threshold, about 10,000 px, the result is the top-left
		// cell with relative offsets of 0.
		GridSquareBase closestSquare = gridDefinition[0][0];
		int tempX;
		int tempY;
		m_relativeX_Closest = 0;
		m_relativeY_Closest = 0;
		long distanceSquared;
		long closestDistanceSq = 99999999L;
		
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				/* Euclidian distance trick, avoid sqrt, using dx^2 + dy^2 = dist^2 */
				tempX = (gridDefinition[y][x].posX + (gridDefinition[y][x].sizeX / 2)) - currentX;
				// Offsets are the cell's centre minus the pointer. Integer division puts the
				// centre of an odd-sized cell half a pixel left of or above its true centre.
				tempY = (gridDefinition[y][x].posY + (gridDefinition[y][x].sizeY / 2)) - currentY;
				distanceSquared = (long)((tempX * tempX) + (tempY * tempY));
				// A strict less-than keeps the earlier cell when two are equally close.
				if (distanceSquared < closestDistanceSq) {
					m_relativeX_Closest = tempX;
					m_relativeY_Closest = tempY;
					closestSquare = gridDefinition[y][x];
					closestDistanceSq = distanceSquared;
				}
			}
		}
		return closestSquare;
	}
	
	/**
	 * Searches only cells listed in importantSquares, so a cell whose id was -1 at defineGrid time
	 * is never found here.
	 */
	public GridSquareBase getSquareOfSquareID(short square_id) {
		for (int i = 0; i < importantSquares.length; i++) {
			if (importantSquares[i].id == square_id) {
				return importantSquares[i];
			}
		}
		return null;
	}
	
	/**
	 * Returns the first listed cell with this floater type. Passing -1 finds the first empty cell.
	 */
	public GridSquareBase getSquareOfFloaterID(short floatType) {
		for (int i = 0; i < importantSquares.length; i++)	{
			if (importantSquares[i].floaterTypeID == floatType) {
				return importantSquares[i];
			}
		}
		return null;
	}
	
	/**
	 * Passive alpha fades leave input enabled. The first update runs at once, so values are
	 * applied before this call returns and the refresh loop is already scheduled.
	 */
	public void setupAnimation_Alpha(int alphaStart, int alphaEnd, int frameType, int numSteps, int repeatCount, int frameTime, boolean passive) {
		m_animationPassive = passive;
		
		if (m_animationPassive) {
			viewAccessMode = MODE_GAMEPLAY;
		} else {
			viewAccessMode = MODE_ANIMATING;
		}
		m_animationType = ANIMATION_ALPHA;
		m_animateFrameType = frameType;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = repeatCount;
				
		m_animationDirection = 1;
		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		// Example: 10 steps of 30 ms give a 300 ms cycle, repeated according to repeatCount with
		// the direction flipped each time.
		m_animateTimeDuration = numSteps * frameTime;
		m_animateAlphaStart = alphaStart;
		m_animateAlphaEnd = alphaEnd;	
		// Calling animationUpdate here also schedules the first refresh, so no separate sleep call
		// is needed.
		animationUpdate();
	}
	
	/**
	 * Scale animations never repeat. Cells keep their final scale once done, and onDraw applies it
	 * only to animated or force-last floaters.
	 */
	public void setupAnimation_Scale(float scaleFromX, float scaleFromY, float scaleToX, float scaleToY, int numSteps, int frameTime, boolean passive) {
		m_animationPassive = passive;
		
		if (m_animationPassive) {
			viewAccessMode = MODE_GAMEPLAY;
		} else {
			viewAccessMode = MODE_ANIMATING;
		}
		m_animationType = ANIMATION_SCALE;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = 0;
				
		m_animationDirection = 1;
		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		// A zero step count or frame time makes the duration 0, so the animation finishes on its
		// first tick.
		m_animateTimeDuration = numSteps * frameTime;
		m_animateScaleStartX = scaleFromX;
		m_animateScaleStartY = scaleFromY;
		m_animateScaleEndX = scaleToX;
		m_animateScaleEndY = scaleToY;	
		animationUpdate();
	}
	
	/**
	 * Changes images over time for the cells already marked as animated, using frameType to pick
	 * the image layer.
	 */
	public void setupAnimation_Frame(int drawableIDs[], int frameOffset, int frameType, int repeatCount, int frameTime, boolean passive) {
		m_animationPassive = passive;
		
		if (m_animationPassive) {
			viewAccessMode = MODE_GAMEPLAY;
		} else {
			viewAccessMode = MODE_ANIMATING;
		}
		m_animationType = ANIMATION_FRAME;
		m_animateFrameType = frameType;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = repeatCount;
						
		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		// Long enough to reach the last image plus frameOffset frames. Example: 5 drawables,
		// offset 0 and 20 ms give 80 ms, covering indexes 0 to 4.
		m_animateTimeDuration = (drawableIDs.length - 1 + frameOffset) * frameTime;
		m_animateFrameDrawableIDs = drawableIDs;
		animationUpdate();
	}
	
	/**
	 * Moves every animated cell together from one shift to another while rotating. It always
	 * blocks input and ends with the subclass hooks.
	 */
	public void setupAnimation(int fromX, int fromY, int toX, int toY, float fromR, float toR, int numSteps, int frameTime) {
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = 0;
		
		m_animateMoveStartShiftX = fromX;
		m_animateMoveStartShiftY = fromY;
		m_animateMoveEndShiftX = toX;
		m_animateMoveEndShiftY = toY;
		m_animateRotateStart = fromR;
		m_animateRotateEnd = toR;
				
		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		// The first visual update comes from the scheduled tick, one frame time after this call,
		// not immediately.
		m_animateTimeDuration = numSteps * frameTime;
		// With the handler gone, the mode stays MODE_ANIMATING and no tick ever runs.
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}			
	}
	
	/**
	 * Each animated cell moves by its own animShiftX/Y, which a setBeingAnimated_ call must have
	 * set before this.
	 */
	public void setupAnimation_Multi(int numsteps, int frameTime) {
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_MULTI;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = 0;

		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		m_animateTimeDuration = numsteps * frameTime;
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}
	}
	
	/**
	 * Cells start at their frameAnimOffset percentage of the duration, so a group can ripple
	 * instead of moving in step.
	 */
	public void setupAnimation_Multi_Offset(int numsteps, int frameTime) {
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_MULTI_OFFSET;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = 0;

		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		m_animateTimeDuration = numsteps * frameTime;
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}
	}

	
	/**
	 * Cells ease from their animStartX/Y shift across animShiftX/Y, as set by the reverse or XY
	 * setup calls.
	 */
	public void setupAnimation_Multi_Shift(int numsteps, int frameTime) {
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_MULTI_SHIFT;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = 0;

		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		m_animateTimeDuration = numsteps * frameTime;
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}
	}
	
	/**
	 * Marks the source cell as animated before checking the ids. An unknown destination still
	 * leaves the source marked, with no animation started.
	 */
	public void setupAnimation_Auto(int fromID, int toID, float fromR, float toR, int numSteps, int frameTime) {
		setBeingAnimated_SquareID(fromID);

		GridSquareBase gsFrom = getSquare(fromID);
		GridSquareBase gsTo = getSquare(toID);

		if (gsFrom != null && gsTo != null) {
			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE;
			m_animationFrameTime = frameTime;
			m_animateFrameRepeats = 0;
		
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			// The move is the pixel offset between the two cells, applied as a shift to the source
			// cell's floater.
			m_animateMoveEndShiftX = gsTo.posX - gsFrom.posX;
			m_animateMoveEndShiftY = gsTo.posY - gsFrom.posY;
			m_animateRotateStart = fromR;
			m_animateRotateEnd = toR;
			// Set at once so the first frame, drawn before the first tick, already shows the
			// starting rotation.
			gsFrom.floaterRotation = fromR;
				
			m_animateDone = false;
			m_animateTimeStart = SystemClock.uptimeMillis();
			m_animateTimeDuration = numSteps * frameTime;
			if (mRedrawHandler != null) {
				mRedrawHandler.sleep(m_animationFrameTime);
			}
		}
	}
	
	/**
	 * Falls from the start shift to the end Y under a squared-time curve. The horizontal shift
	 * stays at fromX and toX is stored but not read by the drop branch.
	 */
	public void setupAnimation_Drop(int fromX, int fromY, int toX, int toY, float speedScaler, int frameTime) {
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_DROP;
		m_animationFrameTime = frameTime;
		m_animateFrameRepeats = 0;
		
		m_animateMoveStartShiftX = fromX;
		m_animateMoveStartShiftY = fromY;
		m_animateMoveEndShiftX = toX;
		m_animateMoveEndShiftY = toY;
		m_animateRotateStart = 0.0f;
		m_animateRotateEnd = 0.0f;
		m_animateMoveDropSpeedScaler = speedScaler;
				
		m_animateDone = false;
		m_animateTimeStart = SystemClock.uptimeMillis();
		// A deliberately remote time limit, ten thousand frames. The drop ends when every cell
		// lands and the branch sets the duration to 0.
		m_animateTimeDuration = frameTime * 10000;
		if (mRedrawHandler != null) {
			mRedrawHandler.sleep(m_animationFrameTime);
		}			
	}
	
	/**
	 * Same as setupAnimation_Drop, but the fall distance is taken from the vertical gap between
	 * the two cells. It marks the source cell as animated even when an id is unknown.
	 */
	public void setupAnimation_Drop_Auto(int fromID, int toID, float speedScaler, int frameTime) {		
		setBeingAnimated_SquareID(fromID);

		GridSquareBase gsFrom = getSquare(fromID);
		GridSquareBase gsTo = getSquare(toID);

		if (gsFrom != null && gsTo != null) {
			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE_DROP;
			m_animationFrameTime = frameTime;
			m_animateFrameRepeats = 0;
		
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			m_animateMoveEndShiftX = gsTo.posX - gsFrom.posX;
			m_animateMoveEndShiftY = gsTo.posY - gsFrom.posY;
			m_animateRotateStart = 0.0f;
			m_animateRotateEnd = 0.0f;
			m_animateMoveDropSpeedScaler = speedScaler;
				
			m_animateDone = false;
			m_animateTimeStart = SystemClock.uptimeMillis();
			// As in setupAnimation_Drop, landing ends this animation, not elapsed time.
			m_animateTimeDuration = frameTime * 10000;
			
			if (mRedrawHandler != null) {
				mRedrawHandler.sleep(m_animationFrameTime);
			}
		}
	}
	
	/**
	 * Drives selection and dragging through the subclass hooks. It returns true for events handled
	 * in gameplay mode and mTouchBooleanOnConsume otherwise.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int actionType;
		int pointerIndex;
		float x, y;

		// Event time and pressure are not recorded for input blocked at game over.
		if (isGameOver() && inputNotAllowInEndGame()) {
			return mTouchBooleanOnConsume;
		}
		
		mCurrentPointerTime = event.getEventTime();
		mCurrentPointerPressure = event.getPressure();

		// Touch is handled only in gameplay mode, so input during an active animation or while
		// locked is ignored.
		if (viewAccessMode == MODE_GAMEPLAY) {
			// Build.VERSION.SDK is the API level as a string. Level 5 and above goes through the
			// pointer-id path using PointerAPIWrapper.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
				mCurrentPointerX = (short)event.getX();
				mCurrentPointerY = (short)event.getY();
				/* Handle touch event for multitouch, if ACTION_POINTER_UP */
				actionType = PointerAPIWrapper.getActionType(event);
				// A secondary finger lifting is treated as the end of the whole drag.
				if (PointerAPIWrapper.isACTION_POINTER_UP_event(event)) {
					actionType = MotionEvent.ACTION_UP;
				}			
	
				switch (actionType) {
					// The first pointer's id is recorded so later moves follow that finger.
					case MotionEvent.ACTION_DOWN: {
						mPointerDownTime = mCurrentPointerTime;
						mActivePointerId = PointerAPIWrapper.getPointerId(event, 0);
						// Any running drag or animation is cancelled before the new selection, so
						// a press during a passive animation stops it.
						clearAllDraggingAndAnimation();
						if (!selectPieceFromPointer((short)event.getX(), (short)event.getY())) {
	            		    return mTouchBooleanOnConsume;
	            		}
						// Pieces that cannot be dragged are deselected at once, unless the
						// subclass has asked to keep the selection.
						if (mDraggingAllowed && !gameSpecificIsLegalDragTarget(mHighlightedID)) {
							if (mKeepSelectionAfterPointerPress == false) {
								clearAllDraggingAndAnimation();
								mHighlightedID = -1;
								mPieceSelected = false;
							}
		            	}
					} break;
					// Coordinates come from the tracked pointer's index, not pointer 0, so a
					// second finger touching down does not move the dragged piece.
					case MotionEvent.ACTION_MOVE: {
						// After an up or cancel has cleared the pointer id, later moves are
						// ignored until the next press.
						if (mActivePointerId == INVALID_POINTER_ID) {
		            		break;
		            	}
						// The hook gets the absolute pointer position. Working out the shift from
						// mDragStartX/Y is left to the subclass.
						if (mPieceSelected && mHighlightedID >= 0) {
							if (mDraggingAllowed) {
					            pointerIndex = PointerAPIWrapper.findPointerIndex(event, mActivePointerId);
					
								x = PointerAPIWrapper.getXFromIndex(event, pointerIndex);
								y = PointerAPIWrapper.getYFromIndex(event, pointerIndex);
								mCurrentPointerX = (short)x;
								mCurrentPointerY = (short)y;
								gameSpecificDragFunction(mCurrentPointerX, mCurrentPointerY);
							}
						}
						invalidate();
					} break;
					case MotionEvent.ACTION_CANCEL:
					// Cancel is handled like a release, so the subclass still gets
					// gameSpecificFinishDrag and can settle the piece.
					case MotionEvent.ACTION_UP: {
						mPointerUpTime = mCurrentPointerTime;
						// Clearing the pointer id stops any later ACTION_MOVE in this gesture from
						// reaching the drag hook.
						mActivePointerId = INVALID_POINTER_ID;
						if (mPieceSelected && mHighlightedID >= 0) {
							if (mDraggingAllowed) {
								gameSpecificFinishDrag((short)event.getX(), (short)event.getY());
							}
	            	    }
					} break;
				}
			} else {
				/* For Android 1.6 and below */
				mCurrentPointerX = (short)event.getX();
				// This path has no pointer tracking, so every event is read from the primary
				// coordinates.
				mCurrentPointerY = (short)event.getY();
				
				// Mirrors the multi-touch ACTION_DOWN handling above.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPointerDownTime = mCurrentPointerTime;
					clearAllDraggingAndAnimation();
					if (!selectPieceFromPointer((short)event.getX(), (short)event.getY())) {
	            		return mTouchBooleanOnConsume;
	        	    }	
					if (mDraggingAllowed && !gameSpecificIsLegalDragTarget(mHighlightedID)) {
						if (mKeepSelectionAfterPointerPress == false) {
							clearAllDraggingAndAnimation();
							mHighlightedID = -1;
							mPieceSelected = false;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mPieceSelected && mHighlightedID >= 0) {
						if (mDraggingAllowed) {
							gameSpecificDragFunction((short)event.getX(), (short)event.getY());
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mPointerUpTime = mCurrentPointerTime;
					if (mPieceSelected && mHighlightedID >= 0) {
						if (mDraggingAllowed) {
							gameSpecificFinishDrag((short)event.getX(), (short)event.getY());
						}
					}
				}
			}
			// Handled events report true so the view keeps getting the rest of the gesture.
			return true;
		}
		// Also reached in MODE_ANIMATING and MODE_LOCKED.
		return mTouchBooleanOnConsume;
	}

	/**
	 * Frees every cached bitmap and resets the cache count to 0. Any image ids still held by cells
	 * then point at empty slots until images are loaded again.
	 */
	public void clearAllBitmaps() {
		// clean up resources associated with Bitmaps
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

		// The loop below walks the whole array, not just the old count, so every non-null slot is
		// freed.
		mBitmapCount = 0;
		for (int i = 0; i < getMaxBitmaps(); i++) {
			if (mBitmapArray[i] != null) {
				mBitmapArray[i].recycle();
				mBitmapArray[i] = null;
				// The -1 marker is set only on slots that held a bitmap. Lookups scan only up to
				// mBitmapCount, so old values in other slots are never matched.
				mDrawableRefArray[i] = -1;
				mSquareTypeRefArray[i] = -1;
			}
		}
	}

	/**
	 * Adds a caller-supplied Bitmap, scaled to fill the cell's extra-image size and
	 * centre-cropped, under drawable_id as the cache key. It returns the slot index, or -1 if the
	 * cache is full or the square is unknown.
	 */
	public int getBitmapIndex_Custom(int squareID, int drawable_id, boolean extraAsset, Bitmap src) {
		/* Return existing bitmap if it has already been loaded */
		for (int i = 0; i < mBitmapCount; i++) {
			// A hit returns the earlier bitmap even if it was made at a different size or from a
			// different source image.
			if (mDrawableRefArray[i] == drawable_id) {
				return i;
			}
		}

		/* Load and scale bitmap into array */
		if (mBitmapCount < getMaxBitmaps()) {
			/* What Size bitmap? */
			int tempResX;
			int tempResY;
			GridSquareBase square;		
			square = getSquare(squareID);
			// An unknown square returns -1 before any bitmap is created.
			if (square == null) {
				return -1;
			}
					
			tempResX = square.sizeX;
			tempResY = square.sizeY;
					
			// Only the extra-image size is supported in practice, since the one caller always
			// passes true.
			if (extraAsset) {
				tempResX = square.extraSizeX;
				tempResY = square.extraSizeY;
			}
			
		    Bitmap scaled_bitmap;
			
			/* Scale to cover the target, then crop the centre */
			int dst_bounds_width = tempResX;
			int dst_bounds_height = tempResY;
			int targetImageViewWidth = dst_bounds_width;
			int targetImageViewHeight = dst_bounds_height;
			
			// Comparing aspect ratios picks the side that fits exactly. The other side overflows
			// and is cropped equally on both ends.
			float src_imageRatio = (float) src.getWidth() / (float) src.getHeight();
			float dst_imageRatio = (float) targetImageViewWidth / (float) targetImageViewHeight;

			int tmp_scaled_width;
			int tmp_scaled_height;
			int crop_image_offset;

			/* First check if we need to scale width */
			if (src_imageRatio > dst_imageRatio) {
				/* Scale image height to fit view, width overflows */
				
				/* Calculate the scaled dimensions */
				tmp_scaled_width = (int) (src_imageRatio * dst_bounds_height);
				// Example: a 200x100 source into a 50x50 cell scales to 100x50, then the crop
				// offset is (100 - 50) / 2 = 25.
				tmp_scaled_height = dst_bounds_height;
				
				/* Scale down the image */			
			    scaled_bitmap = Bitmap.createScaledBitmap(src, tmp_scaled_width, tmp_scaled_height, false);				
							
				/* Crop width */
				crop_image_offset = (tmp_scaled_width - dst_bounds_width) / 2;
				// Rounding can make the scaled width slightly smaller than the target, and this
				// clamp keeps the crop start at 0 in that case.
				if (crop_image_offset <= 0) {					
					crop_image_offset = 0;
				}
			
				/* Select part of image to draw with width adjustment */			
				src = Bitmap.createBitmap(scaled_bitmap, crop_image_offset, 0, dst_bounds_width, dst_bounds_height, null, false);
			} else {
				/* Scale image width to fit view, height overflows */
				
				/* Calculate the scaled dimensions */
				tmp_scaled_width = dst_bounds_width;
				// Example: a 100x200 source into 50x50 scales to 50x100, and 25 px are cropped
				// from the top.
				tmp_scaled_height = (int) (dst_bounds_width / src_imageRatio);
				
				/* Scale down the image */			
			    scaled_bitmap = Bitmap.createScaledBitmap(src, tmp_scaled_width, tmp_scaled_height, false);				
				
				/* Crop height */
				crop_image_offset = (tmp_scaled_height - dst_bounds_height) / 2;
				// As with the width crop, a rounding shortfall cannot push the crop start
				// negative.
				if (crop_image_offset <= 0) {	
					crop_image_offset = 0;
				}
				
				/* Select part of image to draw with height Adjustment */			
				src = Bitmap.createBitmap(scaled_bitmap, 0, crop_image_offset, dst_bounds_width, dst_bounds_height, null, false);
			}
			/* Keep the bitmap in the array */
			mBitmapArray[mBitmapCount] = src;
			// src now refers to the cropped copy, which the cache owns. clearAllBitmaps recycles
			// it.
			mDrawableRefArray[mBitmapCount] = drawable_id;
			mBitmapCount++;				
			return mBitmapCount - 1;
		}
		return -1;
	}
			
	
	/**
	 * Rasterises a drawable resource at the size of the cell's normal, extra or custom image, and
	 * caches it under the resource id. It returns the slot index, or -1 if the cache is full or
	 * the square is unknown.
	 */
	public int getBitmapIndex(int squareID, int drawable_id, Bitmap.Config bitMapConfig, boolean extraAsset, boolean customAsset) {
		/* Return existing bitmap if it has already been loaded */
		for (int i = 0; i < mBitmapCount; i++) {
			// The cache key is the drawable id alone. A later request for another size or bitmap
			// config returns the bitmap made first.
			if (mDrawableRefArray[i] == drawable_id) {
				return i;
			}
		}
		
		/* Load and scale bitmap into array */
		if (mBitmapCount < getMaxBitmaps()) {
			Drawable work_drawable;
			/* What Size bitmap? */
			int resX;
			int resY;
			GridSquareBase square;		
			// Checked before loading the resource, so an unknown square costs no allocation.
			square = getSquare(squareID);
			if (square == null) {
				return -1;
			}
						
		    // getDrawable(int) throws if the id is not a valid resource, so callers must pass -1
		    // through the load methods' clear path instead of asking for it here.
		    work_drawable = getContext().getResources().getDrawable(drawable_id);
			resX = square.sizeX;
			resY = square.sizeY;
			
			// Extra size wins if both flags are set.
			if (extraAsset) {
				resX = square.extraSizeX;
				resY = square.extraSizeY;
			} else if (customAsset) {
				resX = square.customSizeX;
				resY = square.customSizeY;
			}
			// The drawable is stretched to fill the bitmap, so its aspect ratio is not kept.
			mBitmapArray[mBitmapCount] = Bitmap.createBitmap(resX, resY, bitMapConfig);
			Canvas canvas = new Canvas(mBitmapArray[mBitmapCount]);
			work_drawable.setBounds(0, 0, resX, resY);
			work_drawable.draw(canvas);
			
			/* Keep the bitmap in the array */
			mDrawableRefArray[mBitmapCount] = drawable_id;
			mBitmapCount++;
			return mBitmapCount - 1;
		}
		return -1;
	}
	
	
	/**
	 * Same caching as the square-based overload, but with an explicit pixel size and a fixed
	 * ARGB_8888 config. It never checks a square, so it fails only when the cache is full.
	 */
	public int getBitmapIndex(int resX, int resY, int drawable_id) {
		/* Return existing bitmap if it has already been loaded */
		for (int i = 0; i < mBitmapCount; i++) {
			if (mDrawableRefArray[i] == drawable_id) {
				return i;
			}
		}
		
		/* Load and scale bitmap into array */
		if (mBitmapCount < getMaxBitmaps()) {
	    	Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
			mBitmapArray[mBitmapCount] = Bitmap.createBitmap(resX, resY, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmapArray[mBitmapCount]);
			work_drawable.setBounds(0, 0, resX, resY);
			work_drawable.draw(canvas);
			
			/* Keep the bitmap in the array */
			mDrawableRefArray[mBitmapCount] = drawable_id;
			mBitmapCount++;
			return mBitmapCount - 1;
		}
		return -1;
	}
	
	/**
	 * Points the cell's base layer at a cached bitmap, and redraws the cell only when the slot
	 * actually changes. Passing -1 clears the layer.
	 */
	public void loadBaseImage(int squareID, int drawable_id, Bitmap.Config bitMapConfig) {
		// -1 is the clear signal for every loader, so it is never treated as a resource id.
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.baseImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}

		// Loader failures, such as a full cache or an unknown square, return silently and leave
		// the cell's current image in place.
		int index = getBitmapIndex(squareID, drawable_id, bitMapConfig, false, false);
		if (index == -1) {
			return;
		}
	
		GridSquareBase temp = getSquare(squareID);

		// Only a changed slot triggers a redraw. This keeps frame animations that reload the same
		// image from invalidating every tick.
		if (temp != null && temp.baseImageID != index) {
			temp.baseImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}
	
	/**
	 * Same flow as loadBaseImage for the overlay layer, which onDraw draws after the floaters at
	 * the cell's unshifted position.
	 */
	public void loadOverlayImage(int squareID, int drawable_id, Bitmap.Config bitMapConfig) {
		int index;
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.overlayImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}

		index = getBitmapIndex(squareID, drawable_id, bitMapConfig, false, false);
		if (index == -1) {
			return;
		}
	
		GridSquareBase temp = getSquare(squareID);

		if (temp != null && temp.overlayImageID != index) {
			temp.overlayImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}
	
	/**
	 * Same flow as loadBaseImage, writing overlay2ImageID. onDraw in this class does not read that
	 * field.
	 */
	public void loadOverlay2Image(int squareID, int drawable_id, Bitmap.Config bitMapConfig) {
		int index;
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.overlay2ImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}

		index = getBitmapIndex(squareID, drawable_id, bitMapConfig, false, false);
		if (index == -1) {
			return;
		}
	
		GridSquareBase temp = getSquare(squareID);

		if (temp != null && temp.overlay2ImageID != index) {
			temp.overlay2ImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}

	
	/**
	 * Also sets the cell's floater type, which selection and type-based movement depend on. It
	 * returns the cell, or null if the bitmap could not be loaded.
	 */
	public GridSquareBase loadFloaterImage(int squareID, int drawable_id, short floatType, Bitmap.Config bitMapConfig) {
		int index;
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.floaterImageID = -1;
				temp.floaterTypeID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			// Clearing the floater also clears its type, so the cell can no longer be selected.
			// The return value is null if the square is unknown.
			return temp;
		}

		index = getBitmapIndex(squareID, drawable_id, bitMapConfig, false, false);
		if (index == -1) {
			return null;
		}

		GridSquareBase temp = getSquare(squareID);
		
		// Either a new image or a new type counts as a change, so retyping a piece with the same
		// image still redraws it.
		if (temp != null && (temp.floaterImageID != index || temp.floaterTypeID != floatType)) {
			temp.floaterImageID = (short)index;
			temp.floaterTypeID = floatType;
			temp.needsRendering = true;
			// A new floater is made fully opaque, undoing any earlier fade.
			temp.floaterAlpha = 255;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}		
		return temp;
	}
	
	/**
	 * Same flow as loadBaseImage for the highlight layer, always in ARGB_8888 so the highlight
	 * keeps its transparency.
	 */
	public void loadHighlightImage(int squareID, int drawable_id) {
		int index;
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.highlightImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}

		// The highlight is rasterised at the cell's normal size and drawn at the floater's shifted
		// position.
		index = getBitmapIndex(squareID, drawable_id, Bitmap.Config.ARGB_8888, false, false);
		if (index == -1) {
			return;
		}
	
		GridSquareBase temp = getSquare(squareID);

		if (temp != null && temp.highlightImageID != index) {
			temp.highlightImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}

	/**
	 * Sets the extra layer from a caller-supplied bitmap instead of a resource. drawable_id serves
	 * only as the cache key and as the -1 clear signal.
	 */
	public void loadExtraImage_Custom(int squareID, int drawable_id, Bitmap src) {
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.extraImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}
		
		// A second call with an already-cached key returns the earlier bitmap, and the new src is
		// not used.
		int index = getBitmapIndex_Custom(squareID, drawable_id, true, src);
		if (index == -1) {
			return;
		}
		
		GridSquareBase temp = getSquare(squareID);

		if (temp != null && temp.extraImageID != index) {
			temp.extraImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}
	
	/**
	 * Same flow as loadBaseImage for the extra layer, sized by extraSizeX/Y. onDraw draws it on
	 * top of the floater, offset by extraShiftX/Y.
	 */
	public void loadExtraImage(int squareID, int drawable_id, Bitmap.Config bitMapConfig) {
		int index;
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.extraImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}

		// extraAsset true selects the extra-image size set by refreshGridPositions or later by a
		// subclass.
		index = getBitmapIndex(squareID, drawable_id, bitMapConfig, true, false);
		if (index == -1) {
			return;
		}
	
		GridSquareBase temp = getSquare(squareID);

		if (temp != null && temp.extraImageID != index) {
			temp.extraImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}
	
	/**
	 * Same flow as loadBaseImage for the custom layer, rasterised at customSizeX/Y. onDraw in this
	 * class does not draw customImageID.
	 */
	public void loadCustomImage(int squareID, int drawable_id, Bitmap.Config bitMapConfig) {
		int index;
		if (drawable_id == -1) {
			GridSquareBase temp = getSquare(squareID);
			if (temp != null) {
				temp.customImageID = -1;
				temp.needsRendering = true;
				invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
			}
			return;
		}

		// customAsset true selects the custom size, unless extra were also requested.
		index = getBitmapIndex(squareID, drawable_id, bitMapConfig, false, true);
		if (index == -1) {
			return;
		}
	
		GridSquareBase temp = getSquare(squareID);
		
		if (temp != null && temp.customImageID != index) {
			temp.customImageID = (short)index;
			temp.needsRendering = true;
			invalidate(temp.posX, temp.posY, temp.posX + temp.sizeX, temp.posY + temp.sizeY);
		}
	}
	
	/**
	 * Rasterises one bitmap covering the whole grid area. It is loaded once and reused until
	 * clearAllBitmaps, so a resize needs a fresh call after refreshGridPositions.
	 */
	public void loadBackgroundImage(int drawable_id) {
		// mGridWidth/Height stay 0 until refreshGridPositions has run, so calls made before the
		// first layout are ignored.
		if (mBitmapBackground != null || mGridHeight == 0 || mGridWidth == 0) {
			return;
		}
		
		Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
		// In rotated mode the bitmap is created with its sides swapped.
		if (mRotate90Degrees) {
			mBitmapBackground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmapBackground);
			work_drawable.setBounds(0,0,mGridHeight, mGridWidth);
			work_drawable.draw(canvas);
		} else {
			mBitmapBackground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmapBackground);
			work_drawable.setBounds(0,0,mGridWidth, mGridHeight);
			work_drawable.draw(canvas);
		}
	}	
	
	/**
	 * Same as loadBackgroundImage, but with ARGB_4444 pixels, which use half the memory of
	 * ARGB_8888 at the cost of colour depth.
	 */
	public void loadBackgroundImage_LowQual(int drawable_id) {
		if (mBitmapBackground != null || mGridHeight == 0 || mGridWidth == 0) {
			return;			
		}
		
		Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
		if (mRotate90Degrees) {
			// The rotated path swaps the sides, as in loadBackgroundImage.
			mBitmapBackground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_4444);			
			Canvas canvas = new Canvas(mBitmapBackground);
			work_drawable.setBounds(0,0,mGridHeight, mGridWidth);
			work_drawable.draw(canvas);
		} else {
			mBitmapBackground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(mBitmapBackground);
			work_drawable.setBounds(0,0,mGridWidth, mGridHeight);
			work_drawable.draw(canvas);
		}
	}
	
	/**
	 * Same as loadBackgroundImage, but with RGB_565 pixels, which have no alpha channel, so
	 * transparent areas of the drawable do not stay transparent.
	 */
	public void loadBackgroundImage_NoAlpha(int drawable_id) {
		if (mBitmapBackground != null || mGridHeight == 0 || mGridWidth == 0) {
			return;			
		}
		
		Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
		if (mRotate90Degrees) {
			// The rotated path swaps the sides, as in loadBackgroundImage.
			mBitmapBackground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.RGB_565);			
			Canvas canvas = new Canvas(mBitmapBackground);
			work_drawable.setBounds(0,0,mGridHeight, mGridWidth);
			work_drawable.draw(canvas);
		} else {
			mBitmapBackground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(mBitmapBackground);
			work_drawable.setBounds(0,0,mGridWidth, mGridHeight);
			work_drawable.draw(canvas);
		}
	}
	
	/**
	 * A second full-grid layer, drawn straight after the first background and under every cell
	 * image.
	 */
	public void loadBackground2Image(int drawable_id) {
		if (mBitmapBackground2 != null || mGridHeight == 0 || mGridWidth == 0) {
			return;			
		}
		
		Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
		if (mRotate90Degrees) {
			mBitmapBackground2 = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_8888);			
			Canvas canvas = new Canvas(mBitmapBackground2);
			work_drawable.setBounds(0,0,mGridHeight, mGridWidth);
			work_drawable.draw(canvas);
		} else {
			mBitmapBackground2 = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmapBackground2);
			work_drawable.setBounds(0,0,mGridWidth, mGridHeight);
			work_drawable.draw(canvas);
		}
	}
	
	/**
	 * Full-grid layer drawn after everything else, with ARGB_4444 pixels to save memory.
	 */
	public void loadForegroundImage_LowQual(int drawable_id) {
		if (mBitmapForeground != null || mGridHeight == 0 || mGridWidth == 0) {
			return;			
		}
		
		Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
		if (mRotate90Degrees) {
			mBitmapForeground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_4444);			
			Canvas canvas = new Canvas(mBitmapForeground);
			work_drawable.setBounds(0,0,mGridHeight, mGridWidth);
			work_drawable.draw(canvas);								
		} else {
			mBitmapForeground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(mBitmapForeground);
			work_drawable.setBounds(0,0,mGridWidth, mGridHeight);
			work_drawable.draw(canvas);								
		}
	}

	/**
	 * Full-grid layer drawn last, over all cell images, at full ARGB_8888 quality.
	 */
	public void loadForegroundImage(int drawable_id) {
		if (mBitmapForeground != null || mGridHeight == 0 || mGridWidth == 0) {
			return;			
		}
		
		Drawable work_drawable = getContext().getResources().getDrawable(drawable_id);
		if (mRotate90Degrees) {
			mBitmapForeground = Bitmap.createBitmap(mGridHeight, mGridWidth, Bitmap.Config.ARGB_8888);			
			Canvas canvas = new Canvas(mBitmapForeground);
			work_drawable.setBounds(0,0,mGridHeight, mGridWidth);
			work_drawable.draw(canvas);								
		} else {
			mBitmapForeground = Bitmap.createBitmap(mGridWidth, mGridHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmapForeground);
			work_drawable.setBounds(0,0,mGridWidth, mGridHeight);
			work_drawable.draw(canvas);								
		}
	}
	
	/**
	 * Highlights show only for non-touch navigation, meaning out of touch mode and with focus. A
	 * touch-only device therefore never draws them through this check.
	 */
	public boolean getRenderHighlights() {
		if (isInTouchMode() || !mHasFocus) {
			return false;
		}
		return true;
	}
	
	/**
	 * Draws in layers: backgrounds, base images, still floaters with highlights and extras, then
	 * animated or force-last floaters, overlays and the foreground. Mostly only cells flagged
	 * needsRendering are drawn.
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn before the subclass marks the view as initialised and a grid exists.
		if (mViewInitialised && gridDefinition != null) {
			boolean render_selections = getRenderHighlights();
			boolean renderOnAnim = false;
			// Highlights on animated floaters also need the normal highlight conditions to hold.
			if (getRenderHighlightsOnAnim() && render_selections) {
				renderOnAnim = true;
			}			
			boolean render_last = getRenderHighlightsLast(); 
			boolean render_always = getRenderHighlightsAlways();
			boolean ignoreSelect = getIgnoreSelectedPieceForHighlights();

			// Any cell overlapping the area being repainted is flagged, because Android clears the
			// clipped region and every cell in it must be redrawn.
			Rect bounds = canvas.getClipBounds();
			Rect intersection = new Rect();
			mPaint.setAlpha(255);
	
			/* Mark squares inside the clip area for rendering */
			for(int i = 0; i < importantSquares.length; i++) {
				final GridSquareBase cell = importantSquares[i];
				intersection.set(cell.posX, cell.posY, cell.posX + cell.sizeX, cell.posY + cell.sizeY);
				// needsRendering can also be set earlier by loaders or
				// clearAllDraggingAndAnimation, and it is reset per cell at the end of the final
				// pass.
				if (Rect.intersects(bounds, intersection)) {
					cell.needsRendering = true;
				}
			}
	
			/* 1) Draw background images which underlay the floaters */
			if (mBitmapBackground != null) {
				// Backgrounds are anchored at the first cell's position. In rotated mode that is
				// the first cell of the last row, which refreshGridPositions places at the
				// top-left.
				if (mRotate90Degrees) {
					canvas.drawBitmap(mBitmapBackground, gridDefinition[gridDefinition.length-1][0].posX, gridDefinition[gridDefinition.length-1][0].posY, mPaint);								
				} else {
					canvas.drawBitmap(mBitmapBackground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);								
				}
			}
			if (mBitmapBackground2 != null) {
				if (mRotate90Degrees) {
					canvas.drawBitmap(mBitmapBackground2, gridDefinition[gridDefinition.length-1][0].posX, gridDefinition[gridDefinition.length-1][0].posY, mPaint);								
				} else {
					canvas.drawBitmap(mBitmapBackground2, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);								
				}
			}
	
			/* 2) Draw all the base images - Effective area check */
			for (int i = 0; i < importantSquares.length; i++) {
				// A negative image id means the layer is empty. The paint alpha is set per cell
				// because the paint is shared across all draws.
				if (importantSquares[i].baseImageID >= 0 && importantSquares[i].needsRendering) {
					mPaint.setAlpha(importantSquares[i].baseAlpha);									
					canvas.drawBitmap(mBitmapArray[importantSquares[i].baseImageID], importantSquares[i].posX, importantSquares[i].posY, mPaint);
				}
			}
	
			/* 3) Draw all non-animated floaters (which are not set forced last) - Effective area check */
			for (int i = 0; i < importantSquares.length; i++) {
				// Animated and force-last floaters are skipped here, so they can be drawn in pass
				// 4 above every still piece.
				if (importantSquares[i].floaterImageID >= 0 && !importantSquares[i].beingAnimated && !importantSquares[i].forceRenderLast && importantSquares[i].needsRendering) {
					// A fixed rotation is applied about the cell's shifted centre, inside a
					// save/restore pair, so it does not leak to later cells.
					if (importantSquares[i].floaterRotation_Fixed != 0.0f) {
						canvas.save();
				        canvas.rotate(importantSquares[i].floaterRotation_Fixed, importantSquares[i].posX + importantSquares[i].floaterShiftX + (importantSquares[i].sizeX / 2),
	                   	           importantSquares[i].posY + importantSquares[i].floaterShiftY + (importantSquares[i].sizeY / 2));
					}	
					// Without render-last, the highlight goes under the floater image.
					if (render_selections && !render_last && importantSquares[i].highlightImageID >= 0) {
						if ((mFloaterTypeBasedMovement ? importantSquares[i].floaterTypeID : importantSquares[i].id) == mHighlightedID || render_always) {	
							// The highlight is drawn at full strength when the piece is selected,
							// and at half (128) when only focused.
							if (mPieceSelected || ignoreSelect) {
								mPaint.setAlpha(255);
							} else {
								mPaint.setAlpha(128);	
							}
							canvas.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
						}
					}
					// Alpha comes from the per-cell fade value that the alpha animation changes.
					mPaint.setAlpha(importantSquares[i].floaterAlpha);									
					canvas.drawBitmap(mBitmapArray[importantSquares[i].floaterImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
					if (importantSquares[i].extraImageID >= 0) {
						try {							
							mPaint.setAlpha(importantSquares[i].extraAlpha);	
							canvas.drawBitmap(mBitmapArray[importantSquares[i].extraImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].extraShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].extraShiftY, mPaint);
						} catch (Throwable t) {
							importantSquares[i].extraImageID = importantSquares[i].extraImageID;
							/* swallow exception for now */
						}
					}
						
					// With render-last, the highlight goes over the floater and extra images.
					if (render_selections && render_last && importantSquares[i].highlightImageID >= 0) {
						if ((mFloaterTypeBasedMovement ? importantSquares[i].floaterTypeID : importantSquares[i].id) == mHighlightedID || render_always) {	
							if (mPieceSelected || ignoreSelect) {
								mPaint.setAlpha(255);
							} else {
								mPaint.setAlpha(128);	
							}
							canvas.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
						}
					}
					// Must pair with the save above. Both test the same field, so the canvas stack
					// stays balanced.
					if (importantSquares[i].floaterRotation_Fixed != 0.0f) {
						canvas.restore();
					}
				}
			}
	
			/* 4) Draw all animated floaters - Effective area check - Or forced last */
			for(int i = 0; i < importantSquares.length; i++) {
				// Animated floaters are drawn whether or not their cell is flagged for rendering,
				// because their position changes every frame.
				if (importantSquares[i].floaterImageID >= 0 && (importantSquares[i].beingAnimated || importantSquares[i].forceRenderLast)) {
					/* Good old lazy rendering techniques save another bit of cycles */
					if (importantSquares[i].floaterRotation != 0 || importantSquares[i].scaleX != 1.0f || importantSquares[i].scaleY != 1.0f) {
						canvas.save();
	                    if (importantSquares[i].floaterRotation != 0) {	
	                        canvas.rotate(importantSquares[i].floaterRotation, importantSquares[i].posX + importantSquares[i].floaterShiftX + (importantSquares[i].sizeX / 2),
	                                   importantSquares[i].posY + importantSquares[i].floaterShiftY + (importantSquares[i].sizeY / 2));
	                    }
	                    /* SCALE */
	                    if (importantSquares[i].scaleX != 1.0f || importantSquares[i].scaleY != 1.0f) {
	                    	/* px = square position + shift + offset */
	                    	canvas.scale(importantSquares[i].scaleX, importantSquares[i].scaleY, importantSquares[i].posX + importantSquares[i].floaterShiftX + (importantSquares[i].sizeX / 2),
	                                     importantSquares[i].posY + importantSquares[i].floaterShiftY + (importantSquares[i].sizeY / 2));
	                    }
	                }
					// Highlights on moving pieces need renderOnAnim as well as the still-piece
					// conditions.
					if (renderOnAnim && render_selections && !render_last && importantSquares[i].highlightImageID >= 0) {
						if ((mFloaterTypeBasedMovement ? importantSquares[i].floaterTypeID : importantSquares[i].id) == mHighlightedID || render_always) {	
							if (mPieceSelected || ignoreSelect) {
								mPaint.setAlpha(255);
							} else {
								mPaint.setAlpha(128);	
							}
							canvas.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
						}
					}
		
					// The floater is drawn inside the rotate/scale transform, and its extra image
					// follows the same shift.
					mPaint.setAlpha(importantSquares[i].floaterAlpha);									
					canvas.drawBitmap(mBitmapArray[importantSquares[i].floaterImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
					if (importantSquares[i].extraImageID >= 0) {
						try {
							mPaint.setAlpha(importantSquares[i].extraAlpha);									
							canvas.drawBitmap(mBitmapArray[importantSquares[i].extraImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].extraShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].extraShiftY, mPaint);
						} catch (Throwable t) {
							importantSquares[i].extraImageID = importantSquares[i].extraImageID;	
							/* swallow exception for now */
						}
						mPaint.setAlpha(255);
					}
		
					if (renderOnAnim && render_selections && render_last && importantSquares[i].highlightImageID >= 0) {
						if ((mFloaterTypeBasedMovement ? importantSquares[i].floaterTypeID : importantSquares[i].id) == mHighlightedID || render_always) {	
							if (mPieceSelected || ignoreSelect) {
								mPaint.setAlpha(255);
							} else {
								mPaint.setAlpha(128);	
							}
							canvas.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
						}
					}
		
					// Same condition as the save above, which keeps save and restore paired.
					if (importantSquares[i].floaterRotation != 0 || importantSquares[i].scaleX != 1.0f || importantSquares[i].scaleY != 1.0f) {
						canvas.restore();
					}
				}
		
		
				/* 5) Draw all base overlay images - Effective area check */
				if (importantSquares[i].overlayImageID >= 0 && importantSquares[i].needsRendering) {
					// The overlay uses the cell's unshifted position. Inside this per-cell loop it
					// can cover the floaters of cells drawn earlier, but not those of later cells.
					mPaint.setAlpha(importantSquares[i].overlayAlpha);									
					canvas.drawBitmap(mBitmapArray[importantSquares[i].overlayImageID], importantSquares[i].posX, importantSquares[i].posY, mPaint);
				}
				// Cleared after the final pass, so the next frame draws only cells flagged again
				// by the clip test, a loader or a reset.
				importantSquares[i].needsRendering = false;
			}
	
			/* 6) Draw all background foreground images - Effective area check */
			if (mBitmapForeground != null) {
				// Reset because the last cell drawn may have left a partial alpha on the shared
				// paint.
				mPaint.setAlpha(255);
				// Anchored the same way as the backgrounds.
				if (mRotate90Degrees) {
					canvas.drawBitmap(mBitmapForeground, gridDefinition[gridDefinition.length-1][0].posX, gridDefinition[gridDefinition.length-1][0].posY, mPaint);								
				} else {
					canvas.drawBitmap(mBitmapForeground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);								
				}
			}
	
			return;
		}
	}

	/* Clears the temporary data of every square and invalidates its area */
	public void clearGridSquareTempData() {
		// The full cell table is walked, including cells outside importantSquares. Each cell is
		// invalidated separately.
		for (int yPos = 0; yPos < gridDefinition.length; yPos++) {
			for (int xPos = 0; xPos < gridDefinition[yPos].length; xPos++) {
				GridSquareBase basePiece = gridDefinition[yPos][xPos];
				basePiece.clearGridSquare_Temporary();
				invalidate(basePiece.posX, basePiece.posY, basePiece.posX + basePiece.sizeX, basePiece.posY + basePiece.sizeY);
			}
		}
	}

	/**
	 * Builds a fresh cell table from the id layout and estate weights, replacing any previous grid
	 * and important list. Positions and sizes are set later by refreshGridPositions.
	 */
	public void defineGrid(short defLayout[][], short estateX[][], short estateY[][]) {
		// estateX and estateY must have at least the shape of defLayout. Rows may differ in length
		// here, but the estate and size totals elsewhere read only row 0 and column 0.
		gridDefinition = new GridSquareBase[defLayout.length][];
		// Rows are allocated with their own lengths, so a ragged layout is kept as given.
		for (int y = 0; y < defLayout.length; y++) {
			gridDefinition[y] = new GridSquareBase[defLayout[y].length];
		}
		for (int y = 0; y < defLayout.length; y++) {
			for (int x = 0; x < defLayout[y].length; x++) {
				gridDefinition[y][x] = new GridSquareBase(defLayout[y][x], (short)x, (short)y, estateX[y][x], estateY[y][x]);
			}
		}
		
		/* Store an array of important squares that we can loop over ahead of redraw anim state/dirty flags */
		int importantCount = 0;
		// Two passes: the first counts the listed cells so the array can be sized exactly, the
		// second fills it in row-major order.
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				if (gridDefinition[y][x].id != -1) {
					importantCount++;
				}
			}
		}
		// Cells with id -1 are left out, so drawing, hit-testing by id and animation loops skip
		// them.
		importantSquares = new GridSquareBase[importantCount];
		importantCount = 0;
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				if (gridDefinition[y][x].id != -1) {
					importantSquares[importantCount] = gridDefinition[y][x];
					importantCount++;
				}
			}
		}
	}
	
	/**
	 * Fits the grid into w by h, using one scale factor so cells keep their estate proportions,
	 * and centres it. It cancels any drag or animation and empties the bitmap cache, so images
	 * must be loaded again afterwards.
	 */
	public void refreshGridPositions(int w, int h) {
		float scaleRasterX;
		float scaleRasterY;
		float scaleRaster;
		int estateXTotal = 0;
		int estateYTotal = 0;
		int xBias;
		int yBias;
		int xPix;
		short yPix;
		// Running animations reference cell positions that are about to change, so they are
		// stopped first.
		clearAllDraggingAndAnimation();
		
		// A zero-sized view skips layout entirely, but the clear above has still run.
		if (w > 0 && h > 0) {
			/* Swap dimensions when rotated */
			if (mRotate90Degrees) {
				// Swapping lets the same layout code below fit the grid sideways.
				int swap;
				swap = h;
				h = w;
				w = swap;
			}
	
			/* Delete any existing bitmaps (safety) - (clear all relies on the grid layout parameters) */
			clearAllBitmaps();
			
			/* Calculate Scaling */
			/* Compute Total editor pixels */
			for (int yPos = 0; yPos < gridDefinition.length; yPos++) {
				// Totals come from column 0 and row 0 only, which assumes every row and column
				// adds up to the same estate.
				estateYTotal += gridDefinition[yPos][0].estateY;
			}
			for (int xPos = 0; xPos < gridDefinition[0].length; xPos++) {
				estateXTotal += gridDefinition[0][xPos].estateX;
			}
				
			// A grid with all-zero estates gives division by zero here, producing infinite or NaN
			// scale values.
			scaleRasterX = (float)w / (float)estateXTotal;
			scaleRasterY = (float)h / (float)estateYTotal;
	
			/* Lesser of X or Y will be the scale */ 
			scaleRaster = scaleRasterX;
			if (scaleRasterY < scaleRasterX) {
				scaleRaster = scaleRasterY;
			}
		   
			/* Calculate Scale Unit Size */
			for (int yPos = 0; yPos < gridDefinition.length; yPos++) {
				for (int xPos = 0; xPos < gridDefinition[yPos].length; xPos++) {
					// Example: a 480x800 view with estate totals 8 and 10 gives scales of 60 and
					// 80. The smaller, 60, makes a 1x1 estate cell 60x60 px.
					gridDefinition[yPos][xPos].sizeX = (short)((float)gridDefinition[yPos][xPos].estateX * scaleRaster);
					gridDefinition[yPos][xPos].sizeY = (short)((float)gridDefinition[yPos][xPos].estateY * scaleRaster);
					/* Extra images initially use the same dimensions as normal */
					gridDefinition[yPos][xPos].extraSizeX = gridDefinition[yPos][xPos].sizeX;
					gridDefinition[yPos][xPos].extraSizeY = gridDefinition[yPos][xPos].sizeY;
					
					/* Custom images are rendered on demand, so we set to correct scale */
					gridDefinition[yPos][xPos].customSizeX = gridDefinition[yPos][xPos].sizeX;
					gridDefinition[yPos][xPos].customSizeY = gridDefinition[yPos][xPos].sizeY;
				}
			}
			
			/* Calculate Game Grid Pixel Size for allignment */
			mGridWidth = 0;
			// As with the estate totals, grid size is taken from column 0 heights and row 0
			// widths.
			mGridHeight = 0;
			for (int yPos = 0; yPos < gridDefinition.length; yPos++) {
				mGridHeight += gridDefinition[yPos][0].sizeY;
			}
			for (int xPos = 0; xPos < gridDefinition[0].length; xPos++) {
				mGridWidth += gridDefinition[0][xPos].sizeX;
			}
	
			/* Calculate an X Y bias which we will use to center align the image grid on square sub-pixels */
			xBias = (w / 2);
			// Continuing the example: a 480x600 grid in a 480x800 view gives an x bias of 0 and a
			// y bias of 400 - 300 = 100.
			xBias -= (mGridWidth / 2);
	
			yBias = (h / 2);
			yBias -= (mGridHeight / 2);
	
			/* Refresh all dimension and pos units to current scale, offset */
			if (mRotate90Degrees) {
				// In rotated mode rows run right to left across the screen and columns run bottom
				// to top. Here the x bias is subtracted from posY and xPix starts at 0.
				yPix = (short)yBias;
				for (int yPos = 0; yPos < gridDefinition.length; yPos++) {
					xPix = 0;
					for (int xPos = 0; xPos < gridDefinition[yPos].length; xPos++) {
						// h here is the original view width, because w and h were swapped above.
						gridDefinition[yPos][xPos].posX = (short)(h - yPix - gridDefinition[yPos][xPos].sizeY);
						gridDefinition[yPos][xPos].posY = (short)(w - xPix - xBias - gridDefinition[yPos][xPos].sizeX);
						xPix += gridDefinition[yPos][xPos].sizeX;
					}
					yPix += gridDefinition[yPos][0].sizeY;
				}
			} else {
				// Rows start at the vertical bias and every row restarts at the horizontal bias,
				// so the grid is centred.
				yPix = (short)yBias;
				for (int yPos = 0; yPos < gridDefinition.length; yPos++) {
					xPix = xBias;
					for (int xPos = 0; xPos < gridDefinition[yPos].length; xPos++) {
						gridDefinition[yPos][xPos].posX = (short)xPix;
						gridDefinition[yPos][xPos].posY = yPix;
						xPix += gridDefinition[yPos][xPos].sizeX;
					}
					yPix += gridDefinition[yPos][0].sizeY;
				}
			}
			// Receives the possibly swapped dimensions, after all positions are final.
			postRefreshGridPositionsSpecific(w, h);
		}
	}
	
	/**
	 * Replaces every cell's id in place. importantSquares is not rebuilt, so a cell that changes
	 * to or from -1 keeps its earlier membership.
	 */
	public void setGridIDs(final  short layout[][]) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].id = layout[y][x];
			}
		}
	}
	
	/**
	 * Writes bitmap cache slot numbers directly, without loading anything. The values must be -1
	 * or slots already filled.
	 */
	public void setGridBackImages(final short layout[][]) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].baseImageID = layout[y][x];
			}
		}
	}

	/**
	 * Sets floater slot numbers directly. Floater types are left unchanged, so selection still
	 * follows floaterTypeID.
	 */
	public void setGridFloatImages(final short layout[][]) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].floaterImageID = layout[y][x];
			}
		}
	}

	/**
	 * Takes effect at the next refreshGridPositions. Layout reads row 0 of these values for the
	 * total width.
	 */
	public void setGridEstateX(short layout[][]) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].estateX = layout[y][x];
			}
		}
	}

	/**
	 * Takes effect at the next refreshGridPositions. Layout reads column 0 of these values for the
	 * total height.
	 */
	public void setGridEstateY(short layout[][]) {
		for (int y = 0; y < gridDefinition.length; y++) {
			for (int x = 0; x < gridDefinition[y].length; x++) {
				gridDefinition[y][x].estateY= layout[y][x];
			}
		}
	}

}
