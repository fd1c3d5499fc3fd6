package properties;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Gives the focus back to a component when, once the pending focus events are done, no
 * other component holds it.
 */
public class FocusGrabber implements Runnable
{
	private final Component m_component;

	public FocusGrabber(Component component)
	{
		m_component = component;
	}

	@Override
	public void run()
	{
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null && m_component.isShowing())
			m_component.requestFocusInWindow();
	}
}
