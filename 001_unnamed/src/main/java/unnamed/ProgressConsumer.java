package unnamed;

import java.util.function.Consumer;

/** Shows the progress of the copy to the point-cache tool's second output folder, 0 to 1, on its gauge. */
class ProgressConsumer implements Consumer<Float>
{
	final MainFrame2 owner;

	ProgressConsumer(MainFrame2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void accept(Float progress)
	{
		owner.diskGauge.setValue(progress * 100.0);
	}
}
