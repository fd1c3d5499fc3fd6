package util.components;

import properties.RvConstraints;

/**
 * Layouts shared by the panels of properties.
 */
public class RvUtilComponent
{
	/** A label, then the component that fills the rest of the row */
	public static RvConstraints.Mig getMigLabel()
	{
		return new RvConstraints.Mig("fillx, ins 0", "[][grow,fill]", "[]");
	}

	/** Two fields side by side */
	public static RvConstraints.Mig getTwoSideBySideInterior()
	{
		return new RvConstraints.Mig("fillx, ins 0, wrap 2", "[grow,fill][grow,fill]", "[]");
	}
}
