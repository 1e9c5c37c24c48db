/*
 * Adapter that draws one row per DownloadInfo in DownloadProgressManager's task list, reading the
 * list again on each call so the rows follow its current contents. Each row shows the file name, a
 * 0 to 100 progress bar, and formatted current and total sizes. Its delete button opens a
 * confirmation dialog, and confirming stops the task, removes it from the manager and asks the
 * activity to refresh. isDialogShown keeps a second confirmation from opening while one is already
 * open.
 */
package com.dorneria.videogetter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.Utils;

import java.util.Random;

class ProgressListAdapter extends BaseAdapter {
    private final static String TAG = "ProgressListAdapter";
    private LayoutInflater mInflater;
    private int randomId;
    private boolean isDialogShown = false;
    private ProgressActivity activity;

    public ProgressListAdapter(ProgressActivity activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        randomId = new Random().nextInt(100);
    }

    @Override
    public int getCount() {
        return DownloadProgressManager.getDownloadTaskList().size();
    }

    @Override
    public Object getItem(int position) {
        return DownloadProgressManager.getDownloadTaskList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On first inflation the inner views get string tags, so later calls, including those with
        // recycled rows, can find them with findViewWithTag. The progress bar's first tag is
        // replaced right away by "progress".
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.progress_item, null);
            TextView taskName = (TextView) convertView.findViewById(R.id.taskName);
            taskName.setTag("name");
            ProgressBar taskProgress = (ProgressBar) convertView.findViewById(R.id.taskProgress);
            taskProgress.setTag(ProgressActivity.TASK_PROGRESS_TAG + position);
            taskProgress.setMax(100);
            taskProgress.setTag("progress");
            TextView curSize = (TextView) convertView.findViewById(R.id.curSize);
            curSize.setTag("curSize");
            TextView totalSize = (TextView) convertView.findViewById(R.id.totalSize);
            totalSize.setTag("totalSize");
       }

        int taskCount = DownloadProgressManager.getDownloadTaskList().size();

        // A position at or past the current list size leaves the row as it was and sets no delete
        // listener.
        if (position < taskCount) {
            DownloadInfo downloadInfo = DownloadProgressManager.getDownloadTaskList().get(position);

            TextView name = (TextView) convertView.findViewWithTag("name");
            name.setText(downloadInfo.getDestFileName());
            ProgressBar progress = (ProgressBar) convertView.findViewWithTag("progress");

            // 总长度未知时进度显示为0
            int taskProgress = downloadInfo.getContentLength() > 0
                    ? (int) (downloadInfo.getProgress() * 100L / downloadInfo.getContentLength())
                    : 0;

            // taskProgress multiplies by 100L before dividing, which keeps the arithmetic in long.
            // For example, 3,500 of 10,000 bytes gives 350,000 / 10,000 = 35.
            progress.setProgress(taskProgress);

            TextView curSize = (TextView) convertView.findViewWithTag("curSize");
            curSize.setText(Utils.formatSize(downloadInfo.getProgress()));
            TextView totalSize = (TextView) convertView.findViewWithTag("totalSize");
            totalSize.setText(Utils.formatSize(downloadInfo.getContentLength()));

            final Button deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);

            // A new listener replaces the old one each time the row is bound, so it captures the
            // row's current position. Returning true consumes every touch event. Because
            // confirmDelete sets isDialogShown before showing, only the first event opens a dialog
            // until it closes.
            deleteBtn.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isDialogShown) {
                        confirmDelete(deleteBtn, position);
                    }

                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Disables the button and sets isDialogShown before showing. Each of the three ways the dialog
     * can close re-enables the button and clears the flag. The dialog is built on
     * GuiUtil.mainActivity, not on the progress screen.
     */
    private void confirmDelete(final Button deleteBtn, final int position) {
        Log.d(TAG, "delete progress, position = " + position);
        AlertDialog.Builder builder = new AlertDialog.Builder(GuiUtil.mainActivity);
        deleteBtn.setClickable(false);

        builder.setTitle(R.string.delete);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The task is looked up again by the captured position when the user confirms, so
                // it is whatever sits at that index at that moment.
                DownloadInfo downloadInfo = DownloadProgressManager.getDownloadTaskList().get(position);
                downloadInfo.setRunning(false);
                DownloadProgressManager.removeDownloadTask(downloadInfo);
                activity.notifyAdapterDataSetChanged();
                dialog.dismiss();
                deleteBtn.setClickable(true);
                isDialogShown = false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteBtn.setClickable(true);
                isDialogShown = false;
            }
        });
        // Back or a touch outside closes the dialog without either button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                deleteBtn.setClickable(true);
                isDialogShown = false;
            }
        });
        isDialogShown = true;
        builder.show();
    }
}
