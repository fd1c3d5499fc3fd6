package unnamed;

import geometry.Matrix4;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** The widgets of one transform row built by {@link TimeFormat#addTransformRow}: X, Y, Z and their differences. */
public class CoordinateFields {
    public JLabel label;
    public String prefix;
    public boolean displayDifference;
    public Matrix4 transformation;
    public JTextField xField;
    public JTextField yField;
    public JTextField zField;
    public JLabel xDiffLabel;
    public JLabel yDiffLabel;
    public JLabel zDiffLabel;
}
