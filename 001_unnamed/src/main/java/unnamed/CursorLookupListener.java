/*
 * Shows a hand cursor while the mouse is over the owner's component and restores a cursor from the
 * owner's resources when it leaves. The hover state is kept in the owner's hovered flag. The
 * resource key is built once at class load.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CursorLookupListener extends MouseAdapter
{

	private static final String cursorKey;

	static
	{
		// Decodes the lookup key
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 21; break;
				case 1: mask = 17; break;
				case 2: mask = 24; break;
				case 3: mask = 105; break;
				case 4: mask = 79; break;
				case 5: mask = 116; break;
				default: mask = 102; break;
			}
			// Each char is XORed with a constant combined with a mask picked by index modulo 7.
			chars[i] = (char) (chars[i] ^ (65 ^ mask));
			i++;
		}
		while (i < chars.length);
		cursorKey = new String(chars).intern();
	}
	
	final Bundle owner;
    
	CursorLookupListener(Bundle owner)
    {
        this.owner = owner;
    }

	@Override
    public void mouseEntered(MouseEvent e) 
    {
        owner.hovered = true;
        owner.component.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) 
    {
        owner.hovered = false;
        // The restoring cursor is looked up by the built key, not saved on entry.
        owner.component.setCursor(owner.resources.get(cursorKey).getCursor());
    }
    
}
