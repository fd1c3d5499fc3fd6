/*
 * Holds a mutable brush setting as three values plus a title. The no-argument constructor starts
 * from the SMALL preset, and findMatchingPreset maps the current values back to a preset when all
 * three agree.
 */
package unnamed;

/** A brush of its own: size (width), opacity (height) and auto exposure (visible). */
public final class DefaultBrushModel implements ThemeSettings
{
	private String title = "";
	private int width;
	private int height;
	private boolean visible;

	public DefaultBrushModel() {
		// Copies SMALL's three values, so a new model matches SMALL until one of them is changed.
		this(BrushPreset.SMALL.getWidth(), BrushPreset.SMALL.getHeight(), BrushPreset.SMALL.isVisible());
	}

	public DefaultBrushModel(int width, int height, boolean visible) {
		this.width = width;
		this.height = height;
		this.visible = visible;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		// Shows the title passed through Messages, not the three values.
		return Messages.get(title);
	}

	@Override
	public ThemeSettings findMatchingPreset() {
		// All three values must agree, and the first preset in declaration order wins: a new model
		// gets SMALL unless an earlier preset has the same values.
		for (BrushPreset preset : BrushPreset.values())
			if (preset.getWidth() == width && preset.getHeight() == height && preset.isVisible() == visible)
				return preset;
		// With no match the model itself is returned, so the result is never null.
		return this;
	}
}
