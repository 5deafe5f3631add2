package inferno.elevator;

import inferno.data2.ANode;
import inferno.sim.KB;
import inferno.sim.Param;

import java.io.IOException;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

/**
 * Example: one elevator carries the occupants waiting on floor 2 down to the ground floor.
 */
public class ElevatorExample {
    /** Discharge node 0, open time 5, close delay 2, size factor 1, max density 2. */
    static final String DISCHARGE_LINE = "0 5 2 1 2";
    /**
     * With no elevator line the car is still built from its discharge and level lines, as the
     * tests without one show.
     */
    static final String ELEVATOR_LINE = "{\"name\": \"Car A\", \"double_deck\": false, \"call_distance\": 10.0, \"initial_floor\": 0}";
    /** Elevator, pickup node, level, [open, close,] pickup, discharge and first-available times. */
    static final List<String> LEVEL_LINES = List.of("0 0 0 1 1 0 0 0", "0 1 1 1 1 4 4 0", "0 2 2 8 8 0");
    
    /**
     * Nodes by index: 0 the car's room at the ground floor (the discharge room), 1 and 2 the pickup
     * rooms of floors 1 and 2 above it, 3 to 5 their doors, 6 the hall of floor 2.
     */
    static List<ANode> makeBuilding() {
        // Every room is 2 by 2 and 3 tall and shares the same x and y, so the car moves straight
        // up: the ground room to floor 2 is (0, 0, 8).
        ANode ground = room("ground car", 0), car1 = room("floor 1 car", 4), car2 = room("floor 2 car", 8);
        // Each door has the same box as its room, at the same height.
        ANode groundDoor = room("ground door", 0), door1 = room("floor 1 door", 4), door2 = room("floor 2 door", 8);
        ground.addDoor(groundDoor);
        car1.addDoor(door1);
        car2.addDoor(door2);
        return List.of(ground, car1, car2, groundDoor, door1, door2, room("floor 2 hall", 8));
    }
    
    static ANode room(String name, double z) {
        return new ANode(name, new AABox(new Point3d(0, 0, z), new Point3d(2, 2, z + 3)));
    }
    
    static ElevatorModel parseModel(List<ANode> nodes, List<String> elevatorLines) throws IOException {
        ElevatorModel model = new ElevatorModel();
        // The priority line "0 2 1" gives elevator 0 floor 2 first, then floor 1. No link lines
        // follow.
        ElevatorParserTxt.parse(new Param(), model, nodes, elevatorLines, List.of(DISCHARGE_LINE), LEVEL_LINES, List.of("0 2 1"), List.of());
        return model;
    }
    
    /**
     * One step: occupants waiting in the hall call the car, and step in while its doors are open.
     */
    static void step(ElevatorModel model, KB kb, ANode hall, ElevatorLevel level) {
        if (hall.getNumOccupants() > 0) {
            // The call is raised again on every step while anyone is still waiting.
            level.setHallCallActive(true);
        }
        // The update runs before boarding, so occupants step in on the same step that the doors
        // open.
        model.update(kb);
        // A null closed estimate on the first door means the doors are open.
        if (level.pickupNode.getDoors().get(0).getClosed() == null) {
            hall.moveOccupantsTo(level.pickupNode);
        }
    }
    
    public static void main(String[] args) throws IOException {
        List<ANode> nodes = makeBuilding();
        ElevatorModel model = parseModel(nodes, List.of(ELEVATOR_LINE));
        model.init();
        ANode hall = nodes.get(6);
        ElevatorLevel level2 = model.getElevator(0).getLevel(2);
        hall.addOccupants(5);
        KB kb = new KB();
        // Floor 2's occupants arrive all at once, so this loop ends on the step of delivery.
        while (nodes.get(0).getNumOccupants() < 5) {
            step(model, kb, hall, level2);
            ElevatorModel.ElevatorStatus status = model.getElevatorStatus(0);
            System.out.printf("t=%4.1f %-15s %-12s passengers %d, car at %s%n", kb.getCurrentSimTime(), status.state, status.pickupNode,
                status.pax, status.pt);
            kb.advanceSimTime(1);
        }
        System.out.println(nodes.get(0).getNumOccupants() + " occupants are down in the " + nodes.get(0).name);
        System.out.println("transport time from floor 2: " + model.getTransportTime(level2));
        for (ANode door : model.getTransportDoors(level2)) {
            System.out.println("transport door from floor 2: " + door.name);
        }
        ElevatorGoal goal = (ElevatorGoal)ElevatorParserTxt.parseElevatorGoal(model, List.of("GOTO", "ELEVATOR", "0"));
        System.out.println("goal GOTO ELEVATOR 0: " + goal.elevators.get(0).getName() + ", all elevators: " + goal.all);
    }
}
