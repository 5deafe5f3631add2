package inferno.elevator;

import inferno.data2.ANode;
import inferno.data2.Tri;
import inferno.data2.WingedEdge;
import inferno.sim.KB;
import inferno.sim.path.PathGen;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

/**
 * Owns every elevator, the grouping of elevators into linked sets, and one scheduler per elevator.
 * An elevator's index in the list is the id used by getElevator, getElevatorStatus and the parser
 * lines.
 */
public class ElevatorModel implements Serializable {
    private static final long serialVersionUID = 492666562082182514L;
    
    private List<IElevator> d_elevators; //all elevators managed by this model
    /**
     * Unlinked elevators live in the set under the null key. Each linked group has its own KeyObj
     * key, so groups never merge. The LinkedHashMap keeps groups in the order they were scheduled
     * on update.
     */
    private Map<Serializable, Set<IElevator>> d_elevatorLinkedSets; //links groups of elevators; key = null to indicate not linked
    private Map<IElevator, AElevatorScheduler> d_elevatorSchedulers; //each elevator has its own scheduler
    
    public ElevatorModel() {
        d_elevators = new ArrayList<>();
        d_elevatorLinkedSets = new LinkedHashMap<>();
        // addElevator and linkElevators call get(null) without a check, so this entry must exist
        // from construction.
        d_elevatorLinkedSets.put(null, new LinkedHashSet<>()); //start out with no linked elevators
        d_elevatorSchedulers = new HashMap<>();
    }
    
    /**
     * Schedulers are created only here. update looks up a scheduler for every elevator, so it
     * needs init to run after all elevators are added.
     */
    public void init() {
        for (IElevator elevator : d_elevators) {
            elevator.init();
            d_elevatorSchedulers.put(elevator, new EvacElevatorScheduler());
        }
    }
    
    /**
     * Set a group of elevators to operate as linked
     * This currently has no effect on how they operate - simply knowing they are linked is sufficient to change how they are scheduled
     * @param elevs not necessarily ordered
     */
    public void linkElevators(Collection<IElevator> elevs) {
        // elevs must not be empty: update takes the first element of every linked set.
        d_elevatorLinkedSets.get(null).removeAll(elevs); //remove all of these elevators from the not-linked set
        Set<IElevator> linkSet = new LinkedHashSet<>(elevs); //convert to ordered set to preserve ordering
        // Every call makes a new group under a fresh key, even for elevators already linked.
        d_elevatorLinkedSets.put(new KeyObj(), linkSet);
    }
    
    /**
     * @return the sets of linked elevators that contain more than one elevator (not in order)
     */
    public Collection<Set<IElevator>> getLinkedElevators() {
        // The returned sets are the live sets held by the model. Single-elevator groups are left
        // out but are still scheduled as linked on update.
        List<Set<IElevator>> elevatorSets = new ArrayList<>(d_elevatorLinkedSets.size());
        for (Map.Entry<Serializable, Set<IElevator>> entry : d_elevatorLinkedSets.entrySet()) {
            if (entry.getKey() != null && entry.getValue().size() > 1) {
                elevatorSets.add(entry.getValue());
            }
        }
        return elevatorSets;
    }
    
    /**
     * The elevator starts in the unlinked set. Its id is its position in the list.
     */
    public void addElevator(IElevator elev) {
        d_elevatorLinkedSets.get(null).add(elev);
        d_elevators.add(elev);
    }
    
    /**
     * Convenience method for adding an elevator
     * @param name - user-facing name for elevator
     * @param dischargeNode destination - should be one node
     * @param levels each served floor
     * @param ifloorPriority list that orders the floors in order of operational priority
     * @param openTime time doors are open upon arrival (delay between move message and move)
     * @param closeDelay time between doors closed message (but while still open) and departure
     * @return generated elevator, or null if there is no discharge node
     */
    public IElevator addElevator(String name, Optional<ANode> dischargeNode, List<ElevatorLevel> levels, List<Integer> ifloorPriority,
                                 double openTime, double closeDelay, double sizeFactor, double maxDensity, ANode initNode, double callDistance,
                                 boolean isDoubleDeck) {
        // With no discharge node, nothing is created or added and null is returned.
        if (dischargeNode.isPresent()) {
            EvacElevator elevator = new EvacElevator(name, dischargeNode.get(), openTime, closeDelay, sizeFactor, maxDensity, initNode,
                callDistance, isDoubleDeck);
            addElevator(elevator);
            // Levels and priorities must be in place before endInit. An empty priority list leaves
            // the elevator's own default.
            elevator.addLevels(levels);
            if (!ifloorPriority.isEmpty()) {
                elevator.setTopPriorityFloors(ifloorPriority);
            }
            elevator.endInit();
            return elevator;
        }
        return null;
    }
    
    public int getNumElevators() {
        return d_elevators.size();
    }
    
    public IElevator getElevator(int id) {
        return d_elevators.get(id);
    }
    
    public List<IElevator> getElevators() {
        return Collections.unmodifiableList(d_elevators);
    }
    
    /**
     * Every elevator moves first, then all hall calls are scheduled, and only then are call states
     * cleared. This lets every scheduler see the same calls within one update.
     */
    public void update(KB kb) {
        for (IElevator elev : d_elevators) {
            elev.update(kb);
        }
        for (Object key : d_elevatorLinkedSets.keySet()) {
            if (key == null) {
                for (IElevator elev : d_elevatorLinkedSets.get(key)) {
                    d_elevatorSchedulers.get(elev).processHallCallsIndividual(kb, elev, elev.getInServiceLevels());
                }
            } else { //linked elevators are scheduled together by the scheduler of the first elevator in the set
                Set<IElevator> elevs = d_elevatorLinkedSets.get(key);
                // The LinkedHashSet keeps link order, so the first listed elevator's scheduler
                // drives the whole group.
                IElevator elevator = elevs.iterator().next();
                d_elevatorSchedulers.get(elevator).processHallCallsLinked(kb, elevs);
            }
        }
        for (IElevator elevator : d_elevators) {
            d_elevatorSchedulers.get(elevator).clearCallStates(elevator);
        }
    }
    
    /**
     * Levels are matched by identity, not by levelId, because different elevators can have levels
     * with the same id. Returns null if no elevator owns the level.
     */
    public IElevator findElevator(ElevatorLevel level) {
        for (IElevator el : d_elevators) {
            ElevatorLevel elevLevel = el.getLevel(level.levelId);
            if (elevLevel == level) {
                return el;
            }
        }
        return null;
    }
    
    private Collection<ANode> memo_getAllElevatorRooms = null;
    
    public synchronized Collection<ANode> getAllElevatorRooms() {
        // Built once on the first call. Elevators or levels added afterwards are not included. A
        // pickup node shared by several levels appears once per level.
        if (memo_getAllElevatorRooms == null) {
            memo_getAllElevatorRooms = new ArrayDeque<>();
            for (IElevator elev : d_elevators) {
                for (ElevatorLevel elevLev : elev.getLevels()) {
                    memo_getAllElevatorRooms.add(elevLev.pickupNode);
                }
            }
        }
        return memo_getAllElevatorRooms;
    }
    
    /**
     * @param elevatorLevel - source elevator level
     * @return transportation time (i.e. time waiting before boarding + ride time)
     */
    public double getTransportTime(ElevatorLevel elevatorLevel) {
        // A null level means no elevator trip, so it costs 0.0. A non-null level must belong to a
        // registered elevator, or findElevator returns null.
        if (elevatorLevel != null) {
            return elevatorLevel.getDischargeTimeTot(findElevator(elevatorLevel).getTargetLevel());
        }
        return 0.0;
    }
    
    /**
     * @param elevatorLevel - source elevator level
     * @return doors out of the discharge room the source elevator level leads to
     */
    public Set<ANode> getTransportDoors(ElevatorLevel elevatorLevel) {
        Set<ANode> transportDoors = Collections.emptySet();
        
        if (elevatorLevel != null) {
            transportDoors = new LinkedIdentityHashSet();
            ANode dischargeNode = findElevator(elevatorLevel).getTargetNodeFor(elevatorLevel);
            transportDoors.addAll(dischargeNode.getDoorsOutOfRoom());
        }
        
        return transportDoors;
    }
    
    /**
     * Only a door edge of a triangle inside an elevator pickup room adds connections. They lead
     * out through every door of the discharge room that the level delivers to. Lists are shared
     * per discharge node through the cache.
     */
    private List<PathGen.SearchConnection> getTransportEdges(WingedEdge edge, ANode node,
                                                             Map<ANode, List<PathGen.SearchConnection>> dischargeConnectionCache) {
        if (edge.isDoor()) {
            ElevatorLevel elevatorLevel = node.getElevatorLevel();
            if (elevatorLevel != null) {
                IElevator elevator = findElevator(elevatorLevel);
                ANode dischargeNode = elevator.getTargetNodeFor(elevatorLevel);
                return dischargeConnectionCache.computeIfAbsent(dischargeNode, dnode -> {
                    List<PathGen.SearchConnection> connections = new ArrayList<>();
                    
                    for (WingedEdge dischargeDoor : dischargeNode.getDoorEdges()) {
                        Tri dischargeTri = dischargeDoor.getTri(dischargeNode);
                        // Find which of the discharge triangle's three edge uses lies on this
                        // door, and link it to the triangle across the door.
                        for (int n = 0; n < 3; n++) {
                            if (dischargeTri.eu[n].wedge.equals(dischargeDoor)) {
                                connections.add(new PathGen.SearchConnection(dischargeTri.eu[n], dischargeDoor.getAdjTri(dischargeTri), true));
                                break;
                            }
                        }
                    }
                    return connections;
                });
            }
        }
        
        return Collections.emptyList();
    }
    
    /**
     * Each triangle gets its three neighbour connections, flagged false, followed by any elevator
     * transport connections, flagged true. The cache lives for this call only.
     */
    public void initTriSearchConnections(Tri[] tris) {
        Map<ANode, List<PathGen.SearchConnection>> dischargeConnectionCache = new IdentityHashMap<>();
        
        for (Tri tri : tris) {
            List<PathGen.SearchConnection> connections = new ArrayList<>();
            
            for (int m = 0; m < 3; m++) {
                connections.add(new PathGen.SearchConnection(tri.eu[m], tri.t[m], false));
            }
            
            for (int m = 0; m < 3; m++) {
                connections.addAll(getTransportEdges(tri.eu[m].wedge, tri.node, dischargeConnectionCache));
            }
            
            tri.searchConnections = theUtil.toArray(connections, PathGen.SearchConnection.class);
        }
    }
    
    /**
     * KeyObj has no equals or hashCode, so each instance is a distinct map key. It is Serializable
     * because the model is.
     */
    private static class KeyObj implements Serializable {
        private static final long serialVersionUID = 3316529401959403292L;
    }
    
    private static class EvacElevatorScheduler extends AElevatorScheduler<EvacElevator> implements Serializable {
        private static final long serialVersionUID = 1L;
    
        /**
         * Should we change pickup floors? Hall calls were registered differently in this case, so they must be handled specially.
         * @return which floor to stop at if we should divert (else null)
         */
        @Override
        public ElevatorLevel shouldReRouteTo(EvacElevator elevator, Collection<ElevatorLevel> allLinkedLevels) {
            // Only valid while the elevator is travelling to a pickup floor.
            assert elevator.getState() == IElevator.ElevatorState.MOVING_TO_FLOOR;
            if (elevator.isOpeningForPickup()) {
                return null; //too late to divert - we're so close
            }
            // Interpolate the car position from the discharge floor toward the active pickup floor
            // by the pickup progress. Example: discharge z=0, pickup z=30, progress 0.5 gives
            // z=15.
            Point3d dischargePos = elevator.getTargetNode().getGeometryBounds().getMin(); //only 'min' point represents the elevator accurately
            Point3d elevPos = new Point3d(elevator.getActiveLevel().pickupNode.getGeometryBounds().getMin());
            elevPos.sub(dischargePos);
            elevPos.scale(elevator.getPickupProgress());
            elevPos.add(dischargePos);

            // Levels are tried in the elevator's floor-sorter order. The first qualifying level
            // wins.
            List<ElevatorLevel> prioritySortedLevels = new ArrayList<>(allLinkedLevels);
            Collections.sort(prioritySortedLevels, elevator.getFloorSorter());
        
            for (ElevatorLevel elevLevel : prioritySortedLevels) {
                //skip the current pickup level and, for double-deck elevators, its upper-deck partner
                if (elevLevel != elevator.getActiveLevel() &&
                    (!elevator.isDoubleDeck() || elevLevel != elevator.getDoubleDeckLevelPairs().getUpperLevel(elevator.getActiveLevel()))) {
                    if (elevLevel.isHallCallActive() && elevator.isLevelInService(elevLevel.levelId) &&
                        (!elevator.isDoubleDeck() || elevator.getTargetLevel(elevLevel) != elevator.getActiveLevel())) { //can handle hall call as is
                        Point3d newPickupPos = elevLevel.pickupNode.getGeometryBounds().getMin();
                        double distSqToDischarge = dischargePos.distanceSquared(elevPos);
                        double distSqToNewPickup = elevPos.distanceSquared(newPickupPos);
                        double distSqFull = dischargePos.distanceSquared(newPickupPos);
                        // Divert only when the car lies between the discharge floor and the new
                        // pickup. Example: discharge z=0, car z=15, pickup z=20 gives 225<400 and
                        // 25<400, so it diverts. With pickup z=10 it does not, because 225 is not
                        // below 100.
                        if (distSqToDischarge < distSqFull && distSqToNewPickup < distSqFull) { //only divert if doing so would not result in passing the discharge floor
                            return elevLevel;
                        }
                    }
                } else { //hall calls at or above this point have been satisfied - new hall calls would be lower priority
                    return null;
                }
            }
            return null;
        }
        
        @Override
        public void processHallCallsIndividual(KB kb, EvacElevator elevator, Collection<ElevatorLevel> elevatorLevels) {
            // READY starts a pickup at the top-priority call, MOVING_TO_FLOOR may divert, and
            // AT_FLOOR is left alone.
            IElevator.ElevatorState state = elevator.getState();
        
            if (state == IElevator.ElevatorState.READY) {
                ElevatorLevel callLvl = getTopPriorityHallCall(elevator, elevatorLevels);
                if (callLvl != null) {
                    elevator.beginPickup(kb, callLvl.levelId);
                }
            } else if (state == IElevator.ElevatorState.MOVING_TO_FLOOR) {
                ElevatorLevel newPickup = shouldReRouteTo(elevator, elevatorLevels);
                if (newPickup != null) {
                    elevator.changePickupTo(kb.getCurrentSimTime(), newPickup.levelId);
                }
            }
        }
        
        /**
         * Returns the first level in floor-sorter order with an active hall call that this
         * elevator serves, or null if there is none.
         */
        public ElevatorLevel getTopPriorityHallCall(EvacElevator elevator, Collection<ElevatorLevel> allLinkedInServiceLevels) {
            //this is used for the valid case of prioritizing elevators when switching into MOVING_TO_FLOOR state
            List<ElevatorLevel> prioritySortedLevels = new ArrayList<>(allLinkedInServiceLevels);
            Collections.sort(prioritySortedLevels, elevator.getFloorSorter());
        
            ElevatorLevel hallCallTopPriorityLevel = null;
        
            for (ElevatorLevel elevLevel : prioritySortedLevels) {
                if (elevLevel.isHallCallActive() && elevator.isLevelInService(elevLevel.levelId)) { //can handle hall call as is
                    hallCallTopPriorityLevel = elevLevel;
                    break;
                }
            }
        
            return hallCallTopPriorityLevel;
        }
    }
    
    /**
     * Passenger count comes from the current level's pickup room. The reported point is the target
     * node's centre plus its animation offset.
     */
    public ElevatorStatus getElevatorStatus(int id) {
        IElevator elev = getElevator(id);
        String state;
        int passengers;
        String pickupNode;
        switch (elev.getState()) {
            case AT_FLOOR:
                state = "at floor";
                passengers = elev.getCurrentLevel().pickupNode.getNumOccupants();
                pickupNode = elev.getCurrentLevel().pickupNode.name;
                break;
            case MOVING_TO_FLOOR:
                state = "moving to floor";
                passengers = elev.getCurrentLevel().pickupNode.getNumOccupants();
                pickupNode = elev.getCurrentLevel().pickupNode.name;
                break;
            case READY:
                state = "ready";
                passengers = 0;
                pickupNode = "none";
                break;
            default:
                // Unreachable with the three enum states, but it fails here when assertions are
                // enabled.
                assert false;
                state = "unknown";
                passengers = 0;
                pickupNode = "none";
                break;
        }
        Point3d pt = new Point3d(elev.getTargetNode().getGeometryBounds().getCenter());
        Vector3d offset = elev.getTargetNode().getAnimOffset();
        pt.add(offset);
        
        return new ElevatorStatus(id, state, pickupNode, passengers, pt);
    }
    
    public static class ElevatorStatus {
        public final int id;
        public final String state;
        public final String pickupNode;
        public final int pax;
        public final Point3d pt;
        
        public ElevatorStatus(int id, String state, String pickupNode, int pax, Point3d pt) {
            this.id = id;
            this.state = state;
            this.pickupNode = pickupNode;
            this.pax = pax;
            this.pt = pt;
        }
    }
}
