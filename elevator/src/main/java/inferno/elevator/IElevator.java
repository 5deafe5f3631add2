package inferno.elevator;

import inferno.data2.ANode;
import inferno.sim.KB;

import java.util.Collection;
import java.util.List;

/**
 * Levels are addressed by levelId in getLevel, beginPickup and changePickupTo.
 */
public interface IElevator {
    void init();
    void endInit();
    /**
     * Update the elevator, process all state transition events
     */
    void update(KB kb);
    
    /**
     * Get elevator state
     * @return elevator state
     */
    ElevatorState getState();
    
    String getName();
    
    /**
     * Get ready for a state
     * @param state to go to
     */
    void beginState(KB kb, ElevatorState state);
    
    /**
     * Update the ongoing state (timers, changing declared level)
     */
    void updateState(KB kb);
    
    /**
     * Go to a floor
     * new state will be MOVING_TO_FLOOR
     * @param levId to go to
     */
    void beginPickup(KB kb, int levId);
    
    /**
     * Called by the scheduler to divert while MOVING_TO_FLOOR. It takes the simulation time rather
     * than the KB.
     */
    void changePickupTo(double time, int levId);
    
    ElevatorLevel getLevel(int levId);
    
    List<ElevatorLevel> getLevels();
    
    Collection<ElevatorLevel> getInServiceLevels();
    
    Collection<ElevatorLevel> getOutOfServiceLevels();
    
    void addLevel(ElevatorLevel level);
    
    void addLevels(List<ElevatorLevel> levels);
    
    ElevatorLevel getTargetLevel();
    
    /**
     * Get the upper target level if this elevator is not single-deck (used to watch an additional floor)
     */
    ElevatorLevel getUpperTargetLevel();
    
    ANode getTargetNode();
    
    /**
     * Returns the discharge room that a trip from the given pickup level leads to.
     */
    ANode getTargetNodeFor(ElevatorLevel level);
    
    /**
     * Get the upper target node if this elevator is not single-deck (used to watch an additional floor)
     */
    ANode getUpperTargetNode();
    
    ANode getInitNode();
    
    ElevatorLevel getCurrentLevel();
    
    List<Integer> getTopPriorityFloors();
    
    void setTopPriorityFloors(List<Integer> floors);
    
    double getCallDistance();
    
    boolean isDoubleDeck();
    
    double getOpenTime();
    
    double getCloseDelay();
    
    double getSizeFactor();
    
    double getMaxDensity();
    
    int getNominalLoad();
    
    /**
     * Schedulers act only in READY and MOVING_TO_FLOOR. AT_FLOOR is handled by the elevator
     * itself.
     */
    enum ElevatorState {
        READY, MOVING_TO_FLOOR, AT_FLOOR;
    }
}
