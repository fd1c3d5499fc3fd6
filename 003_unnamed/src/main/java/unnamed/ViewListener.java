package unnamed;

/**
 * Listens to the views of the program and to the files chosen in them.
 */
public interface ViewListener {

	void onViewShow(ViewStateEvent event);

	void onViewHide(ViewStateEvent event);

	void onViewFocus(FileSelectedEvent event);

	void onViewBlur(ViewEvent event);

	void onFileSelected(FileSelectedEvent event);

	void onFileDeselected(FileSelectedEvent event);
}
