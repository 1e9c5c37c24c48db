/*
 * Applies progress messages on the thread whose Looper it was created on. If arg1 is -1, the whole
 * list is refreshed. Otherwise arg1 is a row position, arg2 a percentage and obj the file name, as
 * ProgressUpdateTask sends them.
 */
package com.dorneria.videogetter.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ProgressUpdateHandler extends Handler {
    private ProgressActivity progressActivity;
    private ListView listView;

    public ProgressUpdateHandler(ProgressActivity progressActivity, ListView listView) {
        this.progressActivity = progressActivity;
        this.listView = listView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int position = msg.arg1;

        if (position == -1) {
            progressActivity.notifyAdapterDataSetChanged();
        } else {

            int progress = msg.arg2;
            String destFileName = (String) msg.obj;

            // getChildAt counts from the first visible row and gives null for rows off screen.
            LinearLayout layout = (LinearLayout) listView.getChildAt(position - listView.getFirstVisiblePosition());

            // For example, position 7 with row 5 first on screen maps to child 2. Rows off screen
            // skip the direct update.
            if (layout != null) {
                // The row's children are taken by order: index 0 as the name TextView and index 1
                // as the ProgressBar.
                TextView taskName = (TextView) layout.getChildAt(0);
                taskName.setText(destFileName);

                ProgressBar taskProgress = (ProgressBar) layout.getChildAt(1);
                taskProgress.setProgress(progress);

                progressActivity.notifyAdapterDataSetChanged();
            }
        }
    }
}
