package ui.edition;

/**
 * The edition of items in the views: the actions that their manipulator offers.
 */
public class RvEditMode
{
	/** Moves along one axis */
	public enum ActionType
	{
		TRANSLATE_X,
		TRANSLATE_Y,
		TRANSLATE_Z
	}

	/** The actions of a manipulator that only moves its item */
	public static final ActionType[] MANIPULATOR_TRANSLATE_ACTIONS = {ActionType.TRANSLATE_X, ActionType.TRANSLATE_Y, ActionType.TRANSLATE_Z};
}
