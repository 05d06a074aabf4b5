/*
 * Mutable holder for one account file cache row (id, acctUid, lookupKey, fileSize, fileTimestamp),
 * filled by AccountFileCacheRowReader through the setters.
 */
package app.cache;

public class AccountFileCacheRow {
	
	public long id;
	
	public long acctUid;
	
	public String lookupKey;
	
	public long fileSize;
	
	public long fileTimestamp;

	public String getLookupKey() {
		return lookupKey;
	}

	public void setAcctUid(long acctUid) {
		this.acctUid = acctUid;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileTimestamp(long fileTimestamp) {
		this.fileTimestamp = fileTimestamp;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}	

	public String toString() {
		// Prints all five fields in declaration order; a field added to the class appears here
		// only if it is added by hand.
		return "AccountFileCacheUsageRow: id=" + id + " acctUid=" + acctUid + " lookupKey=" + lookupKey+ " fileSize=" + fileSize+ " fileTimestamp=" + fileTimestamp;
	}
	
}
