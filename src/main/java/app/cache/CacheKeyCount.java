package app.cache;

public class CacheKeyCount 
{
    public String key;
    /**
     * Starts at zero; nothing here increments it, so callers set it through setCount.
     */
    public long count = 0;

    public CacheKeyCount() 
    {		
    }
    
    /**
     * Gets the key value for the count
     * @return
     */
    public String getKey()
    {
    	return key;
    }

    /**
     * Gets the count (of hit or misses)
     * @return
     */
    public long getCount()
    {
    	return this.count;
    }

    /**
     * Sets the key for the count
     * @param key
     */
    public void setKey(String key)
    {
    	this.key = key;
    }

    /**
     * Sets the count
     * @param count
     */
    public void setCount(long count)
    {
    	this.count = count;
    }
}
