package app.appstate;

import app.de.RvDEElement;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import java.awt.Frame;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import notifications.RvNotificationsManager;

import pov.RvLocator;
import pov.RvPov;

import tuples.Points;

import unnamed.Config;
import unnamed.Messages;
import unnamed.PropertyMap;

import util.RvSystemDef;
import util.gen.RvBoundingBox;
import util.logging.Rvlog;

import view.gen.IEventConsumer;
import view.gen.RvCanvas3D;
import view.gen.RvPhotoPanel;

/**
 * State of the application shared by the algorithms and the views: its frame, its 3D canvasses,
 * its notifications, its progress view and the consumers of the keyboard.
 */
public class RvAppState
{
	/** Kinds of views */
	public enum FrameType
	{
		VIEW3D
	}

	/** Changes that processChangeInApplication performs */
	public enum OperationType
	{
		DELETE_ITEMS
	}

	/** States of an element in the views */
	public enum ElementStatus
	{
		NORMAL,
		SELECTED
	}

	private static volatile RvAppState s_current;
	/** Actions waiting for a current state */
	private static final List<Consumer<RvAppState>> s_whenReady = new ArrayList<>();

	private final Frame m_frame;
	private final Config m_progressBar;
	private final RvNotificationsManager m_notifications = new RvNotificationsManager();
	private final List<RvCanvas3D> m_canvasses = new CopyOnWriteArrayList<>();
	private final Deque<IEventConsumer> m_consumers = new ArrayDeque<>();
	private final PropertyMap m_configuration = new PropertyMap();
	private RvPhotoPanel m_photoPanel;

	public RvAppState(Frame frame, Config progressBar)
	{
		m_frame = frame;
		m_progressBar = progressBar;
		m_configuration.put("ANNOTATION3D ITEM DEFAULT SIZE", 0.2);
	}

	public static RvAppState getCurrent()
	{
		return s_current;
	}

	public static void setCurrent(RvAppState appState)
	{
		s_current = appState;
		if (appState != null)
			synchronized (s_whenReady)
			{
				s_whenReady.forEach(a -> whenReady(a, Messages.NONE));
				s_whenReady.clear();
			}
	}

	/** Whether there is a current state and it passes test */
	public static boolean ifCurrentTest(Predicate<RvAppState> test)
	{
		RvAppState s = s_current;
		return s != null && test.test(s);
	}

	/** Runs action with the current state on the event thread, once there is one, naming it in the log */
	public static void whenReady(Consumer<RvAppState> action, Messages description)
	{
		RvAppState current;
		synchronized (s_whenReady)
		{
			current = s_current;
			if (current == null)
			{
				s_whenReady.add(action);
				return;
			}
		}
		SwingUtilities.invokeLater(() -> {
			Rvlog.logger.debug(description.toString());
			action.accept(current);
		});
	}

	/** Size of the points of the clouds in the 3D views, in pixels */
	public float getPointCloudPointSizeHR()
	{
		return 1f;
	}

	public Frame getApplicationFrame()
	{
		return m_frame;
	}

	/** The settings of the program, by name */
	public PropertyMap configurationManager()
	{
		return m_configuration;
	}

	/** The viewer of the photos of a photo item, created on first use; it follows the selection and the deletions */
	public synchronized RvPhotoPanel getPhotoPanel()
	{
		if (m_photoPanel == null)
		{
			m_photoPanel = new RvPhotoPanel(m_frame);
			RvSelectionManager.getCurrent().addSelectionListener(m_photoPanel);
			RvProjectManager.getCurrent().getProjects().forEach(p -> p.getGroupStructure().addListener(m_photoPanel));
		}
		return m_photoPanel;
	}

	public Config mainProgressBar()
	{
		return m_progressBar;
	}

	public RvNotificationsManager getNotificationManager()
	{
		return m_notifications;
	}

	public void addCanvas(RvCanvas3D canvas)
	{
		m_canvasses.add(canvas);
	}

	public Iterable<RvCanvas3D> getCanvassesForType(FrameType type)
	{
		return m_canvasses;
	}

	public synchronized void pushConsumer(IEventConsumer consumer)
	{
		m_consumers.push(consumer);
	}

	public synchronized void removeConsumer(IEventConsumer consumer)
	{
		m_consumers.remove(consumer);
	}

	/** Applies a change to items and tells the listeners of their projects */
	public void processChangeInApplication(OperationType type, List<RvDEItem> items)
	{
		if (type == OperationType.DELETE_ITEMS)
			for (RvDEItem item : new ArrayList<>(items))
			{
				RvDEItemGroup group = item.getParent();
				if (group == null)
					continue;
				RvGroupStructureNode node = group.getGroupStructureNode();
				group.removeItem(item);
				if (node != null)
					node.structure().fireEvent(RvDEItemEvent.Type.ITEM_DELETED, node, false, item);
			}
	}

	/** Deletes the items listed under "ITEMS" (unless locked, except with "FORCE DELETION") */
	@SuppressWarnings("unchecked")
	public void deleteItemsImmediate(PropertyMap param)
	{
		List<RvDEItem> items = (List<RvDEItem>) param.getValue("ITEMS");
		boolean bForce = param.getBoolean("FORCE DELETION", false);
		if (items == null)
			return;
		List<RvDEItem> toDelete = new ArrayList<>();
		for (RvDEItem item : items)
			if (bForce || !item.isLocked())
				toDelete.add(item);
		processChangeInApplication(OperationType.DELETE_ITEMS, toDelete);
	}

	/** Moves item to the recycle bin of its project */
	public void moveItemToTrash(RvDEItem item)
	{
		RvDEItemGroup bin = recycleBin(item.getRelatedProject());
		if (bin != null)
			bin.addItem(item);
	}

	public void moveGroupToTrash(RvDEItemGroup group)
	{
		RvDEItemGroup bin = recycleBin(group.getRelatedProject());
		if (bin != null)
			bin.addGroup(group);
	}

	private static RvDEItemGroup recycleBin(app.project.RvProject project)
	{
		if (project == null)
			return null;
		RvDEItemGroup root = project.getDE().getRootGroup();
		for (int i = 0; i < root.nbChildren(); i++)
			if (RvSystemDef.SystemGroup.RecycleBin.is(root.getChild(i)))
				return root.getChild(i);
		return null;
	}

	/** Whether no project is open */
	public boolean isNoProject()
	{
		return RvProjectManager.getCurrent().getProjects().isEmpty();
	}

	/** The first 3D view, null when there is none */
	public RvCanvas3D getMainPanel3D()
	{
		return m_canvasses.isEmpty() ? null : m_canvasses.get(0);
	}

	/** Box of the elements, in the data coordinates of their projects */
	private static RvBoundingBox boundingBox(List<RvDEElement> elements)
	{
		RvBoundingBox bb = new RvBoundingBox();
		for (RvDEElement e : elements)
			bb.add(e instanceof RvDEItem item ? item.getBoundingBox() : ((RvDEItemGroup) e).getBoundingBox());
		return bb;
	}

	/** Turns canvas towards the elements, from far enough to see them all */
	public void locateElementsOn3DView(RvCanvas3D canvas, List<RvDEElement> elements)
	{
		RvBoundingBox bb = boundingBox(elements);
		if (canvas == null || !bb.isValid())
			return;
		Points.Point3d c = bb.center();
		double d = 2 * Math.max(bb.lengthX(), Math.max(bb.lengthY(), bb.lengthZ())) + 1;
		canvas.lookAt(new Points.Point3d(c.x, c.y - d, c.z + d / 2), c);
	}

	/** Shows the elements in the main view from the station of project nearest to them */
	public void showElementsInPov(List<RvDEElement> elements, RvProject project)
	{
		RvBoundingBox bb = boundingBox(elements);
		RvCanvas3D canvas = getMainPanel3D();
		if (canvas == null || project == null || !bb.isValid())
			return;
		Points.Point3d c = bb.center();
		RvLocator nearest = null;
		for (RvLocator loc : project.getSiteStructure().getLocators())
			if (nearest == null || loc.position().distance(c) < nearest.position().distance(c))
				nearest = loc;
		if (nearest != null)
			canvas.lookFrom(new RvPov(nearest), nearest.position(), c);
	}

	/**
	 * Deletes the items and the groups (with what they hold) for good
	 * @return the number of items and groups deleted
	 */
	public int deleteElements(List<RvDEItem> items, List<RvDEItemGroup> groups)
	{
		int n = 0;
		for (RvDEItem item : items)
			if (item.getParent() != null)
			{
				processChangeInApplication(OperationType.DELETE_ITEMS, List.of(item));
				n++;
			}
		for (RvDEItemGroup group : groups)
			if (group.getParent() != null)
			{
				callItemGroupDeletion(group, true, true);
				n++;
			}
		return n;
	}

	/**
	 * Deletes what group holds and, with bItself, the group
	 * @param bFireEvents tell the listeners of its project
	 */
	public void callItemGroupDeletion(RvDEItemGroup group, boolean bItself, boolean bFireEvents)
	{
		group.forAllChildren(child -> callItemGroupDeletion(child, true, false));
		group.safeItemList().forEach(group::removeItem);
		RvDEItemGroup parent = group.getParent();
		if (bItself && parent != null)
			parent.removeGroup(group);
		RvGroupStructureNode node = (bItself && parent != null ? parent : group).getGroupStructureNode();
		if (bFireEvents && node != null)
			node.structure().fireEvent(RvDEItemEvent.Type.GROUP_MODIFIED, node, false);
	}
}
