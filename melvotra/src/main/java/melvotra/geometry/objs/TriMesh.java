package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.Pair;

/**
 * A triangle mesh. Its faces are indexed in the order given, and that index is the primitive index
 * the collectors receive.
 */
public class TriMesh {

	private final Face[] d_faces;
	private final AABox d_bounds;

	/**
	 * @param vertices the corners
	 * @param triangles three vertex indices a face; seen from the side its normal points to, they
	 *                  run counter-clockwise
	 */
	public TriMesh(Point3d[] vertices, int[] triangles) {
		// The bounds hold every vertex, even ones no triangle uses.
		d_bounds = new AABox(vertices);
		// One or two trailing indices that don't make a full triple are dropped, e.g. 10 indices
		// give 3 faces.
		d_faces = new Face[triangles.length / 3];
		for (int i = 0; i < d_faces.length; i++)
			d_faces[i] = new Face(vertices[triangles[3 * i]], vertices[triangles[3 * i + 1]], vertices[triangles[3 * i + 2]]);
	}

	/**
	 * Reports each face the ray meets within searchRadius, in face order, and calls validate after
	 * each; nothing is searched when test refuses the mesh's bounds.
	 */
	public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object source, Point3d pointBegin, Vector3d dirN, double searchRadius, ITest<AABox> test) {
		// The bounds and type checks come first, so a refused mesh costs no face tests.
		if (!test.test(d_bounds) || !filter.acceptGeomType(source, GeomType.FACE))
			return;
		for (int i = 0; i < d_faces.length; i++) {
			Face face = d_faces[i];
			double dist = face.intersect(pointBegin, dirN);
			// This skips misses (-1), faces behind the origin and faces beyond searchRadius.
			// Distances are in units of dirN.
			if (dist < 0 || dist > searchRadius)
				continue;
			// hit = pointBegin + dist * dirN.
			Point3d hit = new Point3d(dirN);
			hit.scaleAdd(dist, pointBegin);
			if (!filter.acceptIntersection(new IsectInfo(source, hit, GeomType.FACE)))
				continue;
			collector.addFace(source, hit, i, () -> face, () -> new Vector3d(face.normal));
			// A CancellationException from validate ends the search right after this face.
			collector.validate();
		}
	}

	/**
	 * Reports each face whose three corners lie in the search area, with its centre and normal.
	 */
	public void pickBox(Object source, IIsectFilter filter, ConvexHull searchArea, IBoxCollector collector) throws CancelObjectPicking {
		if (!filter.acceptGeomType(source, GeomType.FACE))
			return;
		for (int i = 0; i < d_faces.length; i++) {
			Face face = d_faces[i];
			// A face that is only partly inside is not reported.
			if (searchArea.contains(face.a) && searchArea.contains(face.b) && searchArea.contains(face.c))
				collector.addFace(source, i, () -> new Pair<>(face.getCenter(), new Vector3d(face.normal)));
		}
	}

	private static class Face implements IFace {
		final Point3d a, b, c;
		final Vector3d e1 = new Vector3d(), e2 = new Vector3d(), normal = new Vector3d();

		Face(Point3d a, Point3d b, Point3d c) {
			this.a = a;
			this.b = b;
			this.c = c;
			e1.sub(b, a);
			e2.sub(c, a);
			// With counter-clockwise corners the normal points to the viewer's side. For a
			// zero-area face the cross product is zero, so det is zero and no ray ever hits it.
			normal.cross(e1, e2);
			normal.normalize();
		}

		/**
		 * The centroid, e.g. (0,0,0), (1,1,0), (0,1,0) give (1/3, 2/3, 0).
		 */
		Point3d getCenter() {
			Point3d center = new Point3d(a);
			center.add(b);
			center.add(c);
			center.scale(1.0 / 3);
			return center;
		}

		/** The distance along the ray to the face (Moller-Trumbore), or -1 when it misses. */
		double intersect(Point3d origin, Vector3d dir) {
			Vector3d p = new Vector3d(), s = new Vector3d(), q = new Vector3d();
			p.cross(dir, e2);
			double det = e1.dot(p);
			// det is zero when the ray runs parallel to the face's plane.
			if (det == 0)
				return -1;
			s.sub(origin, a);
			q.cross(s, e1);
			double u = s.dot(p) / det, v = dir.dot(q) / det;
			// u and v are barycentric coordinates. The point is outside the triangle if either is
			// negative or their sum passes 1.
			if (u < 0 || v < 0 || u + v > 1)
				return -1;
			// The ray parameter, which is negative for a face behind the origin. E.g. from z = 5
			// straight down onto z = 0 it is 5.
			return e2.dot(q) / det;
		}
	}

}
