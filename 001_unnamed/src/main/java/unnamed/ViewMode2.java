package unnamed;

/** The views an item can be shown, hidden or located in. */
public enum ViewMode2 {
    POV, TOP_VIEW, VIEW3D, GROUP_BROWSER, ALL, EXPLORE, UNKNOWN
}
