/*
 * Listener that keeps a reference to its owner component while its propertyChange handler does
 * nothing.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NoOpPropertyListener implements PropertyChangeListener {
	
	final OwnerComponent owner;
	
	NoOpPropertyListener(OwnerComponent owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}
}
