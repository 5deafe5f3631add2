package inferno.elevator;

import inferno.data2.ANode;
import inferno.sim.KB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;

/**
 * An evacuation elevator. It waits READY at its target (discharge) level, rides up to a pickup
 * level (MOVING_TO_FLOOR), and there opens, closes and carries the pickup room's occupants down to
 * the discharge room (AT_FLOOR). The discharge room is drawn where the car is.
 */
public class EvacElevator implements IElevator, Serializable {
    /**
     * Fields are all serializable or primitive, so the whole car state, including the timers,
     * survives a round trip through object streams.
     */
    private static final long serialVersionUID = 1L;
    
    private final String d_name;
    private final ANode d_dischargeNode;
    private final double d_openTime;
    private final double d_closeDelay;
    private final double d_sizeFactor;
    private final double d_maxDensity;
    private final ANode d_initNode;
    private final double d_callDistance;
    private final boolean d_isDoubleDeck;
    private final List<ElevatorLevel> d_levels = new ArrayList<>();
    /**
     * Not final: setTopPriorityFloors keeps the caller's list itself, and getFloorSorter reads
     * whichever list is held at the time it compares.
     */
    private List<Integer> d_topPriorityFloors = new ArrayList<>();
    
    private ElevatorLevel d_targetLevel;
    private ElevatorLevel d_upperTargetLevel;
    private DoubleDeckLevelPairs d_levelPairs;
    
    private ElevatorState d_state;
    private ElevatorLevel d_activeLevel; //the level the car is serving
    private ElevatorLevel d_currentLevel; //the declared level
    private double d_time; //simulation time of the last update or state change
    private double d_travelStart; //when the car leaves (or left) its floor on this leg
    private double d_travelTime; //how long the car travels on this leg
    private boolean d_doorsOpen;
    
    public EvacElevator(String name, ANode dischargeNode, double openTime, double closeDelay, double sizeFactor, double maxDensity,
                        ANode initNode, double callDistance, boolean isDoubleDeck) {
        d_name = name;
        d_dischargeNode = dischargeNode;
        d_openTime = openTime;
        d_closeDelay = closeDelay;
        d_sizeFactor = sizeFactor;
        d_maxDensity = maxDensity;
        d_initNode = initNode;
        d_callDistance = callDistance;
        d_isDoubleDeck = isDoubleDeck;
    }
    
    /**
     * Closes every pickup room until the car opens there. A car that starts in another level's
     * pickup room is AT_FLOOR there as if it had just arrived; else it is READY.
     */
    @Override
    public void init() {
        // This runs before beginState so that an AT_FLOOR start can reopen the car's rooms. In the
        // other order those rooms would stay closed.
        for (ElevatorLevel level : d_levels) {
            ElevatorUtil.processLevelForPickup(level, getNominalLoad());
        }
        ElevatorLevel initLevel = getLevelAt(d_initNode);
        // a new KB reads simulation time 0, when the simulation starts
        if (initLevel != null && getServedLevel(initLevel) != d_targetLevel) {
            // A start in an upper-deck room is served from its lower partner, so both decks open.
            d_activeLevel = d_currentLevel = getServedLevel(initLevel);
            beginState(new KB(), ElevatorState.AT_FLOOR);
        } else {
            beginState(new KB(), ElevatorState.READY);
        }
    }
    
    /**
     * The target level is the one whose pickup room is the discharge node. A double deck pairs its
     * levels in the order added, lower deck first.
     */
    @Override
    public void endInit() {
        // This must run before init. init compares against the target level, and READY sets the
        // current level to it.
        d_targetLevel = getLevelAt(d_dischargeNode);
        if (d_isDoubleDeck) {
            d_levelPairs = new DoubleDeckLevelPairs(d_levels);
            d_upperTargetLevel = d_levelPairs.getUpperLevel(d_targetLevel);
        }
    }
    
    @Override
    public void update(KB kb) {
        updateState(kb);
    }
    
    @Override
    public ElevatorState getState() {
        return d_state;
    }
    
    @Override
    public String getName() {
        return d_name;
    }
    
    @Override
    public void beginState(KB kb, ElevatorState state) {
        d_state = state;
        d_time = kb.getCurrentSimTime();
        switch (state) {
            case READY:
                d_currentLevel = d_targetLevel;
                break;
            case MOVING_TO_FLOOR:
                // The car leaves once the target level's doors have closed. It then rides for the
                // pickup level's pickupTime.
                d_travelStart = d_time + d_targetLevel.closeTime;
                d_travelTime = d_activeLevel.pickupTime;
                break;
            case AT_FLOOR:
                for (ElevatorLevel level : getCarLevels()) {
                    for (ANode door : level.pickupNode.getDoors()) {
                        // A null closed estimate opens the door, and every deck of the car opens
                        // at once.
                        door.setClosed(null);
                    }
                }
                d_doorsOpen = true;
                // Doors stay open for openTime plus closeDelay, then close for the level's
                // closeTime before the ride down. With open 5, close delay 2 and closeTime 1, the
                // car leaves 8 after arriving.
                d_travelStart = d_time + d_openTime + d_closeDelay + d_activeLevel.closeTime;
                d_travelTime = d_activeLevel.dischargeTime;
                break;
        }
        placeCar();
    }
    
    /**
     * Ends a finished ride up at the floor; at the floor, closes the doors after the open time and
     * close delay, and delivers the occupants once the car is down.
     */
    @Override
    public void updateState(KB kb) {
        d_time = kb.getCurrentSimTime();
        // Arrival also waits for the pickup level's own door-opening time after the ride.
        if (d_state == ElevatorState.MOVING_TO_FLOOR && d_time >= d_travelStart + d_travelTime + d_activeLevel.openTime) {
            beginState(kb, ElevatorState.AT_FLOOR);
        } else if (d_state == ElevatorState.AT_FLOOR) {
            // This fires once per stop, at arrival plus openTime plus closeDelay. Closing the
            // pickup rooms again fixes who is aboard.
            if (d_doorsOpen && d_time >= d_travelStart - d_activeLevel.closeTime) {
                for (ElevatorLevel level : getCarLevels()) {
                    ElevatorUtil.processLevelForPickup(level, getNominalLoad());
                }
                d_doorsOpen = false;
            }
            // Each deck's room empties only after the ride down and after the target's doors have
            // opened.
            if (d_time >= d_travelStart + d_travelTime + getTargetLevel(d_activeLevel).openTime) {
                for (ElevatorLevel level : getCarLevels()) {
                    // Each deck empties into its own target room, so an upper deck lands in the
                    // upper target room.
                    level.pickupNode.moveOccupantsTo(getTargetNodeFor(level));
                }
                beginState(kb, ElevatorState.READY);
            }
        }
        // The car is placed again even without a change of state, because d_time has moved.
        placeCar();
    }
    
    /**
     * Offsets the discharge room by how far up the car is toward the active pickup room.
     */
    private void placeCar() {
        // At the floor before travelStart the progress is 0, so the car shows fully up. It then
        // sinks as the ride down proceeds.
        double height = d_state == ElevatorState.READY ? 0
            : d_state == ElevatorState.MOVING_TO_FLOOR ? getPickupProgress() : 1 - getPickupProgress();
        // A zero height skips the vector, so READY never reads d_activeLevel, which is null before
        // the first trip.
        Vector3d offset = height == 0 ? new Vector3d() : ElevatorUtil.getTeleportVector(d_dischargeNode, d_activeLevel.pickupNode);
        offset.scale(height);
        d_dischargeNode.setAnimOffset(offset);
    }
    
    /**
     * A trip from the discharge floor to the level; a double deck serves an upper partner from its
     * lower level.
     */
    @Override
    public void beginPickup(KB kb, int levId) {
        d_activeLevel = d_currentLevel = getServedLevel(getLevel(levId));
        beginState(kb, ElevatorState.MOVING_TO_FLOOR);
    }
    
    /**
     * The car turns to the level from where it is: its progress is the distance it has covered over
     * the distance to the new floor.
     */
    @Override
    public void changePickupTo(double time, int levId) {
        ElevatorLevel level = getServedLevel(getLevel(levId));
        // d_time is set first so that the progress is read at the time of the turn.
        d_time = time;
        Point3d dischargePos = d_dischargeNode.getGeometryBounds().getMin();
        double covered = getPickupProgress() * dischargePos.distance(d_activeLevel.pickupNode.getGeometryBounds().getMin());
        double progress = covered / dischargePos.distance(level.pickupNode.getGeometryBounds().getMin());
        // This backdates the start so the new leg shows the same height. At t=2, one unit into a
        // ride of 4 to z=4 covers 1, which is 1/8 of the way to z=8, so the start becomes 2 -
        // 1/8*8 = 1. While the doors are still closing, the later start is kept and progress stays
        // 0.
        d_travelStart = Math.max(d_travelStart, time) - progress * level.pickupTime;
        d_travelTime = level.pickupTime;
        d_activeLevel = d_currentLevel = level;
        placeCar();
    }
    
    /**
     * @return the fraction of this leg's travel done: on the way up, of the ride to the pickup floor
     */
    public double getPickupProgress() {
        // This is checked first, so a zero travel time reads 1 once due. Before the start the
        // result clamps to 0.
        if (d_time >= d_travelStart + d_travelTime) {
            return 1;
        }
        return Math.max(0, (d_time - d_travelStart) / d_travelTime);
    }
    
    /**
     * @return whether the ride up is over and the doors are opening at the pickup floor
     */
    public boolean isOpeningForPickup() {
        // This stays true from the end of the ride until the level's openTime has also passed and
        // AT_FLOOR begins.
        return d_state == ElevatorState.MOVING_TO_FLOOR && d_time >= d_travelStart + d_travelTime;
    }
    
    public ElevatorLevel getActiveLevel() {
        return d_activeLevel;
    }
    
    /**
     * Levels in the order of their ids among the top-priority floors; the others after them, in
     * their own order.
     */
    public Comparator<ElevatorLevel> getFloorSorter() {
        return Comparator.comparingInt(level -> {
            int ix = d_topPriorityFloors.indexOf(level.levelId);
            // A floor that is not listed gets MAX_VALUE and sorts after every listed floor.
            return ix < 0 ? Integer.MAX_VALUE : ix;
        });
    }
    
    public DoubleDeckLevelPairs getDoubleDeckLevelPairs() {
        return d_levelPairs;
    }
    
    public boolean isLevelInService(int levelId) {
        ElevatorLevel level = getLevel(levelId);
        return level != null && level.isEnabled;
    }
    
    /**
     * @return the level the given one discharges to: the upper target level for an upper partner
     * of a double deck, else the target level
     */
    public ElevatorLevel getTargetLevel(ElevatorLevel level) {
        // An upper-deck level is one that has a lower partner.
        return d_isDoubleDeck && d_levelPairs.getLowerLevel(level) != null ? d_upperTargetLevel : d_targetLevel;
    }
    
    private ElevatorLevel getServedLevel(ElevatorLevel level) {
        // Upper decks are served from their lower partner; every other level serves itself.
        ElevatorLevel lower = d_isDoubleDeck ? d_levelPairs.getLowerLevel(level) : null;
        return lower != null ? lower : level;
    }
    
    /**
     * @return the active level and, on a double deck, its upper partner
     */
    private List<ElevatorLevel> getCarLevels() {
        ElevatorLevel upper = d_isDoubleDeck ? d_levelPairs.getUpperLevel(d_activeLevel) : null;
        // A lower level without a partner, such as the last of an odd count, rides alone.
        return upper == null ? List.of(d_activeLevel) : List.of(d_activeLevel, upper);
    }
    
    private ElevatorLevel getLevelAt(ANode pickupNode) {
        for (ElevatorLevel level : d_levels) {
            // Rooms are matched by identity, not by equality.
            if (level.pickupNode == pickupNode) {
                return level;
            }
        }
        return null;
    }
    
    @Override
    public ElevatorLevel getLevel(int levId) {
        for (ElevatorLevel level : d_levels) {
            if (level.levelId == levId) {
                return level;
            }
        }
        return null;
    }
    
    @Override
    public List<ElevatorLevel> getLevels() {
        return d_levels;
    }
    
    @Override
    public Collection<ElevatorLevel> getInServiceLevels() {
        return getLevels(true);
    }
    
    @Override
    public Collection<ElevatorLevel> getOutOfServiceLevels() {
        return getLevels(false);
    }
    
    private List<ElevatorLevel> getLevels(boolean isEnabled) {
        // This works on a copy, so removing entries leaves d_levels as it is.
        List<ElevatorLevel> levels = new ArrayList<>(d_levels);
        levels.removeIf(level -> level.isEnabled != isEnabled);
        return levels;
    }
    
    /**
     * The level's pickup room answers getElevatorLevel with it.
     */
    @Override
    public void addLevel(ElevatorLevel level) {
        d_levels.add(level);
        level.pickupNode.setElevatorLevel(level);
    }
    
    @Override
    public void addLevels(List<ElevatorLevel> levels) {
        for (ElevatorLevel level : levels) {
            addLevel(level);
        }
    }
    
    @Override
    public ElevatorLevel getTargetLevel() {
        return d_targetLevel;
    }
    
    @Override
    public ElevatorLevel getUpperTargetLevel() {
        return d_upperTargetLevel;
    }
    
    @Override
    public ANode getTargetNode() {
        return d_dischargeNode;
    }
    
    @Override
    public ANode getTargetNodeFor(ElevatorLevel level) {
        return getTargetLevel(level).pickupNode;
    }
    
    @Override
    public ANode getUpperTargetNode() {
        return d_upperTargetLevel == null ? null : d_upperTargetLevel.pickupNode;
    }
    
    @Override
    public ANode getInitNode() {
        return d_initNode;
    }
    
    @Override
    public ElevatorLevel getCurrentLevel() {
        return d_currentLevel;
    }
    
    @Override
    public List<Integer> getTopPriorityFloors() {
        return d_topPriorityFloors;
    }
    
    @Override
    public void setTopPriorityFloors(List<Integer> floors) {
        d_topPriorityFloors = floors;
    }
    
    @Override
    public double getCallDistance() {
        return d_callDistance;
    }
    
    @Override
    public boolean isDoubleDeck() {
        return d_isDoubleDeck;
    }
    
    @Override
    public double getOpenTime() {
        return d_openTime;
    }
    
    @Override
    public double getCloseDelay() {
        return d_closeDelay;
    }
    
    @Override
    public double getSizeFactor() {
        return d_sizeFactor;
    }
    
    @Override
    public double getMaxDensity() {
        return d_maxDensity;
    }
    
    /**
     * @return how many fit in the car: the discharge room's floor area by size factor and max
     * density, rounded down
     */
    @Override
    public int getNominalLoad() {
        AABox bounds = d_dischargeNode.getGeometryBounds();
        // This is the floor area in x and y; height is ignored. A 2 by 2 room with size factor 1
        // and density 2 holds 8.
        double area = (bounds.getMax().x - bounds.getMin().x) * (bounds.getMax().y - bounds.getMin().y);
        // The cast truncates toward zero, so a fractional place is dropped.
        return (int)(area * d_sizeFactor * d_maxDensity);
    }
    
    /**
     * The levels of a double deck in pairs of the order added: (1st, 2nd), (3rd, 4th)..., the lower
     * deck first.
     */
    public static class DoubleDeckLevelPairs implements Serializable {
        private static final long serialVersionUID = 1L;
        
        private final List<ElevatorLevel> d_levels;
        
        public DoubleDeckLevelPairs(List<ElevatorLevel> levels) {
            // The list is copied, so levels added afterwards are not paired.
            d_levels = new ArrayList<>(levels);
        }
        
        /**
         * @return the upper partner of a lower level, or null
         */
        public ElevatorLevel getUpperLevel(ElevatorLevel lower) {
            int ix = d_levels.indexOf(lower);
            // The last level of an odd count has no partner.
            return ix >= 0 && ix % 2 == 0 && ix + 1 < d_levels.size() ? d_levels.get(ix + 1) : null;
        }
        
        /**
         * @return the lower partner of an upper level, or null
         */
        public ElevatorLevel getLowerLevel(ElevatorLevel upper) {
            int ix = d_levels.indexOf(upper);
            // An absent level gives -1, and -1 % 2 is -1 in Java, so the result is null.
            return ix % 2 == 1 ? d_levels.get(ix - 1) : null;
        }
    }
}
