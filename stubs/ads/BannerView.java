package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network's banner: a bar 50dp high, filled plain grey once loaded. No network.
 */
public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density)));
    }

    public void loadAd() {
        setBackgroundColor(Color.GRAY);
    }
}
