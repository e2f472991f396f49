// Working replacement of the RateThisApp library (not served): counts launches and days since the first one
// in SharedPreferences, and asks for a rating once both reach the config's criteria.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {

    /**
     * Null until init is called here; the library starts from a default config.
     */
    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        prefs.edit().putLong("install_date", prefs.getLong("install_date", System.currentTimeMillis()))
                .putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    /**
     * Returns nothing here; the library's version returns whether it showed the dialog.
     */
    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - prefs.getLong("install_date", 0));
        if (prefs.getBoolean("opt_out", false) || days < config.installDays || prefs.getInt("launch_times", 0) < config.launchTimes) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(config.title).setMessage(config.message)
                .setPositiveButton(config.yesButtonText, (dialog, which) -> {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    prefs.edit().putBoolean("opt_out", true).apply();
                })
                .setNegativeButton(config.noButtonText, (dialog, which) -> prefs.edit().putBoolean("opt_out", true).apply())
                // asks again later: the counts start over
                .setNeutralButton(config.cancelButtonText, (dialog, which) -> prefs.edit().clear().apply())
                .show();
    }

    public static class Config {

        private final int installDays, launchTimes;
        /**
         * Ids left at 0 go to the dialog unchanged; the library uses its own default strings for
         * unset ones.
         */
        private int title, message, yesButtonText, noButtonText, cancelButtonText;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            installDays = criteriaInstallDays;
            launchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            title = stringId;
        }

        public void setMessage(int stringId) {
            message = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonText = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonText = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonText = stringId;
        }
    }
}
