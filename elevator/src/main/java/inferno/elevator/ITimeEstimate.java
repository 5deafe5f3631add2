package inferno.elevator;

import inferno.data2.ANode;

import java.io.Serializable;
import java.util.Queue;

/**
 * An estimate of when something happens, such as a closed door opening again.
 */
public interface ITimeEstimate extends Serializable {
    
    /** At a given time. */
    class Specific implements ITimeEstimate {
        private static final long serialVersionUID = 1L;
        /**
         * An absolute simulation time, on the same clock as KB.
         */
        public final double time;
        
        public Specific(double time) {
            this.time = time;
        }
    }
    
    /** A fixed delay after another estimate. */
    class FutureFixed implements ITimeEstimate {
        private static final long serialVersionUID = 1L;
        /**
         * This may itself be a FutureFixed, so delays can chain.
         */
        public final ITimeEstimate before;
        public final double delay;
        
        public FutureFixed(ITimeEstimate before, double delay) {
            this.before = before;
            this.delay = delay;
        }
    }
    
    /** Depends on how many occupants a node holds against its nominal load, and a door's queue. */
    class VariableOccSize implements ITimeEstimate {
        private static final long serialVersionUID = 1L;
        public final ANode node;
        public final int nominalLoad;
        /**
         * The given queue is kept itself, not copied, so later changes to the door's queue show
         * through.
         */
        public final Queue<Object> queue;
        
        public VariableOccSize(ANode node, int nominalLoad, Queue<Object> queue) {
            this.node = node;
            this.nominalLoad = nominalLoad;
            this.queue = queue;
        }
    }
}
