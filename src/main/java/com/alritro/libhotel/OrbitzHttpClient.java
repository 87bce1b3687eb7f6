/*
 * Sends an OrbitzRequest as a form-encoded POST through a commons-httpclient HttpClient with a
 * multi-threaded connection manager, and returns the body stream in an OrbitzResponse. The caller
 * reads the body, then calls releaseConnection, which frees the latest POST's connection and logs
 * the time since execute started. post and starttime are instance fields, so each execute
 * overwrites them.
 */
package com.alritro.libhotel;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbitzHttpClient {

    private HttpClient httpClient;
    PostMethod post;

    public void initialize() {
        httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
    }

    public OrbitzHttpClient() {
        initialize();
    }

    /**
     * Returns null when request is null or executeMethod throws; any HTTP status, including
     * errors, still yields a response.
     */
    public OrbitzResponse execute(OrbitzRequest request) {
        OrbitzResponse result = null;
        if (request != null) {
            logger.info("OrbitzHttpClient: executing [" + request + "]...");
            String url = request.url;
            NameValuePair[] body = request.getParams();
            post = new PostMethod(url);
            post.setRequestBody(body);
            starttime = System.currentTimeMillis(); 
            logger.info("OrbitzHttpClient: POSTing to " + url + " ...");
            try {
                httpClient.executeMethod(post);
                logger.info("OrbitzHttpClient: got HTTP response for [" + request + "], status " + post.getStatusLine());
                result = new OrbitzResponse();
                result.body = post.getResponseBodyAsStream();                
            } catch (Exception e) {
                logger.warn("OrbitzHttpClient: HTTP client exception caught... " + e);
            }
        }
        return result;
    }
    
    /**
     * Must follow an execute: post is null until the first one.
     */
    public void releaseConnection(){
        post.releaseConnection();
        long elapsedTimeMillis = System.currentTimeMillis() - starttime;
        float elapsedTimeSec = elapsedTimeMillis / 1000F;
        logger.info("OrbitzHttpClient: Query time = " + elapsedTimeSec + " seconds");
    }

    long starttime;

    protected static final Logger logger = LoggerFactory.getLogger(OrbitzHttpClient.class);
}
