package inferno.sim;

/**
 * Simulation parameters.
 */
public class Param {
    /** Call distance of an elevator whose input gives none. */
    public double elevator_call_distance;
}
