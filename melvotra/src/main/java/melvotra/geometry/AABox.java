package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * Axis-aligned box.
 */
public class AABox implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Point3d d_min;
	private final Point3d d_max;

	/**
	 * The smallest box holding every point; at least one point is needed.
	 */
	public AABox(Point3d... points) {
		// Both corners start as copies of the first point, so the bounds never take in a stray
		// origin. An empty array throws ArrayIndexOutOfBoundsException.
		d_min = new Point3d(points[0]);
		d_max = new Point3d(points[0]);
		for (Point3d p : points) {
			d_min.set(Math.min(d_min.x, p.x), Math.min(d_min.y, p.y), Math.min(d_min.z, p.z));
			d_max.set(Math.max(d_max.x, p.x), Math.max(d_max.y, p.y), Math.max(d_max.z, p.z));
		}
	}

	/** The corner itself, not a copy. */
	public Point3d getMin() { return d_min; }

	/** The corner itself, not a copy. */
	public Point3d getMax() { return d_max; }

	/**
	 * A new point halfway between the corners, e.g. (0,0,0) and (1,1,2) give (0.5,0.5,1).
	 */
	public Point3d getCenter() {
		Point3d c = new Point3d();
		c.interpolate(d_min, d_max, 0.5);
		return c;
	}

}
