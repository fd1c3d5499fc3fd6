package unnamed;

/** Shows an item of the project to the menus and texts that ask for it. */
public interface ItemView {

	AudioSettings getItem();
}
