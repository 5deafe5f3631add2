package melvotra.scene3d.geom;

/**
 * The display properties of one primitive.
 */
public interface IPrimProps {

	/**
	 * A shared instance with no properties of its own.
	 */
	public static final IPrimProps DEF = new IPrimProps() {};

}
