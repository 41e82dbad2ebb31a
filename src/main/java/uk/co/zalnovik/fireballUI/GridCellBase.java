package uk.co.zalnovik.fireballUI;

/** One cell of a GameBaseView grid. Image ids are bitmap-cache indices; -1 means none. */
public class GridCellBase
{
	public short id;								// cell id; -1 keeps the cell out of importantCells
	public short posX, posY;						// pixel position, set by refreshGridPositions
	public short sizeX, sizeY;						// pixel size
	public short estateX = 1, estateY = 1;			// relative size units; the grid totals must be non-zero
	public short extraSizeX, extraSizeY;
	public short customSizeX, customSizeY;
	public short extraShiftX, extraShiftY;
	public short customShiftX, customShiftY;

	public short baseImageID = -1;
	public short overlayImageID = -1;
	public short overlay2ImageID = -1;
	public short floaterImageID = -1;
	public short highlightImageID = -1;
	public short extraImageID = -1;
	public short customImageID = -1;
	public short floaterTypeID = -1;				// -1: the cell can't be selected

	public short baseAlpha = 255;
	public short overlayAlpha = 255;
	public short floaterAlpha = 255;
	public short extraAlpha = 255;

	public int floaterShiftX, floaterShiftY;		// drag/animation offset of the floater
	public float floaterRotation;					// rotation while animated or rendered last
	public float floaterRotation_Fixed;				// rotation while resting
	public float scaleX = 1.0f, scaleY = 1.0f;

	public boolean beingAnimated;
	public boolean forceRenderLast;
	public short animStartX, animStartY;
	public short animShiftX, animShiftY;
	public short frameAnimOffsetTime;				// ms, or a percentage for ANIMATION_MOVE_MULTI_OFFSET

	/** gridX and gridY (column, row) aren't stored: positions come from refreshGridPositions. */
	public GridCellBase(short anID, short aGridX, short aGridY, short aBaseImageID, short aFloaterImageID)
	{
		id = anID;
		baseImageID = aBaseImageID;
		floaterImageID = aFloaterImageID;
	}

	/** Clears the per-game state; id, position, sizes and estates are kept. */
	public void clearGridCell_Temporary()
	{
		baseImageID = overlayImageID = overlay2ImageID = floaterImageID = -1;
		highlightImageID = extraImageID = customImageID = -1;
		floaterTypeID = -1;
		baseAlpha = overlayAlpha = floaterAlpha = extraAlpha = 255;
		floaterShiftX = floaterShiftY = 0;
		floaterRotation = floaterRotation_Fixed = 0;
		scaleX = scaleY = 1.0f;
		beingAnimated = forceRenderLast = false;
		animStartX = animStartY = animShiftX = animShiftY = 0;
		frameAnimOffsetTime = 0;
	}
}
