package unnamed;

import javax.swing.JLabel;

/** Shows a time of the point-cache tool's run, in hours:minutes:seconds. */
class StatsBar extends JLabel
{
	private static final long serialVersionUID = 1L;

	final MainFrame2 owner;

	StatsBar(MainFrame2 owner)
	{
		this.owner = owner;
		setFont(MainFrame2.headerFont);
		setValue(0);
	}

	/** @param seconds the time to show */
	void setValue(long seconds)
	{
		setText(TimeUtils.formatSeconds(seconds));
	}
}
