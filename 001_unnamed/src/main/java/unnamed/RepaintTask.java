/*
 * Runnable that calls repaint on the held content model each time it runs.
 */
package unnamed;

class RepaintTask implements Runnable
{
	final ContentModel model;
	
	RepaintTask(ContentModel model)
	{
		this.model = model;
	}
	
	@Override
	public void run()
	{
		model.repaint();
	}
}
