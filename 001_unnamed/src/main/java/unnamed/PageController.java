package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Keeps the pages of a page tool, builds their tree and shows the page chosen in its table. */
public class PageController {

	private final BiConsumer<Page, Boolean> shower;
	private final List<NodeListener> listeners = new ArrayList<>();
	private final List<EditorDockable2> editors = new ArrayList<>();
	private List<Page> pages = new ArrayList<>();

	public PageController(PageBrowser owner) {
		this.shower = owner::showPage;
	}

	public PageController(PageEditor owner) {
		this.shower = owner::displayPage;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	/** The tree of the pages: one row per page, in order. */
	public Renderer getRenderer() {
		Renderer tree = new Renderer();
		for (Page page : pages)
			tree.add(new RenderNode(page));
		return tree;
	}

	/** Shows the page of the row selected in the table. */
	public void setTable(PageTable table) {
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			if (!e.getValueIsAdjusting() && row >= 0 && row < pages.size())
				shower.accept(pages.get(row), true);
		});
	}

	public void setTreeTable(PageTable table) {
		setTable(table);
	}

	public void setEditor(EditorDockable2 editor) {
		editors.clear();
		editors.add(editor);
	}

	public void register(EditorDockable2 editor) {
		editors.add(editor);
	}

	public List<NodeListener> getListeners() {
		return listeners;
	}

	/** The tree node of the page with the given key, or null. */
	public DataNode findNode(String key) {
		for (Page page : pages)
			if (key != null && key.equals(page.nodeKey))
				return new DataNode(key, page.dataPath != null ? page.dataPath : page.imagePath);
		return null;
	}
}
