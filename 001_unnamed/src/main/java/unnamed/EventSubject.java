package unnamed;

/** What a task event is about: an item with its properties. */
public interface EventSubject {
	PropertyMap getProperties();
}
