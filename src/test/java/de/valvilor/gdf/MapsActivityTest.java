/*
 * Drives MapsActivity through MapScreen. It covers the start with and without location permission,
 * then the four tools (marker, distance, direction and circle). In mode I, chosen by a click, a
 * tool works from the own position; in mode II, chosen by a long click, it works from pressed
 * points. Tests press the map through the recorded listener and read back what the map shadow drew
 * and what the shared DataManager stored. The last tests cover presses before the first fix, the
 * info-window listeners and the quick save from a long click on Menu.
 */
package de.valvilor.gdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.maps.model.LatLng;

import de.valvilor.gdf.stubs.MapShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends MapScreen
{
    @Test
    public void startWithPermissionSetsUpTheMapOnTheFixAndTheEndStopsTheUpdates() throws Exception
    {
        start();
        // The activity itself is the long-click listener. In the refused case below it stays null.
        assertSame(activity, map.onMapLongClick);
        assertTrue(map.myLocationEnabled);
        assertEquals(FIX, map.cameraTarget);
        // After the start, the marker tool is selected in mode I; the other tools keep the plain
        // background.
        assertEquals(activity.getColor(R.color.menuButtonSelect_I), background(R.id.btnMarker));
        assertEquals(activity.getColor(R.color.menuButtonBackground), background(R.id.btnDist));

        final LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One location listener while the screen runs; stopping and destroying the screen removes
        // it.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void startWithPermissionRefusedEndsTheScreen() throws Exception
    {
        // Built directly rather than through Start; after idle, the map shadow holds no long-click
        // listener.
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadow.<MapShadows.ShadowGoogleMap>extract(MapsActivity.getMap()).onMapLongClick);

        // Request code 1 with a refusal: a toast beginning "Sorry." appears and the screen
        // finishes.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry."));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markerIAtOwnPositionAndIIAtThePressedPoint() throws Exception
    {
        start();
        move(52.52, 13.4);
        press(1, 1);
        assertEquals(new LatLng(52.52, 13.4), lastMarker().getPosition());
        assertEquals("Eigener Standort", lastMarker().getTitle());
        // The snippet lists date, latitude and longitude; the date is checked only as digits,
        // dashes and underscores.
        assertTrue(lastMarker().getSnippet().matches("Date: [-_0-9]+\nLat: 52.52 \nLng: 13.4"));

        // A long click switches the marker tool to mode II, shown by the second select colour.
        activity.findViewById(R.id.btnMarker).performLongClick();
        assertEquals(activity.getColor(R.color.menuButtonSelect_II), background(R.id.btnMarker));
        press(52.5, 13.3);
        assertEquals(new LatLng(52.5, 13.3), lastMarker().getPosition());
        assertEquals("Punkt", lastMarker().getTitle());
        assertEquals(2, MapsActivity.getDataManager().arlMarker.size());
        // Both modes store into arlMarker: the own-position marker at index 0, the pressed one at
        // 1.
        assertEquals(new LatLng(52.5, 13.3), MapsActivity.getDataManager().arlMarker.get(1).getPoint());
    }

    @Test
    public void distanceIFromOwnPositionAndIIBetweenTwoPressesInThreeBands() throws Exception
    {
        start();
        activity.findViewById(R.id.btnDist).performClick();
        // At roughly 111 km per degree of latitude, 0.004 degrees north of the fix is about 445 m,
        // shown in metres with one decimal.
        press(FIX.latitude + 0.004, FIX.longitude);
        assertEquals("445.1 m", lastMarker().getTitle());
        assertEquals("445.1 m", ShadowToast.getTextOfLatestToast());
        assertEquals(1, map.lines.size());

        // Mode II needs two presses: the first sets the start, the second measures and draws.
        activity.findViewById(R.id.btnDist).performLongClick();
        press(52, 13);
        press(52.05, 13);
        // 0.05 degrees of latitude is about 5.56 km, which is shown in km with two decimals.
        assertEquals("5.56 km", lastMarker().getTitle());
        press(52, 13);
        press(52.5, 13);
        // 0.5 degrees, about 55.6 km, is shown in km with one decimal.
        assertEquals("55.6 km", lastMarker().getTitle());

        final DataDistance stored = MapsActivity.getDataManager().arlDistance.get(2);
        assertEquals(new LatLng(52, 13), stored.getStartPoint());
        assertEquals(new LatLng(52.5, 13), stored.getEndPoint());
        assertEquals("55.6 km", stored.getDistance());
        assertEquals(3, MapsActivity.getDataManager().arlDistance.size());

        // a first press, then another tool: the pair starts anew
        press(52, 13);
        activity.findViewById(R.id.btnDirect).performLongClick();
        press(52.6, 13.5);
        // The direction starts at the fix, not at the pending press at (52, 13).
        assertEquals(FIX, MapsActivity.getDataManager().arlDirection.get(0).getStartPoint());
        activity.findViewById(R.id.btnDist).performClick();
        // Had the press made before the tool change been kept, this press would close a pair; the
        // 5.56 km below shows it opens a new one.
        press(52, 13);
        press(52.05, 13);
        assertEquals("5.56 km", lastMarker().getTitle());
    }

    @Test
    public void directionIAlongTheHeadingAndIIToThePressedPoint() throws Exception
    {
        final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The sensor is added before start(); the event below reaches the activity only through a
        // listener it registered for this sensor.
        shadowOf(sensors).addSensor(rotation);
        start();
        // the phone held upright, turned by 90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0.5f, 0.5f, 0.5f, 0.5f}).build());
        // The sign of the heading depends on the activity's conversion, so only its size is
        // checked.
        final float heading = activity.currentDegree;
        assertEquals(90, Math.abs(heading), 0.01);

        activity.findViewById(R.id.btnDirect).performClick();
        press(1, 1);
        DataDirection stored = MapsActivity.getDataManager().arlDirection.get(0);
        assertEquals(FIX, stored.getStartPoint());
        assertEquals(FIX.latitude, stored.getEndPoint().latitude, 1e-6);
        // With a heading of ±90, the end lies on the fix's latitude, one degree of longitude away,
        // on the side given by the heading's sign.
        assertEquals(FIX.longitude + Math.signum(heading), stored.getEndPoint().longitude, 1e-6);
        // The stored heading is the exact value the sensor produced.
        assertEquals(heading, stored.getDirection(), 0);

        // Mode II keeps the fix as the start and ends at the pressed point.
        activity.findViewById(R.id.btnDirect).performLongClick();
        press(52.6, 13.5);
        stored = MapsActivity.getDataManager().arlDirection.get(1);
        assertEquals(FIX, stored.getStartPoint());
        assertEquals(new LatLng(52.6, 13.5), stored.getEndPoint());
        // Each direction adds one line to the map.
        assertEquals(2, map.lines.size());
    }

    @Test
    public void circleIAndIIWithTheRadiusField() throws Exception
    {
        start();
        final View circle = activity.findViewById(R.id.btnCircle);
        circle.performClick();
        press(1, 1);
        assertEquals(FIX, lastCircle().getCenter());
        assertEquals(500, lastCircle().getRadius(), 0);

        // a double tap shows the field, Enter takes the number
        circle.performClick();
        // A second click on the already selected tool shows the field, whose hint names the
        // current radius.
        assertEquals(View.VISIBLE, activity.txtInput.getVisibility());
        assertEquals("Radius 500 m", activity.txtInput.getHint().toString());
        activity.txtInput.setText("1200");
        // Enter takes 1200 as the new radius and hides the field.
        activity.txtInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, activity.txtInput.getVisibility());

        // an empty entry keeps the radius
        circle.performClick();
        activity.txtInput.setText("");
        // The Done action from the keyboard closes the field, as Enter does.
        activity.txtInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, activity.txtInput.getVisibility());

        circle.performLongClick();
        press(52.6, 13.5);
        assertEquals(new LatLng(52.6, 13.5), lastCircle().getCenter());
        // The radius set through the field applies to circles drawn after it.
        assertEquals(1200, lastCircle().getRadius(), 0);
        final DataCircle stored = MapsActivity.getDataManager().arlCircle.get(1);
        assertEquals(new LatLng(52.6, 13.5), stored.getPoint());
        assertEquals(1200, stored.getRadius(), 0);
    }

    @Test
    public void toolsBeforeTheFirstFix() throws Exception
    {
        // Only the permission is granted here; no fix is given before the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        activity.findViewById(R.id.btnCircle).performLongClick();
        press(52.6, 13.5);
        // Mode II works without a fix; the circle's name is the pressed latitude as text.
        assertEquals("52.6", MapsActivity.getDataManager().arlCircle.get(0).getName());
        assertEquals(new LatLng(52.6, 13.5), lastCircle().getCenter());
        // the tools from the own position wait for the fix
        activity.findViewById(R.id.btnDist).performClick();
        // With no fix yet, this press draws nothing. After the move, the next press measures from
        // the fix.
        press(3, 3);
        move(FIX.latitude, FIX.longitude);
        press(FIX.latitude + 0.004, FIX.longitude);
        // The same 445.1 m as in the start test, now measured from a fix that arrived later.
        assertEquals("445.1 m", lastMarker().getTitle());

        // Clears the last known GPS location, so the next launch has no position to start from.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        launch();
        press(1, 1);
        activity.findViewById(R.id.btnDirect).performClick();
        press(1, 1);
        activity.findViewById(R.id.btnDirect).performLongClick();
        press(2, 2);
        assertTrue(map.markers.isEmpty());
        assertTrue(map.lines.isEmpty());
        move(FIX.latitude, FIX.longitude);
        press(52.6, 13.5);
        // Once the fix arrives, the pending direction II press goes through and ends at the
        // pressed point.
        assertEquals(new LatLng(52.6, 13.5), MapsActivity.getDataManager().arlDirection.get(0).getEndPoint());
    }

    @Test
    public void infoWindowTapShowsTheSnippetAndLongPressTheRadiusField() throws Exception
    {
        start();
        press(1, 1);
        // Calls the recorded info-window listeners directly, with the last marker.
        map.onInfoWindowClick.onInfoWindowClick(lastMarker());
        assertEquals(lastMarker().getSnippet(), ShadowToast.getTextOfLatestToast());
        map.onInfoWindowLongClick.onInfoWindowLongClick(lastMarker());
        assertEquals(View.VISIBLE, activity.txtInput.getVisibility());
    }

    @Test
    public void quickSaveBeforeTheMenuWasOpenedWritesAFile() throws Exception
    {
        start();
        press(1, 1);
        // performLongClick returns true only when the listener consumed the long click.
        assertTrue(activity.findViewById(R.id.btnMenu).performLongClick());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.menu_saved)));

        // A separate manager on the app's files folder reads what the quick save wrote.
        final DataManager read = new DataManager(activity.getFilesDir().getAbsolutePath());
        final String[] names = read.loadFileList();
        assertEquals(1, names.length);
        assertTrue(read.loadData(names[0]));
        assertEquals(FIX, read.arlMarker.get(0).getPoint());
    }
}
