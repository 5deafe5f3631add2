package melvotra.scene3d.picking;

/**
 * Thrown by a box collector to stop picking the current object.
 */
public class CancelObjectPicking extends Exception {

	/**
	 * A fixed id keeps the serialized form stable when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

}
