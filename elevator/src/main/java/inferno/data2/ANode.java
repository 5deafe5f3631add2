package inferno.data2;

import inferno.elevator.ElevatorLevel;
import inferno.elevator.ITimeEstimate;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;

/**
 * A room or a door of the building, with the occupants in it.
 */
public class ANode implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public final String name;
    /** For a door: the occupants queued to pass it. */
    public final ArrayDeque<Object> doorQueue = new ArrayDeque<>();
    
    private final AABox d_bounds;
    private int d_numOccupants;
    private Vector3d d_animOffset = new Vector3d();
    private final List<ANode> d_doors = new ArrayList<>();
    private final List<WingedEdge> d_doorEdges = new ArrayList<>();
    private ITimeEstimate d_closed;
    private ElevatorLevel d_elevatorLevel;
    
    public ANode(String name, AABox bounds) {
        this.name = name;
        d_bounds = bounds;
    }
    
    public AABox getGeometryBounds() {
        return d_bounds;
    }
    
    public int getNumOccupants() {
        return d_numOccupants;
    }
    
    /**
     * Places occupants in this node; a negative count takes them out.
     */
    public void addOccupants(int count) {
        d_numOccupants += count;
    }
    
    /**
     * Moves every occupant of this node into the other one.
     */
    public void moveOccupantsTo(ANode other) {
        // The count is read and zeroed before adding, so moving a node's occupants into itself
        // leaves its count unchanged.
        int count = d_numOccupants;
        d_numOccupants = 0;
        other.addOccupants(count);
    }
    
    /**
     * Offset at which the node is drawn, such as an elevator car on its way.
     */
    public Vector3d getAnimOffset() {
        // Returns the held vector, so changing it in place moves where the node is drawn.
        return d_animOffset;
    }
    
    public void setAnimOffset(Vector3d offset) {
        // The vector is stored as passed, not copied.
        d_animOffset = offset;
    }
    
    public void addDoor(ANode door) {
        d_doors.add(door);
    }
    
    public List<ANode> getDoors() {
        // The live list, so changes made through it change this node's doors.
        return d_doors;
    }
    
    public List<ANode> getDoorsOutOfRoom() {
        // Returns the same list as getDoors, not a filtered one.
        return d_doors;
    }
    
    /**
     * The door edges of this node's triangles, registered by each door WingedEdge.
     */
    public List<WingedEdge> getDoorEdges() {
        return d_doorEdges;
    }
    
    /**
     * Package-private. WingedEdge.join calls it once for each door side that lies in this node.
     */
    void addDoorEdge(WingedEdge edge) {
        d_doorEdges.add(edge);
    }
    
    /**
     * Closes a door until the estimated time; null opens it.
     */
    public void setClosed(ITimeEstimate nextOpen) {
        d_closed = nextOpen;
    }
    
    /**
     * @return when a closed door opens again, or null when it is open
     */
    public ITimeEstimate getClosed() {
        return d_closed;
    }
    
    /**
     * @return the elevator level whose pickup room this is, or null
     */
    public ElevatorLevel getElevatorLevel() {
        return d_elevatorLevel;
    }
    
    public void setElevatorLevel(ElevatorLevel level) {
        d_elevatorLevel = level;
    }
}
