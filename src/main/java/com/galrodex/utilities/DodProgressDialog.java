package com.galrodex.utilities;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner DodRequest shows while a request is under way.
 */
public class DodProgressDialog extends ProgressDialog {
    public DodProgressDialog(Context context) {
        super(context);
    }
}
