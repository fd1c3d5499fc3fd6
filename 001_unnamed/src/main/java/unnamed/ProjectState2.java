package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonWriter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The entries of the data folder as a tree: a branch a folder, a leaf an entry ({@link DialogResult2}), in name order.
 */
public class ProjectState2 {

	private final Renderer root = new Renderer();

	public ProjectState2(Path folder) {
		Map<Path, Renderer> branches = new HashMap<>();
		branches.put(folder, root);
		if (Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.walk(folder)) {
				files.filter(p -> !p.equals(folder)).sorted().forEach(p -> {
					Renderer node = Files.isDirectory(p) ? new Renderer(p.getFileName().toString())
							: new Renderer(new DialogResult2(folder, folder.relativize(p)));
					branches.get(p.getParent()).add(node);
					branches.put(p, node);
				});
			} catch (IOException e) {
				AppLog.logger.error(e.getMessage());
			}
		}
		root.prepare();
	}

	public Renderer getRenderer() {
		return root;
	}

	/** @return the first entry of that title, or null */
	public DialogResult2 findNode(String title) {
		for (DialogResult2 entry : getEntries()) {
			if (entry.getTitle().equals(title)) {
				return entry;
			}
		}
		return null;
	}

	/** Opens every folder of the table that shows this tree. */
	public void bindTable(TreeTable table) {
		table.expandAll();
	}

	/** Writes the entries, their files and marks, as a JSON array. */
	public void write(JsonWriter writer) {
		JsonArrayBuilder array = Json.createArrayBuilder();
		for (DialogResult2 entry : getEntries()) {
			array.add(Json.createObjectBuilder().add("path", entry.getRelativePath().toString())
					.add("title", entry.getTitle()).add("marked", entry.isMarked()));
		}
		writer.writeArray(array.build());
	}

	/** @return the files of the marked entries */
	public List<String> getItems() {
		List<String> items = new ArrayList<>();
		for (DialogResult2 entry : getEntries()) {
			if (entry.isMarked()) {
				items.add(entry.getRelativePath().toString());
			}
		}
		return items;
	}

	private List<DialogResult2> getEntries() {
		List<DialogResult2> entries = new ArrayList<>();
		Enumeration<?> nodes = root.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			Object item = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			if (item instanceof DialogResult2) {
				entries.add((DialogResult2) item);
			}
		}
		return entries;
	}
}
