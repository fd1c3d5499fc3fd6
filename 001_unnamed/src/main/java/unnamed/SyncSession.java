package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;

/**
 * The load of a model file's scene tree: a root named by the file holding a node for each object and group of the
 * file (the "o" and "g" lines of an OBJ file), each with its face count and material in its properties; then the
 * visit of the tree, node by node, for the load's listener.
 */
public class SyncSession {

	/** Whether a root that holds one node only is replaced by that node. */
	public static boolean pullUpOnlyChild;
	/** Whether the load writes the tree it read to the log. */
	public static boolean debugLog;

	/** Told that the scene's structure changed once the tree was visited. */
	public Application eventBus;
	/** The kinds of node the file holds ("o", "g"). */
	public final Set<String> projectionTypes = new TreeSet<>();

	private final Group root;
	private final int batchSize;
	private ColorPalette state;
	private Consumer<TreeNode> listener = node -> {
	};
	private BiConsumer<Long, Long> progressListener = Progress.NO_OP;
	private TreeNode rootNode;
	private int nodeCount;

	/** A load into the root group (null: none yet) of the project, visiting the nodes batchSize at a time. */
	public SyncSession(Group root, App app, int batchSize, boolean threaded, boolean cached, LoaderMode mode) {
		this.root = root;
		this.batchSize = Math.max(1, batchSize);
	}

	/** The palette the nodes are coloured from, in their order. */
	public void setState(ColorPalette state) {
		this.state = state;
	}

	public void setListener(Consumer<TreeNode> listener) {
		if (listener != null)
			this.listener = listener;
	}

	/** Told the bytes read and the file's size as the file is read. */
	public void setProgressListener(BiConsumer<Long, Long> progressListener) {
		this.progressListener = progressListener;
	}

	/** Reads the file's scene tree. */
	public void setSource(File source) throws IOException {
		rootNode = readTree(source, projectionTypes, progressListener);
		if (pullUpOnlyChild && rootNode.getChildren() != null && rootNode.getChildren().size() == 1)
			rootNode = rootNode.getChild(0);
	}

	public TreeNode getRootNode() {
		return rootNode;
	}

	/** Reads the scene tree of a model file. */
	public static RootNode readTree(File file) throws IOException {
		return readTree(file, new TreeSet<>(), Progress.NO_OP);
	}

	private static RootNode readTree(File file, Set<String> kinds, BiConsumer<Long, Long> progress) throws IOException {
		RootNode root = new RootNode();
		root.setName(FilenameUtils.getBaseName(file.getName()));
		TreeNode node = null;
		long read = 0;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
			for (String line; (line = reader.readLine()) != null;) {
				read += line.length() + 1;
				String[] words = line.trim().split("\\s+", 2);
				if ((words[0].equals("o") || words[0].equals("g")) && words.length > 1) {
					node = new TreeNode();
					node.setName(words[1].trim());
					node.getMeta().put("faces", 0);
					root.addChild(node);
					kinds.add(words[0]);
				} else if (node != null && words[0].equals("f")) {
					node.getMeta().merge("faces", 1, (a, b) -> (int) a + (int) b);
				} else if (node != null && words[0].equals("usemtl") && words.length > 1) {
					node.getMeta().put("material", words[1].trim());
				}
				progress.accept(read, file.length());
			}
		}
		return root;
	}

	/**
	 * Visits the tree from the node on the executor, batchSize nodes at a time, handing each to the listener and its
	 * colour of the palette to its properties.
	 *
	 * @return whether the visit ended
	 */
	public Future<Boolean> submit(TreeNode node, ExecutorService executor) {
		Future<Boolean> visit = executor.submit(() -> {
			Deque<TreeNode> queue = new ArrayDeque<>();
			queue.add(node);
			while (!queue.isEmpty()) {
				for (int i = 0; i < batchSize && !queue.isEmpty(); i++) {
					TreeNode next = queue.poll();
					if (state != null && state.getIndexedCount() > 0)
						next.getMeta().put("color", state.colorAt(nodeCount % state.getIndexedCount()));
					nodeCount++;
					listener.accept(next);
					queue.addAll(TaskRunner.childrenOf(next));
				}
			}
			if (eventBus != null)
				eventBus.fire(ModelEvent.STRUCTURE_MODIFIED, root, false, null);
			return true;
		});
		executor.shutdown();
		return visit;
	}

	/** @return the tree read */
	public TreeNode getFirstState() {
		return rootNode;
	}

	/** @return the kinds of node the file holds */
	public Set<String> getSecondState() {
		return projectionTypes;
	}
}
