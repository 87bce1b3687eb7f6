/*
 * Uploads a file of hotel records to a cache server over HTTP, one record per line. main creates
 * an instance and calls start, which runs initialize. initialize parses the command line, requires
 * both -input and -server, and passes them to process. process turns each line into a Hotel only
 * to read its sourceid, which becomes the cache key, and posts the raw line as the request body.
 * Every failure surfaces as HotelFeedCacheUploaderException, which start logs before exiting with
 * status 1.
 */
package com.alritro;

import com.alritro.libhotel.GenericUtil;
import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.OrbitzResponse;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotelFeedCacheUploader {
	protected CommandLine cmd = null;
	protected Options options = new Options();
	protected static final Logger logger = LoggerFactory.getLogger(HotelFetch.class.getName());

	/**
	 * Every POST that process sends goes through this one client and its connection manager.
	 */
	HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());


	public static void main(String[] args) {
		HotelFeedCacheUploader app = new HotelFeedCacheUploader();
		app.start(args);
	}
	
	public void start(String[] args) {
		try {
			initialize(args);
		} catch (HotelFeedCacheUploaderException e) {
			logger.error("Failed to initialize application.");
			GenericUtil.logException(e);
			System.exit(1);
		}
	}
	
	public void initialize(String[] args) throws HotelFeedCacheUploaderException {
		// parse command line parameters
		cmd = parseArgs(args);
		
		// check required params
		if(!cmd.hasOption("input")) {
			throw new HotelFeedCacheUploaderException ("No 'input' param");
		}
		
		if(!cmd.hasOption("server")) {
			throw new HotelFeedCacheUploaderException ("No 'server' param");
		}
		
		// process
		process(cmd.getOptionValue("input"), cmd.getOptionValue("server"));
	}
	
	/**
	 * Both options are added to the shared options field before parsing, so usage can print them.
	 * A parse error is rethrown as the application's exception without the original cause.
	 */
	protected CommandLine parseArgs(String[] args) throws HotelFeedCacheUploaderException {
		CommandLineParser parser = new PosixParser();
			
		this.options.addOption("input", true, "input file");
		this.options.addOption("server", true, "server string (host:port)");
		
		try {
			this.cmd = parser.parse(options, args);
		} catch (ParseException e) {
			throw new HotelFeedCacheUploaderException ("Failed to command line parameters");
		}
		
		return this.cmd;
	}

	
	protected void process(String input, String server) throws HotelFeedCacheUploaderException {
		BufferedReader fi = null;
		OrbitzResponse response = null;

		try {
			fi = new BufferedReader(new FileReader(input));
			
			String line;
			while ((line = fi.readLine()) != null) {
				// Construct data
			    Hotel hotel = new Hotel(line);

			    // Send data
				StringBuilder url = new StringBuilder();
				// The server value is inserted as given, so it must be host:port with no scheme. A
				// sourceid of 42 gives the query key=42&handler=orbitz&method=put.
				url.append("http://").append(server).append("/cache?").
					append("key=").append(hotel.sourceid).append("&").append("handler=orbitz&method=put");
				PostMethod post = new PostMethod(url.toString());
				post.setRequestBody(line);
				// Requests run one after another, and the loop goes on whatever status the server
				// returns; only an exception ends it.
				this.httpClient.executeMethod(post);
			    System.out.println("result: " + post.getResponseBodyAsString());
			}
		} catch (FileNotFoundException e) {
			GenericUtil.logException(e);
			throw new HotelFeedCacheUploaderException (e.getMessage());
		} catch (IOException e) {
			GenericUtil.logException(e);
			throw new HotelFeedCacheUploaderException (e.getMessage());
		} catch (Exception e) {
			GenericUtil.logException(e);
			logger.error("Orbitz response parser exception " + e + "! Passed InputStream: " + (response != null ? response.body.toString() : null));
			throw new HotelFeedCacheUploaderException (e.getMessage());
		} finally {
			// The reader is closed even after a failure. An error while closing replaces any
			// exception already being thrown.
			if (fi != null) {
				try {
					fi.close();
					fi = null;
				} catch (IOException e) {
					throw new HotelFeedCacheUploaderException ("Failed to close: " + input);
				}
			}
		}
	}
	
	protected void usage() {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("./bin/voidbase.sh", this.options);
		
		System.exit(1);	
	}
}
