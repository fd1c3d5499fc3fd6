package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the changes of the program's views (see {@link SelectionChange}) to the windows that follow them. */
public class SelectionBus {

	private final List<SelectionChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(SelectionChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(SelectionChangeListener listener) {
		listeners.remove(listener);
	}

	/** Tells the windows that the selection is the given one. */
	public void select(Selection selection) {
		fire(new SelectionChange(ChangeKind.SELECTION_CHANGED, selection));
	}

	public void fire(SelectionChange event) {
		for (SelectionChangeListener listener : listeners)
			listener.onChange(event);
	}
}
