package unnamed;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Base class for all the tabs to extend
 *
 */
public class BaseTabFrame extends JFrame implements KeyHandler, MouseListener {

	protected JPanel contentPanel;

	protected Application context = null;

	protected JPanel topPanel = new JPanel();

	protected JPanel middlePanel = new JPanel();

	protected JPanel bottomPanel = new JPanel();
	
	public static final byte TOP_PANEL_FLAG = 0x1;
	
	public static final byte MIDDLE_PANEL_FLAG = 0x2;
	
	public static final byte BOTTOM_PANEL_FLAG = 0x4;

	protected byte panelFlags = 0x0;
	
	protected JButton okButton;

    protected JButton cancelButton;

    private static String sharedText;
	
	public static void main(String[] args) {
		EventQueue.invokeLater(new AppStarter());
	}
	
	public Application getContext() {
    	return context;
    }

	public JPanel getTopPanel() {
    	return topPanel;
    }

    public JPanel getMiddlePanel() {
    	return middlePanel;
    }

    public JPanel getBottomPanel() {
    	return bottomPanel;
    }
    
    protected boolean hasFlag(byte flag) {
    	return (panelFlags & flag) != 0x0;
    }

    public BaseTabFrame(String title, byte panelFlags) {
    	//builds the frame
    	setTitle(title);
    	setBounds(100, 100, 450, 300);
    	setPreferredSize(new Dimension(700, 700));
    	
    	this.panelFlags = panelFlags;
    	
    	//listens for window focus changes
    	installFocusListener();
	}
	
    //used by tabs to set up panels based on their flag
	public void initLayout() {
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", labels[8], labels[1]));
		
		if(hasFlag(TOP_PANEL_FLAG)) {
			initTopPanel();
		}
		
		if(hasFlag(MIDDLE_PANEL_FLAG)) {
			initMiddlePanel();
		}
		
		if(hasFlag(BOTTOM_PANEL_FLAG)) {
			initBottomPanel();
		}
	}
	
	protected void initTopPanel() {
		topPanel.setLayout(new MigLayout("", labels[5], labels[19]));
		contentPanel.add(topPanel, labels[22]);
		onTopPanelReady();
	}
	
	protected void onTopPanelReady() {
		
	}
	
	protected void initMiddlePanel() {
		middlePanel.setLayout(new MigLayout("", labels[5], labels[14]));
		contentPanel.add(middlePanel, labels[17]);
		onMiddlePanelReady();
	}
	
	protected void onMiddlePanelReady() {
		
	}
	
	protected void initBottomPanel() {
		bottomPanel.setLayout(new MigLayout("", labels[11], labels[21]));
		contentPanel.add(bottomPanel, labels[0]);
		initBottomButtons();
		addToggleButton();
	}
	
	protected void initBottomButtons() {
		addOkButton();
		addCancelButton();
	}

	private void addOkButton() {
		okButton = new JButton(labels[10]);
		okButton.addActionListener(e -> {
			onOkPressed();
			this.setVisible(false);
		});
		bottomPanel.add(okButton, labels[18]);
	}
	
	protected void onOkPressed() {
		
	}

    protected void addCancelButton() {
      cancelButton = new JButton(labels[3]);
      cancelButton.addActionListener(e -> {
    	  onCancelPressed();
    	  this.setVisible(false);
      });
      bottomPanel.add(cancelButton, labels[20]);
    }
    
    protected void onCancelPressed() {
    	
    }

    private void addToggleButton() {
    	ButtonText msg = new ButtonText(null, buildTitle());
		JButton toggleButton = ButtonFactory.a(
				null, 
				labels[15], 
				labels[15], 
				labels[15], 
				labels[15],
				labels[9],
				null,
				new ToggleAction(this, ""),
				msg,
				32);
		toggleButton.setSelected(false);
		bottomPanel.add(toggleButton, labels[4]);
    }
    
    public String buildTitle() {
		String title = labels[7];
		String result = labels[12] + labels[6];
		if(title != null) {
			result = result + labels[13] + title + labels[16];
		}
		return result + labels[2];
	}
    
    private void installFocusListener() {
    	addWindowFocusListener(new FocusRequester(this));
    }

	@Override
	public boolean consumeKey(KeyEvent e) {
		switch(e.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			return true;
		default:
			return true;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
	public static void setSharedText(String sharedText) {
		BaseTabFrame.sharedText = sharedText;
	}

	public static String getSharedText() {
		return sharedText;
	}

	private static final String[] labels;

	// decodes the encoded string table, stored in two blocks
	static {
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		setSharedText(null);
		char partLength = '\u001b';
		int position = -1;
		int key = 1;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 81;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0006';
			position = -1;
			key = 100;
			lastBlock = true;
		}
		labels = decoded;
	}
}
