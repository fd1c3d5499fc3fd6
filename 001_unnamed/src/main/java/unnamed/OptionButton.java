package unnamed;

import javax.swing.JToggleButton;

/** One of the options of the copy tool that the user switches on or off. */
class OptionButton extends JToggleButton
{
	OptionButton(String text)
	{
		super(text);
	}
}
