package dk.torlatra.versionactivity;

/**
 * Both overloads are empty, so a log call costs only building its argument.
 */
public class Logging {

    // Logging is switched off in this build
    protected static void log(String s) {
    }

    protected static void log(String text, Throwable ex) {
    }

}
