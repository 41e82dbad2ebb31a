package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GameBaseView extends View
{
	public static final int MODE_GAMEPLAY = 0;							// gameplay mode. The view is active as the user interacts.
	public static final int MODE_ANIMATING = 1;							// animation is taking place. The user cannot interact.
		public static final int ANIMATION_MOVE = 0;						// basic sine wave movement
		public static final int ANIMATION_FRAME = 1;					// loop through a set of drawables
		public static final int ANIMATION_ALPHA = 2;					// change the alpha value
		public static final int ANIMATION_CUSTOM = 3;					// dynamic custom, i.e. dynamic user drawables
		public static final int ANIMATION_MOVE_DROP = 4;				// move object to target with acceleration, as if dropped.
		public static final int ANIMATION_MOVE_MULTI = 5;				// multiple sine wave move operations at the same time.
		public static final int ANIMATION_MOVE_MULTI_SHIFT = 6;			// multiple sine wave operations using start offsets for each item. Allows concurrent animation of different moves.
		public static final int ANIMATION_SCALE = 7;					// scale things up/down
		public static final int ANIMATION_MOVE_MULTI_OFFSET = 8;		// multi, but with a per-cell time offset taken from frameAnimOffsetTime
	public static final int MODE_LOCKED = 2;							// something is waiting for an external event. The user can look, but not interact
		
	/**
	 * Completion messages use the animation type as their what value, so each ANIMATION_* constant
	 * must keep the same value as its MESSAGE_ANIMATION_COMPLETE_* partner.
	 */
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE = 0;		// use the same names as the Animation types
	public static final int MESSAGE_ANIMATION_COMPLETE_FRAME = 1;
	public static final int MESSAGE_ANIMATION_COMPLETE_ALPHA = 2;
	public static final int MESSAGE_ANIMATION_COMPLETE_CUSTOM = 3;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_DROP = 4;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI = 5;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI_SHIFT = 6;
	public static final int MESSAGE_ANIMATION_COMPLETE_SCALE = 7;
	public static final int MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI_OFFSET = 8;
	
	/**
	 * Only the view's own RefreshHandler receives this, so sharing the value 5 with
	 * MESSAGE_ANIMATION_COMPLETE_MOVE_MULTI doesn't mix with the activity's messages.
	 */
	public static final int MESSAGE_REFRESH = 5;
	public static final int MESSAGE_VIEW_RESIZED = 9;

	public static final int ANIMATION_FRAME_FLOATER = 0;
	public static final int ANIMATION_FRAME_BASE = 1;
	public static final int ANIMATION_FRAME_HIGHLIGHT = 2;
	public static final int ANIMATION_FRAME_EXTRA = 3;
		
	public static final int BITMAP_IMAGE_BASE = 0;
	public static final int BITMAP_IMAGE_OVERLAY = 1;
	public static final int BITMAP_IMAGE_OVERLAY2 = 2;
	public static final int BITMAP_IMAGE_FLOATER = 3;
	public static final int BITMAP_IMAGE_HIGHLIGHT = 4;
	public static final int BITMAP_IMAGE_EXTRA = 5;
	public static final int BITMAP_IMAGE_CUSTOM = 6;
		
	public static final int BITMAP_BACKGROUND = 0;
	public static final int BITMAP_BACKGROUND_LOWQUAL = 1;
	public static final int BITMAP_BACKGROUND_NOALPHA = 2;
	public static final int BITMAP_BACKGROUND_2 = 3;
	public static final int BITMAP_FOREGROUND = 4;
	public static final int BITMAP_FOREGROUND_LOWQUAL = 5;
	
	protected GridCellBase[][] gridDefinition;
	protected GridCellBase[] importantCells;
	
	protected Handler mActivityHandler;					// copy of the handler in the activity
	public short mHighlightedID = -1;					// current highlighted item.
		
	protected boolean mPieceSelected = false;			// is a piece selected for a double-tap move
	protected boolean mHasFocus;
	protected boolean mFloaterTypeBasedMovement = false;	// if false the cell ID will be used to match cells for dragging purposes. If true the FLOAT TYPE will be used to match cells

	protected int mActivePointerId = INVALID_POINTER_ID;	// need to keep track of this for multi-touch
	public static final int INVALID_POINTER_ID = -1;
	protected int m_movesMadeThisDrag = 0;				// number of moves made during the current drag
	protected short mDragStartX, mDragStartY;			// pointer start X/Y of the current drag
	protected long m_animationLengthMillisecs = 1000;	// allow an override to let us adjust the animation length. The animation update sets the max to this value.
	
	public int viewAccessMode = MODE_GAMEPLAY;			// the current mode of the view, i.e. waiting for move, or animating
	protected boolean mViewInitialised = false;			// has the view been initialised? Can't process in onSizeChanged until this is set
	
	protected int mControlWidth = 0;					// on-screen width
	protected int mControlHeight = 0;					// on-screen height
	
	protected short mCurrentPointerX = 0;				// the current pointer touch area X
	protected short mCurrentPointerY = 0;				// the current pointer touch area Y
	protected short m_selectionPctX;					// the pointer position % as selected, i.e. 50% would be dead-centre on the selected item.
	protected short m_selectionPctY;					// the pointer position % as selected, i.e. 50% would be dead-centre on the selected item.
	protected int m_relativeX_Closest;
	protected int m_relativeY_Closest;
	protected long mCurrentPointerTime = 0;				// the current pointer time
	protected float mCurrentPointerPressure = 0;		// the current pointer pressure
	protected long mPointerDownTime = 0;				// the pointer down time
	protected long mPointerUpTime = 0;					// the pointer up time
	protected boolean mDraggingAllowed = true;			// allow dragging
	protected boolean mKeepSelectionAfterPointerPress = false;
	protected boolean mTouchBooleanOnConsume = true;	// should touch events say they've been consumed or not?
	protected boolean mAutoRefreshAfterPassiveAnim = false;
	protected boolean mTopLevelDealsWithEndAnimation = false;
	
	protected boolean mRotate90Degrees;					// rotate backgrounds/positions by 90 degrees

	/** holds the size of the grid */
	protected int mGridWidth = 0;
	protected int mGridHeight = 0;

	/** Loaded cell bitmaps */
	protected short mBitmapCount = 0;
	/**
	 * Field initialisers run after the superclass constructor but before the subclass's own fields
	 * are set, so getMaxBitmaps() must return a value that doesn't depend on subclass instance
	 * fields.
	 */
	protected Bitmap mBitmapArray[] = new Bitmap[getMaxBitmaps()];					// array of all bitmaps
	protected int mDrawableRefArray[] = new int[getMaxBitmaps()];					// drawable referenced in each position
	protected short mCellTypeRefArray[] = new short[getMaxBitmaps()];				// cell type referenced in each position
	protected Bitmap mBitmapBackground = null;
	protected Bitmap mBitmapBackground2 = null;
	
	protected Bitmap mBitmapForeground = null;
	
	protected final Paint mPaint = new Paint();
	protected final Paint mClearPaint = new Paint();							// used for clearing the backbuffer
	
	protected int m_animateMoveStartShiftX, m_animateMoveStartShiftY;			// the start values for animMove
	protected int m_animateMoveEndShiftX, m_animateMoveEndShiftY;				// the end values for the object
	protected float m_animateRotateStart, m_animateRotateEnd;					// rotate during move operations.
	protected float m_animateMoveDropSpeedScaler;								// speed scaler stored for drop operations
	
	protected int m_animateFrameType;							// floater, base image (i.e. BoardCell), custom (i.e. dynamic user drawable)
	protected int m_animateFrameDrawableIDs[];					// an array of drawable 

	protected int m_animateAlphaStart, m_animateAlphaEnd;		// the start/end alpha values for ANIMATION_ALPHA
	protected float m_animateScaleStartX, m_animateScaleStartY;		// scale a piece
	protected float m_animateScaleEndX, m_animateScaleEndY;
	
	protected int m_animationType;									// should correspond to animation options (i.e. ANIMATION_MOVE etc)
	protected int m_animationDirection;								// if the same, 1. Reverse = -1.
	protected boolean m_animationPassive;							// a "passive" animation doesn't belong to a move and sends no completion message.
	protected int m_animateTimePassed;								// elapsed time in animation (ms)
	protected int m_animateTimeMax;									// the animation time at which we're done
	protected long m_animateTimeStart;								// when the animation started. Used to calc time passed.
	protected int m_animateRepeats;									// for repeat animations, how many more times should we do this? >0 = do that many, -1 = forever
	protected boolean m_animateDone;								// animation done?

	// posts the periodic animation updates
	protected RefreshHandler mRedrawHandler = new RefreshHandler();
	public boolean hasViewBeenInitialised(){return mViewInitialised;};
	/**
	 * True once onSizeChanged has run after initialisation.
	 */
	public boolean getSizeSet(){return (mControlWidth != 0);}

    public GameBaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	public GameBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    public GameBaseView(Context context)
	{
        super(context);
    }
    
    public void SendRedrawMessage()
    {
		if (mRedrawHandler != null)
			mRedrawHandler.sendRedrawMessage();
    }
    
    /** needs to be called from the activity */
    public void InitGridBaseView(Handler anActivityHandle)
    {
    	mActivityHandler = anActivityHandle;
    }
    
    /** needs to be called when shutting down the activity */
    public void cleanUpGridBaseView()
    {
		// importantCells must exist, since this walks it; animation is stopped before the handler
		// is dropped.
		clearAllDraggingAndAnimation();
		
		handlerCleanUp();
		clearAllBitmaps();
		
		// After this, resizes and move completions can't report, as both use mActivityHandler.
		mActivityHandler = null;					// release the activity handler
    }
    
    public void handlerCleanUp()
    {
		if (mRedrawHandler != null)					// make sure that there are no messages waiting around
		{
			// Once null, nothing in this class recreates it, so animations can't tick and
			// SendRedrawMessage does nothing.
			mRedrawHandler.removeCallbacksAndMessages(null);
			mRedrawHandler = null;
		}
    }
    
    /** set the access mode for this grid */
    public void setViewAccessMode(int anAccessMode)
    {
		viewAccessMode = anAccessMode;
    }
    
    public int getViewAccessMode(){return viewAccessMode;}
    
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Before initialisation nothing is recorded, so getSizeSet() stays false and no buffer
		// exists.
		if (!mViewInitialised)
			return;
			
		// render this view through a hardware layer
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// new width/height
		mControlWidth = w;
		mControlHeight = h;
		// Reset before onSizeChangedSpecific so a subclass can set it again; refreshGridPositions
		// reads it.
		mRotate90Degrees = false;		// reset

		// backbuffer recreated...
		if (mMainBuffer != null)
		{
			// delete the buffers
			mMainBuffer.recycle();

			// create the backbuffers again
			mMainBuffer = Bitmap.createBitmap(mControlWidth, mControlHeight, Bitmap.Config.ARGB_8888);
			// The old buffer is recycled first, so two full-size buffers aren't held at once.
			mMainBufferCanvas = new Canvas(mMainBuffer);
		}
		else
		{
			// create the backbuffers
			mMainBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mMainBufferCanvas = new Canvas(mMainBuffer);
		}
		
		setFocusable(true);
		
		onSizeChangedSpecific(w, h);
		
		// refreshGridPositions also drops every cached bitmap, so images must be loaded again
		// after it.
		refreshGridPositions(w, h);		// write grid positions
		refreshBoardState(false);		// re-render
        
		// Only on a resize, not on the first layout from zero size.
		if (oldw != 0 && oldh != 0)		// the view had a previous size
			wakeupUISpecific();
		
		// mActivityHandler must be set through InitGridBaseView first; there is no null check.
		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_VIEW_RESIZED));
	}
	
	/** Get a specific cell, returns NULL if not found */
	public GridCellBase getCell(int aGridCellId)
	{
		// Scans the whole grid, including cells without an id, so asking for -1 returns the first
		// such cell.
		for (int j = 0; j < gridDefinition.length; j++)
			for (int i = 0; i < gridDefinition[j].length; i++)
			{
				if (gridDefinition[j][i].id == aGridCellId)
					return gridDefinition[j][i];
			}
		
		return null;
	}
	
	/** Get a specific cell, defined by grid position */
	public GridCellBase getCellFromGridPos(int aGridPosX, int aGridPosY)
	{
		// Row is Y, column X; out of range returns null.
		if (aGridPosY < gridDefinition.length && aGridPosY >= 0)
			if (aGridPosX < gridDefinition[aGridPosY].length && aGridPosX >= 0)
				return gridDefinition[aGridPosY][aGridPosX];
		
		return null;
	}
	
	/** Queue an area to redraw for the given cell */
	public void addCellToFrameDrawData(int left, int top, int right, int bottom, GridCellBase theCell)
	{
		// A new Rect each call, since the area keeps it by reference and merging grows it.
		AreaToDraw areaToDraw = new AreaToDraw();
		areaToDraw.setRect(new Rect(left, top, right, bottom));
		areaToDraw.addGridCell(theCell);
		updateFrameDrawData(areaToDraw);
	}
	
	/** Update all cells that are being dragged with the provided shift */
	public void setDragShift(int xShift, int yShift, float rot, boolean changeScale)
	{
		// Every flagged cell gets the same shift and rotation, plus a redraw area covering old and
		// new positions. Example: a 60 pixel cell at (100,100) going from shift (0,0) to (10,-5)
		// queues (100,95)-(170,160).
		for (int boardPos = 0; boardPos < importantCells.length; boardPos++)
		{
			if (importantCells[boardPos].beingAnimated)
			{
				// current boundaries
				int left = importantCells[boardPos].posX; 
				int top = importantCells[boardPos].posY; 
				int width = importantCells[boardPos].sizeX + GetShadowExtraSize(importantCells[boardPos]); 
				int height = importantCells[boardPos].sizeY + GetShadowExtraSize(importantCells[boardPos]); 
				
				// With rotation the box is squared on the longer side and grown, staying centred
				// on the cell.
				if (changeScale)
				{
					if (width > height)
						height = width;
					else
						width = height;
					
					// enlarge by 10/7 for scaling
					width *= 10;
					width /= 7;
					height *= 10;
					height /= 7;

					int wScaled = (width - importantCells[boardPos].sizeX) / 2;
					int hScaled = (height - importantCells[boardPos].sizeY) / 2; 
					
					left -= wScaled;			// shift left edge
					top -= hScaled;				// shift top edge
				}
				
				// The old rect uses the shift from before the update below.
				int left2 = left + importantCells[boardPos].floaterShiftX; 
				int top2 = top + importantCells[boardPos].floaterShiftY;
				int right2 = left2 + width; 
				int bottom2 = top2 + height;
				
				if (left2 >= (9999)) left2 = (9999);
				if (top2 >= (9999)) top2 = (9999);
				if (right2 <= 0) right2 = 0;
				if (bottom2 <= 0) bottom2 = 0;
				
				// update the data!
				importantCells[boardPos].floaterShiftX = xShift;
				importantCells[boardPos].floaterShiftY = yShift;
				importantCells[boardPos].floaterRotation = rot;
				
				// In the rotated case left/top already hold the enlarged margin, so only the new
				// shift is added.
				if (changeScale)
				{
					left = left + importantCells[boardPos].floaterShiftX; 
					top = top + importantCells[boardPos].floaterShiftY;					
				}
				else
				{
					left = importantCells[boardPos].posX + importantCells[boardPos].floaterShiftX; 
					top = importantCells[boardPos].posY + importantCells[boardPos].floaterShiftY;
				}
				
				int right = left + width; 
				int bottom = top + height;

				// smallest start dimensions must be reported (left/top), so we have the start state to define a full image area
				if (left < left2)
					left2 = left;
				if (top < top2)
					top2 = top;
				if (right > right2)
					right2 = right;
				if (bottom > bottom2)
					bottom2 = bottom;
				
				addCellToFrameDrawData(left2, top2, right2, bottom2, importantCells[boardPos]);
			}
		}
	}
	
	// move a cell to a new position, redrawing the area covering both the old and new positions
	public void updateCellPosition(GridCellBase aCell, int anX, int aY)
	{
		// calculate bounds
		if (anX == aCell.posX && aY == aCell.posY)
			return;
		
		// The queued area is the union of the cell at its old and new positions, without shadow
		// margin. Positions are stored as short, so they must fit -32768..32767.
		int right = anX + aCell.sizeX; 
		int bottom = aY + aCell.sizeY;

		int left2 = anX; 
		int top2 = aY;
		int right2 = right; 
		int bottom2 = bottom;
		
		if (left2 >= (9999)) left2 = (9999);
		if (top2 >= (9999)) top2 = (9999);
		if (right2 <= 0) right2 = 0;
		if (bottom2 <= 0) bottom2 = 0;
		
		left2 = aCell.posX < left2 ? aCell.posX : left2;
		top2 = aCell.posY < top2 ? aCell.posY : top2;
		right = aCell.posX + aCell.sizeX > right2  ? aCell.posX + aCell.sizeX : right2;						// cover both start and end positions.
		bottom = aCell.posY + aCell.sizeY > bottom2 ? aCell.posY + aCell.sizeY : bottom2;
		
		addCellToFrameDrawData(left2, top2, right, bottom, aCell);
		
		// update the data!
		aCell.posX = (short)anX;
		aCell.posY = (short)aY;
	}
	
	/** Update a single cell with the provided shift */
	public void setDragShift_Single(GridCellBase aCell, int xShift, int yShift, boolean override)
	{
		// override moves a cell that isn't flagged; without it only flagged cells move.
		if (!aCell.beingAnimated && !override)
			return;
		
		// current boundaries
		int left = aCell.posX + aCell.floaterShiftX; 
		int top = aCell.posY + aCell.floaterShiftY; 
		// The merge below covers old and new positions.
		int right = left + aCell.sizeX + GetShadowExtraSize(aCell); 
		int bottom = top + aCell.sizeY + GetShadowExtraSize(aCell);
		
		if (left >= (9999)) left = (9999);
		if (top >= (9999)) top = (9999);
		if (right <= 0) right = 0;
		if (bottom <= 0) bottom = 0;
		
		// update the data!
		aCell.floaterShiftX = xShift;
		aCell.floaterShiftY = yShift;

		int newLeft = aCell.posX + aCell.floaterShiftX;
		int newTop = aCell.posY + aCell.floaterShiftY;
		int newRight = newLeft + aCell.sizeX + GetShadowExtraSize(aCell);
		int newBottom = newTop + aCell.sizeY + GetShadowExtraSize(aCell);
		
		// smallest start dimensions must be reported (left/top), so we have the start state to define a full image area
		if (newLeft < left)
			left = newLeft;
		if (newTop < top)
			top = newTop;
		if (newRight > right)
			right = newRight;
		if (newBottom > bottom)
			bottom = newBottom;
			
		addCellToFrameDrawData(left, top, right, bottom, aCell);
	}

	/** Update the animation. Uses animation variables to control animations and repeats etc */
	public void animationUpdate()
	{
		// get the time passed
		long currentTimeTmp = SystemClock.elapsedRealtime();
		long timeElapsed = currentTimeTmp - m_animateTimeStart;
		
		// Elapsed time is taken from the monotonic clock against the start, so a late tick jumps
		// ahead rather than slowing the animation.
		m_animateTimePassed = (int)(timeElapsed); 
		
		float percentageScaler = ((float)m_animateTimePassed) / (float)m_animationLengthMillisecs;
		// This can exceed 1, so a cell delayed by ANIMATION_MOVE_MULTI_OFFSET still reaches its
		// end after the shared length has passed.
		float percentageScalerRaw = percentageScaler;		// unclamped, used by the offset animation
		if (percentageScaler > 1)
			percentageScaler = 1;
		
        // Runs only while animating, or for a passive animation in gameplay mode. In MODE_LOCKED
        // nothing runs and no tick is posted, so the loop stops.
        if (viewAccessMode == MODE_ANIMATING || (viewAccessMode == MODE_GAMEPLAY && m_animationPassive))
        {
            // check for finished animation and do something if relevant
            if (m_animateTimePassed >= m_animateTimeMax && m_animationType != ANIMATION_MOVE)
            {
            	boolean allowRepeat = false;
            	
            	// check for repeats
            	if (m_animateRepeats == -1)
            		allowRepeat = true;
            	else if (m_animateRepeats > 0)
            	{
            		allowRepeat = true;
            		m_animateRepeats--;
            	}
            	
            	// repeat the animation.
    			if (allowRepeat)
    			{
    				m_animateDone = false;
    				m_animateTimePassed = 0;
    				m_animateTimeStart = currentTimeTmp;
    				m_animationDirection = -m_animationDirection;		// flip direction
    				percentageScaler = 0;	
    			}
            }
            
            // check if the animation is complete
            if (m_animateDone)
        	{
            	// Neither completion branch posts another tick, which ends the loop.
            	if (!m_animationPassive)
            	{
            		// make move and carry on. The animation referred to an on-board action.
					gameSpecificMakeMove(false);	// animation calls back to the dialogue to do an actual move

					// The move is applied before asking for a next animation, so the game sees the
					// board after this move. When another animation follows, no message is sent
					// and the mode isn't changed here.
					boolean nextAnimation = gameSpecificGetNextAnimation();
					
					if (!nextAnimation)
					{
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(m_animationType));

						// in some cases, the top level deals with the end of the animation itself
						if (!mTopLevelDealsWithEndAnimation)
						{
							// With mTopLevelDealsWithEndAnimation set, the view stays in
							// MODE_ANIMATING and the receiver must return it to gameplay.
							viewAccessMode = MODE_GAMEPLAY;

							postAnimationRefreshBoardState(false);
						}
					}
            	}
            	else
            	{
            		// passive, does not belong to a move, and should not send a message.
					viewAccessMode = MODE_GAMEPLAY;

					if (mAutoRefreshAfterPassiveAnim)
						refreshBoardState(false);
            	}
        	}
            else	// we haven't finished yet. Generate another frame...
        	{
				// set drawing angle in Radians based on percentage of run
				double drawAngle = (Math.PI * percentageScaler) - Math.PI/2;						// +/-90 degrees, i.e. take a sine wave.
    			// Easing: 0 gives sin(-π/2) = -1, so 0; 0.5 gives sin(0), so 0.5; 1 gives 1.
    			// Motion starts and ends slowly. MOVE, MULTI and MULTI_SHIFT use this value; SCALE
    			// and ALPHA are linear in time.
    			double drawAngleScaler = (Math.sin(drawAngle) + 1) / 2;								// angle is now half a sine wave...
    			
				if (m_animationType == ANIMATION_MOVE)
				{
					// The end shift is a distance added to the start shift below, not an end
					// position.
					int xShift = (int)((float)m_animateMoveEndShiftX * (drawAngleScaler));
					int yShift = (int)((float)m_animateMoveEndShiftY * (drawAngleScaler));
					int rot = (int)((m_animateRotateEnd - m_animateRotateStart) * (drawAngleScaler));
					// A nonzero rotation range also switches setDragShift to its enlarged redraw
					// box.
					boolean rotUpdate = ((m_animateRotateEnd - m_animateRotateStart) != 0);
					
					if (Math.abs(xShift) > Math.abs(m_animateMoveEndShiftX))
						xShift = m_animateMoveEndShiftX;
					
					if (Math.abs(yShift) > Math.abs(m_animateMoveEndShiftY))
						yShift = m_animateMoveEndShiftY;
					
					setDragShift(m_animateMoveStartShiftX + xShift, m_animateMoveStartShiftY + yShift, m_animateRotateStart + rot, rotUpdate);
				}

				if (m_animationType == ANIMATION_MOVE_MULTI)
				{
					for (int i = 0; i < importantCells.length; i++)
					{
						if (importantCells[i].beingAnimated)
						{
							// ANIMATION_MOVE_MULTI uses only animShiftX/Y as the floater offset;
							// animStartX/Y isn't read.
							int xShift = (int)((float)importantCells[i].animShiftX * (drawAngleScaler));
							int yShift = (int)((float)importantCells[i].animShiftY * (drawAngleScaler));
							
							if (Math.abs(xShift) > Math.abs(importantCells[i].animShiftX))
								xShift = importantCells[i].animShiftX;
							
							if (Math.abs(yShift) > Math.abs(importantCells[i].animShiftY))
								yShift = importantCells[i].animShiftY;
							
							setDragShift_Single(importantCells[i], xShift, yShift, true);
						}
					}
				}
				
				if (m_animationType == ANIMATION_MOVE_MULTI_OFFSET)
				{
					boolean allDone = true;			// assume true
					
					for (int i = 0; i < importantCells.length; i++)
					{
						if (importantCells[i].beingAnimated)
						{
							// The offset is a percentage of m_animationLengthMillisecs here: an
							// offset of 25 with a 400 ms length starts that cell at 100 ms and
							// ends it at 500 ms.
							float percentageScaler_Offset = percentageScalerRaw - ((float)importantCells[i].frameAnimOffsetTime / 100);
							
							if (percentageScaler_Offset < 0)
								percentageScaler_Offset = 0;
							else if (percentageScaler_Offset > 1)
								percentageScaler_Offset = 1;
							
							// not done
							if (percentageScaler_Offset < 1)
								allDone = false;
							
							drawAngle = (Math.PI * percentageScaler_Offset) - Math.PI/2;			// +/-90 degrees, i.e. take a sine wave.
			    			drawAngleScaler = (Math.sin(drawAngle) + 1) / 2;						// angle is now half a sine wave...
			    			
							int xShift = (int)((float)importantCells[i].animShiftX * (drawAngleScaler));
							int yShift = (int)((float)importantCells[i].animShiftY * (drawAngleScaler));
							
							if (Math.abs(xShift) > Math.abs(importantCells[i].animShiftX))
								xShift = importantCells[i].animShiftX;
							
							if (Math.abs(yShift) > Math.abs(importantCells[i].animShiftY))
								yShift = importantCells[i].animShiftY;
							
							setDragShift_Single(importantCells[i], xShift, yShift, true);
						}
					}
					
					// set the animation times, mark animation as done
					if (allDone)
						m_animateTimeMax = m_animateTimePassed;
				}
				
				else if (m_animationType == ANIMATION_MOVE_MULTI_SHIFT)
				{
					for (int i = 0; i < importantCells.length; i++)
					{
						if (importantCells[i].beingAnimated)
						{
							int xShift = (int)((float)importantCells[i].animShiftX * (drawAngleScaler));
							int yShift = (int)((float)importantCells[i].animShiftY * (drawAngleScaler));
							
							if (Math.abs(xShift) > Math.abs(importantCells[i].animShiftX))
								xShift = importantCells[i].animShiftX;
							
							if (Math.abs(yShift) > Math.abs(importantCells[i].animShiftY))
								yShift = importantCells[i].animShiftY;
							
							// animStartX/Y is added to the shift as a floater offset, so it must
							// be relative to the cell's position, as
							// setBeingAnimated_FromTo_Reverse sets it.
							setDragShift_Single(importantCells[i], importantCells[i].animStartX + xShift, importantCells[i].animStartY + yShift, true);		// add the current shift to the start, since we're moving stuff concurrently
						}
					}
				}
				
				else if (m_animationType == ANIMATION_SCALE)
				{
					// Linear, not eased: 1.0 to 1.5 over 200 ms gives 1.25 at 100 ms. Every
					// flagged cell gets the same scale.
					float scaleRangeX = m_animateScaleEndX - m_animateScaleStartX;
					float scaleRangeY = m_animateScaleEndY - m_animateScaleStartY;
					float fixedScaleX = m_animateScaleStartX + (scaleRangeX * percentageScaler);
					float fixedScaleY = m_animateScaleStartY + (scaleRangeY * percentageScaler);
					
					for (int i = 0; i < importantCells.length; i++)
					{
						if (importantCells[i].beingAnimated)
						{
							importantCells[i].scaleX = fixedScaleX;
							importantCells[i].scaleY = fixedScaleY;
							
							// needs area update, even if anim is shorter. A piece scaled above 1 grows
							// about its centre, so the area grows by the run's largest scale: each
							// frame then also clears what a larger one drew.
							int growX = (int)Math.ceil((Math.max(1, Math.max(m_animateScaleStartX, m_animateScaleEndX)) - 1) * (importantCells[i].sizeX + GetShadowExtraSize(importantCells[i])));
							int growY = (int)Math.ceil((Math.max(1, Math.max(m_animateScaleStartY, m_animateScaleEndY)) - 1) * (importantCells[i].sizeY + GetShadowExtraSize(importantCells[i])));
							AreaToDraw areaToDraw = new AreaToDraw();
							areaToDraw.setRect(new Rect(importantCells[i].posX - growX, importantCells[i].posY - growY, importantCells[i].posX + importantCells[i].sizeX + GetShadowExtraSize(importantCells[i]) + growX, importantCells[i].posY + importantCells[i].sizeY + GetShadowExtraSize(importantCells[i]) + growY));
							areaToDraw.addGridCell(importantCells[i]);
							updateFrameDrawData(areaToDraw);
						}
					}
				}
				
				else if (m_animationType == ANIMATION_MOVE_DROP)
				{
					boolean allDone = true;			// assume true
					
					for (int i = 0; i < importantCells.length; i++)
					{
						if (importantCells[i].beingAnimated)
						{
							// get time based on start offset (staggered animations get hidden at first)
							int timeActive = m_animateTimePassed - importantCells[i].frameAnimOffsetTime;
							if (timeActive < 0)
								allDone = false;			// not started yet: it still has to drop
							if (timeActive < 0 || timeActive >= m_animationLengthMillisecs)
								continue;

							// Fall distance grows with the square of time: at 150 ms and speed 1,
							// 150 / 15 = 10, so the cell is 100 pixels past the start shift.
							float timeIncrement = (float)timeActive / 15 * m_animateMoveDropSpeedScaler;	// small travel per drop frame
				    		int xShift = m_animateMoveStartShiftX;
							int yShift = m_animateMoveStartShiftY + (int)(timeIncrement * timeIncrement);
							
							// set with control for allDone
							if ((float)yShift >= (float)m_animateMoveEndShiftY)
							{
								yShift = m_animateMoveEndShiftY;
								setDragShift_Single(importantCells[i], xShift, yShift, true);
							}
							else
							{
								allDone = false;
								setDragShift_Single(importantCells[i], xShift, yShift, false);
							}
						}
					}
					
					// set the animation times, mark animation as done
					if (allDone)
						m_animateTimeMax = m_animateTimePassed;
				}
				else if (m_animationType == ANIMATION_ALPHA)
				{
					float alphaRange = m_animateAlphaEnd - m_animateAlphaStart;
					// Linear against m_animateTimeMax: 0 to 255 over 1000 ms gives a drift of 127
					// at 500 ms, so 127 forwards and 0 + (255 - 127) = 128 after a repeat reversed
					// the direction. A tick after the end counts as the end.
					int driftDown = (int)(Math.min(m_animateTimePassed, m_animateTimeMax) * alphaRange / m_animateTimeMax);
					short alphaVal = 0;
					
					// direction?
					if (m_animationDirection == -1)
						alphaVal = (short)(m_animateAlphaStart + ((int)alphaRange - driftDown));
					else
						alphaVal = (short)(m_animateAlphaStart + driftDown);
					
					for (int i = 0; i < importantCells.length; i++)
					{
						if (importantCells[i].beingAnimated)
						{
							// BASE and EXTRA have their own alpha; any other layer value fades the
							// floater.
							if (m_animateFrameType == ANIMATION_FRAME_BASE)
								importantCells[i].baseAlpha = alphaVal;
							else if (m_animateFrameType == ANIMATION_FRAME_EXTRA)
								importantCells[i].extraAlpha = alphaVal;
							else
								importantCells[i].floaterAlpha = alphaVal;
							
							// needs area update, even if anim is shorter
							AreaToDraw areaToDraw = new AreaToDraw();
							areaToDraw.setRect(new Rect(importantCells[i].posX, importantCells[i].posY, importantCells[i].posX + importantCells[i].sizeX, importantCells[i].posY + importantCells[i].sizeY));
							areaToDraw.addGridCell(importantCells[i]);
							updateFrameDrawData(areaToDraw);
						}
					}
					
				}
				else if (m_animationType == ANIMATION_FRAME)
				{
					for (int i = 0; i < importantCells.length; i++)
					{
						// The offset is added here, so a negative frameAnimOffsetTime delays the
						// cell; its frames stop after m_animationLengthMillisecs of its own time.
						int animPassedTemp = m_animateTimePassed + importantCells[i].frameAnimOffsetTime;		// allows us to specify an individual offset (< 0)
						
						if (importantCells[i].beingAnimated && animPassedTemp >= 0 && animPassedTemp < m_animationLengthMillisecs)
						{
							// Frame index is proportional to time: 4 drawables over 1000 ms show
							// index 2 at 600 ms. Needs a non-empty drawable array and a positive
							// length, since the length is a divisor. Each frame goes through
							// loadCellImage, whose cache is keyed on the drawable, so each
							// drawable is rendered to a bitmap once.
							int imageNumber = animPassedTemp * m_animateFrameDrawableIDs.length / (int)m_animationLengthMillisecs;
							
							if (imageNumber < 0)			// should never fire, but hey...
								imageNumber = 0;
							
							// end of array? Leave on last frame.
							if (imageNumber >= m_animateFrameDrawableIDs.length)
								imageNumber = m_animateFrameDrawableIDs.length - 1;
									
							if (m_animateFrameType == ANIMATION_FRAME_BASE)
								loadCellImage(BITMAP_IMAGE_BASE, importantCells[i].id, m_animateFrameDrawableIDs[imageNumber], -1, true, null, null);
							else if (m_animateFrameType == ANIMATION_FRAME_HIGHLIGHT)
								loadCellImage(BITMAP_IMAGE_HIGHLIGHT, importantCells[i].id, m_animateFrameDrawableIDs[imageNumber], -1, true, null, null);
							else
								loadCellImage(BITMAP_IMAGE_FLOATER, importantCells[i].id, m_animateFrameDrawableIDs[imageNumber], -1, true, null, null);
						}
					}
				}
				
				// One tick per frame, about 16 ms later; see RefreshHandler.
				if (mRedrawHandler != null)
					mRedrawHandler.sendRedrawMessage();
        	}
			
			// mark the animation as done once the max time is reached
			if (m_animateTimePassed >= m_animateTimeMax)
				m_animateDone = true;
        }
	}
	
	/** Select a piece, highlight it for the user. returns true if an active object was selected */
	public boolean selectPieceFromPointer(short anX, short anY)
	{
    	// At game over the selection is left as is; otherwise it is dropped first, so a miss
    	// leaves nothing selected.
    	if (this.isGameOver())
        	return false;

		mHighlightedID = -1;		// no item selected.
		mPieceSelected = false;
		GridCellBase theCell = getCellFromPointer(anX, anY);
		
		if (theCell != null)
		{
			// floaterTypeID -1 marks a cell with nothing to pick up.
			if (theCell.floaterTypeID != -1)	// don't let the user select an empty cell
			{
				// mHighlightedID holds a floater type or a cell id depending on this flag; readers
				// must use the same meaning. By type, every cell of that type is flagged and all
				// others cleared.
				if (mFloaterTypeBasedMovement)
				{
					mHighlightedID = theCell.floaterTypeID;
					setBeingAnimated_FloatType(mHighlightedID);
				}
				else
				{
					mHighlightedID = theCell.id;
					setBeingAnimated_CellID(mHighlightedID);
				}
					
				m_movesMadeThisDrag = 0;
				mPieceSelected = true;
				mDragStartX = anX;
				mDragStartY = anY;
				// Zero shift queues the flagged cells at their home position, moving them to
				// onDraw's top pass.
				setDragShift(0, 0, 0, false);
				
				return true;
			}
		}
		
		return false;
	}

	/** Track focus so highlights can be rendered */
	@Override protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
	{
	   super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	   // Focus affects highlights, so the whole view is redrawn.
	   mHasFocus = hasFocus;
	   updateFrameDrawData(null); // refresh focus graphics
	}

	/** Called to toggle the selected item after an external button is pressed */
	public boolean toggleSelectPiece()
	{
		// With nothing highlighted the flag is returned unchanged.
		if (mHighlightedID >= 0)
			mPieceSelected = !mPieceSelected;

		return mPieceSelected;
	}

	/** Updates animation values to ensure that we animate a specific cell */
	public void setBeingAnimated_CellID(int aGridCellID)
	{
		// Adds to the flagged set without clearing others; an unknown id is ignored.
		GridCellBase theCell = getCell(aGridCellID);
		if (theCell != null)
			theCell.beingAnimated = true;
	}

	/** Updates animation values to animate two cells, i.e. shift a pawn to a coordinate */
	public void setBeingAnimated_FromTo(int aStartGridCellID, int anEndGridCellID)
	{
		GridCellBase startCell = getCell(aStartGridCellID);
		GridCellBase endCell = getCell(anEndGridCellID);
		
		if (startCell != null)
		{
			if (endCell != null)
			{
				// animStartX/Y is absolute here and animShiftX/Y the distance to the end cell,
				// which suits ANIMATION_MOVE_MULTI. Values are short.
				startCell.beingAnimated = true;
				startCell.animStartX = startCell.posX;
				startCell.animStartY = startCell.posY;
				startCell.animShiftX = (short)(endCell.posX - startCell.animStartX);
				startCell.animShiftY = (short)(endCell.posY - startCell.animStartY);
			}
		}
	}
	
	/** Updates animation values to animate two cells, i.e. shift a pawn to a coordinate. The cell to MOVE is the second cell for this functionality */
	public void setBeingAnimated_FromTo_Reverse(int aStartGridCellID, int anEndGridCellID)
	{
		GridCellBase startCell = getCell(aStartGridCellID);
		GridCellBase endCell = getCell(anEndGridCellID);
		
		if (startCell != null)
		{
			if (endCell != null)
			{
				// The end cell starts at the start cell's position: animStartX/Y is that position
				// relative to the end cell and the shift its negation, so start plus full shift is
				// 0. This is the relative form ANIMATION_MOVE_MULTI_SHIFT reads.
				endCell.beingAnimated = true;
				endCell.animStartX = (short)(startCell.posX - endCell.posX);		// start offset relative to the end cell
				endCell.animStartY = (short)(startCell.posY - endCell.posY);
				
				// initial movement is 1:1 with target
				endCell.animShiftX = (short)(-endCell.animStartX);
				endCell.animShiftY = (short)(-endCell.animStartY);
			}
		}
	}
	
	/** Updates animation values to ensure that we animate to a coordinate. */
	public void setBeingAnimated_FromToXY(int aGridCellID, int anEndX, int anEndY)
	{
		GridCellBase startCell = getCell(aGridCellID);
		
		if (startCell != null)
		{
			startCell.beingAnimated = true;			
			startCell.animStartX = startCell.posX;
			startCell.animStartY = startCell.posY;
			startCell.animShiftX = (short)(anEndX - startCell.animStartX);
			startCell.animShiftY = (short)(anEndY - startCell.animStartY);
		}
	}

	/** Updates animation values to ensure that we animate to a coordinate. */
	public void setBeingAnimated_FromXYToXY(int aGridCellID, int aStartX, int aStartY, int anEndX, int anEndY)
	{
		GridCellBase startCell = getCell(aGridCellID);
		
		if (startCell != null)
		{
			// The start is stored as given; whether it acts as absolute or relative depends on the
			// animation type used.
			startCell.beingAnimated = true;
			startCell.animStartX = (short)aStartX;
			startCell.animStartY = (short)aStartY;
			startCell.animShiftX = (short)(anEndX - startCell.animStartX);
			startCell.animShiftY = (short)(anEndY - startCell.animStartY);
		}
	}

	/** Updates animation values so the cell moves from the given coordinate back to its current position. */
	public void setBeingAnimated_FromToXY_Reverse(int aGridCellID, int anEndX, int anEndY)
	{
		GridCellBase startCell = getCell(aGridCellID);
		
		if (startCell != null)
		{
			// posX/Y changes here, so the given coordinate becomes the cell's home position and
			// only animShiftX/Y remembers the old one.
			startCell.beingAnimated = true;			
			startCell.animStartX = (short)anEndX;
			startCell.animStartY = (short)anEndY;
			startCell.animShiftX = (short)(startCell.posX - anEndX);
			startCell.animShiftY = (short)(startCell.posY - anEndY);
			startCell.posX = (short)anEndX;
			startCell.posY = (short)anEndY;
		}
	}

	/**
	 * The offset is read differently per type: milliseconds added to the time in ANIMATION_FRAME
	 * (negative delays), milliseconds subtracted in ANIMATION_MOVE_DROP (positive delays), and a
	 * percentage of the length in ANIMATION_MOVE_MULTI_OFFSET. Stored as short.
	 */
	public void setFrameAnimOffset_CellID(int aGridCellID, int anOffsetTime)
	{
		GridCellBase startCell = getCell(aGridCellID);
		if (startCell != null)
			startCell.frameAnimOffsetTime = (short)anOffsetTime;
	}

	public void setBeingAnimated_FloatType(short aFloaterID)
	{
		for (int boardPos = 0; boardPos < importantCells.length; boardPos++)
			importantCells[boardPos].beingAnimated = (importantCells[boardPos].floaterTypeID == aFloaterID);
	}

	/** clear any animation flags for all cells */
	public void clearBeingAnimated()
	{
		for (int i = 0; i < importantCells.length; i++)
			importantCells[i].beingAnimated = false;
	}

	/** Clear all animation and dragging. */
	public void clearAllDraggingAndAnimation()
	{
		// clear dragging
		if (mRedrawHandler != null)
			mRedrawHandler.removeCallbacksAndMessages(null);

		// Removing the pending tick stops any animation where it is, with no gameSpecificMakeMove
		// and no completion message. Flags and shifts reset; rotation, scale and alpha don't.
		viewAccessMode = MODE_GAMEPLAY;
		
		m_movesMadeThisDrag = 0;
		mPieceSelected = false;				// reset piece selection
		boolean dataCleared = false;
		
		for (int i = 0; i < importantCells.length; i++)
		{
			if (importantCells[i].beingAnimated || importantCells[i].floaterShiftX != 0 || importantCells[i].floaterShiftY != 0)
				dataCleared = true;
			
			importantCells[i].beingAnimated = false;
			importantCells[i].floaterShiftX = 0;
			importantCells[i].floaterShiftY = 0;
		}
		
		// Full redraw only if some cell actually changed.
		if (dataCleared)
			updateFrameDrawData(null);
	}

	/** Find the cell that we are touching, return the cell or null */
	public GridCellBase getCellFromPointer(short anX, short anY)
	{
		// Reset even on a miss, so callers read 0 when null is returned.
		m_selectionPctX = 0;
		m_selectionPctY = 0;
		
		for(int j = 0; j < gridDefinition.length; j++)
		{
			for(int i = 0 ; i < gridDefinition[j].length; i++)
			{
				// Edges are half-open: a point on a right or bottom edge belongs to the next cell.
				// The first match in row-major order wins.
				if (anX >= gridDefinition[j][i].posX && anX < gridDefinition[j][i].posX + gridDefinition[j][i].sizeX)
				{
					if (anY >= gridDefinition[j][i].posY && anY < gridDefinition[j][i].posY + gridDefinition[j][i].sizeY)
					{
						int xRel = anX - gridDefinition[j][i].posX;
						int yRel = anY - gridDefinition[j][i].posY;
						
						// 40 pixels into an 80 pixel cell gives 50. Cell size must be nonzero.
						m_selectionPctX = (short) (xRel * 100 / gridDefinition[j][i].sizeX);
						m_selectionPctY = (short) (yRel * 100 / gridDefinition[j][i].sizeY);

						return gridDefinition[j][i];
					}
				}
			}
		}

		return null;
	}

	/** Find the cell that we are closest to, for use with release. Sets the relative x/y values so they can be picked up by callers. */
	public GridCellBase getCellFromPointer_Clostest(short anX, short aY)
	{
		// The grid needs a cell at [0][0]; if none is nearer than 99999999 squared pixels it is
		// returned with offsets 0.
		GridCellBase closestCell = gridDefinition[0][0];						// default cell. Should always get overwritten.
		m_relativeX_Closest = 0;
		m_relativeY_Closest = 0;
		
		long shortestD = 99999999;
		long distanceSquared;
		
		for(int j = 0; j < gridDefinition.length; j++)
		{
			for(int i = 0 ; i < gridDefinition[j].length; i++)
			{
                // Squared distance to the centre, so no square root is needed; strict less-than
                // keeps the first cell on a tie.
                distanceSquared = ((gridDefinition[j][i].posX + gridDefinition[j][i].sizeX / 2 - anX) * (gridDefinition[j][i].posX + gridDefinition[j][i].sizeX / 2 - anX)) + ((gridDefinition[j][i].posY + gridDefinition[j][i].sizeY / 2 - aY) * (gridDefinition[j][i].posY + gridDefinition[j][i].sizeY / 2 - aY));

				if (distanceSquared < shortestD)
				{
					closestCell = gridDefinition[j][i];
					// Centre minus pointer: positive means the centre lies right of or below the
					// pointer.
					m_relativeX_Closest = gridDefinition[j][i].posX + gridDefinition[j][i].sizeX / 2 - anX; 
					m_relativeY_Closest = gridDefinition[j][i].posY + gridDefinition[j][i].sizeY / 2 - aY;
					shortestD = distanceSquared;
				}
			}
		}

		return closestCell;
	}


	/**
	 * Searches only cells with an id.
	 */
	public GridCellBase getCellOfCellID(short aCellID)
	{
		for (int i = 0; i < importantCells.length; i++)
		{
			if (importantCells[i].id == aCellID)
				return importantCells[i];
		}
		
		return null;
	}
	
	public GridCellBase getCellOfFloaterID(short aFloatID)
	{
		for (int i = 0; i < importantCells.length; i++)
		{
			if (importantCells[i].floaterTypeID == aFloatID)
				return importantCells[i];
		}
		
		return null;
	}

	public void setupAnimation_Alpha(int aStartAlpha, int anEndAlpha, int aLayer, int aRepeatCount, int aDurationMS, boolean passive)
	{
		m_animationPassive = passive;
		// A passive animation keeps gameplay mode so touches still work and a later setup can
		// replace it; it never makes a move or sends a message.
		if (passive)
			viewAccessMode = MODE_GAMEPLAY;		// need to allow a new animation to override the current
		else
			viewAccessMode = MODE_ANIMATING;
		m_animationType = ANIMATION_ALPHA;
		m_animateFrameType = aLayer;
		// Sets both the easing length and the end time.
		m_animateTimeMax = (int)(m_animationLengthMillisecs = aDurationMS);
		m_animateRepeats = aRepeatCount;
		m_animationDirection = 1;
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();
		m_animateDone = false;		// reset so we enter the animation loop!
		
		m_animateAlphaStart = aStartAlpha;
		m_animateAlphaEnd = anEndAlpha;
		
		// The first tick runs now, applying the start value and posting the next tick.
		animationUpdate();		// synchronous! We want immediate results. Action happens during animationUpdate.
	}

	public void setupAnimation_Scale(float aStartX, float aStartY, float anEndX, float anEndY, int aDurationMS, boolean passive)
	{
		m_animationPassive = passive;
		if (passive)
			viewAccessMode = MODE_GAMEPLAY;		// need to allow a new animation to override the current
		else
			viewAccessMode = MODE_ANIMATING;
		m_animationType = ANIMATION_SCALE;
		m_animateTimeMax = (int)(m_animationLengthMillisecs = aDurationMS);
		m_animateRepeats = 0;
		m_animationDirection = 1;
		m_animateTimePassed = 0;
		m_animateDone = false;
		m_animateTimeStart = SystemClock.elapsedRealtime();
		
		m_animateScaleStartX = aStartX;
		m_animateScaleStartY = aStartY;
		m_animateScaleEndX = anEndX;
		m_animateScaleEndY = anEndY;
		
		animationUpdate();		// synchronous! We want immediate results. Action happens during animationUpdate.
	}

	public void setupAnimation_Frame(int[] someDrawableIDs, int anOffsetMS, int aFrameType, int aRepeatCount, int aDurationMS, boolean passive)
	{
		m_animationPassive = passive;
		if (passive)
			viewAccessMode = MODE_GAMEPLAY;		// need to allow a new animation to override the current
		else
			viewAccessMode = MODE_ANIMATING;
		m_animationType = ANIMATION_FRAME;
		m_animateFrameType = aFrameType;
		m_animationLengthMillisecs = aDurationMS;
		m_animateRepeats = aRepeatCount;
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();
		m_animateDone = false;		// reset so we enter the animation loop!
		// The end includes anOffsetMS, so pass the largest per-cell offset to let the most delayed
		// cell finish.
		m_animateTimeMax = anOffsetMS + aDurationMS;		// so we can time the end
		
		// The caller's array is kept, not copied.
		m_animateFrameDrawableIDs = someDrawableIDs;
		animationUpdate();		// synchronous! We want immediate results. Action happens during animationUpdate.
	}

	/** setup a (dumb) animation. */
	public void setupAnimation(int aStartMoveX, int aStartMoveY, int anEndMoveX, int anEndMoveY, float aStartRot, float anEndRot, int aDurationMS)
	{
		// Cells must already be flagged; rotation is in degrees, as Canvas.rotate uses.
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE;
		m_animationLengthMillisecs = aDurationMS;
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();
		m_animateRepeats = 0;
				
		m_animateMoveStartShiftX = aStartMoveX;
		m_animateMoveStartShiftY = aStartMoveY;
		m_animateMoveEndShiftX = anEndMoveX;
		m_animateMoveEndShiftY = anEndMoveY;
		m_animateRotateStart = aStartRot;
		m_animateRotateEnd = anEndRot;

		m_animateTimeMax = (int)m_animationLengthMillisecs;
		
		m_animateDone = false;
		
		// Unlike the alpha, scale and frame setups, the first tick comes about 16 ms later.
		if (mRedrawHandler != null)
			mRedrawHandler.sendRedrawMessage();
	}

	/** Setup a multi-animation. Use the standard floaterShiftX/Y functions. */
	public void setupAnimation_Multi(int aDurationMS)
	{
		// Flagged cells need animShiftX/Y set, e.g. by setBeingAnimated_FromTo.
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_MULTI;
		m_animationLengthMillisecs = aDurationMS;
		
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();

		m_animateTimeMax = (int)m_animationLengthMillisecs;
		
		m_animateDone = false;
		m_animateRepeats = 0;
		
		if (mRedrawHandler != null)
			mRedrawHandler.sendRedrawMessage();
	}

	/** Setup a multi-animation. Uses animShiftX/Y for movement and frameAnimOffsetTime as a time offset for each cell. */
	public void setupAnimation_Multi_Offset(int aDurationMS)
	{
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_MULTI_OFFSET;
		
		m_animationLengthMillisecs = aDurationMS;
		
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();

		// The real end is when every flagged cell's fraction reaches 1.
		m_animateTimeMax = 9999999;		// when should we end the animation? set in animateUpdate function, or times out regardless (prevent errors)
		
		m_animateDone = false;
		m_animateRepeats = 0;
		
		if (mRedrawHandler != null)
			mRedrawHandler.sendRedrawMessage();
	}

	/** Setup a multi-animation. Use the standard floaterShiftX/Y functions. Offsets each cell's start position with animStartX/Y values */
	public void setupAnimation_Multi_Shift(int aDurationMS)
	{
		// Cells need a relative animStartX/Y and animShiftX/Y, as setBeingAnimated_FromTo_Reverse
		// sets them.
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_MULTI_SHIFT;
		
		m_animationLengthMillisecs = aDurationMS;
		
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();

		m_animateTimeMax = (int)m_animationLengthMillisecs;
		
		m_animateDone = false;
		m_animateRepeats = 0;
		
		if (mRedrawHandler != null)
			mRedrawHandler.sendRedrawMessage();
	}

	/** setup a (dumb) animation. */
	public void setupAnimation_Auto(int aGridCellID_From, int aGridCellID_To, int aDurationMS)
	{
		GridCellBase startCell = getCell(aGridCellID_From);
		GridCellBase endCell = getCell(aGridCellID_To);

		// The from cell is flagged before the null check, so it stays flagged when either id is
		// unknown and nothing starts. Cells flagged earlier move too.
		setBeingAnimated_CellID(aGridCellID_From);

		if (startCell != null && endCell != null)
		{
			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE;
			m_animationLengthMillisecs = aDurationMS;
			m_animateTimePassed = 0;
			m_animateTimeStart = SystemClock.elapsedRealtime();
			m_animateRepeats = 0;
			
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			m_animateMoveEndShiftX = endCell.posX - startCell.posX;
			m_animateMoveEndShiftY = endCell.posY - startCell.posY;
	
			m_animateTimeMax = (int)m_animationLengthMillisecs;
			
			m_animateDone = false;
		
			if (mRedrawHandler != null)
				mRedrawHandler.sendRedrawMessage();
		}
	}

	/** setup a (dumb) animation. */
	public void setupAnimation_Auto(int aGridCellID_From, int aGridCellID_To, float aStartAngle, float anEndAngle, int aDurationMS)
	{
		GridCellBase startCell = getCell(aGridCellID_From);
		GridCellBase endCell = getCell(aGridCellID_To);

		setBeingAnimated_CellID(aGridCellID_From);

		if (startCell != null && endCell != null)
		{
			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE;
			m_animationLengthMillisecs = aDurationMS;
			m_animateTimePassed = 0;
			m_animateTimeStart = SystemClock.elapsedRealtime();
			m_animateRepeats = 0;
			
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			m_animateMoveEndShiftX = endCell.posX - startCell.posX;
			m_animateMoveEndShiftY = endCell.posY - startCell.posY;
			m_animateRotateStart = aStartAngle;
			m_animateRotateEnd = anEndAngle;
			// Applied now; ticks then overwrite it through setDragShift.
			startCell.floaterRotation = aStartAngle;

			m_animateTimeMax = (int)m_animationLengthMillisecs;
			
			m_animateDone = false;
		
			if (mRedrawHandler != null)
				mRedrawHandler.sendRedrawMessage();
		}
	}

	/** Setup a DROP animation. Uses the standard floaterShiftX/Y functions. */
	public void setupAnimation_Drop(int aStartMoveX, int aStartMoveY, int anEndMoveX, int anEndMoveY, float theDropSpeedScaler, int aDurationMS)
	{
		// Start and end are shifts relative to the cell; a falling cell stops at the end Y.
		viewAccessMode = MODE_ANIMATING;
		m_animationPassive = false;
		m_animationType = ANIMATION_MOVE_DROP;
		m_animationLengthMillisecs = aDurationMS;
		m_animateTimePassed = 0;
		m_animateTimeStart = SystemClock.elapsedRealtime();
		m_animateRepeats = 0;
				
		m_animateMoveStartShiftX = aStartMoveX;
		m_animateMoveStartShiftY = aStartMoveY;
		m_animateMoveEndShiftX = anEndMoveX;
		m_animateMoveEndShiftY = anEndMoveY;
		m_animateTimeMax = 10000;		// when should we end the animation? set in animateUpdate function, or times out regardless (prevent errors)
		m_animateMoveDropSpeedScaler = theDropSpeedScaler;
		m_animateDone = false;
		
		if (mRedrawHandler != null)
			mRedrawHandler.sendRedrawMessage();
	}

	/** Setup a DROP animation. Uses the standard floaterShiftX/Y functions. */
	public void setupAnimation_Drop_Auto(int aGridCellID_From, int aGridCellID_To, float theDropSpeedScaler, int aDurationMS)
	{
		GridCellBase startCell = getCell(aGridCellID_From);
		GridCellBase endCell = getCell(aGridCellID_To);

		// As in setupAnimation_Auto, the from cell is flagged even when nothing starts.
		setBeingAnimated_CellID(aGridCellID_From);

		if (startCell != null && endCell != null)
		{
			viewAccessMode = MODE_ANIMATING;
			m_animationPassive = false;
			m_animationType = ANIMATION_MOVE_DROP;
			m_animationLengthMillisecs = aDurationMS;
			m_animateTimePassed = 0;
			m_animateTimeStart = SystemClock.elapsedRealtime();
			m_animateRepeats = 0;
					
			m_animateMoveStartShiftX = 0;
			m_animateMoveStartShiftY = 0;
			m_animateMoveEndShiftX = endCell.posX - startCell.posX;
			m_animateMoveEndShiftY = endCell.posY - startCell.posY;
			m_animateTimeMax = 10000;		// when should we end the animation? set in animateUpdate function, or times out regardless (prevent errors)
			m_animateMoveDropSpeedScaler = theDropSpeedScaler;
			m_animateDone = false;
		
			if (mRedrawHandler != null)
				mRedrawHandler.sendRedrawMessage();
		}
	}

	/** onTouchEvents drive selection and dragging of pieces */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
        // At game over with input refused, nothing else happens.
        if (isGameOver() && inputNotAllowInEndGame())
    		return mTouchBooleanOnConsume;
        
		mCurrentPointerTime = event.getEventTime();
		mCurrentPointerPressure = event.getPressure();

		// deal with event
		if (viewAccessMode == MODE_GAMEPLAY)				// ignore events when we're doing stuff.
		{
			// Coordinates are truncated to whole pixels as short.
			mCurrentPointerX = (short) event.getX();
			mCurrentPointerY = (short) event.getY();

			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
			{
				mPointerDownTime = mCurrentPointerTime;
				// A press cancels any running animation, passive ones included.
				clearAllDraggingAndAnimation();
				
				short anX = (short)event.getX();
				short anY = (short)event.getY();
				
				// If the piece isn't a legal drag target, selection is dropped unless
				// mKeepSelectionAfterPointerPress is set; with dragging off it is kept. A press
				// that hits no piece returns mTouchBooleanOnConsume; if false, Android sends no
				// more of this gesture.
				if (selectPieceFromPointer(anX, anY))	// selected piece
				{
					// if the piece can't be dragged, unselect it and carry on.
					if (mDraggingAllowed && !gameSpecificIsLegalDragTarget(mHighlightedID) && !mKeepSelectionAfterPointerPress)
					{
						clearAllDraggingAndAnimation();
						mHighlightedID = -1;
						mPieceSelected = false;
					}
				}
				else
					return mTouchBooleanOnConsume;
			}
			else if (event.getAction() == android.view.MotionEvent.ACTION_MOVE)
			{
				if (mPieceSelected && mHighlightedID >= 0 && mDraggingAllowed)
				{
					gameSpecificDragFunction((short)event.getX(), (short)event.getY());
				}
			}
			else if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL)
			{
				// Cancel finishes a drag like a release.
				mPointerUpTime = mCurrentPointerTime;

				if (mPieceSelected && mHighlightedID >= 0 && mDraggingAllowed)						// if still active, finish this move
					gameSpecificFinishDrag((short)event.getX(), (short)event.getY());
			}
		}
		else
			return mTouchBooleanOnConsume;				// user tried to use us while animating, pass the suggestion along to the parent window.

		// Gameplay-mode events are always consumed, whatever mTouchBooleanOnConsume says.
		return true;
	}

    
    
    /**
     * Resetting mBitmapCount makes every cached index stale: image IDs still held by cells point
     * at null slots and must be reloaded before the next draw.
     */
    public void clearAllBitmaps()
    {
    	// clear reserved board backgrounds
		if (mBitmapBackground != null)
		{
			mBitmapBackground.recycle();
			mBitmapBackground = null;
		}

		if (mBitmapBackground2 != null)
		{
			mBitmapBackground2.recycle();
			mBitmapBackground2 = null;
		}

		if (mBitmapForeground != null)
		{
			mBitmapForeground.recycle();
			mBitmapForeground = null;
		}

		// clear board cell images
		mBitmapCount = 0;

		// Marker arrays are reset only for slots that held a bitmap.
		for (int i = 0; i < getMaxBitmaps(); i++)
    	{
			if (mBitmapArray[i] != null)
    		{
				mBitmapArray[i].recycle();
				mBitmapArray[i] = null;
				mDrawableRefArray[i] = -1;
				mCellTypeRefArray[i] = -1;
    		}
    	}
    }
    
	public abstract int getMaxBitmaps();
	
	/** Returns the bitmap index for the supplied drawable/cell type. If previously loaded, returns the index of the existing value. */
	public int getBitmapIndex_Custom(int aCellID, int aRefValue, boolean isExtraSize, Bitmap theBitmap)
	{
		// already loaded/mapped?
		int imageID = -1;
			
		// The cache matches on aRefValue alone, so an already loaded reference is returned at the
		// size it was first made, whatever cell or bitmap is passed now.
		for (int i = 0; i < mBitmapCount; i++)
		{
			if (mDrawableRefArray[i] == aRefValue)
			{					
				return i;
			}
		}
		
		// not loaded, so load on this and continue...
		if (mBitmapCount < getMaxBitmaps())
		{
			// find the matching cell...
			int left = -1;
			int top = -1;
			GridCellBase refCell = getCell(aCellID);
			int sizeX;
			int sizeY;
			
			// An unknown cell returns -1 and stores nothing. loadCellImage always passes
			// isExtraSize true here, so the extra size is used.
			if (refCell != null)
			{
				sizeX = refCell.sizeX;
				sizeY = refCell.sizeY;
				
				if (isExtraSize)
				{
					sizeX = refCell.extraSizeX;
					sizeY = refCell.extraSizeY;
				}
			}
			else
				return -1;
			
			// scale the provided bitmap
			float refAspectRatio = (float)theBitmap.getWidth() / (float)theBitmap.getHeight();
			float cellAspectRatio = (float)sizeX / (float)sizeY;
			float sourceAspectRatio = (float)theBitmap.getWidth() / (float)theBitmap.getHeight();
			
			// need to scale to match this aspect ratio
			if (refAspectRatio > cellAspectRatio)
			{
				// cell is narrower, so scale to match height then crop.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(theBitmap, (int)((float)sizeY * sourceAspectRatio), sizeY, false);
				left = (scaledBitmap.getWidth() - sizeX) / 2;
				if (left <= 0)
					left = 0;
				
				top = 0;

				// ok, scale it and add it to our list...
				theBitmap = Bitmap.createBitmap(scaledBitmap, left, top, sizeX, sizeY, null, false);
			}
			else
			{
				// we will crop top/bottom. Take 0 for left and half diff for top, and crop it.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(theBitmap, sizeX, (int)((float)sizeX / sourceAspectRatio), false);
				top = (scaledBitmap.getHeight() - sizeY) / 2;
				if (top <= 0)
					top = 0;
				
				left = 0;

				// ok, scale it and add it to our list...
				theBitmap = Bitmap.createBitmap(scaledBitmap, left, top, sizeX, sizeY, null, false);
			}

			mBitmapArray[mBitmapCount] = theBitmap;
			mDrawableRefArray[mBitmapCount] = aRefValue;
			imageID = mBitmapCount;
			mBitmapCount++;
		}
		
		return imageID;
	}
	
	/** Returns the bitmap index for the supplied drawable/cell type. If previously loaded, returns the index of the existing value. */
	public int getBitmapIndex(int aCellID, int aRefValue, Config bitDepth, boolean isExtraSize, boolean isCustomSize)
	{
		// already loaded/mapped?
		for (int i = 0; i < mBitmapCount; i++)
		{
			// Same reference-only lookup as the custom version.
			if (mDrawableRefArray[i] == aRefValue)
				return i;
		}
		
		// not loaded, so load on this and continue...
		if (mBitmapCount < getMaxBitmaps())
		{
			// find the matching cell...
			GridCellBase refCell = getCell(aCellID);
			int sizeX;
			int sizeY;
			
			if (refCell != null)
			{
				sizeX = refCell.sizeX;
				sizeY = refCell.sizeY;
				
				if (isExtraSize)
				{
					sizeX = refCell.extraSizeX;
					sizeY = refCell.extraSizeY;
				}
				else if (isCustomSize)
				{
					sizeX = refCell.customSizeX;
					sizeY = refCell.customSizeY;
				}
			}
			else
				return -1;
	
			// get the drawable
			Resources resources = getContext().getResources();
			// The drawable is rendered once at the cell's size, so later draws are plain bitmap
			// copies.
			Drawable imageToLoad = resources.getDrawable(aRefValue);
	
			// creating the bitmap with the correct dimensions:
			Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, bitDepth);                                                                
	
			// creating the canvas on the given bitmap
			Canvas canvas = new Canvas(bitmap);                                                   
	
			// setting the image bounds
			imageToLoad.setBounds(0, 0, sizeX, sizeY);
	
			// Finally, we simply draw the drawable on the canvas:
			imageToLoad.draw(canvas);
	
			// ok, add it
			mBitmapArray[mBitmapCount] = bitmap;
			mDrawableRefArray[mBitmapCount] = aRefValue;
			mBitmapCount++;
			
			// -1 means the slots are full or the cell is unknown; onDraw treats a negative index
			// as no image.
			return mBitmapCount - 1;
		}
		else
			return -1;
	}
	
	/** Returns the bitmap index for the supplied drawable/cell type. If previously loaded, returns the index of the existing value. Specify different width/height to custom scale while blitting */
	public int getBitmapIndex(int sizeX, int sizeY, int aRefValue)
	{
		// already loaded/mapped?
		for (int i = 0; i < mBitmapCount; i++)
		{
			// Same reference-only lookup, so sizeX/sizeY apply only on a drawable's first load.
			if (mDrawableRefArray[i] == aRefValue)
				return i;
		}

		// not loaded, so load on this and continue...
		if (mBitmapCount < getMaxBitmaps())
		{
			// get the drawable
			Resources resources = getContext().getResources();
			Drawable imageToLoad = resources.getDrawable(aRefValue);

			// creating the bitmap with the correct dimensions:
			Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, Config.ARGB_8888);                                                                

			// creating the canvas on the given bitmap
			Canvas canvas = new Canvas(bitmap);                                                   

			// setting the image bounds
			imageToLoad.setBounds(0, 0, sizeX, sizeY);

			// Finally, we simply draw the drawable on the canvas:
			imageToLoad.draw(canvas);

			// ok, add it
			mBitmapArray[mBitmapCount] = bitmap;
			mDrawableRefArray[mBitmapCount] = aRefValue;
			mBitmapCount++;
			
			return mBitmapCount - 1;
		}
		else
			return -1;
	}
	
	/** Set the bitmap index for a layer of a cell. Returns true if the index changed. */
	public boolean setImageId(int aLayer, GridCellBase refCell, int anIndex, int refType)
	{
		// Unknown layers are treated as custom, both here and below.
		int refValue = -1;
		
		switch (aLayer)
		{
			case BITMAP_IMAGE_BASE:
				refValue = refCell.baseImageID;
				break;
			case BITMAP_IMAGE_OVERLAY:
				refValue = refCell.overlayImageID;
				break;
			case BITMAP_IMAGE_OVERLAY2:
				refValue = refCell.overlay2ImageID;
				break;
			case BITMAP_IMAGE_FLOATER:
				refValue = refCell.floaterImageID;
				break;
			case BITMAP_IMAGE_HIGHLIGHT:
				refValue = refCell.highlightImageID;
				break;
			case BITMAP_IMAGE_EXTRA:
				refValue = refCell.extraImageID;
				break;
			case BITMAP_IMAGE_CUSTOM:
			default:
				refValue = refCell.customImageID;
				break;
		}
		
		// The floater type is updated even when the image index doesn't change.
		if (aLayer == BITMAP_IMAGE_FLOATER)
		{
			refCell.floaterTypeID = (short)refType;
		}
		
		if (anIndex != refValue)
		{
			if (aLayer == BITMAP_IMAGE_BASE)
				refCell.baseImageID = (short)anIndex;
			else if (aLayer == BITMAP_IMAGE_OVERLAY)
				refCell.overlayImageID = (short)anIndex;
			else if (aLayer == BITMAP_IMAGE_OVERLAY2)
				refCell.overlay2ImageID = (short)anIndex;
			else if (aLayer == BITMAP_IMAGE_FLOATER)
			{
				refCell.floaterImageID = (short)anIndex;
				// Alpha resets to 255 only when a new floater image is set; clearing or setting
				// the same image keeps the alpha, e.g. mid-fade.
				if (anIndex != -1)
					refCell.floaterAlpha = 255;		// a newly set floater is fully opaque
			}
			else if (aLayer == BITMAP_IMAGE_HIGHLIGHT)
				refCell.highlightImageID = (short)anIndex;
			else if (aLayer == BITMAP_IMAGE_EXTRA)
				refCell.extraImageID = (short)anIndex;
			else
				refCell.customImageID = (short)anIndex;
			
			return true;
		}
		
		return false;
	}
	
	public GridCellBase clearCellImage(int aLayer, int aGridCellID, boolean andRedraw)
	{
		return loadCellImage(aLayer, aGridCellID, -1, -1, andRedraw, null, null);
	}
	
	public GridCellBase loadCellImage(int aLayer, int aGridCellID, int aRefValue, int aFloaterType, boolean andRedraw, Config bitDepth, Bitmap aCustomBitmap)
	{
		// set bit depth
		Config mDrawableBitDepth = Config.ARGB_8888;
		if (bitDepth != null)
			mDrawableBitDepth = bitDepth;
		
		int anIndex = -1;
		
		// aRefValue -1 clears the layer without loading anything.
		if (aRefValue != -1)
		{
			if (aCustomBitmap != null)
				anIndex = getBitmapIndex_Custom(aGridCellID, aRefValue, true, aCustomBitmap);
			else
				anIndex = getBitmapIndex(aGridCellID, aRefValue, mDrawableBitDepth, aLayer == BITMAP_IMAGE_EXTRA, aLayer == BITMAP_IMAGE_CUSTOM);
		}
		
		GridCellBase cell = getCell(aGridCellID);
		if (cell != null)
		{
			// A changed image queues just that layer's area; an unchanged one only invalidates
			// when andRedraw is set. No area is added while a full redraw is pending.
			if (setImageId(aLayer, cell, anIndex, aFloaterType))			// true if index was updated
			{
				if (!mFrameDrawData.getRenderAll())								// only add the rect if we're not drawing the whole screen
				{
					if (aLayer == BITMAP_IMAGE_EXTRA)
						addCellToFrameDrawData(cell.posX + cell.extraShiftX, cell.posY + cell.extraShiftY, cell.posX + cell.extraSizeX + cell.extraShiftX, cell.posY + cell.extraSizeY + cell.extraShiftY, cell);			// extra items use their own size/shift
					else if (aLayer == BITMAP_IMAGE_CUSTOM)
						addCellToFrameDrawData(cell.posX + cell.customShiftX, cell.posY + cell.customShiftY, cell.posX + cell.customSizeX + cell.customShiftX, cell.posY + cell.customSizeY + cell.customShiftY, cell);			// custom items use their own size/shift
					else
						addCellToFrameDrawData(cell.posX, cell.posY, cell.posX + cell.sizeX + GetShadowExtraSize(cell), cell.posY + cell.sizeY + GetShadowExtraSize(cell), cell);
				}
			}
			else if (andRedraw)
				invalidate();
		}
		
		return cell;
	}
	
	/** Set a cell image without adding to the frame data. */
	public void loadCellImage_SkipAddingFrameData(int aLayer, int aGridCellID, int aRefValue, int aFloaterType, boolean andRedraw, Config bitDepth)
	{
		// set bit depth
		Config mDrawableBitDepth = Config.ARGB_8888;
		if (bitDepth != null)
			mDrawableBitDepth = bitDepth;
		
		int anIndex = -1;
		
		if (aRefValue != -1)
		{
			anIndex = getBitmapIndex(aGridCellID, aRefValue, mDrawableBitDepth, aLayer == BITMAP_IMAGE_EXTRA, aLayer == BITMAP_IMAGE_CUSTOM);
		}
		
		GridCellBase cell = getCell(aGridCellID);
		if (cell != null)
		{
			// The change isn't queued, so it shows only when something else redraws the cell or
			// the view.
			setImageId(aLayer, cell, anIndex, aFloaterType);
			if (andRedraw)
				invalidate();
		}
	}
	
	/** Load a static background image, takes account of rotation. Assign using the defined constants for background/2/foreground etc.*/
	public void loadFullViewImage(int aLayer, int aRefValue)
	{
		// already loaded? A background layer is only loaded while the layers above it are still empty.
		boolean isBackground = (aLayer == BITMAP_BACKGROUND || aLayer == BITMAP_BACKGROUND_LOWQUAL || aLayer == BITMAP_BACKGROUND_NOALPHA);

		// Loading is one-way: background types are skipped once mBitmapBackground exists,
		// backgrounds and BITMAP_BACKGROUND_2 once mBitmapBackground2 exists, and every layer once
		// a foreground exists. Load lower layers first; clearAllBitmaps allows reloading.
		if (isBackground && mBitmapBackground != null)
			return;

		if ((isBackground || aLayer == BITMAP_BACKGROUND_2) && mBitmapBackground2 != null)
			return;

		if (mBitmapForeground != null)
			return;
		
		// not loaded, so load on this and continue.
		{
			// set bit depth
			Config mDrawableBitDepth = Config.ARGB_8888;
			
			// get the drawable
			Resources resources = getContext().getResources();
			Drawable imageToLoad = resources.getDrawable(aRefValue);
	
			int gridWidth = mGridWidth;
			int gridHeight = mGridHeight;
			
			// Rotation swaps width and height to match the rotated grid; mGridWidth/Height must
			// already be set by refreshGridPositions.
			if (mRotate90Degrees)
			{
				gridWidth = mGridHeight;
				gridHeight = mGridWidth;
			}
			
			// creating the bitmap with the correct dimensions:
		    Canvas canvas;
			if (aLayer == BITMAP_BACKGROUND_LOWQUAL)
			{
				mDrawableBitDepth = Config.ARGB_4444;
				mBitmapBackground = Bitmap.createBitmap(gridWidth, gridHeight, mDrawableBitDepth);
				canvas = new Canvas(mBitmapBackground);
			}
			else if (aLayer == BITMAP_BACKGROUND)
			{
				mDrawableBitDepth = Config.ARGB_8888;
				mBitmapBackground = Bitmap.createBitmap(gridWidth, gridHeight, mDrawableBitDepth);
				canvas = new Canvas(mBitmapBackground);
			}
			else if (aLayer == BITMAP_BACKGROUND_2)
			{
				mDrawableBitDepth = Config.ARGB_8888;
				mBitmapBackground2 = Bitmap.createBitmap(gridWidth, gridHeight, mDrawableBitDepth);
				canvas = new Canvas(mBitmapBackground2);
			}
			else if (aLayer == BITMAP_BACKGROUND_NOALPHA)
			{
				// RGB_565 has no alpha channel, so this background is fully opaque.
				mDrawableBitDepth = Config.RGB_565;
				mBitmapBackground = Bitmap.createBitmap(gridWidth, gridHeight, mDrawableBitDepth);
				canvas = new Canvas(mBitmapBackground);
			}
			else if (aLayer == BITMAP_FOREGROUND_LOWQUAL)
			{
				mDrawableBitDepth = Config.ARGB_4444;
				mBitmapForeground = Bitmap.createBitmap(gridWidth, gridHeight, mDrawableBitDepth);
				canvas = new Canvas(mBitmapForeground);
			}
			else
			{
				// Any other layer value, including BITMAP_FOREGROUND, lands here.
				mDrawableBitDepth = Config.ARGB_8888;
				mBitmapForeground = Bitmap.createBitmap(gridWidth, gridHeight, mDrawableBitDepth);
				canvas = new Canvas(mBitmapForeground);
			}
	
			// setting the image bounds (note, use real width here!)
			imageToLoad.setBounds(0, 0, gridWidth, gridHeight);
	
			// Finally, we simply draw the drawable on the canvas:
			imageToLoad.draw(canvas);
	
			return;
		}
	}

	public boolean getRenderHighlights()
	{
		// Highlights render only with focus outside touch mode.
		return !this.isInTouchMode() && mHasFocus;
	}
	
	public boolean getRenderHighlightsOnAnim(){return false;};				// gets overridden, off by default
	
	/** highlights are sometimes drawn below dragged items, this sets whether they're drawn above. Off by default */
	public boolean getRenderHighlightsLast(){return false;};
	
	/** should highlights always render, or only for the currently selected piece. Default false */
	public boolean getRenderHighlightsAlways(){return false;};
	
	public boolean getIgnoreSelectedPieceForHighlights(){return false;};	// does the selected piece matter in the highlights routine?

	public abstract boolean isGameOver();


	/**
	 * Built with the no-argument Handler constructor during view construction, so it is bound to
	 * that thread's looper and animationUpdate runs there.
	 */
	class RefreshHandler extends Handler
	{
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case (MESSAGE_REFRESH):
					animationUpdate();
					break;
			}
		}

		public void sendRedrawMessage()
		{
			// At most one tick stays queued, so repeated calls don't speed up the animation.
			removeMessages(MESSAGE_REFRESH);		// should only ever be one running
			// 1000 / 60 is integer division: 16 ms, about 62 ticks per second.
			sendMessageDelayed(obtainMessage(MESSAGE_REFRESH), (long)(1000 / 60));
		}
	}



	/**
	 * Areas to repaint at the next onDraw; render-all replaces them with one whole-view area.
	 * renderingDone clears both.
	 */
	public static class FrameDrawData
	{
		private boolean mRenderWholeView = false;
		private List<AreaToDraw> mAreasToDraw = new ArrayList<AreaToDraw>();

		public void addRectToDraw(AreaToDraw someData)
		{
			// Single areas are dropped while a full redraw is pending.
			if (!getRenderAll())
				mAreasToDraw.add(someData);
		}

		/**
		 * Lets onDraw insert the whole-view area although render-all is set.
		 */
		public void addAreaToDraw_ForceFullScreen(AreaToDraw someData)
		{
			mAreasToDraw.add(someData);
		}
		
		public List<AreaToDraw> getAreasToDraw()
		{
    		return mAreasToDraw;
    	}

		public void setRenderAll()
		{
			mRenderWholeView = true;
			clearAreasToDraw();				// individual areas are not needed any more
		}

		public boolean getRenderAll()
		{
			return mRenderWholeView;
		}

		public void renderingDone()
		{
			mRenderWholeView = false;
			clearAreasToDraw();
		}
		
		public void clearAreasToDraw()
		{
			mAreasToDraw.clear();
		}
		
		public void consolidateAreas()
		{
			// Merged areas are deactivated, not removed, so indices stay stable; onDraw skips
			// inactive ones.
			if (mAreasToDraw.size() <= 1)
				return;
			
			boolean finished = false;
			
			// Passes repeat until nothing merges, since a grown rect can overlap areas it was
			// already compared with.
			while (!finished)
			{
				finished = true;
				
				for (int i = 0; i < mAreasToDraw.size(); i++)
				{
					AreaToDraw tempAreaFrom = mAreasToDraw.get(i);
					
					if (!tempAreaFrom.isActive())
						continue;
					
					for (int j=i+1; j < mAreasToDraw.size(); j++)
					{
						AreaToDraw tempAreaTo = mAreasToDraw.get(j);
						
						if (!tempAreaTo.isActive())
							continue;
	
						Rect r1 = tempAreaFrom.getRect();
						Rect r2 = tempAreaTo.getRect();
						
						if (Rect.intersects(r1, r2))
						{
							// union grows the stored Rect object, which setRect keeps by
							// reference.
							r1.union(r2);
							tempAreaFrom.setRect(r1);
							
							// merge the cells. Only unique items are added...
							for (int k = 0; k < tempAreaTo.getGridCellsToDraw().size(); k++)
							{
								tempAreaFrom.addGridCell(tempAreaTo.getGridCellsToDraw().get(k));
							}
							
							tempAreaTo.setActive(false);
							
							finished = false;
						}
					}
				}
			}
		}
	}

	/**
	 * A fixed pool of Rect objects reused each frame; rects beyond capacity are silently dropped.
	 */
	public static class RectCollection
	{
		private Rect[] mRectsToDraw = null;
		private int mRectCount = 0;
		
		public RectCollection()
		{
		}
		
		public void initialise(int aCellCount)
		{
			// clear all members
			int maxSize = (aCellCount * 2) + 10;			// double count (for big overlay bits) plus some overhead
			mRectCount = 0;
			mRectsToDraw = new Rect[maxSize];
			
			for (int i = 0; i < maxSize; i++)
				mRectsToDraw[i] = new Rect();
		}
			
		public void addCellRect(GridCellBase aCell, int extraShadowSize)
		{
			// initialise() must have run; the pool is null before.
			if (mRectCount >= mRectsToDraw.length)		// no free slot left
				return;
			
			Rect r1 = mRectsToDraw[mRectCount];
			if (r1 == null)
				return;
			
			r1.set(aCell.posX + aCell.floaterShiftX, aCell.posY + aCell.floaterShiftY, aCell.posX + aCell.floaterShiftX + aCell.sizeX + extraShadowSize, aCell.posY + aCell.floaterShiftY + aCell.sizeY + extraShadowSize);
			mRectCount++;
			
			// A custom image gets a second rect, moved with the floater.
			if (aCell.customImageID != -1 && mRectCount < mRectsToDraw.length)
			{
				mRectsToDraw[mRectCount].set(aCell.posX + aCell.floaterShiftX + aCell.customShiftX, aCell.posY + aCell.floaterShiftY + aCell.customShiftY, aCell.posX + aCell.floaterShiftX + aCell.customShiftX + aCell.customSizeX, aCell.posY + aCell.floaterShiftY + aCell.customShiftY + aCell.customSizeY);
				mRectCount++;
			}
		}
		
		public void addManualRect(Rect theRect)
		{
			if (mRectCount >= mRectsToDraw.length)		// no free slot left
				return;
			
			Rect r1 = mRectsToDraw[mRectCount];
			if (r1 != null)
			{
				// Copies the values, so later changes to theRect don't reach the pool.
				mRectsToDraw[mRectCount].set(theRect);
				mRectCount++;
			}
		}
		
		public void clear()
		{
			mRectCount = 0;
		}
		
		public int getRectCount()
		{
			return mRectCount;
		}
		
		/**
		 * Returns the pooled Rect itself; onDraw's intersect changes the stored entry.
		 */
		public Rect getRect(int anIndex)
		{
			if (anIndex >= mRectCount)
				return null;
			
			return mRectsToDraw[anIndex];
		}
		
		public void consolidateRects()
		{
			if (mRectCount <= 1)
				return;
			
			boolean finished = false;
			
			while (!finished)
			{
				finished = true;
				
				for (int i = 0; i < mRectCount; i++)
				{
					Rect r1 = mRectsToDraw[i];
					
					// Merged rects are emptied but stay in the count.
					if (r1.isEmpty())
						continue;
					
					for (int j=i+1; j < mRectCount; j++)
					{
						Rect r2 = mRectsToDraw[j];
						
						if (r2.isEmpty())
							continue;

						if (Rect.intersects(r1, r2))
						{
							r1.union(r2);
							r2.setEmpty();
							
							finished = false;
						}
					}
				}
			}
		}
	}

	/** An area to redraw and the cells it covers */
	public static class AreaToDraw
	{
		private boolean mActive = true;
		private Rect mRect = new Rect();
		private List<GridCellBase> mGridCellsToDraw = new ArrayList<GridCellBase>();

		public void clear()
		{
    		mGridCellsToDraw.clear();
    		mRect.setEmpty();
    		mActive = true;												// reuse by default
		}
		
		/**
		 * Keeps the given Rect by reference and reactivates the area.
		 */
		public void setRect(Rect someData)
		{
			mRect = someData;
			mActive = true;												// reuse by default
		}

		public Rect getRect()
		{
    		return mRect;
    	}


		public void addGridCell(GridCellBase someData)
		{
			// List.contains is a linear scan per add.
			if (!mGridCellsToDraw.contains(someData))					// only add unique items!
				mGridCellsToDraw.add(someData);
		}
		
		public List<GridCellBase> getGridCellsToDraw()
		{
    		return mGridCellsToDraw;
    	}


		public void setActive(boolean aValue)
		{
			mActive = aValue;
		}

		public boolean isActive()
		{
    		return mActive;
    	}
	}

	/** Force frame rendering of all pieces, and re-render the whole board. */
	public abstract void refreshBoardState(boolean andRedraw);
	
	/** Do any extra stuff we need after animation has completed, i.e. refresh board! */
	public abstract void postAnimationRefreshBoardState(boolean andRedraw);
	
	/** Can we select a given item for movement purposes? */
	public abstract boolean gameSpecificIsLegalDragTarget(int aFloaterType);
	
	/** handle a drag to the given pointer position */
	public abstract int gameSpecificDragFunction(short anX, short anY);
	
	/** handle the end of a drag at the given pointer position */
	public abstract int gameSpecificFinishDrag(short anX, short anY);
	
	/** Make a move after the animation has completed */
	public abstract boolean gameSpecificMakeMove(boolean passive);
	
	/** returns true if we still need to deal with another animation or set of animations. Ensures that logic for multi moves is processed correctly. */
	public abstract boolean gameSpecificGetNextAnimation();
	
	/** get the amount of extra size to draw. Lets us adjust the clip regions so the semi-transparent shadow is drawn correctly */
	public int GetShadowExtraSize(GridCellBase aCell)
	{
		// Every redraw and copy rect adds this margin to a cell's width and height.
		return 0;
	};

	public abstract void onSizeChangedSpecific(int w, int h);
	public void postRefreshGridPositionsSpecific(int w, int h){};
	public void SortGridCells_Specific(){};
	public void DrawDropShadows_Specific(AreaToDraw someData, Canvas theCanvas){};
	public void DrawFinal_Specific(AreaToDraw someData, Canvas theCanvas){};
	
	public boolean boardCoversAllRendering(){return false;};
	public boolean UsingDefaultCustomCellRendering(){return true;}
	public void wakeupUISpecific(){};

	
	/** Frame rendering data. Modified by all the loadCell / setAnimation */
	public FrameDrawData mFrameDrawData = new FrameDrawData();		

	public RectCollection mRenderRectCollection = new RectCollection();
	public Rect mRectTemp = new Rect();
	protected Bitmap mMainBuffer;								// back buffer
	protected Canvas mMainBufferCanvas;							// back buffer canvas	
	protected PorterDuffXfermode mPdxferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	public AreaToDraw mAreaToDraw_RenderAll = new AreaToDraw();
	public Rect mRect_WholeView = new Rect();

	public boolean inputNotAllowInEndGame(){return true;};
	
	// timings
	public long onDrawTimingsArray_LastTime = 0;
	public long onDrawTimingsArray_StartTime = 0;
	public long onDrawTimings_FrameCount = 0;
	public long onDrawTimings_TotalTime = 0;
	public long [] onDrawTimingsArray = new long[20];
	
	public void onDrawTimings_StartOfFrame()
	{
		// Each update then adds the time since the previous mark to one bucket.
		onDrawTimingsArray_StartTime = onDrawTimingsArray_LastTime = SystemClock.elapsedRealtime();
		onDrawTimings_FrameCount++;
	}

	public void onDrawTimings_update(int anIndex)
	{
		long currentTimeTmp = SystemClock.elapsedRealtime();
		// anIndex must be 0..19.
		onDrawTimingsArray[anIndex] += (currentTimeTmp - onDrawTimingsArray_LastTime);
		onDrawTimingsArray_LastTime = currentTimeTmp;
	}

	/**
	 * Needs at least one frame and nonzero recorded time, as both are integer divisors. 30 ms of
	 * 120 ms reports 25%.
	 */
	public void onDrawTimings_output()
	{
		long currentTimeTmp = SystemClock.elapsedRealtime();
		onDrawTimings_TotalTime += (currentTimeTmp - onDrawTimingsArray_StartTime);

		long sumT = 0;

		for (int i=0; i<20; i++)
			sumT += onDrawTimingsArray[i];

		for (int i=0; i<20; i++)
			Log.i("AI", "=== onDrawTimings " + i+ ": " + ((onDrawTimingsArray[i] * 100) / sumT) + "%");
		
		Log.i("AI", "=== onDrawTimings Average Frame Time = " + (onDrawTimings_TotalTime / onDrawTimings_FrameCount));
	}

	/* rendering routine: draws the queued areas to the back buffer, then copies the changed regions to the screen */
	public void onDraw(Canvas canvas)
	{
		// Both early returns still clear queued areas, so nothing stale is drawn later.
		if (!mViewInitialised )			// not initialised yet, nothing to draw
		{
			mFrameDrawData.renderingDone();			// no point rendering
			return;
		}
		else if (gridDefinition == null || importantCells == null)				// grid not defined yet
		{
			mFrameDrawData.renderingDone();			// no point rendering
			return;
		}

		boolean renderHighlights = getRenderHighlights();
		getRenderHighlightsOnAnim();
		boolean renderHighlightsLast = getRenderHighlightsLast();	// are highlights drawn above the floaters?
		boolean renderHighlightsAlways = getRenderHighlightsAlways();	// when are we rendering highlights? All the time, or for the selected piece
		boolean ignoreSelectedPieceForHighlights = getIgnoreSelectedPieceForHighlights();	// take the selected piece into account when rendering highlights?
		
		mPaint.setAlpha(255);
				
		// init the temp rect
		if (mFrameDrawData.getRenderAll())
		{
			// Render-all draws one whole-view area holding every important cell; cells without an
			// id aren't in it.
			mAreaToDraw_RenderAll.clear();
			mAreaToDraw_RenderAll.setActive(true);
			mRect_WholeView.set(0, 0, mControlWidth, mControlHeight);
			mAreaToDraw_RenderAll.setRect(mRect_WholeView);
			
			for (int tempCount = 0; tempCount < importantCells.length; tempCount++)
			{
				GridCellBase theCell = importantCells[tempCount];
				mAreaToDraw_RenderAll.addGridCell(theCell);
			}

			mFrameDrawData.clearAreasToDraw();
			mFrameDrawData.addAreaToDraw_ForceFullScreen(mAreaToDraw_RenderAll);
		}
		else
		{
			// consolidate overlapping areas
			mFrameDrawData.consolidateAreas();
			
			// Every grid cell touching an area joins it, including cells without an id, so
			// neighbours of a moved piece are redrawn.
			for (int tempCount = 0; tempCount < mFrameDrawData.getAreasToDraw().size(); tempCount++)
			{
				AreaToDraw tempAreaData = mFrameDrawData.getAreasToDraw().get(tempCount);

				// collate cells that need to be rendered/cleared. If a cell intersects this area, render it.
				for (int j=0; j<gridDefinition.length; j++)
				{
					for (int i=0; i<gridDefinition[j].length; i++)
					{
						GridCellBase theCell = gridDefinition[j][i];
						mRectTemp.set(theCell.posX, theCell.posY, theCell.posX + theCell.sizeX + GetShadowExtraSize(theCell), theCell.posY + theCell.sizeY + GetShadowExtraSize(theCell));

						if (Rect.intersects(tempAreaData.getRect(), mRectTemp))
							tempAreaData.addGridCell(theCell);
					}
				}
			}
		}

		// Runs after all cell lists are complete and before any drawing.
		SortGridCells_Specific();
		
		// render each area
		for (int tempCount = 0; tempCount < mFrameDrawData.getAreasToDraw().size(); tempCount++)
		{
			AreaToDraw tempAreaData = mFrameDrawData.getAreasToDraw().get(tempCount);
			
			if (!tempAreaData.isActive())
				continue;								// we've been consolidated
			
			// clear the background
			mMainBufferCanvas.save();
	        // Each area is cleared to transparent and redrawn fully inside its clip, bottom to
	        // top: backgrounds, shadows, base images, resting floaters, top-pass floaters and
	        // overlays, final effects, foreground.
	        mMainBufferCanvas.clipRect(tempAreaData.getRect());
			// CLEAR writes transparent pixels whatever the colour; the xfermode is removed again
			// afterwards.
			mClearPaint.setColor(Color.TRANSPARENT);
			mClearPaint.setXfermode(mPdxferMode);
			mMainBufferCanvas.drawRect(tempAreaData.getRect(), mClearPaint);
			mClearPaint.setXfermode(null);
			
			// always draw the background to this rect.
			int tempX, tempY;
			// Reset because the previous area left mPaint at some cell's alpha.
			mPaint.setAlpha(255);
			
			if (mBitmapBackground != null)
			{
				// In rotated mode full-view bitmaps are anchored at the last row's first cell,
				// otherwise at [0][0].
				if (mRotate90Degrees)
				{
					tempX = gridDefinition[gridDefinition.length - 1][0].posX;
					tempY = gridDefinition[gridDefinition.length - 1][0].posY;
				}
				else
				{
					tempX = gridDefinition[0][0].posX;
					tempY = gridDefinition[0][0].posY;
				}

				mMainBufferCanvas.drawBitmap(mBitmapBackground, tempX, tempY, mPaint);
			}
			
			// may not always have a background 2!
			if (mBitmapBackground2 != null)
			{
				if (mRotate90Degrees)
				{
					tempX = gridDefinition[gridDefinition.length - 1][0].posX;
					tempY = gridDefinition[gridDefinition.length - 1][0].posY;
				}
				else
				{
					tempX = gridDefinition[0][0].posX;
					tempY = gridDefinition[0][0].posY;
				}

				mMainBufferCanvas.drawBitmap(mBitmapBackground2, tempX, tempY, mPaint);
			}
			
			// custom drop shadow render routine / effects
			DrawDropShadows_Specific(tempAreaData, mMainBufferCanvas);
			
			// The background images have been done. Draw all the base images.
			for (int i = 0; i < tempAreaData.getGridCellsToDraw().size(); i++)
			{
				GridCellBase theCell = tempAreaData.getGridCellsToDraw().get(i);

				// All base images go first, so no floater is covered by a neighbour's base.
				if (theCell.baseImageID >= 0)
				{
					mPaint.setAlpha(theCell.baseAlpha);
					mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.baseImageID], theCell.posX, theCell.posY, mPaint);
				}
			}

			// draw the background floaters
			for (int i = 0; i < tempAreaData.getGridCellsToDraw().size(); i++)
			{
				GridCellBase theCell = tempAreaData.getGridCellsToDraw().get(i);
				
				// Resting floaters only; flagged or forceRenderLast ones are drawn in the next
				// pass, above every resting floater.
				if (theCell.floaterImageID >= 0 && !(theCell.beingAnimated) && !theCell.forceRenderLast)
				{
					// need to run the rotations here
					if (theCell.floaterRotation_Fixed != 0)
					{
						// This save and the restore below test the same value; unpaired, they
						// would pop the area's clip early.
						mMainBufferCanvas.save();
						mMainBufferCanvas.rotate(theCell.floaterRotation_Fixed, theCell.posX + theCell.floaterShiftX + theCell.sizeX / 2, theCell.posY + theCell.floaterShiftY + theCell.sizeY / 2);
					}
					
					if (UsingDefaultCustomCellRendering())
					{
						if (theCell.customImageID >= 0)
						{
							mPaint.setAlpha(255);
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.customImageID], theCell.posX + theCell.floaterShiftX + theCell.customShiftX, theCell.posY + theCell.floaterShiftY + theCell.customShiftY, mPaint);
						}
					}
					
					// Draw the highlight below the floater
					if (renderHighlights && !renderHighlightsLast)
					{
						if (theCell.highlightImageID >= 0 && ((mFloaterTypeBasedMovement ? theCell.floaterTypeID : theCell.id) == mHighlightedID || renderHighlightsAlways))
						{
							// Unselected highlights draw at half alpha (128).
							if (mPieceSelected)
								mPaint.setAlpha(255);
							else
								mPaint.setAlpha(128);
							
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.highlightImageID], theCell.posX + theCell.floaterShiftX, theCell.posY + theCell.floaterShiftY, mPaint);
						}
					}
					
					// draw, anim or not
					mPaint.setAlpha(theCell.floaterAlpha);
					mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.floaterImageID], theCell.posX + theCell.floaterShiftX, theCell.posY + theCell.floaterShiftY, mPaint);

					// extra!
					if (theCell.extraImageID >= 0)
					{
						// A failing extra image is skipped so the rest of the frame still draws.
						try
						{
							mPaint.setAlpha(theCell.extraAlpha);
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.extraImageID], theCell.posX + theCell.floaterShiftX + theCell.extraShiftX, theCell.posY + theCell.floaterShiftY + theCell.extraShiftY, mPaint);
						}
						catch (Throwable e)
						{
							// skip an extra image that can't be drawn
						}
					}
					
					if (renderHighlights && renderHighlightsLast)
					{
						if (theCell.highlightImageID >= 0 && ((mFloaterTypeBasedMovement ? theCell.floaterTypeID : theCell.id) == mHighlightedID || renderHighlightsAlways))
						{
							if (mPieceSelected || ignoreSelectedPieceForHighlights)
								mPaint.setAlpha(255);
							else
								mPaint.setAlpha(128);
							
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.highlightImageID], theCell.posX + theCell.floaterShiftX, theCell.posY + theCell.floaterShiftY, mPaint);
						}
					}

					if (theCell.floaterRotation_Fixed != 0)
						mMainBufferCanvas.restore();
				}
			}

			// draw the floaters
			for (int i = 0; i < tempAreaData.getGridCellsToDraw().size(); i++)
			{
				GridCellBase theCell = tempAreaData.getGridCellsToDraw().get(i);
				
				if (theCell.floaterImageID >= 0 && (theCell.beingAnimated || theCell.forceRenderLast))		// animation? Draw on top!
				{
					// need to run the rotations here
					if (theCell.floaterRotation != 0 || theCell.scaleX != 1 || theCell.scaleY != 1)
					{
						// Rotation and scale pivot on the shifted cell centre; the matching test
						// further down undoes this save.
						mMainBufferCanvas.save();
						
						if (theCell.floaterRotation != 0)
							mMainBufferCanvas.rotate(theCell.floaterRotation, theCell.posX + theCell.floaterShiftX + theCell.sizeX / 2, theCell.posY + theCell.floaterShiftY + theCell.sizeY / 2);
						
						if (theCell.scaleX != 1 || theCell.scaleY != 1)
							mMainBufferCanvas.scale(theCell.scaleX, theCell.scaleY, theCell.posX + theCell.floaterShiftX + theCell.sizeX / 2, theCell.posY + theCell.floaterShiftY + theCell.sizeY / 2);
					}
					
					// draw the custom images (overlays!)
					if (UsingDefaultCustomCellRendering())
					{
						if (theCell.customImageID >= 0)
						{
							mPaint.setAlpha(255);
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.customImageID], theCell.posX + theCell.floaterShiftX + theCell.customShiftX, theCell.posY + theCell.floaterShiftY + theCell.customShiftY, mPaint);
						}
					}
							
					// Draw the highlight below the floater
					if (renderHighlights && !renderHighlightsLast)
					{
						if (theCell.highlightImageID >= 0 && ((mFloaterTypeBasedMovement ? theCell.floaterTypeID : theCell.id) == mHighlightedID || renderHighlightsAlways))
						{
							if (mPieceSelected)
								mPaint.setAlpha(255);
							else
								mPaint.setAlpha(128);

							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.highlightImageID], theCell.posX + theCell.floaterShiftX, theCell.posY + theCell.floaterShiftY, mPaint);
						}
					}
					
					// draw, anim or not
					mPaint.setAlpha(theCell.floaterAlpha);
					mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.floaterImageID], theCell.posX + theCell.floaterShiftX, theCell.posY + theCell.floaterShiftY, mPaint);
					
					if (theCell.extraImageID >= 0)
					{
						try
						{
							mPaint.setAlpha(theCell.extraAlpha);
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.extraImageID], theCell.posX + theCell.floaterShiftX + theCell.extraShiftX, theCell.posY + theCell.floaterShiftY + theCell.extraShiftY, mPaint);
						}
						catch (Throwable e)
						{
							// skip an extra image that can't be drawn
						}
					}
					
					if (renderHighlights && renderHighlightsLast)
					{
						if (theCell.highlightImageID >= 0 && ((mFloaterTypeBasedMovement ? theCell.floaterTypeID : theCell.id) == mHighlightedID || renderHighlightsAlways))
						{
							if (mPieceSelected || ignoreSelectedPieceForHighlights)
								mPaint.setAlpha(255);
							else
								mPaint.setAlpha(128);
							
							mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.highlightImageID], theCell.posX + theCell.floaterShiftX, theCell.posY + theCell.floaterShiftY, mPaint);
						}
					}
					
					// need to run rotations!
					if (theCell.floaterRotation != 0 || theCell.scaleX != 1 || theCell.scaleY != 1)
						mMainBufferCanvas.restore();
				}
				
				// Overlays follow each cell's top-pass check, so one covers top-pass floaters of
				// cells earlier in the list but not later ones.
				if (theCell.overlayImageID >= 0)
				{
					mPaint.setAlpha(theCell.overlayAlpha);
					mMainBufferCanvas.drawBitmap(mBitmapArray[theCell.overlayImageID], theCell.posX, theCell.posY, mPaint);
				}
			}

			// final drawing effects
			DrawFinal_Specific(tempAreaData, mMainBufferCanvas);
				
			// draw the foreground if one is defined...
			if (mBitmapForeground != null)
			{
				mPaint.setAlpha(255);
				if (mRotate90Degrees)
					mMainBufferCanvas.drawBitmap(mBitmapForeground, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);
				else
					mMainBufferCanvas.drawBitmap(mBitmapForeground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);
			}

			// restore clipping
			mMainBufferCanvas.restore();
		}							// end of area rendering
		
		// build the list of rects to copy to the screen
		mRenderRectCollection.clear();
		
		// add the background and foreground area. Needs rotation logic.
		if (mBitmapBackground != null || mBitmapBackground2 != null || mBitmapForeground != null)
		{
			// The board rect uses the first full-view bitmap found, at the same anchor used for
			// drawing.
			int j = 0;
			if (mRotate90Degrees)
				j = gridDefinition.length - 1;
			
			if (mBitmapBackground != null)
			{
				mBoardRect.set(gridDefinition[j][0].posX, gridDefinition[j][0].posY, gridDefinition[j][0].posX + mBitmapBackground.getWidth(), gridDefinition[j][0].posY + mBitmapBackground.getHeight());
				mRenderRectCollection.addManualRect(mBoardRect);
			}
			else if (mBitmapBackground2 != null)
			{
				mBoardRect.set(gridDefinition[j][0].posX, gridDefinition[j][0].posY, gridDefinition[j][0].posX + mBitmapBackground2.getWidth(), gridDefinition[j][0].posY + mBitmapBackground2.getHeight());
				mRenderRectCollection.addManualRect(mBoardRect);
			}
			else
			{
				mBoardRect.set(gridDefinition[j][0].posX, gridDefinition[j][0].posY, gridDefinition[j][0].posX + mBitmapForeground.getWidth(), gridDefinition[j][0].posY + mBitmapForeground.getHeight());
				mRenderRectCollection.addManualRect(mBoardRect);
			}
		}
		
		// If the board covers everything only the board rect is copied; otherwise queued areas and
		// every important cell with any image are copied too, changed or not.
		if (!boardCoversAllRendering())	// if the board doesn't cover everything, add the areas and cells too
		{
			// handle all the areas if we are not rendering the whole view
			if (!mFrameDrawData.getRenderAll())
			{
				for (int tempCount = 0; tempCount < mFrameDrawData.getAreasToDraw().size(); tempCount++)
				{
					AreaToDraw tempAreaData = mFrameDrawData.getAreasToDraw().get(tempCount);
					mRenderRectCollection.addManualRect(tempAreaData.getRect());
				}
			}
			
			// Build the render rect collection. Form from cells, and also the custom areas.
			for (int j = 0; j < importantCells.length; j++)
			{
				GridCellBase theCell = importantCells[j];
				
				if (theCell.floaterImageID != -1 || theCell.highlightImageID != -1 || theCell.overlayImageID != -1 || theCell.overlay2ImageID != -1 || theCell.extraImageID != -1 || theCell.baseImageID != -1 || theCell.customImageID != -1)
					mRenderRectCollection.addCellRect(theCell, GetShadowExtraSize(theCell));
			}
		}

		// consolidate the rects
		mRenderRectCollection.consolidateRects();
		
		// copy each rect from the back buffer to the screen
		int bbHeight = mMainBuffer.getHeight();
		int bbWidth = mMainBuffer.getWidth();
		Rect rTemp = null;
		
		for (int i = 0; i < mRenderRectCollection.getRectCount(); i++)
		{
			rTemp = mRenderRectCollection.getRect(i);

			if (rTemp.isEmpty())
				continue;
			
			// Areas can extend past the view, so each rect is clipped to the back buffer.
			rTemp.intersect(0, 0, bbWidth, bbHeight);

			canvas.save();
	        canvas.clipRect(rTemp);                             
	        // Source and destination are the same rect, a one-to-one copy.
	        canvas.drawBitmap(mMainBuffer, rTemp, rTemp, null);
			canvas.restore();
		}
		
		// let FrameDrawData know that we've done the rendering.
		mFrameDrawData.renderingDone();
	}

	public Rect mBoardRect = new Rect();

	/** All cells need to be cleared. Drawn after this typically */
	public void clearGridCellTempData()
	{
		for (int j = 0; j < gridDefinition.length; j++)
      		for (int i = 0; i < gridDefinition[j].length; i++)
				gridDefinition[j][i].clearGridCell_Temporary();
		
		updateFrameDrawData(null);			// refresh everything
	}
	
	/* define a grid */
	public void defineGrid(short[][] anIDArray, short[][] aBaseImageArray, short[][] aFloatImageArray)
	{
		// The three arrays must share a shape; row lengths may differ.
		gridDefinition = new GridCellBase[anIDArray.length][];
		
		// init the grid
	    for (int j = 0; j < anIDArray.length; j++)
	    {
	    	gridDefinition[j] = new GridCellBase[anIDArray[j].length];
	    }
	        
		// Put the lists in place
	    for (int j = 0; j < anIDArray.length; j++)
	    {
			for (int i = 0; i < anIDArray[j].length; i++)
			{
				// Column index goes before row index.
				gridDefinition[j][i] = new GridCellBase(anIDArray[j][i], (short)i, (short)j, aBaseImageArray[j][i], aFloatImageArray[j][i]);
			}
    	}
	    
		// collect the cells with valid IDs into a single-dimension array.
		int countImportant = 0;
				
		// importantCells holds the same objects in row-major order for every id other than -1. It
		// is built only here, so setGridIDs doesn't change its members.
		for (int j = 0; j < gridDefinition.length; j++)
			for (int i = 0; i < gridDefinition[j].length; i++)
			{
				if (gridDefinition[j][i].id != -1)
					countImportant++;
			}
				
		// create a one-dimensional array
		importantCells = new GridCellBase[countImportant];
		
		// Put the lists in place
		int iPos = 0;
			
		for (int j = 0; j < gridDefinition.length; j++)
			for (int i = 0; i < gridDefinition[j].length; i++)
			{
				if (gridDefinition[j][i].id != -1)
					importantCells[iPos++] = gridDefinition[j][i];
			}
	}
	
	public void refreshGridPositions(int aViewWidth, int aViewHeight)
	{
		if (aViewWidth <= 0 || aViewHeight <= 0)
			return;

		int viewWidth = aViewWidth;
		int viewHeight = aViewHeight;
		
		// Rotated layout runs in swapped dimensions; every cached bitmap is also dropped, since
		// sizes may change.
		if (mRotate90Degrees)
		{
			viewWidth = aViewHeight;
			viewHeight = aViewWidth;
		}

		// Clear backgrounds
		clearAllBitmaps();

		// add size for expandibles...
		int estateYTotal = 0;
		
		// Heights come from column 0 and widths from row 0, so rows must share row 0's widths and
		// each row one height. Needs at least one row and column.
		for (int j = 0; j < gridDefinition.length; j++)
			estateYTotal += gridDefinition[j][0].estateY;

		// add estate x size
		int estateXTotal = 0;
			
		for (int i = 0; i < gridDefinition[0].length; i++)
			estateXTotal += gridDefinition[0][i].estateX;

		// now we have actual size, set scaling to fill at maximum dimension!
		float wRatio = (float)viewWidth / (float)estateXTotal;
		float hRatio = (float)viewHeight / (float)estateYTotal;
		// The smaller ratio lets the whole grid fit: 480×800 with estate totals 8 and 8 gives 60
		// and 100, so 60, a 480×480 grid, offsets 0 and 160.
		float scaler = wRatio;
		
		if (hRatio < wRatio)
			scaler = hRatio;

		// allocate to squares, based on the ratio
		for (int j = 0; j < gridDefinition.length; j++)
      		for (int i = 0; i < gridDefinition[j].length; i++)
      		{
      			// Sizes truncate to whole pixels; custom and extra sizes reset to the cell size
      			// each time.
      			gridDefinition[j][i].sizeX = (short)(gridDefinition[j][i].estateX * scaler);
      			gridDefinition[j][i].sizeY = (short)(gridDefinition[j][i].estateY * scaler);
      			gridDefinition[j][i].customSizeX = gridDefinition[j][i].sizeX;
      			gridDefinition[j][i].customSizeY = gridDefinition[j][i].sizeY;
      			gridDefinition[j][i].extraSizeX = gridDefinition[j][i].sizeX;
      			gridDefinition[j][i].extraSizeY = gridDefinition[j][i].sizeY;
      		}
			
		// bring in the coordinates, and total the size
		mGridWidth = 0;
		mGridHeight = 0;
			
		for (int j = 0; j < gridDefinition.length; j++)
			mGridHeight += gridDefinition[j][0].sizeY;

		for (int i = 0; i < gridDefinition[0].length; i++)
			mGridWidth += gridDefinition[0][i].sizeX;
			
		// Calc offsets to centre the grid
		int xOff = viewWidth / 2 - mGridWidth / 2;
		int yOff = viewHeight / 2 - mGridHeight / 2;
		
		// get the positions
		if (mRotate90Degrees)
		{
			// allocate to drawables, each one across in turn, starting from top
			short iX = 0;
			// Rotated, rows run leftwards from the right edge and columns upwards from the bottom.
			short iY = (short)yOff;
			
			for (int j = 0; j < gridDefinition.length; j++)
			{	
				iX = 0;
		        	
				for (int i = 0; i < gridDefinition[j].length; i++)
				{
					gridDefinition[j][i].posX = (short)(viewHeight - iY - gridDefinition[j][i].sizeY);
					gridDefinition[j][i].posY = (short)(viewWidth - iX - xOff - gridDefinition[j][i].sizeX);
					
					iX += gridDefinition[j][i].sizeX;
				}
					
				iY += gridDefinition[j][0].sizeY;
			}
		}
		else
		{
			// allocate to drawables, each one across in turn, starting from top
			short iX = (short)xOff;
			short iY = (short)yOff;
			
			for (int j = 0; j < gridDefinition.length; j++)
			{	
				iX = (short)xOff;
		        	
				for (int i = 0; i < gridDefinition[j].length; i++)
				{
					gridDefinition[j][i].posX = iX;
					gridDefinition[j][i].posY = iY;
					
					iX += gridDefinition[j][i].sizeX;
				}
					
				iY += gridDefinition[j][0].sizeY;
			}
		}
		
		postRefreshGridPositionsSpecific(viewWidth, viewHeight);
		
		// Sized from row 0's length, matching the rectangular-grid rule.
		mRenderRectCollection.initialise(gridDefinition.length * gridDefinition[0].length);
	}
	
	/**
	 * importantCells isn't rebuilt; arrays must match the grid shape.
	 */
	public void setGridIDs(short[][] anIDArray)
	{
		// Put the lists in place
        for (int j = 0; j < gridDefinition.length; j++)
    		for (int i = 0; i < gridDefinition[j].length; i++)
    			gridDefinition[j][i].id = anIDArray[j][i];
	}
	
	public void setGridBackImages(short[][] aBaseImageArray)
	{
		// Put the lists in place
        for (int j = 0; j < gridDefinition.length; j++)
    		for (int i = 0; i < gridDefinition[j].length; i++)
    			gridDefinition[j][i].baseImageID = aBaseImageArray[j][i];
	}
	
	public void setGridFloatImages(short[][] aFloatImageArray)
	{
		// Put the lists in place
        for (int j = 0; j < gridDefinition.length; j++)
    		for (int i = 0; i < gridDefinition[j].length; i++)
    			gridDefinition[j][i].floaterImageID = aFloatImageArray[j][i];
	}
	
	/**
	 * Takes effect at the next refreshGridPositions.
	 */
	public void setGridEstateX(short[][] anEstateXArray)
	{
		// Put the lists in place
        for (int j = 0; j < gridDefinition.length; j++)
    		for (int i = 0; i < gridDefinition[j].length; i++)
    			gridDefinition[j][i].estateX = anEstateXArray[j][i];
	}
	
	public void setGridEstateY(short[][] anEstateYArray)
	{
		// Put the lists in place
        for (int j = 0; j < gridDefinition.length; j++)
    		for (int i = 0; i < gridDefinition[j].length; i++)
    			gridDefinition[j][i].estateY = anEstateYArray[j][i];
	}

	/**
	 * null requests a full redraw and discards queued areas; the view is invalidated either way.
	 */
	public void updateFrameDrawData(AreaToDraw someData)
	{
		invalidate();
		
		if (someData == null)
		{
			mFrameDrawData.setRenderAll();
			return;
		}
		
		mFrameDrawData.addRectToDraw(someData);
	}
}
