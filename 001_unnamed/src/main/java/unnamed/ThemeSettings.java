package unnamed;

public interface ThemeSettings extends Titled {
	int getWidth();
	int getHeight();
	boolean isVisible();

	void setWidth(int argWidth);
	void setHeight(int argHeight);
	void setVisible(boolean argVisible);

	/** @return the preset with the same values, or this brush when none has them. */
	ThemeSettings findMatchingPreset();
}
