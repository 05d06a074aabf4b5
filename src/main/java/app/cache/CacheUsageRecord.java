package app.cache;

import com.velledex.agent.messaging.model.ConnectionType;

import java.util.Date;

/**
 * Bean recording how many bytes were served from cache.
 */
public class CacheUsageRecord 
{
	/**
	 * Date in milliseconds since the Epoch, as shown by toString through Date.
	 */
	public long dateMillis;
	public long bytesFromCache;
	public String key;
	/**
	 * May be null; it is not printed by toString.
	 */
	public ConnectionType connectionType;

	/**
	 * @return How many bytes were served up from cache
	 */
	public long getBytesFromCache()
	{
		return bytesFromCache;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * @return the date as number of milliseconds since the Epoch
	 */
	public long getDateMillis() {
		return dateMillis;
	}
	
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	public void setBytesFromCache(long val)
	{
		bytesFromCache = val;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public void setDateMillis(long dateMillis) {
		this.dateMillis = dateMillis;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String toString()
	{
		// Only date and bytesFromCache are printed; key and connectionType are left out.
		return "date=" + new Date(dateMillis).toString() +", bytesFromCache=" + bytesFromCache;
	}	
	
}
