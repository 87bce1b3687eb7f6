/*
 * Maps sources to and from lowercase text: deserialize matches "orbitz" in any letter case and
 * turns null or any other text into UNKNOWN, and serialize lowercases the constant name, so both
 * constants read back as themselves.
 */
package com.alritro.libhotel;

import java.util.Locale;

public enum HotelSource {

    ORBITZ, UNKNOWN;

    public static HotelSource deserialize(String source) {
        if (source == null) {
            return UNKNOWN;
        }
        if (source.toLowerCase(Locale.ROOT).equals("orbitz")) {
            return ORBITZ;
        }
        return UNKNOWN;
    }
    
    public static HotelSource defaultSource() {
        return ORBITZ;
    }

    public String serialize() {
        return this.toString().toLowerCase(Locale.ROOT);
    }

}
