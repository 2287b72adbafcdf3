// Stand-in for the host app's LocationEvent: the device location, posted as a sticky event.
package cn.sibu.kgbase.event;

public class LocationEvent {

    public double lontitude;
    public double latitude;

    @Override
    public String toString() {
        return "LocationEvent{lontitude=" + lontitude + ", latitude=" + latitude + "}";
    }
}
