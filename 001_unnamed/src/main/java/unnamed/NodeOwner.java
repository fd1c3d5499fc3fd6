package unnamed;

import javax.swing.event.EventListenerList;

/** Holds scene nodes ({@link Node2}) and the listeners told when one of them changes. */
public class NodeOwner {

	private final EventListenerList listeners = new EventListenerList();

	public void addListener(PairListener listener) {
		listeners.add(PairListener.class, listener);
	}

	public void removeListener(PairListener listener) {
		listeners.remove(PairListener.class, listener);
	}

	public PairListener[] getListeners() {
		return listeners.getListeners(PairListener.class);
	}
}
