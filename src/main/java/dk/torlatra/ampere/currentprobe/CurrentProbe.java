/*
 * Polls the battery's instantaneous current on a background thread and passes each reading to up
 * to three listener slots. Each setter stores its listener only when it differs, then
 * re-evaluates: the first non-null listener starts the single Poller, and clearing the last one
 * calls stop. All state is static and shared, so the constructor must run first to supply the
 * BatteryManager the poller reads. stop also shuts down the remote Receiver and Sender.
 */
package dk.torlatra.ampere.currentprobe;

import android.os.BatteryManager;

import dk.torlatra.ampere.Ampere;
import dk.torlatra.ampere.remote.Receiver;
import dk.torlatra.ampere.remote.Sender;

public class CurrentProbe {
    private static BatteryManager batteryManager;
    /**
     * The poller skips a null slot, and setting the same listener again changes nothing.
     */
    private static CurrentListener overlay, ampere, sender;
    private static Poller poller;

    public CurrentProbe(BatteryManager manager) {
        batteryManager = manager;
    }

    public static void setAmpere(CurrentListener amp){
        if ( amp != ampere ) {
            ampere = amp;
            listenerChange();
        }
    }

    public static void setOverlay(CurrentListener over) {
        if ( over != overlay ) {
            overlay = over;
            listenerChange();
        }
    }

    public static void setSender(CurrentListener send) {
        if ( send != sender ) {
            sender = send;
            listenerChange();
        }
    }

    private static synchronized void listenerChange() {
        if ( ampere == null && overlay == null && sender == null ) {
            stop();
        } else {
            if ( poller == null ) {
                poller = new Poller();
                poller.start();
            }
        }
    }

    /**
     * Sender.disConnect clears its socket before calling setSender(null), so the nested call back
     * into stop through listenerChange finds nothing left to do; the class lock is reentrant.
     */
    public static synchronized void stop() {
        Receiver.stop();
        if ( poller != null ) {
            poller.stopIt();
            poller = null;
        }
        Sender.disConnect();
    }

    private static class Poller extends Thread {
        private boolean run = true;

        public void stopIt() {
            run = false;
            interrupt();
        }

        @Override
        public void run() {
            int currentNow;
            Ampere.setNotification();
            while (run) {
                currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                if ( ampere != null ) {
                    ampere.currentValue(currentNow);
                }
                if ( overlay != null ) {
                    overlay.currentValue(currentNow);
                }
                if ( sender != null ) {
                    sender.currentValue(currentNow);
                }
                // About 20 readings per second; the interrupt from stopIt cuts the sleep short, so
                // the loop sees run as false at once.
                try { sleep(50); }
                catch (InterruptedException e) {}
            }
            // stop clears the field, so a listener set meanwhile has started a new poller, which
            // keeps the notification.
            synchronized (CurrentProbe.class) {
                if ( poller == null ) Ampere.removeNotification();
            }
        }
    }

}
