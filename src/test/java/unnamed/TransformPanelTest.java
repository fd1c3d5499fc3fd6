/*
 * Checks two things. First, a measurement field from ComponentStyler whose slider editor commits
 * typed text, guarded by a non-negative check. Second, the Editor and Context pair that moves and
 * turns a Document2. Typed values that are invalid or unreadable leave the last valid value. A
 * second applyVector within one edit replaces the first, measured from where the edit began, and
 * commit writes the result into the item's matrix.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

/**
 * The transform panel's value field and the editor its buttons drive. (The panel itself loads its icons through
 * BuildInfo, whose blank string table stops it loading.)
 */
class TransformPanelTest {

	@Test
	void measurementFieldTakesValidTypedValuesOnly() {
		ValueTextField field = ComponentStyler.create(FieldKind.LENGTH, LengthUnit.CENTIMETER, 10, "x",
				value -> value.doubleValue() >= 0);
		Slider slider = (Slider) field.getView();
		slider.getEditor().setText("250 cm");
		slider.commitEdit();
		// The typed "250 cm" is stored in the field's unit and reads back as 2.5 once converted to
		// metres.
		assertEquals(2.5, field.get().to(LengthUnit.METRE).doubleValue(), 1e-9);
		slider.getEditor().setText("-3");
		slider.commitEdit();
		slider.getEditor().setText("abc");
		slider.commitEdit();
		// Both later entries are refused: "-3" fails the non-negative check and "abc" cannot be
		// read, so editor and field still hold 250 cm.
		assertEquals(250, field.getEditorValue().doubleValue(), 1e-9);
		assertEquals(250, field.get().doubleValue(), 1e-9);
	}

	@Test
	void editorMovesAndTurnsAnItemFromWhereTheEditBegan() {
		Document2 item = new Document2();
		Editor editor = new Editor();
		Context context = Context.instance();
		context.begin(ToolMode.TRANSLATE, item, null, null);
		editor.applyMode(item, ToolMode.TRANSLATE, false);
		editor.applyVector(item, new Vector3d(1, 0, 0), 2.5, context);
		editor.applyVector(item, new Vector3d(1, 0, 0), 1.5, context);
		Editor.commit(item, context.getResult(), true);
		assertEquals(1.5, item.getMatrix().m03, 1e-6);

		editor.applyMode(item, ToolMode.ROTATE, false);
		editor.applyVector(item, new Vector3d(0, 0, 1), Math.PI / 2, context);
		Editor.commit(item, context.getResult(), true);
		// The quarter turn about Z applies on top of the committed move: (1,0,0) first shifts by
		// 1.5 to (2.5,0,0), then turns to (0,2.5,0).
		Point3f moved = new Point3f(1, 0, 0);
		item.getMatrix().transform(moved);
		assertEquals(0, moved.x, 1e-6);
		assertEquals(2.5, moved.y, 1e-6);
		context.reset();
		assertNull(context.getResult());
	}
}
