package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A color palette.
 */
public class ColorPalette
{
	/**
	 * The texts of this class, stored encoded and decoded at class load.
	 */
	private static final String[]	STRINGS;

	static
	{
		final String[] decoded= new String[10];
		int count= 0;
		String packed= "";
		int packedLength= packed.length();
		int chunkLength= 12;
		int key= 37;
		boolean lastPart= false;
		int position= -1;
		while(true)
		{
			if(packed.isEmpty())
				break;
			position++;
			final char[] chars= packed.substring(position,
					position+chunkLength).toCharArray();
			int k= 0;
			do
			{
				final int mask;
				switch(k%7)
				{
					case 0:
						mask= 61;
						break;
					case 1:
						mask= 12;
						break;
					case 2:
						mask= 93;
						break;
					case 3:
						mask= 124;
						break;
					case 4:
						mask= 26;
						break;
					case 5:
						mask= 127;
						break;
					default:
						mask= 72;
						break;
				}
				chars[k]= (char) (chars[k]^(key^mask));
				k++;
			}
			while(k<chars.length);
			decoded[count++]= new String(chars).intern();
			position+= chunkLength;
			if(position<packedLength)
			{
				chunkLength= packed.charAt(position);
			}
			else if(lastPart)
			{
				break;
			}
			else
			{
				// the second part is read with its own key
				packed= "";
				packedLength= packed.length();
				chunkLength= 9;
				key= 2;
				lastPart= true;
				position= -1;
			}
		}
		STRINGS= decoded;
	}

	/**
	* The default color.
	*/
	public static Color	defaultColor= Colors.DEFAULT;

	private static NamedColor	defaultNamedColor= new NamedColor(STRINGS[2],
														defaultColor);

	private static NamedColor[]	defaultColors= new NamedColor[]
												{ defaultNamedColor };

	/**
	 * The colors of this palette.
	 */
	private NamedColor[]		colors;

	/**
	 * The names of the colors, optional.
	 */
	@NotNull
	private final List<String>	names;

	/**
	 * The scale factor.
	 */
	private int					scale;

	/**
	* The amount of indexed palette colors.
	*/
	private int indexedCount;

	/**
	* The amount of named palette colors.
	*/
	private int namedCount;

	public ColorPalette()
	{
		indexedCount= 1;
		namedCount= 1;
		colors= defaultColors;
		names= new ArrayList<String>();
		names.add(defaultNamedColor.getName());
	}

	/**
	 * A color palette.
	 * 
	 * @param definition
	 *            the definition of the palette.
	 */
	public ColorPalette(final String definition)
	{
		final Diagnostics[]	trace= Defaults.diagnostics();
		names= new ArrayList<String>();
		try
		{
			final Map<String, String> params= NumberParser
					.readMap(definition);
			final int amount= Integer.parseInt(params
					.get(STRINGS[8]));
			scale= 1;
			params.remove(STRINGS[1]);
			if(params.containsKey(STRINGS[9]))
			{
				scale= (int) Float.parseFloat(params
						.get(STRINGS[7]));
				params.remove(STRINGS[7]);
			}
			// extract named colors
			final int i= params.size()+1;
			indexedCount= i-amount;
			namedCount= i-indexedCount;
			if(namedCount>=0&&indexedCount>=0)
			{
				assert indexedCount+namedCount==i;
				colors= new NamedColor[indexedCount];
				names.clear();
				int j= 0;
				final Iterator<Map.Entry<String, String>> iterator= params
						.entrySet().iterator();
				while(iterator.hasNext())
				{
					final Map.Entry<String, String> entry= iterator.next();
					if(NumberUtils.isNumber(entry.getKey()))
					{
						final int	index= Integer.parseInt(entry.getKey());
						if(index>=names.size())
						{
							int k= names.size();
							while(k<=index)
							{
								names.add(null);
								k++;
							}
						}
						names.set(Integer.parseInt(entry.getKey()),
								entry.getValue());
						if(trace != null)
							continue;
					}
					j++;
					final String	name= entry.getKey()
							.toString();
					final Color	value= NumberParser
							.parseColor(entry.getValue()
									.toString());
					colors[j%indexedCount]= new NamedColor(
							name, value);
				}
			}
			else
				AppLog.logger.error(STRINGS[5]);
		}
		catch(final FileNotFoundException e)
		{
			if(AppLog.logger!=null)
				AppLog.logger.error(e.toString());
		}
	}

	/**
	 * Get the scale.
	 * 
	 * @return the scale.
	 */
	public int getScale()
	{
		return scale;
	}

	/**
	 * Get the name at some index
	 * 
	 * @param i
	 *            the index.
	 * @return the name
	 */
	public String nameAt(final int i)
	{
		return names!=null&&names.get(i)!=null
				? names.get(i)
				: STRINGS[3];
	}

	/**
	 * Get the color at some index.
	 * 
	 * @param i
	 *            the index.
	 * @return the color
	 */
	public Color colorAt(final int i)
	{
		final Diagnostics[]	trace= Defaults.diagnostics();
		if(names.isEmpty())
			return defaultColor;
		final String	name= names.get(i%names.size()) != null
				? names.get(i%names.size()).toUpperCase()
				: STRINGS[0];
		int j= 0;
		while(j<colors.length)
		{
			if(name.equals(colors[j].getName().toUpperCase()))
				return colors[j].getColor();
			j++;
		}
		return defaultColor;
	}

	/**
	 * @param name
	 *            the name of the color
	 * @return the color
	 */
	public Color colorByName(final String name)
	{
		final Diagnostics[]	trace= Defaults.diagnostics();
		if(colors==null)
			return null;
		int i= 0;
		while(i<colors.length)
		{
			if(colors[i].getName().toUpperCase()
					.equals(name.toUpperCase()))
				return (Color) colors[i].getValue();
			i++;
		}
		AppLog.logger
				.error(STRINGS[6]
						+name+STRINGS[4]);
		return defaultColor;
	}

	/**
	 * @param color the color to test
	 * @return true if the given color is the application default color
	 */
	public static boolean isDefault(final Color color)
	{
		if(color==null)
			return true;
		return matchesDefault(color.getRed(),
				color.getGreen(),
				color.getBlue(),
				color.getAlpha());
	}

	/**
	 * @param red
	 *            the red value
	 * @param green
	 *            the green value
	 * @param blue
	 *            the blue value
	 * @param alpha
	 *            the alpha value
	 * @return true if the rgba values matches the defaults
	 */
	public static boolean matchesDefault(final int red, final int green,
			final int blue, final int alpha)
	{
		return red==defaultColor.getRed()
				&&green==defaultColor.getGreen()
				&&blue==defaultColor.getBlue()
				&&alpha==defaultColor.getAlpha();
	}
	
	/**
	 * @return the count of indexed palette colors.
	 */
	public int getIndexedCount()
	{
		return indexedCount;
	}

	/**
	 * @return the count of named palette colors.
	 */
	public int getNamedCount()
	{
		return namedCount;
	}
}
