/*
 * Holds one intersection as a filter sees it: the object picked, the point hit and the kind of
 * geometry.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;

/**
 * One intersection found by a pick.
 */
public class IsectInfo {

	public final Object source;
	public final Point3d hitPoint;
	public final GeomType geomType;

	public IsectInfo(Object source, Point3d hitPoint, GeomType geomType) {
		this.source = source;
		this.hitPoint = hitPoint;
		this.geomType = geomType;
	}

}
