package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector4d;

/**
 * A convex region bounded by planes (a, b, c, d); a point lies inside when a*x + b*y + c*z + d <= 0
 * for every plane, so each normal (a, b, c) points out.
 */
public class ConvexHull {

	/**
	 * The array as passed, not copied. With no planes every point is inside.
	 */
	public final Vector4d[] planes;

	public ConvexHull(Vector4d... planes) {
		this.planes = planes;
	}

	public boolean contains(Point3d p) {
		// A point exactly on a plane gives 0 and counts as inside.
		for (Vector4d plane : this.planes)
			if (plane.x * p.x + plane.y * p.y + plane.z * p.z + plane.w > 0)
				return false;
		return true;
	}

}
