/*
 * Keeps each member twice: in an identity set for lookup and in a list for order, and add grows
 * both together.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A set whose members are compared by identity and iterated in insertion order. Members cannot be
 * removed.
 */
public class LinkedIdentityHashSet<E> extends AbstractSet<E>
{
    private final Set<E> d_members = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<E> d_order = new ArrayList<>();
    
    @Override
    public boolean add(E e)
    {
        // A duplicate by identity is refused before the list grows, so the list never holds a
        // member twice and its size always matches the set's.
        if (!d_members.add(e))
            return false;
        d_order.add(e);
        return true;
    }
    
    @Override
    public boolean contains(Object o)
    {
        return d_members.contains(o);
    }
    
    @Override
    public Iterator<E> iterator()
    {
        // The unmodifiable view makes the iterator's remove throw, so AbstractSet's removal
        // methods cannot drop members.
        return Collections.unmodifiableList(d_order).iterator();
    }
    
    @Override
    public int size()
    {
        return d_order.size();
    }
}
