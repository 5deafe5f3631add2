package melvotra.scene3d.picking;

/**
 * The kinds of geometry a pick reports.
 */
public enum GeomType {
	/**
	 * TriMesh only reports FACE and checks it against the filter.
	 */
	POINT, LINE, FACE, PLANE;
}
