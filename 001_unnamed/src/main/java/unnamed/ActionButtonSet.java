package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/** The widgets of one check row built by {@link TimeFormat#addCheckRow}: used, offset, and X, Y, Z. */
public class ActionButtonSet {
    public String name;
    public JCheckBox activeBox;
    public JCheckBox offsetBox;
    public JTextField xField;
    public JTextField yField;
    public JTextField zField;
}
