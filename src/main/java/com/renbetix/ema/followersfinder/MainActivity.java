/*
 * Routes each launch to one screen: while the FIRSTRUN preference is unset or true it opens
 * ConfigureActivity, which sets it false after setup, otherwise ListActivity.
 */
package com.renbetix.ema.followersfinder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("FIRSTRUN", true)) {
            startActivity(new Intent(MainActivity.this, ConfigureActivity.class));
        } else {
            startActivity(new Intent(MainActivity.this, ListActivity.class));
        }
        // Finishing keeps this screen, which has no layout, off the back stack.
        finish();
    }
}
