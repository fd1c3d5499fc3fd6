package unnamed;

/** The render options of the 3D view's point renderer that {@link RenderSettingsHandler} reads and sets. */
public enum RenderOption implements EntrySource {
	METHOD, WALK_METHOD, OLD_SORT, RANGE_START, RANGE_END, OVERLAP, INFLATE, GO_BEHIND, BY_TAN, MAX_POINTS, HISTO_POINTS,
	HISTO_SPIKES, HISTO, FREEZE_UPDATE, SHOW_FRUSTUM, SHOW_BB, COLORIZE_NODES, PERF;

	/** @return the option the key is, or null for another key */
	public static RenderOption fromKey(EntrySource key) {
		return key instanceof RenderOption option ? option : null;
	}
}
