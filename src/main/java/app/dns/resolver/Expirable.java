package app.dns.resolver;

public interface Expirable
{
    /**
     * The outside port, logged when the owner stops the item.
     */
    int getOutsidePort();
    long getDeadline();
    void stop();
}
