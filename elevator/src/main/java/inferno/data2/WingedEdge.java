package inferno.data2;

import java.io.Serializable;

/**
 * An edge between a triangle and the one across it, or none at a boundary. A door edge joins two
 * nodes and registers with both.
 */
public class WingedEdge implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private final Tri d_tri;
    private final Tri d_adjTri;
    private final boolean d_isDoor;
    
    /**
     * Joins edge side of tri to edge adjSide of adjTri, filling both triangles' eu and t.
     * @param adjTri null at a boundary, when adjSide is not read
     */
    public WingedEdge(Tri tri, int side, Tri adjTri, int adjSide, boolean isDoor) {
        d_tri = tri;
        d_adjTri = adjTri;
        d_isDoor = isDoor;
        // A door edge registers once per side, so a node owning both triangles lists it twice in
        // its door edges.
        join(tri, side, adjTri);
        if (adjTri != null) {
            join(adjTri, adjSide, tri);
        }
    }
    
    private void join(Tri tri, int side, Tri across) {
        tri.eu[side] = new EdgeUse(this, tri);
        tri.t[side] = across;
        if (d_isDoor) {
            tri.node.addDoorEdge(this);
        }
    }
    
    public boolean isDoor() {
        return d_isDoor;
    }
    
    /**
     * @return the triangle of this edge in the node, or null
     */
    public Tri getTri(ANode node) {
        // d_tri is checked first, so when both triangles are in the node, d_tri is returned.
        if (d_tri.node == node) {
            return d_tri;
        }
        return d_adjTri != null && d_adjTri.node == node ? d_adjTri : null;
    }
    
    /**
     * @return the triangle across this edge from tri
     */
    public Tri getAdjTri(Tri tri) {
        // Any triangle other than d_tri gets d_tri back. From d_tri at a boundary the result is
        // null.
        return tri == d_tri ? d_adjTri : d_tri;
    }
}
