package unnamed;

import java.util.List;

/** Gives the entries of the context menu of its item. */
public interface MenuSource {
	List<MenuEntry> buildMenuItems(ActionContext context);
}
