/*
 * The app's start under Robolectric, its host: starts the manifest's launcher activity as a
 * phone's launcher does, with the location permission granted and a GPS fix given by the setting
 * -Dfix=latitude,longitude, lets the map come up and prints what the screen shows.
 * Run: mvn -q test -Dtest=Start [-Dfix=52.5163,13.3777]
 */
package de.valvilor.gdf.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    /** Grants the location permission and gives the GPS fix "latitude,longitude". */
    public static void prepare(final String fix)
    {
        final Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before launch, so no permission request appears,
        // unlike a phone, where the user is asked at runtime.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final String[] latLng = fix.split(",");
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        // Only the last known GPS location is set, and registered location listeners get no
        // update, unlike a device, which delivers new fixes to them.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the launcher activity and runs what it posted, so that the map comes up. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException
    {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void start() throws Exception
    {
        prepare(System.getProperty("fix", "52.5163,13.3777"));
        final Activity activity = launch().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.findViewById(android.R.id.content));
        for(Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
        {
            // Robolectric keeps each toast's text in its shadow
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        printMap(activity);
    }

    private static void printTexts(final View view)
    {
        if(view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if(view instanceof TextView)
        {
            final String color = view.getBackground() instanceof ColorDrawable
                    ? String.format(" [%08X]", ((ColorDrawable) view.getBackground()).getColor()) : "";
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + color);
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printMap(final Activity activity) throws ReflectiveOperationException
    {
        final GoogleMap map = (GoogleMap) activity.getClass().getMethod("getMap").invoke(null);
        if(map == null)
        {
            System.out.println("Map: not ready");
            return;
        }
        final MapShadows.ShadowGoogleMap shadow = Shadow.extract(map);
        System.out.println("Map: camera " + shadow.cameraTarget + " zoom " + shadow.cameraZoom);
        for(Marker marker : shadow.markers)
        {
            System.out.println("Marker: " + marker.getPosition() + " " + marker.getTitle());
        }
        for(CircleOptions circle : shadow.circles)
        {
            System.out.println("Circle: " + circle.getCenter() + " r=" + circle.getRadius() + " m");
        }
        for(PolylineOptions line : shadow.lines)
        {
            System.out.println("Line: " + line.getPoints());
        }
    }
}
