package app.cache;

/**
 * Bean for one network_access_point row; the latitude and longitude fields may stay null when unknown.
 */
public class CacheRecord
{
    public String apType;

    public String cellType;

    public String networkId;

    public String networkAccessPointId;

    public String moreInfoClient;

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
     * @return the access point type
     */
    public String getApType()
    {
        return apType;
    }

    /**
     * 
     * @return the cell type
     */
    public String getCellType()
    {
        return cellType;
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
     * @return the moreInfoClient
     */
    public String getMoreInfoClient()
    {
        return moreInfoClient;
    }

    /**
     * 
     * @return the access point id (bssid)
     */
    public String getNetworkAccessPointId()
    {
        return networkAccessPointId;
    }

    public String getNetworkId()
    {
    	return this.networkId;
    }

    /**
     * 
     * @param apType
     */
    public void setApType(String apType)
    {
        this.apType = apType;
    }

    /**
     * 
     * @param cellType
     */
    public void setCellType(String cellType)
    {
        this.cellType = cellType;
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
     * @param postedToMmc
     */
	public void setPostedToMmc(long postedToMmc) {
		
	}

    /**
     * Ignored; nothing is stored.
     * @param attemptPostDate
     */
	public void setAttemptPostDate(long attemptPostDate) {
		
	}

    
	/**
	 * Sets the moreInfoClient
	 * @param moreInfoClient
	 */
    public void setMoreInfoClient(String moreInfoClient)
    {
        this.moreInfoClient = moreInfoClient;
    }

    /**
     * @param networkAccessPointId the networkAccessPointId to set
     */
    public void setNetworkAccessPointId(String networkAccessPointId) {
        this.networkAccessPointId = networkAccessPointId;
    }

    /**
     * Sets the network id (ssid)
     * @param networkId
     */
    public void setNetworkId(String networkId)
    {
    	this.networkId = networkId;
    }   
}
