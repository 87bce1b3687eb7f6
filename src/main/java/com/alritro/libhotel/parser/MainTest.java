/*
 * Runs the parser on a sample response file and prints the hotel list, the first hotel's XML and
 * today's date; any exception is printed, not thrown.
 */
package com.alritro.libhotel.parser;

import com.alritro.libhotel.Hotel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainTest {
	public static void main(String[] args) {
		try {
		    System.out.println("start");
			InputStream xmlIs = new FileInputStream("doc/responseExample.parser");

			HotelShoppingParser p = new HotelShoppingParser(xmlIs);

			ArrayList<Hotel> hotels = p.parse();
			
		    System.out.println(hotels);
		    // Throws IndexOutOfBoundsException if the file yields no hotels.
		    System.out.println(hotels.get(0).toXml());
			
		    Date d = new Date();
		    d.setTime(System.currentTimeMillis());
		    System.out.println(new SimpleDateFormat("yyyy-MM-dd").format(d));
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

}
