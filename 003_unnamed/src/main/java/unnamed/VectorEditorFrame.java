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
import geometry.Vec3;

public class VectorEditorFrame extends JFrame {

	private JPanel contentPanel;
	private JTextField filePathField;
	private JTextField vectorAXField;
	private JTextField vectorAYField;
	private JTextField vectorAZField;
	private JPanel vectorBRowPanel;
	private JLabel vectorALabel;
	private JLabel vectorBLabel;
	private JTextField vectorBXField;
	private JTextField vectorBYField;
	private JTextField vectorBZField;
	private JPanel vectorCRowPanel;
	private JLabel vectorCLabel;
	private JTextField vectorCXField;
	private JTextField vectorCYField;
	private JTextField vectorCZField;
	private JPanel baseRowPanel;
	private JLabel baseLabel;
	private JTextField baseXField;
	private JTextField baseYField;
	private JTextField baseZField;
	private JPanel rowsPanel;
	private JButton firstButton;
	private JPanel firstButtonPanel;
	private JButton secondButton;
	private JPanel secondButtonPanel;
	private JButton thirdButton;
	private JButton fourthButton;
	private JPanel matrixPanel;
	private JPanel matrixRowPanel1;
	private JLabel displayLabel;
	private JTextField displayXField;
	private JTextField displayYField;
	private JTextField displayZField;
	private JPanel matrixRowPanel2;
	private JLabel axisLabel;
	private JTextField axisXField;
	private JTextField axisYField;
	private JTextField axisZField;
	private JPanel matrixRowPanel3;
	private JLabel angleLabel;
	private JTextField angleField;
	private JLabel extraLabel;
	private JTextField extraField;

	private Point32 baseVector;
	private Vec3 vectorA;
	private Vec3 vectorB;
	private Vec3 vectorC;
	private Point32 displayVector = new Point32();
	private Vec3 axisVector = new Vec3();
	private double angle = 0.0;

	public static void main(String[] args) {
		EventQueue.invokeLater(new FrameLauncher());
	}

	public VectorEditorFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 552);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		int t = Environment.readFlag();
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", labels[48], labels[37]));

		JLabel lblNewLabel = new JLabel(labels[35]);
		contentPanel.add(lblNewLabel, labels[8]);

		filePathField = new JTextField();
		contentPanel.add(filePathField, labels[2]);
		filePathField.setColumns(10);
		new FileDropTarget(filePathField, true, files -> onFilesDropped(files));

		rowsPanel = new JPanel();
		contentPanel.add(rowsPanel, labels[5]);
		rowsPanel.setLayout(new MigLayout("", labels[14], labels[30]));

		baseRowPanel = new JPanel();
		rowsPanel.add(baseRowPanel, labels[32]);
		baseRowPanel.setLayout(new MigLayout(labels[42], labels[1], labels[6]));

		baseLabel = new JLabel(labels[51]);
		baseRowPanel.add(baseLabel, labels[16]);

		baseXField = new JTextField();
		baseXField.setHorizontalAlignment(SwingConstants.TRAILING);
		baseXField.setColumns(10);
		baseRowPanel.add(baseXField, labels[40]);

		baseYField = new JTextField();
		baseYField.setHorizontalAlignment(SwingConstants.TRAILING);
		baseYField.setColumns(10);
		baseRowPanel.add(baseYField, labels[33]);

		baseZField = new JTextField();
		baseZField.setHorizontalAlignment(SwingConstants.TRAILING);
		baseZField.setColumns(10);
		baseRowPanel.add(baseZField, labels[52]);

		JPanel vectorARowPanel = new JPanel();
		rowsPanel.add(vectorARowPanel, labels[24]);
		vectorARowPanel.setLayout(new MigLayout(labels[9], labels[36], labels[13]));

		vectorALabel = new JLabel(labels[20]);
		vectorARowPanel.add(vectorALabel, labels[43]);

		vectorAXField = new JTextField();
		vectorAXField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorARowPanel.add(vectorAXField, labels[40]);
		vectorAXField.setColumns(10);

		vectorAYField = new JTextField();
		vectorAYField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorARowPanel.add(vectorAYField, labels[28]);
		vectorAYField.setColumns(10);

		vectorAZField = new JTextField();
		vectorAZField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorARowPanel.add(vectorAZField, labels[49]);
		vectorAZField.setColumns(10);

		vectorBRowPanel = new JPanel();
		rowsPanel.add(vectorBRowPanel, labels[47]);
		vectorBRowPanel.setLayout(new MigLayout(labels[9], labels[36], labels[13]));

		vectorBLabel = new JLabel(labels[46]);
		vectorBRowPanel.add(vectorBLabel, labels[21]);

		vectorBXField = new JTextField();
		vectorBXField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorBXField.setColumns(10);
		vectorBRowPanel.add(vectorBXField, labels[40]);

		vectorBYField = new JTextField();
		vectorBYField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorBYField.setColumns(10);
		vectorBRowPanel.add(vectorBYField, labels[28]);

		vectorBZField = new JTextField();
		vectorBZField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorBZField.setColumns(10);
		vectorBRowPanel.add(vectorBZField, labels[49]);

		vectorCRowPanel = new JPanel();
		rowsPanel.add(vectorCRowPanel, labels[27]);
		vectorCRowPanel.setLayout(new MigLayout(labels[9], labels[36], labels[13]));

		vectorCLabel = new JLabel(labels[19]);
		vectorCRowPanel.add(vectorCLabel, labels[15]);

		vectorCXField = new JTextField();
		vectorCXField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorCXField.setColumns(10);
		vectorCRowPanel.add(vectorCXField, labels[40]);

		vectorCYField = new JTextField();
		vectorCYField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorCYField.setColumns(10);
		vectorCRowPanel.add(vectorCYField, labels[28]);

		vectorCZField = new JTextField();
		vectorCZField.setHorizontalAlignment(SwingConstants.TRAILING);
		vectorCZField.setColumns(10);
		vectorCRowPanel.add(vectorCZField, labels[49]);

		firstButtonPanel = new JPanel();
		contentPanel.add(firstButtonPanel, labels[12]);
		firstButtonPanel.setLayout(new MigLayout("", labels[34], labels[13]));

		firstButton = new JButton("");
		firstButton.setFont(new Font(labels[53], Font.BOLD, 16));
		firstButtonPanel.add(firstButton, labels[39]);

		secondButton = new JButton("");
		secondButton.setFont(new Font(labels[31], Font.BOLD, 16));
		firstButtonPanel.add(secondButton, labels[40]);

		secondButtonPanel = new JPanel();
		contentPanel.add(secondButtonPanel, labels[44]);
		secondButtonPanel.setLayout(new MigLayout("", labels[11], labels[13]));

		thirdButton = new JButton("");
		thirdButton.addActionListener(e -> updateFields());
		thirdButton.setFont(new Font(labels[31], Font.BOLD, 16));
		secondButtonPanel.add(thirdButton, labels[39]);

		fourthButton = new JButton("");
		fourthButton.setFont(new Font(labels[31], Font.BOLD, 16));
		secondButtonPanel.add(fourthButton, labels[40]);

		matrixPanel = new JPanel();
		contentPanel.add(matrixPanel, labels[4]);
		matrixPanel.setLayout(new MigLayout("", labels[7], labels[23]));

		matrixRowPanel1 = new JPanel();
		matrixPanel.add(matrixRowPanel1, labels[25]);
		matrixRowPanel1.setLayout(new MigLayout("", labels[36], labels[50]));

		displayLabel = new JLabel(labels[41]);
		matrixRowPanel1.add(displayLabel, labels[15]);

		displayXField = new JTextField();
		displayXField.setHorizontalAlignment(SwingConstants.TRAILING);
		displayXField.setColumns(10);
		matrixRowPanel1.add(displayXField, labels[40]);

		displayYField = new JTextField();
		displayYField.setHorizontalAlignment(SwingConstants.TRAILING);
		displayYField.setColumns(10);
		matrixRowPanel1.add(displayYField, labels[28]);

		displayZField = new JTextField();
		displayZField.setHorizontalAlignment(SwingConstants.TRAILING);
		displayZField.setColumns(10);
		matrixRowPanel1.add(displayZField, labels[49]);

		matrixRowPanel2 = new JPanel();
		matrixPanel.add(matrixRowPanel2, labels[45]);
		matrixRowPanel2.setLayout(new MigLayout("", labels[36], labels[13]));

		axisLabel = new JLabel(labels[17]);
		matrixRowPanel2.add(axisLabel, labels[15]);

		axisXField = new JTextField();
		axisXField.setHorizontalAlignment(SwingConstants.TRAILING);
		axisXField.setColumns(10);
		matrixRowPanel2.add(axisXField, labels[40]);

		axisYField = new JTextField();
		axisYField.setHorizontalAlignment(SwingConstants.TRAILING);
		axisYField.setColumns(10);
		matrixRowPanel2.add(axisYField, labels[28]);

		axisZField = new JTextField();
		axisZField.setHorizontalAlignment(SwingConstants.TRAILING);
		axisZField.setColumns(10);
		matrixRowPanel2.add(axisZField, labels[49]);

		matrixRowPanel3 = new JPanel();
		matrixPanel.add(matrixRowPanel3, labels[29]);
		matrixRowPanel3.setLayout(new MigLayout("", labels[26], labels[13]));

		angleLabel = new JLabel(labels[3]);
		matrixRowPanel3.add(angleLabel, labels[15]);

		angleField = new JTextField();
		angleField.setHorizontalAlignment(SwingConstants.TRAILING);
		angleField.setColumns(10);
		matrixRowPanel3.add(angleField, labels[40]);

		extraLabel = new JLabel(labels[18]);
		contentPanel.add(extraLabel, labels[0]);

		extraField = new JTextField();
		extraField.setColumns(10);
		contentPanel.add(extraField, labels[22]);

		if (t == 0)
			Diagnostics.report(new int[1]);
	}

	private void onFilesDropped(File[] files) {
		if (files.length > 0) {
			File file = files[0];
			if (file.exists()) {
				String filePath = file.getAbsolutePath();
				filePathField.setText(filePath);
				loadFromFile();
			}
		}
	}

	private boolean loadFromFile() {
		String filePath = filePathField.getText();
		File file = new File(filePath);
		if (!file.exists()) {
			return true;
		}
		BaseScan vectors = new BaseScan(file.toPath(), null);
		if (vectors == null) {
			return true;
		}
		baseVector = NullResult.toVec3(vectors.getBase());
		vectorA = NullResult.toVec3(vectors.getVectorA());
		vectorC = NullResult.toVec3(vectors.getVectorC());
		vectorB = NullResult.toVec3(vectors.getVectorB());
		baseXField.setText(String.format(labels[38], baseVector.x));
		baseYField.setText(String.format(labels[10], baseVector.y));
		baseZField.setText(String.format(labels[10], baseVector.z));

		vectorAXField.setText(String.format(labels[10], vectorA.x));
		vectorAYField.setText(String.format(labels[10], vectorA.y));
		vectorAZField.setText(String.format(labels[10], vectorA.z));

		vectorBXField.setText(String.format(labels[10], vectorB.x));
		vectorBYField.setText(String.format(labels[10], vectorB.y));
		vectorBZField.setText(String.format(labels[10], vectorB.z));

		vectorCXField.setText(String.format(labels[10], vectorC.x));
		vectorCYField.setText(String.format(labels[10], vectorC.y));
		vectorCZField.setText(String.format(labels[10], vectorC.z));

		return true;
	}

	private void updateFields() {
		if (baseVector == null) {
			return;
		}
		axisVector.x = 0.0;
		axisVector.y = 0.0;
		axisVector.z = 0.0;
		angle = 0.0;
		AxisAngle4d axisAngle = ArrayCombiner.combine(vectorA, vectorB, vectorC);
		if (axisAngle != null) {
			axisVector.x = axisAngle.x;
			axisVector.y = axisAngle.y;
			axisVector.z = axisAngle.z;
			angle = axisAngle.angle;
		}

		displayVector = baseVector;
		displayXField.setText(String.format(labels[10], displayVector.x));
		displayYField.setText(String.format(labels[10], displayVector.y));
		displayZField.setText(String.format(labels[10], displayVector.z));

		angleField.setText(String.format(labels[10], angle));

		axisXField.setText(String.format(labels[10], axisVector.x));
		axisYField.setText(String.format(labels[10], axisVector.y));
		axisZField.setText(String.format(labels[10], axisVector.z));
	}

	private static final String[] labels;
	// Decodes the obfuscated string table used by this frame.
	static {
		String[] decoded = new String[54];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0014';
		int pos = -1;
		int key = 22;
		boolean lastPart = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0 -> mask = 31;
				case 1 -> mask = 88;
				case 2 -> mask = 66;
				case 3 -> mask = 51;
				case 4 -> mask = 21;
				case 5 -> mask = 45;
				default -> mask = 25;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u000e';
			pos = -1;
			key = 87;
			lastPart = true;
		}
		labels = decoded;
	}
}
