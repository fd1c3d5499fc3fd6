package unnamed;

import java.util.List;

/** Owner of two refreshable lists and their saved options, served by background tasks. */
class AppContext7 {

	/** The lists shown by the owner. */
	interface Lists {
		void update(List items);

		void update(List items, Object selection);
	}

	/** Where chosen items are saved with their option flags. */
	interface Options {
		void save(List items, PropertyMap properties);
	}

	final Options options;
	private final Lists lists;
	private Object selection;

	AppContext7(Lists lists, Options options) {
		this.lists = lists;
		this.options = options;
	}

	Lists getLists() {
		return lists;
	}

	Object getSelection() {
		return selection;
	}
}
