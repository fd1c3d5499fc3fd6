package unnamed;

/** What the content of a viewer does with a file: it takes the file, or is cleared when there is none. */
public interface Operation {

	void perform(FileTask file);
}
