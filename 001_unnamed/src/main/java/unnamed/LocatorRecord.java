package unnamed;

/** A locator of a model file: the volume in which the scanned points are kept out of the point cache. */
public class LocatorRecord extends Volume
{
}
