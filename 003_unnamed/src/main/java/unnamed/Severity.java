package unnamed;

import javax.swing.JOptionPane;

/**
 * The kind of a message shown to the user, with its option pane message type.
 */
public enum Severity {
	ERROR(JOptionPane.ERROR_MESSAGE), WARNING(JOptionPane.WARNING_MESSAGE), QUESTION(JOptionPane.QUESTION_MESSAGE);

	private final int messageType;

	Severity(int messageType) {
		this.messageType = messageType;
	}

	/** @return the code of the severity in logs: its message type */
	public int getCode() {
		return messageType;
	}

	public int getMessageType() {
		return messageType;
	}
}
