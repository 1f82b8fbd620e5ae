package de.valvilor.gdf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu screen: saves, lists, loads and deletes the XML files of the map's DataManager, clears the
 * map and opens the intro. Loading and clearing end the screen, and the map redraws in onResume.
 */
public class MenuActivity extends AppCompatActivity
{
    private DataManager dm;
    private ListView listFiles;
    private ArrayAdapter<String> files;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // This is the DataManager the map also reads, so whatever this screen loads or clears is
        // what the map finds when it resumes.
        dm = MapsActivity.getDataManager();

        listFiles = findViewById(R.id.listFiles);
        files = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        listFiles.setAdapter(files);
        showFiles();

        findViewById(R.id.btnMenuSave).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // saveData() reports whether the file was written. The list is refreshed either
                // way, and a failed save leaves no new name in it.
                showToast(getResources().getString(dm.saveData() ? R.string.menu_saved : R.string.menu_notsaved));
                showFiles();
            }
        });
        findViewById(R.id.btnMenuLoad).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final String name = chosenFile();
                if(name != null)
                {
                    load(name);
                }
            }
        });
        findViewById(R.id.btnMenuDelete).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final String name = chosenFile();
                if(name != null)
                {
                    // Deleting keeps this screen open. showFiles also clears the choice, so a
                    // second tap on Delete without a new choice does nothing.
                    dm.deleteFile(name);
                    showFiles();
                }
            }
        });
        findViewById(R.id.btnMenuClear).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // load() calls finish(), but the screen only ends after this handler returns, so
                // the line below still runs before the map resumes.
                load("__CLEARMAP__");
                // The clear request leaves NEWDATA as it was; the map redraws only when it is set.
                dm.setNEWDATA(true);
            }
        });
        findViewById(R.id.btnMenuIntro).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MenuActivity.this, IntroActivity.class));
            }
        });
        findViewById(R.id.btnMenuBack).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }//onCreate

    /**
     * Fills the list with the names of the saved files, none of them chosen.
     */
    private void showFiles()
    {
        // Clear the choice first: otherwise the checked index would point at whatever name lands
        // there after the refill, and Load or Delete would act on that file.
        listFiles.clearChoices();
        files.clear();
        files.addAll(dm.loadFileList());
    }//showFiles

    /**
     * @return The name of the file chosen in the list, or null when none is chosen.
     */
    private String chosenFile()
    {
        final int position = listFiles.getCheckedItemPosition();
        // INVALID_POSITION is returned when nothing is checked; passing it to getItem would throw.
        return position == ListView.INVALID_POSITION ? null : files.getItem(position);
    }//chosenFile

    /**
     * Loads the named file into the DataManager and returns to the map.
     */
    private void load(final String name)
    {
        // A failure in loadData is shown as a toast and not passed on. The screen ends either way,
        // and the map resumes with whatever the DataManager then holds.
        try
        {
            dm.loadData(name);
        }
        catch(Exception ex)
        {
            showToast("MenuActivity_load: "+ex.toString());
        }
        finish();
    }//load

    private void showToast(final String msg)
    {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }//showToast
}//MenuActivity
