package inferno.data2.ai;

/**
 * What an occupant is heading for.
 */
public interface IGoal {
}
