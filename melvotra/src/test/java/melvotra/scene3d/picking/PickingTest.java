/*
 * Tests the pick helpers on the example panel: ray picks with their radius, filter, bounds test
 * and cancellation; box picks with cancellation; and getAll. Every ray starts at (0.3, 0.2, 5) and
 * points down, so it meets the red face at z = 0 and the blue one at z = 2.
 */
package melvotra.scene3d.picking;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;

class PickingTest {

	private static final Point3d ABOVE = new Point3d(0.3, 0.2, 5);
	private static final Vector3d DOWN = new Vector3d(0, 0, -1);

	private static List<String> pickRay(IIsectFilter filter, double searchRadius) {
		PickExample.HitList ray = new PickExample.HitList();
		PickExample.makePanel().pickPoints(ray, filter, ABOVE, DOWN, searchRadius, box -> true);
		return ray.hits;
	}

	@Test
	void rayPickReportsEachFaceHitWithItsProps() {
		assertEquals(List.of("Colour[name=red] at (0.3, 0.2, 0.0) normal (0.0, 0.0, 1.0)",
			"Colour[name=blue] at (0.3, 0.2, 2.0) normal (0.0, 0.0, 1.0)"), pickRay(new DefaultFilter(), 10));
		// Radius 4 drops the red face, at distance 5, and keeps the blue one, at distance 3.
		assertEquals(List.of("Colour[name=blue] at (0.3, 0.2, 2.0) normal (0.0, 0.0, 1.0)"), pickRay(new DefaultFilter(), 4));
	}

	@Test
	void filterRefusesByClassAndGeometryType() {
		DefaultFilter filter = new DefaultFilter(new Class[] {Number.class}, new GeomType[] {GeomType.FACE, GeomType.LINE});
		assertTrue(filter.acceptPickObject(1));
		assertFalse(filter.acceptPickObject("x"));
		assertTrue(filter.acceptGeomType(null, GeomType.LINE));
		assertFalse(filter.acceptGeomType(null, GeomType.POINT));

		assertEquals(List.of(), pickRay(new DefaultFilter(String.class), 10));
		assertEquals(List.of(), pickRay(new DefaultFilter(GeomType.LINE), 10));
		// This override refuses hits at z <= 1, so of the two only the blue face at z = 2 stays.
		assertEquals(1, pickRay(new DefaultFilter(PickExample.Panel.class, GeomType.FACE) {
			@Override public boolean acceptIntersection(IsectInfo info) { return info.hitPoint.z > 1; }
		}, 10).size());
	}

	@Test
	void rejectedSourceIsNotAskedForGeometry() {
		// The suppliers fail if called. These calls pass only when the helpers skip a source the
		// filter refuses, here a String against Integer, before fetching geometry.
		IPickable.pickPoints("source", () -> fail("geometry fetched"), new PickExample.HitList(), new DefaultFilter(Integer.class), ABOVE, DOWN, 10, box -> true);
		IPickable.pickBox("source", () -> fail("geometry fetched"), new PickExample.HitList(), new DefaultFilter(Integer.class), PickExample.SQUARE_BOX);
	}

	@Test
	void boundsTestAndValidateStopTheRaySearch() {
		PickExample.HitList ray = new PickExample.HitList();
		// The mesh's bounds reach z = 2, so this bounds test refuses them and no face is searched.
		PickExample.makePanel().pickPoints(ray, new DefaultFilter(), ABOVE, DOWN, 10, box -> box.getMax().z < 2);
		assertEquals(List.of(), ray.hits);

		PickExample.HitList firstOnly = new PickExample.HitList() {
			// TriMesh calls validate after each reported face, so throwing here ends the search
			// after the red face and lets the exception out.
			@Override public void validate() { throw new CancellationException(); }
		};
		assertThrows(CancellationException.class,
			() -> PickExample.makePanel().pickPoints(firstOnly, new DefaultFilter(), ABOVE, DOWN, 10, box -> true));
		assertEquals(1, firstOnly.hits.size());
	}

	@Test
	void boxPickReportsFacesInsideAndSwallowsCancel() {
		PickExample.HitList box = new PickExample.HitList();
		PickExample.makePanel().pickBox(box, new DefaultFilter(), PickExample.SQUARE_BOX);
		assertEquals(2, box.hits.size());
		// Box hits come in face order; hit 1 is green, reported at its centre (1/3, 2/3, 0).
		assertTrue(box.hits.get(1).startsWith("Colour[name=green] at (0.333"), box.hits.get(1));

		List<IPrimProps> seen = new ArrayList<>();
		IBoxCollector cancelling = new IBoxCollector() {
			@Override public void addNonFace(Object geom) {}
			@Override public void addFace(Object obj, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, IPrimProps props) throws CancelObjectPicking {
				seen.add(props);
				throw new CancelObjectPicking();
			}
		};
		PickExample.makePanel().pickBox(cancelling, new DefaultFilter(), PickExample.SQUARE_BOX);
		// The collector cancels on the first face; the test expects pickBox to return normally
		// with no second face reported.
		assertEquals(1, seen.size());
	}

	@Test
	void getAllHandsOnAcceptedObjectsOnly() {
		List<Object> all = new ArrayList<>();
		PickExample.Panel panel = PickExample.makePanel();
		panel.getAll(all::add, new DefaultFilter(String.class));
		assertEquals(List.of(), all);
		panel.getAll(all::add, new DefaultFilter());
		assertEquals(List.of(panel), all);
	}

}
