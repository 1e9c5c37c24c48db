/*
 * Long-press handler for the progress list. It shows a dialog holding a one-entry list with the
 * delete label. Choosing that entry stops the task at the pressed position, removes it from
 * DownloadProgressManager and refreshes the progress screen. Unlike the delete button's
 * confirmation, this dialog is built on the progress activity itself.
 */
package com.dorneria.videogetter.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.DownloadInfo;

class ProgressOnLongClickListener implements AdapterView.OnItemLongClickListener {
    private final static String TAG = "ProgressOnLongClickListener";
    private ProgressActivity progressActivity;

    public ProgressOnLongClickListener(ProgressActivity progressActivity) {
        this.progressActivity = progressActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        Log.d(TAG, "onItemLongClick");

        TextView taskName = (TextView) view.findViewById(R.id.taskName);
        String taskNameText = taskName.getText().toString();

    final ListView optionView = new ListView(progressActivity);
    optionView.setBackgroundColor(Color.WHITE);
    String[] options = new String[] { progressActivity.getResources().getString(R.string.delete) };

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(progressActivity, android.R.layout.simple_list_item_1, options);
    optionView.setAdapter(adapter);

    AlertDialog.Builder ad = new AlertDialog.Builder(progressActivity);
    ad.setView(optionView);

    // The dialog is created before the item listener is set, so the listener can capture it and
    // dismiss it.
    final AlertDialog dialog = ad.create();

    optionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int optionPosition, long id) {
            // The pressed row's position picks the task, not optionPosition; the single option
            // always means delete.
            DownloadInfo downloadInfo = DownloadProgressManager.getDownloadTaskList().get(position);
            downloadInfo.setRunning(false);
            DownloadProgressManager.removeDownloadTask(downloadInfo);
            progressActivity.notifyAdapterDataSetChanged();
            dialog.dismiss();
        }
    });

    dialog.show();

    // Returns false, which reports the long press as not consumed.
    return false;
    }

}
