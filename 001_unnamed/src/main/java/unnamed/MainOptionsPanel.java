/*
 * Stacks the header, colour filter and footer panels, together with the UiConstants component, in
 * one MigLayout panel. It passes the same AppContext3 model to each of them. setModel later pushes
 * a new model to the three sub-panels but not to UiConstants. The constructor may also change
 * ColorFilterPanel's static flag, which affects how that class's loops and branches exit.
 */
package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Host arrangement panel for the HeaderPanel, ColorFilterPanel and FooterPanel
 */
public class MainOptionsPanel extends JPanel	{

	private static final long serialVersionUID = 1L;

	private AppContext3 model;
		
	private HeaderPanel headerPanel;
	private ColorFilterPanel filterPanel;
	private FooterPanel footerPanel;

	/**
	 * @return the headerPanel
	 */
	public HeaderPanel getHeaderPanel()	{
		
		return headerPanel;
	}

	/**
	 * @return the filterPanel
	 */
	public ColorFilterPanel getFilterPanel()	{
		
		return filterPanel;
	}

	/**
	 * @return the footerPanel
	 */
	public FooterPanel getFooterPanel()	{
		
		return footerPanel;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(AppContext3 model)	{
		
		this.model = model;
		
		getHeaderPanel().setModel(this.model);
		getFilterPanel().setModel(this.model);
		getFooterPanel().setModel(this.model);
	}

	public MainOptionsPanel(AppContext3 model)	{
		
		this.model = model;

		// This call initialises ColorFilterPanel, whose static block sets the flag to 9. So unless
		// setFlag was called since, the mask read here is 0.
		int flagMask = ColorFilterPanel.getFlagMask();

		setLayout(new MigLayout(strings[1], strings[4], strings[2]));
		
		headerPanel = new HeaderPanel(this.model);
		add(headerPanel, strings[6]);

		filterPanel = new ColorFilterPanel(this.model);
		add(filterPanel, strings[5]);
		
		footerPanel  = new FooterPanel(this.model);
		footerPanel.setBorder(null);
		add(footerPanel, strings[0]);
		
		// UiConstants
	    UiConstants ui = UiConstants.getInstance();
	    ui.setParent(this);
	    ui.setModel(this.model);
	    add(ui.getComponent(), strings[3]);

		if(Diagnostics.current() != null)	{

			// Example: with the flag at 9 the mask is 0, so the flag becomes 1. With the flag at 0
			// the mask is 31, so it becomes 32. Either way the flag ends up nonzero.
			ColorFilterPanel.setFlag(flagMask + 1);
		}
	}

	private static final String[] strings;

	static {

		String[] tmpStrings = new String[7];

		int count = decodeStrings("", 40, tmpStrings, 0);
		decodeStrings("", 89, tmpStrings, count);
		strings = tmpStrings;
	}

	/**
	 * Decodes an encoded table of length-prefixed segments into out, starting at index.
	 * @return the next free index in out
	 */
	private static int decodeStrings(String data, int mask, String[] out, int index)	{

		int length = 28;
		int pos = -1;

		while(true)	{

			pos++;
			if (data.isEmpty()) return index;
			char[] chars = data.substring(pos, pos + length).toCharArray();

			int j = 0;
			do {

				int keyPart;
				switch(j % 7)	{
					case 0:
						keyPart = 91;
						break;
					case 1:
						keyPart = 58;
						break;
					case 2:
						keyPart = 63;
						break;
					case 3:
						keyPart = 124;
						break;
					case 4:
						keyPart = 74;
						break;
					case 5:
						keyPart = 80;
						break;
					default:
						keyPart = 40;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ keyPart));
				j++;
			} while(j < chars.length);

			out[index++] = new String(chars).intern();

			pos += length;
			if(pos >= data.length())	{

				return index;
			}
			length = data.charAt(pos);
		}
	}

}
