package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RowContextTest {

	static class Row implements RowContext {
		String name = "a";
		final Map<String, Object> held = new HashMap<>();

		String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		@Override
		public boolean setValueChecked(EntrySource key, Object value, boolean done) {
			if (key.unwrap(RowContext.Entry.class) != null)
				return RowContext.super.setValueChecked(key, value, done);
			held.put(key.name(), value);
			return true;
		}
	}

	@Test
	void keysReadAndWriteThroughTheRow() {
		Row row = new Row();
		EntrySource name = RowContext.create(FieldKind.STRING, "name", Row::getName, Row::setName,
				r -> AccessState.ENABLED);
		EntrySource shown = RowContext.createReadOnly(FieldKind.STRING, "shown", Row::getName);

		assertEquals("a", row.read(name));
		assertTrue(row.write(name, "b", true));
		assertEquals("b", row.displayValue(shown));
		assertFalse(row.write(shown, "c", true));
		assertEquals(AccessState.READ_ONLY, row.getAccessState(shown, null));

		EntrySource other = () -> "other";
		assertTrue(row.write(other, 7, true));
		assertEquals(7, row.held.get("other"));
		assertEquals("", row.displayValue(other));
	}
}
