/*
 * Public class whose only member is a no-argument constructor.
 */
package app.cache.file;

import java.util.HashMap;
import java.util.LinkedList;

public class CacheDefaults
{
    public CacheDefaults()
    {
        new LinkedList<>();
        new HashMap<>();
    }

}
