/*
 * Shows the intro screen from the activity_intro layout, with a back button that finishes this
 * activity.
 */
package de.valvilor.gdf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_intro);

            final ImageButton btnBack = findViewById(R.id.btnIntroBack);
            btnBack.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Closes this activity and takes it off the back stack.
                    finish();
                }
            });
        }
        catch(Exception ex)
        {
            // A failure while setting up the layout or the button shows a short toast naming this
            // method instead of crashing the app.
            Toast.makeText(getApplicationContext(),"IntroActivity_onCreate: "+ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }//onCreate
}//IntroActivity
