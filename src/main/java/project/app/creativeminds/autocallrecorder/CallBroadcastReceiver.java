/*
 * Tracks phone call state from broadcasts and starts or stops CallRecordingService as a call
 * begins and ends. Outgoing-call broadcasts only save the dialled number. Phone-state broadcasts
 * are mapped to TelephonyManager call states and passed to onCallStateChanged, which compares each
 * one with the last state seen. The fields are static because each broadcast may reach a new
 * receiver instance, so the state has to outlive the instance that saw it. The service gets the
 * number and direction from the start intent's "number" and "incoming" extras.
 */
package project.app.creativeminds.autocallrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;

public class CallBroadcastReceiver extends BroadcastReceiver {


    /**
     * Starts at idle, so the first ringing or off-hook broadcast counts as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;
    private static String savedNumber;
    private static Date callStartTime;


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
            // Only remembered here; recording begins later, when the state goes off-hook from
            // idle.
            savedNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        }
        else {
            // A broadcast without extras or without a state extra throws on the lookups below,
            // lands in the catch and leaves lastState unchanged.
            try{
                String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                // Null when the broadcast carries no number; the service then files the call under
                // "No Name".
                String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // An unrecognised state string is handled as idle.
                int state = TelephonyManager.CALL_STATE_IDLE;
                if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    state = TelephonyManager.CALL_STATE_IDLE;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                Log.d("@@@@@State  ====  ", stateStr);
                onCallStateChanged(context, state, number);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // A repeated broadcast of the same state, such as a second RINGING, would otherwise start
        // another recording.
        if(lastState == state){
            //No change, debounce extras
            return;
        }
        // Incoming call: IDLE to RINGING starts the service, RINGING to OFFHOOK does nothing, and
        // OFFHOOK to IDLE stops it. Outgoing call: IDLE to OFFHOOK starts it and OFFHOOK to IDLE
        // stops it.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                //Start new recording
                Intent startRec = new Intent(context, CallRecordingService.class);
                startRec.putExtra("number", savedNumber);
                startRec.putExtra("incoming", isIncoming);
                // From Android O a start from the background must use startForegroundService, and
                // the service then has to call startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startRec);
                } else {
                    context.startService(startRec);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if(lastState != TelephonyManager.CALL_STATE_RINGING){
                    // Going off-hook from idle rather than from ringing means an outgoing call,
                    // to the number that NEW_OUTGOING_CALL saved.
                    isIncoming = false;
                    callStartTime = new Date();
                    //Start new recording
                    Intent startRecOff = new Intent(context, CallRecordingService.class);
                    startRecOff.putExtra("number", savedNumber);
                    startRecOff.putExtra("incoming", isIncoming);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(startRecOff);
                    } else {
                        context.startService(startRecOff);
                    }
                }

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to IDLE from a ringing state, so it was a miss
                if(lastState == TelephonyManager.CALL_STATE_RINGING){
                    // Stopping the service runs its onDestroy, which saves the recording only if
                    // it lasted at least a second.
                    Intent i = new Intent(context, CallRecordingService.class);
                    context.stopService(i);
                }
                //Came from offHook, so it is end of call
                else if(lastState == TelephonyManager.CALL_STATE_OFFHOOK){
                    Intent i = new Intent(context, CallRecordingService.class);
                    context.stopService(i);
                }
                break;
        }
        // Updated after the switch, so each case above compares against the previous state.
        lastState = state;
    }

}
