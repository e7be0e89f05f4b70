/*
 * Starts the application: the constructor records itself as the shared instance, builds the game
 * view and makes it current, then opens a record store and, when that store holds no record yet,
 * writes one marker record and sends a single HTTP GET from a background thread. startApp later
 * copies the descriptor's name, version and vendor into the view, which works because the
 * constructor has already built it. quit is the static exit path that other code reaches through
 * the stored instance.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMIDlet extends MIDlet {

	/**
	 * Set by the constructor and cleared by quit, so it holds the running MIDlet only between
	 * those two points.
	 */
	static GameMIDlet instance = null;
	GameView view;

	public void pauseApp() {
	}

	public void destroyApp(boolean paramBoolean) {
	}

	/**
	 * destroyApp is called here by hand because, once notifyDestroyed tells the platform the
	 * MIDlet is already destroyed, the platform does not call destroyApp itself.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void startApp() {
		// Runs on every start and every resume from pause; getAppProperty returns null for an
		// attribute missing from both the descriptor and the manifest.
		view.appName = super.getAppProperty("MIDlet-Name");
		view.appVersion = super.getAppProperty("MIDlet-Version");
		view.vendor = super.getAppProperty("MIDlet-Vendor");
	}

	public GameMIDlet() {

		instance = this;
		view = new GameView(instance);
		Display.getDisplay(this).setCurrent(view);
		RecordStore rs = null;
		try {
			// With createIfNecessary true, the store is made on the first launch. An empty store
			// therefore marks a first run, and later launches find the record and skip both the
			// write and the request.
			rs = RecordStore.openRecordStore("c1ndk", true);
			// first run: store a marker record and report the download once
			if (rs.getNumRecords() < 1) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(os);
				output.writeUTF("dsvbgjytufgbnzxxcs34354");
				byte[] record = os.toByteArray();
				rs.addRecord(record, 0, record.length);

				// The report goes out on a thread of its own, so a slow or silent network, or the
				// phone asking the user for leave, does not hold up the start.
				new Thread() {
					public void run() {
						HttpConnection connection = null;
						InputStream is = null;
						try {
							connection = (HttpConnection) Connector
									.open("http://store.example/wap/detail.aspx?id=APP_ID&d=dl&l=e");
							connection.setRequestProperty("Accept",
									" application/vnd.wap.wmlscriptc, text/vnd.wap.wml, application/vnd.wap.xhtml+xml, application/xhtml+xml, text/html, multipart/mixed, */*");
							connection
									.setRequestProperty("Accept-Charset",
											" ISO-8859-1, US-ASCII, UTF-8; Q=0.8, ISO-10646-UCS-2; Q=0.6");
							connection.setRequestProperty("Accept-Language",
									" en]");
							connection
									.setRequestProperty("Cookie",
											" ASP.NET_SessionId=SESSION_ID; $Path=\"/\"");
							connection.setRequestProperty("Accept-Encoding",
									"gzip, deflate");
							connection.setRequestProperty("Connection",
									"Keep-Alive");
							connection
									.setRequestProperty("User-Agent",
											"Nokia6300/2.0 (07.00) Profile/MIDP-2.0 Configuration/CLDC-1.1  UNTRUSTED/1.0");
							connection.setRequestMethod(HttpConnection.GET);
							// getResponseCode sends the request. Only a 200 answer opens the body
							// and reads one byte; any other code or exception ends the thread
							// quietly.
							int responseCode = connection.getResponseCode();
							if (responseCode == HttpConnection.HTTP_OK) {
								is = connection.openInputStream();
								is.read();
							}
						} catch (Exception e) {
						} finally {
							// Each close has its own try, so an exception from the stream close
							// still lets the connection close.
							try {
								is.close();
							} catch (Exception e) {
							}
							try {
								connection.close();
							} catch (Exception e) {
							}
						}
					}
				}.start();
			}
		} catch (Exception exception) {
		} finally {
			// Closes the store whether or not the marker write succeeded, and any error here is
			// swallowed.
			try {
				rs.closeRecordStore();
			} catch (Exception exception) {
			}
		}
	}
}
