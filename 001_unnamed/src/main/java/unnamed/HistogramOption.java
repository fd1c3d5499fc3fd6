package unnamed;

/** The row of the render options that shows the frame-time histogram of the 3D view. */
public class HistogramOption extends ItemAction {

	private final RenderSettingsHandler owner;

	public HistogramOption(RenderSettingsHandler owner, Messages caption, EntrySource key, RowContext row) {
		super(caption, key, row);
		this.owner = owner;
	}

	/** @return the label the handler draws the histogram on */
	public javax.swing.JLabel getLabel() {
		return owner.label;
	}
}
