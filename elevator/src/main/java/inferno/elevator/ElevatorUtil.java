package inferno.elevator;

import inferno.data2.ANode;

import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;

public class ElevatorUtil {
    /**
     * Every door of the pickup room is closed, with a reopening estimate based on the nominal load
     * and that door's queue.
     */
    public static void processLevelForPickup(ElevatorLevel elevatorLevel, int nominalLoad) {
        for (ANode door : elevatorLevel.pickupNode.getDoors()) {
            ITimeEstimate.VariableOccSize nextOpenEst =
                new ITimeEstimate.VariableOccSize(elevatorLevel.pickupNode, nominalLoad, door.doorQueue);
            door.setClosed(nextOpenEst);
        }
    }
    
    /**
     * Offset between minimum corners. Example: a min (0,0,0) and b min (0,0,30) give (0,0,30).
     */
    public static Vector3d getTeleportVector(ANode a, ANode b) {
        //get the vector needed to get from node a to node b
        AABox aBounds = a.getGeometryBounds();
        AABox bBounds = b.getGeometryBounds();
        Vector3d v = new Vector3d(bBounds.getMin());
        v.sub(aBounds.getMin());
        return v;
    }
    
    //getDefaultTimeEstimate: the level's first-available time plus its total pickup time for the discharge level.
    public static ITimeEstimate getDefaultTimeEstimate(ElevatorLevel elevLvl, ElevatorLevel dischargeLevel) {
        ITimeEstimate beforeAvail = new ITimeEstimate.Specific(elevLvl.tFirstAvailable);
        ITimeEstimate openAtFloor = new ITimeEstimate.FutureFixed(beforeAvail, elevLvl.getPickupTimeTot(dischargeLevel));
        return openAtFloor;
    }
}
