/*
 * Turns a hotel-shopping XML response into a list of Hotel objects in one forward pass over StAX
 * events. parse keeps its running state in local variables: the response success flag, the stay's
 * date list, the location name, and each hotel's id, rank, rates and availability. A hotel's start
 * element resets the per-hotel state, nested rate and error elements update it, and the hotel's
 * end element packs it all into the Hotel. Availability is copied at hotel start and dates are
 * read at hotel end, so the response and Payload elements must come before the hotels they apply
 * to.
 */
package com.alritro.libhotel.parser;

import com.alritro.libhotel.DateRange;
import com.alritro.libhotel.GenericUtil;
import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.HotelSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotelShoppingParser {
	InputStream xmlStream;
	protected final static Logger logger = LoggerFactory.getLogger(HotelShoppingParser.class);


	public HotelShoppingParser( InputStream is ) {
		xmlStream = is;
	}

	/**
	 * Lets one parser read another response, because parse reads a stream through to its end.
	 */
	public void setInputStream( InputStream is ) {
		xmlStream = is;
	}

	/**
	 * Use only for required attributes: a missing attribute makes getAttributeByName return null,
	 * and the getValue call then throws NullPointerException.
	 */
	public String getAttributeByName( StartElement element, String name ) {
		return element.getAttributeByName(new QName(name)).getValue();
	}

	public ArrayList<Hotel> parse() throws OrbitzXmlException, XMLStreamException {
		if (xmlStream == null) {
			throw new OrbitzXmlException("Stream not defined.");
		}

		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// do not resolve external entities from the response
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader eventReader =
				inputFactory.createXMLEventReader(xmlStream);
		ArrayList<Hotel> hotelCollection = new ArrayList<Hotel>();
		Hotel hotel = null;
		// Each hotel starts from the response's success value; a rate error clears it for that
		// hotel only.
		boolean replySuccess = false;
		boolean available = false;
		LinkedList<String> dr = null;
		// Stays empty for a hotel that has no rowId 1 rate, so packData then gets a zero-length
		// array.
		String[] rates = new String[]{};
		String orbitzId	="";
		// Not reset per hotel: the latest OBZ_Location name applies to every hotel that follows
		// it.
		String locationName = "";
		// Reset per hotel, so a hotel without a rowId gets no rank from the one before.
		Integer rowId = 0;


		while (eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if (event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				String localName = startElement.getName().getLocalPart();

				if (localName.equals("OBZ_Location")) {
					locationName = getAttributeByName(startElement, "name");
					continue;
				}
				if (localName.equals("OBZ_Hotel")) {
					hotel = new Hotel();
					available = replySuccess;
					rowId = 0;
					rates = new String[]{};
					orbitzId = getAttributeByName(startElement, "orbitzId");
					if (startElement.getAttributeByName(new QName("rowId")) != null) {
						rowId = Integer.parseInt(getAttributeByName(startElement, "rowId"));
					}
					continue;
				}

				if (localName.equals("OBZ_HotelShoppingRate")) {
                    // Only the rate whose rowId is "1" is kept. For example, dailyRates "80 90"
                    // gives rates {"80", "90"}.
                    if (getAttributeByName(startElement, "rowId").equals("1")) {
                    String rate = getAttributeByName(startElement, "dailyRates");
					rates = rate.split(" ");
                    }
                    continue;
					}

				if (localName.equals("OBZ_HotelShoppingRS")) {
					String success = getAttributeByName(startElement, "success");

					// Any other value leaves replySuccess as it was; once it is true, it stays
					// true.
					if (success.equals("true")) {
						replySuccess = true;
					}
					continue;
				}

				if (localName.equals("OBZ_HotelRateError")) {
					available = false;
					continue;
				}

				if (localName.equals("Payload")) {
					String checkIn = getAttributeByName(startElement, "checkIn");
					String checkOut = getAttributeByName(startElement, "checkOut");

					// If no Payload has come earlier, dr is still null when a hotel ends.
					dr = DateRange.range(checkIn, checkOut);
				}
			} else
			if (event.isEndElement()) {
				EndElement endElement = event.asEndElement();
				String localName = endElement.getName().getLocalPart();

				if (localName.equals("OBZ_Hotel")) {
					TreeMap dailyData = hotel.packData(dr, available, rates);

					// hardcode source
					hotel.source = HotelSource.ORBITZ;
					hotel.sourceid = orbitzId;
                    // Market and rank are set only when a location name is known.
                    if (!GenericUtil.isEmpty(locationName)) {
                        hotel.market = locationName;
                        hotel.rank = rowId;
                    }

					hotel.dailyData = dailyData;

					hotelCollection.add(hotel);
				}
			}
		}

		return hotelCollection;
	}

}
