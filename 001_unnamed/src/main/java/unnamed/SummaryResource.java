package unnamed;

/** An item of the scene that a schedule places as one, with one placement for all it sums up. */
public interface SummaryResource extends ChangeEvent2 {

	/* As the model of a site canvas (ZoomablePanel): */

	/** @return the bus the site's events go through */
	Application getDispatcher();

	String getNodeName();

	String getNodeType();

	/** @return the canvas that shows the site */
	SiteLayer getView();

	void setTool(ToolMode tool);

	void setZoom(int zoomX, int zoomY);

	void setAutoFit(boolean autoFit);
}
