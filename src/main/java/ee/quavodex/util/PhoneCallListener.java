/*
 * Turns telephony call-state changes into higher-level call events and hands them to registered
 * CallStateListener objects, through one shared instance. getInstance creates it, and the
 * constructor registers it with TelephonyManager for call-state callbacks. Each onCallStateChanged
 * compares the new state with lastState and the incoming/outgoing flags, then picks an event code
 * that notifyListeners maps to a callback method. destroy unregisters the instance, resets the
 * tracking fields, clears the listeners and drops the instance, so a later getInstance builds and
 * registers a fresh one.
 */
package ee.quavodex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.logging.Logger;

import java.util.ArrayList;

/**
 * Event listener for incoming phone calls
 */
public class PhoneCallListener extends PhoneStateListener {

    /**
     * Volatile so that the unlocked null check in getInstance and destroy sees the instance
     * written under the class lock.
     */
    private static volatile PhoneCallListener instance;

    /**
     * Interface for defining call state listeners.
     */
    public interface CallStateListener {

        /**
         * Outgoing call initiated.
         *
         * @param outgoingCallNumber the number dialed.
         */
        void onOutgoingCallStarted(String outgoingCallNumber);

        /**
         * Outgoing call over.
         *
         * @param outgoingCallNumber the number dialed .
         */
        void onOutgoingCallEnded(String outgoingCallNumber);

        /**
         * OffHook - incoming call answered.
         *
         */
        void onCallOffhook(String phoneNumber);

        /**
         * Call ringing.
         */
        void onCallRinging(String phoneNumber);

        /**
         * Idle - incoming call over.
         *
         * @param incomingCallNumber the call number.
         */
        void onIncomingCallEnded(String incomingCallNumber);

        /**
         * Idle right after ringing - the call was not answered.
         */
        void onCallIdle(String phoneNumber);
    }

    /**
     * Receiver for outgoing call events.
     */
    private volatile BroadcastReceiver                      outgoingCallReceiver;

    /**
     * Starts as IDLE, so an initial IDLE report is dropped by the equal-state check and produces
     * no event.
     */
    private int                                             lastState           = TelephonyManager.CALL_STATE_IDLE;

    /**
     * isIncomingCall is set on RINGING, and isOutgoingCall is set on OFFHOOK that does not follow
     * RINGING; IDLE clears both.
     */
    private boolean                                         isIncomingCall      = false;
    private boolean                                         isOutgoingCall      = false;
    /**
     * Kept from the RINGING callback so that the later OFFHOOK and IDLE events can report the same
     * number.
     */
    private String                                          lastIncomingNumber;
    private String                                          outgoingNumber;
    private Logger log                        = Logger.forObject(this);
    private final ArrayList<CallStateListener>              listeners           = new ArrayList<>();

    /**
     * Returns at once when nothing was created; otherwise it unregisters first, then resets the
     * fields and sets instance to null last, so the next getInstance registers a new listener.
     */
    public static void destroy(Context context) {
        if(instance == null) {
            return;
        }
        synchronized (PhoneCallListener.class) {
            instance.unregisterPhoneStateListener(context);
            instance.unregisterOutgoingCallListener(context);

            instance.lastState = TelephonyManager.CALL_STATE_IDLE;
            instance.isIncomingCall = false;
            instance.isOutgoingCall = false;
            instance.lastIncomingNumber = null;
            instance.outgoingNumber = null;

            // This is the same lock notifyListeners holds while iterating, so clearing cannot
            // overlap a dispatch.
            synchronized (instance.listeners) {
                instance.listeners.clear();
            }

            instance = null;
        }
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * object and ignore it.
     */
    public static PhoneCallListener getInstance(Context context) {
        if(instance == null) {
            synchronized (PhoneCallListener.class) {
                if(instance == null) {
                    instance = new PhoneCallListener(context);
                }
            }
        }
        return instance;
    }

    /**
     * Notify listeners
     *
     * @param eventType event to broadcast.
     * @param phoneNumber the phone number of the call.
     */
    private void notifyListeners(int eventType, String phoneNumber) {
        // Codes: 0 ringing, 1 idle right after ringing (unanswered), 2 answered, 3 incoming ended,
        // 4 outgoing started, 5 outgoing ended; any other code calls no method.
        log.debug("notifyListeners - eventType: " + eventType + ", number: " + phoneNumber);
        // Callbacks run while this lock is held, so addListener and removeListener from other
        // threads wait until every listener has been called.
        synchronized(listeners) {
            for(CallStateListener l : listeners) {
                switch(eventType) {

                    case 0:
                        l.onCallRinging(phoneNumber);
                        break;
                    case 1:
                        l.onCallIdle(phoneNumber);
                        break;
                    case 2:
                        l.onCallOffhook(phoneNumber);
                        break;

                    case 3:
                        l.onIncomingCallEnded(phoneNumber);
                        break;
                    case 4:
                        l.onOutgoingCallStarted(phoneNumber);
                        break;

                    case 5:
                        l.onOutgoingCallEnded(phoneNumber);
                        break;
                }
            }
        }
    }

    /**
     * Constructor.
     *
     * @param context android application context.
     */
    private PhoneCallListener(Context context) {
        // Registration failures are only logged, so the object still exists but may never receive
        // call-state callbacks.
        registerPhoneStateListener(context);
    }

    /**
     * Register as PhoneStateListener.
     *
     * @param context android application context.
     */
    private void registerPhoneStateListener(Context context) {

        log.debug("registerAsPhoneStateListener called");
        try {

            TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

            if(telephonyManager == null) {
                return;
            }

            // LISTEN_CALL_STATE makes the system deliver state changes to onCallStateChanged
            // below.
            telephonyManager.listen(this, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) { // Something unexpected went wrong .. just report it and ignore
            log.exception(ex,"registerAsPhoneStateListener");
        }
    }

    /**
     * Unregister as outgoing call event listener.
     *
     * @param context android application context.
     */
    private void unregisterOutgoingCallListener(Context context) {
        log.debug("unRegisterAsOutgoingCallEventListener called");

        try {
            // Skips the call when no receiver is held; the field is cleared only after a
            // successful unregister.
            if(outgoingCallReceiver == null) {
                return;
            }

            context.unregisterReceiver(outgoingCallReceiver);
            outgoingCallReceiver = null;
        } catch (Exception ex) { // Something unexpected went wrong .. just report it and ignore
            log.exception(ex,"unRegisterAsOutgoingCallEventListener");
        }
    }

    /**
     * Unregister as PhoneStateListener.
     *
     * @param context android application context.
     */
    private void unregisterPhoneStateListener(Context context) {
        log.debug("unRegisterAsPhoneStateListener called");

        try {
            TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

            if(telephonyManager == null) {
                return;
            }

            // LISTEN_NONE stops all callbacks to this object.
            telephonyManager.listen(this, android.telephony.PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) { // Something unexpected went wrong .. just report it and ignore
            log.exception(ex,"registerAsPhoneStateListener");
        }
    }

    /**
     * Add a listener.
     */
    public void addListener(CallStateListener listener) {
        if(listener == null) {
            return;
        }
        log.debug("addListener: " + listener);
        synchronized(listeners) {
            // Duplicates are ignored, so each listener is called once per event.
            if(!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove listener.
     */
    public void removeListener(CallStateListener listener) {
        if(listener == null) {
            return;
        }
        log.debug("removeListener: " + listener);
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onCallStateChanged(int newState, String newIncomingNumber) {

        log.debug("onCallStateChanged: " + newState + ", oldState: " + lastState + ", newIncomingNumber: "
                + newIncomingNumber + ", isIncomingCall: " + isIncomingCall + ", isOutgoingCall: " + isOutgoingCall);

        // Repeated reports of the same state produce no events and do not touch the flags.
        if(lastState == newState) {
            return;
        }

        switch (newState) {
            case TelephonyManager.CALL_STATE_IDLE:
                log.debug("TelephonyManager.CALL_STATE_IDLE, oldState: " + lastState
                        + ", isIncomingCall: " + isIncomingCall);

                // Nothing rings, just idle - triggered at the end of the call for example
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    // RINGING followed straight by IDLE means the call was never answered. For
                    // example, RINGING then IDLE gives codes 0 and 1, while RINGING, OFFHOOK, IDLE
                    // gives 0, 2 and 3.
                    notifyListeners(1, lastIncomingNumber);
                } else if(isIncomingCall) {
                    notifyListeners(3, lastIncomingNumber);
                    isIncomingCall = false;
                } else if(isOutgoingCall) {
                    notifyListeners(5, outgoingNumber);
                    isOutgoingCall = false;
                }

                // All call data is reset whichever branch fired, so the next call starts from a
                // clean state.
                lastIncomingNumber = null;
                outgoingNumber = null;
                isIncomingCall = false;
                isOutgoingCall = false;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:

                log.debug("TelephonyManager.CALL_STATE_OFFHOOK, oldState: " + lastState + ", isIncomingCall: " + isIncomingCall);

                // CALL_STATE_OFFHOOK immediately follows CALL_STATE_RINGING when an
                // incoming call is answered ..
                if(lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // OFFHOOK reached from a state other than RINGING (for example IDLE) is
                    // treated as the start of an outgoing call.
                    isIncomingCall = false;
                    isOutgoingCall = true;
                    notifyListeners(4, outgoingNumber);
                } else if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    isOutgoingCall = false;
                    // RINGING always sets isIncomingCall, so after RINGING this reports the
                    // answered call with the stored number.
                    if(isIncomingCall) {
                        notifyListeners(2, lastIncomingNumber);
                    }
                }
                break;

            case TelephonyManager.CALL_STATE_RINGING:

                log.debug("TelephonyManager.CALL_STATE_RINGING, oldState: " + lastState
                        + ", isIncomingCall: " + isIncomingCall);

                // Marks an incoming call, stores its number and clears the outgoing flag before
                // announcing the ring.
                isIncomingCall = true;
                lastIncomingNumber = newIncomingNumber;
                isOutgoingCall = false;
                notifyListeners(0, newIncomingNumber);
                break;
            default: break;
        }

        // Updated only after notifying, so every branch above compares against the previous state;
        // unhandled states are still recorded here.
        lastState = newState;
    }


}
