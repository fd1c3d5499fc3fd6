/*
 * Accepts directories, plus files whose lower-cased name ends with s. The value of s is built once
 * when the class loads: each character of a literal is XORed with salt ^ key, where key cycles
 * through seven constants by position modulo 7.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

class DirectoryOrExtensionFilter implements FileFilter
{
	private static final String s;

	static
	{
		// the extension is stored enciphered
		char[] chars = "".toCharArray();
		int salt = 106;
		int pos = 0;
		if (chars.length > 0) do
		{
			int key;
			switch (pos % 7)
			{
				case 0:
					key = 26;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 93;
					break;
				case 4:
					key = 49;
					break;
				case 5:
					key = 98;
					break;
				default:
					key = 43;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (salt ^ key));
		}
		while (++pos < chars.length);
		s = new String(chars).intern();
	}

	@Override
	public boolean accept(File f)
	{
		// Only the file name is lower-cased, so s has to be lower case to match names written in
		// any case.
		if (!f.isDirectory() && !f.getName().toLowerCase().endsWith(s))
		{
			return (false);
		}
		
		return (true);
	}
}
