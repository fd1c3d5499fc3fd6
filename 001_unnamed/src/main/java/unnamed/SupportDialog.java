/*
 * Builds a modal support dialog offering two choices: open a support page, or send a report built
 * from license, build and log data. The constructor stores the comment, then calls initContent,
 * which adds a heading, calls initHeader (initOptions, then initActions) and finally initButtons.
 * Button clicks call copyAndOpen or sendReport. sendReport formats a URL through openUrlWithParams
 * and hands it to the desktop browser. All visible text comes from Messages2 keys or layout
 * strings, read from the static strings table by index.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class SupportDialog extends JDialog {
	private static final long serialVersionUID = 0x1L;
	protected final JPanel contentPanel = new JPanel();
	/**
	 * Read by buildReport as the report's closing section; set by the constructor and public, so
	 * callers may change it before a report is sent.
	 */
	public String comment = "";
	protected final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Holds this dialog so the button lambdas can dispose or hide it.
	 */
	private JDialog dialog;

	/**
	 * Fills the template with the base URL and the two encoded values, in that order, and hands
	 * the result to the default browser.
	 */
	public static void openUrlWithParams(String baseUrl, String params, String text) throws IOException, URISyntaxException {
		String filledUrl = String.format(strings[51], baseUrl, urlEncode(params), urlEncode(text));
		Desktop desktop = Desktop.getDesktop();
		URI uri = new URI(filledUrl);
		desktop.browse(uri);
	}

	private static final String urlEncode(String value) {

		try {
			// The checked UnsupportedEncodingException is rethrown unchecked, so callers only
			// declare the IO and URI exceptions.
			return URLEncoder.encode(value, strings[13]).replace("", strings[24]);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public SupportDialog(final JDialog parent, boolean commercial, String userlog, String comment2, final Helpers lic) {
		super(parent);
		this.setResizable(false);
		this.setType(Type.UTILITY);
		this.setTitle(Messages2.getString(strings[47]));
		this.dialog = this;
		this.setModalityType(ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Stored before initContent runs, so the report built on a later click sees this value.
		this.comment = comment2;
		this.initContent(commercial, userlog, lic);
		// pack runs after all components are added and replaces the size set in initContent;
		// centring comes after pack so it uses the final size.
		this.pack();
		setLocationRelativeTo(parent);
	}
	
	protected void initContent(boolean commercial, String userlog, final Helpers lic) {
		setBounds(100, 100, 672, 425);
		getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, strings[36]);
		// MigLayout places components in the order they are added, so the add order in the init
		// methods fixes the on-screen order.
		this.contentPanel.setLayout(new MigLayout("", strings[54], strings[14]));
		String string = Messages2.getString(strings[26]);
		// Both branches fetch a localized heading; only the key depends on the commercial flag.
		if(!commercial) {
			string = Messages2.getString(strings[11]);
		}
		
		JLabel mntmSupportTheProject = new JLabel(string);
		this.contentPanel.add(mntmSupportTheProject, strings[49]);
		
		// Adds the option rows after the heading label.
		this.initHeader(commercial, userlog, lic);
		
		{
			this.initButtons();
		}
	}
	
	protected void initButtons() {
		JPanel buttonPane = new JPanel();
		// The button pane sits in the content pane's BorderLayout, apart from the MigLayout panel.
		getContentPane().add(buttonPane, strings[25]);
		JButton okButton = new JButton(Messages2.getString(strings[4]));
		okButton.setActionCommand(strings[42]);
		okButton.addActionListener(e -> {
			this.dialog.dispose();
		});
		buttonPane.setLayout(new MigLayout("", strings[41], strings[31]));
		okButton.setIcon(IconLoader.load(strings[6], strings[56], 16));
		buttonPane.add(okButton, strings[27]);
		// Makes Enter trigger the OK button, which only disposes the dialog.
		getRootPane().setDefaultButton(okButton);
	}

	private void initHeader(boolean commercial, String userlog, final Helpers lic) {
		{
			JLabel lblNewLabel = new JLabel(Messages2.getString(strings[35]));
			contentPanel.add(lblNewLabel, strings[9]);
		}
		{
			// Options come before actions, so the support-page row appears above the report row.
			this.initOptions(commercial, lic);
		}

		{
			this.initActions(commercial, userlog, lic);
		}
	}

	protected void initOptions(boolean commercial, final Helpers lic) {
		{
			final JRadioButton rdbtnGithub = new JRadioButton(Messages2.getString(strings[10]));
			// Starts selected; it shares buttonGroup with the radio added in initActions, so at
			// most one of the two is selected.
			rdbtnGithub.setSelected(true);
			this.buttonGroup.add(rdbtnGithub);
			this.contentPanel.add(rdbtnGithub, strings[2]);
		}
		// The URL is fetched once while the dialog is built; the click handler reuses it, but asks
		// lic for the support text again on each click.
		final URL url = lic.getSupportUrl(commercial);
		String t = Messages2.getString(strings[58]);
		String host = url.getHost();
		// The caption joins table pieces around the localized text and the URL's host.
		String title = strings[48]+t+strings[57]+host+strings[3];
		JButton butPrice = new JButton(title);
		butPrice.setVerticalAlignment(SwingConstants.TOP);
		butPrice.addActionListener(e -> {
			copyAndOpen(url, lic.getSupportText(commercial));
		});
		this.contentPanel.add(butPrice, strings[34]);
		
		JLabel paypalDescLabel = new JLabel(Messages2.getString(strings[59]));
		this.contentPanel.add(paypalDescLabel, strings[50]);
		
		JLabel warrantiesLabel = new JLabel(Messages2.getString(strings[55]));
		this.contentPanel.add(warrantiesLabel, strings[8]);
		
		String string = Messages2.getString(strings[46]);
		if(!commercial) {
			string = Messages2.getString(strings[40]);
		}
		
		JLabel butlbl = new JLabel(string);
		this.contentPanel.add(butlbl, strings[60]);
	
		JLabel gihubSourceLabel = new JLabel(Messages2.getString(strings[44]));
		this.contentPanel.add(gihubSourceLabel, strings[19]);
		
		String string2 = Messages2.getString(strings[32]);
		if(!commercial) {
			string2 = Messages2.getString(strings[17]);
		}	
		
		JLabel programIsFreeLabel = new JLabel(string2);
		this.contentPanel.add(programIsFreeLabel, strings[29]);
	}
	
	protected void copyAndOpen(URL url, String comment) {
		// The clipboard is filled before any browser check, so the text is copied even when no
		// browser can be opened.
		StringSelection stringSelection = new StringSelection(comment);
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		clpbrd.setContents(stringSelection, null);
		try {
			{
				URI u = url.toURI();
				Desktop desktop = null;
				if (Desktop.isDesktopSupported()) {
					desktop = Desktop.getDesktop();
				}
				// With no desktop or no BROWSE support the method returns without logging, and the
				// dialog stays visible.
				if (desktop == null)
					return;
				if (!desktop.isSupported(Desktop.Action.BROWSE))
					return;
				desktop.browse(u);
				// Hides the dialog instead of disposing it, and only after browse returned without
				// an exception.
				this.dialog.setVisible(false);
			}
		} catch (Exception e) {
			// Covers toURI syntax errors and browse failures; each is logged with a prefix from
			// the table.
			AppLog.logger.error(strings[43] + e.getMessage());
		}
	}
	
	protected void initActions(boolean commercial, String userlog, final Helpers lic) {
		JRadioButton rdbtnNewRadioButton;
		{
			rdbtnNewRadioButton = new JRadioButton(Messages2.getString(strings[38]));
			
			buttonGroup.add(rdbtnNewRadioButton);
			contentPanel.add(rdbtnNewRadioButton, strings[45]);
		}
		{
			String sendingInfoLabel = Messages2.getString(strings[22]);
			JLabel lblNewLabel = new JLabel(sendingInfoLabel);
			contentPanel.add(lblNewLabel, strings[7]);
		}
		{
			String string = Messages2.getString(strings[39]);
			if(!commercial) {
				string = Messages2.getString(strings[20]);
			}
			JButton btnsendRegReportTo = new JButton(string);
			btnsendRegReportTo.addActionListener(e -> {
				// The flag, log text and helper are captured when the dialog is built; the report
				// itself is built at click time.
				sendReport(commercial, userlog, lic);
			});
			contentPanel.add(btnsendRegReportTo, strings[33]);
		}
		{
			String sendingReportLabel = Messages2.getString(strings[15]);
			JLabel lblNewLabel_1 = new JLabel(sendingReportLabel);
			contentPanel.add(lblNewLabel_1, strings[30]);
		}
	}

	protected void sendReport(boolean commercial, String userlog, final Helpers lic) {
		// A null result picks the second message key in the commercial case.
		String[] info = Helpers.getLicenseData();
		try {
			String mailTo = strings[1];
			// This local shadows the comment field; it becomes the first encoded URL value, while
			// the field goes into the report body.
			String comment = "";
			if(commercial) {
				// Commercial with license data uses one key; commercial without data and every
				// non-commercial case use the other.
				comment = String.format(Messages2.getString(strings[5]), lic.getProductName());
				if(info == null) {
					comment = String.format(Messages2.getString(strings[12]), lic.getProductName());
				}
			} else {
				comment = String.format(Messages2.getString(strings[12]), lic.getProductName());
			}
			// The report text is built only now, so it reflects the state at the time of the
			// click.
			openUrlWithParams(mailTo, comment, buildReport(commercial, userlog, lic));
		} catch (IOException exc) {
			// Failures are logged and not rethrown, so the dialog stays open.
			AppLog.logger.error(strings[37] + exc.getMessage());
		} catch (URISyntaxException ex) {
			AppLog.logger.error(strings[23] + ex.getMessage());
		}
		
	}
	
	protected String buildReport(boolean commercial, String userlog, final Helpers lic) {
		String[] info = Helpers.getLicenseData();
		StringBuilder strBuff = new StringBuilder();
		// Commercial without license data appends both messages, the first and then the second;
		// non-commercial appends only the second.
		if(commercial) {
			strBuff.append(String.format(Messages2.getString(strings[18]), lic.getProductName()));
			if(info == null) {
				strBuff.append(String.format(Messages2.getString(strings[28]), lic.getProductName()));
			}
		} else {
			strBuff.append(String.format(Messages2.getString(strings[28]), lic.getProductName()));
		}
		strBuff.append(strings[21]);
		{
			// The sections follow a fixed order: build description and timestamp, then summary,
			// details, user log and comment, each followed by the same separator.
			strBuff.append(strings[0]);
			strBuff.append(BuildInfo.getDescription());
			strBuff.append("");
			strBuff.append(BuildInfo.getTimestamp());
			strBuff.append(strings[52]);
			strBuff.append(lic.getSummary());
			strBuff.append(strings[52]);
			strBuff.append(lic.getDetails());
			strBuff.append(strings[52]);
			strBuff.append(strings[16]);
			strBuff.append(userlog);
			strBuff.append(strings[52]);
			strBuff.append(strings[53]);
			strBuff.append(comment);			
			strBuff.append(strings[52]);
		}
		return strBuff.toString();
	}

	private static final String[] strings;
	// Decodes the string table: two encoded blocks of length-prefixed chunks, each with its own key.
	static {
		// Sixty-one slots; n runs on across both blocks, so the second block's entries follow the
		// first's.
		String[] ss = (new String[61]);
		int n = 0;
		String string = "";
		
		int m = string.length();
		char c2 = (char)19;
		int n2 = -1;
		while (true) {
			// Each chunk is the c2 characters after the current position; the character just past
			// it gives the next chunk's length, and the loop ends when the position reaches m.
			ss[n++] = decodeChunk(string.substring(++n2, n2 + c2), 32);
			if ((n2 += c2) < m) {
				c2 = string.charAt(n2);
				continue;
			}
			break;
		}
		string = "";
		m = "".length(); 
		c2 = (char)36;
		n2 = -1;
		while (true) {
			// Same walk as the first block, but with starting length 36 and key 40.
			ss[n++] = decodeChunk(string.substring(++n2, n2 + c2), 40);
			if ((n2 += c2) < m) {
				c2 = string.charAt(n2);
				continue;
			}
			break;
		}
		strings = ss;
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			// The mask cycles through seven values by index; for example index 8 gives 8 % 7 = 1,
			// so mask 102, and with key 32 each such char is XORed with 32 ^ 102 = 70.
			switch (index % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 91;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes equal table entries share one String instance.
		return new String(chars).intern();
	}

	
}
