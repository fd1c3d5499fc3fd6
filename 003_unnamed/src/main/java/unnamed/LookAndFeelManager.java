package unnamed;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.fast.FastLookAndFeel;
import com.jtattoo.plaf.graphite.GraphiteLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.noire.NoireLookAndFeel;
import com.jtattoo.plaf.texture.TextureLookAndFeel;

import java.awt.Color;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

/**
 * The Class LookAndFeelManager.
 * <p>
 * This class manages the application switching between Java's main look and feels.
 * </p>
 */

public class LookAndFeelManager {

	private final static String stringTable[];

	static {
		final String table[] = new String[36];
		int count = 0;

		// first packed block, decoded with key 88
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 2;
		int pos = -1;
		while (true) {
			pos++;
			if (packed.isEmpty()) break;
			table[count++] = decode(packed.substring(pos, pos + chunkLength), 88);
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}

		// second packed block, decoded with key 125
		packed = "";
		packedLength = packed.length();
		chunkLength = 7;
		pos = -1;
		while (true) {
			pos++;
			if (packed.isEmpty()) break;
			table[count++] = decode(packed.substring(pos, pos + chunkLength), 125);
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}

		stringTable = table;
	}

	/**
	 * Decodes one chunk of the packed string table.
	 *
	 * @param chunk the encoded chunk
	 * @param key the key of the block the chunk belongs to
	 * @return the decoded, interned string
	 */
	private static String decode(final String chunk, final int key) {
		char chars[] = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0 :
					mask = 31;
					break;
				case 1 :
					mask = 44;
					break;
				case 2 :
					mask = 3;
					break;
				case 3 :
					mask = 10;
					break;
				case 4 :
					mask = 12;
					break;
				case 5 :
					mask = 113;
					break;
				default :
					mask = 21;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static final String themeKey = stringTable[25];

	/** The list of possible look and feels. */
	public final static String[] lookAndFeelNames = new String[] {
		LookAndFeelType.AERO.getName(), LookAndFeelType.FAST.getName(), LookAndFeelType.MCWIN.getName(),
		LookAndFeelType.ALUMINIUM.getName(), LookAndFeelType.GRAPHITE.getName(), LookAndFeelType.HIFI.getName(),
		LookAndFeelType.NOIRE.getName(), LookAndFeelType.TEXTURE.getName(), LookAndFeelType.NIMBUS.getName()
	};

	/** The list of possible look and feels classes. */
	public final static String[] lookAndFeelClassNames = new String[] {
		LookAndFeelType.AERO.getClassName(), LookAndFeelType.FAST.getClassName(), LookAndFeelType.MCWIN.getClassName(),
		LookAndFeelType.ALUMINIUM.getClassName(), LookAndFeelType.GRAPHITE.getClassName(), LookAndFeelType.HIFI.getClassName(),
		LookAndFeelType.NOIRE.getClassName(), LookAndFeelType.TEXTURE.getClassName(), LookAndFeelType.NIMBUS.getClassName()
	};

	/**
	 * Create a new Properties object.
	 *
	 * @return the properties
	 */
	private static Properties createProperties() {
		return new Properties();
	}

	/**
	 * Return the current theme name being used.
	 *
	 * @return the theme name
	 */
	public static String getThemeName() {
		if("".equals(overrideThemeName)) {
			return getCurrentThemeName();
		}
		return overrideThemeName;
	}

	/** The name of the look and feel currently being used - initialised with value aluminium */
	public static String currentThemeName = LookAndFeelType.ALUMINIUM.getName();

	/** Holds a value (optional) that can override the currentThemeName if needed */
	private static String overrideThemeName = "";

	/**
	 * Return the current theme name being used.
	 *
	 * @return the theme name
	 */
	private static String getCurrentThemeName() {
		return currentThemeName;
	}

	/**
	 * Sets the look and feel to the one specified.
	 *
	 * @param lookAndFeelName the look and feel to set
	 */
	public static void setLookAndFeelByName(final String lookAndFeelName) {
		boolean test = SettingsDialog.isDebugEnabled();
		int index = 0;
		for (String n : lookAndFeelNames) {
			if (n.equals(lookAndFeelName)) {
				if (applyLookAndFeelByIndex(index)) {
					if( AppLog.logger == null ) {
						return;
					}
					AppLog.logger.info(Messages.get(stringTable[2]) + lookAndFeelName);
					if( test ) {
						return;
					}
				}
				if( AppLog.logger != null ) AppLog.logger.error(Messages.get(stringTable[29]) + lookAndFeelName);
				return;
			}
			++index;
		}

		index = 0;
		for (String c : lookAndFeelClassNames) {
			if (c.equals(lookAndFeelName)) {
				if (applyLookAndFeelByIndex(index)) {
					if( AppLog.logger != null ) {
						AppLog.logger.info(Messages.get(stringTable[10]) + lookAndFeelName);
						if( test ) {
							return;
						}
					}
					if( AppLog.logger != null ) AppLog.logger.error(Messages.get(stringTable[12]) + lookAndFeelName);
				}
				return;
			}
			++index;
		}
	}

	/**
	 * Apply the look and feel by its index in the list of look and feel names.
	 *
	 * @param lookAndFeelIndex the index of the look and feel
	 * @return true if operation was successful
	 */
	public static boolean applyLookAndFeelByIndex(final int lookAndFeelIndex) {
		return applyLookAndFeel(LookAndFeelType.fromIndex(lookAndFeelIndex));
	}

	/**
	 * Sets the look and feel to the one specified.
	 *
	 * @param lookAndFeel the look and feel enumeration constant
	 * @return true, if successful
	 */
	public static boolean applyLookAndFeel(final LookAndFeelType lookAndFeel) {
		boolean success = true;

		try {
			Properties props = createProperties();
			props.put(stringTable[22], stringTable[30]);
			props.put(stringTable[26], "");
			props.put(stringTable[18], stringTable[35]);
			props.put(stringTable[9], stringTable[0]);
			props.put(stringTable[1], stringTable[0]);
			props.put(stringTable[8], stringTable[5]);
			props.put(stringTable[31], stringTable[15]);
			props.put(stringTable[6], stringTable[0]);
			props.put(stringTable[7], stringTable[19]);
			props.put(stringTable[24], stringTable[34]);
			props.put(stringTable[21], stringTable[19]);
			switch(lookAndFeel) {
				case AERO :
					AeroLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[23]);
					break;
				case ALUMINIUM :
					AluminiumLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[13]);
					break;
				case FAST :
					FastLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[3]);
					break;
				case GRAPHITE :
					GraphiteLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[32]);
					break;
				case HIFI :
					HiFiLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[17]);
					break;
				case MCWIN :
					McWinLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[27]);
					break;
				case NOIRE :
					NoireLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[11]);
					break;
				case TEXTURE :
					TextureLookAndFeel.setTheme(props);
					UIManager.setLookAndFeel(stringTable[20]);
					break;
				case NIMBUS :
					UIManager.setLookAndFeel(stringTable[4]);
					break;
				default :
					success = false;
			}

			ThemeListeners.fireThemeChanged(lookAndFeel.toString());
			currentThemeName = lookAndFeelNames[lookAndFeel.getIndex()];
			AppContext3.forEachInstance(q -> {
				if( (q.getStatus().has(ComponentState.INITIALIZED))) {
					if( q instanceof AppContext3 ) {
						SwingUtilities.updateComponentTreeUI( q.getView().getComponent() );
					}
				}
			});

			UIDefaults defaults = UIManager.getDefaults();

			defaults.put(stringTable[16], stringTable[28]);

			UIManager.put(stringTable[14], new ColorUIResource(255, 247, 200));

			Border bb = BorderFactory.createLineBorder( new Color(76,79,83) );
			UIManager.put(stringTable[33], bb );

			ToolTipManager.sharedInstance().setDismissDelay(15000);
		} catch (Exception e) {
			AppLog.logger.error(e.getMessage());
			AppLog.logger.debug(AppLog.getStackTrace(e));
			success = false;
		}

		return success;
	}

}
