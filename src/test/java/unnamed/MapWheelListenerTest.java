package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class MapWheelListenerTest {

    @Test
    void ctrlWheelGrowsTheEditedSphereAndReopensItsEditor() {
        new AppContext3();
        Sphere sphere = new Sphere();
        sphere.setRadius(2, false);
        sphere.WindowCloser = new ConstraintEditor();
        MapWheelListener listener = new MapWheelListener(sphere, null);
        JPanel view = new JPanel();

        listener.eventDispatched(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
        assertEquals(2, sphere.getRadius(false), 1e-6, "a wheel without ctrl leaves the radius");

        listener.eventDispatched(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK,
                0, 0, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
        assertEquals(2.2, sphere.getRadius(false), 1e-5);
        assertTrue(sphere.WindowCloser.isActive());
        sphere.WindowCloser.close();
    }
}
