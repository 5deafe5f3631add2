/*
 * Exercises the evacuation elevator model end to end on the small building from ElevatorExample:
 * one trip down, a car turning mid-ride, a linked pair, a double deck, route queries, transport
 * search connections, the pickup helpers and a serialized copy. Each test parses or builds a
 * model, calls init, then drives the simulated clock through a fresh KB, raising hall calls by
 * hand before model.update. runTrip steps once per simulated second and records only changes of
 * state, so its expected lists read as the car's phases. Nodes are picked by their index in
 * makeBuilding.
 */
package inferno.elevator;

import static org.junit.jupiter.api.Assertions.*;

import inferno.data2.ANode;
import inferno.data2.Tri;
import inferno.data2.WingedEdge;
import inferno.sim.KB;
import inferno.sim.Param;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class ElevatorModelTest {
    
    /**
     * Steps until the occupants are down, returning the status at each change of state as
     * "state pickup-room passengers car-height".
     */
    static List<String> runTrip(ElevatorModel model, ANode hall, ElevatorLevel level) {
        List<String> statuses = new ArrayList<>();
        KB kb = new KB();
        // The loop ends once the discharge room holds anyone, or after 100 steps; the clock moves
        // on by 1 only after a step's status is read.
        for (int i = 0; i < 100 && model.getElevator(0).getTargetNode().getNumOccupants() == 0; i++, kb.advanceSimTime(1)) {
            ElevatorExample.step(model, kb, hall, level);
            ElevatorModel.ElevatorStatus status = model.getElevatorStatus(0);
            String line = status.state + " " + status.pickupNode + " " + status.pax + " " + status.pt.z;
            // A line is kept only when its state differs from the last kept one, so each phase
            // appears once.
            if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).startsWith(status.state)) {
                statuses.add(line);
            }
        }
        return statuses;
    }
    
    @Test
    void tripCarriesWaitingOccupantsDown() throws IOException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        ElevatorModel model = ElevatorExample.parseModel(nodes, List.of(ElevatorExample.ELEVATOR_LINE));
        model.init();
        nodes.get(6).addOccupants(5);
        // The z values are the room centres, 1.5 up from a floor: 1.5 at the ground room and 9.5
        // at the floor 2 room at z 8.
        assertEquals(List.of("moving to floor floor 2 car 0 1.5", "at floor floor 2 car 5 9.5", "ready none 0 1.5"),
            runTrip(model, nodes.get(6), model.getElevator(0).getLevel(2)));
        assertEquals(5, nodes.get(0).getNumOccupants());
        assertEquals(0, nodes.get(2).getNumOccupants());
        // the doors closed again behind the car, until it comes back with room for its nominal load
        ITimeEstimate.VariableOccSize closed = (ITimeEstimate.VariableOccSize)nodes.get(5).getClosed();
        // 8 is the nominal load: the 2 by 2 discharge room's area 4, times size factor 1, times
        // max density 2.
        assertEquals(8, closed.nominalLoad);
        assertSame(nodes.get(2), closed.node);
        assertSame(nodes.get(5).doorQueue, closed.queue);
    }
    
    @Test
    void carDivertsToHigherPriorityCallItHasNotPassed() throws IOException {
        ElevatorModel model = ElevatorExample.parseModel(ElevatorExample.makeBuilding(), List.of());
        model.init();
        EvacElevator elev = (EvacElevator)model.getElevator(0);
        KB kb = new KB();
        elev.getLevel(1).setHallCallActive(true);
        model.update(kb);
        // Leaving at close time 1 with pickup time 4, progress at t=2 is (2 - 1) / 4 = 0.25 of the
        // 4 up to floor 1.
        kb.advanceSimTime(2); // a quarter of the way to floor 1, z = 1
        model.update(kb);
        elev.getLevel(2).setHallCallActive(true); // priority "2 1": floor 2 comes first
        model.update(kb);
        // changePickupTo keeps the 1 covered: progress 1 / 8 over the 8 to floor 2, and
        // travelStart max(1, 2) - 1/8 * 8 = 1, so progress at t=2 is still 1/8.
        assertSame(elev.getLevel(2), elev.getActiveLevel());
        assertSame(elev.getLevel(2), elev.getCurrentLevel());
        assertEquals(1 / 8.0, elev.getPickupProgress(), 1e-9);
        assertEquals(1.0, model.getElevator(0).getTargetNode().getAnimOffset().z, 1e-9);
        
        elev.setTopPriorityFloors(List.of(1, 2));
        // At t=7 progress is (7 - 1) / 8 = 0.75, z = 6, above floor 1 at z 4, so the car keeps
        // floor 2 even though floor 1 now ranks first.
        kb.advanceSimTime(5); // z = 6, past floor 1
        elev.getLevel(1).setHallCallActive(true);
        model.update(kb);
        assertSame(elev.getLevel(2), elev.getActiveLevel());
    }
    
    @Test
    void linkedGroupSendsOneCarToEachCall() throws IOException {
        ElevatorModel model = new ElevatorModel();
        List<String> levelLines = new ArrayList<>(ElevatorExample.LEVEL_LINES);
        // Copies each level line for elevator 1 by swapping its leading elevator index.
        levelLines.addAll(ElevatorExample.LEVEL_LINES.stream().map(line -> "1" + line.substring(1)).collect(Collectors.toList()));
        ElevatorParserTxt.parse(new Param(), model, ElevatorExample.makeBuilding(), List.of(),
            List.of(ElevatorExample.DISCHARGE_LINE, ElevatorExample.DISCHARGE_LINE), levelLines, List.of(), List.of("0 1"));
        model.init();
        IElevator first = model.getElevator(0), second = model.getElevator(1);
        KB kb = new KB();
        first.getLevel(2).setHallCallActive(true);
        model.update(kb);
        assertEquals(IElevator.ElevatorState.MOVING_TO_FLOOR, first.getState());
        assertEquals(IElevator.ElevatorState.READY, second.getState());
        // The call was cleared after the update that sent the first car.
        assertFalse(first.getLevel(2).isHallCallActive());
        // the busy car keeps its call, and the other answers a call at the first car's level
        first.getLevel(2).setHallCallActive(true);
        first.getLevel(1).setHallCallActive(true);
        model.update(kb);
        // The first car is MOVING_TO_FLOOR to level id 2, so processHallCallsLinked drops every
        // level with id 2 before the second car looks; the second answers the level-1 call at its
        // own level with that id.
        assertSame(first.getLevel(2), first.getCurrentLevel());
        assertSame(second.getLevel(1), second.getCurrentLevel());
    }
    
    @Test
    void doubleDeckPairsLevelsInOrderAdded() {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        ANode groundUpper = ElevatorExample.room("ground upper car", 4);
        ElevatorModel model = new ElevatorModel();
        // Without a discharge node no elevator is made, and getNumElevators below counts only the
        // second.
        assertNull(model.addElevator("none", Optional.empty(), List.of(), List.of(), 5, 2, 1, 2, null, 0, true));
        List<ElevatorLevel> levels = List.of(new ElevatorLevel(0, nodes.get(0), 1, 1, 0, 0, 0, true),
            new ElevatorLevel(1, groundUpper, 1, 1, 0, 0, 0, true), new ElevatorLevel(2, nodes.get(1), 1, 1, 4, 4, 0, true),
            new ElevatorLevel(3, nodes.get(2), 1, 1, 8, 8, 0, true));
        // Levels pair in the order given, (0, 1) and (2, 3); with the discharge node at level 0,
        // level 1 is the upper target.
        EvacElevator elev = (EvacElevator)model.addElevator("dd", Optional.of(nodes.get(0)), levels, List.of(), 5, 2, 1, 2, nodes.get(2), 0, true);
        assertEquals(1, model.getNumElevators());
        assertSame(levels.get(1), elev.getUpperTargetLevel());
        assertSame(groundUpper, elev.getUpperTargetNode());
        assertSame(levels.get(1), elev.getTargetLevel(levels.get(3)));
        assertSame(groundUpper, elev.getTargetNodeFor(levels.get(3)));
        assertSame(nodes.get(0), elev.getTargetNodeFor(levels.get(2)));
        // starting in the upper floor-2 room, the car stands at floor 1 with both decks open
        model.init();
        // The init node is level 3's room, whose lower partner is level 2, not the target, so the
        // car starts AT_FLOOR serving level 2 and opens both decks' doors.
        assertEquals(IElevator.ElevatorState.AT_FLOOR, elev.getState());
        assertSame(levels.get(2), elev.getActiveLevel());
        assertNull(nodes.get(5).getClosed());
        nodes.get(2).addOccupants(3);
        nodes.get(1).addOccupants(2);
        KB kb = new KB();
        kb.advanceSimTime(20);
        // With open time 5, close delay 2 and level 2's close time 1, travelStart is 8; level 2
        // has no lower partner, so it discharges to level 0 with open time 1, and delivery is due
        // at 8 + 4 + 1 = 13, before t=20.
        model.update(kb);
        // Each deck empties into its own target room: floor 1's 2 to the ground room, floor 2's 3
        // to the upper ground room.
        assertEquals(List.of(2, 3), List.of(nodes.get(0).getNumOccupants(), groundUpper.getNumOccupants()));
        // Asking for the upper level 3 serves its lower partner, level 2.
        elev.beginPickup(kb, 3);
        assertSame(levels.get(2), elev.getActiveLevel());
    }
    
    @Test
    void routeQueriesLeadOutOfTheDischargeRoom() throws IOException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        ElevatorModel model = ElevatorExample.parseModel(nodes, List.of());
        IElevator elev = model.getElevator(0);
        ElevatorLevel level2 = elev.getLevel(2);
        assertSame(elev, model.findElevator(level2));
        // A new level with the same id and room is not found, so the lookup goes by the level
        // object itself.
        assertNull(model.findElevator(new ElevatorLevel(2, nodes.get(2), 0, 0, 0, 0, 0, true)));
        assertEquals(9.0, model.getTransportTime(level2));
        assertEquals(0.0, model.getTransportTime(null));
        assertEquals(List.of(nodes.get(3)), List.copyOf(model.getTransportDoors(level2)));
        assertTrue(model.getTransportDoors(null).isEmpty());
        // The rooms are the pickup rooms of levels 0, 1 and 2, in that order.
        assertEquals(nodes.subList(0, 3), List.copyOf(model.getAllElevatorRooms()));
    }
    
    @Test
    void transportConnectionsLeaveOnlyThroughDoorEdgesOfPickupRooms() throws IOException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        ElevatorModel model = ElevatorExample.parseModel(nodes, List.of());
        Tri car = new Tri(nodes.get(2)), hall = new Tri(nodes.get(6)), ground = new Tri(nodes.get(0));
        Tri outside = new Tri(ElevatorExample.room("outside", 0));
        new WingedEdge(car, 0, hall, 0, true);
        new WingedEdge(ground, 1, outside, 0, true);
        new WingedEdge(car, 1, hall, 1, false);
        for (Tri tri : List.of(car, hall, ground, outside)) {
            for (int n = 0; n < 3; n++) {
                // Every edge left unjoined becomes a boundary, so each triangle has all three edge
                // uses set.
                if (tri.eu[n] == null) {
                    new WingedEdge(tri, n, null, 0, false);
                }
            }
        }
        model.initTriSearchConnections(new Tri[] {car, hall, ground, outside});
        // The floor 2 room is a pickup room, so its triangle gets its three edge connections plus
        // one transport connection; the hall and outside triangles get only three.
        assertEquals(4, car.searchConnections.length);
        assertSame(hall, car.searchConnections[0].tri);
        assertFalse(car.searchConnections[0].isTransport);
        assertNull(car.searchConnections[2].tri);
        assertTrue(car.searchConnections[3].isTransport);
        // The transport leads through the discharge room's door edge at ground.eu[1], into the
        // triangle across it.
        assertSame(ground.eu[1], car.searchConnections[3].edgeUse);
        assertSame(outside, car.searchConnections[3].tri);
        assertEquals(3, hall.searchConnections.length);
        assertEquals(3, outside.searchConnections.length);
    }
    
    @Test
    void utilClosesPickupDoorsAndEstimatesTimes() throws IOException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        ElevatorModel model = ElevatorExample.parseModel(nodes, List.of());
        ElevatorLevel level1 = model.getElevator(0).getLevel(1);
        ElevatorUtil.processLevelForPickup(level1, 6);
        assertEquals(6, ((ITimeEstimate.VariableOccSize)nodes.get(4).getClosed()).nominalLoad);
        // Only floor 1's door is closed; floor 2's was never processed, since init was not called.
        assertNull(nodes.get(5).getClosed());
        // The two rooms differ only in height, 8 apart.
        assertEquals(new Vector3d(0, 0, 8), ElevatorUtil.getTeleportVector(nodes.get(0), nodes.get(2)));
        ITimeEstimate.FutureFixed estimate = (ITimeEstimate.FutureFixed)ElevatorUtil.getDefaultTimeEstimate(level1, model.getElevator(0).getTargetLevel());
        assertEquals(6.0, estimate.delay);
        assertEquals(0.0, ((ITimeEstimate.Specific)estimate.before).time);
    }
    
    @Test
    void serializedModelStillRuns() throws IOException, ClassNotFoundException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        ElevatorModel model = ElevatorExample.parseModel(nodes, List.of(ElevatorExample.ELEVATOR_LINE));
        model.init();
        nodes.get(2).addOccupants(4);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(model);
        ElevatorModel copy = (ElevatorModel)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        ElevatorLevel level2 = copy.getElevator(0).getLevel(2);
        // The pickup room doubles as the hall: moving a node's occupants to itself keeps the
        // count, since it zeroes it and adds it back.
        runTrip(copy, level2.pickupNode, level2);
        assertEquals(4, copy.getElevator(0).getTargetNode().getNumOccupants());
        // The trip moved occupants only among the copy's nodes, leaving the original discharge
        // room empty.
        assertEquals(0, nodes.get(0).getNumOccupants());
    }
}
