package de.valvilor.gdf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The activity registers itself as the map, location, sensor and info-window listener, so every
 * callback below runs on this one instance and shares its fields.
 */
public class MapsActivity extends AppCompatActivity implements View.OnCreateContextMenuListener, ActivityCompat.OnRequestPermissionsResultCallback
        , OnMapReadyCallback, GoogleMap.OnMapLongClickListener, LocationListener, SensorEventListener, GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnInfoWindowClickListener {

    protected Intent menuIntent;
    protected Context context;
    /**
     * Static so getDataManager hands the same store to other code; onCreate replaces it with a
     * fresh instance each time the activity is created.
     */
    static DataManager dm;

    private String msg;
    private String fName;
    private String filePath;

    /**
     * Produces the save file name used by the menu button's long press.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.GERMANY);

    /**
     * Tool chosen by the buttons, starting as MARKER_I; onMapLongClick and onResume both switch on
     * it.
     */
    protected int useTool;
    /**
     * pos is the latest GPS position, null until onLocationChanged or startMap sets it. p1 and p2
     * are the pending start and end of a distance or direction; they go back to null after each
     * one is stored and whenever a tool button is tapped.
     */
    private LatLng pos, p1, p2;
    LatLng oldPos;
    /**
     * Circle radius in metres, set to 500 in onCreate and changed through txtInput.
     */
    private int circleRadius;

    private static GoogleMap mMap;
    /**
     * Time of the previous tap on the circle button, used for the double-tap test; it starts at 0,
     * so the first tap always counts as a single tap.
     */
    private long lastPressTime;
    /**
     * Used only by DIST_II: 0 means the next long press gives the start point, 1 means it gives
     * the end point.
     */
    protected int clicks;
    protected String latitude , longitude;
    protected boolean gps_enabled,network_enabled;
    /**
     * Numeric radius field. A double tap on the circle button or a long press on an info window
     * shows it; Enter, Done or any map long press hides it.
     */
    EditText txtInput;

    /* **********   tool-buttons  ******************* */
    protected int btnMarkerStatus = USETOOL.MARKER_I;
    protected int btnDistStatus = USETOOL.DIST_I;
    protected int btnDirectStatus = USETOOL.DIRECT_I;
    protected int btnCircleStatus = USETOOL.CIRCLE_I;
    protected int btnMenuStatus = USETOOL.MENU;


    /*******************  direction  *********************/
    private SensorManager mSensorManager;

    /**
     * Sixteen entries because getRotationMatrixFromVector accepts a 4x4 matrix; orientationVals
     * receives azimuth, pitch and roll in that order.
     */
    float[] mRotationMatrix = new float[16];
    float[] orientationVals = new float[3];
    /**
     * Azimuth in degrees, 0 until the first sensor event. getOrientation returns azimuth in -π..π,
     * so the value lies in -180..180.
     */
    public float currentDegree;
    protected LocationManager locationManager;

    /**
     * Request code 1, matched in onRequestPermissionsResult to start the map or close the
     * activity.
     */
    private int PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION;

    /**
     * A second tap on the circle button within this many milliseconds of the previous tap counts
     * as a double tap.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 400; // millisecond

    /**
     * Static access to the map set in onMapReady; it is null before that callback.
     */
    public static GoogleMap getMap() {
        return mMap;
    }
    /**
     * Turns each rotation-vector event into a compass heading. The vector becomes a rotation
     * matrix, the axes are remapped, getOrientation extracts the three angles in radians, and
     * these are converted to degrees.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(mRotationMatrix , event.values);
            // Remapping X to X and Y to Z gives angles for a device held upright, like a camera,
            // rather than lying flat.
            SensorManager.remapCoordinateSystem( mRotationMatrix , SensorManager.AXIS_X , SensorManager.AXIS_Z, mRotationMatrix);
            SensorManager.getOrientation(mRotationMatrix , orientationVals);

            // Optionally convert the result from radians to degrees
            orientationVals[0] = (float) Math.toDegrees(orientationVals[0]);
            orientationVals[1] = (float) Math.toDegrees(orientationVals[1]);
            orientationVals[2] = (float) Math.toDegrees(orientationVals[2]);

            // Only the azimuth is kept as the heading; facing east gives about 90 and facing west
            // about -90.
            currentDegree = orientationVals[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * For markers placed by setMarker the snippet holds the date and coordinates, so a tap on the
     * info window shows them.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Toast.makeText(MapsActivity.this, marker.getSnippet(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A long press on any info window opens the radius field, the same way a double tap on the
     * circle button does.
     */
    @Override
    public void onInfoWindowLongClick(Marker marker) {
        txtInput.setVisibility(View.VISIBLE);
    }

    /**
     * Tool ids stored in useTool and in the btn*Status fields. The values are distinct, so the
     * switches in onResume and onMapLongClick can tell every variant apart.
     */
    public static class USETOOL {
        private static final int MARKER_I = 1;
        private static final int MARKER_II = 2;
        private static final int DIST_I = 3;
        private static final int DIST_II = 4;
        private static final int DIRECT_I = 5;
        private static final int DIRECT_II = 6;
        private static final int CIRCLE_I = 7;
        private static final int CIRCLE_II = 8;
        private static final int AREA_I = 9;
        private static final int EXTENT_I = 10;
        private static final int MENU = 11;
        private static final int MENU_SAVE = 12;
    }

    /**
     * Sets the defaults, asks for the map asynchronously, creates the data store and wires the
     * radius field and the five buttons. Location work waits for onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentDegree = 0f;
        pos = null;
        p1 = null;
        p2 = null;
        useTool = USETOOL.MARKER_I;
        circleRadius = 500;

        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap is null and no map listeners are
        // set.
        mapFragment.getMapAsync(this);

        context = getBaseContext();

        txtInput = findViewById(R.id.inputText);
        clicks = 0;

        filePath = context.getFilesDir().getAbsolutePath();
        // A new store rooted at the app's private files directory.
        dm = new DataManager(filePath);
        dm.NEWDATA = false;

        menuIntent = new Intent(this, MenuActivity.class );

        /*****************  direction  ********************************/
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         /* prüfung auf freigabe für android_fine_location */
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_ACCESS_FINE_LOCATION);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);


            }
        }
        /*****************  direction  ********************************/
        txtInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Enter commits the radius. Empty input, or a value beyond int range such as 99999999999,
        // throws NumberFormatException and keeps the old radius. An input of 0 is accepted, and
        // drawCircle then adds no radius circle.
        txtInput.setOnKeyListener(new View.OnKeyListener() {
            @SuppressLint("SetTextI18n")
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // hide keyboard and take the entered radius
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(txtInput.getWindowToken(), 0);
                    try {
                        circleRadius = Integer.parseInt(txtInput.getText().toString());
                    } catch (NumberFormatException e) {
                        // keep the previous radius on empty or invalid input
                    }
                    txtInput.setVisibility(View.GONE);
                    // Returning true consumes the Enter key so it does not reach the field as a
                    // newline.
                    return true;
                }
                return false;
            }
        });
        // Handles the keyboard's Done action the same way as Enter. A toast shows the action id
        // for every editor action, including actions other than Done.
        txtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Toast.makeText(MapsActivity.this.context, String.valueOf(actionId), Toast.LENGTH_SHORT).show();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(txtInput.getWindowToken(), 0);
                    try {
                        circleRadius = Integer.parseInt(txtInput.getText().toString());
                    } catch (NumberFormatException e) {
                        // keep the previous radius on empty or invalid input
                    }
                    txtInput.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        final Button btnMarker = findViewById(R.id.btnMarker);
        // The marker button starts highlighted because useTool starts as MARKER_I.
        btnMarker.setBackgroundColor(getColor(R.color.menuButtonSelect_I));

        Toast.makeText(context, String.valueOf(btnMarker.getDrawingCacheBackgroundColor()), Toast.LENGTH_SHORT).show();
        btnMarker.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
            // All buttons are reset first so that only the chosen tool stays highlighted, and a
            // pair of points begun with another tool starts anew.
            resetButtons();
            p1 = null; p2 = null; clicks = 0;
            if (btnMarkerStatus == USETOOL.MARKER_I) {
                useTool = USETOOL.MARKER_I;
                Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.marker) + " I", Toast.LENGTH_SHORT).show();
                view.setBackgroundColor(getColor(R.color.menuButtonSelect_I));
            } else if (btnMarkerStatus == USETOOL.MARKER_II){
                useTool = USETOOL.MARKER_II;
                Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.marker) + " II", Toast.LENGTH_SHORT).show();
                view.setBackgroundColor(getColor(R.color.menuButtonSelect_II));
            }
            }
        });
        // A long press flips the stored variant and then runs the tap handler, which applies it.
        // For example, from MARKER_I a long press sets MARKER_II, and the tap handler then resets
        // the buttons and shows the II colour.
        btnMarker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (btnMarkerStatus == USETOOL.MARKER_I) {
                    useTool = USETOOL.MARKER_II;
                    btnMarkerStatus = USETOOL.MARKER_II;
                } else {
                    useTool = USETOOL.MARKER_I;
                    btnMarkerStatus = USETOOL.MARKER_I;
                }
                btnMarker.performClick();
              return true;
            }
        });
        final Button btnDist = findViewById(R.id.btnDist);
        btnDist.setBackgroundColor(getColor(R.color.menuButtonBackground));
        Toast.makeText(context, String.valueOf(btnDist.getDrawingCacheBackgroundColor()), Toast.LENGTH_SHORT).show();

        // Same pattern as the marker button: reset all highlights, drop any pending points, then
        // select DIST_I or DIST_II according to btnDistStatus.
        btnDist.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                resetButtons();
                p1 = null; p2 = null; clicks = 0;
                if (btnDistStatus == USETOOL.DIST_I) {
                    useTool = USETOOL.DIST_I;
                    Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.dist) + " I", Toast.LENGTH_SHORT).show();
                    view.setBackgroundColor(getColor(R.color.menuButtonSelect_I));
                } else if (btnDistStatus == USETOOL.DIST_II){
                    useTool = USETOOL.DIST_II;
                    Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.dist) + " II", Toast.LENGTH_SHORT).show();
                    view.setBackgroundColor(getColor(R.color.menuButtonSelect_II));
                }}
        });
        btnDist.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (btnDistStatus == USETOOL.DIST_I) {
                    useTool =  USETOOL.DIST_II;
                    btnDistStatus = USETOOL.DIST_II;
                } else {
                    useTool =  USETOOL.DIST_I;
                    btnDistStatus = USETOOL.DIST_I;
                }
                btnDist.performClick();
                return true;
            }
        });
        final Button btnDirect = findViewById(R.id.btnDirect);
        btnDirect.setBackgroundColor(getColor(R.color.menuButtonBackground));
        // Selects DIRECT_I, which aims along the sensor heading, or DIRECT_II, which aims at the
        // long-pressed point, according to btnDirectStatus.
        btnDirect.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
            resetButtons();
            p1 = null; p2 = null; clicks = 0;
            if (btnDirectStatus == USETOOL.DIRECT_I) {
                useTool = USETOOL.DIRECT_I;
                Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.direct) + "  I", Toast.LENGTH_SHORT).show();
                view.setBackgroundColor(getColor(R.color.menuButtonSelect_I));
            } else if (btnDirectStatus == USETOOL.DIRECT_II){
                useTool = USETOOL.DIRECT_II;
                Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.direct) + "  II", Toast.LENGTH_SHORT).show();
                view.setBackgroundColor(getColor(R.color.menuButtonSelect_II));
            }}
        });
        btnDirect.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (btnDirectStatus == USETOOL.DIRECT_I) {
                    useTool = USETOOL.DIRECT_II;
                    btnDirectStatus = USETOOL.DIRECT_II;
                } else {
                    useTool = USETOOL.DIRECT_I;
                    btnDirectStatus = USETOOL.DIRECT_I;
                }
                btnDirect.performClick();
                return true;
            }
        });
        final Button btnCircle = findViewById(R.id.btnCircle);
        btnCircle.setBackgroundColor(getColor(R.color.menuButtonBackground));
        // Taps at 1000 ms and 1300 ms are 300 ms apart, which is within 400, so the second tap
        // opens the radius field with the current radius as hint instead of reselecting the tool.
        // lastPressTime is updated on every tap, so a third tap at 1600 ms also counts as a double
        // tap. The first of two taps has already run the single-tap branch.
        btnCircle.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick (View view) {
            long pressTime = System.currentTimeMillis();
            // If the two taps are less than 400ms apart then it's a double tap
            if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
                txtInput.setVisibility(View.VISIBLE);
                txtInput.setHint( getText(R.string.radius) + " " + circleRadius +" m" );
                } else {
                // Single tap
                resetButtons();
                p1 = null; p2 = null; clicks = 0;
                if (btnCircleStatus == USETOOL.CIRCLE_I) {
                    useTool = USETOOL.CIRCLE_I;
                    Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.circle) + "  I: " + circleRadius + " m", Toast.LENGTH_SHORT).show();
                    view.setBackgroundColor(getColor(R.color.menuButtonSelect_I));
                } else if (btnCircleStatus == USETOOL.CIRCLE_II) {
                    useTool = USETOOL.CIRCLE_II;
                    Toast.makeText(MapsActivity.this.context, getResources().getString(R.string.circle) + "  II: " + circleRadius + " m", Toast.LENGTH_SHORT).show();
                    view.setBackgroundColor(getColor(R.color.menuButtonSelect_II));
                } } lastPressTime = pressTime;}
        });
        // performClick passes through the same double-tap timing, measured from the last real tap.
        btnCircle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (btnCircleStatus == USETOOL.CIRCLE_I) {
                    useTool = USETOOL.CIRCLE_II;
                    btnCircleStatus = USETOOL.CIRCLE_II;
                } else {
                    useTool = USETOOL.CIRCLE_I;
                    btnCircleStatus = USETOOL.CIRCLE_I;
                }
                btnCircle.performClick();
                return true;
            }
        });
        Button btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setBackgroundColor(getColor(R.color.menuButtonBackground));
        // Opens MenuActivity; when this screen returns, onResume redraws from dm if it reports new
        // data.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
            try {
                // The timestamp pattern uses HH, the 24-hour clock, so morning and evening
                // times of the same hour format differently.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.GERMANY);
                resetButtons();
                startActivity(menuIntent);
            } catch (Error e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
              }
            }
        });
        // Saves the store under the current timestamp and reports the outcome in a toast.
        btnMenu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // dateFormat is set where it is declared, so a long press saves even before the
                // menu button was ever tapped.
                fName = dateFormat.format(new Date());
                if (dm.saveData(fName)){
                    msg = fName + "\n\r" + getResources().getString(R.string.menu_saved) ;
                    Toast.makeText(MapsActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    msg = getResources().getString(R.string.menu_notsaved);
                    Toast.makeText(MapsActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so the release may also be
                    // handled as a tap on the menu button.
                    return false;
                }
            }
        });


    }

    /**
     * Sensor listening runs only between onResume and onPause. When dm reports new data the map is
     * rebuilt, and the active tool's button gets its highlight back after resetButtons clears all
     * of them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI updates the heading at a rate suited to the interface rather than as
        // fast as the sensor can deliver.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI );
        if(dm.isNEWDATA()) loadData();

        resetButtons();
        switch (useTool){
            case USETOOL.MARKER_I:
                findViewById(R.id.btnMarker).setBackgroundColor(getColor(R.color.menuButtonSelect_I));
                break;
            case USETOOL.MARKER_II:
                findViewById(R.id.btnMarker).setBackgroundColor(getColor(R.color.menuButtonSelect_II));
                break;
            case USETOOL.DIST_I:
                findViewById(R.id.btnDist).setBackgroundColor(getColor(R.color.menuButtonSelect_I));
                break;
            case USETOOL.DIST_II:
                findViewById(R.id.btnDist).setBackgroundColor(getColor(R.color.menuButtonSelect_II));
                break;
            case USETOOL.DIRECT_I:
                findViewById(R.id.btnDirect).setBackgroundColor(getColor(R.color.menuButtonSelect_I));
                break;
            case USETOOL.DIRECT_II:
                findViewById(R.id.btnDirect).setBackgroundColor(getColor(R.color.menuButtonSelect_II));
                break;
            case USETOOL.CIRCLE_I:
                findViewById(R.id.btnCircle).setBackgroundColor(getColor(R.color.menuButtonSelect_I));
                break;
            case USETOOL.CIRCLE_II:
                findViewById(R.id.btnCircle).setBackgroundColor(getColor(R.color.menuButtonSelect_II));
                break;
        }

    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the heading stops changing while the screen
        // is in the background.
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates requested in startMap end with the screen.
        locationManager.removeUpdates(this);
    }

    /**
     * Each GPS fix becomes the new pos, which MARKER_I, DIST_I, DIRECT_I and CIRCLE_I read.
     */
    @Override
    public void onLocationChanged(Location location) {

        pos = new LatLng(location.getLatitude(), location.getLongitude());
        // With a radius of 0, drawCircle adds nothing, so each fix only updates pos.
        drawCircle(pos,0,1720219630);

    }

    @Override
    public void onProviderDisabled(String provider) {
       // print "Currently GPS is Disabled";
        Log.d("Latitude", "disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        //print "GPS got Enabled";
        Log.d("Latitude", "enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Latitude", "status");
    }


    /**
     * Stores the map and starts it only when permission already exists. If a rationale should be
     * shown, permission is requested again; otherwise nothing happens here, and the request made
     * in onCreate leads to startMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startMap();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_ACCESS_FINE_LOCATION);
        }

    }

    /**
     * Only code 1 is handled. A grant starts the map; a refusal or an empty result, such as a
     * cancelled dialog, closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSIONS_ACCESS_FINE_LOCATION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"Danke! Berechtigung gewährt.",Toast.LENGTH_LONG).show();
                startMap();
            } else {
                Toast.makeText(context,"Sorry. App kann nicht ausgeführt werden. Berechtigung nicht gewährt",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Needs mMap from onMapReady. It sets a hybrid map, the long-press tool handler and the
     * own-location layer, then starts location work.
     */
    private void startMap(){
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnMapLongClickListener(this);
        mMap.setMyLocationEnabled(true);
        // Without fine or coarse location it returns before GPS updates and the info-window
        // listeners are set up. Otherwise updates are requested with 0 ms and 0 m minimums, so
        // every fix reaches onLocationChanged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            return;
        } locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnInfoWindowLongClickListener(this);
        try {
            if (pos == null) {
                // getLastKnownLocation returns null when GPS has no stored fix. The resulting
                // exception lands in the catch, the camera is not moved, and pos stays null.
                pos = new LatLng(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude());
            } mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15f));
        } catch (Exception e) {
            Toast.makeText(context, "No position available",Toast.LENGTH_SHORT).show();
        }
    }

    /* ***************  draw like ********************** */

    public void drawMarker(LatLng pMarker, String aTitle, String aSnippet) {
        // Plain marker whose info window shows the title and the snippet.
        mMap.addMarker(new MarkerOptions()
                .position(pMarker)
                .title(aTitle)
                .snippet(aSnippet));
    }

    /**
     * Reads the fields p1 and p2, so callers must call it before resetting them. The line is 5 px
     * wide in the given ARGB colour.
     */
    public void drawLine(int lColor) {

        PolylineOptions lineOptions = new PolylineOptions();

        lineOptions.add(p1);
        lineOptions.add(p2);
        lineOptions.color(lColor); //argb
        lineOptions.width(5); // Width in pixel
        mMap.addPolyline(lineOptions);
    }

    /**
     * Same as the field-based drawLine but with explicit end points, as used when redrawing stored
     * data.
     */
    public  void drawLine(LatLng start,LatLng ende, int lColor) {

        PolylineOptions lineOptions = new PolylineOptions();

        lineOptions.add(start);
        lineOptions.add(ende);
        lineOptions.color(lColor); //argb
        lineOptions.width(5); // Width in pixel
        mMap.addPolyline(lineOptions);

    }

    /**
     * Redraws a stored distance with the same two rings at each end and the connecting line that
     * setDist draws, plus a text-only marker at the end point.
     */
    public void drawDistance(LatLng start, LatLng ende,String txtDistance){
        drawCircle(start,10,1711306734);
        drawCircle(start,2,1728022766);
        drawCircle(ende,10,1711306734);
        drawCircle(ende,2,1728022766);

        drawLine(start, ende, -1166473);

        mMap.addMarker(new MarkerOptions().position(ende).title(txtDistance).icon(createPureTextIcon(txtDistance)));

    }

    /**
     * Redraws a stored direction with a ring at each end, a line, and the heading as a text label
     * at the end point.
     */
    public void drawDirection(LatLng start, LatLng ende,String txtDirection){
        drawCircle(start,5,90112000);
        drawCircle(ende,5,1715771818);

        drawLine(start, ende, -6710785);

        mMap.addMarker(new MarkerOptions().position(ende).title(txtDirection).icon(createPureTextIcon(txtDirection)));

    }
    /**
     * Radius is in metres; a radius of 0 adds nothing. The stroke colour is left at the map
     * default.
     */
    public void drawCircle(LatLng pPos, int pRadius, int pColor) {
        if (pRadius != 0) {
            mMap.addCircle(new CircleOptions()
                    .center(pPos)
                    .radius(pRadius)
                    .strokeWidth(0.5f)
                    .fillColor(pColor));
        }
    }

    /**
     * Same as drawCircle above but with an explicit stroke colour.
     */
    public void drawCircle(LatLng pPos, int pRadius, int pFillColor, int pStrokeColor){

        if (pRadius != 0) {
            mMap.addCircle(new CircleOptions()
                    .center(pPos)
                    .radius(pRadius)
                    .strokeColor(pStrokeColor)
                    .strokeWidth(0.5f)
                    .fillColor(pFillColor));
        }
    }

    /**
     * Sends the long-pressed point to the handler for useTool; any other id does nothing.
     */
    @Override
    public void onMapLongClick(LatLng point) {

        // Any long press on the map dismisses the radius field without reading it.
        txtInput.setVisibility(View.GONE);
        switch(useTool) {
            case USETOOL.MARKER_I:
                /* *******  Listenerfunktionen  ***************** */
                setMarker(point, USETOOL.MARKER_I);
                break;
            case USETOOL.MARKER_II:
                setMarker(point, USETOOL.MARKER_II);
                break;
            case USETOOL.DIST_I:
                setDist(point, USETOOL.DIST_I);
                break;
            case USETOOL.DIST_II:
                setDist(point, USETOOL.DIST_II);
                break;
            case USETOOL.DIRECT_I:
                setDirect(point, USETOOL.DIRECT_I);
                break;
            case USETOOL.DIRECT_II:
                setDirect(point, USETOOL.DIRECT_II);
                break;
            case USETOOL.CIRCLE_I:
                setCircle(point, USETOOL.CIRCLE_I);
                break;
            case USETOOL.CIRCLE_II:
                setCircle(point, USETOOL.CIRCLE_II);
                break;
            default:
                break;
        }
    }
    /**
     * Clears the highlight on all five buttons; callers then highlight the selected one.
     */
    private void resetButtons(){
        findViewById(R.id.btnMarker).setBackgroundColor(getColor(R.color.menuButtonBackground));
        findViewById(R.id.btnDist).setBackgroundColor(getColor(R.color.menuButtonBackground));
        findViewById(R.id.btnDirect).setBackgroundColor(getColor(R.color.menuButtonBackground));
        findViewById(R.id.btnCircle).setBackgroundColor(getColor(R.color.menuButtonBackground));
        findViewById(R.id.btnMenu).setBackgroundColor(getColor(R.color.menuButtonBackground));
    }

    /* ************* click functions  ********************** */
    /**********setMarker****************/
    private void setMarker(LatLng point, int mode){
        // MARKER_I puts a marker titled as the own position at pos; MARKER_II puts one at the
        // long-pressed point. Each marker is drawn and appended to dm.arlMarker with the same
        // title and snippet.
        if(dm.arlMarker == null){ dm.arlMarker = new ArrayList<>(); }
        // This local formatter shadows the dateFormat field and uses the same pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.GERMANY);
        String date = dateFormat.format(new Date());
        String txtTitle = "", txtSnippet;

        switch (mode) {
            case USETOOL.MARKER_I:
                // MARKER_I ignores the clicked point and places the marker at the current
                // location, so it does nothing until a fix exists.
                if (pos == null) { return; }
                point = pos;
                txtTitle = "Eigener Standort";
                break;
            case USETOOL.MARKER_II:
                txtTitle = "Punkt";
                break;
            default:
                return;
        }
        // For example: "Date: 2020-01-31_14-05-09", then latitude and longitude lines with the
        // full double values.
        txtSnippet = "Date: " + date + "\nLat: " + point.latitude + " \nLng: " + point.longitude;
        DataMarker marker = new DataMarker(point, txtTitle, txtSnippet); /* new Marker */
        drawMarker(point, txtTitle, txtSnippet); /* draw marker */
        dm.arlMarker.add(marker); /* add Marker in arlMarker ArrayList */
    }
    /**********setDist****************/
    private void setDist(LatLng point, int mode) {

        // DIST_I measures from the current position to the long-pressed point in a single press.
        // DIST_II takes two presses, start then end. Both draw rings, a line and a text label, and
        // append a DataDistance to dm.arlDistance.
        String txtDist = "";

        if (mode == USETOOL.DIST_I) {
            // DIST_I measures from the current location. If no fix has arrived yet, p1 stays null
            // and the click is dropped: nothing is measured or stored.
            if (p1 == null) {
                // p1 and p2 are null on entry because a tool tap or the previous measurement reset
                // them, so each DIST_I press measures from the latest fix.
                p1 = pos;
                if (p1 != null) {
                    drawCircle(p1, 10, 1711306734);
                    drawCircle(p1, 2, 1728022766);
                }
            }

            if (p2 == null) {
                if (p1 != null) {
                    p2 = point;
                    oldPos = p2;
                    Location locationA = new Location("StartLoc");
                    locationA.setLatitude(p1.latitude);
                    locationA.setLongitude(p1.longitude);

                    Location locationB = new Location("EndLoc");
                    locationB.setLatitude(p2.latitude);
                    locationB.setLongitude(p2.longitude);

                    // distanceTo gives metres along the earth's surface.
                    double distance = locationA.distanceTo(locationB);

                    // Under 1 km: 523.47 becomes round(5234.7)/10 = 523.5 m. Under 10 km: 2345.6
                    // becomes round(234.56)/100 = 2.35 km. Otherwise: 12345 becomes
                    // round(123.45)/10 = 12.3 km.
                    if (distance < 1000) {
                        distance = (double) Math.round(distance * 10) / 10;
                        txtDist = String.valueOf(distance) + " m";
                    } else if (distance < 10000) {
                        distance = (double) Math.round(distance / 10) / 100;
                        txtDist = String.valueOf(distance) + " km";
                    } else {
                        distance = (double) Math.round(distance / 100) / 10;
                        txtDist = String.valueOf(distance) + " km";
                    }
                    mMap.addMarker(new MarkerOptions().position(p2).title(txtDist).icon(createPureTextIcon(txtDist)));
                    drawCircle(point, 10, 1711306734);
                    drawCircle(point, 2, 1728022766);
                    // Draws the line from the fields p1 and p2, which is why they are cleared only
                    // after this call.
                    drawLine(-6710785);
                    DataDistance dist = new DataDistance(String.valueOf(p1.latitude), p1, p2, txtDist); /* new Distance */
                    if (dm.arlDistance == null) {
                        dm.arlDistance = new ArrayList<>();
                    }
                    dm.arlDistance.add(dist); /* add distance in arlDist ArrayList */

                    p1 = null;
                    p2 = null;
                }
            }
            // When there is no fix, txtDist is still empty and the toast shows no text.
            Toast.makeText(context, txtDist, Toast.LENGTH_SHORT).show();
        } else if (mode == USETOOL.DIST_II) {

            // First press: remember the start point and draw its rings. Second press: measure,
            // draw and store, then reset the points and the counter for the next pair.
            if (clicks < 1) {

                clicks = 1;
                p1 = point;
                drawCircle(p1, 10, 1711306734);
                drawCircle(point, 2, 1728022766);

            } else {

                p2 = point;

                Location locationA = new Location("StartLoc");
                locationA.setLatitude(p1.latitude);
                locationA.setLongitude(p1.longitude);

                Location locationB = new Location("EndLoc");
                locationB.setLatitude(p2.latitude);
                locationB.setLongitude(p2.longitude);

                double distance = locationA.distanceTo(locationB);

                if (distance < 1000) {
                    distance = (double) Math.round(distance * 10) / 10;
                    txtDist = String.valueOf(distance) + " m";
                } else if (distance < 10000) {
                    distance = (double) Math.round(distance / 10) / 100;
                    txtDist = String.valueOf(distance) + " km";
                } else {
                    distance = (double) Math.round(distance / 100) / 10;
                    txtDist = String.valueOf(distance) + " km";
                }

                mMap.addMarker(new MarkerOptions().position(p2).title(txtDist).icon(createPureTextIcon(txtDist)));
                drawCircle(p2, 10, 1711306734);
                drawCircle(p2, 2, 1728022766);
                drawLine(-6710785);
                DataDistance dist = new DataDistance(String.valueOf(p1.latitude), p1, p2, txtDist); /* new Distance */
                if (dm.arlDistance == null) {
                    dm.arlDistance = new ArrayList<>();
                }
                dm.arlDistance.add(dist); /* add distance in arlDist ArrayList */

                p1 = null;
                p2 = null;
                clicks = 0;
                Toast.makeText(context, txtDist, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**********setDirection****************/
    private void setDirect(LatLng point, int mode) {
        // Starts at pos and returns early without a fix. DIRECT_I computes the end point from the
        // heading; DIRECT_II uses the long-pressed point. The line is drawn and a DataDirection
        // holding currentDegree is appended to dm.arlDirection.
        double latitude, longitude;
        // The start point is the current location. If there is no fix, p1 stays null and the click
        // is dropped.
        if (p1 == null) {
            p1 = pos;
            if (p1 != null) {
                /* draw point I */
                drawCircle(p1, 5, 90112000);
            }
        }
        if (p1 == null) { return; }

        if (mode == USETOOL.DIRECT_I) { /* by direction */

            // The end point lies one degree away, split by the heading: at 0 the latitude rises by
            // 1 and the longitude is unchanged; at 90 the longitude rises by 1 and the latitude by
            // about 0.
            latitude = p1.latitude + Math.cos(currentDegree * Math.PI / 180);
            longitude = p1.longitude + Math.sin(currentDegree * Math.PI / 180);

            p2 = new LatLng(latitude,longitude);
            Toast.makeText(context, String.valueOf(currentDegree), Toast.LENGTH_SHORT).show();

        }

        // Only DIRECT_II reaches this with p2 null, because DIRECT_I has just set it.
        if (p2 == null) {
            p2 = point; /* longClick position */
        }
        // The direction is drawn and stored, and both points are then reset so each direction is
        // independent.
        Location startLoc = new Location("StartLoc");
        startLoc.setLatitude(p1.latitude);
        startLoc.setLongitude(p1.longitude);
        Location endLoc = new Location("EndLoc");
        /* draw point II */
        drawCircle(p2,5,1715771818);
        latitude = p2.latitude;
        longitude = p2.longitude;
        drawCircle(p2,3,90112000);
        // Uses the fields p1 and p2, so it must run before they are cleared below.
        drawLine(-1166473);

        // The heading is stored in both modes, including DIRECT_II, whose line does not follow it.
        DataDirection dir = new DataDirection(String.valueOf(p1.latitude), p1, p2, currentDegree); /* new Direction */
        if (dm.arlDirection == null) {
            dm.arlDirection = new ArrayList<>();
        }
        dm.arlDirection.add(dir); /* add direction in arlDirection ArrayList */
        p1 = null;
        p2 = null;
    }
    /**********setCircle****************/
    private void setCircle(LatLng point, int mode, int radius){
            // CIRCLE_I centres the circle on pos and does nothing without a fix; CIRCLE_II centres
            // it on the long-pressed point. Each draws a small centre ring and the radius circle
            // and appends a DataCircle, which is stored even when the radius is 0 and nothing was
            // drawn.
            if(radius > 0 && txtInput.getText().length() > 0) radius = circleRadius;

        if (mode == USETOOL.CIRCLE_I) {  /* draw circle on current position */
            if (pos != null){
                /* draw point I */
                drawCircle(pos,2,-1426128896,Color.BLUE);
                /* draw circle */
                drawCircle(pos,radius,1426128691,Color.BLUE);
                /* new DataCircle */
                DataCircle cir = new DataCircle(pos, String.valueOf(pos.latitude), radius);
                if(dm.arlCircle == null){ dm.arlCircle = new ArrayList<>(); }
                dm.arlCircle.add(cir); /* add Circle in arlCircle ArrayList */

                // The toast reports circleRadius, which equals radius on every path through the
                // two-argument overload.
                Toast.makeText(context, getText(R.string.circle) + " " +  getText(R.string.radius)+ ": " + circleRadius, Toast.LENGTH_SHORT).show();
                }
        } else if (mode == USETOOL.CIRCLE_II) {      /* draw circle on longClick position */

            /* draw point I */
            drawCircle(point, 2, -1426128896,Color.RED);
            /* draw circle */
            drawCircle(point, radius, 1426128691,Color.BLUE);
            /* new DataCircle */
            DataCircle cir1 = new DataCircle(point, String.valueOf(point.latitude), radius);

            if (dm.arlCircle == null) { dm.arlCircle = new ArrayList<>(); }

            dm.arlCircle.add(cir1); /* add Circle in arlCircle ArrayList */
            Toast.makeText(context, getText(R.string.circle) + " " +  getText(R.string.radius)+ ": " + circleRadius, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Entry point from onMapLongClick; it passes the current circleRadius.
     */
    private void setCircle(LatLng point, int mode){ setCircle(point, mode,circleRadius); }
    /********** setArea ****************/
    private void setArea(LatLng point){

        // Shows the heading and the raw yaw, pitch and roll in a toast; the point is not used.
        Toast.makeText(context, " CD: " + currentDegree
                                                        + "\n" + "  Yaw: " + orientationVals[0]
                                                        + "\n" + " Pitch: " + orientationVals[1]
                                                        + "\n" + " Roll (not used): " + orientationVals[2], Toast.LENGTH_SHORT).show();
    }
    /********** setExtent ****************/
    private void setExtent(LatLng point){
        // Shows a fixed text only; the point is not used.
        Toast.makeText(context  ,"Umfang", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every shape from the map but leaves the lists in dm unchanged, so loadData can draw
     * them again.
     */
    public void clearMap(){
        Toast.makeText(context, getResources().getString(R.string.menu_clear), Toast.LENGTH_SHORT).show();
        mMap.clear();
    }

    /**
     * Builds a marker icon that contains only the text, at 50 px size, on a filled background
     * instead of the default pin.
     */
    public BitmapDescriptor createPureTextIcon(String text) {

        // we create a bitmap from the given text string, sized to fit the text
        Paint textPaint = new Paint();
        textPaint.setTextSize(50);
        float textWidth = textPaint.measureText(text);
        int textHeight = (int) (textPaint.getTextSize());
        // The width comes from measureText and the height from the text size. An empty string
        // gives width 0, which Bitmap.createBitmap rejects.
        Bitmap icon = Bitmap.createBitmap((int) textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // After this translation, drawing at y 0 puts the text baseline on the bottom edge of the
        // bitmap.
        canvas.translate(0.0f, textHeight);
        canvas.drawColor(0xccffffff);
        canvas.drawText(text,0 , 0, textPaint);
        // finally, transform the Bitmap to an icon the map will understand and return it
        return BitmapDescriptorFactory.fromBitmap(icon);

    }

    /**
     * Static accessor for the shared store.
     */
    public static DataManager getDataManager() { return dm; }

    /**
     * Rebuilds the whole map from dm: the map is cleared, then markers, distances, directions and
     * circles are drawn in that order. Null or empty lists are skipped.
     */
    public boolean loadData() {

        clearMap();

        if (dm.arlMarker != null && !dm.arlMarker.isEmpty()) {
            for (DataMarker marker : dm.arlMarker) {
                drawMarker(marker.getPoint(), marker.getTitle(), marker.getInfo());
            }
        }

        if (dm.arlDistance != null && !dm.arlDistance.isEmpty()) {
            for (DataDistance distance : dm.arlDistance) {
                drawDistance(distance.getStartPoint(), distance.getEndPoint(), distance.getDistance());
            }
        }
        if (dm.arlDirection != null && !dm.arlDirection.isEmpty()) {
            for (DataDirection direction : dm.arlDirection) {
                drawDirection(direction.getStartPoint(), direction.getEndPoint(), String.valueOf(direction.getDirection()));
            }
        }
        // Stored circles are redrawn with the red-stroked centre ring whether they were made with
        // CIRCLE_I or CIRCLE_II.
        if (dm.arlCircle != null && !dm.arlCircle.isEmpty()) {
            for (DataCircle circle : dm.arlCircle) {
                drawCircle(circle.getPoint(), 2,-1426128896,Color.RED);
                drawCircle(circle.getPoint(), (int)circle.getRadius(), 1426128691,Color.BLUE);
            }
        }
        // The result is true on every path that returns normally.
        return true;
    }

}
