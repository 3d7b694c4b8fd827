/*
 * Builds the rating dialog on each call: the title, message and positive label all use
 * WbConfig.appName, the positive button sends the user to WbConfig.appLink, and the negative
 * button only closes the dialog.
 */
package com.dalsavex.gpsspeedometerlite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app in the store.
 */
public class AppRater {

    /**
     * Shows the rate dialog. editor may be null: this dialog keeps no state of its own.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + WbConfig.appName);
        builder.setMessage("If you enjoy using " + WbConfig.appName
                + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate " + WbConfig.appName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The link is parsed exactly as WbConfig.appLink holds it, so its form decides
                // which installed app handles the ACTION_VIEW.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WbConfig.appLink)));
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create() and show() need a context that can host a window, such as an Activity, and must
        // run on the UI thread.
        builder.create().show();
    }
}
