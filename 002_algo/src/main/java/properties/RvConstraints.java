package properties;

import net.miginfocom.swing.MigLayout;

/**
 * Layout constraints of the panels of properties.
 */
public class RvConstraints
{
	/** MigLayout constraints: of the layout, of its columns and of its rows */
	public static class Mig
	{
		public final String layout;
		public final String columns;
		public final String rows;

		public Mig(String layout, String columns, String rows)
		{
			this.layout = layout;
			this.columns = columns;
			this.rows = rows;
		}

		public MigLayout construct()
		{
			return new MigLayout(layout, columns, rows);
		}
	}
}
