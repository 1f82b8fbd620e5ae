/*
 * Stand-in for Google Play services' map. The real Maps SDK (play-services-maps) is on the
 * classpath, but it draws nothing without Google Play services, which Robolectric does not have.
 * These Robolectric shadows, named in robolectric.properties, take over just the members that the
 * app calls: the map comes up through getMapAsync, and the GoogleMap records what the app draws and
 * which listeners it sets, so that a run or a test can read them.
 */
package de.valvilor.gdf.stubs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public final class MapShadows
{
    private MapShadows()
    {
    }

    /**
     * Builds a map object around a delegate that does nothing: the constructors refuse null, and
     * the shadows answer every call that the app makes.
     */
    static <T> T create(final Class<T> type)
    {
        try
        {
            // Robolectric's instrumentation adds constructors: take the one with one interface
            Constructor<?> constructor = null;
            for(Constructor<?> each : type.getDeclaredConstructors())
            {
                if(each.getParameterCount() == 1 && each.getParameterTypes()[0].isInterface())
                {
                    constructor = each;
                }
            }
            final Class<?> delegate = constructor.getParameterTypes()[0];
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(Proxy.newProxyInstance(delegate.getClassLoader(),
                    new Class<?>[]{delegate},
                    (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                            ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null)));
        }
        catch(ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** The map comes up as on a phone: onMapReady is posted to the main looper, not called at once. */
    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment
    {
        private GoogleMap map;

        @Implementation
        public void getMapAsync(final OnMapReadyCallback callback)
        {
            if(map == null)
            {
                map = create(GoogleMap.class);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /** Records what the app sets on the map and draws on it; clear() removes the drawings. */
    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap
    {
        public int mapType;
        public boolean myLocationEnabled;
        public GoogleMap.OnMapLongClickListener onMapLongClick;
        public GoogleMap.OnInfoWindowClickListener onInfoWindowClick;
        public GoogleMap.OnInfoWindowLongClickListener onInfoWindowLongClick;
        public LatLng cameraTarget;
        public float cameraZoom;
        public final List<Marker> markers = new ArrayList<>();
        public final List<CircleOptions> circles = new ArrayList<>();
        public final List<PolylineOptions> lines = new ArrayList<>();

        @Implementation
        public void setMapType(final int type) { mapType = type; }

        @Implementation
        public void setMyLocationEnabled(final boolean enabled) { myLocationEnabled = enabled; }

        @Implementation
        public void setOnMapLongClickListener(final GoogleMap.OnMapLongClickListener listener) { onMapLongClick = listener; }

        @Implementation
        public void setOnInfoWindowClickListener(final GoogleMap.OnInfoWindowClickListener listener) { onInfoWindowClick = listener; }

        @Implementation
        public void setOnInfoWindowLongClickListener(final GoogleMap.OnInfoWindowLongClickListener listener) { onInfoWindowLongClick = listener; }

        @Implementation
        public void moveCamera(final CameraUpdate update)
        {
            final ShadowCameraUpdate camera = Shadow.extract(update);
            cameraTarget = camera.target;
            cameraZoom = camera.zoom;
        }

        @Implementation
        public Marker addMarker(final MarkerOptions options)
        {
            final Marker marker = create(Marker.class);
            ((ShadowMarker) Shadow.extract(marker)).options = options;
            markers.add(marker);
            return marker;
        }

        @Implementation
        public Circle addCircle(final CircleOptions options)
        {
            circles.add(options);
            // The returned Circle answers every call with zero, false or null, unlike the real
            // one, which reports the center and radius it was drawn with.
            return create(Circle.class);
        }

        @Implementation
        public Polyline addPolyline(final PolylineOptions options)
        {
            lines.add(options);
            // The returned Polyline likewise answers every call with zero, false or null, not with
            // its points.
            return create(Polyline.class);
        }

        @Implementation
        public void clear()
        {
            markers.clear();
            circles.clear();
            lines.clear();
        }
    }

    /** A marker answers from the options it was added with. */
    @Implements(Marker.class)
    public static class ShadowMarker
    {
        MarkerOptions options;

        @Implementation
        public String getTitle() { return options.getTitle(); }

        @Implementation
        public String getSnippet() { return options.getSnippet(); }

        @Implementation
        public LatLng getPosition() { return options.getPosition(); }
    }

    /** Holds the target and zoom of a camera move. */
    @Implements(CameraUpdate.class)
    public static class ShadowCameraUpdate
    {
        LatLng target;
        float zoom;
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory
    {
        @Implementation
        public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom)
        {
            final CameraUpdate update = create(CameraUpdate.class);
            final ShadowCameraUpdate camera = Shadow.extract(update);
            camera.target = target;
            camera.zoom = zoom;
            return update;
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory
    {
        @Implementation
        public static BitmapDescriptor fromBitmap(final Bitmap image)
        {
            // The image is ignored, unlike the real factory, which makes a descriptor from that
            // bitmap.
            return create(BitmapDescriptor.class);
        }
    }
}
