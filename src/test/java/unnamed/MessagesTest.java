package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void looksKeysUpInTheBundleAndFillsTheArguments() {
        Messages.setLocale(Locale.ROOT);
        assertEquals("Hello world", Messages.get("greeting", "world"));
        assertEquals("Hello you", new Messages("greeting", "you").toString());
        assertEquals("It''s done", Messages.get("plain"));
        assertEquals("It's done", Messages.format("plain", 1));
        assertEquals("absent.key", Messages.get("absent.key"));
        assertNull(Messages.get(null));
        assertEquals("", Messages.NONE.toString());
    }
}
