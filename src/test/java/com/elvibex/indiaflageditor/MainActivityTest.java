/*
 * Checks that the manifest's launcher intent names MainActivity and that starting it adds the
 * EditPicture fragment, with nine flags in its grid, Add showing and the other four buttons gone.
 */
package com.elvibex.indiaflageditor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensTheEditScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        EditPicture editPicture = (EditPicture) activity.getSupportFragmentManager().findFragmentByTag(EditPicture.TAG);
        GridView grid = editPicture.getView().findViewById(R.id.gridView);
        // The adapter must hold nine flags.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, MainActivity.fabAdd.getVisibility());
        for (View fab : new View[] {MainActivity.fabGallery, MainActivity.fabCamera, MainActivity.fabSave, MainActivity.fabCancel}) {
            // GONE rather than INVISIBLE, so the hidden buttons take no space.
            assertEquals(View.GONE, fab.getVisibility());
        }
    }
}
