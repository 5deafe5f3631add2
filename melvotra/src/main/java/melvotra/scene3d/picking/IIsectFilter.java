package melvotra.scene3d.picking;

/**
 * Limits what a pick searches and reports.
 */
public interface IIsectFilter {

	/**
	 * This is asked before any search, so refusing FACE skips a mesh's faces entirely.
	 */
	public boolean acceptGeomType(Object source, GeomType type);

	public boolean acceptPickObjType(Class type);

	public boolean acceptPickObject(Object obj);

	public boolean acceptIntersection(IsectInfo info);

}
