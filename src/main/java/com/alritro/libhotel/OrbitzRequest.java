/*
 * Holds a target URL and ordered form parameters that start with username and password entries.
 * getParams turns them into a NameValuePair array in insertion order, which the LinkedHashMap
 * keeps.
 */
package com.alritro.libhotel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.commons.httpclient.NameValuePair;

public class OrbitzRequest {

    public HashMap<String, String> params = null;
    String url = null;

    public OrbitzRequest(String u) {
        params = new LinkedHashMap<String, String>();
        url = u;
        params.put("username", "USERNAME_PLACEHOLDER");
        params.put("password", "PASSWORD_PLACEHOLDER");
    }

    public NameValuePair[] getParams() {
        NameValuePair[] nvp = new NameValuePair[params.size()];
        int i = 0;
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            nvp[i++] = new NameValuePair(key, params.get(key));
        }
        return nvp;
    }

}
