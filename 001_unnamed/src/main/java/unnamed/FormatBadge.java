package unnamed;

import javax.swing.JLabel;

/** A small label of the point-cache tool that names a scan format found in the input folder. */
class FormatBadge extends JLabel
{
	private static final long serialVersionUID = 1L;

	FormatBadge(String text)
	{
		super(text);
	}
}
