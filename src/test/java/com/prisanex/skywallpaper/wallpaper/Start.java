/*
 * Runs the app once under Robolectric and prints what each screen shows. It starts the manifest's
 * launcher activity, prints its list, taps position 0, builds the activity that tap asked for, and
 * prints its title, favourite label and strip size.
 */
package com.prisanex.skywallpaper.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher would, opens the first wallpaper as a tap
 * would, and prints what each screen shows. Not part of the test run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the package's launch intent means whatever activity the manifest marks as
        // launcher is the one that runs.
        Activity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== " + launcher.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        // Robolectric records the started intent but does not start the activity, so the intent is
        // picked up and built by hand.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        Activity screen = launch(open);
        System.out.println("== " + screen.getTitle() + ": " + open.getStringExtra(AppConfig.KEY_NAME));
        System.out.println("  action: " + ((TextView) screen.findViewById(R.id.tvfav)).getText());
        System.out.println("  strip: " + ((RecyclerView) screen.findViewById(R.id.recylreview)).getAdapter().getItemCount() + " wallpapers");
    }

    private static Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component name; setup drives the activity through
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
