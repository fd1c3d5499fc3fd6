package unnamed;

import java.awt.Window;

/**
 * The task that applies an effect to a layer, or to each layer of a document, from the start state to the end
 * state, showing its progress in the program's progress view.
 */
public class Effect extends BackgroundTask {

	private final Layer layer;
	private final float ms;
	private final double start, end;

	/** @param owner the window the effect is run from; null when the program shows none */
	public Effect(Window owner, Layer layer, float ms, double start, double end) {
		super(owner != null && Application.getInstance() != null ? Application.getInstance().getProgress() : null);
		this.layer = layer;
		this.ms = ms;
		this.start = start;
		this.end = end;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		EffectUtils.apply(layer, ms, start, end, this, 100, false);
		return getMonitor().getValue();
	}
}
