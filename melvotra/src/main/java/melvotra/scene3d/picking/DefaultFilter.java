/*
 * Picking filter that lets an object pass when its class is a subtype of a configured class, lets
 * a geometry type pass through a stored predicate, and lets every intersection pass; all
 * constructors delegate to the last one.
 */
package melvotra.scene3d.picking;

import java.util.EnumSet;
import java.util.function.Predicate;

import melvotra.util.Filters;
import melvotra.util.Predicates;
import melvotra.util.theUtil;

public class DefaultFilter implements IIsectFilter {

	/**
	 * Entries are matched as supertypes, so an empty array rejects every object.
	 */
	public final Class[] objTypes;
	public final Predicate<GeomType> geomTypes;

	public DefaultFilter() {
		// Object.class matches every object class, so nothing is filtered by type.
		this(new Class[]{Object.class}, Predicates.alwaysTrue());
	}

	public DefaultFilter(Class... pickTypes) {
		this(pickTypes, Predicates.alwaysTrue());
	}

	public DefaultFilter(GeomType... geomTypes) {
		this(new Class[] {Object.class}, geomTypes);
	}

	public DefaultFilter(Predicate<GeomType> geomTypes) {
		this(new Class[] {Object.class}, geomTypes);
	}

	public DefaultFilter(Class pickType, GeomType geomType) {
		this(new Class[] {pickType}, Filters.accept(geomType));
	}

	public DefaultFilter(Class pickType, Predicate<GeomType> geomType) {
		this(new Class[] {pickType}, geomType);
	}

	public DefaultFilter(Class[] pickTypes, GeomType[] geomTypes) {
		// The geometry types are turned into an EnumSet, so duplicates collapse.
		this(pickTypes, Filters.accept(toSet(geomTypes)));
	}

	public DefaultFilter(Class[] pickTypes, Predicate<GeomType> geomTypes) {
		this.objTypes = pickTypes;
		this.geomTypes = geomTypes;
	}
	private static final EnumSet<GeomType> toSet(GeomType[] geomTypes) { return theUtil.toEnumSet(GeomType.class, geomTypes); }

	@Override
	public boolean acceptGeomType(Object source, GeomType type) {
		return this.geomTypes.test(type);
	}

	@Override
	public boolean acceptPickObjType(Class type) {
		// For example, with {Number.class}, Integer.class passes because Integer extends Number.
		for (Class clazz : this.objTypes)
			if (clazz.isAssignableFrom(type))
				return true;
		return false;
	}

	@Override
	public boolean acceptPickObject(Object obj) {
		// obj must be non-null, since getClass is called on it.
		return acceptPickObjType(obj.getClass());
	}

	@Override
	public boolean acceptIntersection(IsectInfo info) { return true; }

}
