/*
 * Scene tree node that keeps identity data (name, title, folder, path), a generic attribute map
 * and parent/child links. Its geometry comes from the file at path: getSource loads it once
 * through loadSource, caches the Group, and render and getGeometry then work from that group's
 * bounds. buildNode walks the children recursively to produce a matching Renderer tree. The static
 * sharedArgs array is shared by every instance, and several methods branch on whether it is null.
 */
package unnamed;

import annotations.Displayed;
import annotations.NotNull;

import geometry.Point32;
import geometry.Transform;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Node2 implements SceneNode {
	private Scene2 attributes= new Scene2(); 			// generic properties map
	private String name;
	private String title;
	private String folder; 		// name of the parent node
	private String path;  		// full path
	private NodeOwner owner;
	private Node2 parent;
	private List<Node2>children;
	private boolean resolved;	// set once loading the source has been attempted

	/**
	 * Group returned by loadSource; stays null after a failed load, and resolved then prevents
	 * another attempt.
	 */
	private Group cachedSource; 
	private boolean enabled = true;
	private LengthUnit units = LengthUnit.METRE;
	/**
	 * Chooses the display offset in render; modes 1, 2 and 3 have their own cases and any other
	 * value gets a new Point32.
	 */
	private long mode = 3L;
	private boolean dirty;
	private boolean ready;
	/**
	 * Filled once by the static block below; entries 0 to 4 supply the type name and the log
	 * messages.
	 */
	private static final String[] messages;

	static {
		// decodes the message strings
		String[] strings = new String[5];
		int count = 0;
		String source = "";
		int length = source.length();
		setSharedArgs((String[]) null);
		int segmentLength = 9;
		int position = -1;
		int seed = 11;
		boolean secondPart = false;
		while (true) {
			position++;
			if (source.isEmpty()) break;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 62;
						break;
					case 1:
						key = 127;
						break;
					case 2:
						key = 36;
						break;
					case 3:
						key = 31;
						break;
					case 4:
						key = 47;
						break;
					case 5:
						key = 100;
						break;
					default:
						key = 28;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < length) {
				segmentLength = source.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			source = "";
			length = source.length();
			segmentLength = 8;
			position = -1;
			seed = 109;
		}
		messages = strings;
	}

	
	// Generics
	public Scene2 getAttributes() {
		return attributes;
	}
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
	public String getStringAttribute(String name) {
		return attributes.getString(name);
	}
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	// Primitives
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setUnit(LengthUnit units) {
		this.units = units;
	}
	public LengthUnit getUnit() {
		return units;
	}
	public double getUnitScale() {
		return units.getScale();
	}
	public long getMode() {
		return this.mode;
	}
	public void setMode(long mode) {
		this.mode = mode;
	}
	public boolean isDirty() {
		return this.dirty;
	}
	public boolean isReady() {
		return ready;
	}
	public NodeOwner getOwner() {
		return owner;
	}
	
	// Path traversal
	public String getQualifiedName(boolean excludeNode) {
		// Concatenates titles from the root down with no separator. Example: root titled "A" with
		// child titled "B": child.getQualifiedName(true) gives "AB", child.getQualifiedName(false)
		// gives "A", and a root alone returns its title or "".
		String name = "";
		if (excludeNode) {
			name = title != null ? title : "";
		}
		if (this.parent == null)
			return name;
		
		return this.parent.getQualifiedName(true) + ( (excludeNode ? "" + name : ""));
	}
	public Object resolve(String path) {
		// Evaluator resolves the path expression with this node as its context.
		return Evaluator.evaluate(path, this);
	}

	@Displayed
	public String getTypeName() {
		return messages[0];
	}
	public String getName2() {
		return name;
	}
	@Displayed
	public String getTitle() {
		return title;
	}
	public String getFolder() {
		return folder;
	}
	public String getPath() {
		return path;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	/**
	 * folder copies the parent's name at the moment of the call and is not updated if the parent
	 * is renamed later; with a null parent, or whenever the shared array is non-null, folder
	 * becomes "".
	 */
	public void setParent(Node2 parent) {
		String[] shared = getSharedArgs();
		this.parent  = parent;
		if (this.parent != null) {
			folder = this.parent.name;
			if (shared == null)
				return;
		}
		folder = "";
	}
	/**
	 * A null list (before any addChild or after clearChildren) and an empty list both count as a
	 * leaf.
	 */
	public boolean isLeaf() {
		if (children != null && children.size() > 0)
			return false;
		else
			return true;
	}
	/**
	 * Title and path are stored before listeners run, so they see the new values. The owner must
	 * be non-null; each listener it returns gets onRemoved with a Pair2 holding this node and
	 * null.
	 */
	public void setLocation(String title, String path, boolean adjustTitle) {
		this.title = title;
		this.path = path;
		String[] shared = getSharedArgs();
		Pair2 pair = new Pair2(this,null);
		PairListener[] listeners = this.owner.getListeners();
		int i = 0;
		boolean checkBounds = shared == null;
		while (true) {
			if (checkBounds && i >= listeners.length)
				break;
			listeners[i].onRemoved(pair);
			i++;
			checkBounds = true;
		}
		if (Diagnostics.getCurrent() != null) {
			// sharedArgs is static, so this changes the branches taken by every Node2 from then
			// on.
			setSharedArgs(new String[4]);
		}
	}
	// Constructor
	public Node2(NodeOwner owner) {
		// A new node starts ready and not dirty, with no parent; the child list is created only by
		// addChild.
		String[] shared = getSharedArgs();
		dirty = false;
		ready = true;
		children = null;
		parent = null;
		this.owner   = owner;
		if (shared != null) {
			Diagnostics.setSharedFlags(new int[3]);
		}
	}

	public void clearChildren() {
		this.children = null;
	}
	/**
	 * Creates the list on first use, then links the child back so its folder takes this node's
	 * name. Duplicates are not checked, so adding one child twice lists it twice.
	 */
	public void addChild(Node2 child) {
		if (children == null)
			this.children = new ArrayList<Node2>();
		this.children.add(child);
		child.setParent(this);
	}
	 
	/**
	 * A node without a name matches nothing; a null argument matches only the empty name;
	 * otherwise matching is exact and case-sensitive.
	 */
	public boolean matchesName(String tmp) {
		if (this.name == null)
			return false;
		if (tmp == null) {
			if (this.name.equals(""))
				return true;
			else
				return false;
		}
		if (this.name.equals(tmp)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public Renderer buildNode(boolean processImmediately) {
		Renderer rootGroup= new Renderer();
		String[] shared = getSharedArgs();
		rootGroup.setUserObject(new NodeRenderSource(this));

		if (this.children != null) {
			Iterator<Node2> iterator = this.children.iterator();
			boolean checkNext = shared == null;
			while (true) {
				if (checkNext && !iterator.hasNext())
					break;
				Node2 child = iterator.next();
				try {
					rootGroup.add(child.buildNode(false));
				} catch (Exception e) {
					AppLog.logger.error(messages[2]);
					AppLog.logger.error(AppLog.describe(e));
				}
				checkNext = true;
			}
		}
		if (processImmediately) {
			rootGroup.prepare();
		} 
		return rootGroup;
	}
	
	@Override
	public boolean fileExists() {
		boolean result = false;
		String path = this.getPath();
		if (path != null) {
			File f = new File(path);
			result = f.exists();
		}
		return result;
	}
	@Override
	public boolean accepts(SceneNode entity) {
		return entity instanceof Node2;
	}
	
	public boolean hasSource() {
		Group sourceGroup = this.getSource();
		if (sourceGroup != null)
			return true;
		else
			return false;
	}
	/**
	 * At most one load is attempted: after a failed attempt resolved is true, so null comes back
	 * without touching the file system.
	 */
	public Group getSource() {
		if (this.cachedSource != null)
			return this.cachedSource;
		else if (this.resolved)
			return null;
		else             
			return loadSource();
	}
	private Group loadSource() {
		String[] shared = getSharedArgs();
		// Set first so every early exit below (no path, missing file, no current App, load error)
		// is final.
		this.resolved = true;

		if (this.path == null)
			return null;
		File theFile = new File(this.path);
		if (!theFile.exists())
			return null;
		
		App app = AppContext.getCurrentApp();
		
		if (app == null)
			return null;
		
		Group group = new Group();
		Appearance2 appearance= new Appearance2(null);
		appearance.setGroup(group);

		// Every optional processing step is switched off, so the file is loaded as-is, in the
		// calling thread and uncached.
		TaskContext context= new TaskContext(AppContext3.getInstance(), theFile); 

		context.setInteractive(false);
		context.setAutoZoom(false);
		context.setMirrored(false, false, false);
		context.setMergeObjects(false);
		context.setCentered(false);
		context.setScaled(false);
		context.setCompressed(false);
		context.setIndexed(false);
		context.setAppearance(appearance);
		context.setCached(false);
		context.setThreaded(false);

		ExportFormat pt = (ExportFormat)context.getFileType();
		AppLog.logger.info(messages[1] + this.title + messages[3]);
		if (pt instanceof FileType) {
			// With the shared array null, only MSZ reaches the case-setting code; OBJ and RVM
			// break unchanged.
			switch(((FileType)pt)) {
			case OBJ:
			case RVM:
				if (shared == null)
					break;
				// falls through
			case MSZ:
				String name = context.getFile().getName();
				String nameLower = name.toLowerCase();
				boolean toUpper = !nameLower.equalsIgnoreCase(name);
				context.setUpperCase(toUpper); 
				break;
			default:
				break;
			}
		}
		
		// Cleared before the attempt so an AppException leaves it null and getSource keeps
		// returning null.
		this.cachedSource = null;
		try {
			 this.cachedSource = context.load();
		} catch (AppException e) {
			AppLog.logger.error(messages[4]);
			AppLog.logger.error(AppLog.describe(e));
		}
		if (this.cachedSource == null)
			return null;
		// The appearance set up above is removed from the loaded group before it is returned.
		this.cachedSource.setAppearance((Appearance2)null);
		return this.cachedSource;
	}

	
	/**
	 * Returns null when there is no source or its bounds are invalid; otherwise the bundle gets
	 * the group, the inverse of enabled, the unit scale and an offset chosen by mode.
	 */
	public Group render (@NotNull Bundle cb) {
		Group sourceGroup = this.getSource();
		if (sourceGroup == null)
			return null;
		String[] shared = getSharedArgs();
		ElementBuilder bb = sourceGroup.getBounds();
		if (!ElementBuilder.isValid(bb))
			return null;
		Point32 displayOffset = null;
		// The long is cast to int, so a mode of 4294967297 selects case 1. With the shared array
		// null: mode 1 uses a new Point32, mode 2 the bounds centre, mode 3 the centre moved half
		// the height up when enabled (height 4 moves it 2) or half the width sideways when
		// disabled.
		switch ((int)this.mode) {
			case 1:
				displayOffset = new Point32(); 
				if (shared == null)
					break;
				// falls through
			case 2:
				displayOffset = bb.getCenter();
				if (shared == null)
					break;
				// falls through
			case 3:
				if (this.enabled)
					displayOffset = MathUtil.offset(bb.getCenter(), MathUtil.upAxis(), 0.5 * bb.getHeight());
				else
					displayOffset = MathUtil.offset(bb.getCenter(), MathUtil.sideAxis(), 0.5 * bb.getWidth());
				if (shared == null)
					break;
				// falls through
			default:
				displayOffset = new Point32(); 
				break;
		} 
		return cb.render(sourceGroup, (!this.enabled), this.getUnitScale(), displayOffset, this.dirty, this.ready);
	}

	/**
	 * Same null rules as render. For a disabled node the min and max corners go through the
	 * transform built from ReportFactory.TRANSFORM, and a fresh box is extended to contain both.
	 */
	public ElementBuilder getGeometry() {
		ElementBuilder bb = null;
		Group sourceGroup = this.getSource();
		if (sourceGroup == null)
			return null;
		bb = sourceGroup.getBounds();
		if (ElementBuilder.isValid(bb) == false)
			return null;
		
		if (this.enabled == false) {
			Transform trans = MatrixFactory.multiply(new Transform[] { ReportFactory.TRANSFORM });
			Point32 min = bb.getMin();
			Point32 max = bb.getMax();
			trans.transform(min);
			trans.transform(max);
			bb = new ElementBuilder(); 
			bb.extend(min);
			bb.extend(max);
		}
		return bb;
	}
	
	public static void setSharedArgs(String[] sharedargs) {
		Node2.sharedArgs = sharedargs;
	}
	
	public static String[] getSharedArgs() {
		return Node2.sharedArgs;
	}
	
	/**
	 * Static and shared by every Node2; the static block and setLocation assign it, and the
	 * constructor, setParent, buildNode, loadSource and render branch on whether it is null.
	 */
	private static String[] sharedArgs;
}
