package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

/** Takes a picture of what a component shows on the screen. */
final class ScreenGrabber
{
	static BufferedImage grab(Robot robot, Component component)
	{
		return robot.createScreenCapture(new Rectangle(component.getLocationOnScreen(), component.getSize()));
	}
}
