package com.alritro;

import com.alritro.libhotel.GenericUtil;
import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.OrbitzHotelShoppingRequest;
import com.alritro.libhotel.OrbitzHttpClient;
import com.alritro.libhotel.OrbitzResponse;
import com.alritro.libhotel.parser.HotelShoppingParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line tool that reads Orbitz hotel IDs from an input file and requests shopping data for
 * them in batches of 100. It writes one JSON hotel per line to the output file.
 */
public class HotelFetch {
	protected CommandLine cmd = null;
	protected Options options = new Options();
	protected static final Logger logger = LoggerFactory.getLogger(HotelFetch.class.getName());

	public static void main(String[] args) {
		HotelFetch app = new HotelFetch();
		app.start(args);
	}
	
	public void start(String[] args) {
		try {
			initialize(args);
		} catch (HotelFetchException e) {
			logger.error("Failed to initialize application.");
			GenericUtil.logException(e);
			System.exit(1);
		}
	}
	
	public void initialize(String[] args) throws HotelFetchException {
		// parse command line parameters
		cmd = parseArgs(args);
		
		// check required params
		if(!cmd.hasOption("input")) {
			throw new HotelFetchException ("No 'input' param");
		}
		
		if(!cmd.hasOption("output")) {
			throw new HotelFetchException ("No 'output' param");
		}
		
		// process
		process(cmd.getOptionValue("input"), cmd.getOptionValue("output"));
	}
	
	protected CommandLine parseArgs(String[] args) throws HotelFetchException {
		CommandLineParser parser = new PosixParser();
			
		this.options.addOption("input", true, "input file");
		this.options.addOption("output", true, "output file");
		
		try {
			this.cmd = parser.parse(options, args);
		} catch (ParseException e) {
			throw new HotelFetchException ("Failed to command line parameters");
		}
		
		return this.cmd;
	}

	protected void process(String input, String output) throws HotelFetchException {
		Integer count = 0;
		BufferedReader fi = null;
		BufferedWriter fo = null;
		OrbitzHttpClient client = null;
		OrbitzResponse response = null;
		HotelShoppingParser parser = null;
		
		ArrayList<Hotel> freshHotels = null;
		List<String> orbitzids = new LinkedList<String>();

		try {
			fi = new BufferedReader(new FileReader(input));
			fo = new BufferedWriter(new FileWriter(output));
			
			String line = fi.readLine();
			while (line != null) {
				// input lines are tab-separated; the second column is the Orbitz hotel ID
				String[] pair = line.trim().split("\t");
				// A line with fewer than two tab-separated columns throws here. The generic
				// handler below catches it, stops processing and reports the failure.
				orbitzids.add(pair[1]);
				count++;
				line = fi.readLine();
				// A request is sent each time the line count reaches a multiple of 100, that is
				// after lines 100, 200, 300 and so on, and after the last line for the IDs left.
				if (count % 100 == 0 || line == null) {
					// endpoint URL, set with -Dorbitz.url
					OrbitzHotelShoppingRequest rq = new OrbitzHotelShoppingRequest(System.getProperty("orbitz.url", "https://osa.orbitz.com/osa/package/OSAServlet2_0"));
	
					// the previous batch's reply has been read, so its connection is released
					if (client != null) {
						client.releaseConnection();
					}
					client = new OrbitzHttpClient();
					
					// The stay dates are fixed, so every batch queries the same date range.
					response = client.execute(rq.serializeFromParams("2009-10-10", "2009-11-09",
								"1", "1", orbitzids));
					
					parser = new HotelShoppingParser(response.body);
					
					//freshHotels is an arraylist
					freshHotels = parser.parse();
					
					if (freshHotels != null && freshHotels.size() > 0) {
						logger.info("Iterating through hotels collection...");
						
						for (Hotel newdata: freshHotels) {
							fo.write(newdata.toJSON().trim());
							fo.newLine();
							logger.info("Written " + count + " hotels so far.");
						}
					}
					// Cleared after each request so the next batch carries only the next 100 IDs.
					orbitzids.clear();
				}
			}
		} catch (FileNotFoundException e) {
			GenericUtil.logException(e);
			throw new HotelFetchException (e.getMessage());
		} catch (IOException e) {
			GenericUtil.logException(e);
			throw new HotelFetchException (e.getMessage());
		} catch (Exception e) {
			GenericUtil.logException(e);
			logger.error("Orbitz response parser exception " + e + "! Passed InputStream: " + (response != null ? response.body.toString() : null));
			throw new HotelFetchException (e.getMessage());
		} finally {
			// The last batch's HTTP connection is released before the files are closed.
			if (client != null) {
				client.releaseConnection();
			}
			if (fi != null) {
				try {
					fi.close();
					fi = null;
				} catch (IOException e) {
					throw new HotelFetchException ("Failed to close: " + input);
				}
			}
			if (fo != null) {
				try {
					fo.close();
					fo = null;
				} catch (IOException e) {
					throw new HotelFetchException ("Failed to close: " + output);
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
