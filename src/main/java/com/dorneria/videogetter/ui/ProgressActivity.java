/*
 * Screen that lists download tasks through a ProgressListAdapter, which reads its rows from
 * DownloadProgressManager. It registers itself in GuiUtil.progressActivity so other code can reach
 * it while it lives. A long press on a row opens the delete option from
 * ProgressOnLongClickListener, while a plain tap only logs.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorneria.videogetter.R;

public class ProgressActivity extends Activity {
    private final static String TAG = "ProgressActivity";
    public final static String TASK_PROGRESS_TAG = "TaskProgress";
    private ProgressListAdapter progressListAdapter;
    private ListView listView;
    private ProgressUpdateHandler progressUpdateHandler;
    private Thread progressUpdateThread;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_list);
        Log.i(TAG, "create");

        // Set before the list is built. onDestroy clears it only if it still points to this
        // instance.
        GuiUtil.progressActivity = this;

        progressListAdapter = new ProgressListAdapter(this);

        listView = (ListView) findViewById(R.id.progressList);
        listView.setLongClickable(true);
        listView.setAdapter(progressListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG,"onItemClick");
            }
        });
        // The listener keeps this activity so it can ask for a refresh after removing a task.
        listView.setOnItemLongClickListener(new ProgressOnLongClickListener(this));
    }

    /**
     * The empty body means Back does not finish this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Refreshes rows from DownloadProgressManager's current list. It does the same work as
     * notifyDataSetChange.
     */
    public void notifyAdapterDataSetChanged() {
        // The adapter reads the shared task list anew on each getCount and getView, so this
        // redraws the rows from the manager's current state.
        progressListAdapter.notifyDataSetChanged();
        listView.refreshDrawableState();
    }

    public ProgressUpdateHandler getProgressUpdateHandler() {
        return progressUpdateHandler;
    }

    public void notifyDataSetChange() {
        progressListAdapter.notifyDataSetChanged();
        listView.refreshDrawableState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer progress screen may have taken the place already.
        if (GuiUtil.progressActivity == this) {
            GuiUtil.progressActivity = null;
        }
        Log.i(TAG, "destroy");
    }

}
