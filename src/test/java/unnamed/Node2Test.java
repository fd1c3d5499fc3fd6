package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Node2Test {

	@Test
	void importsItsModelFileIntoAGroupOnceAProjectIsOpenAndShowsItInTheRenderTree(@TempDir Path folder) throws Exception {
		Path model = Files.writeString(folder.resolve("pipe.obj"), "v 0 0 0\n");
		Node2 root = new Node2(new NodeOwner());
		Node2 node = new Node2(root.getOwner());
		root.addChild(node);
		node.setLocation("Pipe", model.toString(), false);

		App project = new ProjectData();
		new AppContext3() {
			@Override
			public App getProject() {
				return project;
			}
		};
		Group source = node.getSource();
		assertEquals("pipe.obj", source.getName());
		assertSame(source, node.getSource());

		Renderer tree = root.buildNode(true);
		assertEquals(1, tree.getChildCount());
		assertEquals("Pipe", ((Renderer) tree.getChildAt(0)).getUserObject().toString());

		Node2 missing = new Node2(root.getOwner());
		missing.setLocation("Gone", folder.resolve("gone.obj").toString(), false);
		assertNull(missing.getSource());
		assertNull(missing.render(new Bundle(null)));
	}
}
