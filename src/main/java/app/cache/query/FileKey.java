/*
 * Holds a file's name, size and timestamp, with equality resting on the name alone.
 */
package app.cache.query;

public class FileKey {
    public final String name;
    public final Long size;
    public final long timestamp;

    public FileKey(String name, Long size, long timestamp) {
        this.name = name;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(final Object o) {
        // Keys with equal non-null names are equal whatever their size or timestamp, so (a, 10, 1)
        // equals (a, 20, 2). A key with a null name falls back to identity.
        if (o instanceof FileKey && name != null) {
            return name.equals(((FileKey) o).name);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (name != null)
            return name.hashCode();
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "Filekey=" + name + " size=" + size + " timestamp=" + timestamp ;
    }
}
