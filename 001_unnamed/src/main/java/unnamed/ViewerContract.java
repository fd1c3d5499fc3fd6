package unnamed;

/** A view that shows a content panel ({@link Operation}). */
public interface ViewerContract {

	Operation getContentModel();
}
