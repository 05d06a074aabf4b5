package agent.console;

public interface MmcIoIntervals {

    public long getUploadInterval();

    public long getCheckInterval();

    public long getTimeoutInterval();

    public long getBackoffInterval();

    public long getMaxDelay();
}
