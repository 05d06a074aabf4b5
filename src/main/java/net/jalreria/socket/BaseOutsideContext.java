/*
 * Abstract TrafficForwarder that only adds a public OutsideProtocolConfig field for subclasses to
 * use.
 */
package net.jalreria.socket;

import com.velledex.common.config.OutsideProtocolConfig;

import app.net.connection.TrafficForwarder;

public abstract class BaseOutsideContext implements TrafficForwarder {
    public OutsideProtocolConfig config;
}
