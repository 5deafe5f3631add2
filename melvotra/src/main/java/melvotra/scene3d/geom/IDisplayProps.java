package melvotra.scene3d.geom;

/**
 * Display settings a pick may take into account.
 */
public interface IDisplayProps {
}
