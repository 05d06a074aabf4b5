/*
 * Wraps a long id that toString reads as epoch milliseconds through java.util.Date.
 */
package app.cache;

import java.util.Date;

public class CacheDate
{
	public long id;
	
	public long getId()
	{
		return id;
	}

	public void setId(long val)
	{
		this.id = val;
	}
	
	public String toString()
	{
		return "id=" + new Date(this.id).toString();
	}

}
