/*
 * Shows a layout with two buttons: one opens a store listing through the market scheme, and the
 * other finishes this activity and returns to whatever started it.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The house ad, shown in place of an interstitial that is not loaded: one button opens the store
 * page of the app whose package id is R.string.adv_link, the other closes the screen.
 */
public class MyAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app);
        findViewById(R.id.adButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adv_link is a package id, opened as AdScreen does: store app, else web store.
                String adLink = getString(R.string.adv_link);
                // When no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException, and the same id is opened as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adLink)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + adLink)));
                }
            }
        });
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
