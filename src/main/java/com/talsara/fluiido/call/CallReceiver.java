/*
 * Turns phone-call hooks inherited from PhonecallReceiver into IntruptCallback events on the
 * default EventBus. An incoming call posts true, and an ended or missed incoming call posts false.
 * Answered and outgoing calls post nothing.
 */
package com.talsara.fluiido.call;

import android.content.Context;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class CallReceiver extends PhonecallReceiver {

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {
        EventBus.getDefault().post(new IntruptCallback(true));

    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {


    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        EventBus.getDefault().post(new IntruptCallback(false));

    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {


    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {


    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {

        // A missed call also posts false, so a subscriber that got true on arrival is released
        // even though no answer came.
        EventBus.getDefault().post(new IntruptCallback(false));
    }
}
