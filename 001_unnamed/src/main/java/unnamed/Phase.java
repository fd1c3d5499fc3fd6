package unnamed;

/** The step a detection run is in. */
public enum Phase
{
	DETECT, PROPAG, TEXTURING
}
