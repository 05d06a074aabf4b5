package app.cache;

/**
 * Only count is stored; name and label setters accept input and discard it.
 */
public class CacheCounter {
	
    public long count;
	
    /**
     * Gets the count.
     * @return The count.
     */
    public long getCount() {
        return count;
    }
	
    /**
     * Sets the count.
     * @param count The count.
     */
    public void setCount(long count) {
        this.count = count;
    }
	
    /**
     * Accepts a name; nothing is stored.
     * @param name The count entity name
     */
    public void setName(String name) {}
	
    /**
     * Accepts a label; nothing is stored.
     * @param label The count user-facing label.
     */
    public void setLabel(String label) {}
	
}
