/*
 * Keeps one AdMob interstitial in a static field shared across screens, reloads it after each
 * close, retries a failed load once, and shows it behind a short wait dialog when asked. About one
 * display request in five skips the ad and may offer a rate-us dialog instead, whose buttons
 * update flags in MyApplican_mm that control later showings. loadAdmobINter must run before
 * displayAdmobINter, or display only logs that the ad is null.
 */
package com.jalvomex.phototovideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class Clickapp {
    public static final String TAG = ">>>>_";
    public static InterstitialAd inter_admob;
    public static com.facebook.ads.InterstitialAd inter_facebook;

    /**
     * Allows one retry per process: it is cleared after the first failed-load retry and is not set
     * back to true here, so later load failures are not retried.
     */
    public static boolean retryAdmobLoad = true;
    public static void loadAdmobINter(final Activity activity) {

        inter_admob = new InterstitialAd(activity);
        inter_admob.setAdUnitId(activity.getResources().getString(R.string.admob_inter));

        AdRequest adRequest = new AdRequest.Builder().build();
        inter_admob.loadAd(adRequest);
        inter_admob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so closing it starts loading a fresh
                // one to keep an ad ready for the next request.
                loadAdmobINter(activity);
            }
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retry loading once 
                if(Clickapp.retryAdmobLoad) {
                    loadAdmobINter(activity);
                    retryAdmobLoad = false;
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }


    
    public static void displayAdmobINter(final Context context, final boolean rateus) {
        // nextInt(5) yields 0 to 4, so roughly one call in five returns here without an ad; the
        // rate-us dialog then appears only when rateus is true and its own guards pass.
        if(new Random().nextInt(5) == 0){
            if(rateus == true){
                showrateUsdialog(context);
            }

            return;
        }
        if(inter_admob != null){
            if(inter_admob.isLoaded()){
                printlog("inter ad  - open success");
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Wait Ads loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Keeps the wait dialog up for 1500 ms on the current thread's looper, then tries
                // to show the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // A failure to dismiss is logged and does not stop the ad from being
                            // shown.
                            progressDialog.dismiss();
                        }catch (Exception  e){
                            e.printStackTrace();
                        }

                        if(inter_admob != null){
                            // Checked again because the shared ad can be replaced or change state
                            // during the delay.
                            if(inter_admob.isLoaded()){
                                printlog("inter ad  - open success");
                                inter_admob.show();
                            }
                        }

                    }
                },1500);

            }
            else{
                printlog("inter ad  - is not loaded");
            }
        }
        else{
            printlog("inter ad  - is null");
        }
    }

   
    public static void loadFbINter(final Activity activity){

    }
    public static void displayFBINter(final Context context, final boolean rateus) {

    }

    public static void printlog(String s){
        // Concatenating with an empty string turns a null argument into the text null.
        Log.d(TAG, ""+ s);
    }
    public static void showrateUsdialog(final Context context){
        // Skips the dialog once the checktwo flag is set, or while madeonce is false.
        if(MyApplican_mm.getchecktwo() == true){return;}
        if(MyApplican_mm.getmadeonce() == false){return;}

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Like App?");
        alertDialog.setMessage("Rate us on play store!");
        alertDialog.setPositiveButton("Ok,Rate us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A positive tap when check is already true sets checktwo, which the first guard
                // of this method then uses to suppress the dialog.
                if(MyApplican_mm.getcheck() == true){
                    MyApplican_mm.setchecktwo(true);
                }
                MyApplican_mm.setcheck(true);
                String appPackageName = context.getPackageName(); 
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    // Falls back to the web store page when no installed app handles the market
                    // scheme.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        alertDialog.setNegativeButton("not now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
