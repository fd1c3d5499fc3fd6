package unnamed;

/** How two search conditions are joined. */
public enum LogicOp
{
	L_AND, L_OR
}
