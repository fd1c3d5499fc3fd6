/*
 * Checks that detaching a Sphere moves its box into the sphere's own group, not the selected one,
 * and that an ITEM_REMOVED event is fired. The anonymous AppContext3 catches the events by
 * overriding fire.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SphereTest {

	@Test
	void detachingPutsTheBoxInTheSpheresOwnGroupAndAnnouncesTheSpheresRemoval() throws Exception {
		App project = new EmptyProject();
		List<ModelEvent> events = new ArrayList<>();
		new AppContext3() {
			@Override
			public App getProject() {
				return project;
			}

			@Override
			public void fire(ModelEvent event, Object source, boolean light, Object detail) {
				events.add(event);
			}
		};
		Entity world = project.getSession();
		int kind = DocumentKind.TagElements.getId();
		Group own = world.createGroup(kind, "own", 1L, new PropertyMap());
		Group selected = world.createGroup(kind, "selected", 2L, new PropertyMap());
		world.setSelection(selected, false);
		Sphere sphere = new Sphere(Application.getInstance(), project);
		own.getItems().add(sphere);
		OrientedBoxShape box = new OrientedBoxShape();
		// The box is stored under the value of the private static field NAME_KEY_C, read by
		// reflection, so the key is the one the class itself uses.
		java.lang.reflect.Field boxKey = Sphere.class.getDeclaredField("NAME_KEY_C");
		boxKey.setAccessible(true);
		sphere.putData((String) boxKey.get(null), box, false);

		sphere.detach();
		// After detach, the own group holds only the box, and the sphere is gone from it.
		assertEquals(List.of(box), own.getItems());
		assertTrue(selected.getItems().isEmpty());
		assertTrue(events.contains(ModelEvent.ITEM_REMOVED));
	}
}
