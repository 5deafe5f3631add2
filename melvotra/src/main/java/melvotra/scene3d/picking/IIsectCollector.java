package melvotra.scene3d.picking;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.scene3d.geom.IPrimProps;

/**
 * Receives the intersections found along a pick ray, one call per hit.
 */
public interface IIsectCollector {
	
	/** Add a registration for an intersection with geometry that has no meaningful face (index, shape, normal). */
	public void addNonFace(Object obj, Point3d hitPoint, GeomType geomType);
	
	/** Add a registration for an intersection with a finite face. */
	public void addFace(Object obj, Point3d hitPoint, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal, IPrimProps props);
	
	/** Add a registration for an intersection with an infinite face. */
	public void addInfinite(Object obj, Point3d hitPoint, GeomType geomType, IPrimitive prim);
	
	/** Throws CancellationException if the search for further intersections may stop. */
	public void validate() throws CancellationException;

}
