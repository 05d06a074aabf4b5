/*
 * Plain holder for interface settings (ip, mask, gateway and topology), all kept as strings and
 * set one at a time. IfconfigListener is the callback through which a filled instance is handed
 * on.
 */
package app.vpn.outside;

public class IfconfigOptions {
    public String gateway;
    public String topology;
    public String ip;
    public String mask;

    public String getIp() {
        return this.ip;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setTopology(String topology) {
        this.topology = topology;
    }

    @Override
    public String toString() {
        return "IfconfigOptions: ip=" + this.ip + " mask=" + this.mask + " gateway=" + this.gateway + " topology=" + this.topology;
    }

    public interface IfconfigListener {
        void onIfconfigOptions(IfconfigOptions options);
    }
}
