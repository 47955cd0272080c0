/*
 * Lets the user choose a photo from the gallery or the camera, asks for a square crop, blends a
 * chosen flag over it with a vertical fade and a watermark, and saves the result to external
 * storage before opening the share screen. Floating buttons held as static fields on MainActivity
 * drive the flow. Add reveals the gallery and camera buttons, a returned photo becomes backImage,
 * a grid tap composites a flag into mNewSaving, and save writes that bitmap on a background task.
 * A grid tap needs backImage first and save needs a composite first; otherwise each only shows a
 * toast.
 */
package com.elvibex.indiaflageditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvibex.indiaflageditor.models.GridItem;
import com.elvibex.indiaflageditor.utilities.Utils;
import com.elvibex.indiaflageditor.views.GridViewAdapter;
import com.elvibex.indiaflageditor.views.GridViewScrollable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The central fragment which provides functionalities of editing an image, to place a
 * new top layer and select GridView items as the designated layer.
 */
public class EditPicture extends Fragment {
    public static final String TAG = "EditPictureFragment";
    public static final int SELECT_PHOTO_GALLERY = 1000;
    public static final int SELECT_PHOTO_CAMERA = 1001;
    public static final int CHOICE_AVATAR_FROM_CAMERA_CROP = 1002;
    
    private static final int FROM_GALLERY = 0;
    private static final int FROM_CAMERA = 1;
    
    /**
     * Photo chosen by the user; gallery picks are capped at 2048 pixels on the longer side. Flag
     * selection is blocked while it is null.
     */
    private Bitmap backImage;
    private Bitmap topImage;
    /**
     * Latest composite from editPicture. It stays null until the first grid tap, and the save
     * button writes it only when it is set.
     */
    Bitmap mNewSaving;
    private Canvas mCanvas;
    private Bitmap mBackground;
    private ImageView iv;
    private BitmapDrawable mBitmapDrawable;
    private ArrayList<GridItem> mGridData;
    private GridViewAdapter mGridAdapter;
    private int CURRENT_PICTURE = -1;
    private int selection = -1;
    private String selectedImagePath = "";
    /**
     * File the camera is asked to write to. It is kept in the saved state under "file_uri" so the
     * crop step can still find it after the activity is recreated.
     */
    private Uri uriImage = null;


    // the images to display
    public static int[] images = {R.drawable.flag1,
            R.drawable.flag2,
            R.drawable.flag3,
            R.drawable.flag4,
            R.drawable.flag5,
            R.drawable.flag6,
            R.drawable.flag7,
            R.drawable.flag8,
            R.drawable.flag9};
    
    InterstitialAd interstitialBackButton;
    InterstitialAd interstitialSaveButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        final View rootView = inflater.inflate(R.layout.activity_edit_picture, container, false);
        // Restores the camera target that onSaveInstanceState stores under the same key.
        if (savedInstanceState != null) uriImage = savedInstanceState.getParcelable("file_uri");
        
        iv = rootView.findViewById(R.id.imageViewCover);

        GridViewScrollable gridView = rootView.findViewById(R.id.gridView);
        
        // Banner ad
        AdView mAdView = rootView.findViewById(R.id.adView);
        
        AdRequest adRequest = new AdRequest.Builder()
        		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        		.addTestDevice("AC2AF09E2759975F49686EAC4B0947B5")
        		.addTestDevice("6CD3149769B1AC59794E3384B1369783")
        		.addTestDevice("B442026FE4648ECA9ECD1FEB9B061B33")
        		.addTestDevice("13FA097783DF6B1160D6FCDFA18EAD0F")
        		.addTestDevice("44593FB812280DC20F11E1989F74795D")
        		.addTestDevice("7776F0D08D9B944CE0E65CD93B2F10FB")
        		.build();
        mAdView.loadAd(adRequest);
        
        // Interstitials save button
        interstitialSaveButton = new InterstitialAd(getActivity());
        interstitialSaveButton.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/SAVE_BUTTON_AD_UNIT");
        interstitialSaveButton.loadAd(adRequest);        
        
        
        
        // Each grid position matches the same index in images, so item.getImage() returns the
        // drawable of the tapped flag.
        mGridData = new ArrayList<GridItem>();
        mGridAdapter = new GridViewAdapter(getActivity(),R.layout.grid_item_layout, mGridData);
        	
        gridView.setAdapter(mGridAdapter);        
        
        // set up the data you want to display in the GridView
            for(int i = 0; i < images.length; i++)
            {
                GridItem MyItem = new GridItem();
                MyItem.setImage(images[i]);
                mGridData.add(MyItem);
            }
                    
        // Set up the click listener for the GridView
        mGridAdapter.setGridData(mGridData);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) 
			{

				// A flag needs a photo to sit on; without backImage the tap only shows a toast.
				if (backImage != null)
				{	

					// Switches the buttons to the edit state: save and cancel visible, add hidden.
					MainActivity.fabSave.show();
					MainActivity.fabCancel.show();
					MainActivity.fabAdd.hide();
							
					GridItem item = (GridItem) mGridAdapter.getItem(position);
					 // Setup the bitmap and store the value for later 
					// The unscaled flag is kept in topImage so the composite can be rebuilt when
					// the view is recreated.
					topImage = BitmapFactory.decodeResource(getActivity().
							getResources(), item.getImage());
					editPicture(topImage);
				}
				else
				{
					Utils.showToast(getActivity(), "Please choose some photo first", Toast.LENGTH_LONG);	
				}
			}
		});	

        // When the view is rebuilt while this instance keeps its fields, the last photo and flag
        // are shown again and the composite is redrawn at the current screen width.
        if (backImage != null)
        {
            iv.setImageBitmap(backImage);
            if (topImage != null)
            {
                editPicture(topImage);
            }
        }
        
        
        
        // The buttons are static fields of MainActivity, so each new view replaces their listeners
        // with ones bound to this fragment.
        MainActivity.fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MainActivity.fabAdd.hide();
            	MainActivity.fabGallery.show();
            	MainActivity.fabCamera.show();
            }
        });
        MainActivity.fabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");     				
				// The crop extras ask the picker for a 320 by 320 square returned in the data
				// extra; the result is handled in the SELECT_PHOTO_GALLERY case.
				startActivityForResult(getCropIntent(photoPickerIntent), SELECT_PHOTO_GALLERY);
				MainActivity.fabGallery.hide();
				MainActivity.fabCamera.hide();
				MainActivity.fabAdd.show();
            	}
        });
        MainActivity.fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     				
				// The camera writes to this file instead of returning only a thumbnail, and
				// onActivityResult later crops this same URI.
				uriImage = Utils.getOutputMediaFileUri(getActivity());
				photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
				photoCaptureIntent.putExtra("return-data", true);				
				startActivityForResult(photoCaptureIntent, CHOICE_AVATAR_FROM_CAMERA_CROP);
				MainActivity.fabGallery.hide();
				MainActivity.fabCamera.hide();
				MainActivity.fabAdd.show();
            }
        });
        MainActivity.fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Saving runs off the UI thread; without a composite only a toast is shown.
            	if (mNewSaving != null)
            	{
            		new SavePhotoTask().execute(mNewSaving);
            	}
				else
				{
					Utils.showToast(getActivity(), "Please edit photo first", Toast.LENGTH_LONG);	
				}
            	   // The interstitial is shown whenever one has loaded, whether or not a save was
            	   // started.
            	   if(interstitialSaveButton.isLoaded()){
                       interstitialSaveButton.show();
                   }
           
            }
        });
        // Returns to the starting state, where only the add button is visible.
        MainActivity.fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MainActivity.fabAdd.show();
            	MainActivity.fabCamera.hide();
            	MainActivity.fabCancel.hide();
            	MainActivity.fabGallery.hide();
            	MainActivity.fabSave.hide();
            	}
        });
        
     
        return rootView;
    }

    /**
     * Adds crop extras to the given intent and returns the same instance: a 1:1 aspect, a 320 by
     * 320 output, and return-data so the cropped bitmap comes back in the "data" extra that
     * getBitmapFromData falls back to.
     */
    private Intent getCropIntent(Intent intent) 
    {
		intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 320);
	    intent.putExtra("outputY", 320);
	    intent.putExtra("return-data", true);
	    return intent;
	}
	
    
    /**
     * Rebuilds the composite from scratch on each call, so picking another flag replaces the
     * previous one instead of stacking on it. The photo is scaled to the screen width and the flag
     * is stretched to exactly that size; for a 1080 pixel screen and a 2048 by 1536 photo, both
     * become 1080 by 810.
     */
    private void editPicture(Bitmap topImage) {
    	int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    	Bitmap back = getResizedBitmap(backImage,screenWidth);

        // Scale the top layer to the size of the resized backImage
        Bitmap bm1 = Bitmap.createScaledBitmap(topImage, back.getWidth(), back.getHeight(), true);
        
        Bitmap top = addGradient(bm1);
        Bitmap topWatermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        
        // new Bitmap of the same size as that of the back layer
        mBackground = Bitmap.createBitmap(back.getWidth(),back.getHeight(), Bitmap.Config.ARGB_8888);

        // Create canvas to draw the top and bottom layers onto the backImage
        mCanvas = new Canvas(mBackground);
        mCanvas.drawBitmap(back, 0, 0, null);
        // Because top has the canvas height, this offset is zero. The layers go down as photo,
        // then flag, then the watermark at its own size in the top left corner, and this order
        // decides which layer covers which.
        mCanvas.drawBitmap(top,0,mCanvas.getHeight()-top.getHeight(),null);
        mCanvas.drawBitmap(topWatermark, 0,0, null);

        // Assigns the mBackground the image drawable for setting it in the backImage view
        mBitmapDrawable = new BitmapDrawable(mBackground);
        // The drawable wraps mBackground, so mNewSaving is that same bitmap, and it becomes the
        // input for the save button.
        mNewSaving = mBitmapDrawable.getBitmap();
        iv.setImageBitmap(mNewSaving);
	}
	 
	/**
	 * Returns a copy of src whose alpha ramps from fully transparent on the first row to fully
	 * opaque on the last, with its colours unchanged.
	 */
	public Bitmap addGradient(Bitmap src) 
	{
	        int w = src.getWidth();
	        int h = src.getHeight();

	        Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(overlay);
	        canvas.drawBitmap(src, 0, 0, null);

	        Paint paint = new Paint();
	        // Fade the top layer from transparent at the top to opaque at the bottom
	        LinearGradient shader = new LinearGradient(0, 0, 0, h,0x00FFFFFF,Color.WHITE, Shader.TileMode.REPEAT);
	        paint.setShader(shader);
	        
	        // DST_IN keeps the bitmap already drawn and multiplies its alpha by the gradient's
	        // alpha; the gradient's colour channels play no part.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	        canvas.drawRect(0, 0, w, h, paint);
	        
	        return overlay;
	    }


    /**
     * Scales image so its width equals maxSize while keeping the aspect ratio. For example, a 2048
     * by 1536 image with maxSize 1080 gives a ratio of about 1.333 and a height of 810.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 0) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
    
    
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Once the camera has taken a photo, the crop activity is launched on the file it was asked
		// to write to; its result comes back as SELECT_PHOTO_CAMERA. This request code has no case
		// in the switch below.
		if (requestCode == CHOICE_AVATAR_FROM_CAMERA_CROP && resultCode == Activity.RESULT_OK)
		{
			Intent cropphotoIntent = new Intent("com.android.camera.action.CROP");					
			cropphotoIntent.setDataAndType(uriImage, "image/*");
			startActivityForResult(getCropIntent(cropphotoIntent), SELECT_PHOTO_CAMERA);
		}		
		// A gallery result goes through the size cap below; a cropped camera result is shown as it
		// comes back.
		switch(requestCode) 
		{
		
		case SELECT_PHOTO_GALLERY:
			if(resultCode == Activity.RESULT_OK)
			{
				try 
				{
					backImage = getBitmapFromData(getActivity(), data);
					
					
					int imageHeight = backImage.getHeight();
					int imageWidth = backImage.getWidth();
					
					// Limit the picked image to 2048 pixels on its longer side
					if(imageHeight > 2048 || imageWidth > 2048)
					{							
						// For a 4000 by 3000 photo the factor is 2048 / 4000 = 0.512, which gives
						// 2048 by 1536. A photo within 2048 on both sides is not scaled.
						BigDecimal newDimen = new BigDecimal(2048);
						
						double dimnDouble = 1;
						
						if(imageHeight > imageWidth )
						{
							dimnDouble = newDimen.doubleValue() / imageHeight;
						}
						else
						{
							dimnDouble = newDimen.doubleValue() / imageWidth;
						}
						
						int processWidth = (int)(imageWidth * dimnDouble);
						int processHeight = (int)(imageHeight * dimnDouble);
						
						backImage = Bitmap.createScaledBitmap(backImage, processWidth, processHeight , true);

					}
					
					iv.setImageBitmap(backImage);

					CURRENT_PICTURE = FROM_GALLERY;
					
				} 
				catch (Exception e) 
				{
					// If decoding threw, backImage keeps its previous value; if no bitmap was
					// found, backImage is left null.
					Utils.showToast(getActivity(), "Unable to select photo from gallery", Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
			break;
		case SELECT_PHOTO_CAMERA:			
			if(resultCode == Activity.RESULT_OK)
			{
				try
				{
					backImage = getBitmapFromData(getActivity(), data);

					iv.setImageBitmap(backImage);
				}
				catch (Exception e) 
				{
					Utils.showToast(getActivity(), "Unable to capture photo from camera", Toast.LENGTH_LONG);
					e.printStackTrace();	
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Tries the returned file or content URI first, then the bitmap in the "data" extra. A null
	 * intent throws here; both callers catch the exception and show a toast. Returns null when
	 * neither source yields a bitmap.
	 */
	public static Bitmap getBitmapFromData (Context context, Intent data)
	{
		Bitmap photo = null;

		Uri photoUri = data.getData();
		if (photoUri != null) 
		{
			try 
			{
				// decodeStream yields null for data it cannot decode, which sends control to the
				// data-extra fallback below.
				InputStream stream = context.getContentResolver().openInputStream(photoUri);
				photo = BitmapFactory.decodeStream(stream);
				stream.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		if (photo == null) 
		{

			Bundle extra = data.getExtras();
			if (extra != null) 
			{
				photo = (Bitmap)extra.get("data");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			}
		}
		return photo;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera target is written here; the bitmaps are not put in the bundle.
		outState.putParcelable("file_uri", uriImage);
	}
	
	private Uri saveBitmap(Bitmap bitmap) 
	{
		Uri file = null;
		String filename = System.currentTimeMillis()+"_img.jpg";
		String extstoragedir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Palistan Flag/";
		
		File myPath = new File(extstoragedir);
		// mkdirs does nothing when the folder already exists.
		myPath.mkdirs();
			
		File Imagefile = new File(extstoragedir, filename);
		// The name is the current time in milliseconds plus "_img.jpg". If that name is already
		// taken, the old file is deleted and ".jpg" is appended to the new name.
		if (Imagefile.exists()) {
		    Imagefile.delete();
		    Imagefile = new File(extstoragedir, filename+".jpg");	     
		    Log.e("file exist", Imagefile + ",Bitmap= " + filename);
		}    
		try {
			OutputStream outStream = new FileOutputStream(Imagefile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);		
			// The media scan makes the JPEG visible to gallery apps.
			MediaScannerConnection.scanFile(getActivity(),new String[] { Imagefile.getPath() },new String[] { "image/jpeg" }, null);      
		     outStream.flush();
		     outStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// A null return tells SavePhotoTask to show the failure toast.
			return file;
		}
		Log.d("file", "" + Imagefile);
		file = Uri.fromFile(Imagefile);
		
		return file;
	}
	
	/**
	 * Shows a spinner on the UI thread, writes the bitmap in the background, then opens
	 * SharePicture with the saved file.
	 */
	private class SavePhotoTask extends AsyncTask<Bitmap, Void, Uri>
	{
		private ProgressDialog dialog;
		
		@Override
		protected Uri doInBackground(Bitmap... params) 
		{
			return saveBitmap(params[0]);
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			if (dialog != null)
				dialog.dismiss();
			FragmentActivity activity = getActivity();
			// The fragment may have been detached while saving; in that case no toast is shown and
			// no screen is opened.
			if (activity != null)
			{
				if (result == null)
					Utils.showToast(activity, "Unable to save photo on your device", Toast.LENGTH_LONG);
				else
				{
					// The URI is passed through a static field, not the intent, so it must be set
					// before startActivity.
					SharePicture.setArguments(result);
			        Intent i = new Intent(getActivity(), SharePicture.class);
					startActivity(i);
				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    dialog.setMessage("Saving Photo...");
		    dialog.setIndeterminate(true);
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
		}	
	}

}
