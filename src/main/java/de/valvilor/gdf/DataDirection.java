/*
 * Holds one direction as plain mutable state: a name, a start and an end point, and the heading in
 * degrees as a float. DataManager saves and reloads it with the other kinds, and the map shows it
 * as a line.
 */
package de.valvilor.gdf;

import com.google.android.gms.maps.model.LatLng;

/**
 * A direction from a start point to an end point, with the compass heading it was taken at.
 */
public class DataDirection
{
    private int id;
    private String name;
    private LatLng startPoint;
    private LatLng endPoint;
    /**
     * The heading may be negative: the save test stores -45.5 and reads the same value back.
     */
    private float direction;

    /**
     * Leaves points and name null and the heading 0 until the setters fill them.
     */
    DataDirection()
    {
    }//DataDirection

    DataDirection(final String name, final LatLng startPoint, final LatLng endPoint, final float direction)
    {
        this.name       = name;
        this.startPoint = startPoint;
        this.endPoint   = endPoint;
        this.direction  = direction;
    }//DataDirection

    public void setId(final int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(final String name) { this.name = name; }

    public LatLng getStartPoint() { return startPoint; }

    public void setStartPoint(final LatLng startPoint) { this.startPoint = startPoint; }

    public LatLng getEndPoint() { return endPoint; }

    public void setEndPoint(final LatLng endPoint) { this.endPoint = endPoint; }

    public float getDirection() { return direction; }

    public void setDirection(final float direction) { this.direction = direction; }
}//DataDirection
