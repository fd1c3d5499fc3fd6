package unnamed;

import javax.swing.JTextArea;

/** A text area that a long job writes its log to, line after line, showing the last. */
public class LogArea extends JTextArea
{
	public void addLine(String line)
	{
		append(line + "\n");
		setCaretPosition(getDocument().getLength());
	}

	/** @param replace whether the line takes the place of the last one when that one ended in a carriage return */
	public void addLine(String line, boolean replace)
	{
		String text = getText();
		int end = text.length() - 1;
		if (replace && text.endsWith("\r\n"))
			replaceRange("", text.lastIndexOf('\n', end - 2) + 1, text.length());
		addLine(line);
	}
}
