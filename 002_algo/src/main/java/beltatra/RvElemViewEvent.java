package beltatra;

import app.appstate.RvAppState;
import app.de.RvDEElement;
import app.project.RvProjectManager;

import event.RvContextMenuEvent;

import java.util.List;

import unnamed.Messages;

import util.components.popup.IRvMenuItem;
import util.components.popup.RvMenuItem;

import view.gen.RvCanvas3D;

/**
 * The entries of a context menu that show elements in the views.
 */
public class RvElemViewEvent
{
	/**
	 * Adds to items the entries that frame elements in the 3D view (canvas, else the main one)
	 * and, when the project has stations, show them from the nearest one
	 */
	public static void addEntriesViews(List<IRvMenuItem> items, List<RvDEElement> elements, RvContextMenuEvent e, RvCanvas3D canvas)
	{
		if (elements.isEmpty())
			return;
		items.add(new RvMenuItem(new Messages("ContextualMenuManager.ttc.localize"), false, "icons/contextmenu/localize.png", () -> {
			RvAppState appState = RvAppState.getCurrent();
			appState.locateElementsOn3DView(canvas != null ? canvas : appState.getMainPanel3D(), elements);
		}));
		if (!RvProjectManager.getCurrent().getAllLocatorsFlatList(true).isEmpty())
			items.add(new RvMenuItem(new Messages("ContextualMenuManager.ttc.showInPov"), false, "icons/contextmenu/pov.png",
					() -> RvAppState.getCurrent().showElementsInPov(elements, elements.get(0).getRelatedProject())));
	}
}
