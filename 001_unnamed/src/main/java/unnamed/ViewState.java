package unnamed;

/** The 3D view settings saved with a project. */
public class ViewState {
}
