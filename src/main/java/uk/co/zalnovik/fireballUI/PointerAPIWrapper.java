package uk.co.zalnovik.fireballUI;

import android.view.MotionEvent;

/** Multi-touch MotionEvent calls (API 5+), kept apart so older devices never load them. */
public class PointerAPIWrapper
{
	/** The action without the pointer index bits, comparable with MotionEvent.ACTION_*. */
	public static int getActionType(MotionEvent anEvent)
	{
		return anEvent.getAction() & MotionEvent.ACTION_MASK;
	}

	/** True when a non-primary pointer went up. */
	public static boolean isACTION_POINTER_UP_event(MotionEvent anEvent)
	{
		return getActionType(anEvent) == MotionEvent.ACTION_POINTER_UP;
	}

	public static int getPointerId(MotionEvent anEvent, int aPointerIndex)
	{
		return anEvent.getPointerId(aPointerIndex);
	}

	/** -1 if the pointer isn't in this event. */
	public static int findPointerIndex(MotionEvent anEvent, int aPointerId)
	{
		return anEvent.findPointerIndex(aPointerId);
	}

	/** An index of -1 (pointer not found) falls back to the primary pointer. */
	public static float getXFromIndex(MotionEvent anEvent, int aPointerIndex)
	{
		if (aPointerIndex < 0 || aPointerIndex >= anEvent.getPointerCount())
			return anEvent.getX();
		
		return anEvent.getX(aPointerIndex);
	}

	public static float getYFromIndex(MotionEvent anEvent, int aPointerIndex)
	{
		if (aPointerIndex < 0 || aPointerIndex >= anEvent.getPointerCount())
			return anEvent.getY();
		
		return anEvent.getY(aPointerIndex);
	}
}
