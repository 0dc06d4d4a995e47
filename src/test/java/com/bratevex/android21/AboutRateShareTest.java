/*
 * Robolectric tests for the about and rate-and-share screens, each opened from the launcher's menu
 * through Launch. They check that titles and buttons use the dimension text sizes and that the
 * logo's view is sized to its bitmap. They also check that each button starts the right intent: a
 * view of the about website, a view of the share URL, and a chooser wrapping a send of that URL
 * with its subject.
 */
package com.bratevex.android21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutRateShareTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void aboutSizesTheLogoAndOpensTheWebsite() {
        AboutActivity about = Launch.fromMenu(Launch.main(), R.id.menuitem_about, AboutActivity.class);
        Launch.assertTextSize(R.dimen.fontsz_title_main, (TextView) about.findViewById(R.id.tvTitle));
        Launch.assertTextSize(R.dimen.fontsz_content, (TextView) about.findViewById(R.id.tvRgihts),
                (TextView) about.findViewById(R.id.btnWebsite));
        View logo = about.findViewById(R.id.ivAbout);
        BitmapDrawable bitmap = (BitmapDrawable) logo.getBackground();
        // The logo view's layout size in pixels must equal the background bitmap's own pixel size.
        assertEquals(bitmap.getBitmap().getWidth(), logo.getLayoutParams().width);
        assertEquals(bitmap.getBitmap().getHeight(), logo.getLayoutParams().height);

        about.findViewById(R.id.btnWebsite).performClick();
        // getNextStartedActivity takes the intent the click started, so each later call sees the
        // next one.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(about.getString(R.string.about_website), web.getDataString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void rateOpensTheLinkShareOffersItAndButtonsAreCentred() {
        RateShareActivity screen = Launch.fromMenu(Launch.main(), R.id.menuitem_rateshare, RateShareActivity.class);
        Launch.assertTextSize(R.dimen.fontsz_title_main, (TextView) screen.findViewById(R.id.tvTitle));
        Launch.assertTextSize(R.dimen.fontsz_content, (TextView) screen.findViewById(R.id.btnRate),
                (TextView) screen.findViewById(R.id.btnShare));
        String url = screen.getString(R.string.share_url);
        View layout = screen.findViewById(R.id.layoutRateShare);
        View rate = screen.findViewById(R.id.btnRate);
        View share = screen.findViewById(R.id.btnShare);
        for (View button : new View[]{rate, share}) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // Both buttons must sit at the same left margin, half the width left beside the share
            // button; for example, a 720-pixel layout with a 400-pixel button gives 160.
            assertEquals((layout.getWidth() - share.getWidth()) / 2, params.leftMargin);
        }
        // Rate sits above share with no overlap.
        assertTrue(rate.getBottom() < share.getTop());

        rate.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        share.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is the chooser's EXTRA_INTENT; its text is the same URL the rate button
        // opens.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
