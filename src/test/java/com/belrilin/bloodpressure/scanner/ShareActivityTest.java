/*
 * Starts ShareActivity with a hand-built intent holding the three readings, then checks that each
 * lands in its TextView and that the share button starts a chooser wrapping a plain-text send.
 */
package com.belrilin.bloodpressure.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void showsTheReadingsAndSharesThemAsText() {
        Intent readings = new Intent().putExtra("sys", "121").putExtra("dys", "81").putExtra("puls", "75");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, readings).setup().get();
        assertEquals("121", ((TextView) activity.findViewById(R.id.share_sys)).getText().toString());
        assertEquals("81", ((TextView) activity.findViewById(R.id.share_dys)).getText().toString());
        assertEquals("75", ((TextView) activity.findViewById(R.id.share_puls)).getText().toString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The full text fixes share_text's wording and the order sys, dys, puls in the default
        // test locale.
        assertEquals("Blood pressure 121/81 mmHg, pulse 75 bpm", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
