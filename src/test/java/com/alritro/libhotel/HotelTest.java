/*
 * Checks Hotel's round trips and views. Output from both JSON writers is read back by the JSON
 * constructor. The tests also cover merging a child hotel over a parent, the XML rate view with
 * its date range and availability marks, and the list of unavailable days. The hotel helper builds
 * an ORBITZ hotel from alternating date and rate arguments, where an empty rate makes that day
 * unavailable.
 */
package com.alritro.libhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class HotelTest {

	static Hotel hotel(String sourceid, String... datesAndRates) {
		Hotel h = new Hotel();
		h.source = HotelSource.ORBITZ;
		h.sourceid = sourceid;
		for (int i = 0; i < datesAndRates.length; i += 2) {
			// RealTimeHotelData is an inner class, so it is created through h.new. Availability is
			// true exactly when the rate is non-empty.
			h.putRealTimeData(datesAndRates[i], h.new RealTimeHotelData(!datesAndRates[i + 1].isEmpty(), datesAndRates[i + 1], true));
		}
		return h;
	}

	@Test
	public void bothJsonWritersReadBackWithDaysRatesAndMtime() throws Exception {
		Hotel h = hotel("8948", "2009-10-10", "159.00", "2009-10-11", "");
		h.mtime = 1200000000000L;
		h.getRealTimeData("2009-10-10").refreshed = 1250000000000L;
		// Both writers must read back to the same sourceid, source, mtime, days, rate and
		// refreshed time.
		for (String json : Arrays.asList(h.toJSON(), h.toJSONbyHand())) {
			Hotel back = new Hotel(json);
			assertEquals(json, "8948", back.sourceid);
			assertSame(HotelSource.ORBITZ, back.source);
			assertEquals(1200000000000L, back.mtime);
			assertEquals("[2009-10-10, 2009-10-11]", back.dailyData.keySet().toString());
			assertEquals("159.00", back.getRealTimeData("2009-10-10").rate);
			assertTrue(back.getRealTimeData("2009-10-10").available);
			assertEquals(1250000000000L, back.getRealTimeData("2009-10-10").refreshed);
			assertFalse(back.getRealTimeData("2009-10-11").available);
		}
	}

	@Test
	public void mergeTakesTheChildsDayOverTheParents() {
		Hotel parent = hotel("8948", "2009-10-10", "100", "2009-10-11", "100");
		Hotel child = hotel("8948", "2009-10-11", "", "2009-10-12", "120");
		// The parent's day 2009-10-10 is kept, but on the shared day 2009-10-11 the child's
		// unavailable entry replaces the parent's rate of 100.
		Hotel merged = Hotel.merge(child, parent);
		assertEquals("[2009-10-10, 2009-10-11, 2009-10-12]", merged.dailyData.keySet().toString());
		assertEquals("100", merged.getRealTimeData("2009-10-10").rate);
		assertFalse(merged.getRealTimeData("2009-10-11").available);
		assertEquals("120", merged.getRealTimeData("2009-10-12").rate);
	}

	@Test
	public void xmlKeepsTheRangeAndMarksPastTodayAvailableAndUnavailable() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat(Hotel.mapDateFormat);
		// Today and tomorrow come from the clock, so the marks are checked relative to the day the
		// test runs.
		String today = df.format(new Date());
		String tomorrow = df.format(new Date(System.currentTimeMillis() + 86400000L));
		Hotel h = hotel("8948", "2009-10-10", "90", "2009-10-11", "80", today, "100", tomorrow, "");
		// The range is inclusive and starts at 2009-10-11, so 2009-10-10 is left out. Expected
		// marks: p for 2009-10-11, a for today with its rate, and u with an empty body for
		// tomorrow. The toXml call without arguments keeps all four days.
		String xml = h.toXml("2009-10-11", tomorrow);
		assertTrue(xml, xml.startsWith("<Hotel success=\"true\" source=\"ORBITZ\" sourceid=\"8948\">\n"));
		assertFalse(xml, xml.contains("2009-10-10"));
		assertTrue(xml, xml.contains("date=\"2009-10-11\"") && xml.contains("availability=\"p\">80</rate>"));
		assertTrue(xml, xml.contains("availability=\"a\">100</rate>"));
		assertTrue(xml, xml.contains("<rate date=\"" + tomorrow + "\"") && xml.contains("availability=\"u\"></rate>"));
		assertEquals(4, h.toXml().split("<rate ").length - 1);
	}

	@Test
	public void unavailabilityListsMissingAndUnavailableDays() {
		Hotel h = hotel("8948", "2009-10-10", "90", "2009-10-11", "", "2009-10-14", "90");
		// 2009-10-11 is unavailable, and 2009-10-12 and 2009-10-13 have no entry before the next
		// known day, so all three are listed. A hotel with one available day gives only the
		// prefix.
		assertEquals("unavailable:2009-10-11, 2009-10-12, 2009-10-13", h.getPolisherFormattedUnavailability());
		assertEquals("unavailable:", hotel("1", "2009-10-10", "90").getPolisherFormattedUnavailability());
	}
}
