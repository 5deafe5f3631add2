package inferno.data2;

import java.io.Serializable;

/**
 * One side of a WingedEdge: the edge as used by one of its triangles.
 */
public class EdgeUse implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Both sides of an edge share this wedge. tri tells which side this use is.
     */
    public final WingedEdge wedge;
    public final Tri tri;
    
    public EdgeUse(WingedEdge wedge, Tri tri) {
        this.wedge = wedge;
        this.tri = tri;
    }
}
