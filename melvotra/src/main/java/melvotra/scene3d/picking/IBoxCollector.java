/*
 * Receives the hits of a box search; faces come with a lazily computed point and normal plus
 * properties, and either callback may throw CancelObjectPicking.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;

public interface IBoxCollector {
	
	public void addNonFace(Object geom) throws CancelObjectPicking;
	
	public void addFace(Object obj, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, IPrimProps props) throws CancelObjectPicking;

}
