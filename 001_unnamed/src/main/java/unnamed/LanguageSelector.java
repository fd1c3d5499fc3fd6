/*
 * Lists each distinct, non-empty language code of the JVM's available locales in sorted order and
 * shows each entry in its own language; the getter and setter pairs work on the raw code.
 */
package unnamed;

import java.util.Arrays;
import java.util.Locale;

import javax.swing.JComboBox;

/** A combo box of the languages (ISO 639 codes) the program can be shown in, by their own names. */
public class LanguageSelector extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	public LanguageSelector() {
		super(Arrays.stream(Locale.getAvailableLocales()).map(Locale::getLanguage).filter(l -> !l.isEmpty())
				.distinct().sorted().toArray(String[]::new));
		setRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean selected, boolean focus) {
				// For "de" the cell reads "Deutsch": the code goes through Locale.forLanguageTag,
				// and a null value shows as blank.
				String name = value == null ? "" : Locale.forLanguageTag((String) value).getDisplayLanguage(Locale.forLanguageTag((String) value));
				return super.getListCellRendererComponent(list, name, index, selected, focus);
			}
		});
	}

	public String getSelectedLanguage() {
		return (String) getSelectedItem();
	}

	public void setSelectedLanguage(String language) {
		setSelectedItem(language);
	}

	/**
	 * These two only forward to getSelectedLanguage and setSelectedLanguage.
	 */
	public String getLanguage() {
		return getSelectedLanguage();
	}

	public void setLanguage(String language) {
		setSelectedLanguage(language);
	}
}
