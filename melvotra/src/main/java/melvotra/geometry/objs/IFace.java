package melvotra.geometry.objs;

/**
 * A finite face.
 */
public interface IFace extends IPrimitive {
}
