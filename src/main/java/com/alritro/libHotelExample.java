/*
 * Runs one lookup against the hotel shopping service for two fixed hotel IDs and prints the
 * result. A request is serialized for a date range and the ID list, then sent through the client,
 * and its body is parsed into Hotel objects. Each hotel is logged as JSON and printed as XML. Some
 * days are then removed before its remaining days and unavailability text are printed.
 */
package com.alritro;

import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.OrbitzHotelShoppingRequest;
import com.alritro.libhotel.OrbitzHttpClient;
import com.alritro.libhotel.OrbitzResponse;
import com.alritro.libhotel.parser.HotelShoppingParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class libHotelExample {
	protected static final Logger logger = LoggerFactory.getLogger(libHotelExample.class);
	
	public static void main(String[] args) {
		
		List<String> orbitzids = new LinkedList<String>();
		
		// hotel IDs to look up
		orbitzids.add("8948");
		orbitzids.add("80887");
		
		logger.info("Started libhotel example app.");
		
		// endpoint URL, set with -Dorbitz.url
		OrbitzHotelShoppingRequest rq = new OrbitzHotelShoppingRequest(System.getProperty("orbitz.url", "https://osa.orbitz.com/osa/package/OSAServlet2_0"));

		OrbitzHttpClient client = new OrbitzHttpClient();

		// The return value is not kept. The serialized XML is read back from the request's params
		// under xml, and the request object itself is executed.
		rq.serializeFromParams("2009-10-10", "2009-10-30", orbitzids);

		logger.info("Serialized request: " + rq.params.get("xml"));
		
		OrbitzResponse response = client.execute(rq);
		
		HotelShoppingParser parser = new HotelShoppingParser(response.body);
		
		//freshHotels is an arraylist
		ArrayList<Hotel> freshHotels = null;
		
		try {
			// If parsing throws, freshHotels stays null and the else branch reports an empty
			// result. The connection is released in either case.
			freshHotels = parser.parse();
		} catch (Exception e) {
			logger.error("Orbitz response parser exception " + e + "! Passed InputStream: " + response.body.toString());
		} finally {
			client.releaseConnection();
		}
		
		if (freshHotels != null && freshHotels.size() > 0) {
			logger.info("Iterating through hotels collection...");
			
			for (Iterator<Hotel> i = freshHotels.iterator(); i.hasNext(); ) {
				Hotel newdata = i.next();
				logger.info("Got Hotels: " + newdata.toJSON());
				try {
					System.out.println(newdata.toXml("2009-10-10", "2009-10-14"));
					// dailyData is keyed by day strings, so these removals shrink the key set
					// printed next. A failure for one hotel is logged, and the loop moves on.
					newdata.dailyData.remove("2009-10-13");
					newdata.dailyData.remove("2009-10-14");
					newdata.dailyData.remove("2009-10-17");
					newdata.dailyData.remove("2009-10-18");
					System.out.println("available: " + newdata.dailyData.keySet());

					System.out.println(newdata.getPolisherFormattedUnavailability());

				} catch (Exception e) {
					logger.error("Failed to print hotel " + newdata.sourceid + ": " + e);
				}
								
			}
		}
		else {
			logger.error("Parser returned null or empty hotels collection");
		}
		
		logger.info("All done!");
	}
}
