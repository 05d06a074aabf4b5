/*
 * Holds the last known Wi-Fi and mobile interface addresses and answers address queries from them.
 * setInterfaceAddresses picks a slot by connection type, keeps the IpAddressInfo in memory and
 * writes its addresses as a string set to the settings store. getInterfaceAddresses, getAddresses
 * and getAddressFamilySupport read those slots back and throw NotFoundException while a slot is
 * still empty. The store must be supplied, by constructor or setStore, before any Wi-Fi or mobile
 * address is set.
 */
package app.billing.product;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ConnectionTypeInfo;
import app.settings.IpAddressInfo;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.slf4j.Logger;

/**
 * Implementation of the address provider business logic.
 */
public abstract class AddressProviderBase implements DeviceInfo {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AddressProviderBase.class.getSimpleName());

    /**
     * Null until set for that type; setInterfaceAddresses writes these and getInterfaceAddresses
     * reads them.
     */
    public IpAddressInfo wifiAddresses;
    public IpAddressInfo cellAddresses;


    @Override
    public String[] getAddresses(final ConnectionType connectionType) throws NotFoundException {
        return getInterfaceAddresses(connectionType).getAllAddresses();
    }

    @Override
    public IpAddressInfo getInterfaceAddresses(final ConnectionType connectionType) throws NotFoundException {
        IpAddressInfo stash;

        if (connectionType == ConnectionType.WIFI) {
            stash = wifiAddresses;
        }
        else if (ConnectionTypeInfo.isMobileType(connectionType)) {
            stash = cellAddresses;
        }
        else {
            // Any type that is neither Wi-Fi nor mobile is rejected here rather than reported as
            // not found.
            throw new IllegalStateException("Cannot set valid addresses without a connection type");
        }

        if (stash == null) {
            throw new NotFoundException("No interfaces addresses stashed");
        }

        return stash;
    }

    @Override
    public String getAddressFamilySupport() throws NotFoundException {
        // Both slots must be filled: either lookup throws NotFoundException first if its slot is
        // empty.
        final IpAddressInfo wifi = this.getInterfaceAddresses(ConnectionType.WIFI);
        final IpAddressInfo cellular = this.getInterfaceAddresses(ConnectionType.CELLULAR);

        if (wifi == null || cellular == null) {
            throw new NotFoundException("Unable to get address family support info");
        }

        // Flag order matters: Wi-Fi IPv4, Wi-Fi IPv6, then cellular IPv4, cellular IPv6.
        return StringUtils.describeAddresses(wifi.hasIpv4Address(), wifi.hasIpv6Address(),
                cellular.hasIpv4Address(), cellular.hasIpv6Address());
    }

    @Override
    public void setInterfaceAddresses(final ConnectionType connectionType, final IpAddressInfo networkInfo) {
        LOG.debug("setInterfaceAddresses: connection type {}", connectionType);

        SettingKey key = null;

        if (connectionType == ConnectionType.WIFI) {
            wifiAddresses = networkInfo;
            key = SettingKey.INTERFACE_ADDRESSES_WIFI;
        }
        else if (ConnectionTypeInfo.isMobileType(connectionType)) {
            cellAddresses = networkInfo;
            key = SettingKey.INTERFACE_ADDRESSES_CELLULAR;
        }
        else {
            // Unsupported types leave key null, so nothing is stored or persisted.
            LOG.warn("setInterfaceAddresses: Ignoring connection type {}", connectionType);
        }

        if (key != null) {
            // networkInfo must be non-null here since its addresses are read; the HashSet drops
            // duplicate addresses and keeps no order.
            store.setStringSetValue(key, new HashSet<String>(Arrays.asList(networkInfo.getAllAddresses())));
        }
    }

    public SettingsStore2 store;

    public void setStore(SettingsStore2 store) {
        this.store = store;
    }

    public AddressProviderBase(SettingsStore2 store) {
        setStore(store);
    }

    public AddressProviderBase() {
    }

    @Override
    public String getFlavor() {
        return "";
    }
}
