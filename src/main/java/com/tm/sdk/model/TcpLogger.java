package com.tm.sdk.model;

import com.sdk.log.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Follows the TCP log: every second it hands the lines added since the last look to the SDK's log.
 */
public class TcpLogger extends Thread {
    private static final String TAG = "TcpLogger";
    private final String path;

    public TcpLogger(String path) {
        super(TAG);
        this.path = path;
        setDaemon(true);
    }

    @Override
    public void run() {
        long read = 0;
        while (true) {
            try (FileInputStream in = new FileInputStream(path)) {
                long size = in.getChannel().size();
                in.skip(read);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    int len = line.getBytes("UTF-8").length + 1;
                    if (read + len > size) {
                        break;
                    }
                    read += len;
                    Logger.log(TAG, line);
                }
                Thread.sleep(1000);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }
}
