package app.cache;

public class CacheItem
{
	public String name;
	/**
	 * Defaults to the wall-clock time when the item is created; setTimestampMillis overwrites it.
	 */
	public long timestampMillis = System.currentTimeMillis();

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	// Ignored; nothing is stored.
	public void setBytesInTotal(long bytesInTotal)
	{
	}
	
	// Ignored; nothing is stored.
	public void setBytesOutTotal(long bytesOutTotal)
	{
	}
	
	// Ignored; nothing is stored.
	public void setBytesOutFromCache(long bytesOutFromCache)
	{
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestampMillis() {
		return timestampMillis;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestampMillis(long timestamp)
	{
		this.timestampMillis = timestamp;
	}
}
