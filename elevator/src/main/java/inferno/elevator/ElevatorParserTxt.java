/*
 * Builds elevators in an ElevatorModel from pre-split text lines and turns GOTO ELEVATOR tokens
 * into goals. parse works in a fixed order. Discharge lines create the elevators, each getting the
 * next index in the model's list. Level-data, priority and link lines then refer to those
 * elevators by that index, so they must come after. Each elevator gets endInit last, once all its
 * levels and priority floors are set.
 */
package inferno.elevator;

import inferno.data2.ANode;
import inferno.data2.ai.IGoal;
import inferno.parse2.SimpleParser;
import inferno.sim.Param;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.json.simple.JSONObject;

public class ElevatorParserTxt {
    public static void parse(Param p, ElevatorModel elevModel, List<ANode> nodes,
                             List<String> elevatorLines, List<String> elevatorDischargeLines, List<String> elevatorLevelDataLines,
                             List<String> elevatorPriorityLines, List<String> elevatorLinkLines) throws IOException {
        for (int i = 0; i < elevatorDischargeLines.size(); i++) {
            // Elevator JSON lines are optional; when present they are matched to discharge lines
            // by position, so there must be at least as many.
            String elevatorLine = !elevatorLines.isEmpty() ? elevatorLines.get(i) : null;
            parseElevatorDischarge(p, elevModel, nodes, elevatorDischargeLines.get(i), elevatorLine);
        }
        for (String line : elevatorLevelDataLines) {
            parseElevatorLevelData(elevModel, nodes, line);
        }
        for (String line : elevatorPriorityLines) {
            parseElevatorPriority(elevModel, line);
        }
        for (String line : elevatorLinkLines) {
            parseElevatorLink(elevModel, line);
        }
        for (IElevator elevator : elevModel.getElevators()) {
            elevator.endInit();
        }
    }
    
    public static void parseElevatorDischarge(Param params, ElevatorModel elevModel, List<ANode> nodes, String line, String elevatorLine) throws IOException {
        // Tokens in order are the discharge node index, open time, close delay, size factor and
        // max density.
        String[] tokens = SimpleParser.getTokens(line, true);
        int dischargeNodeId = Integer.parseInt(tokens[0]);
        ANode dischargeNode = nodes.get(dischargeNodeId);
        double openTime = Double.parseDouble(tokens[1]);
        double closeDelay = Double.parseDouble(tokens[2]);
        double szFactor = Double.parseDouble(tokens[3]);
        double maxDensity = Double.parseDouble(tokens[4]);
        String name = "";
        boolean isDoubleDeck = false;
        // Without a JSON line the elevator is unnamed and single-deck, takes its call distance
        // from the parameters and starts at its discharge node.
        double callDistance = params.elevator_call_distance;
        ANode initNode = dischargeNode;
        if (elevatorLine != null) {
            JSONObject json = SimpleParser.getJsonLine(elevatorLine, false);
            name = (String)json.get("name");
            isDoubleDeck = (Boolean)json.get("double_deck");
            callDistance = (Double)json.get("call_distance");
            // JSON integers come back as Long, so the value is unboxed as long and then narrowed
            // to an int node index.
            int initNodeId = (int)((long)(Long)json.get("initial_floor"));
            initNode = nodes.get(initNodeId);
        }
        EvacElevator elev = new EvacElevator(name, dischargeNode, openTime, closeDelay, szFactor, maxDensity, initNode, callDistance, isDoubleDeck);
        // This elevator's index in the model is the number of elevators added before it, which is
        // the id later lines use.
        elevModel.addElevator(elev);
    }
    
    public static void parseElevatorLevelData(ElevatorModel elevModel, List<ANode> nodes, String line) throws IOException {
        String[] tokens = SimpleParser.getTokens(line, false);
        int elevatorId = Integer.parseInt(tokens[0]);
        int pickupNodeId = Integer.parseInt(tokens[1]);
        ANode pickupNode = nodes.get(pickupNodeId);
        int levelId = Integer.parseInt(tokens[2]);
        int tokix = 3;
        double openTime, closeTime;
        // With seven or more tokens, tokens 3 and 4 are the open and close times; otherwise both
        // are 0 and reading continues at token 3, so "0 5 2 10 20 0" gives pickup 10, discharge 20
        // and first-available 0.
        if (tokens.length >= 7) {
            openTime = Double.parseDouble(tokens[tokix++]);
            closeTime = Double.parseDouble(tokens[tokix++]);
        } else {
            closeTime = openTime = 0;
        }
        double pickupTime = Double.parseDouble(tokens[tokix++]);
        double dischargeTime = Double.parseDouble(tokens[tokix++]);
        double tFirstAvailable = Double.parseDouble(tokens[tokix++]);
        // A first-available time of positive infinity marks the level as never enabled.
        boolean isEnabled = tFirstAvailable != Double.POSITIVE_INFINITY;
        
        IElevator elev = elevModel.getElevator(elevatorId);
        ElevatorLevel elevLvl = new ElevatorLevel(levelId, pickupNode, openTime, closeTime, pickupTime, dischargeTime, tFirstAvailable,
                                                  isEnabled);
        elev.addLevel(elevLvl);
    }
    
    public static void parseElevatorLink(ElevatorModel elevModel, String line) throws IOException {
        String[] tokens = SimpleParser.getTokens(line, false);
        // Token order is kept, and the model stores it in insertion order, so the first listed
        // elevator's scheduler handles the whole linked group.
        Deque<IElevator> linkedElevs = new ArrayDeque<>();
        
        for (String tok : tokens) {
            int elevId = Integer.parseInt(tok);
            linkedElevs.add(elevModel.getElevator(elevId));
        }
        elevModel.linkElevators(linkedElevs);
    }
    
    public static void parseElevatorPriority(ElevatorModel elevModel, String line) {
        //elevator priority lines: elevator id followed by floor ids
        String[] tokens = SimpleParser.getTokens(line, false);
        // The first token is the elevator index; every following token is a floor id in priority
        // order, possibly none.
        int i = 0;
        String tok = tokens[i++];
        int elevId = Integer.parseInt(tok);
    
        List<Integer> priorityFloorIds = new ArrayList<>();
    
        for (; i < tokens.length; i++) {
            tok = tokens[i];
            priorityFloorIds.add(Integer.parseInt(tok));
        }
    
        IElevator elev = elevModel.getElevator(elevId);
        elev.setTopPriorityFloors(priorityFloorIds);
    }
    
    public static IGoal parseElevatorGoal(ElevatorModel elevModel, List<String> tokensOnLine) {
        assert tokensOnLine.size() > 2;
        assert "GOTO".equalsIgnoreCase(tokensOnLine.get(0));
        assert "ELEVATOR".equalsIgnoreCase(tokensOnLine.get(1));
        List<String> args = tokensOnLine.subList(2, tokensOnLine.size());
        // "ANY" as the first argument selects every elevator and ignores any later arguments.
        if ("ANY".equalsIgnoreCase(args.get(0))) {
            return new ElevatorGoal(true, elevModel.getElevators());
        }
        List<IElevator> goalElevs = new ArrayList<>();
        int elevatorIx;
        for (String elevatorIxStr : args) {
            elevatorIx = Integer.parseInt(elevatorIxStr);
            assert 0 <= elevatorIx && elevatorIx < elevModel.getNumElevators();
            goalElevs.add(elevModel.getElevator(elevatorIx));
        }
        // The goal is flagged as covering all elevators when the number of listed indices equals
        // the elevator count, e.g. three indices with three elevators.
        boolean all = elevModel.getNumElevators() == goalElevs.size();
        return new ElevatorGoal(all, Collections.unmodifiableList(goalElevs));
    }
}
