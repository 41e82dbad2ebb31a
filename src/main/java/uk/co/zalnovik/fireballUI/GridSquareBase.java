package uk.co.zalnovik.fireballUI;

/** One square of a GridBaseView/GridBaseView3 grid. Image ids are bitmap-cache indices; -1 means none. */
public class GridSquareBase
{
	public short id;								// square id; -1 keeps it out of importantSquares
	public short posX, posY;						// pixel position, set by refreshGridPositions
	public short sizeX, sizeY;						// pixel size
	public short estateX, estateY;					// relative size units
	public short extraSizeX, extraSizeY;
	public short customSizeX, customSizeY;
	public short extraShiftX, extraShiftY;

	public short baseImageID = -1;
	public short overlayImageID = -1;
	public short overlay2ImageID = -1;
	public short floaterImageID = -1;
	public short highlightImageID = -1;
	public short extraImageID = -1;
	public short customImageID = -1;
	public short floaterTypeID = -1;				// -1: the square can't be selected

	public short baseAlpha = 255;
	public short overlayAlpha = 255;
	public short floaterAlpha = 255;
	public short extraAlpha = 255;

	public short floaterShiftX, floaterShiftY;		// drag/animation offset of the floater
	public float floaterRotation;					// rotation while animated or rendered last
	public float floaterRotation_Fixed;				// rotation while resting
	public float scaleX = 1.0f, scaleY = 1.0f;

	public boolean beingAnimated;
	public boolean forceRenderLast;
	public boolean needsRendering;					// redraw this square in the next onDraw
	public short animStartX, animStartY;
	public short animShiftX, animShiftY;
	public short frameAnimOffset;					// per-square animation offset (intervals, frames or percent)

	/** gridX and gridY (column, row) aren't stored: positions come from refreshGridPositions. */
	public GridSquareBase(short anID, short aGridX, short aGridY, short anEstateX, short anEstateY)
	{
		id = anID;
		estateX = anEstateX;
		estateY = anEstateY;
	}

	/** Clears the per-game state and marks the square for redraw; id, position, sizes and estates are kept. */
	public void clearGridSquare_Temporary()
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
		frameAnimOffset = 0;
		needsRendering = true;
	}
}
