package unnamed;

/** Tool tip texts. */
public class Tooltips {

	/** Name and version of a package. */
	public static String describe(AppInfo info) {
		return info.getName() + " " + info.getVersion();
	}
}
