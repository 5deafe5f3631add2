/*
 * Builds a three-face mesh panel, picks it with a downward ray and with a box, and prints each hit
 * through a collector that records hits as text; the tests reuse the panel, the box and the
 * collector. It then runs one job on a worker thread and waits for it through a latch before
 * stopping the worker.
 */
package melvotra.scene3d.picking;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.TriMesh;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;
import melvotra.util.mtproc.MTListProcessorThread;

/**
 * Example: picks a small mesh by ray and by box, then runs a job on a worker thread.
 */
public class PickExample {

	/** Display properties of one face: its colour. */
	record Colour(String name) implements IPrimProps {}

	/** A pickable panel whose IPickable methods call the static helpers. */
	static class Panel implements IPickable {
		final DisplayGeom geom;

		Panel(DisplayGeom geom) { this.geom = geom; }

		@Override
		public void pickPoints(IIsectCollector collector, IIsectFilter filter, Point3d pointBegin, Vector3d dirN, double searchRadius, ITest<AABox> tester) {
			IPickable.pickPoints(this, () -> geom, collector, filter, pointBegin, dirN, searchRadius, tester);
		}

		@Override
		public void pickBox(IBoxCollector collector, IIsectFilter filter, ConvexHull searchArea) {
			IPickable.pickBox(this, () -> geom, collector, filter, searchArea);
		}

		@Override
		public void getAll(Consumer<Object> collector, IIsectFilter filter) {
			IPickable.getAll(this, collector, filter);
		}
	}

	/** Records each hit as a line of text. */
	static class HitList implements IIsectCollector, IBoxCollector {
		/**
		 * Each hit is appended in the order the mesh reports it, which for a ray is face order,
		 * not distance.
		 */
		final List<String> hits = new ArrayList<>();

		@Override public void addNonFace(Object obj, Point3d hitPoint, GeomType geomType) { hits.add(geomType + " at " + hitPoint); }
		@Override public void addFace(Object obj, Point3d hitPoint, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal, IPrimProps props) {
			hits.add(props + " at " + hitPoint + " normal " + getNormal.get());
		}
		@Override public void addInfinite(Object obj, Point3d hitPoint, GeomType geomType, IPrimitive prim) { hits.add(geomType + " at " + hitPoint); }
		@Override public void validate() {}
		@Override public void addNonFace(Object geom) throws CancelObjectPicking { hits.add(String.valueOf(geom)); }
		@Override public void addFace(Object obj, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, IPrimProps props) throws CancelObjectPicking {
			hits.add(props + " at " + getPointAndNormal.get().first + " normal " + getPointAndNormal.get().second);
		}
	}

	/** A unit square of two faces at z = 0 under one triangle at z = 2, each face its own colour. */
	static Panel makePanel() {
		// Vertices 0 to 3 are the square's corners at z = 0, cut along the diagonal from 0 to 2
		// into faces 0 and 1. Vertices 4 to 6 make face 2 at z = 2.
		Point3d[] vertices = { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0),
			new Point3d(0, 0, 2), new Point3d(1, 0, 2), new Point3d(0, 1, 2) };
		Colour[] colours = { new Colour("red"), new Colour("green"), new Colour("blue") };
		// The props lambda maps face index to colour, 0 red, 1 green and 2 blue, since the mesh
		// indexes faces in this triangle order.
		return new Panel(new DisplayGeom(new TriMesh(vertices, new int[] { 0, 1, 2, 0, 2, 3, 4, 5, 6 }), ix -> colours[ix]));
	}

	/** The box 0 <= x, y <= 1, -0.5 <= z <= 0.5, which holds the square only. */
	static final ConvexHull SQUARE_BOX = new ConvexHull(new Vector4d(-1, 0, 0, 0), new Vector4d(1, 0, 0, -1),
		new Vector4d(0, -1, 0, 0), new Vector4d(0, 1, 0, -1), new Vector4d(0, 0, -1, -0.5), new Vector4d(0, 0, 1, -0.5));

	public static void main(String[] args) throws InterruptedException {
		Panel panel = makePanel();
		IIsectFilter filter = new DefaultFilter(Panel.class, GeomType.FACE);

		HitList ray = new HitList();
		// From (0.3, 0.2, 5) straight down, the ray crosses face 0 at distance 5 and face 2 at
		// distance 3, both within 10. Face 1 covers only y >= x, so the ray misses it.
		panel.pickPoints(ray, filter, new Point3d(0.3, 0.2, 5), new Vector3d(0, 0, -1), 10, box -> true);
		ray.hits.forEach(hit -> System.out.println("ray hit " + hit));

		HitList box = new HitList();
		// Faces 0 and 1 have every corner inside the box and are reported; face 2, at z = 2, fails
		// z <= 0.5.
		panel.pickBox(box, filter, SQUARE_BOX);
		box.hits.forEach(hit -> System.out.println("box holds " + hit));

		MTListProcessorThread worker = new MTListProcessorThread(1);
		// The job counts the latch down after printing, so await returns only once the job's line
		// is out and stop comes after the job.
		CountDownLatch done = new CountDownLatch(1);
		worker.run(threadId -> {
			System.out.println("job ran on worker thread " + threadId);
			done.countDown();
		});
		done.await();
		worker.stop(true);
		System.out.println("worker stopped: " + !worker.isRunning());
	}

}
