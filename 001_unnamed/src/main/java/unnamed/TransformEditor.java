/*
 * Builds a form for reading an origin and three axis vectors from a file and turning the axes into
 * an axis-angle rotation. Dropping a file on the path field calls onFilesDropped, which writes the
 * path into that field; loadVectors then reads it back, builds an ImageItem, converts its origin
 * and X, Y and Z axes through PointFactory into the vector fields, and shows them in four rows of
 * text fields. The compute button runs computeRotation, which passes the three axes to
 * MatrixFactory.toAxisAngle and fills the copy, axis and angle output rows. The vector fields stay
 * null until a load happens, so computing only does something after a file has been dropped.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jogamp.vecmath.AxisAngle4d;

import geometry.Point32;
import geometry.Vector3;

public class TransformEditor extends JFrame {

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // The launcher is queued on the event dispatch thread rather than run on the main thread.
        EventQueue.invokeLater(new EditorLauncher());
    }

    private JPanel contentPanel;
    private JTextField filePathField;
    private JTextField secondXField;
    private JTextField secondYField;
    private JTextField secondZField;
    private JPanel thirdRowPanel;
    private JLabel lblNewLabel_2;
    private JLabel label;
    private JTextField thirdXField;
    private JTextField thirdYField;
    private JTextField  thirdZField;
    private JPanel fourthRowPanel;
    private JLabel lblNewLabel_3;
    private JTextField fourthXField;
    private JTextField fourthYField;
    private JTextField fourthZField;
    private JPanel firstRowPanel;
    private JLabel lblNewLabel_1;
    private JTextField firstXField;
    private JTextField firstYField;
    private JTextField firstZField;
    private JPanel vectorsPanel;
    private JButton btnNewButton;
    private JPanel buttonsPanel;
    private JButton btnNewButton_1;
    private JPanel actionsPanel;
    private JButton btnCompute;
    private JButton btnReset;
    private JPanel outputsPanel;
    private JPanel outPanel;
    private JLabel lblLabelCopy;
    private JTextField copyXField;
    private JTextField copyYField;
    private JTextField copyZField;
    private JPanel axisPanel;
    private JLabel lblAxis;
    private JTextField axisXField;
    private JTextField axisYField;
    private JTextField axisZField;
    private JPanel anglePanel;
    private JLabel lblAngle;
    private JTextField angleField;
    private JLabel lblPathStatus;
    private JTextField statusField;
    /**
     * Holds the origin from the loaded file. It is null until loadVectors runs, and
     * computeRotation uses that null as its "nothing loaded" check.
     */
    private Point32 firstVector;
    /**
     * The second, third and fourth fields take the file's X, Y and Z axes in that order, and that
     * order is the one toAxisAngle receives.
     */
    private Vector3 secondVector;
    private Vector3 thirdVector;
    private Vector3 fourthVector;
    /**
     * Starts as its own Point32, but computeRotation replaces it with the firstVector reference,
     * so after a computation both fields name one object.
     */
    private Point32 copyVector = new Point32();
    /**
     * Reused across computations: its components are overwritten in place and zeroed at the start
     * of each run.
     */
    private Vector3 axisVector = new Vector3();
    /**
     * Last computed rotation angle, reset to 0 before every computation.
     */
    private double angle = 0;

    /**
     * Create the frame.
     */
    public TransformEditor() {
    	setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBounds(100, 100, 450, 552);
       
        this.contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        setContentPane(this.contentPanel);
        // The state is read before any component is built, but it is only acted on at the end of
        // the constructor.
        int state = SystemSettings.getState();
        contentPanel.setLayout(new MigLayout("",strings[2],strings[42]));
        
        JLabel lblNewLabel = new JLabel(strings[13]);
        contentPanel.add(lblNewLabel,strings[19]);
        
        filePathField = new JTextField();
        contentPanel.add(filePathField,strings[24]);
        filePathField.setColumns(10);
        
        // The method reference hands each drop's files to onFilesDropped, which keeps only the
        // first file.
        new DropSupport(filePathField, true, this::onFilesDropped);
        
        vectorsPanel = new JPanel();
        contentPanel.add(vectorsPanel,strings[7]);
        // The vectors panel stacks four row panels, first to fourth, and each one holds a label
        // followed by X, Y and Z fields.
        vectorsPanel.setLayout(new MigLayout("",strings[53],strings[40]));
        
        firstRowPanel = new JPanel();
        vectorsPanel.add(firstRowPanel,strings[10]);
        // The first row draws its layout constraints from different table entries than rows two to
        // four, which all share entries 43, 41 and 48.
        firstRowPanel.setLayout(new MigLayout(strings[22],strings[21],strings[3]));
        
        lblNewLabel_1 = new JLabel(strings[20]);
        firstRowPanel.add(lblNewLabel_1,strings[8]);
        
        firstXField = new JTextField();
        // Trailing alignment lines the numbers up against the field's end edge, which is the right
        // edge in a left-to-right orientation.
        firstXField.setHorizontalAlignment(SwingConstants.TRAILING);
        // Entry 51 is the constraint for every X field and for the second button in each button
        // panel, while the Y and Z cells use different entries in the first row than in the
        // others.
        firstRowPanel.add(firstXField, strings[51]);
        firstXField.setColumns(10);
        
        firstYField = new JTextField();
        firstYField.setHorizontalAlignment(SwingConstants.TRAILING);
        firstRowPanel.add(firstYField, strings[5]);
        firstYField.setColumns(10);
        
        firstZField = new JTextField();
        firstZField.setHorizontalAlignment(SwingConstants.TRAILING);
        firstRowPanel.add(firstZField, strings[39]);
        firstZField.setColumns(10);
        
        JPanel panel = new JPanel();
        vectorsPanel.add(panel,strings[12]);
        panel.setLayout(new MigLayout(strings[43],strings[41],strings[48]));
        
        lblNewLabel_2 = new JLabel(strings[17]);
        panel.add(lblNewLabel_2,strings[0]);
        
        secondXField = new JTextField();
        secondXField.setHorizontalAlignment(SwingConstants.TRAILING);
        panel.add(secondXField, strings[51]);
        secondXField.setColumns(10);
        
        secondYField = new JTextField();
        secondYField.setHorizontalAlignment(SwingConstants.TRAILING);
        panel.add(secondYField, strings[31]);
        secondYField.setColumns(10);
        
        secondZField = new JTextField();
        secondZField.setHorizontalAlignment(SwingConstants.TRAILING);
        panel.add(secondZField, strings[25]);
        secondZField.setColumns(10);
        
        thirdRowPanel = new JPanel();
        vectorsPanel.add(thirdRowPanel,strings[27]);
        thirdRowPanel.setLayout(new MigLayout(strings[43],strings[41],strings[48]));
        
        label = new JLabel(strings[45]);
        thirdRowPanel.add(label,strings[32]);
        
        thirdXField = new JTextField();
        thirdXField.setHorizontalAlignment(SwingConstants.TRAILING);
        thirdXField.setColumns(10);
        thirdRowPanel.add(thirdXField, strings[51]);
        
        thirdYField = new JTextField();
        thirdYField.setHorizontalAlignment(SwingConstants.TRAILING);
        thirdYField.setColumns(10);
        thirdRowPanel.add(thirdYField, strings[31]);
        
        thirdZField = new JTextField();
        thirdZField.setHorizontalAlignment(SwingConstants.TRAILING);
        thirdZField.setColumns(10);
        thirdRowPanel.add(thirdZField, strings[25]);
        
        fourthRowPanel = new JPanel();
        vectorsPanel.add(fourthRowPanel,strings[38]);
        fourthRowPanel.setLayout(new MigLayout(strings[43],strings[41],strings[48]));
        
        lblNewLabel_3 = new JLabel(strings[11]);
        fourthRowPanel.add(lblNewLabel_3,strings[18]);
        
        fourthXField = new JTextField();
        fourthXField.setHorizontalAlignment(SwingConstants.TRAILING);
        fourthXField.setColumns(10);
        fourthRowPanel.add(fourthXField, strings[51]);
        
        fourthYField = new JTextField();
        fourthYField.setHorizontalAlignment(SwingConstants.TRAILING);
        fourthYField.setColumns(10);
        fourthRowPanel.add(fourthYField, strings[31]);
        
        fourthZField = new JTextField();
        fourthZField.setHorizontalAlignment(SwingConstants.TRAILING);
        fourthZField.setColumns(10);
        fourthRowPanel.add(fourthZField, strings[25]);
        
        buttonsPanel = new JPanel();
        contentPanel.add(buttonsPanel,strings[4]);
        buttonsPanel.setLayout(new MigLayout("",strings[15],strings[48]));
        
        // The buttons are built with empty captions, and only their font names come from the
        // table.
        btnNewButton = new JButton("");
        btnNewButton.setFont(new Font(strings[14], Font.BOLD, 16));
        buttonsPanel.add(btnNewButton, strings[16]);
        
        btnNewButton_1 = new JButton("");
        btnNewButton_1.setFont(new Font(strings[46], Font.BOLD, 16));
        buttonsPanel.add(btnNewButton_1, strings[51]);
        
        actionsPanel = new JPanel();
        contentPanel.add(actionsPanel,strings[49]);
        actionsPanel.setLayout(new MigLayout("",strings[44],strings[48]));
        
        btnCompute = new JButton("");
        // Of the four buttons, only this one gets an action listener in the constructor, and the
        // lambda runs computeRotation on the event thread.
        btnCompute.addActionListener(e -> computeRotation());
        btnCompute.setFont(new Font(strings[46], Font.BOLD, 16));
        actionsPanel.add(btnCompute, strings[16]);
        
        btnReset = new JButton("");
        btnReset.setFont(new Font(strings[46], Font.BOLD, 16));
        actionsPanel.add(btnReset, strings[51]);
        
        outputsPanel = new JPanel();
        contentPanel.add(outputsPanel,strings[28]);
        outputsPanel.setLayout(new MigLayout("",strings[6],strings[50]));
        
        outPanel = new JPanel();
        outputsPanel.add(outPanel,strings[33]);
        outPanel.setLayout(new MigLayout("",strings[41],strings[1]));
        
        lblLabelCopy = new JLabel(strings[26]);
        outPanel.add(lblLabelCopy,strings[18]);
        
        copyXField = new JTextField();
        copyXField.setHorizontalAlignment(SwingConstants.TRAILING);
        copyXField.setColumns(10);
        outPanel.add(copyXField, strings[51]);
        
        copyYField = new JTextField();
        copyYField.setHorizontalAlignment(SwingConstants.TRAILING);
        copyYField.setColumns(10);
        outPanel.add(copyYField, strings[31]);
        
        copyZField = new JTextField();
        copyZField.setHorizontalAlignment(SwingConstants.TRAILING);
        copyZField.setColumns(10);
        outPanel.add(copyZField, strings[25]);
        
        axisPanel = new JPanel();
        outputsPanel.add(axisPanel,strings[52]);
        axisPanel.setLayout(new MigLayout("",strings[41],strings[48]));
        
        lblAxis = new JLabel(strings[36]);
        axisPanel.add(lblAxis,strings[18]);
        
        axisXField = new JTextField();
        axisXField.setHorizontalAlignment(SwingConstants.TRAILING);
        axisXField.setColumns(10);
        axisPanel.add(axisXField, strings[51]);
        
        axisYField = new JTextField();
        axisYField.setHorizontalAlignment(SwingConstants.TRAILING);
        axisYField.setColumns(10);
        axisPanel.add(axisYField, strings[31]);
        
        axisZField = new JTextField();
        axisZField.setHorizontalAlignment(SwingConstants.TRAILING);
        axisZField.setColumns(10);
        axisPanel.add(axisZField, strings[25]);
        
        anglePanel = new JPanel();
        outputsPanel.add(anglePanel,strings[35]);
        anglePanel.setLayout(new MigLayout("",strings[9],strings[48]));
        
        lblAngle = new JLabel(strings[29]);
        anglePanel.add(lblAngle,strings[18]);
        
        angleField = new JTextField();
        angleField.setHorizontalAlignment(SwingConstants.TRAILING);
        angleField.setColumns(10);
        anglePanel.add(angleField, strings[51]);
        
        lblPathStatus = new JLabel(strings[23]);
        contentPanel.add(lblPathStatus,strings[47]);
        
        statusField = new JTextField();
        statusField.setColumns(10);
        contentPanel.add(statusField,strings[34]);
        
        // A nonzero state from SystemSettings sends StateTracker a fresh one-element array, whose
        // single element starts at zero.
        if (state != 0) {
            StateTracker.update(new int[1]);
        }
       
    }

	/**
	 * An empty drop does nothing. A first file that does not exist leaves the path field and all
	 * vectors unchanged, and any files after the first are ignored. The boolean from loadVectors
	 * is not used here.
	 */
	private void onFilesDropped(File[] files) {
		if (files.length > 0) {
             File f = files[0];
             if (f.exists()) {
                 String path = f.getAbsolutePath();
                 filePathField.setText(path);
                 loadVectors();
             }
        }
		
	}
	
	private boolean loadVectors() {
		boolean success = true;
		// The path is read back from the text field, not taken from the dropped File, so the
		// caller must set the field first.
		String path = filePathField.getText();
		File f = new File(path);
		if (f.exists()) {
			ImageItem img = new ImageItem(f.toPath(), null);
			if (img != null) {
				// The origin becomes a Point32 and the three axes become Vector3 values, matching
				// the field types. Each conversion is independent, so assigning Z before Y has no
				// effect on the result.
				firstVector = PointFactory.convert(img.getOrigin());
				secondVector = PointFactory.convert(img.getXAxis());
				fourthVector = PointFactory.convert(img.getZAxis());
				thirdVector = PointFactory.convert(img.getYAxis());
				
				// String.format uses the default locale, so the decimal separator shown depends on
				// the platform locale. The same pattern, entry 30, formats every loaded component.
				firstXField.setText(String.format(strings[30],firstVector.x));
				firstYField.setText(String.format(strings[30],firstVector.y));
				firstZField.setText(String.format(strings[30],firstVector.z));
				
				secondXField.setText(String.format(strings[30],secondVector.x));
				secondYField.setText(String.format(strings[30],secondVector.y));
				secondZField.setText(String.format(strings[30],secondVector.z));
				
				thirdXField.setText(String.format(strings[30],thirdVector.x));
				thirdYField.setText(String.format(strings[30],thirdVector.y));
				thirdZField.setText(String.format(strings[30],thirdVector.z));
				
				fourthXField.setText(String.format(strings[30],fourthVector.x));
				fourthYField.setText(String.format(strings[30],fourthVector.y));
				fourthZField.setText(String.format(strings[30],fourthVector.z));
				
				
			}
		}
		return success;
	}
        
	/**
	 * With nothing loaded it returns at once and leaves the outputs untouched. Otherwise the axis
	 * and angle are zeroed before the conversion, so a null result shows a zero axis and a zero
	 * angle instead of the previous values.
	 */
	private void computeRotation() {
		if (firstVector == null) {
			return;
		}
		axisVector.x = 0.0;
		axisVector.y = 0.0;
		axisVector.z = 0.0;
		angle = 0.0;
		
	    // The axes go in as X, Y, Z, that is the second, third and fourth vectors, and a null
	    // result is handled below.
	    AxisAngle4d aa = MatrixFactory.toAxisAngle(secondVector, thirdVector, fourthVector);
	    if (aa != null) {
	    	// AxisAngle4d keeps the rotation axis in x, y and z and the angle, in radians, in
	    	// angle.
	    	axisVector.x = aa.x;
	    	axisVector.y = aa.y;
	    	axisVector.z = aa.z;
	    	angle = aa.angle;
	    } 
	    // This assigns a reference and makes no copy, so later changes to firstVector also show
	    // through copyVector.
	    copyVector = firstVector;
		copyXField.setText(String.format(strings[37],copyVector.x));
		copyYField.setText(String.format(strings[30],copyVector.y));
		copyZField.setText(String.format(strings[30],copyVector.z));
		
		// The angle is shown as stored, with no unit conversion in this method.
		angleField.setText(String.format(strings[30],angle));
		
		axisXField.setText(String.format(strings[30],axisVector.x));
		axisYField.setText(String.format(strings[30],axisVector.y));
		axisZField.setText(String.format(strings[30],axisVector.z));
		
	}
	/**
	 * Fifty-four entries, indexed throughout the constructor and the loading and output methods.
	 */
	private static final String[] strings;

	static {
        // Decodes the string table: two encoded chunks, each split into length-prefixed parts
        String[] data = new String[54];
        int dataIndex = 0;
        String chunk = "";
        int chunkLength = chunk.length();
        char partLength = 8;
        int index = -1;
        int keyStart = 32;
        boolean secondChunk = false;
        // The scheme is the same part-by-part one as the main frame's table, but here the seven
        // key values are different, the initial part length is 8, and the key starts are 32 and
        // then 118.
        while (true) {
            index++;
            if (chunk.isEmpty()) { strings = data; break; }
            // A part that runs past the chunk's end makes substring throw during class
            // initialisation, and that surfaces as an ExceptionInInitializerError on first use of
            // the class.
            char[] chars = chunk.substring(index, index + partLength).toCharArray();
            int charIndex = 0;
            do {
                int keyByte;
                switch (charIndex % 7) {
                    case 0 -> keyByte = 36;
                    case 1 -> keyByte = 120;
                    case 2 -> keyByte = 31;
                    case 3 -> keyByte = 75;
                    case 4 -> keyByte = 123;
                    case 5 -> keyByte = 82;
                    default -> keyByte = 98;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (keyStart ^ keyByte));
                charIndex++;
            } while (charIndex < chars.length);
            // dataIndex counts across both chunks together, so their parts must total at most 54
            // to fit the array.
            data[dataIndex++] = new String(chars).intern();
            index += partLength;
            if (index < chunkLength) {
                partLength = chunk.charAt(index);
                continue;
            }
            if (secondChunk) {
                strings = data;
                break;
            }
            // reset for next block
            chunk = "";
            chunkLength = chunk.length();
            // The second chunk starts with a part length of 13 and a key start of 118.
            partLength = 13;
            index = -1;
            keyStart = 118;
            secondChunk = true;
        }
    }
}
