package unnamed;

/** A window that stays active until it is released; the close listener releases both. */
class ReleasableWindow {

	static ReleasableWindow primary;
	static ReleasableWindow secondary;

	private boolean active = true;

	void setActive(boolean active) {
		this.active = active;
	}
}
