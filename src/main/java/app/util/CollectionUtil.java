package app.util;

import java.util.Collection;

// Each isEmpty is true for null as well as for an empty value.
public class CollectionUtil
{
    public static boolean isEmpty(String text)
    {
        // A string of only spaces is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Object[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }
}
