/*
 * Listens for UDP packets that carry remote current readings and forwards them to Ampere. start
 * launches one Looper thread, which binds a socket on the configured port at the address given to
 * the constructor, waits up to 2 seconds per receive, and reports a timeout as missing data.
 * portChanged and stop reach that thread only through static volatile flags, the looper reference
 * and interrupt. The loop rebinds when portChanged is set, and it ends once alive is false or the
 * looper field no longer points at it.
 */
package dk.torlatra.ampere.remote;

import dk.torlatra.ampere.Alert;
import dk.torlatra.ampere.Ampere;
import dk.torlatra.ampere.R;
import dk.torlatra.ampere.preferences.Settings;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class Receiver {
    private static volatile Looper looper;
    /**
     * portChanged starts true so the first pass of a new Looper binds a socket.
     */
    private static volatile boolean alive, portChanged = true;
    private static int port;
    private static String ip;

    /**
     * Only sets static state; start re-reads the port from Settings and overwrites this one.
     */
    public Receiver( String ipAddress,int localPort ){
        ip = ipAddress;
        port = localPort;
    }

    public static void start() {
        if ( looper == null ) {
            port = Settings.getPort();
            alive = true;
            looper = new Looper();
            looper.start();
        }
    }

    /**
     * Setting portChanged means a later start opens a fresh socket instead of reusing old state.
     * Closing the socket ends a blocked receive, so a start right after can bind the port again.
     */
    public static void stop() {
        if ( looper != null ) {
            alive = false;
            looper.interrupt();
            DatagramSocket ds = looper.ds;
            looper = null;
            if ( ds != null ) ds.close();
        }
        portChanged = true;
    }

    public static boolean isRunning() {
        return looper != null;
    }

    /**
     * A receive blocked on the socket is not woken by interrupt, so the new port is bound on the
     * next pass, after a packet arrives or the 2-second timeout ends.
     */
    public static void portChanged() {
        portChanged = true;
        port = Settings.getPort();
        if ( looper != null ) {
            looper.interrupt();
        }
    }

    // starts a DatagramPacket receiver that passes data to Ampere
    private static class Looper extends Thread{
        private volatile DatagramSocket ds = null;

        public void run(){
            try {
                loop();
            }
            catch (IOException e){ e.printStackTrace(); }
            // A failed receive ends this thread, so a later start makes a new one.
            if ( looper == this ) looper = null;
        }

        private void loop() throws IOException{
            DatagramPacket packet;
            // Two 4-byte ints: the current, then the battery charge.
            byte[] buffer = new byte[2*4];
            InetAddress ina = InetAddress.getByName( ip );
            packet = new DatagramPacket(buffer, buffer.length);
            packet.setAddress(InetAddress.getByName("0.0.0.0"));
            packet.setLength(buffer.length);

            while (alive && looper == this) {
                if (portChanged) {
                    portChanged = false;
                    if ( ds != null ) ds.close();
                    try {
                        ds = new DatagramSocket(port, ina);
                        ds.setSoTimeout(2000);
                    } catch (BindException e) {
                        ds = null;
                        // With ds null the loop just sleeps 1 second per pass until portChanged is
                        // set again or the thread stops.
                        Alert.info(R.string.no_wifi);
                    }
                    packet.setPort(port);
                }
                try {
                    if ( ds != null ) {
                        ds.receive(packet);
                        handlePacket(packet);
                    }
                    else sleep(1000);
                }
                catch ( SocketTimeoutException e ) { Ampere.showNoData(); }
                catch ( InterruptedException ignored ) {}
                // After stop closed the socket the loop ends; other failures close it here.
                catch ( IOException e ) { if ( looper == this ) { ds.close(); throw e; } }
            }
            if ( ds != null ) ds.close();
            Ampere.hideNoData();
        }

        private void handlePacket( DatagramPacket packet ){
            // Drops the leading '/' that InetAddress.toString puts before the literal address.
            Ampere.showIp(packet.getAddress().toString().substring(1));
            ByteBuffer data = ByteBuffer.wrap(packet.getData());
            // ByteBuffer reads big-endian, the same order in which Sender's putInt writes.
            int current = data.getInt();
            Ampere.setBattCharge(data.getInt());
            Ampere.setCurrent(current);
        }
    }
}
