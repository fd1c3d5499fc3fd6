package unnamed;

import javax.swing.JDialog;

/**
 * The offline activation dialog for a licence of the Cryptlex system, which asks for the same data.
 */
public class CryptlexSupportDialog extends SupportDialog {

	private static final long serialVersionUID = 1L;

	public CryptlexSupportDialog(JDialog parent, boolean activate, String host, String reference, LicenceSettings settings) {
		super(parent, activate, host, reference, settings);
	}
}
