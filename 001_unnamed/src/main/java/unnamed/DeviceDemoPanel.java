package unnamed;

import com.jogamp.opencl.CLDevice;

import app.opencl.Engine;

import core.AppSettings;
import core.DemoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class DeviceDemoPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	Engine engine;

	private transient List<CLDevice> devices;

	AppSettings appSettings;
	SessionState sessionState;

	public DeviceDemoPanel() {
		setLayout(new MigLayout(strings[25], strings[20], strings[29]));
		appSettings = AppSettings.getInstance();
		engine = Engine.getInstance();
		sessionState = SessionState.getInstance();

		buildDevicePanel();

		buildButtonPanel();
	}

	private void buildDevicePanel() {
		boolean debugMode = SettingsDialog.isDebugEnabled();
		devices = new ArrayList<>();
		if (engine.isInitialized()) {
			devices = engine.getDevices();
		}
		/*
		 * Device
		 */
		
		int selectedIndex = -1;
		
		Vector<String> names = new Vector<>();
		for (int i = 0; i < devices.size(); i++) {
			names.add(devices.get(i).getName());
			if(devices.get(i) == engine.getDevice()) {
				selectedIndex = i;
			}
		}
		
		JPanel deviceBorder = new JPanel();
		deviceBorder.setBorder(new TitledBorder(null, strings[15], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		deviceBorder.setLayout(new MigLayout("", strings[5], strings[0]));
		add(deviceBorder, strings[19]);

		JLabel label_4 = new JLabel(Messages.get(strings[18]) + "");
		deviceBorder.add(label_4, strings[22]);
		JComboBox<String> deviceComboBox = new JComboBox<>(names);
		deviceBorder.add(deviceComboBox, strings[24]);

		deviceComboBox.setSelectedIndex(selectedIndex);
		deviceComboBox.addActionListener((e) -> {
			boolean debugMode2 = SettingsDialog.isDebugEnabled();
			if(!engine.isInitialized()) {
				return;
			}
			int id = deviceComboBox.getSelectedIndex();
			if (id < 0 || id >= devices.size()) {
				return;
			}
			AppContext3 bi = AppContext3.getInstance();
			if (engine.setDevice(devices.get(id))) {
				bi.getView().getRenderer().refresh();

				if(debugMode2) {
					return;
				}
			}
			JFrame frame = bi.getFrame();
			JOptionPane.showMessageDialog(frame, strings[11], strings[12], JOptionPane.WARNING_MESSAGE);
		});
		
		if(devices.isEmpty()) {
			ComponentStyler.setEnabledRecursively(deviceBorder, false);
		}
	}


	private void buildButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new TitledBorder(null, Messages.get(strings[27]), TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		add(buttonPanel, strings[21]);
		buttonPanel.setLayout(new MigLayout("", strings[9], strings[29]));
		
		
		JLabel label2 = new JLabel(Messages.get(strings[7]) + "");
		buttonPanel.add(label2, strings[8]);
		JButton btnWindow = new JButton(Messages.get(strings[13]) + strings[6]);
		buttonPanel.add(btnWindow, strings[14]);
		
		btnWindow.addActionListener((e) -> {
			ModeSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DeviceDemoPanel.this), DemoType.DEMO_PATCH, true);
		});
		
		JButton btnEditFlatten = new JButton(Messages.get(strings[17]) + strings[30]);
		buttonPanel.add(btnEditFlatten, strings[2]);
		btnEditFlatten.addActionListener((e) -> {
			ModeSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DeviceDemoPanel.this), DemoType.DEMO_HQ_FLATTEN, true);
		});
		
		boolean allowPatchEditing = Feature.DEMOL_EDIT.isEnabled();
		btnWindow.setEnabled(allowPatchEditing);
		btnEditFlatten.setEnabled(allowPatchEditing);
		
		
		
		JLabel label_2 = new JLabel(Messages.get(strings[16]) + "");
		buttonPanel.add(label_2, strings[23]);
		
		JButton btnCloudsSea = new JButton(Messages.get(strings[28]) + strings[30]);
		btnCloudsSea.setEnabled(allowPatchEditing);
		buttonPanel.add(btnCloudsSea, strings[26]);
		btnCloudsSea.addActionListener((e) -> {
			ModeSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DeviceDemoPanel.this), DemoType.VIRTUAL, false);
		});
		
		
		JLabel label_1 = new JLabel(Messages.get(strings[1]) + "");
		buttonPanel.add(label_1, strings[4]);
		
		JButton btnCoastalAugmtation = new JButton(Messages.get(strings[3]) + strings[30]);
		buttonPanel.add(btnCoastalAugmtation, strings[10]);
		btnCoastalAugmtation.addActionListener((e) -> {
			ModeSettingsDialog.showPatchDialog(SwingUtilities.getWindowAncestor(DeviceDemoPanel.this), DemoType.AUGMENT, false);
		});
		
		/*
		 * disable the augmentation demo
		 */
		label_1.setEnabled(false);
		btnCoastalAugmtation.setEnabled(false);
		
		/*
		 * grey out if there is no device
		 */
		if(devices.isEmpty()) {
			ComponentStyler.setEnabledRecursively(buttonPanel, false);
		}
	}

	private static final String[] strings;

	/*
	 * decode the string table
	 */
	static {
		String[] strs = new String[31];
		int strpos = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		int xorMask = 70;
		boolean lastPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] streamBuf = data.substring(position, position + partLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 102;
					break;
				case 4:
					key = 70;
					break;
				case 5:
					key = 75;
					break;
				default:
					key = 32;
					break;
				}
				streamBuf[i] = (char) (streamBuf[i] ^ (xorMask ^ key));
				i++;
			} while (i < streamBuf.length);
			
			strs[strpos++] = new String(streamBuf).intern();
			
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			data = "";
			dataLength = "".length();
			partLength = '\u0006';
			position = -1;
			xorMask = 106;
		}
		strings = strs;
	}

}
