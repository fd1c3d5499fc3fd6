package unnamed;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.List;
import java.util.function.Function;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The request for the context menu of a selection, made in a component at a point. {@link #commit()} shows the
 * entries that the menu source of the program (see {@link #setMenuSource}) gives for it; {@link #execute()}
 * shows entries given beforehand.
 */
public class ActionContext {

	private static Function<ActionContext, List<MenuEntry>> menuSource = context -> null;

	private final Component component;
	private final Object selection;
	private final Object owner;
	private final List<MenuEntry> entries;
	private final int x;
	private final int y;

	public ActionContext(Component component, Object selection, int x, int y) {
		this.component = component;
		this.selection = selection;
		this.owner = component;
		this.entries = null;
		this.x = x;
		this.y = y;
	}

	/** A menu of the given entries for {@code owner}, shown at the mouse. */
	public ActionContext(List<MenuEntry> entries, Object owner) {
		this.component = owner instanceof Component ? (Component) owner : null;
		this.selection = owner;
		this.owner = owner;
		this.entries = entries;
		Point mouse = component != null && component.isShowing() ? MouseInfo.getPointerInfo().getLocation() : new Point();
		if (component != null && component.isShowing())
			SwingUtilities.convertPointFromScreen(mouse, component);
		this.x = mouse.x;
		this.y = mouse.y;
	}

	/** Sets what gives the entries of a context menu (null or an empty list: no menu). */
	public static void setMenuSource(Function<ActionContext, List<MenuEntry>> source) {
		menuSource = source;
	}

	public Object getSelection() {
		return selection;
	}

	/** The selection when it is a menu target, else null. */
	public SelectionTarget getSelectionTarget() {
		return selection instanceof SelectionTarget ? (SelectionTarget) selection : null;
	}

	public Object getSource() {
		return selection;
	}

	/** The component (a table, a tree or a view) that asks for the menu. */
	public Object getOwner() {
		return owner;
	}

	public Component getComponent() {
		return component;
	}

	/** Shows the menu that the menu source gives for this request. */
	public void commit() {
		show(menuSource.apply(this));
	}

	/** Shows the entries given with this request. */
	public void execute() {
		show(entries);
	}

	/** Shows the entries as a popup menu at the point of the request; none: no menu. */
	public void show(List<MenuEntry> items) {
		if (items == null || items.isEmpty() || component == null || !component.isShowing())
			return;
		JPopupMenu menu = new JPopupMenu();
		for (MenuEntry entry : items)
			menu.add(entry.createMenuItem());
		menu.show(component, x, y);
	}
}
