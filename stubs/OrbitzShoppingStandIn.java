/*
 * Stand-in for the Orbitz shopping service, for runs on this machine (not the real service).
 * It answers the form POST (username, password, xml) that OrbitzHttpClient sends: it reads the
 * OBZ_HotelShoppingRQ and computes an OBZ_HotelShoppingRS from it and from the small hotel table
 * below. The credentials are taken as they come; sign-in is not rebuilt.
 * Run: java stubs/OrbitzShoppingStandIn.java <port>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrbitzShoppingStandIn {
	// orbitzId, market, nightly rate, Friday and Saturday night rate
	static final String[][] HOTELS = {
		{"8948", "Chicago", "129.00", "159.00"},
		{"80887", "Chicago", "99.00", "119.00"},
		{"23150", "Las Vegas", "79.00", "149.00"},
	};

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String xml = null;
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				if (field.startsWith("xml=")) {
					xml = URLDecoder.decode(field.substring(4), StandardCharsets.ISO_8859_1);
				}
			}
			int status = 200;
			String reply;
			try {
				reply = answer(xml);
			} catch (Exception e) {
				status = 400;
				reply = "bad request: " + e;
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Orbitz shopping stand-in listening on port " + args[0]);
	}

	static String answer(String xml) throws Exception {
		Element rq = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		LocalDate checkIn = LocalDate.parse(rq.getAttribute("checkIn"));
		LocalDate checkOut = LocalDate.parse(rq.getAttribute("checkOut"));
		StringBuilder rs = new StringBuilder("<?xml version=\"1.0\"?>\n");
		rs.append("<OBZ_HotelShoppingRS xmlns=\"http://www.orbitz.com/OBZ/xml\" success=\"true\">\n");
		rs.append("<Payload checkIn=\"").append(checkIn).append("\" checkOut=\"").append(checkOut).append("\">\n");
		NodeList ids = rq.getElementsByTagName("HotelIdentifier");
		if (ids.getLength() > 0) {
			for (int i = 0; i < ids.getLength(); i++) {
				hotel(rs, ids.item(i).getTextContent().trim(), i + 1, checkIn, checkOut);
			}
		} else {
			String market = ((Element) rq.getElementsByTagName("market").item(0)).getAttribute("marketSearchKeyword");
			rs.append("<OBZ_Location name=\"").append(escape(market)).append("\">\n");
			int rank = 0;
			for (String[] h : HOTELS) {
				if (h[1].equalsIgnoreCase(market)) {
					hotel(rs, h[0], ++rank, checkIn, checkOut);
				}
			}
			rs.append("</OBZ_Location>\n");
		}
		return rs.append("</Payload>\n</OBZ_HotelShoppingRS>\n").toString();
	}

	// one OBZ_Hotel: a rate a night of the stay from the table, or a rate error for an unknown id
	static void hotel(StringBuilder rs, String id, int rowId, LocalDate checkIn, LocalDate checkOut) {
		rs.append("<OBZ_Hotel orbitzId=\"").append(escape(id)).append("\" rowId=\"").append(rowId).append("\">\n");
		String[] found = null;
		for (String[] h : HOTELS) {
			if (h[0].equals(id)) {
				found = h;
			}
		}
		if (found == null) {
			rs.append("<OBZ_HotelRateError message=\"no rates for hotel ").append(escape(id)).append("\"/>\n");
		} else {
			StringBuilder rates = new StringBuilder();
			for (LocalDate night = checkIn; night.isBefore(checkOut); night = night.plusDays(1)) {
				boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
				rates.append(rates.length() > 0 ? " " : "").append(weekend ? found[3] : found[2]);
			}
			rs.append("<OBZ_HotelShoppingRate rowId=\"1\" dailyRates=\"").append(rates).append("\"/>\n");
		}
		rs.append("</OBZ_Hotel>\n");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
