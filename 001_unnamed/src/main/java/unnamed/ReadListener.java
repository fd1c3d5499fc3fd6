package unnamed;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

/**
 * Moves a tiling's progress while its image is read: the read takes its share of the progress, from where the tiling
 * stood when the read began.
 */
class ReadListener implements IIOReadProgressListener {

	private final TileRenderer renderer;
	private final float share;
	private final BackgroundTask context;
	private final boolean scale;

	ReadListener(TileRenderer renderer, float share, BackgroundTask context, boolean scale, ImageReader reader) {
		this.renderer = renderer;
		this.share = share;
		this.context = context;
		this.scale = scale;
	}

	@Override
	public void imageProgress(ImageReader source, float percentageDone) {
		float progress = percentageDone * share;
		if (!scale && context != null)
			progress += renderer.progressValue - context.getProgress(); // unscaled progress adds to the task's own
		renderer.updateProgress(context, scale, renderer.progressValue, progress, null);
	}

	@Override
	public void sequenceStarted(ImageReader source, int minIndex) {
	}

	@Override
	public void sequenceComplete(ImageReader source) {
	}

	@Override
	public void imageStarted(ImageReader source, int imageIndex) {
	}

	@Override
	public void imageComplete(ImageReader source) {
	}

	@Override
	public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
	}

	@Override
	public void thumbnailProgress(ImageReader source, float percentageDone) {
	}

	@Override
	public void thumbnailComplete(ImageReader source) {
	}

	@Override
	public void readAborted(ImageReader source) {
	}
}
