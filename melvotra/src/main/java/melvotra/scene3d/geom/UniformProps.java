package melvotra.scene3d.geom;

/**
 * The same properties for every primitive index.
 */
public class UniformProps implements IPropsSrc {

	private final IPrimProps d_props;

	public UniformProps(IPrimProps props) {
		d_props = props;
	}

	@Override
	public IPrimProps get(int primIx) { return d_props; }

}
