/*
 * Drives MenuActivity over a running map screen. It opens the menu from the map's Menu button and
 * taps its buttons; after buttons that finish the menu, it resumes the map to see what the map
 * redraws. The tests cover save, load, delete, clear, the intro screen, and a file whose marker
 * lacks a latitude. The menu and the map share the DataManager that MapsActivity holds, and the
 * files go to the app's files folder.
 */
package de.valvilor.gdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends MapScreen
{
    MenuActivity menu;
    ListView files;

    /** Taps Menu on the map; the menu screen comes up over it. */
    void openMenu()
    {
        activity.findViewById(R.id.btnMenu).performClick();
        // The intent that the map started; the map is paused before the menu is built from it.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        screen.pause();
        menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        files = menu.findViewById(R.id.listFiles);
    }

    /** Taps a button of the menu that ends it; the map comes back. */
    void tapAndReturn(final int button)
    {
        menu.findViewById(button).performClick();
        assertTrue(menu.isFinishing());
        // Resuming the map lets it redraw whatever the menu loaded or cleared.
        screen.resume();
    }

    void choose(final int position)
    {
        // Clicking a row marks it as chosen for the load and delete buttons.
        files.performItemClick(null, position, position);
    }

    List<String> titles()
    {
        final List<String> titles = new ArrayList<>();
        for(Marker marker : map.markers)
        {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void saveWritesAFileThatTheListShows() throws Exception
    {
        start();
        openMenu();
        // The files folder starts without saved files, so the list is empty.
        assertEquals(0, files.getCount());
        menu.findViewById(R.id.btnMenuSave).performClick();
        assertEquals(menu.getString(R.string.menu_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, files.getCount());
        // The list shows each name without the ".xml" ending that the file carries.
        assertTrue(new File(menu.getFilesDir(), files.getItemAtPosition(0) + ".xml").exists());
    }

    @Test
    public void loadClearsTheMapAndRedrawsEveryKind() throws Exception
    {
        start();
        // Saves one item of each kind: marker, distance and circle from the own position, and a
        // mode II direction to a pressed point.
        press(1, 1);
        activity.findViewById(R.id.btnDist).performClick();
        press(52.52, 13.38);
        activity.findViewById(R.id.btnDirect).performLongClick();
        press(52.6, 13.5);
        activity.findViewById(R.id.btnCircle).performClick();
        press(1, 1);
        openMenu();
        menu.findViewById(R.id.btnMenuSave).performClick();
        tapAndReturn(R.id.btnMenuBack);

        // A marker added after the save must be gone once the file is loaded.
        activity.findViewById(R.id.btnMarker).performLongClick();
        press(40, 10);
        openMenu();
        choose(0);
        tapAndReturn(R.id.btnMenuLoad);
        // Loading shows the same toast as clearing.
        assertEquals(menu.getString(R.string.menu_clear), ShadowToast.getTextOfLatestToast());
        // Three markers after the redraw, among them the own-position marker and one titled "0.0".
        assertEquals(3, map.markers.size());
        assertTrue(titles().contains("Eigener Standort"));
        assertTrue(titles().contains("0.0"));
        // Two lines: one from the distance and one from the direction.
        assertEquals(2, map.lines.size());
        assertEquals(FIX, lastCircle().getCenter());
        assertEquals(500, lastCircle().getRadius(), 0);
        // The loaded data holds only the one saved marker, not the one pressed at (40, 10).
        assertEquals(1, MapsActivity.getDataManager().arlMarker.size());
    }

    @Test
    public void deleteRemovesTheChosenFile() throws Exception
    {
        start();
        openMenu();
        menu.findViewById(R.id.btnMenuSave).performClick();
        // Read before deleting, so that the file can be checked afterwards.
        final String name = (String) files.getItemAtPosition(0);
        choose(0);
        menu.findViewById(R.id.btnMenuDelete).performClick();
        assertEquals(0, files.getCount());
        assertFalse(new File(menu.getFilesDir(), name + ".xml").exists());
    }

    @Test
    public void clearMapEmptiesMapAndData() throws Exception
    {
        start();
        press(1, 1);
        openMenu();
        // Clear also ends the menu, and the map comes back empty.
        tapAndReturn(R.id.btnMenuClear);
        assertEquals(menu.getString(R.string.menu_clear), ShadowToast.getTextOfLatestToast());
        assertTrue(map.markers.isEmpty());
        // Clearing leaves the marker list null, yet the next press creates it again with one
        // entry.
        assertNull(MapsActivity.getDataManager().arlMarker);
        press(1, 1);
        assertEquals(1, MapsActivity.getDataManager().arlMarker.size());
    }

    @Test
    public void introOpensAndItsBackButtonReturnsToTheMenu() throws Exception
    {
        start();
        openMenu();
        menu.findViewById(R.id.btnMenuIntro).performClick();
        final Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        intro.findViewById(R.id.btnIntroBack).performClick();
        assertTrue(intro.isFinishing());
        // Only the intro ends; the menu under it stays open.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void fileWithAPointWithoutLatitudeIsNotDrawn() throws Exception
    {
        start();
        press(1, 1);
        // A marker whose point has a longitude but no latitude.
        Files.write(new File(activity.getFilesDir(), "bad.xml").toPath(), ("<root><DataMarker><Data><Title>T</Title>"
                + "<Point><Longitude>13</Longitude></Point></Data></DataMarker></root>").getBytes(StandardCharsets.UTF_8));
        openMenu();
        choose(0);
        tapAndReturn(R.id.btnMenuLoad);
        // The failed load leaves NEWDATA false, so the map keeps its one marker at the fix.
        assertFalse(MapsActivity.getDataManager().isNEWDATA());
        assertEquals(1, map.markers.size());
        assertEquals(FIX, lastMarker().getPosition());
    }
}
