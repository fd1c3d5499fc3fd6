/*
 * Collects the three MigLayout constraint strings through chainable setters and makes a new
 * MigLayout from them on each build call; parts never set stay empty strings.
 */
package unnamed;

import net.miginfocom.swing.MigLayout;

/** The layout, column and row constraints of a panel's MigLayout. */
public class ItemStyle
{
	private String layout = "";
	private String columns = "";
	private String rows = "";

	public ItemStyle()
	{
	}

	public ItemStyle(String layout, String columns, String rows)
	{
		this.layout = layout;
		this.columns = columns;
		this.rows = rows;
	}

	public ItemStyle layout(String constraints)
	{
		layout = constraints;
		return this;
	}

	public ItemStyle columns(String constraints)
	{
		columns = constraints;
		return this;
	}

	public ItemStyle rows(String constraints)
	{
		rows = constraints;
		return this;
	}

	/**
	 * columnConstraints, rowConstraints and the no-argument layout() only forward to columns, rows
	 * and build, so both names of each act alike.
	 */
	public ItemStyle columnConstraints(String constraints)
	{
		return columns(constraints);
	}

	public ItemStyle rowConstraints(String constraints)
	{
		return rows(constraints);
	}

	public MigLayout layout()
	{
		return build();
	}

	public MigLayout build()
	{
		return new MigLayout(layout, columns, rows);
	}
}
