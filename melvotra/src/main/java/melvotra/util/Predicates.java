/*
 * Supplies a predicate that holds for every value, null included.
 */
package melvotra.util;

import java.util.function.Predicate;

public class Predicates
{
    public static <T> Predicate<T> alwaysTrue()
    {
        return value -> true;
    }
}
