/*
 * Stand-in for the store server, for runs on this machine (not the real server).
 * It takes what HotelFeedHadoopStoreUploader sends over TCP: lines of PUT<TAB>key<TAB>value. It
 * stores each value in memory under its key, answers one line a request (an error line for a
 * line that is not such a PUT) and prints each store.
 * Run: java stubs/StoreServerStandIn.java <port>
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServerStandIn {
	static final Map<String, String> store = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("Store server stand-in listening on port " + args[0]);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] put = line.split("\t", 3);
				if (put.length == 3 && put[0].equals("PUT")) {
					store.put(put[1], put[2]);
					out.println("OK " + put[1]);
					System.out.println("stored " + put[1] + " (" + put[2].length() + " chars); " + store.size() + " entries");
				} else {
					out.println("ERROR expected PUT<TAB>key<TAB>value");
				}
			}
		} catch (Exception e) {
			System.out.println("connection ended: " + e);
		}
	}
}
