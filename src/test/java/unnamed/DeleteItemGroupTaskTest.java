/*
 * Creates two groups in an empty project that is made visible through an AppContext3 subclass.
 * DeleteItemGroupTask then removes one of them. The checks are that the task reports 1, that only
 * the other group remains, and that deleting the same group again through the application returns
 * null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DeleteItemGroupTaskTest {

    @Test
    void theTaskDeletesTheGroupItsRowNamesFromTheOpenProject() throws Exception {
        App project = new EmptyProject();
        // The instance is never stored. It is created only so that getProject answers with this
        // project.
        new AppContext3() {
            @Override
            public App getProject() {
                return project;
            }
        };
        Entity world = project.getSession();
        int kind = DocumentKind.TagElements.getId();
        Group kept = world.createGroup(kind, "kept", 1L, new PropertyMap());
        Group deleted = world.createGroup(kind, "deleted", 2L, new PropertyMap());

        DeleteItemGroupTask task = new DeleteItemGroupTask(Application.getInstance(), deleted.toKeyedList());
        task.execute();
        assertEquals(1, task.get());
        // Only the group not passed to the task is left under the TagElements kind.
        assertEquals(java.util.List.of(kept), world.getGroup(DocumentKind.TagElements).getChildren());
        assertNull(Application.getInstance().deleteGroup(deleted.toKeyedList(), ErrorReporter.instance));
    }
}
