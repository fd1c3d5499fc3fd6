package unnamed;

/** The line from a scanner's position (x1, y1, z1) to a point it measured (x2, y2, z2). */
public record PointRay(double x1, double y1, double z1, double x2, double y2, double z2)
{
}
