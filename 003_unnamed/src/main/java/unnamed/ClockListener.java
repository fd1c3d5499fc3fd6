/*
 * One callback per kind of clock event, 23 in all, each handed a SelectionEvent. None has a
 * default body, so any implementing class must define every method, with an empty body for the
 * events it ignores.
 */
package unnamed;

/**
 * Listens to the clock of the project's controller.
 */
public interface ClockListener {

	/**
	 * The order in which these methods are declared sets no order in which they are called.
	 */
	void onClockTick(SelectionEvent event);

	void onClockStart(SelectionEvent event);

	void onClockStop(SelectionEvent event);

	void onClockPause(SelectionEvent event);

	void onClockResume(SelectionEvent event);

	void onClockSync(SelectionEvent event);

	void onClockReset(SelectionEvent event);

	void onClockRefresh(SelectionEvent event);

	void onClockChange(SelectionEvent event);

	void onClockBegin(SelectionEvent event);

	void onClockEnd(SelectionEvent event);

	void onClockLap(SelectionEvent event);

	void onClockMark(SelectionEvent event);

	void onClockAdvance(SelectionEvent event);

	void onClockRollover(SelectionEvent event);

	void onClockTrim(SelectionEvent event);

	void onClockPrepare(SelectionEvent event);

	void onClockRaise(SelectionEvent event);

	void onClockLower(SelectionEvent event);

	void onClockSave(SelectionEvent event);

	void onClockSnap(SelectionEvent event);

	void onClockStep(SelectionEvent event);

	void onClockFlush(SelectionEvent event);
}
