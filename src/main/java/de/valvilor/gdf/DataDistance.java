/*
 * Holds one measured distance as plain mutable state: a name, the two end points, and the distance
 * kept as formatted text such as "12.3 km" rather than as a number of metres.
 */
package de.valvilor.gdf;

import com.google.android.gms.maps.model.LatLng;

/**
 * A measured distance between two points, with its text as shown on the map.
 */
public class DataDistance
{
    private int id;
    private String name;
    private LatLng startPoint;
    private LatLng endPoint;
    /**
     * Text with its unit, such as "445.1 m" or "5.56 km". The tests expect the same text as the
     * title of the map marker.
     */
    private String distance;

    DataDistance()
    {
    }//DataDistance

    DataDistance(final String name, final LatLng startPoint, final LatLng endPoint, final String distance)
    {
        this.name       = name;
        this.startPoint = startPoint;
        this.endPoint   = endPoint;
        this.distance   = distance;
    }//DataDistance

    public void setId(final int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(final String name) { this.name = name; }

    public LatLng getStartPoint() { return startPoint; }

    public void setStartPoint(final LatLng startPoint) { this.startPoint = startPoint; }

    public LatLng getEndPoint() { return endPoint; }

    public void setEndPoint(final LatLng endPoint) { this.endPoint = endPoint; }

    public String getDistance() { return distance; }

    public void setDistance(final String distance) { this.distance = distance; }
}//DataDistance
