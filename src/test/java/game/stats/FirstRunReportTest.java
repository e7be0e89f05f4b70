/*
 * Runs a stub store server as a separate Java process and points the JVM's HTTP proxy at it. It
 * then starts the phone three times on one home directory. The first start must write one request
 * line to the stub's log and one marker record. The second start must send nothing. The third
 * start, after the marker is deleted and the proxy is switched to a socket that never answers,
 * must still make the marker.
 */
package game.stats;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The first start stores the marker and reports once to the store; later starts do not. */
public class FirstRunReportTest {

    @Test(timeout = 120000)
    public void firstStartReportsOnceAndLaterStartsDoNot() throws Exception {
        // This socket accepts connections but is never read or answered. It stands in for a store
        // that hangs.
        ServerSocket silent = new ServerSocket(0);
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        // Opening and closing the socket only yields a free port number to hand to the stub.
        socket.close();
        final File log = File.createTempFile("store", ".log");
        // The file is deleted so that lines() reads 0 until the stub writes the log.
        log.delete();
        Process store = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StoreServer.java",
                "" + port, log.getPath()).redirectErrorStream(true).start();
        try {
            // Reads one line of the stub's output before going on, so the phone starts only after
            // the stub has printed it.
            new BufferedReader(new InputStreamReader(store.getInputStream())).readLine();
            // These properties apply to the whole JVM. That is why the request reaches the stub in
            // proxy form, with the full address on the request line.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            File home = File.createTempFile("home", "");
            home.delete();
            // An empty home means the first start finds no marker.
            home.mkdirs();

            Phone phone = Phone.start(home);
            phone.toMenu();
            // The report goes out beside the start.
            phone.waitFor("the report", new Phone.Condition() {
                public boolean holds() throws Exception {
                    return lines(log) == 1;
                }
            }, 10);
            assertTrue(firstLine(log).startsWith("GET http://store.example/wap/detail.aspx?"));
            RecordStore marker = RecordStore.openRecordStore("c1ndk", false);
            assertEquals(1, marker.getNumRecords());
            marker.closeRecordStore();
            phone.quit();

            phone = Phone.start(home);
            phone.toMenu();
            assertTrue(phone.world.hasSave);
            assertEquals("a later start sends nothing", 1, lines(log));

            // Without its marker the start is a first one again; a store that takes the request
            // and never answers must not hold it up.
            RecordStore.deleteRecordStore("c1ndk");
            phone.quit();
            // From here on, requests go to the silent socket.
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            phone = Phone.start(home);
            phone.toMenu();
            marker = RecordStore.openRecordStore("c1ndk", false);
            assertEquals(1, marker.getNumRecords());
            marker.closeRecordStore();
        } finally {
            store.destroy();
            silent.close();
        }
    }

    static int lines(File log) throws Exception {
        // Returns 0 while the stub has not yet created the file.
        if (!log.exists()) return 0;
        BufferedReader in = new BufferedReader(new FileReader(log));
        int count = 0;
        while (in.readLine() != null) count++;
        in.close();
        return count;
    }

    static String firstLine(File log) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(log));
        String line = in.readLine();
        in.close();
        return line;
    }
}
