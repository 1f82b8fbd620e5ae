/*
 * Base for the screen tests. It starts MapsActivity through the stub Start with a fixed position,
 * keeps the controller, the activity and the shadow of its GoogleMap, and turns a person's actions
 * into calls: a long press on the map, a GPS move, reading a button's colour, and reading the last
 * marker or circle drawn.
 */
package de.valvilor.gdf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.valvilor.gdf.stubs.MapShadows;
import de.valvilor.gdf.stubs.Start;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * The map screen as the start brings it up, and what a person does on it.
 */
abstract class MapScreen
{
    static final LatLng FIX = new LatLng(52.5163, 13.3777);

    ActivityController<? extends Activity> screen;
    MapsActivity activity;
    MapShadows.ShadowGoogleMap map;

    void start() throws Exception
    {
        // Start.prepare gets the fix as "lat,lng" text before the screen is launched.
        Start.prepare(FIX.latitude + "," + FIX.longitude);
        launch();
    }

    void launch() throws Exception
    {
        screen = Start.launch();
        activity = (MapsActivity) screen.get();
        map = Shadow.extract(MapsActivity.getMap());
    }

    void press(final double latitude, final double longitude)
    {
        // Calls the listener that the activity set on the map, just as a long press would.
        map.onMapLongClick.onMapLongClick(new LatLng(latitude, longitude));
    }

    void move(final double latitude, final double longitude)
    {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Delivers the location to the GPS listeners; idle then runs whatever that posted to the
        // main looper.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int background(final int button)
    {
        // The cast fails if a button's background is not a plain colour.
        return ((ColorDrawable) activity.findViewById(button).getBackground()).getColor();
    }

    Marker lastMarker()
    {
        // Throws if nothing has been drawn yet.
        return map.markers.get(map.markers.size() - 1);
    }

    CircleOptions lastCircle()
    {
        return map.circles.get(map.circles.size() - 1);
    }
}
