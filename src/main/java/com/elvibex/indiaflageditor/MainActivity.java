package com.elvibex.indiaflageditor;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;

/**
 * The start: hosts the EditPicture fragment and the floating buttons that it drives.
 */
public class MainActivity extends AppCompatActivity
{
    public static FloatingActionButton fabAdd, fabGallery, fabCamera, fabSave, fabCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        fabAdd = findViewById(R.id.fabAdd);
        fabGallery = findViewById(R.id.fabGallery);
        fabCamera = findViewById(R.id.fabCamera);
        fabSave = findViewById(R.id.fabSave);
        fabCancel = findViewById(R.id.fabCancel);

        if (savedInstanceState == null)
        {
            // Retained so that the photo and the composite survive a rotation.
            EditPicture editPicture = new EditPicture();
            editPicture.setRetainInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, editPicture, EditPicture.TAG)
                    .commit();
        }
    }
}
