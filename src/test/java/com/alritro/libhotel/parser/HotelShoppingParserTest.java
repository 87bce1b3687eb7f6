/*
 * Runs HotelShoppingParser over the sample response file and over inline XML, checking that each
 * parsed hotel gets its sourceid, market, rank and a dailyData map keyed by night. Also checks how
 * HandlerKeeper hands registered HOTEL_DATA handlers to new shopping handlers. HandlerKeeper is
 * reached through getInstance, so handlers registered here stay in that shared instance.
 */
package com.alritro.libhotel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alritro.libhotel.Hotel;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Test;

public class HotelShoppingParserTest {

	@Test
	public void parsesTheSampleResponseIntoHotelsWithANightEach() throws Exception {
		// The path is relative to the working directory the tests run in.
		ArrayList<Hotel> hotels = new HotelShoppingParser(new FileInputStream("doc/responseExample.parser")).parse();
		assertEquals(2, hotels.size());
		Hotel rated = hotels.get(0);
		assertEquals("8948", rated.sourceid);
		assertEquals("Chicago", rated.market);
		assertEquals(Integer.valueOf(1), rated.rank);
		// Four nights with their own rates. The second hotel also has four entries but none
		// available, so its JSON contains no "yes".
		assertEquals("{2009-10-10=available: true, rate: 129.00, 2009-10-11=available: true, rate: 159.00, "
				+ "2009-10-12=available: true, rate: 99.00, 2009-10-13=available: true, rate: 99.00}", rated.dailyData.toString());
		Hotel failed = hotels.get(1);
		assertEquals(Integer.valueOf(2), failed.rank);
		assertEquals(4, failed.dailyData.size());
		assertFalse(failed.toJSON(), failed.toJSON().contains("yes"));
	}

	@Test
	public void availabilityAndRankBelongToEachHotelAlone() throws Exception {
		// Checking in on 2009-10-10 and out on 2009-10-11 is a stay of one night, so each hotel
		// gets a single entry. The rate error must mark only the first hotel unavailable. The
		// second hotel, which has no rowId, gets rank 0, which reads back from its JSON as null.
		String xml = "<OBZ_HotelShoppingRS success=\"true\"><Payload checkIn=\"2009-10-10\" checkOut=\"2009-10-11\">"
				+ "<OBZ_Location name=\"Chicago\"><OBZ_Hotel orbitzId=\"1\" rowId=\"5\"><OBZ_HotelRateError/></OBZ_Hotel>"
				+ "<OBZ_Hotel orbitzId=\"2\"></OBZ_Hotel></OBZ_Location></Payload></OBZ_HotelShoppingRS>";
		ArrayList<Hotel> hotels = new HotelShoppingParser(new ByteArrayInputStream(xml.getBytes())).parse();
		assertEquals("{2009-10-10=available: false, rate: }", hotels.get(0).dailyData.toString());
		assertEquals("{2009-10-10=available: true, rate: }", hotels.get(1).dailyData.toString());
		assertEquals(Integer.valueOf(0), hotels.get(1).rank);
		assertNull(new Hotel(hotels.get(1).toJSON()).rank);
	}

	@Test(expected = OrbitzXmlException.class)
	public void refusesAMissingStream() throws Exception {
		// A null stream must raise OrbitzXmlException rather than return an empty list.
		new HotelShoppingParser(null).parse();
	}

	@Test
	public void eachShoppingHandlerTakesTheOldestDataHandler() {
		HotelDataHandler first = new HotelDataHandler();
		HotelDataHandler second = new HotelDataHandler();
		// Two handlers are registered, and each new shopping handler takes the oldest one still
		// held: a gets first, then b gets second. The handle call only needs to complete without
		// throwing.
		HandlerKeeper.getInstance().setHandler(HandlerKeeper.HOTEL_DATA, first);
		HandlerKeeper.getInstance().setHandler(HandlerKeeper.HOTEL_DATA, second);
		HotelShoppingHandler a = new HotelShoppingHandler();
		HotelShoppingHandler b = new HotelShoppingHandler();
		assertSame(first, a.next);
		assertSame(second, b.next);
		a.handle("work");
	}
}
