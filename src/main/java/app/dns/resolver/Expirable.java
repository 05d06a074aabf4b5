package app.dns.resolver;

public interface Expirable
{
    /**
     * Together with getDeadline, lets an owner decide when to stop an item.
     */
    int getRetryCount();
    long getDeadline();
    void stop();
}
