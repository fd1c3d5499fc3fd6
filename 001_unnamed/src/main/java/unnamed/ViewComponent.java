package unnamed;

/** A view that the program has show the model again when it changes. */
public interface ViewComponent {
	void updateView();
}
