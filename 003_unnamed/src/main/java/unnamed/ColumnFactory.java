package unnamed;

import javax.swing.SwingConstants;

/**
 * Makes the per-column settings of a table.
 */
public final class ColumnFactory {

	private ColumnFactory() {
	}

	/**
	 * @return the alignment of each column: leading
	 */
	public static PropertyMap createPrimaryMap(String[] columns) {
		PropertyMap map = new PropertyMap();
		for (String column : columns) {
			map.put(column, SwingConstants.LEADING);
		}
		return map;
	}

	/**
	 * @return the threshold of each column: none
	 */
	public static PropertyMap createSecondaryMap(String[] columns) {
		PropertyMap map = new PropertyMap();
		for (String column : columns) {
			map.put(column, 0);
		}
		return map;
	}
}
