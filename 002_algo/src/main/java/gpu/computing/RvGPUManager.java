package gpu.computing;

/**
 * Stand-in for the GPU manager of the panoramic renderer (the renderer is not rebuilt): only the
 * blinkers that its shaders read, each an amplitude that rises and falls over time.
 */
public class RvGPUManager
{
	public enum Blinkers
	{
		/** The highlight of the parts of a panorama marked for demolition */
		DEMOLITION(1000);

		private final long m_periodMillis;

		Blinkers(long periodMillis)
		{
			m_periodMillis = periodMillis;
		}

		/** Between 0 and 1, one rise and fall a period */
		public Float amplitude()
		{
			double phase = (System.currentTimeMillis() % m_periodMillis) / (double) m_periodMillis;
			return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
		}
	}
}
