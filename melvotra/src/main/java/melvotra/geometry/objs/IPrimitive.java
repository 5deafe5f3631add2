package melvotra.geometry.objs;

/**
 * A piece of geometry that a pick can hit.
 */
public interface IPrimitive {
}
