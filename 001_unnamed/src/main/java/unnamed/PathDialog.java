/*
 * Builds a Swing window that reports the issues of a Report. It shows a message, the report's file
 * name, a scrolling list with one IssuePanel per issue category that has visible issues, and a
 * button that hides the window. The constructor does all the layout and takes labels and layout
 * constraints from the static strings table. It fills the list through addEntries, which filters
 * each category and hands its visible issues to addSection for text formatting. Callers construct
 * the dialog, then call show or take the frame through get.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.util.Strings;

public class PathDialog implements Supplier<JFrame> {
	
	
	final JFrame frame;
	private JPanel contentPanel;
	private JLabel messageLabel;
	private JLabel pathLabel;
	private static final String[] strings;
	
	
	// decodes the string table: two blobs of length-prefixed chunks, each with its own key
	static {
		String[] arrayOfString = new String[18];
		int j = 0;
		String blob = "";
		int blobLength = ""
			.length();
		int chunkLength = '\r';
		int key = 13;
		int pos = -1;
		boolean lastBlob = false;
		while (true) {
			pos++;
			if (blob.isEmpty()) break;
			char[] arrayOfChar1 = blob.substring(pos, pos + chunkLength).toCharArray();
			int length = arrayOfChar1.length;
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character position and is combined with
				// the current blob key before the XOR.
				switch (index % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 3;
					break;
				}
				arrayOfChar1[index] = (char) (arrayOfChar1[index] ^ (key ^ mask));
				index++;
			} while (index < length);
			arrayOfString[j++] = new String(arrayOfChar1).intern();
			// After a chunk, the character that follows it gives the next chunk's length; when a
			// blob runs out the loop moves to the next one.
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = ""
				.length();
			chunkLength = '\u0019';
			key = 82;
			pos = -1;
			lastBlob = true;
		}
		strings = arrayOfString;
	}



	public PathDialog(Component parent, Report list) {
		
		
		int errorCnt = list.getIssueCount();
		// The window title places the issue count between two table entries.
		String str = strings[5]+errorCnt+strings[4];
		
		
		frame = new JFrame(str);
		contentPanel = new JPanel();
		frame.setContentPane(contentPanel);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new MigLayout("", strings[3], strings[17]));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		String sessionKey = MainWindow.getSessionKey();
		JPanel panel = new JPanel();
		String s = strings[12];
		panel.setLayout(new MigLayout("", s, strings[1]));
		contentPanel.add(panel, strings[0]);
		messageLabel = new JLabel(strings[8]);
		panel.add(messageLabel, strings[10]);
		// The label shows only the file name, the tooltip carries the full path, and
		// PathClickListener handles clicks.
		Path lastPart = list.getPath().getFileName();
		pathLabel = new JLabel(strings[14] + lastPart + strings[15]);
		pathLabel.setToolTipText(list.getPath().toString());
		panel.add(pathLabel, strings[7]);
		pathLabel.addMouseListener(new PathClickListener(this, list));
		JPanel groupPanel = new JPanel();
		JScrollPane scroll = new JScrollPane(groupPanel);
		scroll.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollBar scrollBar = scroll.getVerticalScrollBar();
		int currentIncrement = scrollBar.getUnitIncrement();
		// Scrolling the issue list moves ten times the original unit increment, so an increment of
		// 1 becomes 10.
		scrollBar.setUnitIncrement(10 * currentIncrement);
		groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.Y_AXIS));
		int maxError = list.getIssueCount();		 
		String msg = strings[2] + maxError;
		setMessage(msg);
		addEntries(list.getIssueGroup(), groupPanel);
		// Glue after the sections keeps them at the top when they are shorter than the viewport.
		groupPanel.add(Box.createVerticalGlue());
		contentPanel.add(scroll, strings[9]);
		JLabel viewLabel = new JLabel(strings[16]);
		viewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		scroll.setColumnHeaderView(viewLabel);
		JPanel buttonsPanel = new JPanel();
		contentPanel.add(buttonsPanel, strings[13]);
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		buttonsPanel.add(Box.createHorizontalGlue());
		JButton btnNewButton = new JButton(Messages.get(strings[6]));
		btnNewButton.addActionListener(e -> frame.setVisible(false));
		buttonsPanel.add(btnNewButton);
		// pack lays out the components first; setSize then replaces the packed size with one third
		// of the screen width and two thirds of its height, so a 1920x1080 screen gives 640x720.
		frame.pack();
		frame.setLocationRelativeTo(parent);
		frame.setSize(new Dimension(screenSize.width / 3, 2 * screenSize.height / 3));
		// When a diagnostics session is current, the session key is reset to an empty string once
		// the window is built.
		if (Diagnostics.getCurrent() != null) {
			MainWindow.setSessionKey("");
		}

	}

	/**
	 * Makes the frame visible, raises it, repaints it and asks for focus. It can be called again
	 * after the close button, since that button only sets visibility to false.
	 */
	public void show() {
		frame.setVisible(true);
		frame.toFront();
		frame.repaint();
		frame.requestFocus();
	}

	/**
	 * Walks the categories in IssueCategory declaration order and keeps each category's non-hidden
	 * issues in their original order. A section is added only when at least one issue remains, so
	 * empty or fully hidden categories get no panel.
	 */
	private void addEntries(IssueGroup group, JPanel groupPanel) {
		String sessionKey = MainWindow
			.getSessionKey(); 
		IssueCategory[] arrayOfIssueCategory;
		int j = (arrayOfIssueCategory = IssueCategory.values()).length;
		// without a session key the first pass of each loop runs before its bounds check
		boolean checked = sessionKey != null;
		for (int i = 0; !checked || i < j; i++) {
			checked = true;
			IssueCategory cat = arrayOfIssueCategory[i];
			// A null group is logged, and the method returns only when a session key is present.
			if (group == null) {
				AppLog.logger.error(strings[11]);
				if (sessionKey != null)
					return;
			}
			List<Issue> copy = group.getIssues(cat);
			List<Issue> copy2 = new ArrayList<>();
			int cnt = 0;
			Iterator<Issue> iter = copy.iterator();
			Issue issue = null;
			boolean nextChecked = sessionKey != null;
			while (!nextChecked || iter.hasNext()) {
				nextChecked = true;
				issue = iter.next();
				if (!issue.isHidden()) {   // 如果是hidden issue ，就不添加
					cnt++;
					copy2.add(issue);
				}
			}
			if (cnt != 0)
				addSection(groupPanel, cat, cnt, copy2);
		}
	}

	/**
	 * Builds one panel's text: the count first, then each run of adjacent issues that share a key,
	 * written as the key followed by its values. For keys A, A, B with values 1, 2, 3 the text is
	 * count 3, then A with 1 and 2, then B with 3, all in IssuePanel formats. Equal keys that are
	 * not adjacent form separate runs.
	 */
	private void addSection(JPanel panel, IssueCategory cat, int count, List<Issue> copy2) {
		IssuePanel group = new IssuePanel(cat);
		StringBuilder str = new StringBuilder();    //一个字符序列可变的字符串
		String sessionKey = MainWindow.getSessionKey();
		
		List<Integer> values = new ArrayList<>();    
		String lastExName = "";
		str.append(IssuePanel.formatCount(count));
		Iterator<Issue> iter2 = copy2.iterator();
		// without a session key the first pass runs before the hasNext check
		boolean checked = sessionKey != null;
		while (!checked || iter2.hasNext()) {
			checked = true;
			Issue issuex = iter2.next();
			
			// A change of key flushes the previous run; the empty check stops the first issue from
			// flushing a run that does not exist yet.
			if ((!Strings.isEmpty(lastExName))
					&& ((
							!lastExName
									.equals(issuex.getKey()))))
				{
				if (Strings.isNotEmpty(lastExName)) {
					str.append(IssuePanel.formatKey(lastExName));
					str.append(IssuePanel.formatValues(values));
				}
				values.clear();
			}
			values.add(issuex.getValue());
			lastExName = issuex.getKey();
		}
		// The final run is never flushed inside the loop, so it is appended here.
		str.append(IssuePanel.formatKey(lastExName));
		str.append(IssuePanel.formatValues(values));
		group.setContent(str.toString());
		panel.add(group);
	}

	public void setMessage(String text) {
		setMessages(new String[] { text });
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	/**
	 * Puts a newline after every message, including the last, and sets the result as the label
	 * text.
	 */
	public void setMessages(String[] messages) {
		String sessionKey = 
				
				MainWindow.getSessionKey();
		StringBuilder sb = new StringBuilder("");
		int j = messages.length;
		// without a session key the first pass runs before the bounds check
		boolean checked = sessionKey != null;
		for (int i = 0; !checked || i < j; i++) {
			checked = true;
			String line = messages[i];
			sb.append(line + "\n");
		}
		messageLabel.setText(sb.toString());
		messageLabel.repaint();
	}

	/**
	 * Supplier view of the dialog, which returns the same frame on every call.
	 */
	@Override
	public JFrame get() {
		return frame;
	}
}
