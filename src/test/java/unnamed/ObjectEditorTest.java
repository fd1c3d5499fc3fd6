package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import geometry.Matrix4;

class ObjectEditorTest {

	private static Document2 placed(Document2 object, String name, float x, float y, float z) {
		Matrix4 matrix = new Matrix4();
		matrix.setIdentity();
		matrix.m03 = x;
		matrix.m13 = y;
		matrix.m23 = z;
		object.setName(name);
		object.getProperties().put(Document2.MATRIX, matrix);
		return object;
	}

	private static <T extends Component> List<T> find(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (c.getClass() == type)
				found.add(type.cast(c));
			if (c instanceof Container)
				find((Container) c, type, found);
		}
		return found;
	}

	@Test
	void addsTheMoveOfTheChosenObjectSinceTheLastAtomAsAnAtomOfTheLayer() {
		Project3 session = new Project3(new AppContext3());
		session.getDocumentSource().add(placed(new Document2(), "start", 1, 2, 3));
		Group parent = new Group();
		Group end = (Group) placed(new Group(), "end", 4, 6, 3);
		parent.add(end);
		session.getDocumentSource().add(end);

		ObjectEditor editor = new ObjectEditor(session, null);
		try {
			@SuppressWarnings("unchecked")
			JComboBox<String> objects = find(editor.getContentPane(), JComboBox.class, new ArrayList<>()).get(0);
			List<JTextField> fields = find(editor.getContentPane(), JTextField.class, new ArrayList<>());
			JButton add = find(editor.getContentPane(), JButton.class, new ArrayList<>()).get(2);
			objects.setSelectedItem("end");
			placed(end, "end", 7, 10, 3);
			fields.get(1).setText("2");
			add.doClick();
			add.doClick();

			List<Atom> atoms = session.getDefaultRoute().getAtoms();
			assertEquals(2, atoms.size());
			assertEquals(3, atoms.get(0).position().x, 1e-6);
			assertEquals(4, atoms.get(0).position().y, 1e-6);
			assertEquals(0, atoms.get(0).position().z, 1e-6);
			assertEquals(0, atoms.get(1).position().x, 1e-6);
			assertEquals(2, editor.table.getRowCount());
		} finally {
			editor.dispose();
		}
	}

	@Test
	void addsAnAtomOfNoDurationWhenTheDurationFieldIsEmpty() {
		Project3 session = new Project3(new AppContext3());
		session.getDocumentSource().add(placed(new Document2(), "start", 1, 2, 3));
		ObjectEditor editor = new ObjectEditor(session, null);
		try {
			find(editor.getContentPane(), JButton.class, new ArrayList<>()).get(2).doClick();

			List<Atom> atoms = session.getDefaultRoute().getAtoms();
			assertEquals(1, atoms.size());
			assertEquals(0, atoms.get(0).created());
			assertEquals(1, editor.table.getRowCount());
		} finally {
			editor.dispose();
		}
	}
}
