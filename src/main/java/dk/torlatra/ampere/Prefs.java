/*
 * Holds overlay settings in static fields and persists some of them in a properties file. init
 * must run before savePrefs, since it records the file and creates props. The put and save methods
 * change memory only, and nothing reaches disk until savePrefs. Only y and the size bar are
 * written.
 */
package dk.torlatra.ampere;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Prefs {

    private static File propFile;
    private static Properties props;

    private static final String SizeBarKey = "SizeBarKey";
    private static int sizeBarPosition;

    private static final String Ykey = "Ykey";
    private static int y;
    private static int x;
    private static int scale = 1;

    static void init(File propFile, int overlayDefY, int overlayDefSize) {
        Prefs.propFile = propFile;
        try {
            props = new Properties();
            InputStream is = new FileInputStream(propFile);
            try { props.load(is); } finally { is.close(); }
            y = Integer.parseInt(props.getProperty(Ykey));
            sizeBarPosition = Integer.parseInt(props.getProperty(SizeBarKey));
        } catch (Exception e) {
            y = overlayDefY;
            sizeBarPosition = overlayDefSize;
        }
    }

    static void savePrefs() {
        try {
            props.put(Ykey, Integer.toString(y));
            props.put(SizeBarKey, Integer.toString(sizeBarPosition));
            OutputStream os = new FileOutputStream(propFile);
            try { props.store(os, "comment"); } finally { os.close(); }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void putSize(int size) {
        sizeBarPosition = size;
    }

    public static int getSize() {
        return sizeBarPosition;
    }

    public static void putScale(int i) {
        scale = i;
    }

    public static int getScale() {
        return scale;
    }

    public static void savePosition(int x, int y) {
        Prefs.x = x;
        Prefs.y = y;
    }

    public static int getPosX() {
        return x;
    }

    public static int getPosY() {
        return y;
    }
}
