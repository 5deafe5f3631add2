package melvotra.util;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class Filters
{
    /**
     * Holds for values equal to the given one.
     */
    public static <T> Predicate<T> accept(T accepted)
    {
        // Objects.equals lets accept(null) hold for null and nothing else.
        return value -> Objects.equals(accepted, value);
    }
    
    /**
     * Holds for members of the set, which is read at each test, not copied.
     */
    public static <T> Predicate<T> accept(Set<T> accepted)
    {
        return accepted::contains;
    }
}
