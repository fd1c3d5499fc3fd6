package app.group;

import app.appstate.RvAppState;
import app.de.RvDE;
import app.de.RvDEElement;
import app.deitem.RvDEItemGroup;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * A node of the tree of the groups of a project, as the views show it: one node per group.
 */
public class RvGroupStructureNode
{
	private final RvGroupStructure m_structure;
	private final RvDEItemGroup m_group;
	private final RvGroupStructureNode m_parent;
	private final List<RvGroupStructureNode> m_children = new ArrayList<>();

	RvGroupStructureNode(RvGroupStructure structure, RvDEItemGroup group, RvGroupStructureNode parent)
	{
		m_structure = structure;
		m_group = group;
		m_parent = parent;
		group.setGroupStructureNode(this);
		if (parent != null)
			parent.m_children.add(this);
	}

	public RvGroupStructure structure()
	{
		return m_structure;
	}

	public RvDEItemGroup getItemGroup()
	{
		return m_group;
	}

	public RvGroupStructureNode getParent()
	{
		return m_parent;
	}

	public List<RvGroupStructureNode> getChildren()
	{
		return m_children;
	}

	public RvProject getRelatedProject()
	{
		return m_group.getRelatedProject();
	}

	public RvDE getRelatedDE()
	{
		return m_group.getRelatedDE();
	}

	/** Calls whatToDo on the group of this node, then on its items and on its sub-groups and their content */
	public void forAllElementsRecursiveIncludingMe(Consumer<RvDEElement> whatToDo)
	{
		forAll(m_group, whatToDo);
	}

	private static void forAll(RvDEItemGroup group, Consumer<RvDEElement> whatToDo)
	{
		whatToDo.accept(group);
		group.items().forEach(whatToDo);
		group.forAllChildren(child -> forAll(child, whatToDo));
	}

	/**
	 * Creates a group named name under parent
	 * @param bFireEvents tell the listeners of the project
	 */
	public static RvGroupStructureNode createGroup(RvAppState appState, String name, RvGroupStructureNode parent, boolean bVisible, boolean bFireEvents,
			Date dateCreation)
	{
		RvDEItemGroup group = new RvDEItemGroup(parent.getRelatedProject(), name, 0);
		parent.getItemGroup().addGroup(group);
		RvGroupStructureNode node = new RvGroupStructureNode(parent.m_structure, group, parent);
		if (bFireEvents)
			parent.m_structure.fireEvent(app.deitem.RvDEItemEvent.Type.GROUP_MODIFIED, parent, false);
		return node;
	}

	@Override
	public String toString()
	{
		return m_group.name();
	}
}
