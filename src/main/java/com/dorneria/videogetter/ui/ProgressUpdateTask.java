/*
 * Polling loop meant for a background thread. Every 500 ms it reads DownloadProgressManager's task
 * list and posts messages to ProgressUpdateHandler. It posts one message per task with a known
 * length, carrying position, percentage and file name, or a single -1 message when the list is
 * empty. setRunning(false) ends the loop after the current pass, and an interrupt during sleep
 * ends it at once.
 */
package com.dorneria.videogetter.ui;

import android.os.Message;
import android.util.Log;

import com.dorneria.videogetter.core.DownloadInfo;

import java.util.List;

class ProgressUpdateTask implements Runnable {
    private final static String TAG = "ProgressUpdateTask";
    private ProgressUpdateHandler progressUpdateHandler;
    /**
     * volatile, so the loop sees a stop set from another thread at its next check.
     */
    private volatile boolean running = true;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public ProgressUpdateTask(ProgressUpdateHandler progressUpdateHandler) {
        super();
        this.progressUpdateHandler = progressUpdateHandler;
    }

    public void run() {
        try {
            while (running) {
                List<DownloadInfo> downloadTaskList = DownloadProgressManager.getDownloadTaskList();
                if (downloadTaskList.size() == 0) {
                    Log.i(TAG, "downloadTaskList.size() == 0");
                    // obtainMessage takes a pooled Message already aimed at this handler.
                    Message msg = progressUpdateHandler.obtainMessage();
                    msg.arg1 = -1;
                    progressUpdateHandler.sendMessage(msg);
                } else {
                    for (int pos = 0; pos < downloadTaskList.size(); pos++) {
                        DownloadInfo downloadTask = downloadTaskList.get(pos);
                        Log.i(TAG, "progress = " + downloadTask.getProgress());
                        // Tasks with no positive length send nothing, which also keeps the
                        // division off zero. For example, 250 of 1,000 bytes gives 100L * 250 /
                        // 1000 = 25.
                        if (downloadTask.getContentLength() > 0) {
                            int progress = (int) (100L * downloadTask.getProgress() / downloadTask.getContentLength());
                            Message msg = progressUpdateHandler.obtainMessage();
                            msg.arg1 = pos;
                            msg.arg2 = progress;
                            msg.obj = downloadTask.getDestFileName();
                            progressUpdateHandler.sendMessage(msg);
                        }
                    }
                }

                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
