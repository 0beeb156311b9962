/*
 * Gathers map helpers around the AMap SDK: distance text, conversion of GPS coordinates into
 * AMap's system, camera moves that fit a set of points, launching external navigation apps, and
 * reading the device's last known location to upload it for the logged-in user. Point lists flow
 * into buildBounds and then into a camera update; fitBounds and fitVehicleAndLocation both check
 * for an empty list and a null map first. locateAndReport chains the permission check, location
 * lookup, convertGpsToAmap and the upload in that order. No fields are kept; every method is
 * static.
 */
package com.zalvolio.sitech.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.NaviPara;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Simple;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.api.VehicleLocationApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;
import app.session.UserInfoStore;
import cn.talririx.library.common.view.ToastUtils;

import common.ResultCallback;
import common.StringUtils;

public class MapUtils {

    /**
     * Deep-copies by serializing the list to a byte array and reading it back, so the list and
     * every element must be Serializable; otherwise the write throws and the exception reaches the
     * caller. A null list returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopyList(List<T> list) throws IOException,
            ClassNotFoundException {
        if (list == null) {
            return null;
        } else {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
            objectOut.writeObject(list);//将对象写入内存中
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objectIn = new ObjectInputStream(byteIn);
            return (List<T>) objectIn.readObject();
        }
    }

    public static String calculateDistanceText(double mLat, double mLng,double desLat, double desLng) {
        LatLng from = new LatLng(mLat, mLng);
        LatLng to = new LatLng(desLat, desLng);
        float dis = AMapUtils.calculateLineDistance(from, to);
        // The distance in metres is truncated to whole metres first, e.g. 999.9 becomes 999 and
        // reads "999m".
        dis = (int) dis;
        String disTxt;

        if (dis < 1000) {
            disTxt = (int) dis + "m";
        } else {
            // From 1000 m up, ".0" keeps one decimal place: 1530 m becomes 1.53 km, shown as
            // "1.5km".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            disTxt = decimalFormat.format((dis / 1000)) + "km";
        }
        return disTxt;
    }

    /**
     * Returns null for a null list; both callers only pass non-empty lists.
     */
    private static LatLngBounds buildBounds(List<com.amap.api.maps.model.LatLng> pList) {
        if (pList == null) {
            return null;
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < pList.size(); i++) {
            b.include(pList.get(i));
        }
        return b.build();
    }

    /**
     * GPS坐标系到高德坐标系
     */
    public static DPoint convertGpsToAmap(Context context, double gpsLat, double gpsLng) {
        DPoint src = new DPoint();
        src.setLatitude(gpsLat);
        src.setLongitude(gpsLng);

        // Returns null if the converter throws; locateAndReport then keeps the unconverted
        // coordinates.
        CoordinateConverter converter = new CoordinateConverter(context);
        // CoordType.GPS 待转换坐标系类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // 执行转换操作
        DPoint desLatLng = null;
        try {
            // sourceLatLng待转换坐标点 DPoint类型
            converter.coord(src);
            desLatLng = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desLatLng;
    }

    /**
     * 打开百度地图导航
     */
    public static void openBaiduNavigation(Context context, String toName,
                                           double toLat, double toLng) {
        //百度地图
        double[] endPoint = {toLat, toLng};
        // Builds a driving-route URI with the destination as "lat,lng"; startActivity throws if no
        // installed app handles the scheme, which showMapChooser checks by package name before
        // calling.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("baidumap://map/direction?destination=" + endPoint[0] + "," +
                        endPoint[1] + "&mode=driving"));
        context.startActivity(intent);
    }

    /**
     * 检查是否安装某个应用
     */
    public static boolean isPackageInstalled(Context context, String pageName) {
        // Lists every installed package and looks for an exact package name match; a null package
        // list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(pageName);
    }

    private static void uploadLocation(double lat, double lng, String uid) {
        // Neither callback uses the result, so the upload is fire-and-forget.
        VehicleLocationApi.uploadLocation(lat, lng, uid, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                boolean isResult = successObj instanceof HttpResult;
            }

            @Override
            public void onFailure(Object failObj) {
            }
        });
    }

    /**
     * 调整镜头以显示所有附近点位
     */
    public static void showNearbyMarkers(AMap mAMap, List<Simple.Info> list) {
        // A null list returns early and null entries are skipped; if no point survives, fitBounds
        // returns on the empty list and the camera stays put.
        if (list == null) {
            return;
        }
        List<com.amap.api.maps.model.LatLng> pointList = new ArrayList<com.amap.api.maps.model.LatLng>();
        for (Simple.Info i : list) {
            if (i == null) {
                continue;
            }
            double lat = 0, lng = 0;
            // If lat or lng is missing or fails to parse, the point is skipped.
            try {
                lat = Double.parseDouble(i.getLat());
                lng = Double.parseDouble(i.getLng());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            com.amap.api.maps.model.LatLng pos = new com.amap.api.maps.model.LatLng(lat, lng);
            pointList.add(pos);
        }

        fitBounds(mAMap, pointList);
    }


    //移动镜头
    public static void moveCameraTo(double lat, double lng, float levelMap, AMap mAMap) {
        // A latitude or longitude of exactly 0 is treated as no position and the camera does not
        // move.
        if (lat == 0 || lng == 0 || mAMap == null) {
            return;
        }
        // Animates to the point at the given zoom with tilt and bearing both 0.
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new com.amap.api.maps.model.LatLng(lat,
                lng), levelMap, 0, 0)));
    }

    /**
     * Shows a two-item list; index 0 goes to the AMap app and any other index to the second app,
     * each only after confirming its package is installed, otherwise a toast asks the user to
     * install it.
     */
    public static void showMapChooser(final Activity context, final String toName, final double toLat,
                               final double toLng) {
        final String[] intentMap = new String[]{"高德地图", "百度地图"};
        new AlertDialog.Builder(context).setItems(intentMap, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    // 判断是否安装了"高德地图"
                    if (isPackageInstalled(context, "com.autonavi.minimap")) {
                        LatLng endLocation = new LatLng(toLat, toLng);
                        startAmapNavigation(context, endLocation);
                    } else {
                        ToastUtils.showText(context, context.getResources()
                                .getString(R.string.map_fragment_install_gaode_map));
                    }
                } else {
                    // 判断是否安装了"百度地图"
                    if (isPackageInstalled(context, "com.baidu.BaiduMap")) {
                        openBaiduNavigation(context, toName, toLat, toLng);
                    } else {
                        ToastUtils.showText(context, context.getResources()
                                .getString(R.string.map_fragment_install_baidu_map));
                    }

                }
            }
        }).create().show();
    }

    public static void startAmapNavigation(Activity context, LatLng endLocation) {
        NaviPara naviPara = new NaviPara();
        naviPara.setTargetPoint(endLocation);
        naviPara.setNaviStyle(4);
        try {
            AMapUtils.openAMapNavi(naviPara, context);
        } catch (AMapException e) {
            // If openAMapNavi throws AMapException, control passes to AMapUtils.getLatestAMapApp
            // instead.
            AMapUtils.getLatestAMapApp(context);
        }
    }

    /**
     * 上报位置
     */
    public static void locateAndReport(Context context) {
        // The request includes READ_PHONE_STATE, but only the two location permissions are checked
        // below.
        String[] permission = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        LocationManager lm = (LocationManager) context.getSystemService(Activity.LOCATION_SERVICE);
        // With the GPS provider disabled the method returns at once, even though the network
        // provider is tried later.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        // Permission is requested only when both fine and coarse are missing; with either one
        // granted it carries on. The result arrives in the activity's onRequestPermissionsResult
        // with request code 104, and the cast requires the Context to be an Activity.
        if (ContextCompat.checkSelfPermission(context, permission[1]) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, permission[0]) !=
                PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
            ActivityCompat.requestPermissions((Activity) context, permission, 104);
            return;
        }

        double mLat = 0;
        double mLng = 0;

        // Falls back to the network provider's last fix when GPS has none; with neither, nothing
        // is uploaded.
        Location lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation == null) {
            lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastLocation != null) {
            mLng = lastLocation.getLongitude();
            mLat = lastLocation.getLatitude();
            DPoint amap = MapUtils
                    .convertGpsToAmap(context, lastLocation.getLatitude(),
                            lastLocation.getLongitude());
            if (amap != null) {
                mLat = amap.getLatitude();
                mLng = amap.getLongitude();
            }

            // Uploads only for a stored user with a non-empty id.
            if (UserInfoStore.getInstance().getUser() != null
                    && !StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getUserId())) {
                uploadLocation(mLat, mLng, UserInfoStore.getInstance().getUser().getUserId());
            }
        }
    }

   public static void zoomMap(AMap mAMap,float zoom) {
        if (mAMap == null) {
            return;
        }
       // Zooms immediately without animation, unlike moveCameraTo.
       mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }


    public static void fitBounds(AMap mAMap,List<com.amap.api.maps.model.LatLng> pointList) {
        if (pointList == null || pointList.size() <= 0) {
            return;
        }
        if (mAMap == null) {
            return;
        }
        LatLngBounds bounds = buildBounds(pointList);
        // Padding 100 is passed as is, while fitVehicleAndLocation converts its dp value with
        // ScreenUtils.dp2px first.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * Fits the camera around the car's position and the phone's current location, whichever of the
     * two are available.
     */
    public static void fitVehicleAndLocation(AMapLocation mCurrentLocation, AMap mAMap, Context context,
                                             float defaultLevelMap,int scrennDP) {
        if (context == null) {
            return;
        }
        double carLat = 0, carLng = 0;
        // Any failure in reading or parsing the car position, such as a null link in the getter
        // chain, leaves both values at 0.
        try {
            carLat = Double
                    .parseDouble(CarInfoManager.getInstance()
                            .getCarInfo().getVehicleStat().position.getGlat());
            carLng = Double
                    .parseDouble(CarInfoManager.getInstance()
                            .getCarInfo().getVehicleStat().position.getGlng());
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<com.amap.api.maps.model.LatLng> pointList = new ArrayList<>();
        // The car point is dropped only when both coordinates are 0.
        if (carLat != 0 || carLng != 0) {
            pointList.add(new com.amap.api.maps.model.LatLng(carLat, carLng));
        }

        if (mCurrentLocation != null) {
            pointList.add(new com.amap.api.maps.model.LatLng(mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude()));
        }
        if (pointList.size() <= 0) {
            return;
        }
        if (mAMap == null) {
            return;
        }
        LatLngBounds bounds = buildBounds(pointList);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                ScreenUtils.dp2px(context, scrennDP)));
        // With one point the bounds collapse to that point, so the zoom is reset to
        // defaultLevelMap; this must come after the bounds move.
        if (pointList.size() < 2) {
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(defaultLevelMap));
        }

    }
}
