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
}
