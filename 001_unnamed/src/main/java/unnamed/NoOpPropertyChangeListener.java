/*
 * Property change listener that stores its owner component and ignores every event it receives.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NoOpPropertyChangeListener implements PropertyChangeListener {
	
	final OwnerComponent owner;
	
	NoOpPropertyChangeListener(OwnerComponent owner) {
		this.owner = owner;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	
	}
}
