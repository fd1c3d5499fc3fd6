package unnamed;

import java.util.function.Consumer;

/** What MainWindow2 runs on each scan of the folder, as its radio buttons choose. */
enum Action implements Consumer<PreviewExporter> {
	ADJUST(PreviewExporter::generatePreview), REINIT(PreviewExporter::deleteOutputFiles), CORRECT(PreviewExporter::start), ROTATE(PreviewExporter::save);

	private final Consumer<PreviewExporter> step;

	Action(Consumer<PreviewExporter> step) {
		this.step = step;
	}

	@Override
	public void accept(PreviewExporter exporter) {
		step.accept(exporter);
	}
}
