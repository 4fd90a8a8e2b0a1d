/*
 * Callback that receives each battery current reading as an int.
 */
package dk.torlatra.ampere.currentprobe;

public interface CurrentListener {
    void currentValue(int uA);
}
