// Stands in for AMap's search servers under Robolectric: registers the place search, input tips and reverse geocoding shadows.
package com.zalvolio.sitech.amap;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Found by Robolectric through META-INF/services; instruments AMap's search classes so the
 * shadows answer from the places the backend stand-in (server.MapRoutes) holds.
 */
public class AmapShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[]{"com.amap.api.services.poisearch", "com.amap.api.services.help", "com.amap.api.services.geocoder"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Arrays.asList(
                new AbstractMap.SimpleEntry<>("com.amap.api.services.poisearch.PoiSearch", ShadowPoiSearch.class.getName()),
                new AbstractMap.SimpleEntry<>("com.amap.api.services.help.Inputtips", ShadowInputtips.class.getName()),
                new AbstractMap.SimpleEntry<>("com.amap.api.services.geocoder.GeocodeSearch", ShadowGeocodeSearch.class.getName()));
    }
}
