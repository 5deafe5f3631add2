package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * Receives the geometry a box pick finds, faces by their primitive index.
 */
public interface IBoxCollector {

	public void addNonFace(Object obj) throws CancelObjectPicking;

	/**
	 * The supplier is only run if the collector calls it. Throwing CancelObjectPicking stops the
	 * current object.
	 */
	public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal) throws CancelObjectPicking;

}
