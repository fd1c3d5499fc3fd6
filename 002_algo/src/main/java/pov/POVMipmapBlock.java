package pov;

import org.jogamp.vecmath.Tuple2i;

/**
 * Stand-in for a block (mipmap tile) of the panoramic renderer (the renderer is not rebuilt): it
 * keeps the values that the shaders of the block would get, and fades in when it appears.
 */
public class POVMipmapBlock
{
	/** Duration of the fade in of a block */
	public static long TWEEN_MILLIS = 300;

	private long m_tweenStart = -1;
	private float m_alpha;
	private final float[] m_uniforms = new float[8];
	private final float[] m_colors = new float[5];

	/** The values of the view that the shaders read: depth on (1) or off (0), field of view, clipping, viewport size, blink, mask */
	public void updateUniforms(Float doDepth, Float fov, Float backClip, Float frontClip, Tuple2i size, Float demolitionAmplitude, Float mask)
	{
		float[] u = {doDepth, fov, backClip, frontClip, size.x, size.y, demolitionAmplitude, mask};
		System.arraycopy(u, 0, m_uniforms, 0, u.length);
	}

	/**
	 * Advances the fade in of the block at the time now
	 * @return whether it is over
	 */
	public boolean doTween(long now)
	{
		if (m_tweenStart < 0)
			m_tweenStart = now;
		m_alpha = Math.min(1f, (now - m_tweenStart) / (float) TWEEN_MILLIS);
		return m_alpha >= 1f;
	}

	/** Maps the intensities between min and max (0 to 1) to the whole range, then applies brightness, contrast and saturation */
	public void scaleColors(float min, float max, float brightness, float contrast, float saturation)
	{
		float[] c = {min, max, brightness, contrast, saturation};
		System.arraycopy(c, 0, m_colors, 0, c.length);
	}
}
