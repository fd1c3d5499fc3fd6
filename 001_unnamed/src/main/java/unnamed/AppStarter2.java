package unnamed;

/** Shows the frame with its three sections, as the demo start of the frame. */
class AppStarter2 implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			BaseDialogFrame frame = new BaseDialogFrame("",
					(byte) (BaseDialogFrame.FLAG_TOP | BaseDialogFrame.FLAG_MIDDLE | BaseDialogFrame.FLAG_BOTTOM));
			frame.initLayout();
			frame.pack();
			frame.setVisible(true);
		}
		catch (Exception fault)
		{
			AppLog.logger.error(AppLog.describe(fault));
		}
	}
}
