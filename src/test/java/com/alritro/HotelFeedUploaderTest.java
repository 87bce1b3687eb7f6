/*
 * Tests the two feed uploaders against servers run inside the test: an HTTP server on /cache for
 * the cache uploader, and a plain socket server for the store uploader. Each test writes the same
 * three-hotel JSON feed to a temporary file and calls the uploader's initialize with -input and
 * -server host:port. It then checks what the server received, or checks that bad arguments, a
 * server that stops replying or an unparsable line end in the uploader's own exception. Binding
 * port 0 lets the system pick a free port, which is read back before the uploader runs.
 */
package com.alritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.HotelSource;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HotelFeedUploaderTest {

	/**
	 * Fixed source, ids and mtime let the same three JSON lines be rebuilt after the upload and
	 * compared exactly, in the order 8948, 80887, 4242.
	 */
	static List<String> feed() {
		List<String> lines = new ArrayList<String>();
		for (String id : Arrays.asList("8948", "80887", "4242")) {
			Hotel h = new Hotel();
			h.source = HotelSource.ORBITZ;
			h.sourceid = id;
			h.mtime = 1200000000000L;
			lines.add(h.toJSON());
		}
		return lines;
	}

	static String feedFile() throws Exception {
		File input = File.createTempFile("feed", ".json");
		Files.write(input.toPath(), feed());
		return input.getPath();
	}

	@Test
	public void cacheUploaderPostsEachLineUnderItsSourceid() throws Exception {
		// Synchronized because the server's handler thread adds to the list while the test thread
		// reads it afterwards.
		List<String> received = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/cache", exchange -> {
			// Query and body are joined in one string, so a single comparison checks key, handler,
			// method and the posted JSON.
			received.add(exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The length 2 is the byte count of "ok" written below.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			new HotelFeedCacheUploader().initialize(new String[] {"-input", feedFile(), "-server", "localhost:" + server.getAddress().getPort()});
		} finally {
			server.stop(0);
		}
		List<String> feed = feed();
		assertEquals(3, received.size());
		// Index 1 holds the second feed line, so the key must be its sourceid 80887 and the
		// requests must arrive in file order.
		assertEquals("key=80887&handler=orbitz&method=put " + feed.get(1), received.get(1));
	}

	@Test
	public void storeUploaderPutsEachLineAfterTheReplyToTheOneBefore() throws Exception {
		List<String> received = Collections.synchronizedList(new ArrayList<String>());
		ServerSocket server = new ServerSocket(0);
		// Before it looks for more input, the reader waits 100 ms after each line. If the uploader
		// had already sent the next line without waiting for the "OK", in.ready() is true and the
		// line gets a prefix, so the exact list check fails. Exceptions are added to the list so
		// they show up in that check.
		Thread store = new Thread(() -> {
			try (Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
				for (String line; (line = in.readLine()) != null; ) {
					Thread.sleep(100);
					received.add((in.ready() ? "SENT BEFORE REPLY " : "") + line);
					out.println("OK");
				}
			} catch (Exception e) {
				received.add(e.toString());
			}
		});
		store.start();
		new HotelFeedHadoopStoreUploader().initialize(new String[] {"-input", feedFile(), "-server", "localhost:" + server.getLocalPort()});
		// The 5-second join limit keeps a stuck upload from hanging the test.
		store.join(5000);
		server.close();
		List<String> feed = feed();
		// Each request must be PUT, a tab, the sourceid, a tab and the whole JSON line.
		assertEquals(Arrays.asList("PUT\t8948\t" + feed.get(0), "PUT\t80887\t" + feed.get(1), "PUT\t4242\t" + feed.get(2)), received);
	}

	@Test
	public void storeUploaderFailsWhenTheServerStopsReplying() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Thread store = new Thread(() -> {
			try (Socket socket = server.accept()) {
				// Shutting down output gives the uploader end-of-stream when it waits for a reply.
				// Draining the input keeps its writes from failing first.
				socket.shutdownOutput();
				socket.getInputStream().readAllBytes();
			} catch (Exception e) {
			}
		});
		store.start();
		try {
			new HotelFeedHadoopStoreUploader().initialize(new String[] {"-input", feedFile(), "-server", "localhost:" + server.getLocalPort()});
			// This error is not the uploader's exception type, so the catch below does not swallow
			// it if initialize returns normally.
			throw new AssertionError("went on without replies");
		} catch (HotelFeedHadoopStoreUploaderException e) {
			assertEquals("Failed to read from socket", e.getMessage());
		} finally {
			server.close();
		}
	}

	@Test
	public void uploadersRefuseABadServerStringOrAMissingOptionOrABadLine() throws Exception {
		String input = feedFile();
		// "store" has no port, "a:b:c" has too many parts and "localhost:abc" has a non-numeric
		// port. Each message must contain the server string, or "port: abc" for the last one.
		for (String server : Arrays.asList("store", "a:b:c", "localhost:abc")) {
			try {
				new HotelFeedHadoopStoreUploader().initialize(new String[] {"-input", input, "-server", server});
				throw new AssertionError("accepted " + server);
			} catch (HotelFeedHadoopStoreUploaderException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(server.equals("localhost:abc") ? "port: abc" : server));
			}
		}
		try {
			new HotelFeedHadoopStoreUploader().initialize(new String[] {"-input", input});
			throw new AssertionError("accepted no server");
		} catch (HotelFeedHadoopStoreUploaderException e) {
			assertEquals("No 'server' param", e.getMessage());
		}
		try {
			// For a missing input file, only a non-empty message is required; for the bad line
			// below, only the exception type is checked.
			new HotelFeedCacheUploader().initialize(new String[] {"-input", "no/such/feed.json", "-server", "localhost:1"});
			throw new AssertionError("accepted a missing input file");
		} catch (HotelFeedCacheUploaderException e) {
			assertFalse(e.getMessage().isEmpty());
		}
		File bad = File.createTempFile("feed", ".json");
		Files.write(bad.toPath(), Arrays.asList("not a hotel"));
		try {
			new HotelFeedCacheUploader().initialize(new String[] {"-input", bad.getPath(), "-server", "localhost:1"});
			throw new AssertionError("cache uploader accepted a bad line");
		} catch (HotelFeedCacheUploaderException e) {
		}
		// The listener is open but never accepts, so the store uploader can connect through the
		// backlog and must still reject the non-JSON line.
		try (ServerSocket store = new ServerSocket(0)) {
			new HotelFeedHadoopStoreUploader().initialize(new String[] {"-input", bad.getPath(), "-server", "localhost:" + store.getLocalPort()});
			throw new AssertionError("store uploader accepted a bad line");
		} catch (HotelFeedHadoopStoreUploaderException e) {
		}
	}
}
