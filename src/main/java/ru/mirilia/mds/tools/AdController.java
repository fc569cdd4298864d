/*
 * Shows and hides an adaptive AdMob banner inside a given LinearLayout, and listens to its load
 * events. The constructor stores the layout and unit ID and publishes itself as the static
 * instance, so disable() can hide the banner from elsewhere. show(true) builds and loads the
 * banner once, and show(false) removes and destroys it. onPause, onResume and onDestroy pass the
 * activity lifecycle on to the banner, and onDestroy clears the static instance.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdController extends AdListener implements AdHelper.AdController{

    /**
     * Returns null before the first constructor call and after onDestroy.
     */
    public static AdController getInstance() {
        return instance;
    }

    public static void disable(){
        if (instance == null) return;
        instance.show(false);
    }

    @Override
    public void onAdLoaded() {
    }

    public static AdController instance;

    static String TAG = "MDS_AdController";

    AdView adView;
    Activity context;
    LinearLayout layout;
    String ADMOB_ID;


    /**
     * Detaches the banner only if it still sits in this layout, destroys it in either case, and
     * clears adView so the next show(true) builds a new one.
     */
    private void remove(){
        if(adView == null) return;
        if(adView.getParent() == layout) {
            layout.removeView(adView);
            adView.destroy();
            adView = null;
        }
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public AdController(Activity context, LinearLayout layout, String admob_id) {
        this.context = context;
        this.layout = layout;
        ADMOB_ID = admob_id;

        // The latest controller replaces any earlier one as the static instance.
        instance = this;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.w(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void show(boolean show){

        if(show) {
            Logger.getInstance().log("AdController show " + show);

            // A banner that already exists is left as it is, so repeated show(true) calls load
            // only one ad.
            if (adView == null) {
                adView = new AdView(context);
                // Google's public test banner unit for dev builds
                if(Helper.isDev())
                    adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                else
                    adView.setAdUnitId(ADMOB_ID);

                AdSize adSize = getAdaptiveSize();
                adView.setAdSize(adSize);
                adView.setAdListener(this);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                layout.addView(adView);
            }
        }
        else{
            remove();
        }
    }

    private AdSize getAdaptiveSize(){
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to density-independent units for the adaptive size, e.g. 1080
        // px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public void onPause() {
        if(adView != null)
        adView.pause();
    }

    @Override
    public void onResume(){
        if(adView != null)
        adView.resume();
    }

    @Override
    public void onDestroy(){
        if(adView != null)
        adView.destroy();
        instance = null;
    }

}
