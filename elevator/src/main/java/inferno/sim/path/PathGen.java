package inferno.sim.path;

import inferno.data2.EdgeUse;
import inferno.data2.Tri;

import java.io.Serializable;

/**
 * Path generation over the triangles of the rooms.
 */
public class PathGen {
    /**
     * A step of the path search: across an edge use into a triangle, or for a transport connection,
     * an elevator ride out through a door of the discharge room.
     */
    public static class SearchConnection implements Serializable {
        private static final long serialVersionUID = 1L;
        
        /**
         * For a transport step this is the discharge room's door edge.
         */
        public final EdgeUse edgeUse;
        /**
         * This is the triangle beyond the edge. It is null where the edge borders nothing.
         */
        public final Tri tri;
        public final boolean isTransport;
        
        public SearchConnection(EdgeUse edgeUse, Tri tri, boolean isTransport) {
            this.edgeUse = edgeUse;
            this.tri = tri;
            this.isTransport = isTransport;
        }
    }
}
