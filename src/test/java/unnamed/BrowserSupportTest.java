/*
 * Checks BrowserSupport.isAvailable: null is refused and the current context's config key is
 * accepted, while a new key with an identity transform is accepted only after Batch.lookup has
 * been called for it with true.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import geometry.Transform;

class BrowserSupportTest {

	@Test
	void aKeyIsAvailableWhenItIsTheOpenProjectsFrameOrHasAnOpenBatch() {
		assertFalse(BrowserSupport.isAvailable(null));
		assertTrue(BrowserSupport.isAvailable(AppContext.current().getConfig()));

		Transform identity = new Transform();
		identity.setIdentity();
		ConfigKey other = new ConfigKey(identity);
		assertFalse(BrowserSupport.isAvailable(other));
		Batch.lookup(other, true);
		assertTrue(BrowserSupport.isAvailable(other));
	}
}
