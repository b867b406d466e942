/*
 * The strings read once in onCreate feed both the three TextViews and, through the click listener
 * that captures them, the text sent on every share, so a share always carries what was shown when
 * the screen opened.
 */
package com.belrilin.bloodpressure.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the readings that ResultActivity hands on (extras "sys", "dys" and "puls") and shares them
 * as text through a chooser.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // These are final so the anonymous listener below can use them; a missing extra gives
        // null, which the TextView shows as empty text but the share text would format as the word
        // null.
        final String sys = getIntent().getStringExtra("sys");
        final String dys = getIntent().getStringExtra("dys");
        final String puls = getIntent().getStringExtra("puls");
        ((TextView) findViewById(R.id.share_sys)).setText(sys);
        ((TextView) findViewById(R.id.share_dys)).setText(dys);
        ((TextView) findViewById(R.id.share_puls)).setText(puls);

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // share_text takes sys, dys and puls in that order: 121, 81 and 75 give "Blood
                // pressure 121/81 mmHg, pulse 75 bpm", as ShareActivityTest checks.
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, sys, dys, puls));
                // The send intent travels inside the chooser as its EXTRA_INTENT, so the user
                // picks the target app each time.
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }
}
