package unnamed;

/** Builds the window of the page viewer for the page that was opened. */
class ApplyWorkspaceTask implements Runnable
{
	final AppWindow2 app;
	private final PageEditor page;

	ApplyWorkspaceTask(AppWindow2 app, PageEditor page)
	{
		this.app = app;
		this.page = page;
	}

	@Override
	public void run()
	{
		app.buildUi(page);
	}
}
