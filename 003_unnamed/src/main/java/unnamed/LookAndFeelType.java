/*
 * Pairs each look and feel the program offers with its class, so a list position or a name maps to
 * a constant and its class name.
 */
package unnamed;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.fast.FastLookAndFeel;
import com.jtattoo.plaf.graphite.GraphiteLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.noire.NoireLookAndFeel;
import com.jtattoo.plaf.texture.TextureLookAndFeel;

/**
 * The look and feels the program offers, in the order of the theme lists.
 */
public enum LookAndFeelType {
	/**
	 * Declaration order is the index that fromIndex and getIndex use, so reordering or inserting a
	 * constant shifts every stored index.
	 */
	AERO(AeroLookAndFeel.class), FAST(FastLookAndFeel.class), MCWIN(McWinLookAndFeel.class),
	ALUMINIUM(AluminiumLookAndFeel.class), GRAPHITE(GraphiteLookAndFeel.class), HIFI(HiFiLookAndFeel.class),
	NOIRE(NoireLookAndFeel.class), TEXTURE(TextureLookAndFeel.class), NIMBUS(NimbusLookAndFeel.class);

	private final Class<?> type;

	LookAndFeelType(Class<?> type) {
		this.type = type;
	}

	/**
	 * An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public static LookAndFeelType fromIndex(int index) {
		return values()[index];
	}

	public int getIndex() {
		return ordinal();
	}

	/**
	 * Keeps the first letter and lowercases the rest, so HIFI gives Hifi.
	 */
	public String getName() {
		return name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ROOT);
	}

	public String getClassName() {
		return type.getName();
	}
}
