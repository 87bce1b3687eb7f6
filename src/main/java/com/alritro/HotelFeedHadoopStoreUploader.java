/*
 * Streams a file of hotel records to a server over a raw TCP socket, one record per line. Control
 * runs from main to start, then initialize and parseArgs, and then process, with -input and
 * -server both required. process first splits the server string, then opens the socket, and only
 * then opens the input file. Each line is sent as a PUT command keyed by the Hotel's sourceid, and
 * it must be answered by one reply line before the next line is sent. Every failure becomes
 * HotelFeedHadoopStoreUploaderException; start logs it and exits with status 1.
 */
package com.alritro;

import com.alritro.libhotel.GenericUtil;
import com.alritro.libhotel.Hotel;
import com.alritro.libhotel.OrbitzResponse;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotelFeedHadoopStoreUploader {
	protected CommandLine cmd = null;
	protected Options options = new Options();
	protected static final Logger logger = LoggerFactory.getLogger(HotelFetch.class.getName());

	public static void main(String[] args) {
		HotelFeedHadoopStoreUploader app = new HotelFeedHadoopStoreUploader();
		app.start(args);
	}
	
	public void start(String[] args) {
		try {
			initialize(args);
		} catch (HotelFeedHadoopStoreUploaderException e) {
			logger.error("Failed to initialize application.");
			GenericUtil.logException(e);
			System.exit(1);
		}
	}
	
	public void initialize(String[] args) throws HotelFeedHadoopStoreUploaderException {
		// parse command line parameters
		cmd = parseArgs(args);
		
		// check required params
		if(!cmd.hasOption("input")) {
			throw new HotelFeedHadoopStoreUploaderException ("No 'input' param");
		}
		
		if(!cmd.hasOption("server")) {
			throw new HotelFeedHadoopStoreUploaderException ("No 'server' param");
		}
		
		// process
		process(cmd.getOptionValue("input"), cmd.getOptionValue("server"));
	}
	
	/**
	 * Registers both options on the shared options field, then stores the parsed result in cmd and
	 * also returns it.
	 */
	protected CommandLine parseArgs(String[] args) throws HotelFeedHadoopStoreUploaderException {
		CommandLineParser parser = new PosixParser();
			
		this.options.addOption("input", true, "input file");
		this.options.addOption("server", true, "server string (host:port)");
		
		try {
			this.cmd = parser.parse(options, args);
		} catch (ParseException e) {
			throw new HotelFeedHadoopStoreUploaderException ("Failed to command line parameters");
		}
		
		return this.cmd;
	}

	
	protected void process(String input, String server) throws HotelFeedHadoopStoreUploaderException {
		Integer count = 0;
		Socket socket = null;
		PrintWriter out = null;
		BufferedReader si = null;
		BufferedReader fi = null;
		OrbitzResponse response = null;

		// The string must split into exactly two parts. localhost:9000 gives host localhost and
		// port 9000, while a:b:c or a bare host is rejected.
		String[] hostAndPort = server.split(":");
		if (hostAndPort.length != 2) {
			throw new HotelFeedHadoopStoreUploaderException ("Bad server string (host:port): " + server);
		}
		
		String host;
		Integer port;
		try {
			host = hostAndPort[0];
			// A non-numeric port such as host:abc fails here, and the error reports the text after
			// the colon.
			port = Integer.parseInt(hostAndPort[1]);
		} catch (NumberFormatException e) {
			throw new HotelFeedHadoopStoreUploaderException ("Failed to parse port: " + hostAndPort[1]);
		}
		
	    try {
			socket = new Socket(host, port.intValue());
			// Autoflush is on, so each println reaches the socket at once. The reply read that
			// follows depends on this, because the server cannot answer a record that was never
			// sent.
			out = new PrintWriter(socket.getOutputStream(), true);
			si = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    } catch (UnknownHostException e) {
	    	throw new HotelFeedHadoopStoreUploaderException ("Don't know about host: " + host);
	    } catch (IOException e) {
	    	throw new HotelFeedHadoopStoreUploaderException ("Couldn't open connection to: " + host);
	    }
	    
		try {
			fi = new BufferedReader(new FileReader(input));
			
			String line;
			while ((line = fi.readLine()) != null) {
				// Construct data
			    Hotel hotel = new Hotel(line);

			    // Send data as a tab-separated PUT command, one per line
	    		StringBuilder msg = new StringBuilder();
				// The raw line follows the sourceid unchanged; for example, PUT, a tab, 42, a tab
				// and then the full input line.
				msg.append("PUT").append("\t").append(hotel.sourceid).append("\t").append(line);
				try {
					out.println(msg.toString());
					// wait for the server's reply line before sending the next record; a failed
					// write or no reply means the server has closed the connection
					if (out.checkError() || si.readLine() == null) {
						throw new IOException ("Connection closed by server");
					}
				} catch (IOException e) {
					throw new HotelFeedHadoopStoreUploaderException ("Failed to read from socket");
				}
				count++;
				// Progress is logged after records 1000, 2000 and so on, and counts only records
				// the server answered.
				if (count % 1000 == 0) {
					logger.info ("Processed " + count + " lines so far...");
				}
			}
			logger.info ("Processed " + count + " lines in total.");
		} catch (FileNotFoundException e) {
			throw new HotelFeedHadoopStoreUploaderException (e.getMessage());
		} catch (IOException e) {
			throw new HotelFeedHadoopStoreUploaderException (e.getMessage());
		} catch (Exception e) {
			logger.error("Orbitz response parser exception " + e + "! Passed InputStream: " + (response != null ? response.body.toString() : null));
			throw new HotelFeedHadoopStoreUploaderException (e.getMessage());
		} finally {
			// The input file is closed first, then the writer, the reader and the socket, in that
			// order. A close error on the socket streams also reports the input path.
			if (fi != null) {
				try {
					fi.close();
					fi = null;
				} catch (IOException e) {
					throw new HotelFeedHadoopStoreUploaderException ("Failed to close: " + input);
				}
			}
			try {
				if (out != null) {out.close();out = null;}
				if (si != null) {si.close();si = null;}
				if (socket != null) {socket.close();socket = null;}
			} catch (IOException e) {
			    throw new HotelFeedHadoopStoreUploaderException ("Failed to close: " + input);
			}
		}
	}
	
	protected void usage() {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("./bin/voidbase.sh", this.options);
		
		System.exit(1);	
	}
}
