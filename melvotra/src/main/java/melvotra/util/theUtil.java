package melvotra.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class theUtil
{
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> type, E[] values)
    {
        // The class is needed because values may be empty. A null element throws
        // NullPointerException.
        EnumSet<E> set = EnumSet.noneOf(type);
        Collections.addAll(set, values);
        return set;
    }
    
    /**
     * Returns the elements in an array whose component type is the given class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> values, Class<T> type)
    {
        // An array of exactly the right size is filled in place. An element not of type throws
        // ArrayStoreException.
        return values.toArray((T[])Array.newInstance(type, values.size()));
    }
}
