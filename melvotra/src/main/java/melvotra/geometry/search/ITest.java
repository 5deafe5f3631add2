package melvotra.geometry.search;

/**
 * A caller's acceptance test, such as for the bounding boxes met along a pick ray.
 */
public interface ITest<T> {

	/**
	 * Returning false makes TriMesh.pickPoints skip the whole mesh.
	 */
	public boolean test(T value);

}
