package melvotra.scene3d.geom;

import melvotra.geometry.objs.TriMesh;

/**
 * The geometry of a displayed object with the properties of each of its primitives.
 */
public class DisplayGeom {

	public final TriMesh node;
	/**
	 * Looked up by the primitive index of node's faces, their order in the mesh.
	 */
	public final IPropsSrc props;

	public DisplayGeom(TriMesh node, IPropsSrc props) {
		this.node = node;
		this.props = props;
	}

}
