/*
 * Checks DataManager's file handling against a temporary folder under Robolectric. The tests cover
 * a save-and-load round trip of all four data kinds, lists that a load leaves null, a marker
 * without a point making saveData fail, and listing, deleting and switching the folder. Each test
 * builds a fresh DataManager on the folder, fills its public lists directly, then reads back
 * through a second manager or the same one.
 */
package de.valvilor.gdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so every file list starts
     * empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * All four coordinates are exact in binary, and the tests compare loaded LatLng values with
     * equals, which needs exact doubles.
     */
    static final LatLng A = new LatLng(52.5, 13.25);
    static final LatLng B = new LatLng(48.125, 11.5);

    @Test
    public void savedFileLoadsBackAllFourKinds() throws Exception
    {
        final DataManager dm = new DataManager(folder.getRoot().getPath());
        final DataMarker marker = new DataMarker(A, "Punkt", "Info");
        marker.setIcon(2.5f);
        dm.arlMarker.add(marker);
        dm.arlDistance.add(new DataDistance("d", A, B, "12.3 km"));
        dm.arlDirection.add(new DataDirection("r", B, A, -45.5f));
        dm.arlCircle.add(new DataCircle(B, "c", 750));
        // The second manager below reads this file with nothing carried over in memory.
        dm.saveData("all");

        final DataManager read = new DataManager(folder.getRoot().getPath());
        assertTrue(read.loadData("all"));
        assertTrue(read.isNEWDATA());
        assertEquals("Punkt", read.arlMarker.get(0).getTitle());
        assertEquals(A, read.arlMarker.get(0).getPoint());
        assertEquals("Info", read.arlMarker.get(0).getInfo());
        assertEquals(2.5f, read.arlMarker.get(0).getIcon(), 0);
        assertEquals("d", read.arlDistance.get(0).getName());
        assertEquals(A, read.arlDistance.get(0).getStartPoint());
        assertEquals(B, read.arlDistance.get(0).getEndPoint());
        assertEquals("12.3 km", read.arlDistance.get(0).getDistance());
        assertEquals("r", read.arlDirection.get(0).getName());
        assertEquals(B, read.arlDirection.get(0).getStartPoint());
        assertEquals(A, read.arlDirection.get(0).getEndPoint());
        assertEquals(-45.5f, read.arlDirection.get(0).getDirection(), 0);
        assertEquals("c", read.arlCircle.get(0).getName());
        assertEquals(B, read.arlCircle.get(0).getPoint());
        assertEquals(750, read.arlCircle.get(0).getRadius(), 0);
    }

    @Test
    public void listsLeftNullByALoadAreSavedAsEmpty() throws Exception
    {
        final DataManager dm = new DataManager(folder.getRoot().getPath());
        dm.arlMarker.add(new DataMarker(A, "Punkt", "Info"));
        dm.saveData("markers");
        // The file has only markers, so this load leaves the circle list null rather than empty.
        dm.loadData("markers");
        assertNull(dm.arlCircle);
        dm.arlCircle = new ArrayList<>();
        dm.arlCircle.add(new DataCircle(B, "c", 500));
        // The distance list is still null here, and the save must still succeed; the reload keeps
        // it null.
        dm.saveData("both");

        assertTrue(dm.loadData("both"));
        assertEquals(A, dm.arlMarker.get(0).getPoint());
        assertEquals(B, dm.arlCircle.get(0).getPoint());
        assertNull(dm.arlDistance);
    }

    @Test
    public void aMarkerWithoutPointIsNotSavedAsSuccess() throws Exception
    {
        final DataManager dm = new DataManager(folder.getRoot().getPath());
        // A marker with a null point makes saveData return false, and no file is left behind.
        dm.arlMarker.add(new DataMarker(null, "Punkt", "Info"));
        assertFalse(dm.saveData("broken"));
        assertArrayEquals(new String[0], dm.loadFileList());
    }

    @Test
    public void fileListDeleteAndFilePath() throws Exception
    {
        final DataManager dm = new DataManager(folder.getRoot().getPath());
        // The save without a name uses a timestamp name. Sorting puts it before "a", since digits
        // sort before letters.
        dm.saveData("a");
        dm.saveData();
        final String[] names = dm.loadFileList();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
        assertEquals("a", names[1]);

        dm.deleteFile("a");
        assertEquals(1, dm.loadFileList().length);

        // A new empty folder lists no files. A folder that does not exist also gives an empty
        // list, not an error.
        final File other = folder.newFolder("other");
        dm.setFilePath(other.getPath());
        assertArrayEquals(new String[0], dm.loadFileList());
        dm.saveData("b");
        assertArrayEquals(new String[]{"b"}, dm.loadFileList());
        dm.setFilePath(new File(other, "missing").getPath());
        assertArrayEquals(new String[0], dm.loadFileList());
    }
}
