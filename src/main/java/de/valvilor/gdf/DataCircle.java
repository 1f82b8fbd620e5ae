/*
 * Holds one circle as plain mutable state: its centre, name and radius, plus an id that only a
 * setter touches here. DataManager writes such objects to its files and reads them back.
 */
package de.valvilor.gdf;

import com.google.android.gms.maps.model.LatLng;

/**
 * A circle around a point, with its radius in metres.
 */
public class DataCircle
{
    private int id;
    private String name;
    private LatLng point;
    private float radius;

    /**
     * Leaves every field at its default, null or zero, until the setters fill it.
     */
    DataCircle()
    {
    }//DataCircle

    DataCircle(final LatLng point, final String name, final float radius)
    {
        this.point  = point;
        this.name   = name;
        this.radius = radius;
    }//DataCircle

    public void setId(final int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(final String name) { this.name = name; }

    public LatLng getPoint() { return point; }

    public void setPoint(final LatLng point) { this.point = point; }

    public float getRadius() { return radius; }

    public void setRadius(final float radius) { this.radius = radius; }
}//DataCircle
