/*
 * Three fixed brush presets, each holding a size, an opacity and an auto-exposure flag behind the
 * ThemeSettings getters and setters, with a title that starts as the constant's name.
 */
package unnamed;

/** The preset brushes: size (width), opacity (height) and auto exposure (visible). */
public enum BrushPreset implements ThemeSettings
{
	SMALL(5, 0, false), MEDIUM(15, 0, false), POWERFUL(30, 50, true);

	/**
	 * Each constant is one shared instance, so setTitle and the other setters change that preset
	 * for every holder of it while the program runs.
	 */
	private String title = name();
	private int width;
	private int height;
	private boolean visible;

	BrushPreset(int width, int height, boolean visible)
	{
		this.width = width;
		this.height = height;
		this.visible = visible;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setWidth(int width)
	{
		this.width = width;
	}

	@Override
	public void setHeight(int height)
	{
		this.height = height;
	}

	@Override
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	@Override
	public ThemeSettings findMatchingPreset()
	{
		// A preset is its own match, so this always returns the same constant.
		return this;
	}
}
