/*
 * Shows the saved composite and offers it to other apps through the system share sheet.
 * EditPicture passes the file URI through the static setArguments before starting this activity,
 * and onCreate reads it once to decode and display the file.
 */
package com.elvibex.indiaflageditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Final screen that shows the output of the manipulated image, and sets up sharing options.
 */
public class SharePicture extends AppCompatActivity
{
    /**
     * Static, so it outlives this activity and holds the last saved file until it is replaced;
     * while it is null, nothing is shown or shared.
     */
    private static Uri mFilePath;
    private ImageView iv;
    private Boolean isAdDisplayed=false;
    private Toast toast = null;
    private boolean backPressedToExitOnce = false;
    InterstitialAd interstitialBackButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_final_photo);
        
        // Banner ad
        AdView mAdView = findViewById(R.id.adView);
        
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
       
       // Interstitials back button
       interstitialBackButton = new InterstitialAd(getApplicationContext());
       interstitialBackButton.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BACK_BUTTON_AD_UNIT");
       interstitialBackButton.loadAd(adRequest);        
        

        Button setPicButton = findViewById(R.id.buttonSetPicture);
        iv = findViewById(R.id.imageViewFinal);


        // A missing image view, a missing URI or a deleted file leaves the image view empty.
        if (iv != null && mFilePath != null)
        {
            File imgFile = new  File(mFilePath.getPath());
            if(imgFile.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                iv.setImageBitmap(myBitmap);
            }
        }


        setPicButton.setOnClickListener(new View.OnClickListener()
        {
              @Override
            public void onClick(View view)
            {
                
                // If an interstitial has loaded, it is shown before the share chooser; with a null
                // URI the button does nothing else.
                if(interstitialBackButton.isLoaded()){
                    interstitialBackButton.show();
                }
                
                  if(mFilePath!=null){
                      Intent shareIntent = new Intent();
                      shareIntent.setAction(Intent.ACTION_SEND);
                      // The stream extra is the file URI built by saveBitmap, sent with a generic
                      // image type.
                      shareIntent.putExtra(Intent.EXTRA_STREAM, mFilePath );
                      shareIntent.setType("image/*");
                      startActivity(Intent.createChooser(shareIntent, "Share Photo"));
                  }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
    
    	super.onBackPressed();
    	finish();
    }  


    public static void setArguments(Uri filePath)
    {
        mFilePath = filePath;
    }
}
