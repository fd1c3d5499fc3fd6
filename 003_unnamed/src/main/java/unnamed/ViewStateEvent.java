package unnamed;

/**
 * A view was shown or hidden.
 */
public class ViewStateEvent extends ViewEvent {

	private static final long serialVersionUID = 1L;

	public ViewStateEvent(Object source) {
		super(source);
	}
}
