/*
 * Measures this app's own network traffic in intervals and logs each interval as a
 * TrafficStatistics record. The process-wide instance from getInstance is meant to be driven by
 * start(), which takes a first counter reading and then has a TickTimer call the listener every
 * UPDATE_INTERVAL; recordTraffic closes an interval on demand. Both paths go buildRecord, then
 * saveToStore, then reset startTime, so each record covers the time since the previous one. The
 * cumulative byte counters, startTime and the reused stats object are shared across both paths.
 */
package com.tm.uone.usercenter;

import com.tm.uone.BrowserApp;
import com.tm.uone.entity.TrafficStatistics;
import com.tm.uone.log.LogManager;
import com.tm.uone.scheduler.TickListener;
import com.tm.uone.scheduler.TickTimer;
import com.tm.uone.util.BrowserUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetTrafficMonitor {
	private long startTime;
	private static NetTrafficMonitor instance;
	/**
	 * Counter totals read on each pass: buildRecord subtracts the previous reading from the new
	 * one to get one interval's usage.
	 */
	private long baseRx;
	private long baseTx;
	private long rxBytes;
	private long txBytes;

	/**
	 * Tick interval handed to TickTimer.start.
	 */
	private static final int UPDATE_INTERVAL = 60000;

	private TickListener timer = null;
	private TickTimer scheduler = null;

	/**
	 * One record object, created lazily and overwritten by every buildRecord call.
	 */
	private TrafficStatistics stats;

	private long sampleCount;
	private long sampleTotal;

	public NetTrafficMonitor() {
	}

	public static NetTrafficMonitor getInstance() {
		synchronized (NetTrafficMonitor.class) {
			if (instance == null) {
				instance = new NetTrafficMonitor();
			}
		}
		return instance;
	}
	
	/**
	 * Reading the counters here sets the baseline, so the first tick records only traffic since
	 * start(). The timer and listener are created once and reused on later calls.
	 */
	public void start() {

		startTime = System.currentTimeMillis();
		readTrafficCounters();

		if (scheduler == null) {
			scheduler = new TickTimer();
			timer = new TickListener() {

				@Override
				public void onTick(Object data) {
					String netType = BrowserUtils.getNetworkType2(BrowserApp.getAppContext());
					String networking = BrowserUtils.getExtraNetworkInfo(BrowserApp.getAppContext());
					
					buildRecord(netType, networking);
					saveToStore();
					// The next interval begins when this record is saved.
					startTime = System.currentTimeMillis();
				}

			};
		}

		scheduler.start(UPDATE_INTERVAL, timer);
	}

	public void recordTraffic(String netType, String networking) {
		
		buildRecord(netType, networking);
		saveToStore();
		startTime = System.currentTimeMillis();
	}

	/**
	 * Example: if the last reading was rx 5000 and tx 1000 and this one is rx 8000 and tx 1500,
	 * usage is 3000 received, 500 sent and 3500 in total.
	 */
	private void buildRecord(final String netType, final String networking) {

		long savedRx = rxBytes;
		long savedTx = txBytes;

		readTrafficCounters();

		long usageRx = rxBytes - savedRx;
		long usageTx = txBytes - savedTx;
		long totalUsage = usageRx + usageTx;

		if (stats == null) {
			stats = new TrafficStatistics();
		}

		stats.setStartTime(startTime);
		stats.setEndTime(System.currentTimeMillis());
		stats.setRxTraffic(usageRx);
		stats.setTxTraffic(usageTx);
		stats.setTotalTraffic(totalUsage);
		stats.setNetType(netType);
		stats.setNetworking(networking);
	}

	/**
	 * Passes the shared stats object to LogManager; the method is synchronized on this instance.
	 */
	private synchronized void saveToStore() {
		LogManager.getInstance().logTraffic(stats);
	}

	// 按本应用 uid 累加 xt_qtaguid 中非回环接口的收发字节数
	private void readTrafficCounters() {

		// Reset first because the loop only adds; if the stats file is absent, both counters stay
		// zero.
		rxBytes = 0;
		txBytes = 0;

		File qtaguidStats = new File("/proc/net/xt_qtaguid/stats");
		if (qtaguidStats.exists()) {

			Runtime runtime = Runtime.getRuntime();
			Process exec = null;
			try {
				// grep only pre-filters lines that contain the uid somewhere; the column check
				// below keeps exact uid matches.
				exec = runtime.exec("grep " + BrowserApp.getAppUid() + " /proc/net/xt_qtaguid/stats");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
				String readLine = "";
				while ((readLine = bufferedReader.readLine()) != null) {
					// Columns are split on single spaces: index 1 is the interface, 3 the uid, 5
					// received bytes and 7 sent bytes.
					String[] readString = readLine.split(" ");
					if (readString.length > 0) {
						if (readString[3].equals(String.valueOf(BrowserApp.getAppUid())) && !(readString[1].equals("lo"))) {
							rxBytes += (Long.valueOf(readString[5]));
							txBytes += (Long.valueOf(readString[7]));
						}
					}
				}

				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes all three process streams and destroys the process, even after a read
				// error.
				if (exec != null) {
					try {
						exec.getInputStream().close();
						exec.getOutputStream().close();
						exec.getErrorStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					exec.destroy();
				}
			}

		}
	}

}
