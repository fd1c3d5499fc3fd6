package unnamed;

import geometry.Point32;
import geometry.Vector3;

import java.util.List;

import javax.swing.JToolBar;

public class RouteBuilder extends Tool
{
	private static final String[] lookupStrings;

	static
	{
		String[] strings = new String[8];
		int count = unpack(strings, 0, "", '\u0003', 59);
		unpack(strings, count, "", '0', 29);
		lookupStrings = strings;
	}

	/**
	 * Splits a packed string into length-prefixed parts and decodes each one.
	 */
	private static int unpack(String[] strings, int count, String packed,
			int length, int key)
	{
		int start = 0;

		while (true)
		{
			if (packed.isEmpty()) return count;
			strings[count++] = decode(packed.substring(start, start + length),
					key);
			start += length;

			if (start >= packed.length())
			{
				return count;
			}

			length = packed.charAt(start);
			start++;
		}
	}

	/**
	 * Reverses the XOR mask applied to each character.
	 */
	private static String decode(String text, int key)
	{
		char[] chars = text.toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 86;
				break;
			case 1:
				mask = 68;
				break;
			case 2:
				mask = 88;
				break;
			case 3:
				mask = 76;
				break;
			case 4:
				mask = 5;
				break;
			case 5:
				mask = 60;
				break;
			default:
				mask = 125;
				break;
			}

			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	}

	public RouteBuilder(List<MenuEntry> entries, int index)
	{
		super(entries, index);
	}

	public RouteBuilder(JToolBar toolBar, int index)
	{
		super(toolBar, index);
	}

	public RouteBuilder(int index, List<ButtonFactory> factories)
	{
		super(index, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns()
	{
		return ListUtil.toList(new ClassSetConfig(ParametricShape.class, new Messages
				(lookupStrings[4]), lookupStrings[2]), new ClassSetConfig
				(ParametricShape.class, new Messages(lookupStrings[3]),
				lookupStrings[5]));
	}

	@Override
	public Messages getLabel()
	{
		return new Messages(lookupStrings[7]);
	}

	@Override public String getName()
	{
		return lookupStrings[6];
	}

	@Override
	public boolean isValid(Object value)
	{
		if (!super.isValid(value))
		{
			return false;
		}

		if (mode == 0 && ((ParametricShape) value).isFlagA()
				|| mode == 1 && ((ParametricShape) value).isFlagB())
		{
			return true;
		}

		return false;
	}

	@Override
	public Object computeResult()
	{
		ParametricShape first = (ParametricShape) items.get(0);

		Segment segment = createSegment(first, (ParametricShape) items.get(1));

		if (segment == null)
		{
			return new Segment[] {};
		}

		segment.setProperty(Entity.defaultKey(), first.getIdentity());

		return segment;
	}

	public static Segment createSegment(ParametricShape first, ParametricShape second)
	{
		final String currentKey = Tool.getCurrentKey();

		App project = first.getProject();
		Point32 position = new Point32(second.getPoint(0, false));
		position = AppContext3.convert(position, second.getProject(), project);
		
		Vector3 direction = AppContext3.convert(second.getDirection(), second.getProject(), project);
		
		Point32 offset = new Point32(first.getPoint(0, false));
		Point32 offset1 = new Point32(first.getPoint(1, false));
		
		Point32 offset2 = MathUtil.combine(position, direction, offset, MathUtil.difference(offset, offset1));

		if (offset2.x == 0 && offset2.y == 0 && offset2.z == 0)
		{
			return null;
		}

		Segment segment = new Segment(Application.getInstance(), first.getProject());

		segment.setOffset(offset2, false);

		String firstName = first.getName();
		String secondName = second.getName();
		segment.setLabel(lookupStrings[1] + firstName + lookupStrings[0] + secondName, false);

		segment.finish();

		if (Diagnostics.getTrace() != null)
		{
			Tool.log("");
		}

		return segment;
	}
}
