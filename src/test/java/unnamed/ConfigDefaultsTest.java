/*
 * Checks that ConfigDefaults.buildSettings gives each document kind its own property defaults:
 * Subscriptions has keys 1 and 13 false, ImportedFiles has 13 true, and the NULL kind has every
 * key from 1 to 13 true.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConfigDefaultsTest {

    @Test
    void eachDocumentKindKeepsItsOwnDefaults() {
        PropertyMap subscriptions = ConfigDefaults.buildSettings(DocumentKind.Subscriptions);
        assertEquals(false, subscriptions.get(13), "no fall through into the next kind");
        assertEquals(false, subscriptions.get(1));
        assertEquals(true, ConfigDefaults.buildSettings(DocumentKind.ImportedFiles).get(13));
        PropertyMap none = ConfigDefaults.buildSettings(DocumentKind.NULL);
        for (int key = 1; key <= 13; key++)
            assertEquals(true, none.get(key));
    }
}
