package unnamed;

/** How far a change of a group is told: to the group's own views or to the whole program. */
public enum ChangeScope {
	locally, globally
}
