package unnamed;

import java.util.EventListener;

/** Told when the position, bounds, scale, rotation, units or offset of what a frame edits change. */
public interface BoundsListener extends EventListener {

	void onBoundsChanged(BoundsEvent evt);

	void onBoundsReset(BoundsEvent evt);

	void onScaleChanged(BoundsEvent evt);

	void onRotationChanged(BoundsEvent evt);

	void onUnitsChanged(BoundsEvent evt);

	/** The base position that the offsets of the edited items are added to has changed. */
	void onOffsetChanged(BoundsEvent evt);
}
