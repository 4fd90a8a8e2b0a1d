/*
 * Registers itself with CurrentProbe once a UDP socket exists, so each current reading goes out
 * together with Ampere.battCharge. connect runs init and the registration on a new thread, and
 * init connects the socket on yet another thread. All state is static. disConnect closes the
 * socket, drops the instance and unregisters, which stops polling when no other listener remains.
 */
package dk.torlatra.ampere.remote;

import dk.torlatra.ampere.Ampere;
import dk.torlatra.ampere.currentprobe.CurrentListener;
import dk.torlatra.ampere.currentprobe.CurrentProbe;
import dk.torlatra.ampere.preferences.Settings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/*
 This class takes values from the currentProbe and send them via UDP to an ip and port
 Both readings and batteryCharge are send as 2 ints
 */

public class Sender implements CurrentListener {
    static Sender instance;
    static InetAddress ipAddress;
    static int port;
    static DatagramSocket socket = null;
    /**
     * Room for three ints, but each packet is sent with length 8, the size of Receiver's buffer.
     */
    static byte[] buffer = new byte[3*4];

    private static Sender getInstance(){
        if ( instance == null ){
            instance = new Sender();
        }
        return instance;
    }

    public static void connect(){
        if ( socket == null ) {
            new Thread(new Runnable() {
                @Override
                public void run(){
                    // init runs before registration, so the socket has been created by the time
                    // readings start arriving.
                    Sender.init();
                    CurrentProbe.setSender(getInstance());
                }
            }).start();
        }
    }

    public static void disConnect(){
        if ( socket != null ) {
            socket.close();
            // Cleared before setSender(null), so when that call ends in CurrentProbe.stop, the
            // nested disConnect returns at once.
            socket = null;
            instance = null;
            CurrentProbe.setSender(null);
        }
    }

    public static void reconnect(){
        disConnect();
        connect();
    }


    /**
     * If any step throws, the trace is printed and socket may stay null; currentValue then sends
     * nothing even though the instance gets registered.
     */
    private static void init(){
        try {
            ipAddress = InetAddress.getByName(Settings.getIp());
            port = Settings.getPort();
            socket = new DatagramSocket();
            final DatagramSocket finalSocket = socket;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        finalSocket.connect(ipAddress, port);
                    }
                    catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }).start();
            
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void currentValue(int uA) {
        if ( socket != null ) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, ipAddress, port);
            ByteBuffer data = ByteBuffer.wrap(packet.getData());
            data.putInt(uA);
            data.putInt(Ampere.battCharge);
            packet.setLength(2 * 4);
            try {
                // Send failures are swallowed, so the poller thread keeps running.
                socket.send(packet);
            } catch (Exception ignored) {
            }
        }
    }
}
