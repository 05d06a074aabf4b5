/*
 * Holds repeat-response byte and count totals keyed by acctUid. equals and hashCode use acctUid
 * alone, so two instances with equal acctUid but different totals count as the same key in sets
 * and maps.
 */
package app.cache;

/**
 * Repeat response counts for an account UID.
 */
public class RepeatResponseCounts {
	
    /** The account UID */
    public int acctUid = 0;

    public long repeatResponseTotalBytes = 0;

    public long repeatResponseTotalCount = 0;

    /**
     * @return the acctUid
     */
    public int getAcctUid() {
        return this.acctUid;
    }
	
    /**
     * @param acctUid the acctUid to set
     */
    public void setAcctUid(int acctUid) {
        this.acctUid = acctUid;
    }
	
    public long getRepeatResponseTotalBytes() {
        return repeatResponseTotalBytes;
    }

    public void setRepeatResponseTotalBytes(long repeatResponseTotalBytes) {
        this.repeatResponseTotalBytes = repeatResponseTotalBytes;
    }

    public long getRepeatResponseTotalCount() {
        return repeatResponseTotalCount;
    }

    public void setRepeatResponseTotalCount(long repeatResponseTotalCount) {
        this.repeatResponseTotalCount = repeatResponseTotalCount;
    }

    @Override
    public boolean equals(Object obj) {
		
    	if (obj instanceof RepeatResponseCounts) {
	    	if (((RepeatResponseCounts) obj).getAcctUid() == this.getAcctUid()) {
	    		return true;
	    	}
    	}
	    	
		// Reached only when obj is not a RepeatResponseCounts or has another acctUid;
		// Object.equals then compares identity, which is false in both cases.
		return super.equals(obj);
    }
	
    @Override
    public int hashCode() {		
	    // The acctUid value itself, so 42 hashes to 42, consistent with equals.
	    return acctUid;		
    }
    
    @Override
    public String toString()
    {
    	return ("acctUid=" + this.acctUid + ", repeatResponseTotalBytes=" + this.repeatResponseTotalBytes + ", repeatResponseTotalCount=" + this.repeatResponseTotalCount);

    }
	
}
