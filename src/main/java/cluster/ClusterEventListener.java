package cluster;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

import java.util.List;

public interface ClusterEventListener {
    void onClusterClick(Marker marker, List<ClusterItem> clusterItems, Cluster cluster);

    void onCarMarkerClick(Marker markerCar);

    void onMyLocationMarkerClick(Marker markerMyLocation);

    /**
     * The camera settled; the clusters have been rebuilt for it.
     */
    void onZoomChanged(CameraPosition cameraPosition);
}
