/*
 * Drives MainActivity and its retained EditPicture fragment under Robolectric with native
 * graphics. It presses the floating buttons, answers the gallery, camera and crop intents that the
 * fragment starts, and checks the cover ImageView's bitmap, the toasts, the saved JPEG and the
 * SharePicture screen. Each test gets a new activity from start. The click, answer and tapFlag
 * helpers idle the main looper after every action so that posted work has run before anything is
 * asserted. Photos are one-colour PNG files, so a composite can be checked pixel by pixel by
 * colour.
 */
package com.elvibex.indiaflageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The edit screen's jobs, from MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPictureTest {
    /**
     * Fill colour of every photo(); assertComposite expects it at the composite's top-right
     * corner.
     */
    private static final int PHOTO = 0xFF2040A0;
    /**
     * Colour expected at the composite's bottom-right corner once the first flag in the grid has
     * been laid.
     */
    private static final int FLAG1 = 0xFFE53935;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, and onCreate reassigns MainActivity's static
        // buttons each time, so each test sees this activity's buttons.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void addShowsGalleryAndCamera() {
        click(MainActivity.fabAdd);
        assertShown(true, MainActivity.fabGallery, MainActivity.fabCamera);
        assertShown(false, MainActivity.fabAdd);
    }

    @Test
    public void galleryShowsThePickedPhotoAtMost2048PixelsLong() throws IOException {
        click(MainActivity.fabAdd);
        click(MainActivity.fabGallery);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The pick intent must request a 320-pixel crop that is returned as data.
        assertCropExtras(pick.intent);

        // 3000 by 1500 has its long side capped at 2048, and the short side scales to 1500 * 2048
        // / 3000 = 1024, keeping the 2:1 shape.
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(3000, 1500))));
        assertSize(2048, 1024, shown());
        // A 2500-pixel square caps to 2048 by 2048.
        pick(new Intent().setData(Uri.fromFile(photo(2500, 2500))));
        assertSize(2048, 2048, shown());
        // A result with a "data" bitmap and no URI is shown at its own size.
        pick(new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        assertSize(320, 320, shown());
        Uri media = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the 300 by 200 PNG for this content URI, which is under the
        // cap and is shown unscaled.
        shadowOf(activity.getContentResolver()).registerInputStream(media, new FileInputStream(photo(300, 200)));
        pick(new Intent().setData(media));
        assertSize(300, 200, shown());

        // Null result data must end in the gallery toast, not a crash.
        pick(null);
        assertEquals("Unable to select photo from gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCropsTheCapturedFileAndShowsIt() throws IOException {
        IntentForResult capture = startCamera();
        Uri file = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", file.getScheme());
        // The output file must not exist yet; the next line puts a photo there as a camera would.
        assertFalse(new File(file.getPath()).exists());
        photo(200, 100).renameTo(new File(file.getPath()));

        // The camera returns no data, so the fragment is expected to crop the same file it asked
        // the camera to write.
        answer(capture, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(file, crop.intent.getData());
        assertCropExtras(crop.intent);

        answer(crop, Activity.RESULT_OK, new Intent().setData(file));
        assertSize(200, 100, shown());
        // This capture leaves its file unwritten and the crop returns no data, which must end in
        // the camera toast.
        answer(startCamera(), Activity.RESULT_OK, null);
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, null);
        assertEquals("Unable to capture photo from camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraFileOutlivesTheProcess() {
        IntentForResult capture = startCamera();
        Bundle state = new Bundle();
        // Saving state and then destroying stands in for the process being killed while the camera
        // is open.
        controller.saveInstanceState(state).pause().stop().destroy();

        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The result reaches a new activity under the capture's request code.
        shadowOf(activity).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        idle();

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // Passes only if the output URI was kept in the saved state and not just in a field of the
        // old instance.
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
    }

    @Test
    public void flagIsLaidOverThePhotoAndKeptOnRotation() throws IOException {
        tapFlag();
        // With no photo, tapping a flag only warns and Save stays hidden.
        assertEquals("Please choose some photo first", ShadowToast.getTextOfLatestToast());
        assertShown(false, MainActivity.fabSave);

        pick(new Intent().setData(Uri.fromFile(photo(400, 200))));
        tapFlag();
        assertShown(true, MainActivity.fabSave, MainActivity.fabCancel);
        assertShown(false, MainActivity.fabAdd);
        assertComposite(shown());

        // Recreating the activity as a rotation would; the fragment is retained, so the composite
        // must still be shown.
        controller.recreate();
        activity = controller.get();
        idle();
        assertComposite(shown());
    }

    @Test
    public void cancelShowsOnlyAdd() {
        click(MainActivity.fabAdd);
        click(MainActivity.fabCancel);
        assertShown(true, MainActivity.fabAdd);
        assertShown(false, MainActivity.fabGallery, MainActivity.fabCamera, MainActivity.fabSave, MainActivity.fabCancel);
    }

    @Test
    public void saveWritesTheCompositeAndOpensTheShareScreen() throws IOException {
        // Expects exactly one file ending "_img.jpg" in the named folder, with the same size as
        // the composite on screen.
        Intent share = save();
        assertEquals(SharePicture.class.getName(), share.getComponent().getClassName());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Palistan Flag").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_img.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertSize(shown().getWidth(), shown().getHeight(), jpeg);
    }

    @Test
    public void saveNeedsAnEditAndAWritableFolder() throws IOException {
        click(MainActivity.fabSave);
        assertEquals("Please edit photo first", ShadowToast.getTextOfLatestToast());

        // A plain file with the folder's name means the folder cannot be created there, so save
        // must start nothing and toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Palistan Flag").createNewFile());
        assertNull(save());
        assertEquals("Unable to save photo on your device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenShowsTheSavedPhotoAndSharesIt() throws IOException {
        Intent started = save();
        File saved = new File(Environment.getExternalStorageDirectory(), "Palistan Flag").listFiles()[0];
        // Builds the share screen from the very intent that save started.
        SharePicture share = Robolectric.buildActivity(SharePicture.class, started).setup().get();
        ImageView image = share.findViewById(R.id.imageViewFinal);
        assertSize(shown().getWidth(), shown().getHeight(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        share.findViewById(R.id.buttonSetPicture).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream must be the file: URI of the saved file.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.onBackPressed();
        // Back must finish the share screen.
        assertTrue(share.isFinishing());
    }

    /** Picks a photo, lays the first flag and saves; returns the screen that the save started. */
    private Intent save() throws IOException {
        pick(new Intent().setData(Uri.fromFile(photo(400, 200))));
        tapFlag();
        // Runs AsyncTask background work on the calling thread, so the file is written and the
        // next screen started before click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drops the gallery request started by pick, so the next started activity comes only from
        // Save; it is null if Save starts nothing.
        shadowOf(activity).clearNextStartedActivities();
        click(MainActivity.fabSave);
        return shadowOf(activity).getNextStartedActivity();
    }

    private IntentForResult startCamera() {
        click(MainActivity.fabAdd);
        click(MainActivity.fabCamera);
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        return capture;
    }

    private void pick(Intent result) {
        click(MainActivity.fabAdd);
        click(MainActivity.fabGallery);
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, result);
    }

    private void tapFlag() {
        GridView grid = editPicture().getView().findViewById(R.id.gridView);
        // Clicks position 0 with id 0 and no view, which selects the first flag.
        grid.performItemClick(null, 0, 0);
        idle();
    }

    private void answer(IntentForResult request, int resultCode, Intent data) {
        // Robolectric matches the intent to its request code and calls onActivityResult.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those queued by the tasks it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditPicture editPicture() {
        // Looked up by tag each time because the activity changes after a recreate.
        return (EditPicture) activity.getSupportFragmentManager().findFragmentByTag(EditPicture.TAG);
    }

    private Bitmap shown() {
        ImageView cover = editPicture().getView().findViewById(R.id.imageViewCover);
        // Assumes the cover holds a BitmapDrawable; a null or different drawable throws.
        return ((BitmapDrawable) cover.getDrawable()).getBitmap();
    }

    /** A photo file of one colour, as a gallery or camera would leave it. */
    private static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // PNG is lossless, so every pixel decodes as PHOTO exactly.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** As wide as the screen, the photo's colour at the top right of the watermark, the flag's at the bottom. */
    private void assertComposite(Bitmap composite) {
        int width = composite.getWidth();
        // The composite must be exactly as wide as the default display.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), width);
        // The top-right pixel must still be the photo, not the flag.
        assertColor(PHOTO, composite.getPixel(width - 1, 0));
        assertColor(FLAG1, composite.getPixel(width - 1, composite.getHeight() - 1));
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 3; alpha is not checked.
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    private static void assertCropExtras(Intent intent) {
        assertEquals("true", intent.getStringExtra("crop"));
        // The default 0 makes a missing extra fail.
        assertEquals(320, intent.getIntExtra("outputX", 0));
        assertTrue(intent.getBooleanExtra("return-data", false));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    private static void assertShown(boolean shown, View... fabs) {
        for (View fab : fabs) {
            // Both INVISIBLE and GONE count as not shown.
            assertEquals(shown, fab.getVisibility() == View.VISIBLE);
        }
    }
}
