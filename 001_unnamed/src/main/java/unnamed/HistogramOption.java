package unnamed;

/** The row of the render options that shows the frame-time histogram of the 3D view. */
public class HistogramOption extends ItemAction {

	public HistogramOption(RenderSettingsHandler owner, Messages caption, EntrySource key, RowContext row) {
		super(caption, key, row);
	}
}
