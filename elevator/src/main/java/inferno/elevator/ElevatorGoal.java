package inferno.elevator;

import inferno.data2.ai.IGoal;

import java.util.List;

/**
 * An occupant's goal to take one of the listed elevators; all is set when they are every elevator.
 */
public class ElevatorGoal implements IGoal {
    public final boolean all;
    /**
     * Kept as given. parseElevatorGoal passes an unmodifiable list, or the model's read-only view
     * for ANY.
     */
    public final List<IElevator> elevators;
    
    public ElevatorGoal(boolean all, List<IElevator> elevators) {
        this.all = all;
        this.elevators = elevators;
    }
}
