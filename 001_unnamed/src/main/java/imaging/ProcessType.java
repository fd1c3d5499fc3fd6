package imaging;

/** The resolution at which a scan is processed into its all-round (equirectangular) image, twice as wide as high. */
public enum ProcessType {
	_2K("2K", 2048), _8K("8K", 8192);

	/** The resolution used when none is given. */
	public static final ProcessType defaultDim = _2K;

	private final String label;
	private final int width;

	ProcessType(String label, int width) {
		this.label = label;
		this.width = width;
	}

	/** @return the labels of all resolutions, in the order of {@link #values()} */
	public static String[] labels() {
		ProcessType[] types = values();
		String[] labels = new String[types.length];
		for (int i = 0; i < types.length; i++)
			labels[i] = types[i].label;
		return labels;
	}

	public String getLabel() {
		return label;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return width / 2;
	}
}
