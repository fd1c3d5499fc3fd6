/*
 * Declares change callbacks that all take a SelectionEvent; none has a default body, so an
 * implementation must define every one of these twenty-three methods, even those it ignores.
 * EventListener adds no methods and only marks the type as a listener.
 */
package unnamed;

import java.util.EventListener;

/** Listener of the changes of a scene store: its objects, layers, groups and cameras. */
public interface SceneListener extends EventListener {

	void onSelectionChanged(SelectionEvent evt);

	void onStoreOpened(SelectionEvent evt);

	void onStoreClosed(SelectionEvent evt);

	void onStoreSaved(SelectionEvent evt);

	void onStoreCleared(SelectionEvent evt);

	void onObjectSelected(SelectionEvent evt);

	void onObjectDeselected(SelectionEvent evt);

	void onObjectRenamed(SelectionEvent evt);

	void onObjectHidden(SelectionEvent evt);

	void onObjectShown(SelectionEvent evt);

	void onObjectLocked(SelectionEvent evt);

	void onObjectUnlocked(SelectionEvent evt);

	/**
	 * Layer, group and camera changes use the same SelectionEvent type as the object changes.
	 */
	void onLayerAdded(SelectionEvent evt);

	void onLayerRenamed(SelectionEvent evt);

	void onLayerRemoved(SelectionEvent evt);

	void onObjectAdded(SelectionEvent evt);

	void onObjectMoved(SelectionEvent evt);

	void onObjectRemoved(SelectionEvent evt);

	void onGroupAdded(SelectionEvent evt);

	void onGroupRemoved(SelectionEvent evt);

	void onGroupRenamed(SelectionEvent evt);

	void onCameraAdded(SelectionEvent evt);

	void onCameraRemoved(SelectionEvent evt);
}
