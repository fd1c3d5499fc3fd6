package unnamed;

import imaging.ProcessType;

/** The size class of a panorama by its height: too low for any process type, or the largest one it fills. */
public enum Resolution {
	LOW, _2K, _8K;

	public static Resolution forHeight(int height) {
		Resolution result = LOW;
		for (ProcessType type : ProcessType.values())
			if (height >= type.getHeight())
				result = values()[type.ordinal() + 1];
		return result;
	}
}
