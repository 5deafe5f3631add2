package melvotra.geometry.objs;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.picking.GeomType;

/**
 * Receives the intersections a geometry finds along a ray, faces by their primitive index.
 */
public interface IIsectCollector {

	public void addNonFace(Object obj, Point3d hitPoint, GeomType geomType);

	/**
	 * Neither supplier is run unless the collector asks, so a hit it discards costs nothing more.
	 */
	public void addFace(Object obj, Point3d hitPoint, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal);

	/**
	 * Here the primitive is handed over directly, not through a supplier.
	 */
	public void addInfinite(Object obj, Point3d hitPoint, GeomType geomType, IPrimitive prim);

	/** Throws CancellationException if the search for further intersections may stop. */
	public void validate() throws CancellationException;

}
