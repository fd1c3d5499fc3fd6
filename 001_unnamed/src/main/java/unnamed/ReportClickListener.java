/*
 * Gives the selection panel hover feedback and, on click, shows the UHD feature's value as a red
 * message on the application channel. Entering sets the owner's hovered flag and a hand cursor.
 * Leaving clears the flag and restores a cursor found under a key built once at class load.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import geometry.Point32;

class ReportClickListener extends MouseAdapter
{

	private static final String messageKey;

	static
	{
		// Decodes the lookup key
		char[] chars = "".toCharArray();
		int i = 0;
		do
		{
			// The length check inside the loop stops it before it indexes an empty array;
			// otherwise each char is XORed with a mask chosen by index modulo 7.
			if (chars.length == 0) break;
			int mask;
			switch (i % 7)
			{
				case 0: mask = 27; break;
				case 1: mask = 57; break;
				case 2: mask = 69; break;
				case 3: mask = 101; break;
				case 4: mask = 78; break;
				case 5: mask = 42; break;
				default: mask = 126; break;
			}
			chars[i] = (char) (chars[i] ^ (57 ^ mask));
			i++;
		}
		while (i < chars.length);
		messageKey = new String(chars).intern();
	}
	
	final SelectionPanel2 owner;
	private final SelectionPanel2 panel;
	private final Application bus;
	
	ReportClickListener(SelectionPanel2 owner, SelectionPanel2 panel, Application bus)
    {
        this.owner = owner;
        this.panel = panel;
        this.bus = bus;
    }

	@Override
    public void mouseEntered(MouseEvent e) 
    {
		owner.setHovered(true);
		owner.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) 
    {
    	owner.setHovered(false);
    	owner.getComponent().setCursor(SelectionPanel2.getResources(owner).get(messageKey).getCursor());
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
    	Diagnostics[] diagnostics = ThemeRegistry.getDiagnostics();
    	
    	// With UHD mode on, the click is dropped when the owner cannot report. Otherwise the panel
    	// position is cleared first, and the message is skipped when no diagnostics are
    	// registered.
    	if (Feature.UHDMode.isEnabled())
    	{
    		if (!owner.canReport())
    		{
    			return;
    		}
    		
    		panel.setPosition((Point32)null);
    		
    		if (diagnostics == null)
    		{
    			return;
    		}
    	}
    	
    	String message = Feature.UHDMode.getValue();
    	
    	// The message is sent only when a bus with a channel exists.
    	if (bus != null && bus.getChannel() != null)
    	{
    		bus.getChannel().show(message, 5, null, Color.RED, null, null);
    	}
    }
    
}
