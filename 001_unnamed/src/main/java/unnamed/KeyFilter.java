package unnamed;

import java.util.List;

/** A window that offers its own entries for the context menu of the 3D view it works on. */
public interface KeyFilter {

    List<MenuEntry> buildMenuItems(ActionContext context);
}
