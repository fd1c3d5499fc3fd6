package geometry;

/** A position that can be placed on a plan: its x and y coordinates. */
public interface Polyline {

    double getX();

    double getY();
}
