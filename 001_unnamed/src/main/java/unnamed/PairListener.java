/*
 * Callbacks for Pair2 events; Node2.setLocation calls onRemoved.
 */
package unnamed;

import java.util.EventListener;

public interface PairListener extends EventListener {
	void onAdded(Pair2 pair);
	void onChanged(Pair2 pair);
	void onRemoved(Pair2 pair);
}
