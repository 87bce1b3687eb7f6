/*
 * Runs HotelFetch, OrbitzHttpClient and libHotelExample against one HTTP server that is started
 * once for the class. The server URL-decodes the posted form and reads checkIn, checkOut and every
 * HotelIdentifier from it. It records each request's ids in requests and answers with a successful
 * payload holding an empty OBZ_Hotel for each id. The orbitz.url property points the code under
 * test at this server. The list is cleared before each test, so assertions see only that test's
 * calls.
 */
package com.alritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.OrbitzHotelShoppingRequest;
import com.alritro.libhotel.OrbitzHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the fetch programs against an HTTP server that answers each requested id with an available
 * hotel for the requested stay.
 */
public class HotelFetchTest {
	static HttpServer server;
	static final List<List<String>> requests = new ArrayList<List<String>>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The whole form is decoded at once, so the regexes below can search the xml field
			// without first splitting the form into fields.
			String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
			Matcher stay = Pattern.compile("checkIn=\"([^\"]+)\" checkOut=\"([^\"]+)\"").matcher(form);
			// The result of find is not checked: a request without checkIn and checkOut makes
			// group(1) throw inside the handler.
			stay.find();
			StringBuilder rs = new StringBuilder("<OBZ_HotelShoppingRS success=\"true\"><Payload checkIn=\"" + stay.group(1) + "\" checkOut=\"" + stay.group(2) + "\">");
			List<String> ids = new ArrayList<String>();
			for (Matcher id = Pattern.compile("<HotelIdentifier>(.*?)</HotelIdentifier>").matcher(form); id.find(); ) {
				ids.add(id.group(1));
				rs.append("<OBZ_Hotel orbitzId=\"").append(id.group(1)).append("\"></OBZ_Hotel>");
			}
			requests.add(ids);
			byte[] reply = rs.append("</Payload></OBZ_HotelShoppingRS>").toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// The property is set after start, so the port the system picked for port 0 is known.
		System.setProperty("orbitz.url", "http://localhost:" + server.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void clearRequests() {
		requests.clear();
	}

	/**
	 * Writes one line per id as "name i<TAB>1000+i" (for 3: 1001, 1002, 1003), runs the fetch and
	 * returns the output file's lines.
	 */
	static List<String> fetch(int ids) throws Exception {
		File input = File.createTempFile("ids", ".tsv");
		File output = File.createTempFile("hotels", ".json");
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= ids; i++) {
			lines.add("name " + i + "\t" + (1000 + i));
		}
		Files.write(input.toPath(), lines);
		new HotelFetch().initialize(new String[] {"-input", input.getPath(), "-output", output.getPath()});
		return Files.readAllLines(output.toPath());
	}

	@Test
	public void fetchWritesAHotelALineForEveryRequestedId() throws Exception {
		List<String> written = fetch(3);
		// All three ids go in one request. The last hotel must come back with 30 daily entries
		// ending at 2009-11-08, and marked available, even though the reply holds no rates.
		assertEquals(Arrays.asList(Arrays.asList("1001", "1002", "1003")), requests);
		assertEquals(3, written.size());
		Hotel last = new Hotel(written.get(2));
		assertEquals("1003", last.sourceid);
		assertEquals(30, last.dailyData.size());
		assertEquals("2009-11-08", last.dailyData.lastKey());
		assertTrue(written.get(2), written.get(2).contains("\"available\":\"yes\""));
	}

	@Test
	public void fetchSendsAHundredIdsARequestAndThenTheRest() throws Exception {
		// 201 ids are split 100, 100 and 1, so the third request holds only 1201 and every id
		// still gives one output line.
		List<String> written = fetch(201);
		assertEquals(3, requests.size());
		assertEquals(100, requests.get(1).size());
		assertEquals(Arrays.asList("1201"), requests.get(2));
		assertEquals(201, written.size());
	}

	@Test
	public void fetchRefusesAMissingOptionOrInputFileOrALineWithoutAnId() throws Exception {
		File oneColumn = File.createTempFile("ids", ".tsv");
		Files.write(oneColumn.toPath(), Arrays.asList("1001"));
		// The cases are: no -input, no -output, an input file that does not exist, and a line with
		// no tab-separated id. The empty request list shows that none of them reached the server.
		for (String[] args : Arrays.asList(new String[] {"-output", "out.json"}, new String[] {"-input", "ids.tsv"},
				new String[] {"-input", "no/such/ids.tsv", "-output", "out.json"},
				new String[] {"-input", oneColumn.getPath(), "-output", File.createTempFile("hotels", ".json").getPath()})) {
			try {
				new HotelFetch().initialize(args);
				throw new AssertionError("accepted " + Arrays.toString(args));
			} catch (HotelFetchException e) {
			}
		}
		assertTrue(requests.isEmpty());
	}

	@Test
	public void clientReturnsTheReplysXml() {
		OrbitzHttpClient client = new OrbitzHttpClient();
		OrbitzHotelShoppingRequest rq = new OrbitzHotelShoppingRequest(System.getProperty("orbitz.url"));
		// serializeFromParams returns the request itself, so it can be passed straight to execute.
		String xml = client.execute(rq.serializeFromParams("2009-10-10", "2009-10-11", Arrays.asList("8948"))).returnXml();
		client.releaseConnection();
		assertTrue(xml, xml.contains("<OBZ_Hotel orbitzId=\"8948\"></OBZ_Hotel>"));
	}

	@Test
	public void examplePrintsBothHotelsAndTheirUnavailableDates() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to read what the example prints, and is restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			libHotelExample.main(new String[] {});
		} finally {
			System.setOut(stdout);
		}
		// The example must send one request for both hotels. The unavailability line must be
		// printed exactly twice, once per hotel.
		assertEquals(Arrays.asList(Arrays.asList("8948", "80887")), requests);
		String out = printed.toString();
		assertTrue(out, out.contains("sourceid=\"80887\">\n<rate date=\"2009-10-10\""));
		assertEquals(out, 2, out.split("unavailable:2009-10-13, 2009-10-14, 2009-10-17, 2009-10-18\n", -1).length - 1);
	}
}
