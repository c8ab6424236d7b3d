/*
 * Buffers network traffic records (type, key, byte count, millisecond time) in memory and appends
 * them to a log file in batches. The public methods are synchronized on the instance, so threads
 * do not interleave on the pending list or the file; log writes once ten records are pending, and
 * flush writes any that remain.
 */
package com.sollenex.android.client.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

public class NetCounter {
	public static final int CACHE_SIZE = 10;
	public static final String DEFAULT_FILE = "default_net_count.log";
	public List<NetLog> dataList = new LinkedList<>();

	private File logFile;

	public NetCounter(File logFile) {
		this.logFile = logFile;
	}

	public synchronized void flush() {
		writeToFile(dataList);
	}

	public synchronized void log(String type, String key, int size) {
		dataList.add(new NetLog(type, key, size, System.currentTimeMillis()));

		if (dataList.size() >= CACHE_SIZE) {
			writeToFile(dataList);
		}
	}

	public synchronized void log(String type, String key, int size, long time) {
		dataList.add(new NetLog(type, key, size, time));

		if (dataList.size() >= CACHE_SIZE) {
			writeToFile(dataList);
		}
	}

	private void writeToFile(List<NetLog> dataList) {

		// The file is opened in append mode for each batch, and the finally block empties the list
		// even when writing fails, so a failed batch is dropped rather than retried.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(logFile,
							true), "UTF-8"))) {

			for (NetLog log : dataList) {
				// Each line holds type, key, size, then the timestamp as yyyy-MM-dd HH:mm:ss.SSS
				// in the default zone; %4$ reuses the fourth argument three times.
				bw.write(String.format("%s %s %d %4$tF %4$tT.%4$tL\n",
						log.type, log.name, log.size, log.timestamp));
			}
			bw.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dataList.clear();
		}
	}

	private class NetLog {
		public String type, name;
		public int size;
		public long timestamp; // milliseconds

		public NetLog(String type, String name, int size, long timestamp) {
			this.type = type;
			this.name = name;
			this.size = size;
			this.timestamp = timestamp;
		}
	}
}
