/*
 * Opens a link in the system browser when the listened component is clicked. A static block builds
 * two lookup keys once at class load, and the click handler passes the first key and the formatted
 * second key to LinkBuilder.build, then hands the result to Desktop.browse as a URI.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class BrowseLinkListener extends MouseAdapter
{
	
	private static final String[] linkKeys;

	static 
	{
		// Decodes the length-prefixed keys
		String[] keys = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0017';
		int offset = -1;
		// Parts are length-prefixed: each spans partLength chars, the char right after a part
		// gives the next length, and the increment at the loop top steps past that length char.
		while (true)
		{
			offset++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int i = 0;
			do
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 91; break;
					case 1: mask = 96; break;
					case 2: mask = 56; break;
					case 3: mask = 115; break;
					case 4: mask = 68; break;
					case 5: mask = 24; break;
					default: mask = 71; break;
				}
				// Each char is XORed with a constant combined with a mask picked by its index
				// modulo 7, so the mask pattern repeats every seven chars.
				chars[i] = (char) (chars[i] ^ (95 ^ mask));
				i++;
			}
			while (i < chars.length);
			keys[count++] = new String(chars).intern();
			offset += partLength;
			if (offset >= dataLength)
			{
				break;
			}
			partLength = data.charAt(offset);
		}
		linkKeys = keys;
	}

	@Override
	public void mouseClicked(MouseEvent mouseeventevent)
	{
		try
		{
			java.lang.String url = LinkBuilder.build(linkKeys[0], Messages.format(linkKeys[1]), null);
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (IOException | URISyntaxException ex)
		{
			// I/O failures and malformed URIs are logged here instead of propagating out of the
			// click handler.
			AppLog.logger.error(AppLog.stackTrace(ex));
		}
	}
	
}
