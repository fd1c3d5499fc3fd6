package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The selection of several rows of a table, as a context menu is asked for it: the documents the rows show. */
public class SubRowMarker implements SelectionTarget {

	private final List<Document2> models;

	public SubRowMarker(List<Document2> models) {
		this.models = models;
	}

	/** @return the documents of the selected rows of the table; a row shows one itself or as the source of its node */
	public static SubRowMarker of(ProjectTable table) {
		List<Document2> models = new ArrayList<>();
		for (int row : table.getSelectedRows()) {
			Object node = table.getPathForRow(row).getLastPathComponent();
			Object value = node instanceof FileNode file ? file.getSource() : node;
			if (value instanceof Document2 model)
				models.add(model);
		}
		return new SubRowMarker(models);
	}

	public List<Document2> getModels() {
		return models;
	}
}
