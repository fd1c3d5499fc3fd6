/*
 * Tests Project3 against a loaded project and the session. loadProject fills the tree source, and
 * ObjectEditor's combo box lists the kinds, groups and items. Routes, days and activities become
 * rows of PathTreeTable, a depth limit opens rows to that depth, and a save into a folder that
 * does not exist fails. find is a depth-first search of the Swing component tree.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's controller: what a loaded project and the session hold become the rows of the project tables. */
class Project3Test {

	@Test
	void theGroupsAndItemsOfTheLoadedProjectAreListedByTheOffsetsEditor(@TempDir Path folder) throws Exception {
		Path file = Files.writeString(folder.resolve("project.properties"), "title=Site\n");
		// The project is read from the same properties file that loadProject reads again below.
		App project = App.read(file, ProjectData.class, null);
		Group walls = project.getSession().createGroup(DocumentKind.ImportedFiles.ordinal(), "walls", 7, new PropertyMap());
		AudioSettings beam = new AudioSettings();
		beam.setName("beam");
		walls.add(beam);
		// The anonymous context hands the controller this test's project through getProject.
		Project3 session = new Project3(new AppContext3() {
			@Override
			public App getProject() {
				return project;
			}
		});
		// try-with-resources closes the stream once loadProject returns.
		try (InputStream in = Files.newInputStream(file)) {
			session.loadProject(new ProjectReader(in), null, new PropertyMap());
		}

		// The root's first child holds the file's line as its source.
		assertEquals("title=Site", session.getTreeSource().getRootNode().getChildAt(0).getSource());
		ObjectEditor editor = new ObjectEditor(session, null);
		// finally disposes the editor window even when an assertion fails.
		try {
			@SuppressWarnings("unchecked")
			JComboBox<String> objects = (JComboBox<String>) find(editor.getContentPane(), JComboBox.class);
			List<String> names = new ArrayList<>();
			for (int i = 0; i < objects.getItemCount(); i++)
				names.add(objects.getItemAt(i));
			// The collected names are the failure message, so a missing entry shows what the combo
			// box did list.
			assertTrue(names.containsAll(List.of("ImportedFiles", "walls", "beam")), names.toString());
		} finally {
			editor.dispose();
		}
	}

	@Test
	void theRoutesDaysAndActivitiesOfTheSessionAreTypedRowsOfTheirTables() {
		// A default context is enough here, since no project file is read.
		Project3 session = new Project3(new AppContext3());
		ItemGroup2 route = new ItemGroup2("route");
		session.addRoute(route);
		Bond day = session.getDefaultBond();
		Schedule activity = new Schedule(day);
		activity.setBond(day);
		session.addTask(activity);
		// This table is given -1 here and opened by expandAll below, while the depth-limit test
		// passes 2 and does not call expandAll.
		PathTreeTable days = new PathTreeTable(session.getPathSource(), new ColumnTreeModel(session.getPathSource().getRootNode(), new String[0]),
				new String[0], new PropertyMap(), true, -1, null, null, null, null);
		days.expandAll();

		assertSame(route, session.getLayerSource().getRootNode().getChildAt(0).getSource());
		// The two rows are the day and, under it, its one activity.
		assertEquals(2, days.getRowCount());
		assertSame(day, ((FileNode) days.getPathForRow(0).getLastPathComponent()).getSource());
		assertSame(activity, ((FileNode) days.getPathForRow(1).getLastPathComponent()).getSource());

		session.removeTask(activity);
		session.removeGroup(route);
		// Once the activity is removed, the default day has no children; once the route is
		// removed, the layer root is empty.
		assertEquals(0, session.getPathSource().getRootNode().getChildAt(0).getChildCount());
		assertEquals(0, session.getLayerSource().getRootNode().getChildCount());
	}

	@Test
	void aTableWithADepthLimitOpensEveryItemToThatDepth() {
		Project3 session = new Project3(new AppContext3());
		// Two days, the default one and a second, each get one activity.
		for (Bond day : List.of(session.getDefaultBond(), new Bond(new Date(0)))) {
			session.addBond(day);
			Schedule activity = new Schedule(day);
			activity.setBond(day);
			session.addTask(activity);
		}
		PathTreeTable days = new PathTreeTable(session.getPathSource(), new ColumnTreeModel(session.getPathSource().getRootNode(), new String[0]),
				new String[0], new PropertyMap(), true, 2, null, null, null, null);

		// Four rows, two days each with one activity, are expected open at depth 2 without calling
		// expandAll.
		assertEquals(4, days.getRowCount());
	}

	@Test
	void aSaveThatCannotBeWrittenFails(@TempDir Path folder) {
		Project3 session = new Project3(new AppContext3());

		// The parent folder "missing" does not exist, so the write cannot happen, and the error is
		// expected to come out as UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> session.save(folder.resolve("missing").resolve("project.properties")));
	}

	private static java.awt.Component find(java.awt.Container root, Class<?> type) {
		for (java.awt.Component child : root.getComponents()) {
			// A child of the wanted type is returned at once; otherwise a container is searched
			// inside, so the first match in component order wins.
			java.awt.Component found = type.isInstance(child) ? child : child instanceof java.awt.Container c ? find(c, type) : null;
			if (found != null)
				return found;
		}
		// null means no component of that type was found under root.
		return null;
	}
}
