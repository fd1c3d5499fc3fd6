package pov;

/**
 * Stand-in for the task that refines the mipmap blocks of a panoramic representation (the renderer
 * is not rebuilt): it follows the representation connected to it and its state (running, paused,
 * cancelled); it loads no block.
 */
public class MipmapUpdatingTask
{
	/** When the limit of the mipmap levels last changed (ms), for the normal and the UHD panoramas */
	public static long lastChangedMipLimit, lastChangedMipLimitUHD;

	public enum State
	{
		IDLE,
		RUNNING,
		PAUSED,
		CANCELLED
	}

	private PovRepresentation m_representation;
	private State m_state = State.IDLE;

	/** The representation whose blocks the task refines */
	public void connect(PovRepresentation representation)
	{
		m_representation = representation;
	}

	/** Stops the current refinement */
	public void cancel(boolean bMayInterrupt)
	{
		m_state = State.CANCELLED;
	}

	public void pause()
	{
		if (m_state == State.RUNNING)
			m_state = State.PAUSED;
	}

	/** Refines the blocks of representation for the station locator: starts again on another station, else resumes */
	public void startRebootOrResume(RvLocator locator, PovRepresentation representation)
	{
		m_representation = representation;
		m_state = State.RUNNING;
	}
}
