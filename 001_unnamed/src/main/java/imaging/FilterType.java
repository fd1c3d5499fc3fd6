package imaging;

/** How points or shapes are filtered when drawn or picked. */
public enum FilterType {
	STANDARD, pickableFilterPointQuality, octreeFilterPointQuality
}
