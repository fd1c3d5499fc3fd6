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

public class LookAndFeelManager {
	
	private static Properties newProperties() {
		return new Properties();
	}
	
	public static String getThemeName() {
		if("".equals(overrideTheme))
			return getActiveTheme();
		else
			return overrideTheme;
	}
	
	private static String getActiveTheme() {
		return currentTheme;
	}
	
	public static void setTheme(String themeName) {
		
		int index = 0;
		
		for(String theme : themeNames) {
			
			if(theme.equals(themeName)) {
				
				if(applyThemeIndex(index)) {
					
					if(AppLog.logger == null)
						return;
					
					AppLog.logger.info(Messages2.translate(strings[13]) + themeName);
				}
				else if(AppLog.logger != null)
					AppLog.logger.error(Messages2.translate(strings[25]) + themeName);
				return;
			}
			index++;
		}
		
		index = 0;
		
		for(String theme : themeClassNames) {
			
			if(theme.equals(themeName)) {
				
				if(applyThemeIndex(index)) {
					
					if(AppLog.logger != null)
						AppLog.logger.info(Messages2.translate(strings[2]) + themeName);
				}
				else if(AppLog.logger != null)
					AppLog.logger.error(Messages2.translate(strings[26]) + themeName);
				return;
			}
			index++;
		}
	}
	
	public static boolean applyThemeIndex(int index) {
		
		return applyTheme(LookAndFeelType.fromIndex(index));
	}
	
	public static boolean applyTheme(LookAndFeelType theme) {
		
		boolean result = true;
		Properties properties = newProperties();
		
		try {
			
			properties.put(strings[8], strings[32]);
			properties.put(strings[12], "");
			properties.put(strings[33], strings[35]);
			properties.put(strings[19], strings[20]);
			properties.put(strings[3], strings[20]);
			properties.put(strings[28], strings[4]);
			properties.put(strings[24], strings[0]);
			properties.put(strings[29], strings[20]);
			properties.put(strings[14], strings[7]);
			properties.put(strings[17], strings[30]);
			properties.put(strings[27], strings[7]);
			
			switch(theme) {
				case AERO:
					AeroLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[5]);
					break;
				case FAST:
					FastLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[6]);
					break;
				case MCWIN:
					McWinLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[16]);
					break;
				case ALUMINIUM:
					AluminiumLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[34]);
					break;
				case GRAPHITE:
					GraphiteLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[10]);
					break;
				case HIFI:
					HiFiLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[21]);
					break;
				case NOIRE:
					NoireLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[31]);
					break;
				case TEXTURE:
					TextureLookAndFeel.setTheme(properties);
					UIManager.setLookAndFeel(strings[11]);
					break;
				case NIMBUS:
					UIManager.setLookAndFeel(strings[1]);
					break;
				default:
					result = false;
					break;
			}
			
			AppPaths2.setName(theme.toString());
			
			currentTheme = themeNames[theme.index()];
			AppContext2.forEach(appContext -> {
				if(appContext.getState().isAtLeast(LifecycleState.INITIALIZED)) {
					if(appContext instanceof AppContext2 appContext2)
						SwingUtilities.updateComponentTreeUI(appContext2.getPanel().getComponent());
				}
			});
			
			UIDefaults defaults = UIManager.getDefaults();
			defaults.put(strings[15], strings[9]);
			UIManager.put(strings[18], new ColorUIResource(255, 247, 200));
			Border border = BorderFactory.createLineBorder(new Color(76, 79, 83));
			UIManager.put(strings[22], border);
			ToolTipManager.sharedInstance().setDismissDelay(15000);
		}
		catch(Exception exception) {
			
			AppLog.logger.error(exception.getMessage());
			AppLog.logger.debug(AppLog.stackTrace(exception));
			result = false;
		}
		
		return result;
	}
	
	private static final String defaultThemeName;
	public static final String[] themeNames;
	public static final String[] themeClassNames;
	public static String currentTheme;
	private static String overrideTheme;
	
	private static final String[] strings;
	static {
		String[] decoded = new String[36];
		
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0003';
		int position = -1;
		int base = 114;
		boolean lastBlock = false;
		
		// two encoded blocks of length-prefixed parts, each char masked with the block base and a 7-entry key
		for(;;) {
			
			String part = encoded.substring(++position, position + partLength);
			char[] array = part.toCharArray();
			int charIndex = 0;
			
			do {
				
				final char strChar = array[charIndex];
				int key;
				
				switch(charIndex % 7) {
					
					case 0:
						key = 112;
						break;
					
					case 1:
						key = 23;
						break;
					
					case 2:
						key = 48;
						break;
					
					case 3:
						key = 108;
						break;
					
					case 4:
						key = 88;
						break;
					
					case 5:
						key = 126;
						break;
					
					default:
						key = 49;
						break;
				}
				array[charIndex] = (char)(strChar ^ (base ^ key));
				++charIndex;
			}
			while(charIndex < array.length);
			
			decoded[decodedCount++] = new String(array).intern();
			position += partLength;
			if(position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if(lastBlock)
				break;
			
			encoded = "";
			encodedLength = "".length();
			partLength = '/';
			position = -1;
			base = 112;
			lastBlock = true;
		}
		
		strings = decoded;
		defaultThemeName = strings[23];
		themeNames = new String[] {
				LookAndFeelType.AERO.displayName(),
				LookAndFeelType.FAST.displayName(),
				LookAndFeelType.MCWIN.displayName(),
				LookAndFeelType.ALUMINIUM.displayName(),
				LookAndFeelType.GRAPHITE.displayName(),
				LookAndFeelType.HIFI.displayName(),
				LookAndFeelType.NOIRE.displayName(),
				LookAndFeelType.TEXTURE.displayName(),
				LookAndFeelType.NIMBUS.displayName()
		};
		
		themeClassNames = new String[] {
				LookAndFeelType.AERO.className(),
				LookAndFeelType.FAST.className(),
				LookAndFeelType.MCWIN.className(),
				LookAndFeelType.ALUMINIUM.className(),
				LookAndFeelType.GRAPHITE.className(),
				LookAndFeelType.HIFI.className(),
				LookAndFeelType.NOIRE.className(),
				LookAndFeelType.TEXTURE.className(),
				LookAndFeelType.NIMBUS.className()
		};
		currentTheme = LookAndFeelType.ALUMINIUM.displayName();
		overrideTheme = "";
	}
}
