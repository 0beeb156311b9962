/*
 * Immutable holder for ClusterItem. The constructor stores the position, name, station code and
 * info, and the getters return them unchanged.
 */
package cluster;

import com.amap.api.maps.model.LatLng;
import com.zalvolio.sitech.model.bean.Simple;

public class ClusterItemImpl implements ClusterItem {
    private final LatLng position;
    private final String name;
    private final String stationCode;
    private final Simple.Info info;

    /**
     * Any argument may be null; ClusterManager skips items whose position is null.
     */
    public ClusterItemImpl(LatLng position, String name, String stationCode, Simple.Info info) {
        this.position = position;
        this.name = name;
        this.stationCode = stationCode;
        this.info = info;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getStationCode() {
        return stationCode;
    }

    @Override
    public Simple.Info getInfo() {
        return info;
    }
}
