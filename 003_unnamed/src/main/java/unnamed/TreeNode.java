package unnamed;

import annotations.Displayed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TreeNode is responsible for providing the structural part of the data model.
 * It provides parent, children and payload storage. All the data relating to 
 * the actual object or record held in the tree node is stored in the encapsulated
 * node payload.<BR><BR>
 * The object holds the ArrayList of child TreeNodes as well as a single object
 * reference to the parent TreeNode.
 */
public class TreeNode implements Buildable {
	
	
	private EntityNode payload;

	private DocumentModel context;
	private TreeNode parent;
	private ArrayList<TreeNode> children;
	private static final String[] s;
	static {
		// decode the packed string constants
		String[] p = new String[3];
		int n = 0;
		String enc = "";
		int lenny = enc.length();
		char b = 12;
		int i = -1;
		while (true) {
			i += 1;
			if (enc.isEmpty()) break;
			char[] c = enc.substring(i, i + b).toCharArray();
			int t = c.length;
			int u = 60;
			int x = 0;
			do {
				c[x] = (char) (c[x] ^ (u ^ new int[] { 120, 56, 78, 126, 24, 1, 5 }[x % 7]));
				x++;
			} while (x < t);
			String intermediateString = new String(c);
			p[n++] = intermediateString.intern();
			if ((i += b) < lenny) {
				b = enc.charAt(i);
			} else {
				break;
			}
		}
		s = p;
	}

	
	/** Get the context this node was created with
	 * @return The document model of this node
	 * */
	public DocumentModel getContext() {
		return context;
	}

	/** Get the child items held by our payload
	 * @return A list of the payload's items, or null if there is no payload
	 * */
	public List<NodeItem> getItems()
	{
		List<NodeItem> it = null;
		if(payload!=null)
			it = payload.getItems();
		
		return it;
	}


	/** Evaluate an expression against the payload */
	@Displayed
	public Object evaluate(String operand) {
		if(payload == null)
			return null;
		
		if(payload instanceof Invoker)
			return ((Invoker) payload).invoke(s[0],operand.split(""));
		
		return Evaluator.evaluate( operand , payload );
	}

	/** Evaluate an expression; an empty string replaces a null result */
	@Displayed
	public Object evaluateAsString(String operand)
	{
		Object result = evaluate(operand);
		if(result==null)
			return new String("");
		
		return result.toString();
	}

	/** Determine whether this node has no children
	 * */
	public boolean isLeaf() {
		if (children != null && children.size() > 0)
			return false;
		return true;
	}

	/** Access the parent tree node object
	 * @return TreeNode immediate parent of this one, or null if root node
	 */
	public TreeNode getParent() {
		return parent;
	}

	/** Get a reference to the child TreeNode objects
	 * @return List of TreeNode, or null if there are none
	 */
	public ArrayList<TreeNode> getChildren() {
		return children;
	}

	/** Set the payload directly
	 * 
	 * @param p the payload
	 */
	public void setPayload(EntityNode p) {
		payload = p;
	}

	/** Set the parent node for this node
	 * 
	 * @param t the parent node
	 */
	public void setParent(TreeNode t) {
		parent = t;
	}

	/** Provide access to the tree node's payload
	 * @return the payload
	 */
	public EntityNode getPayload() {
		return payload;
	}

	/** A node of a scene tree ({@link SyncSession}): its name, its properties, its links to other nodes by name. */
	private String name;
	private boolean expanded;
	private Scene2 meta = new Scene2();
	private final List<Link> links = new ArrayList<>();

	/** An empty node of a scene tree, of no document model. */
	public TreeNode() {
		this(null);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Shows the node expanded, or not, in the trees. */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** @return the child at the index, or null */
	public TreeNode getChild(int index) {
		return children != null && index < children.size() ? children.get(index) : null;
	}

	/** @return the names of the nodes from the root down to this one, '/'-separated */
	public String getDisplayPath() {
		return parent == null ? String.valueOf(name) : parent.getDisplayPath() + "/" + name;
	}

	public Scene2 getMeta() {
		return meta;
	}

	public void setMeta(Scene2 meta) {
		this.meta = meta;
	}

	private PropertyMap properties;
	private boolean complete;

	public PropertyMap getProperties() {
		return properties;
	}

	public void setProperties(PropertyMap properties) {
		this.properties = properties;
	}

	public boolean hasChildren() {
		return !isLeaf();
	}

	public boolean isBranch() {
		return !isLeaf();
	}

	/** @return what the node stands for: its payload */
	public EntityNode getReference() {
		return payload;
	}

	/** @return the node's data: its scene */
	public Scene2 getData() {
		return meta;
	}

	/** Marks the node's tree as read whole. */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public List<Link> getLinks() {
		return links;
	}

	/** Create a new, empty tree node - use addChild to add children to it.
	 */
	public TreeNode(DocumentModel A) {
		payload = null;
		children  = null;
		parent = null;
		context = A;
	}

	/** Add a new child to the tree node - this function takes the child payload data as its 
	 * parameter and wraps it in a new child node.
	 * @param item the payload of the new child
	 */
	public void addChild(EntityNode item) {

		TreeNode it = new TreeNode(context);
		// now we have an object, set data for it
		it.setPayload(item);
		addChild(it);
		return;
	}
	/** Adds a child node to the tree.
	 * 
	 * @param item The child node
	 */
	public void addChild(TreeNode item) {
		if (children == null)
			children = new ArrayList<TreeNode>();
		children.add(item);
		item.setParent(this);
	}

	/** Find a node in the tree whose payload is the specified object. This is useful for 
	 * converting a payload back into a tree node.
	 * @param item
	 * @return The node containing the specified payload, or null
	 */
	public TreeNode findNode(EntityNode item) {
		TreeNode ns, nn;
		int[] disabler = EntityNode.getFlags();
		if (children == null)
			return null;
		// get all same level nodes first
		Iterator it = children.iterator();
		boolean b = disabler != null;
		while (!b || it.hasNext()) {
			b = true;
			ns = (TreeNode) it.next();
			if (ns.getPayload() == item)
				return ns;
		}
		it = children.iterator();
		b = disabler != null;
		while (!b || it.hasNext()) {
			b = true;
			nn = (TreeNode) it.next();
			if ((ns=nn.findNode(item)) != null)
				return ns;
		}
		// not found anywhere
		return null;
	}
	/** Removes a node whose payload is the object specified; it will search the tree and 
	 * remove the node which contains that object in its payload.
	 * @param item Item to target for removal
	 */
	public void removeNode(EntityNode item) {

		TreeNode del;

		if (children == null)
			return;
		del = findNode(item);
		if (del != null) {
			TreeNode pr = del.getParent();
			if (pr != null) {
				if (pr.getChildren() != null)
					pr.getChildren().remove(del);
			}
		}

		return;
	}
	
	/**
	 * Build a FileNode for this node, holding the nodes built from the
	 * payload's items and from the child nodes.
	 * @param finish true if the built node should be finished
	 * @return a FileNode representing the tree we have in memory
	 */
	@Override
	public FileNode buildTree(boolean finish) {
		Buildable buildable;
		FileNode node,childNode;
		// Create this node
		node = new FileNode();
		int[] disabler = EntityNode.getFlags();
		// Set its source data to us
		node.setSource(new NodeSource(this));
		// Handle the payload's items
		List cc = null;
		try {
		if(payload!=null)
			cc = payload.getItems();
		}catch(Exception e)
		{
			throw e;
		}
		Iterator it;
		boolean b;
		if(cc!=null) {
		it = cc.iterator();
		b = disabler != null;
		while (!b || it.hasNext())
		{
			b = true;
			buildable = (Buildable) it.next();
			try {
				childNode = buildable.buildTree(false);
				node.addChild(childNode);
			}catch (Exception e)
			{
				AppLog.logger.error(s[1]);
				AppLog.logger.error(AppLog.stackTrace(e));
			}
		}
		}
		// Handle this node's children if any
		if (children != null) {
		it = children.iterator();
		b = disabler != null;
		while (!b || it.hasNext()) {
			b = true;
			buildable = (Buildable) it.next();
			try {
				childNode = buildable.buildTree(false);
				node.addChild(childNode);
			} catch (Exception e) {
				AppLog.logger.error(s[2]);
				AppLog.logger.error(AppLog.stackTrace(e));
			}
		}
		}
		
		if (finish)
			try {
			node.finish();
			} catch(Exception e)
			{
				throw e;
			}
		return node;
		
	}
}
