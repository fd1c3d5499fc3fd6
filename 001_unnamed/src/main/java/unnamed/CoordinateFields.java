package unnamed;

import geometry.Matrix4;

import javax.swing.JComponent;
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

    /** Puts the fields back to the values of the transformation (empty without one). */
    public void reset() {
        xField.setText(transformation != null ? TimeFormat.truncate3(transformation.m03) + "" : "");
        yField.setText(transformation != null ? TimeFormat.truncate3(transformation.m13) + "" : "");
        zField.setText(transformation != null ? TimeFormat.truncate3(transformation.m23) + "" : "");
    }

    public void setEditable(boolean editable) {
        xField.setEditable(editable);
        yField.setEditable(editable);
        zField.setEditable(editable);
    }

    public void setFieldsEnabled(boolean enabled) {
        for (JComponent c : new JComponent[] { label, xField, yField, zField, xDiffLabel, yDiffLabel, zDiffLabel })
            if (c != null)
                c.setEnabled(enabled);
    }

    /** Lets the other row follow this one: a value entered here moves the other row's value by as much. */
    public void link(CoordinateFields other) {
        follow(xField, other.xField);
        follow(yField, other.yField);
        follow(zField, other.zField);
    }

    private static void follow(JTextField source, JTextField target) {
        float[] last = { parse(source) };
        source.addActionListener(e -> {
            float now;
            try {
                now = Float.parseFloat(source.getText().trim());
            } catch (NumberFormatException ex) {
                return;
            }
            target.setText(TimeFormat.truncate3(parse(target) + now - last[0]) + "");
            last[0] = now;
        });
    }

    private static float parse(JTextField field) {
        try {
            return Float.parseFloat(field.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
