package app.cache;

/**
 * Bean for one cache record; the latitude and longitude fields may stay null when unknown.
 */
public class CacheRecord
{
    public String accountName;

    public String connectionName;

    public String filePath;

    public String fileName;

    public String hash;

    /**
     * id starts at zero until set.
     */
    public long id = 0;
    
    /**
     * Boxed Double so that null can mean no location, unlike a primitive which would read as zero.
     */
    public Double latitude = null;
    
    public Double longitude = null;

    /**
     * 
     * @return the account
     */
    public String getAccountName()
    {
        return accountName;
    }

    /**
     * 
     * @return the connection name
     */
    public String getConnectionName()
    {
        return connectionName;
    }

    /**
     * 
     * @return the id field 
     */
    public long getId()
    {
        return id;
    }

    /**
     * 
     * @return the latitude
     */
    public Double getLatitude()
    {
        // May return null; unboxing into a double throws NullPointerException.
        return latitude;
    }

    /**
     * 
     * @return the longitude
     */
    public Double getLongitude()
    {
        return longitude;
    }
    
    /**
     * 
     * @return the hash
     */
    public String getHash()
    {
        return hash;
    }

    /**
     * 
     * @return the file name
     */
    public String getFileName()
    {
        return fileName;
    }

    public String getFilePath()
    {
    	return this.filePath;
    }

    /**
     * 
     * @param accountName
     */
    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    /**
     * 
     * @param connectionName
     */
    public void setConnectionName(String connectionName)
    {
        this.connectionName = connectionName;
    }

    /**
     * 
     * @param id
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * 
     * @param latitude
     */
    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    /**
     * 
     * @param longitude
     */
    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    /**
     * Ignored; nothing is stored.
     * @param megsUsed
     */
	public void resetId(long megsUsed) {
		
	}

    /**
     * Ignored; nothing is stored.
     * @param diskSpacePart
     */
	public void resetLatitude(long diskSpacePart) {
		
	}

    
	/**
	 * Sets the hash
	 * @param hash
	 */
    public void setHash(String hash)
    {
        this.hash = hash;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sets the file path name
     * @param filePath
     */
    public void setFilePath(String filePath)
    {
    	this.filePath = filePath;
    }   
}
