package properties;

import java.util.Locale;

import javax.swing.JTextField;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A caption and the coordinates of a point, a displacement or a tuple, separated by ';'. Enter
 * sets a copy of the value with the coordinates typed (the value stays when they don't parse).
 */
public class RvPointPropertyEditor extends RvPropertyEditor<Object>
{
	protected final JTextField m_text;

	public RvPointPropertyEditor(PM_FieldDescriptor desc)
	{
		super(desc);
		m_text = editor(new JTextField());
		m_text.addActionListener(e -> {
			double[] c = parse(m_text.getText());
			Object v = c != null ? withCoordinates(value(), c) : null;
			if (v != null)
				commit(v);
			else
				refresh();
		});
		refresh();
	}

	@Override
	protected void show(Object value)
	{
		StringBuilder sb = new StringBuilder();
		for (double c : coordinates(value))
			sb.append(sb.length() > 0 ? "; " : "").append(String.format(Locale.ROOT, "%.4f", c));
		m_text.setText(sb.toString());
	}

	static double[] parse(String text)
	{
		String[] parts = text.split(";");
		double[] c = new double[parts.length];
		try
		{
			for (int i = 0; i < parts.length; i++)
				c[i] = Double.parseDouble(parts[i].trim());
			return c;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	static double[] coordinates(Object v)
	{
		if (v instanceof Tuple3d t)
			return new double[] { t.x, t.y, t.z };
		if (v instanceof Tuple3f t)
			return new double[] { t.x, t.y, t.z };
		if (v instanceof Tuple2d t)
			return new double[] { t.x, t.y };
		if (v instanceof Tuple2f t)
			return new double[] { t.x, t.y };
		if (v instanceof Tuple2i t)
			return new double[] { t.x, t.y };
		return new double[0];
	}

	/** A copy of the tuple v with the coordinates c, null when their number differs */
	static Object withCoordinates(Object v, double[] c)
	{
		if (c.length != coordinates(v).length)
			return null;
		if (v instanceof Tuple3d t)
		{
			t = (Tuple3d) t.clone();
			t.set(c[0], c[1], c[2]);
			return t;
		}
		if (v instanceof Tuple3f t)
		{
			t = (Tuple3f) t.clone();
			t.set((float) c[0], (float) c[1], (float) c[2]);
			return t;
		}
		if (v instanceof Tuple2d t)
		{
			t = (Tuple2d) t.clone();
			t.set(c[0], c[1]);
			return t;
		}
		if (v instanceof Tuple2f t)
		{
			t = (Tuple2f) t.clone();
			t.set((float) c[0], (float) c[1]);
			return t;
		}
		Tuple2i t = (Tuple2i) ((Tuple2i) v).clone();
		t.set((int) Math.round(c[0]), (int) Math.round(c[1]));
		return t;
	}
}
