package app;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import util.indexation.BlockType;
import util.indexation.PackMslPayload;

/**
 * A node of the tree of an MSL container, holding one payload.
 */
public class MslNode implements ITreeNode
{
	private final MslPayload m_payload;
	private MslNode m_parent;
	private final List<MslNode> m_children = new ArrayList<>();

	public MslNode(MslPayload payload)
	{
		m_payload = payload;
		payload.setNodeMsl(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends MslPayload> T getPayload()
	{
		return (T) m_payload;
	}

	@Override
	public MslNode getParent()
	{
		return m_parent;
	}

	public List<MslNode> getChildren()
	{
		return m_children;
	}

	/** The root of the tree of this node, null when this node is the root */
	public MslNode getRoot()
	{
		MslNode root = m_parent;
		while (root != null && root.m_parent != null)
			root = root.m_parent;
		return root;
	}

	/** Adds a node holding payload under this one */
	public MslNode addChild(MslPayload payload)
	{
		MslNode node = new MslNode(payload);
		node.m_parent = this;
		m_children.add(node);
		return node;
	}

	public void forAllChildren(Consumer<MslNode> whatToDo)
	{
		m_children.forEach(whatToDo);
	}

	/** Calls whatToDo on all the nodes below this one, each before its children */
	public void forAllChildrenRecursive(Consumer<MslNode> whatToDo)
	{
		for (MslNode n : m_children)
		{
			whatToDo.accept(n);
			n.forAllChildrenRecursive(whatToDo);
		}
	}

	private Stream<MslNode> walk(SearchStyle style)
	{
		List<MslNode> nodes = new ArrayList<>();
		if (style == SearchStyle.CHILD_DIRECT)
			nodes.addAll(m_children);
		else if (style == SearchStyle.ANCESTOR)
			for (MslNode n = m_parent; n != null; n = n.m_parent)
				nodes.add(n);
		else
			forAllChildrenRecursive(nodes::add);
		return nodes.stream();
	}

	/** The payload of the first node that the search visits and test accepts, null when none does */
	public MslPayload findFirstPayload(Predicate<MslNode> test, SearchStyle style)
	{
		return walk(style).filter(test).findFirst().map(n -> (MslPayload) n.getPayload()).orElse(null);
	}

	public MslPayload findFirstPayload(BlockType type, SearchStyle style)
	{
		return findFirstPayload(n -> n.m_payload.getBlockType() == type, style);
	}

	public boolean containsBlock(BlockType type, SearchStyle style)
	{
		return findFirstPayload(type, style) != null;
	}

	/** The payload of class c nearest above this node, null when there is none */
	public <T> T findAncestorPayload(Class<T> c)
	{
		return c.cast(findFirstPayload(n -> c.isInstance(n.m_payload), SearchStyle.ANCESTOR));
	}

	/** The station payload the search from node finds first, null when none */
	public static PackMslPayload getLocNode(MslNode node, SearchStyle style)
	{
		return node == null ? null : (PackMslPayload) node.findFirstPayload(BlockType.LOCATOR, style);
	}

	/** This node and those below it, one a line, indented by their depth */
	public String toStringRecursive()
	{
		StringBuilder sb = new StringBuilder(m_payload.toString());
		forAllChildrenRecursive(n -> {
			sb.append('\n');
			for (MslNode p = n.m_parent; p != this; p = p.m_parent)
				sb.append("  ");
			sb.append("  ").append((Object) n.getPayload());
		});
		return sb.toString();
	}
}
