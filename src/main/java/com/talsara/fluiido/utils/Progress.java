package com.talsara.fluiido.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class Progress {

    private Context context;
    private ProgressDialog dialog;

    public Progress( Context context ) {
        this.context = context;
    }

    /**
     * Must run before setMessage or showDialog; each call replaces the dialog object.
     */
    public void createDialog( boolean isCancelable ) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(isCancelable);
    }

    public void setMessage( String message ) {
        dialog.setMessage(message);
    }

    public void showDialog() {
        // The isShowing checks make repeated show or dismiss calls harmless, and dismissing
        // before any dialog was created does nothing.
        if (!dialog.isShowing())
            dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
