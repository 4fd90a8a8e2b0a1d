/*
 * Fetches a URL on a new thread started by the constructor and passes the response lines, decoded
 * as UTF-8, to the receiver. Any failure is logged and yields a partial or empty list instead of
 * an error. received is called once per fetch, on the worker thread rather than the UI thread.
 */
package dk.torlatra.versionactivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Get server data
 */
public class ServerData extends Logging {

	ServerReceiver serverReceiver;
	String urlString;

	ServerData(ServerReceiver serverReceiver, String urlString) {
		this.serverReceiver = serverReceiver;
		this.urlString = urlString;
		Worker thread = new Worker();
		thread.start();
	}

	private class Worker extends Thread {

		@Override
		public void run() {
			log("getVersionInfo");

			ArrayList<String> page = new ArrayList<>();
			try {
				URL url = new URL(urlString);
				URLConnection con = url.openConnection();
				// The connect and each read are limited to five seconds.
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);

				con.connect();
				log("Connected");
				InputStream in = con.getInputStream();
				BufferedReader bf = new BufferedReader(new InputStreamReader(in, "utf8"));
				while (true) {
					String temp = bf.readLine();
					if (temp == null) {
						break;
					}
					page.add(temp);
				}

				in.close();

			} catch(Exception ex) {
				// Never mind, see no version entry and move on... no delay
				log(ex.getMessage());
			}

			// This is reached after an exception too, carrying whatever lines were read before it.
			serverReceiver.received(page);
		}
	}

}
