package app.cache;

/**
 * Usage record for one key; count is an int while the totals are long.
 */
public class CacheEntryRecord {
	public String key;

	public long lastUsed;

	public int count;

	public long totalBytes;
	
	public long totalCount;
	
	public String value;

	public long getTotalBytes() {
		return totalBytes;
	}

	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * @return the key
	 */
	public String getKey()
	{
		return key;
	}
	
	/**
	 * @return the lastUsed
	 */
	public long getLastUsed() {
		return lastUsed;
	}
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Adds to the running total; long addition wraps silently on overflow.
	 */
	public void addTotalBytes(long totalBytesVal)
	{
		this.totalBytes += totalBytesVal;
	}
	
	public void addTotalCount(long totalCountVal)
	{
		this.totalCount += totalCountVal;
	}

	/**
	 * Int accumulation, so it overflows sooner than the totals.
	 */
	public void addCount(int count)
	{
		this.count += count;
	}
	
	/**
	 * @param totalBytes the totalBytes to set
	 */
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) 
	{
		this.key = key;		
	}
	
	/**
	 * @param lastUsed the lastUsed to set
	 */
	public void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}
	
	/**
	 * Ignored; nothing is stored (the resource_statistic row id is not kept).
	 * @param id
	 */
	public void setId(long id)
	{
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
}
