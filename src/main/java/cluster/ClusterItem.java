package cluster;

import com.amap.api.maps.model.LatLng;
import com.zalvolio.sitech.model.bean.Simple;

/**
 * One charging station placed on the map by ClusterManager.
 */
public interface ClusterItem {
    LatLng getPosition();

    String getStationCode();

    Simple.Info getInfo();
}
