package uk.co.zalnovik.sudokufree;

/** Ids of the game layout's views that the activity reaches by index. */
public class SudokuLayout
{
	/** The chosen-number indicators over the pad, one per digit 1..9 in pad order. */
	public static final int[] chosenViews = {
		R.id.Chosen1, R.id.Chosen2, R.id.Chosen3,
		R.id.Chosen4, R.id.Chosen5, R.id.Chosen6,
		R.id.Chosen7, R.id.Chosen8, R.id.Chosen9,
	};
}
