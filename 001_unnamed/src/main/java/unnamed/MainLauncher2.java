package unnamed;

/** Opens a {@link WaypointFrame} on the default route of a new session. */
class MainLauncher2 implements Runnable {
	@Override
	public void run() {
		new WaypointFrame(new Project3(null), null).setVisible(true);
	}
}
