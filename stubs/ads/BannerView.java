package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for an ad network's banner: a plain grey bar, 50dp high once loaded. No network.
 */
public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void loadAd() {
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
