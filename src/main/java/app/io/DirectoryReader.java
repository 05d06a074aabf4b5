package app.io;

/**
 * A reader used by the directory lister.
 * @see DirectoryLister
 */
public interface DirectoryReader {

    /**
     * Reads the next directory entry.
     * @param timestamp an array of one element for returning a timestamp
     * @return a file name, without path information, or null when there are no more entries
     */
    public String nextName(long [] timestamp);


    /**
     * Closes the reader.
     */
    public void close();
}
