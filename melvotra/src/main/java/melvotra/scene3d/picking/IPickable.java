/*
 * Contract for scene objects that can be found by ray picking, by box picking or by full
 * enumeration, plus static helpers that implementations can delegate to. Each helper first asks
 * the filter whether the source object itself is accepted. It then fetches the display geometry
 * and hands the search to the geometry node. The picking collector is wrapped in an adapter that
 * turns primitive indices into per-primitive properties from the geometry's property source.
 */
package melvotra.scene3d.picking;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.Pair;

public interface IPickable {

	public static final IPropsSrc DEF_PROPS = new UniformProps(IPrimProps.DEF);

	/**
	 * Tests if a ray intersects this object.
	 * @param collector accepts the collected intersections.
	 * @param filter limits the search space.
	 * @param pointBegin the origin of the ray
	 * @param dirN must be normal (unit vector)
	 * @param searchRadius maximum distance along the ray.
	 * @param tester custom acceptance criteria for ray + bounding box pairs.
	 */
	public void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d pointBegin, Vector3d dirN, double searchRadius, ITest<AABox> tester);

	/**
	 * The default ignores displayProps and runs the plain ray search.
	 */
	public default void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d pointBegin, Vector3d dirN, double searchRadius, ITest<AABox> tester, IDisplayProps displayProps) {
		this.pickPoints(collector, filter, pointBegin, dirN, searchRadius, tester);
	}

	public void pickBox(IBoxCollector collector, IIsectFilter filter, ConvexHull searchArea);

	/**
	 * The default ignores displayProps and runs the plain box search.
	 */
	public default void pickBox(IBoxCollector collector, IIsectFilter filter, ConvexHull searchArea, IDisplayProps displayProps) {
		this.pickBox(collector, filter, searchArea);
	}

	/**
	 * The default does nothing, so this enumeration yields no objects unless it is overridden.
	 */
	@Deprecated
	public default void getAll(IBoxCollector collector, IIsectFilter filter) {}

	public void getAll(Consumer<Object> collector, IIsectFilter filter);

	public static void pickPoints(Object source, Supplier<DisplayGeom> getPickGeom, IIsectCollector collector, IIsectFilter filter, Point3d pointBegin, Vector3d dirN, double searchRadius, ITest<AABox> test) {
		// A rejected source is skipped before its geometry is fetched from the supplier.
		if (!filter.acceptPickObject(source)) return;
		DisplayGeom dg = getPickGeom.get();
		// The node reports hits with primitive indices, and the adapter resolves them to
		// properties from dg.props before they reach collector.
		dg.node.pickPoints(convertCollector(collector, dg.props), filter, source, pointBegin, dirN, searchRadius, test);
	}

	public static void pickBox(Object source, Supplier<DisplayGeom> getPickGeom, IBoxCollector collector, IIsectFilter filter, ConvexHull searchArea) {
		if (!filter.acceptPickObject(source)) return;
		DisplayGeom pgeom = getPickGeom.get();
		try {
			// CancelObjectPicking thrown by the collector ends the search for this source only,
			// and the exception goes no further.
			pgeom.node.pickBox(source, filter, searchArea, convertCollector(collector, pgeom.props));
		} catch (CancelObjectPicking ex) {
			// expected
		}
	}

	/**
	 * Enumeration does not touch geometry: the source itself is passed on if the filter accepts
	 * it.
	 */
	public static void getAll(Object source, Consumer<Object> collector, IIsectFilter filter) {
		if (filter.acceptPickObject(source))
			collector.accept(source);
	}

	static melvotra.geometry.objs.IIsectCollector convertCollector(IIsectCollector pick, IPropsSrc props) {
		return new melvotra.geometry.objs.IIsectCollector() {
			@Override public void addNonFace(Object obj, Point3d p, GeomType type) {
				pick.addNonFace(obj, p, type);
			}
			@Override public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal) {
				// Only this call needs the index, which is replaced by props.get(primIx); the
				// other calls pass through unchanged.
				pick.addFace(obj, p, getPrim, getNormal, props.get(primIx));
			}
			@Override public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
				pick.addInfinite(obj, p, type, prim);
			}
			@Override public void validate() {
				pick.validate();
			}
		};
	}

	static melvotra.geometry.objs.IBoxCollector convertCollector(IBoxCollector pick, IPropsSrc props) {
		return new melvotra.geometry.objs.IBoxCollector() {
			@Override public void addNonFace(Object obj) throws CancelObjectPicking {
				pick.addNonFace(obj);
			}
			@Override public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal) throws CancelObjectPicking {
				// This is the same index-to-properties translation as the ray adapter, and
				// CancelObjectPicking from pick propagates into the node's search.
				pick.addFace(obj, getPointAndNormal, props.get(primIx));
			}
		};
	}

}
