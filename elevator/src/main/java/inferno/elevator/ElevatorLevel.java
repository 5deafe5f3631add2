package inferno.elevator;

import inferno.data2.ANode;

import java.io.Serializable;

/**
 * A floor an elevator serves: the pickup room where its occupants board, and the car's times there.
 */
public class ElevatorLevel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public final int levelId;
    public final ANode pickupNode;
    public final double openTime;
    public final double closeTime;
    public final double pickupTime;
    public final double dischargeTime;
    public final double tFirstAvailable;
    public final boolean isEnabled;
    
    private boolean d_hallCallActive;
    
    public ElevatorLevel(int levelId, ANode pickupNode, double openTime, double closeTime, double pickupTime, double dischargeTime,
                         double tFirstAvailable, boolean isEnabled) {
        this.levelId = levelId;
        this.pickupNode = pickupNode;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.pickupTime = pickupTime;
        this.dischargeTime = dischargeTime;
        this.tFirstAvailable = tFirstAvailable;
        this.isEnabled = isEnabled;
    }
    
    /**
     * Time from leaving the discharge level until the doors are open here.
     */
    public double getPickupTimeTot(ElevatorLevel dischargeLevel) {
        // Example: discharge level close time 2, this level's pickup time 20 and open time 3 give
        // 25.
        return dischargeLevel.closeTime + pickupTime + openTime;
    }
    
    /**
     * Time from closing the doors here until they are open at the discharge level.
     */
    public double getDischargeTimeTot(ElevatorLevel dischargeLevel) {
        // Example: close time 2 here, discharge time 20 and discharge level open time 3 give 25.
        return closeTime + dischargeTime + dischargeLevel.openTime;
    }
    
    public boolean isHallCallActive() {
        return d_hallCallActive;
    }
    
    /**
     * Set by whoever waits at this level; the scheduler clears it after each update.
     */
    public void setHallCallActive(boolean active) {
        d_hallCallActive = active;
    }
}
