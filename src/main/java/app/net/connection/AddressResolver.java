/*
 * Holds DCP probe state that several threads share, in atomic fields: the address resolveAndTest
 * last connected to, and the skipped and passed flags. The transport's socket factory reads the
 * address back through createSocketAddress and adds the caller's port.
 */
package app.net.connection;

import com.velledex.utilities.logging.MoboLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

/**
 * 用于缓存 DCP 解析出的地址及测试状态
 */
public class AddressResolver {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AddressResolver.class.getName());

    // 用于记录 DcpAccessibilityTest 是否通过
    public final AtomicBoolean passed = new AtomicBoolean(false);

    /**
     * Only the InetAddress is kept; each createSocketAddress call supplies the port again.
     */
    public final AtomicReference<InetAddress> resolvedAddress = new AtomicReference<>();

    public final AtomicBoolean skipped = new AtomicBoolean(false);

    /**
     * Throws UnknownHostException until setResolvedAddress has run, so a connection tried before
     * the first successful probe fails instead of using an unset address.
     */
    public InetSocketAddress createSocketAddress(final int port) throws UnknownHostException {
        InetAddress addr = resolvedAddress.get();
        if (addr == null) {
            throw new UnknownHostException("Server not resolved");
        } else {
            return new InetSocketAddress(resolvedAddress.get(), port);
        }
    }

    public boolean isSkipped() {
        return skipped.get();
    }

    public boolean isPassed() {
        return passed.get();
    }

    public void setResolvedAddress(final InetSocketAddress addr) {
        LOG.info("DCP address={}", addr);
        resolvedAddress.set(addr.getAddress());
    }

    public void setSkipped(final boolean skipped) {
        LOG.debug("testSkipped={}", skipped);
        this.skipped.set(skipped);
    }

    /**
     * Always logs; calling updatePassed with logValue false stores the flag without logging.
     */
    public void setTestsPassed(final boolean value) {
        updatePassed(value, true);
    }

    /**
     * The passed value is always stored.
     */
    public void updatePassed(final boolean value, boolean logValue) {
        if (logValue) {
            LOG.info("testsPassed={}", value);
        }
        this.passed.set(value);
    }

}
