package unnamed;

import org.jogamp.java3d.View;

/**
 * A second view of the scene that looks at a shape in one of its frames: the axes it puts first, second and third
 * (-1: none), the name of the frame, and whether the frame of the shape's node is taken before the shape's own.
 */
public class SecondaryView extends View {

    private final int primary;
    private final int secondary;
    private final int tertiary;
    private final String frameName;
    private final boolean nodeFrame;

    public SecondaryView(int primary, int secondary, int tertiary, String frameName, boolean nodeFrame) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.frameName = frameName;
        this.nodeFrame = nodeFrame;
    }

    public int getPrimary() {
        return primary;
    }

    public int getSecondary() {
        return secondary;
    }

    public int getTertiary() {
        return tertiary;
    }

    public String getFrameName() {
        return frameName;
    }

    public boolean usesNodeFrame() {
        return nodeFrame;
    }
}
