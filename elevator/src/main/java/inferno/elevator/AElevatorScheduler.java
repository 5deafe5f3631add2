package inferno.elevator;

import inferno.sim.KB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Answers hall calls for one elevator, or for a linked group through the scheduler of its first
 * elevator.
 */
public abstract class AElevatorScheduler<E extends IElevator> {
    
    /**
     * @return the level to divert to while MOVING_TO_FLOOR, or null
     */
    public abstract ElevatorLevel shouldReRouteTo(E elevator, Collection<ElevatorLevel> allLinkedLevels);
    
    /**
     * ElevatorModel calls this with the elevator's own in-service levels when it is unlinked.
     * processHallCallsLinked passes the pooled levels of the group.
     */
    public abstract void processHallCallsIndividual(KB kb, E elevator, Collection<ElevatorLevel> elevatorLevels);
    
    /**
     * Each elevator may answer a call at any in-service level of the group, by level id. Once one is
     * on its way to a level id, the others no longer see the calls there.
     */
    public void processHallCallsLinked(KB kb, Collection<E> elevators) {
        // Levels from different elevators can share a levelId, so the pool may hold several
        // entries per id.
        List<ElevatorLevel> levels = new ArrayList<>();
        for (E elevator : elevators) {
            levels.addAll(elevator.getInServiceLevels());
        }
        for (E elevator : elevators) {
            processHallCallsIndividual(kb, elevator, levels);
            // This is checked after scheduling, so an elevator already moving before this update
            // also hides its current level id from the elevators after it.
            if (elevator.getState() == IElevator.ElevatorState.MOVING_TO_FLOOR) {
                int levelId = elevator.getCurrentLevel().levelId;
                // Removes every pooled entry with that id, whichever elevator owns it.
                levels.removeIf(level -> level.levelId == levelId);
            }
        }
    }
    
    public void clearCallStates(E elevator) {
        // Clears every level of the elevator, including ones not in service.
        for (ElevatorLevel level : elevator.getLevels()) {
            level.setHallCallActive(false);
        }
    }
}
