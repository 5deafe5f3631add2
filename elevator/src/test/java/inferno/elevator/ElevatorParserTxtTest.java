/*
 * Tests the text parser for elevators. Each case builds the example building's nodes and parses
 * elevator, level and link lines into a model. The first case parses with the JSON line and the
 * second without it; the third reads goal tokens against a model of two elevators.
 */
package inferno.elevator;

import static org.junit.jupiter.api.Assertions.*;

import inferno.data2.ANode;
import inferno.sim.Param;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class ElevatorParserTxtTest {
    
    @Test
    void parsesElevatorWithItsJsonLineLevelsAndPriorities() throws IOException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        // The parsed model holds this elevator at index 0; the JSON line supplies its name, call
        // distance, target and priorities.
        IElevator elev = ElevatorExample.parseModel(nodes, List.of(ElevatorExample.ELEVATOR_LINE)).getElevator(0);
        assertEquals("Car A", elev.getName());
        assertEquals(10.0, elev.getCallDistance());
        // assertSame checks that the elevator refers to the building's own node and level objects,
        // not to equal copies.
        assertSame(nodes.get(0), elev.getTargetNode());
        assertSame(elev.getLevel(0), elev.getTargetLevel());
        // The priority floors keep the order given, 2 before 1.
        assertEquals(List.of(2, 1), elev.getTopPriorityFloors());
        // 8 tokens with open and close times, 6 without
        ElevatorLevel level1 = elev.getLevel(1), level2 = elev.getLevel(2);
        assertEquals(List.of(1.0, 1.0, 4.0, 4.0), List.of(level1.openTime, level1.closeTime, level1.pickupTime, level1.dischargeTime));
        assertEquals(List.of(0.0, 0.0, 8.0, 8.0), List.of(level2.openTime, level2.closeTime, level2.pickupTime, level2.dischargeTime));
        // The parser also links node 2 back to level 2.
        assertSame(level2, nodes.get(2).getElevatorLevel());
    }
    
    @Test
    void withoutJsonLineDefaultsApplyAndInfinityDisablesLevel() throws IOException {
        List<ANode> nodes = ElevatorExample.makeBuilding();
        Param param = new Param();
        // Without a JSON line the call distance falls back to this parameter, checked as 3.0
        // below.
        param.elevator_call_distance = 3;
        ElevatorModel model = new ElevatorModel();
        ElevatorParserTxt.parse(param, model, nodes, List.of(), List.of("0 5 2 1 2", "0 5 2 1 2"),
            List.of("0 0 0 0 0 0", "0 1 1 4 4 Infinity", "1 0 0 0 0 0"), List.of(), List.of("1 0"));
        IElevator elev = model.getElevator(0);
        assertEquals("", elev.getName());
        assertEquals(3.0, elev.getCallDistance());
        assertSame(nodes.get(0), elev.getInitNode());
        assertFalse(elev.isDoubleDeck());
        // List.copyOf lets the comparison follow iteration order. Level 1, whose line ends in
        // Infinity, is expected out of service, and level 0 in service.
        assertEquals(List.of(elev.getLevel(1)), List.copyOf(elev.getOutOfServiceLevels()));
        assertEquals(List.of(elev.getLevel(0)), List.copyOf(elev.getInServiceLevels()));
        assertEquals(1, model.getLinkedElevators().size());
        // One linked group is expected, iterating elevator 1 before elevator 0.
        assertEquals(List.of(model.getElevator(1), elev), List.copyOf(model.getLinkedElevators().iterator().next()));
    }
    
    @Test
    void parsesElevatorGoals() throws IOException {
        ElevatorModel model = new ElevatorModel();
        ElevatorParserTxt.parse(new Param(), model, ElevatorExample.makeBuilding(), List.of(), List.of("0 5 2 1 2", "0 5 2 1 2"),
            List.of(), List.of(), List.of());
        // The keywords come in lower case here and upper case below, so they are expected to match
        // without regard to case; any selects every elevator.
        ElevatorGoal any = (ElevatorGoal)ElevatorParserTxt.parseElevatorGoal(model, List.of("goto", "elevator", "any"));
        assertTrue(any.all);
        assertEquals(model.getElevators(), any.elevators);
        ElevatorGoal one = (ElevatorGoal)ElevatorParserTxt.parseElevatorGoal(model, List.of("GOTO", "ELEVATOR", "1"));
        assertFalse(one.all);
        assertEquals(List.of(model.getElevator(1)), one.elevators);
        // Naming both elevators of this two-elevator model also sets all.
        ElevatorGoal both = (ElevatorGoal)ElevatorParserTxt.parseElevatorGoal(model, List.of("GOTO", "ELEVATOR", "0", "1"));
        assertTrue(both.all);
    }
}
