package melvotra.scene3d.geom;

/**
 * The properties of each primitive, by primitive index.
 */
public interface IPropsSrc {

	/**
	 * primIx is the face's index in its mesh, as the collectors receive it.
	 */
	public IPrimProps get(int primIx);

}
