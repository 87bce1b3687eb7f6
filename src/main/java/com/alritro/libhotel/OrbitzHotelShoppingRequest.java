/*
 * Builds the XML body of a hotel shopping request and stores it in the inherited params under
 * "xml", beside the credential entries, for OrbitzHttpClient to POST. Callers use a
 * serializeFromParams overload, which records check-in, check-out, adults and rooms in
 * headerParams plus either a hotel id list or a market keyword, then calls serialize. A missing
 * required value logs an error and yields null. serialize reads only these fields, so an id list,
 * when present, wins over a market.
 */
package com.alritro.libhotel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbitzHotelShoppingRequest extends OrbitzRequest {
    /**
     * Starts with adults "2" and rooms "1", so a blank adults or rooms argument keeps those
     * defaults.
     */
    public HashMap<String, String> headerParams = null;
    public List<String> orbitzids = null;
    public String market = null;
    public OrbitzHotelShoppingRequest(String url) {
        super(url);
        headerParams = new LinkedHashMap<String, String>();
        headerParams.put("adults", "2");
        headerParams.put("rooms", "1");
    }

    /**
     * Shorthand that fills in adults "2" and rooms "1".
     */
    public OrbitzHotelShoppingRequest serializeFromParams(String checkin, String checkout, List<String> orbitzIdList) {
        return this.serializeFromParams(checkin, checkout, "2", "1", orbitzIdList);
    }

    public OrbitzHotelShoppingRequest serializeFromParams(String checkin, String checkout, String adults, String rooms, List<String> orbitzIdList) {
        // checkin is stored before checkout is checked, so a null return can still leave
        // headerParams changed.
        if (!GenericUtil.isEmpty(checkin)) {
            headerParams.put("checkin", checkin);
            if (!GenericUtil.isEmpty(checkout)) {
                headerParams.put("checkout", checkout);
                if (!GenericUtil.isEmpty(adults)) {
                    headerParams.put("adults", adults);
                }
                if (!GenericUtil.isEmpty(rooms)) {
                    headerParams.put("rooms", rooms);
                }
            } else {
                logger.error("OrbitzHotelShoppingRequest.serializeWithParams(): checkout param is mandatory!");
                return null;
            }
        } else {
            logger.error("OrbitzHotelShoppingRequest.serializeWithParams(): checkin param is mandatory!");
            return null;
        }
        // The caller's list is kept as the same reference.
        if (orbitzIdList != null && orbitzIdList.size() > 0) {
            this.orbitzids = orbitzIdList;
        } else {
            logger.error("OrbitzHotelShoppingRequest.serializeWithParams: orbitz id list param is mandatory!");
            return null;
        }
        // Each successful call replaces the "xml" entry with a fresh serialization of the current
        // fields.
        this.params.put("xml", this.serialize());
        return this;
    }
    
    /**
     * Sets market but keeps any id list from an earlier call, and serialize would still use those
     * ids instead of the market.
     */
    public OrbitzHotelShoppingRequest serializeFromParams(String checkin, String checkout, String adults, String rooms, String market) {
        if (!GenericUtil.isEmpty(checkin)) {
            headerParams.put("checkin", checkin);
            if (!GenericUtil.isEmpty(checkout)) {
                headerParams.put("checkout", checkout);
                if (!GenericUtil.isEmpty(adults)) {
                    headerParams.put("adults", adults);
                }
                if (!GenericUtil.isEmpty(rooms)) {
                    headerParams.put("rooms", rooms);
                }
            } else {
                logger.error("OrbitzHotelShoppingRequest.serializeWithParams(): checkout param is mandatory!");
                return null;
            }
        } else {
            logger.error("OrbitzHotelShoppingRequest.serializeWithParams(): checkin param is mandatory!");
            return null;
        }
        if (!GenericUtil.isEmpty(market)) {
            this.market = market;
        } else {
            logger.error("OrbitzHotelShoppingRequest.serializeWithParams: market param is mandatory!");
            return null;
        }
        this.params.put("xml", this.serialize());
        return this;
    }


    /**
     * The nested checks fix the attribute order: checkIn, checkOut, adults, numberOfRooms, then
     * storeFront "ORB". One HotelIdentifier per id, or one market element, follows. Any missing
     * value gives null instead of a partial document.
     */
    public String serialize() {
        StringBuilder rq = new StringBuilder();
        rq.append("<?xml version=\"1.0\"?>\n");
        rq.append("<OBZ_HotelShoppingRQ xmlns=\"http://www.orbitz.com/OBZ/xml\" ");
        if (!GenericUtil.isEmpty(headerParams.get("checkin"))) {
            rq.append("checkIn=\"").append(escapeXml(headerParams.get("checkin")));
            if (!GenericUtil.isEmpty(headerParams.get("checkout"))) {
                rq.append("\" checkOut=\"").append(escapeXml(headerParams.get("checkout")));
                if (!GenericUtil.isEmpty(headerParams.get("adults"))) {
                    rq.append("\" adults=\"").append(escapeXml(headerParams.get("adults")));
                    if (!GenericUtil.isEmpty(headerParams.get("rooms"))) {
                        rq.append("\" numberOfRooms=\"").append(escapeXml(headerParams.get("rooms")));
                        rq.append("\" storeFront=\"ORB\">\n");
                        if(orbitzids != null && orbitzids.size() > 0){
                            // The raw Iterator returns Object, which escapeXml accepts and turns
                            // into text with String.valueOf.
                            for (Iterator i = orbitzids.iterator(); i.hasNext(); ) {
                                rq.append("<HotelIdentifier>");
                                rq.append(escapeXml(i.next()));
                                rq.append("</HotelIdentifier>\n");
                            }
                        } else if (!GenericUtil.isEmpty(market)) {
                            rq.append("<market marketSearchKeyword=\"");
                            rq.append(escapeXml(market));
                            rq.append("\"></market>\n");
                        } else {
                            logger.error("OrbitzHotelShoppingRequest.serialize(): orbitz id list is mandatory!");
                            return null;
                        }
                        rq.append("</OBZ_HotelShoppingRQ>");
                    } else {
                        logger.error("OrbitzHotelShoppingRequest.serialize(): rooms param is mandatory!");
                        return null;
                    }
                } else {
                    logger.error("OrbitzHotelShoppingRequest.serialize(): adults param is mandatory!");
                    return null;
                }
            } else {
                logger.error("OrbitzHotelShoppingRequest.serialize(): checkout param is mandatory!");
                return null;
            }
        } else {
            logger.error("OrbitzHotelShoppingRequest.serialize(): checkin param is mandatory!");
            return null;
        }
        return rq.toString();
    }

    // escapes a value for use in XML text and attributes
    private static String escapeXml(Object value) {
        // A null value becomes the text "null".
        String s = String.valueOf(value);
        // "&" is replaced first so the entities added after it are not escaped again; e.g. "a<b"
        // gives "a&lt;b", and "&lt;" gives "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    protected static final Logger logger = LoggerFactory.getLogger(OrbitzHotelShoppingRequest.class);

}
