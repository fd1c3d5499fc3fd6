package app.deitem;

/**
 * In which views an element is drawn: 3D, point of view, top view.
 */
public class RvElementStatusFlag
{
	public final boolean bIn3D;
	public final boolean bInPov;
	public final boolean bInTopView;

	public RvElementStatusFlag(boolean bIn3D, boolean bInPov, boolean bInTopView)
	{
		this.bIn3D = bIn3D;
		this.bInPov = bInPov;
		this.bInTopView = bInTopView;
	}
}
