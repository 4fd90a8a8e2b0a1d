/*
 * Callback that ServerData invokes on its worker thread with the fetched lines, possibly none.
 */
package dk.torlatra.versionactivity;

import java.util.ArrayList;

/**
 * Gets server data
 */
public interface ServerReceiver {
	void received(ArrayList<String> page);
}
