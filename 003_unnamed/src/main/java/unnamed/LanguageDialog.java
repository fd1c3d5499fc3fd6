package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Asks for the language of the program on its first run.
 */
public class LanguageDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Whether the user accepted the choice. */
	public boolean accepted = false;

	/** The chosen language's ISO code. */
	public String selectedLanguage;

	/**
	 * @param owner the owner window, or null
	 * @param title the dialog's title, or null
	 * @param language the ISO code of the language chosen first
	 */
	public LanguageDialog(Window owner, String title, String language) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		selectedLanguage = language;
		String[] codes = Locale.getISOLanguages();
		Arrays.sort(codes, Comparator.comparing(code -> new Locale(code).getDisplayLanguage()));
		JComboBox<String> languages = new JComboBox<>(codes);
		languages.setSelectedItem(language);
		languages.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean selected, boolean focus) {
				String name = value == null ? "" : new Locale(value.toString()).getDisplayLanguage();
				return super.getListCellRendererComponent(list, name, index, selected, focus);
			}
		});
		JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(e -> {
			accepted = true;
			selectedLanguage = (String) languages.getSelectedItem();
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(languages, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		addWindowListener(new CloseWindowListener(this));
		pack();
		setLocationRelativeTo(owner);
	}

	/** Closes the dialog without accepting a language. */
	void close() {
		dispose();
	}
}
