package com.alritro.libhotel;

import java.time.LocalDate;
import java.util.LinkedList;

public class DateRange {

    /**
     * Every date from from to to, both included, ascending, as yyyy-MM-dd strings
     * (Hotel.mapDateFormat); empty when to is before from.
     */
    public static LinkedList<String> range(String from, String to) {
        LinkedList<String> dates = new LinkedList<String>();
        LocalDate last = LocalDate.parse(to);
        for (LocalDate d = LocalDate.parse(from); !d.isAfter(last); d = d.plusDays(1)) {
            dates.add(d.toString());
        }
        return dates;
    }
}
