/*
 * Two static helpers: isEmpty treats null and the empty string alike, and logException writes an
 * exception with its stack trace to this class's error log.
 */
package com.alritro.libhotel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    /**
     * Logs the exception with its stack trace.
     */
    public static void logException(Exception e) {
        logger.error(e.toString(), e);
    }

    protected static final Logger logger = LoggerFactory.getLogger(GenericUtil.class);
}
