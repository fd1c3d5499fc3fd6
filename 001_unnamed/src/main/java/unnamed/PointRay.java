package unnamed;

/**
 * A ray of a measured point: the place its shapes are looked up at (x1, y1, z1) and the point tested against them
 * (x2, y2, z2); the point-cache reader gives the point for both ends.
 */
public record PointRay(double x1, double y1, double z1, double x2, double y2, double z2)
{
}
