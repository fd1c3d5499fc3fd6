package unnamed;

/** Turns a plug-in's class reference into the binary name a class loader takes. */
public class ClassNames {

	/** "com/x/Plugin.class" or " com.x.Plugin " gives "com.x.Plugin". */
	public static String resolve(String name) {
		String n = name.trim();
		if (n.endsWith(".class"))
			n = n.substring(0, n.length() - ".class".length());
		return n.replace('/', '.');
	}
}
