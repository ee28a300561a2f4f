package com.calnorel;

import android.content.Context;
import android.content.Intent;

/**
 * Shares the app: a chooser for a plain-text message with the app's name and its store link.
 */
public class OnShare {

    public void OnClickShare(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + context.getString(R.string.app_id));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}
