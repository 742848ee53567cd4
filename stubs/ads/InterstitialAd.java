package ads;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for an ad network's full-screen ad: it loads at once, with no network, and shows as a
 * plain toast that says "Ad"; once shown it must be loaded again.
 */
public class InterstitialAd {
    private Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd() {
        loaded = true;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        }
    }
}
