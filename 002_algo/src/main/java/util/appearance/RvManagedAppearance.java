package util.appearance;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeArray;
import org.jogamp.java3d.ShaderAttributeSet;
import org.jogamp.java3d.ShaderAttributeValue;

/**
 * Stand-in for the manager of the GLSL programs that draw the point clouds (a renderer, not
 * rebuilt): it hands out shader appearances without a program and keeps, in their shader
 * attribute sets, the uniform values that the named program reads, so the scene code runs and
 * the values can be read back.
 */
public class RvManagedAppearance
{
	public static final float FalseF = 0f;

	private static final Map<String, RvManagedAppearance> s_byProgram = new HashMap<>();

	/** Sets one uniform, once its value changed */
	public class AttributeSetter
	{
		private final ShaderAppearance m_app;
		private final String m_name;
		private final Class<?> m_type;
		private Object m_value;

		AttributeSetter(ShaderAppearance app, String name, Class<?> type)
		{
			m_app = app;
			m_name = name;
			m_type = type;
		}

		public void setIfDifferent(Object value)
		{
			if (Objects.equals(value, m_value))
				return;
			m_value = value;
			setUniformValue(m_app, m_name, m_type.cast(value));
		}
	}

	public static synchronized RvManagedAppearance getFor(String programName)
	{
		return s_byProgram.computeIfAbsent(programName, n -> new RvManagedAppearance());
	}

	public static float boolToFloat(boolean b)
	{
		return b ? 1f : FalseF;
	}

	/** A new appearance of the program, for canvas (null: any) */
	public ShaderAppearance spawnShaded(Canvas3D canvas)
	{
		ShaderAppearance app = new ShaderAppearance();
		app.setCapability(ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_READ);
		ShaderAttributeSet set = new ShaderAttributeSet();
		set.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_READ);
		set.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_WRITE);
		app.setShaderAttributeSet(set);
		return app;
	}

	/** Sets the uniform name of app: a number, a boolean (as 0 or 1), a tuple, or an array of them */
	public void setUniformValue(ShaderAppearance app, String name, Object value)
	{
		if (value instanceof Boolean b)
			value = boolToFloat(b);
		else if (value instanceof float[] f)
		{
			Float[] boxed = new Float[f.length];
			for (int i = 0; i < f.length; i++)
				boxed[i] = f[i];
			value = boxed;
		}
		ShaderAttribute attr = value instanceof Object[] array ? new ShaderAttributeArray(name, array) : new ShaderAttributeValue(name, value);
		app.getShaderAttributeSet().put(attr);
	}

	public AttributeSetter geUniformValueSetter(ShaderAppearance app, String name, Class<?> type)
	{
		return new AttributeSetter(app, name, type);
	}

	/** Forgets the uniforms of app */
	public void free(ShaderAppearance app)
	{
		app.getShaderAttributeSet().clear();
	}
}
