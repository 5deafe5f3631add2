package inferno.data2;

import inferno.sim.path.PathGen;

import java.io.Serializable;

/**
 * A triangle of a node's floor. Edge n is eu[n], and t[n] is the triangle across it, or null at a
 * boundary; WingedEdge fills both.
 */
public class Tri implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public final EdgeUse[] eu = new EdgeUse[3];
    public final Tri[] t = new Tri[3];
    public final ANode node;
    /**
     * Null until ElevatorModel.initTriSearchConnections fills it for this triangle.
     */
    public PathGen.SearchConnection[] searchConnections;
    
    public Tri(ANode node) {
        this.node = node;
    }
}
