/*
 * Holds one map marker as plain mutable state: point, title, info text and an icon value kept as a
 * float. DataManager saves and reloads it with the other data kinds.
 */
package de.valvilor.gdf;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker on the map, as DataManager saves and loads it.
 */
public class DataMarker
{
    private int id;
    private String title;
    private LatLng point;
    /**
     * No constructor sets it, so it stays 0 until setIcon is called. The save test round-trips
     * 2.5.
     */
    private float icon;
    private String info;

    DataMarker()
    {
    }//DataMarker

    DataMarker(final LatLng point, final String title, final String info)
    {
        this.point = point;
        this.title = title;
        this.info  = info;
    }//DataMarker

    public void setId(final int id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(final String title) { this.title = title; }

    public LatLng getPoint() { return point; }

    public void setPoint(final LatLng point) { this.point = point; }

    public float getIcon() { return icon; }

    public void setIcon(final float icon) { this.icon = icon; }

    public String getInfo() { return info; }

    public void setInfo(final String info) { this.info = info; }
}//DataMarker
