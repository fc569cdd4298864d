/*
 * Wraps one ad controller behind the nested AdController interface and passes lifecycle and show
 * calls on to it. The controller is chosen either by provider or by a weighted random pick.
 * checkState hides ads once the "thanks" or "promo" preference is set and shows them otherwise.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.Random;

public class AdHelper {

    public enum Provider {admob, tappx};
    static String TAG = "MDS_AdHelper";

    AdController ad;

    public AdHelper(Activity context, Provider provider, LinearLayout layout, String admob_id) {
        if(provider.equals(Provider.admob))
            ad = new ru.mirilia.mds.tools.AdController(context, layout, admob_id);
    }

    /**
     * chance and admob_ids are indexed by provider. Only index 0 builds an AdMob controller, and
     * any other index leaves ad unset.
     */
    public AdHelper(Activity context, int chance[], LinearLayout layout, String admob_ids[]) {
        int provId = chance2Provider(chance);
        if(provId == 0) {
            ad = new ru.mirilia.mds.tools.AdController(context, layout, admob_ids[provId]);
            Log.i(TAG, "Chosen AdMob");
        }

    }

    public void checkState(){
        boolean show = !Helper.getPr().getBoolean("thanks", false)
                && !Helper.getPr().getBoolean("promo", false);

        ad.show(show);
    }

    public void pause(){
        ad.onPause();
    }

    public void resume(){
        ad.onResume();
    }

    public void destroy(){
        ad.onDestroy();
    }
    public void show(boolean show){
        ad.show(show);
    }

    interface AdController {
        public void onPause();
        public void onResume();
        public void onDestroy();
        public void show(boolean show);
    }

    // Picks a provider index at random, weighted by the given chances
    private int chance2Provider(int[] chance){
        int index = 0, sum = 0, value;
        for(var c: chance) sum += c;

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // The sum of the chances must be positive, because nextInt throws on zero.
        value = random.nextInt(sum);

        // Subtracts each weight until value falls below one. For chances {70, 30}, a value of 85
        // passes 70 and leaves 15, which is below 30, so index 1 is returned.
        for(var dot: chance){
            if(value - dot < 0) return index;
            else {value -= dot; index++; }
        }

        return chance.length - 1;
    }
}
