package unnamed;

/** A mouse event in a 3D view: where it is, where the button was pressed, and the view it happened in. */
public class UiEvent {

	public int x;
	public int y;
	public int pressX;
	public int pressY;
	public Bundle source;
	/** Whether the event adds to what is selected (a modifier key held). */
	public boolean additive;
}
