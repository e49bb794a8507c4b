/*
 * Shows coloured in-activity notifications through NiftyNotificationView inside the container view
 * given at construction, each with its own icon and text. Every show method first replaces the
 * shared notificationConfig and then builds and shows a view with it, so each view uses the config
 * built in that same call. The warning, failure, success and info methods share one layout and
 * differ only in background colour and icon, and the network-failure one also logs an Answers
 * custom event. The action and no-internet variants stay on screen longer and attach a click
 * listener.
 */
package com.talsara.fluiido.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.talsara.fluiido.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;

public class CustomToast {

    private final int containerId;
    /**
     * Rebuilt by every show method just before use; it carries nothing from one call to the next.
     */
    Configuration notificationConfig;
    Activity mActivity;
    Effects effect;

    public CustomToast( Activity mActivity, int containerId ) {
        this.mActivity = mActivity;
        this.containerId = containerId;

        effect = Effects.thumbSlider;
    }

    public void showWarning( String warning ) {
        // The colour is applied through applyConfiguration, which must run before build so the
        // view picks up the new config.
        applyConfiguration( "#96F1C40F" );
        NiftyNotificationView.build( mActivity, warning, effect, containerId, notificationConfig ).setIcon( R.drawable.ic_toast_warning ).show();
    }

    public void showNetworkFailure( String failedString, int errorCode ) {
        // Logs the failure text and error code as a custom Answers event before the notification
        // is shown.
        Answers.getInstance().logCustom( new CustomEvent( "Network Failure" )
                .putCustomAttribute( "Errors", failedString )
                .putCustomAttribute( "Error Code", errorCode) );

        applyConfiguration( "#E74C3C" );
        NiftyNotificationView.build( mActivity, failedString, effect, containerId, notificationConfig ).setIcon( R.drawable.ic_toast_failure ).show();
    }

    public void showSuccess( String success ) {
        applyConfiguration( "#7EC14A" );
        NiftyNotificationView.build( mActivity, success, effect, containerId, notificationConfig ).setIcon( R.drawable.ic_toast_success ).show();
    }

    public void showInfo( String info ) {
        applyConfiguration( "#B0BEC5" );
        NiftyNotificationView.build( mActivity, info, effect, containerId, notificationConfig ).setIcon( R.drawable.ic_toast_info ).show();
    }

    /**
     * Uses the warning colour and icon but a display duration of 3000, double the 1500 of the
     * plain methods, and passes the caller's listener to the view.
     */
    public void showActionToast( String text, View.OnClickListener onClickListener ) {
        notificationConfig = new Configuration.Builder()
                .setAnimDuration( 700 )
                .setDispalyDuration( 3000 )
                .setBackgroundColor( "#96F1C40F" )
                .setTextColor( "#FFFFFFFF" )
                .setIconBackgroundColor( "#FFFFFFFF" )
                .setTextPadding( 5 )
                .setViewHeight( 30 )
                .setTextLines( 2 )
                .setTextGravity( Gravity.CENTER_VERTICAL )
                .build();
        NiftyNotificationView.build( mActivity, text, effect, containerId, notificationConfig ).setIcon( R.drawable.ic_toast_warning ).setOnClickListener(onClickListener).show();
    }

    public void showNoInternetToast () {
        notificationConfig = new Configuration.Builder()
                .setAnimDuration( 700 )
                .setDispalyDuration( 6000 )
                .setBackgroundColor( "#E74C3C" )
                .setTextColor( "#FFFFFFFF" )
                .setIconBackgroundColor( "#FFFFFFFF" )
                .setTextPadding( 5 )
                .setViewHeight( 30 )
                .setTextLines( 2 )
                .setTextGravity( Gravity.CENTER_VERTICAL )
                .build();
        // Tapping this notification opens the system wireless settings screen; it stays up for
        // 6000, four times the plain duration.
        NiftyNotificationView.build( mActivity, "Check Internet Connection, Click here to unable it.", effect, containerId, notificationConfig ).setIcon( R.drawable.ic_toast_failure ).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }).show();
    }

    /**
     * Replaces notificationConfig; among the plain show methods only the colour passed to setBackgroundColor
     * differs.
     */
    private void applyConfiguration( String color ) {
        notificationConfig = new Configuration.Builder()
                .setAnimDuration( 700 )
                .setDispalyDuration( 1500 )
                .setBackgroundColor( color )
                .setTextColor( "#FFFFFFFF" )
                .setIconBackgroundColor( "#FFFFFFFF" )
                .setTextPadding( 5 )
                .setViewHeight( 30 )
                .setTextLines( 2 )
                .setTextGravity( Gravity.CENTER_VERTICAL )
                .build();
    }
}
