/*
 * Tests ComboBoxField on a ChoiceItem bound to a test Row through the UNIT entry source, whose
 * getter, setter and access lambdas read and write the row. The setter logs each written value,
 * which lets the tests tell user choices from display refreshes. A read-only row must give a
 * disabled combo that writes nothing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class ComboBoxFieldTest {

	/** A row holding one choice, recording what is written to it. */
	static class Row implements RowContext {
		String unit = "m";
		AccessState access = AccessState.ENABLED;
		final List<String> written = new ArrayList<>();
	}

	/**
	 * Enumeration source named unit: it reads unit, writes unit and logs the value, and takes its
	 * access from the row's field.
	 */
	static final EntrySource UNIT = RowContext.create(FieldKind.ENUMERATION, "unit", (Row r) -> r.unit,
			(Row r, String v) -> { r.unit = v; r.written.add(v); }, (Row r) -> r.access);

	private static ComboBoxField<String> field(Row row) {
		// Offers mm, m and km for the row's unit.
		return new ComboBoxField<>(new ChoiceItem<>(new Messages("unit"), "unit", row, UNIT,
				new String[] { "mm", "m", "km" }, String::toUpperCase));
	}

	@Test
	void choosingAnOptionWritesItToTheRowAndShowingTheRowWritesNothing() {
		Row row = new Row();
		ComboBoxField<String> field = field(row);
		JComboBox<?> combo = (JComboBox<?>) field.getView();
		assertEquals("m", combo.getSelectedItem());
		assertTrue(row.written.isEmpty(), "showing the value is no edit");

		combo.setSelectedItem("km");
		assertEquals("km", row.unit);

		row.unit = "mm";
		// After the row changes underneath, a VALUE update shows mm without adding to the log,
		// which holds only the km choice.
		field.update(UpdateReason.VALUE);
		assertEquals("mm", combo.getSelectedItem());
		assertEquals(List.of("km"), row.written);
	}

	@Test
	void aReadOnlyChoiceIsShownButNotWritten() {
		Row row = new Row();
		row.access = AccessState.READ_ONLY;
		JComboBox<?> combo = (JComboBox<?>) field(row).getView();
		assertFalse(combo.isEnabled());
		combo.setSelectedItem("km");
		assertEquals("m", row.unit);
		assertTrue(row.written.isEmpty());
	}
}
