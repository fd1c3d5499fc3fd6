/*
 * Reads an archive file into a Group by treating header entries as tree nodes and other matching
 * entries as items hung beneath them. load opens the context's file as an ArchiveFileSystem and
 * passes each file entry to visit. visit routes each entry to readHeader or readEntry, and all of
 * them share one map from directory path to DocumentRef. Items find their node through
 * findParentNode, so a header must be visited before the entries under it, or those entries attach
 * to a higher ancestor or to the context's root node. The Group of the node for the archive root
 * is then saved and returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ArchiveLoader {

	private final TaskContext context;

	public ArchiveLoader(TaskContext context) {
		this.context = context;
	}

	public Group load() {
		// Holds the inverse of the flag at entry, so the catch block can later set the flag back
		// to the value it had when load began.
		boolean debug = DebugFlag.isRelease();

		Map<Path, DocumentRef> nodeTree = new HashMap<>();
		try {

			Path path = context.getFile().toPath();

			ArchiveFileSystem fs = new ArchiveFileSystem(path, MountOption.AUTO_MOUNT);
			fs.list(EntryFilter.FILES).forEach(p -> visit(fs, p, nodeTree));

			// Only the node registered under the archive's own root path counts. If no header
			// registered a node there, nothing is saved and the method logs and returns null.
			DocumentRef root = nodeTree.get(fs.getPath());
			if (root != null) {

				Group balance = root.getBalance();
				// Writes the root node's Group back to the context's file as FileType.MSZ2 before
				// returning it.
				BalanceSaver balanceSaver = new BalanceSaver(balance, context.getFile(), FileType.MSZ2, true, false, false, false, false, context.getRootNode(), null, context.getSaveOptions(), context.getSaveTarget(), null, false, DebugFlag.placeholder, strings[2], null);
				balanceSaver.save();

				return balance;
			} else {

				AppLog.info(strings[4], path);
			}

		} catch (IOException exception) {
			AppLog.error(exception, strings[8]);
			// The flag is reset only when a current Marker exists. In every other case the
			// IOException is just logged and null is returned.
			if (Marker.current() != null) {
				DebugFlag.setDebug(!debug);
			}
		}

		return null;
	}

	/**
	 * Walks up from the parent of currentPath and returns the first ancestor registered in
	 * nodeTree, never currentPath itself. For example, with only /a registered, /a/b/c.x checks
	 * /a/b, misses, recurses and returns the node for /a. Once the path has no parent, it falls
	 * back to the context's root node.
	 */
	private DocumentRef findParentNode(final Map<Path, DocumentRef> nodeTree, Path currentPath) {
		Path parentPath = currentPath.getParent();
		return parentPath == null
				? context.getRootNode()
				: nodeTree.containsKey(parentPath) ? nodeTree.get(parentPath) : findParentNode(nodeTree, parentPath);
	}

	/**
	 * The two name tests are independent. An entry is logged unless it was read as an item while
	 * the debug flag is set.
	 */
	private void visit(ArchiveFileSystem fs, Path path, final Map<Path, DocumentRef> nodeTree) {
		boolean debug = DebugFlag.isRelease();

		String fileName = path.getFileName().toString();
		if (fileName.equals(strings[9])) {
			readHeader(fs, path, nodeTree);
		}

		if (fileName.startsWith(strings[6])) {

			AudioSettings item = readEntry(fs, path, fileName);
			attach(path, nodeTree, item);
			discard(item);
			if (!debug) {
				return;
			}
		}

		AppLog.info(strings[7], path);
	}

	private void discard(AudioSettings item)
	{
		// Intentionally empty.
	}

	private void attach(Path path, final Map<Path, DocumentRef> nodeTree, AudioSettings item) {

		Path currentPath = path;

		// With the flag set, an item taken by the node's item handler is not also added to the
		// node's Group. Otherwise it goes to the Group as well.
		boolean save = DebugFlag.isDebug();

		DocumentRef parentNode = findParentNode(nodeTree, currentPath);
		if (parentNode != null
				&& parentNode.getItemHandler() != null) {
			parentNode.getItemHandler().addItem(item, parentNode);
			if (save) {
				return;
			}
		}
		Group balance = parentNode.getBalance();
		balance.addItem(item);

	}

	private AudioSettings readEntry(ArchiveFileSystem fs, Path path, String name) {
		boolean debug = DebugFlag.isRelease();
		try {

			// The entry index comes from the file name after a prefix of strings[1]'s length, with
			// -1 passed as the second argument of the parse.
			int idx = NumberParser.parse(name.substring(strings[1].length()), -1);

			try (EntryReader in = new EntryReader(fs.newInputStream(path))) {

				EntryModel model = new EntryModel(idx, in, path);
				ItemSource handler = new ItemSource(model, null, true, strings[5], DebugFlag.placeholder, null);
				return ItemFactory.create(handler);
			}
		} catch (Exception exception) {

			// Any failure while parsing or reading is logged, and the method returns null instead
			// of an item.
			AppLog.error(exception, strings[3], path);
		}

		return null;
	}

	private void readHeader(ArchiveFileSystem fs, Path path, final Map<Path, DocumentRef> map) {
		boolean debug = DebugFlag.isRelease();

		Path parentPath = path.getParent();

		try (DataInputStream headerInputStream = new DataInputStream(fs.newInputStream(path))) {

			PropertyMap properties = Group.readProperties(headerInputStream, strings[5], DebugFlag.placeholder);
			DocumentRef parentNode = findParentNode(map, parentPath);
			// Registers the header's directory as a node whose parent is the nearest registered
			// ancestor. A second header in the same directory replaces the first in the map.
			map.put(parentPath, DocumentRef.create(null, properties, context.getOwner(), null, null, null, parentNode, context.getNodeOptions(), context.getNodeEnvironment()));
		} catch (Exception exception) {

			AppLog.error(exception, strings[0], path);
		}

	}

	private static final String[] strings;

	// Decodes the string table from two encoded blocks of length-prefixed parts.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = ' ';
		int pos = -1;
		int key = 11;
		boolean lastBlock = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 55;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < length) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			length = data.length();
			partLength = '\u001f';
			pos = -1;
			key = 96;
		}
		strings = decoded;
	}

}
