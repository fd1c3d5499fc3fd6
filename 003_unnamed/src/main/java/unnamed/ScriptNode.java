/*
 * Wraps one Document2 per node in a tree whose nodes all share the NodeContext passed in at
 * construction. The three evaluate methods pick an evaluation path from the runtime type of the
 * data. An Invoker is asked to run a named operation from the decoded string table. A Group's own
 * evaluator is used next, and the shared Evaluator is the fallback. Tree edits keep each child's
 * parent link in step with its parent's list, and toTree turns the tree into a FileNode hierarchy
 * that is compiled once, at its root.
 */
package unnamed;

import annotations.Displayed;

import java.util.ArrayList;

public class ScriptNode implements Buildable {
	
	/**
	 * Null until setData is called; while it is null, every evaluate method returns null.
	 */
	private Document2 data = null;
	private NodeContext context;
	
	/**
	 * Operation names and a log message, filled once when the class loads and then only read.
	 */
	private static final String[] strings;
	
	// Decodes the string table: every chunk after the first is preceded by a char holding its length
	static{
		String[] table = new String[6];
		int count = 0;
		String[] blobs = {"", ""};
		int[] firstLengths = {22, 39};
		int[] keys = {117, 34};
		int[] mask = {89, 76, 123, 9, 107, 83, 70};
		for(int part = 0; part < blobs.length; part++){
			String blob = blobs[part];
			int pos = 0;
			int len = firstLengths[part];
			while(true){
				if (blob.isEmpty()) break;
				// The key depends on the blob, and the mask depends on the position inside the
				// chunk, repeating every seven chars.
				char[] chars = blob.substring(pos, pos + len).toCharArray();
				for(int n = 0; n < chars.length; n++){
					chars[n] ^= keys[part] ^ mask[n % 7];
				}
				table[count++] = new String(chars).intern();
				pos += len;
				if(pos >= blob.length()){
					break;
				}
				len = blob.charAt(pos);
				pos++;
			}
		}
		strings = table;
	}
	
	public NodeContext getContext(){
		return context;
	}
	
	@Displayed
	public Object evaluateString(String expression){
		Object result = evaluate(expression);
		if(result == null){
			// A missing result becomes an empty string, so callers can always call toString on the
			// return value.
			return new String("");
		}
		return result.toString();
	}
	
	@Displayed
	public Object evaluate(String expression){
		
		if(data == null){
			return null;
		}
		
		if(data instanceof Invoker){
			
			// Call custom evaluate method of the data object
			
			return ((Invoker) data).invoke(strings[3], expression.split(""));
			
		}else{
			
			// Call default evaluate method
			
			return Evaluator.evaluate(expression, data);
		}
		
	}
	

	
	@Displayed
	public Object evaluateKey(String expression){
		
		if(data == null){
			return null;
		}
		
		if(data instanceof Invoker){
			return ((Invoker) data).invoke(strings[2], expression.split(""));
		}
		
		// Invoker is checked first, so data that is both an Invoker and a Group takes the Invoker
		// path.
		if(data instanceof Group){
			return ((Group) data).getEvaluator().invoke(strings[0], expression.split(""));
		}
		
		return Evaluator.evaluate(expression, data);
	}
	

	
	@Displayed
	public Object evaluateIndex(String expression){
		
		if(data == null){
			return null;
		}
		
		if(data instanceof Invoker){
			return ((Invoker) data).invoke(strings[5], expression.split(""));
		}
		
		if(data instanceof Group){
			return ((Group) data).getEvaluator().invoke(strings[1], expression.split(""));
		}
		
		return Evaluator.evaluate(expression, data);
	}
	
	
	public boolean isLeaf(){
		
		// The list is created lazily and can be emptied again, so both null and size zero count as
		// a leaf.
		if(children != null && children.size() > 0){
			return false;
		}
		
		return true;
	}
	
	public ScriptNode getParent() {
		return parent;
	}
	
	public ArrayList<ScriptNode> getChildren() {
		return children;
	}
	
	public void setData(Document2 data) {
		this.data = data;
	}
	
	public void setParent(ScriptNode parent) {
		this.parent = parent;
	}
	
	private ScriptNode parent = null;
	private ArrayList<ScriptNode> children = null;
	
	public Document2 getData() {
		return data;
	}
	
	public ScriptNode(NodeContext ctx){
		data = null;
		children = null;
		parent = null;
		context = ctx;
	}
	
	public void addChildData(Document2 childData){
		// The new child shares this node's context.
		ScriptNode newChild = new ScriptNode(context);
		newChild.setData(childData);
		addChild(newChild);
	}
	
	public void addChild(ScriptNode newChild) {
		
		if(children == null){
			children = new ArrayList<ScriptNode>();
		}
		
		children.add(newChild);
		// The parent link is set here so that removeChild can later reach the list that holds the
		// node.
		newChild.setParent(this);
	}
	
	/*
	 * Find associated ScriptNode from child tree for given data object
	 */
	public ScriptNode findChild(Document2 data){
		
		if(children == null){
			return null;
		}
		
		for(ScriptNode node : children){
			
			// Matches by reference, not equals, and checks every direct child before descending
			// into any subtree.
			if(node.getData() == data){
				return node;
			}
		}
		
		for(ScriptNode node : children){
			ScriptNode result = node.findChild(data);
			if(result != null){
				return result;
			}
		}
		
		return null;
	}
	
	/*
	 * Remove ScriptNode that associates given data object to child tree
	 */
	public void removeChild(Document2 data){
		
		if(children == null){
			return;
		}
		
		// Only the first match from findChild is removed, even if it lies deep in the subtree;
		// nothing happens when there is no match.
		ScriptNode associatedNode = findChild(data);
		
		ScriptNode associatedParent = associatedNode != null ? associatedNode.getParent() : null;
		
		if(associatedParent != null && associatedParent.getChildren() != null){
			associatedParent.getChildren().remove(associatedNode);
		}
	}
	
	/**
	 * Builds the file node of this node and its children, compiling it when requested.
	 * Children that fail to build are logged and skipped.
	 */
	@Override
	public FileNode toTree(boolean compile) {
		
		FileNode result = new FileNode();
		
		NodeSource data = new NodeSource(this);
		
		result.setSource(data);
		
		if(children != null){
			
			// Children are built without compiling, so compile runs once on the finished root
			// instead of once per level.
			for(Buildable child : children){
				
				try{
					result.addChild(child.toTree(false));
				}catch(Exception e){
					// A failing child is logged and left out, and the loop goes on with its
					// siblings.
					AppLog.logger.error(strings[4]);
					AppLog.logger.error(AppLog.getStackTrace(e));
				}
			}
		}
		
		if(compile)
			result.compile();
		
		return result;
	}
}
