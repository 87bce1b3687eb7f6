/*
 * Checks that OrbitzHotelShoppingRequest builds its request XML both from hotel ids and from a
 * market keyword. Also checks that a missing mandatory value yields null and leaves no xml
 * parameter behind.
 */
package com.alritro.libhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class OrbitzHotelShoppingRequestTest {

	@Test
	public void buildsRequestByIdsOrByMarketAndPostsItAfterTheCredentials() {
		OrbitzHotelShoppingRequest rq = new OrbitzHotelShoppingRequest("http://localhost/");
		// The call returns the request itself. Ids are XML-escaped (a&b becomes a&amp;b), and the
		// id form defaults to 2 adults and one room.
		assertEquals(rq, rq.serializeFromParams("2009-10-10", "2009-10-14", Arrays.asList("8948", "a&b")));
		String xml = rq.params.get("xml");
		assertTrue(xml, xml.contains("checkIn=\"2009-10-10\" checkOut=\"2009-10-14\" adults=\"2\" numberOfRooms=\"1\""));
		assertTrue(xml, xml.contains("<HotelIdentifier>8948</HotelIdentifier>\n<HotelIdentifier>a&amp;b</HotelIdentifier>"));
		// getParams puts username first and xml third, so the credentials come before the request
		// XML.
		assertEquals("username", rq.getParams()[0].getName());
		assertEquals("xml", rq.getParams()[2].getName());

		OrbitzHotelShoppingRequest byMarket = new OrbitzHotelShoppingRequest("http://localhost/");
		// Arguments: the dates, the adult count "3", an empty fourth value and the market keyword,
		// which becomes marketSearchKeyword.
		byMarket.serializeFromParams("2009-10-10", "2009-10-14", "3", "", "Chicago");
		xml = byMarket.params.get("xml");
		assertTrue(xml, xml.contains("adults=\"3\" numberOfRooms=\"1\""));
		assertTrue(xml, xml.contains("<market marketSearchKeyword=\"Chicago\"></market>"));
	}

	@Test
	public void missingMandatoryValueGivesNull() {
		OrbitzHotelShoppingRequest rq = new OrbitzHotelShoppingRequest("http://localhost/");
		// An empty or null date, an empty id list or an empty market each give null, and no xml
		// parameter is ever stored.
		assertNull(rq.serializeFromParams("", "2009-10-14", Arrays.asList("1")));
		assertNull(rq.serializeFromParams("2009-10-10", null, Arrays.asList("1")));
		assertNull(rq.serializeFromParams("2009-10-10", "2009-10-14", Collections.<String>emptyList()));
		assertNull(rq.serializeFromParams("2009-10-10", "2009-10-14", "2", "1", ""));
		assertNull(rq.params.get("xml"));
	}
}
