/*
 * Holds one hotel's identity (vastid, source, sourceid, optional market and rank) and a
 * date-sorted map of per-day availability and rate. It converts the hotel to and from JSON and
 * writes it as XML. Day keys are yyyy-MM-dd strings in a TreeMap, so string order is date order;
 * toXml and getPolisherFormattedUnavailability depend on that. mtime is milliseconds in memory and
 * whole seconds as a string in JSON, converted by secToTs and tsToSec. Day data made with the
 * newObject flag also stamps the owning hotel's mtime. merge builds a new hotel from two with the
 * same vastid, and the child's days override the parent's.
 */
package com.alritro.libhotel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hotel {
    /**
     * Blank hotel that merge fills in: vastid "unknown", an empty day map and mtime set to now.
     * source stays null, so it must be set before toJSON or toJSONbyHand, which call
     * source.serialize().
     */
    public Hotel() {
        vastid = "unknown";
        dailyData = new TreeMap<String, RealTimeHotelData>();
        updatemtime();
    }

    /**
     * Parses the text with org.json, which throws JSONException on malformed text; the JSONObject
     * constructor then throws it for a missing required key.
     */
    public Hotel(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * Non-static so a constructor can write the enclosing Hotel's mtime.
     */
    protected class RealTimeHotelData {
        public boolean available;
        public String rate = "";
        /**
         * Milliseconds; 0 means no refresh time, and the JSON writers leave it out.
         */
        public long refreshed;

        /**
         * With newObject true, refreshed and the hotel's mtime get the same current time. A null
         * avail leaves false and a null rateText leaves "".
         */
        public RealTimeHotelData(Boolean avail, String rateText, boolean newObject) {
            if (newObject) {
                // set mtime only for fresh data we just created
                refreshed = Hotel.this.mtime = System.currentTimeMillis();
            }
            if (avail != null) {
                available = avail;
            }
            if (rateText != null) {
                rate = rateText;
            }
        }

        /**
         * refreshed stays 0 and the hotel's mtime is untouched.
         */
        public RealTimeHotelData(Boolean avail, String rateText) {
            this(avail, rateText, false);
        }

        /**
         * Used when loading JSON: it never touches the hotel's mtime, so loading days cannot
         * overwrite the loaded hotel time, and an mtime of 0 leaves refreshed at 0.
         */
        public RealTimeHotelData(Boolean avail, String rateText, long mtime) {
            if (avail != null) {
                available = avail;
            }
            if (rateText != null) {
                rate = rateText;
            }
            if(mtime != 0){
                refreshed = mtime;
            }
        }

        public String toString() {
            return "available: " + available + ", rate: " + rate;
        }
    }

    /**
     * Lists the dates DateRange.range gives for the first and last stored day that have no entry
     * or an unavailable one. An empty dailyData makes firstKey throw NoSuchElementException.
     */
    public String getPolisherFormattedUnavailability() {
        // Only available days are collected; every other date in the range stays in the result.
        Set<String> availableDates = new TreeSet<String>();
        for (String date : dailyData.keySet()) {
            if (dailyData.get(date).available) {
                availableDates.add(date);
            }
        }
        LinkedList<String> dateRange = DateRange.range(dailyData.firstKey(), dailyData.lastKey());
        dateRange.removeAll(availableDates);
        StringBuffer sb = new StringBuffer();
        sb.append("unavailable:");
        for(String s : dateRange){
            sb.append(s).append(", ");
        }
        // Drops the trailing ", ", e.g. "unavailable:a, b, " becomes "unavailable:a, b"; a bare
        // "unavailable:" is left as is.
        if(!sb.toString().equals("unavailable:")){
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.toString();
    }

    /**
     * vastid, source, sourceid and mtime are required: getString throws JSONException when any of
     * them is missing. market, rank and dailydata are optional.
     */
    public Hotel(JSONObject jo) throws JSONException {
        vastid = jo.getString("vastid");
        dailyData = new TreeMap<String, RealTimeHotelData>();
        // This mtime is a placeholder that the JSON mtime replaces a few lines below.
        updatemtime();
        source = HotelSource.deserialize(jo.getString("source"));
        sourceid = jo.getString("sourceid");
        if (jo.has("market"))
            market = jo.getString("market");
        if (jo.has("rank"))
            rank = Integer.parseInt(jo.getString("rank"));
        // Seconds to milliseconds, e.g. "1200000000" gives 1200000000000.
        mtime = secToTs(jo.getString("mtime"));
        if (jo.has("dailydata")) {
            JSONObject dd = jo.getJSONObject("dailydata");
            Iterator<String> i = dd.keys();
            while (i.hasNext()) {
                String date = i.next();
                JSONObject oneday = dd.getJSONObject(date);
                String available = null;
                if (oneday.has("available")) {
                    available = oneday.getString("available");
                }
                Boolean avail = null;
                if (available != null) {
                    // Only the exact strings "yes" and "no" count. Anything else, such as "Yes",
                    // leaves avail null, and the entry then stores false.
                    if (available.equals("no")) {
                        avail = false;
                    } else if (available.equals("yes")) {
                        avail = true;
                    }
                }
                String rate = null;
                if (oneday.has("rate")) {
                    rate = oneday.getString("rate");
                }
                long mtime = 0;
                if (oneday.has("mtime")) {
                    mtime = secToTs(oneday.getString("mtime"));
                }
                // A day with neither a recognised availability nor a rate is dropped.
                if (rate != null || avail != null) {
                    RealTimeHotelData rtdata = new RealTimeHotelData(avail, rate, mtime);
                    putRealTimeData(date, rtdata);
                }
            }
        }
        // test what we just created
        assert jo.getLong("mtime") == mtime / 1000L : jo.getString("mtime") + " differs from " + mtime;
        // Both assertions run only when the JVM enables assertions; mtime is 0 here only if the
        // JSON gave "0".
        assert mtime != 0 : "fromJSON: mtime is null, JSONObject contained: " + jo.getString("mtime");
    }

    public void updatemtime() {
        mtime = System.currentTimeMillis();
    }

    /**
     * Returns a new map and does not store it in dailyData. E.g. dates [d1,d2,d3] with rates
     * ["100","120"] gives d1→"100" and d2→"120". Non-empty rates must have at least dates.size()-1
     * elements, or ArrayIndexOutOfBoundsException is thrown. Each entry stamps the hotel's mtime
     * with the current time.
     */
    public TreeMap<String, RealTimeHotelData> packData(LinkedList<String> dates, boolean available, String[] rates) {
        // the last date gets no entry of its own
        TreeMap<String, RealTimeHotelData> data = new TreeMap<String, RealTimeHotelData>();
        for (int i = 0; i < dates.size() - 1; i++) {
            String r = null;
            // Null or empty rates give every day the default rate "".
            if (rates != null && rates.length > 0) {
                r = rates[i];
            }
            RealTimeHotelData rtd = new RealTimeHotelData(available, r, true);
            data.put(dates.get(i), rtd);
        }
        return data;
    }

    /**
     * Replaces any entry for the date and returns the previous one, or null.
     */
    RealTimeHotelData putRealTimeData(String date, RealTimeHotelData data) {
        return dailyData.put(date, data);
    }

    RealTimeHotelData getRealTimeData(String date) {
        return dailyData.get(date);
    }

    /**
     * Integer division drops the milliseconds, e.g. 1200000000999 gives "1200000000".
     */
    public static String tsToSec(long ts) {
        return "" + ts / 1000L;
    }

    /**
     * Throws NumberFormatException for non-numeric text.
     */
    public static long secToTs(String sec) {
        return Long.parseLong(sec) * 1000;
    }

    public String toString() {
        return this.toJSON();
    }
    
    public void setSourceFromString(String s) {
        source = HotelSource.deserialize(s);
    }

    public String toJSON() {
        return this.toJSONbyStringer();
    }

    public String toJSONbyStringer() {
        JSONStringer js = new JSONStringer();
        try
        {
            js.object();
            js.key("vastid").value(vastid);
            js.key("source").value(source.serialize());
            js.key("sourceid").value(sourceid);
            // market is written only when non-empty. rank is written only when non-null and
            // non-zero, as text, which the JSON constructor parses back.
            if (!GenericUtil.isEmpty(market)) {
                js.key("market").value(market);
            }
            if (rank != null && !rank.equals(0)) {
                js.key("rank").value(rank.toString());
            }
            if (dailyData != null && dailyData.size() > 0) {
                js.key("dailydata").object();
                for (String date : dailyData.keySet()) {
                    js.key(date).object();
                    // available is a primitive boolean, so avail is never null here and
                    // "available" is always written.
                    Boolean avail = getRealTimeData(date).available;
                    String rate = getRealTimeData(date).rate;
                    long refreshed = getRealTimeData(date).refreshed;
                    if (avail != null) {
                        if (!avail) {
                            js.key("available").value("no");
                        } else {
                            js.key("available").value("yes");
                        }
                    }
                    if (rate != null) {
                        js.key("rate").value(rate);
                    }
                    // A 0 refresh time is omitted, so the day reloads with refreshed 0.
                    if(refreshed != 0) {
                        js.key("mtime").value(tsToSec(refreshed));
                    }
                    js.endObject();
                }
                js.endObject();
            }
            // A hotel with mtime 0 gets no "mtime" key, and the JSON constructor cannot reload
            // that output because it requires the key.
            if(mtime != 0) {
                js.key("mtime").value(tsToSec(mtime));
            }
            js.endObject();
        } catch (JSONException e) {
            GenericUtil.logException(e);
        }
        return js.toString();
    }

    /**
     * Same layout as toJSONbyStringer but without market or rank; values are concatenated straight
     * into the text.
     */
    public String toJSONbyHand() {
        StringBuilder jb = new StringBuilder();
        jb.append("{");
        jb.append("\"vastid\":\"").append(vastid).append("\",");
        jb.append("\"source\":\"").append(source.serialize()).append("\",");
        jb.append("\"sourceid\":\"").append(sourceid).append("\"");
        if (dailyData != null && dailyData.size() > 0) {
            jb.append(",\"dailydata\":{");
            Iterator<String> i = dailyData.keySet().iterator();
            while (i.hasNext()) {
                String date = i.next();
                jb.append("\"").append(date).append("\":{");
                Boolean avail = getRealTimeData(date).available;
                String rate = getRealTimeData(date).rate;
                long refreshed = getRealTimeData(date).refreshed;
                // The commas depend on which later keys follow. With the default rate "" and
                // refreshed 0, a day comes out as {"available":"no","rate":""}.
                if (avail != null) {
                    if (!avail) {
                        jb.append("\"available\":\"no\"");
                    } else {
                        jb.append("\"available\":\"yes\"");
                    }
                    if (rate != null || refreshed != 0) {
                        jb.append(",");
                    }
                }
                if (rate != null) {
                    jb.append("\"rate\":\"");
                    jb.append(rate);
                    jb.append("\"");
                    if(refreshed != 0) {
                        jb.append(",");
                    }
                }
                if(refreshed != 0) {
                    jb.append("\"mtime\":\"");
                    jb.append(tsToSec(refreshed));
                    jb.append("\"");
                }
                jb.append("}");
                // A comma separates days only when another day follows.
                if (i.hasNext()) {
                    jb.append(",");
                }
            }
            jb.append("}");
        }
        if(mtime != 0){
            jb.append(",\"mtime\":\"").append(tsToSec(mtime)).append("\"");
        }
        jb.append("}");
        return jb.toString();
    }

    /**
     * merges two Hotel objects: takes the real-time data of all days in parent,
     * then adds the data of all days in child, replacing parent's data for the same day.
     */
    public static Hotel merge(Hotel child, Hotel parent) {
        // Returns parent unchanged when child is null or is the same object, and returns null when
        // parent is null, even if child is not.
        if (child == null || child == parent || parent == null) {
            return parent;
        }
        // Checked only when assertions are enabled.
        assert parent.vastid.equals(child.vastid);
        // The inputs are not modified. Only vastid, sourceid, source and the day entries are
        // carried over; market and rank stay null.
        Hotel h = new Hotel();
        h.vastid = parent.vastid;
        // keep non-null strings only
        if (parent.sourceid == null) {
            h.sourceid = child.sourceid;
        } else {
            h.sourceid = parent.sourceid;
        }
        if (parent.source == null) {
            h.source = child.source;
        } else {
            h.source = parent.source;
        }

        if (parent.dailyData != null) {
            for (Iterator<String> i = parent.dailyData.keySet().iterator(); i.hasNext();) {
                String date = i.next();
                // Entries are put by reference, so the merged hotel shares RealTimeHotelData
                // objects with its inputs.
                h.putRealTimeData(date, parent.getRealTimeData(date));
            }
        }

        if (child.dailyData != null) {
            for (Iterator<String> i = child.dailyData.keySet().iterator(); i.hasNext();) {
                String date = i.next();
                RealTimeHotelData rthd = child.getRealTimeData(date);
                // A null child entry does not erase the parent's entry for that date.
                if (rthd != null && date != null) {
                    h.putRealTimeData(date, rthd);
                }
            }
        }

        // The result's mtime is the merge time, not either input's.
        h.updatemtime();
        return h;
    }

    /**
     * Returns XML payload for the given hotel, one rate element per day:
     * {code}
     * <Hotel success="true" source="ORBITZ" sourceid="...">
     * <rate date="2008-01-15" refreshed="..." currency="$" availability="u">150</rate>
     * </Hotel>
     * {code}
     * Availability is 'a' (available), 'u' (unavailable) or 'p' (past date).
     * @param from string date to start from (yyyy-MM-dd); the range applies only if both dates are non-empty
     * @param to string date to finish to (yyyy-MM-dd)
     * @return string XML payload
     */
    public String toXml(String from, String to) throws ParseException {
        StringBuilder xml = new StringBuilder();
        // The head is built apart from the rates so success can be set to "false" when no rate is
        // written.
        StringBuilder head = new StringBuilder();
        head.append("<Hotel success=\"true\" source=\"").append(source).append("\" sourceid=\"").append(sourceid).append("\">\n");
        DateFormat df = new SimpleDateFormat(mapDateFormat);
        Date dateFrom = null;
        Date dateTo = null;
        // Formatting then parsing truncates now to midnight of today in the default time zone.
        Date today = df.parse(df.format(new Date()));
        // from and to must be non-null; "" for either one disables the filter. E.g.
        // ("2008-01-15","") writes every day.
        boolean fromTo = (!from.equals("") && !to.equals(""));
        if (fromTo) {
            dateFrom = df.parse(from);
            dateTo = df.parse(to);
        }
        for (String date : dailyData.keySet()) {
            RealTimeHotelData rtd = dailyData.get(date);
            // A key not in yyyy-MM-dd form throws ParseException.
            Date d = df.parse(date);
            if (fromTo) {
                // Both ends are inclusive. break is correct because the keys come in date order,
                // so no later key can fall back in range.
                if (d.before(dateFrom)) {
                    continue;
                } else if (d.after(dateTo)) {
                    break;
                }
            }
            char availability = 'p';
            // Each key parses to midnight of its date and is compared against the start of today,
            // so only earlier dates get 'p'.
            if (!d.before(today)) {
                // dates in the past keep 'p'
                availability = (rtd.available ? 'a' : 'u');
            }
            // refreshed is written in milliseconds, and the rate text as stored.
            xml.append("<rate date=\"").append(date).append("\" refreshed=\"").append(rtd.refreshed);
            xml.append("\" currency=\"$\" availability=\"").append(availability);
            xml.append("\">").append(rtd.rate).append("</rate>\n");
        }
        String tail = "</Hotel>";
        // An empty map, or a range that matches no day, gives success="false".
        if (xml.length() == 0) {
            return head.toString().replace("true", "false") + xml.toString() + tail;
        } else {
            return head.toString() + xml.toString() + tail;
        }
    }

    /**
     * Writes every stored day with no date filter.
     */
    public String toXml() throws ParseException {
        return this.toXml("", "");
    }

    /**
     * Equality uses vastid only and needs the exact same class, so a subclass instance never
     * equals a Hotel.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        // object must be a hotel first, after all
        Hotel node = (Hotel) obj;
        return vastid.equals(node.vastid) && vastid.equals(node.vastid);
    }

    /**
     * Gives 31 + vastid.hashCode(), or 1 for a null vastid, which stays consistent with equality
     * by vastid.
     */
    public int hashCode() {
        int hash = 1;
        if (vastid != null) {
            hash = hash * 31 + vastid.hashCode();
        }
        return hash;
    }
    
    public String vastid = null;
    public HotelSource source = null;
    public String sourceid = null;
    public String market = null;
    public Integer rank = null;
    /**
     * Milliseconds since the epoch.
     */
    public long mtime;
    /**
     * Keys are yyyy-MM-dd dates, kept sorted by the TreeMap.
     */
    public TreeMap<String,RealTimeHotelData> dailyData;

    public static final String mtimeFormat = "yyyy-MM-dd hh:mm:ss z";
    
    /**
     * toXml uses this pattern to parse day keys and range bounds and to truncate today.
     */
    public static final String mapDateFormat = "yyyy-MM-dd";

    protected static final Logger logger = LoggerFactory.getLogger(Hotel.class);
}
