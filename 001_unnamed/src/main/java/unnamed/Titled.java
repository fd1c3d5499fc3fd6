/*
 * Gettable and settable title; asSelf returns the receiver unchanged.
 */
package unnamed;

public interface Titled {
	String getTitle();

	void setTitle(String title);

	default Titled asSelf() { return this; }
}
