package inferno.sim;

/**
 * The simulation's shared state: its clock starts at 0 and is moved on by the driver.
 */
public class KB {
    private double d_currentSimTime;
    
    public double getCurrentSimTime() {
        return d_currentSimTime;
    }
    
    public void advanceSimTime(double dt) {
        // dt is added as given; the example steps the clock by 1 per update.
        d_currentSimTime += dt;
    }
}
