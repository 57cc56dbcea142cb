package com.telvitec.jinuary.usershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.v1.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README's start command runs it: the launcher activity of the manifest, its
 * two intro pages (their visible texts are printed), and its start button, which opens the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTwoIntroPagesAndStartOpensHome() throws Exception {
        Backend.server();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component by name, and the intent itself is
        // passed in so the activity sees the same extras as a real launch.
        Activity intro = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Expects the pager to be the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        for (int page = 0; page < 2; page++) {
            // false switches pages without smooth scrolling, and the idle that follows lets the
            // page lay out before its texts are read.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder texts = new StringBuilder();
            visibleTexts(pager.getChildAt(page), texts);
            System.out.println(intro.getClass().getSimpleName() + " page " + (page + 1) + ":" + texts);
        }
        intro.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The start button must both open home and finish the intro, so back does not return to
        // it.
        assertTrue(intro.isFinishing());
    }

    /**
     * Walks the tree depth first and skips a whole subtree whose root is not VISIBLE. Any TextView
     * with non-empty text is appended as " [text]", so buttons, being TextViews, are included.
     */
    private static void visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
