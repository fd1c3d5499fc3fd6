package unnamed;

import java.awt.Color;

import org.jogamp.java3d.Appearance;

/** What decides how an item of the 3D view is drawn: its type, style, state and colour; build() gives its appearance. */
public class RenderItem
{
	private static AppearanceFactory factory;

	public final String typeKey;
	public String styleKey;
	public boolean outline;
	public boolean overlay;
	public boolean selected;
	public boolean hovered;
	public Color color;
	public float transparency = -1.0F;
	public ViewSettings viewSettings;
	public boolean optimized;

	/** An item of the type, filled or not, in the view. */
	public RenderItem(String typeKey, boolean solid, Validator view)
	{
		this.typeKey = typeKey;
		this.outline = !solid;
	}

	/** A solid item is drawn filled; else as its outline. */
	public RenderItem solid(boolean solid)
	{
		outline = !solid;
		return this;
	}

	public RenderItem wireframe(boolean wireframe)
	{
		outline |= wireframe;
		return this;
	}

	public RenderItem optimized(boolean optimized)
	{
		this.optimized = optimized;
		return this;
	}

	public RenderItem material(String name)
	{
		styleKey = name;
		return this;
	}

	public RenderItem transparency(float value)
	{
		transparency = value;
		return this;
	}

	public RenderItem color(Color value)
	{
		color = value;
		return this;
	}

	public Appearance build()
	{
		synchronized (RenderItem.class)
		{
			if (factory == null)
				factory = new AppearanceFactory();
		}
		return factory.getItemAppearance(this);
	}
}
