package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ListFieldTest {

	/** A list of lengths whose first element may only be read. */
	static class Lengths implements ListSpec {
		@Override
		public String name() {
			return "lengths";
		}

		@Override
		public FieldKind getElementKind() {
			return FieldKind.LENGTH;
		}

		@Override
		public String getEntry(int index) {
			return "length" + index;
		}

		@Override
		public AccessState getAccess(RowContext row, int index) {
			return index == 0 ? AccessState.READ_ONLY : AccessState.ENABLED;
		}

		@Override
		public Object getValue(BaseContext row) {
			SelectableList<Measurement2<LengthUnit>> values = new SelectableList<>();
			values.add(new Measurement2<>(LengthUnit.METRE, 1.5));
			values.add(new Measurement2<>(LengthUnit.CENTIMETER, 20));
			values.setSelectedIndex(1);
			return values;
		}
	}

	@Test
	void listShowsEachValueInAFieldOfItsAccess() {
		ListField<Measurement2<LengthUnit>> field = new ListField<>(
				new FieldItem(new Messages("lengths"), null, FieldKind.GENERIC_LIST, new RowContext() { }, new Lengths()));
		@SuppressWarnings("unchecked")
		JList<Measurement2<LengthUnit>> list = (JList<Measurement2<LengthUnit>>) ((JScrollPane) field.getView())
				.getViewport().getView();
		assertEquals(2, list.getModel().getSize());
		assertEquals(1, list.getSelectedIndex());
		JTextField first = (JTextField) field.getListCellRendererComponent(list, list.getModel().getElementAt(0), 0,
				false, false);
		assertFalse(first.isEditable());
		assertEquals(String.format("%.2f m", 1.5), first.getText());
		assertTrue(field.getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, true,
				false) instanceof Slider);
	}

	@Test
	void onlyAListKeyMakesAListField() {
		assertThrows(IllegalArgumentException.class, () -> new ListField<>(new FieldItem(new Messages("x"), null,
				FieldKind.LENGTH, new RowContext() { }, new Lengths())));
		EntrySource plain = RowContext.createReadOnly(FieldKind.GENERIC_LIST, "x", row -> null);
		assertThrows(IllegalArgumentException.class, () -> new ListField<>(new FieldItem(new Messages("x"), null,
				FieldKind.GENERIC_LIST, new RowContext() { }, plain)));
	}
}
