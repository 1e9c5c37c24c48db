package com.dorneria.videogetter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.core.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists video files in STORAGE_DIRECTORY, newest first. A tap plays a file, a long press offers
 * rename or delete, and a background task reloads the list every 3 seconds until destroy.
 */
public class VideoActivity extends Activity {
	
	private static final String TAG = "HistoryActivity";
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ListView listView;
    private VideoListAdapter historyListAdapter;
    private VideoListRefreshAsyncTask refreshTask;
    
    
    /**
     * Row data. size and downloadTime hold preformatted text; thumbnail is not filled here.
     */
    public static class VideoInfo {
    	public String name;
    	public String size;
    	public String downloadTime;
    	public Bitmap thumbnail;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.history);
	    
		TextView titleView = (TextView)this.findViewById(R.id.title);
		// This one list instance is shared by the adapter and the refresh task. The task refills
		// it in place on the UI thread, so the adapter sees each reload.
		final List<VideoInfo> videoInfoList = getVideoInfoList();
		
		historyListAdapter = new VideoListAdapter(VideoActivity.this, videoInfoList);
		listView = (ListView) this.findViewById(R.id.historyList);
		listView.setAdapter(historyListAdapter);
		refreshTask = new VideoListRefreshAsyncTask();
		refreshTask.execute(videoInfoList, historyListAdapter, listView);  
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Settings are saved before control passes to the external player.
				Settings.save(GuiUtil.mainActivity);
			
				Intent intent = new Intent("android.intent.action.VIEW");
				
				TextView nameView = (TextView)view.findViewById(R.id.vedio_name);
				String name = nameView.getText().toString();
				
				File dir = MainActivity.STORAGE_DIRECTORY;
				// The MIME type comes from the extension: "clip.mp4" gives "video/mp4". A name
				// without a dot uses the whole name, since lastIndexOf gives -1 and -1 + 1 = 0.
				String type = name.substring(name.lastIndexOf(".") + 1);
				Uri uri = Uri.fromFile(new File(dir, name));
				intent.setDataAndType(uri, "video/" + type);
				VideoActivity.this.startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The name is read from the row view, so it matches what the user sees.
				final String fileName = ((TextView) view.findViewById(R.id.vedio_name)).getText().toString();
				
			//Create a ListView and put it into an AlertDialog
			ListView modeList = new ListView(VideoActivity.this);
			modeList.setBackgroundColor(Color.WHITE);
			String stringArray[] = {getResources().getString(R.string.rename),
            getResources().getString(R.string.delete)};
			ArrayAdapter<String> modeAdapter =  new ArrayAdapter<String>(VideoActivity.this,
			android.R.layout.simple_list_item_1, stringArray);modeList.setAdapter(modeAdapter);
			AlertDialog.Builder ad = new AlertDialog.Builder(GuiUtil.mainActivity);
			ad.setView(modeList);
			final AlertDialog optionDialog = ad.create();
	         	 
			//Item click listener
			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				public void onItemClick(AdapterView<?> arg0, View arg1, int optionIndex, long arg3) {
					// 0 is rename and 1 is delete, matching the order of stringArray.
					if (optionIndex == 0){ //rename
						showRenameDialog(position, fileName, videoInfoList, historyListAdapter, listView);
						optionDialog.dismiss();
						
					} else{ //delete
						showDeleteDialog(position, fileName, videoInfoList, historyListAdapter, listView);
						optionDialog.dismiss();
					}
				}
			    });
         	 optionDialog.show();
         	 // Consumed, so the release does not also play the file.
         	 return true;
			}
			});
			
		}

	
	/**
	 * position indexes videoInfoList as it is when the dialog opens.
	 */
	private void showRenameDialog(final int position, final String fileName, final List<VideoInfo> videoInfoList, final VideoListAdapter historyListAdapter, final ListView listView){
		final VideoInfo videoInfo = videoInfoList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(GuiUtil.mainActivity);
		builder.setTitle(R.string.rename);
		// Field holding the new file name
		final EditText editText = new EditText(this);
		editText.setText(fileName);
		builder.setView(editText);
		// Button to confirm the rename
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String newName = editText.getText().toString();
				// The entry is updated in memory so the row shows the new name at once, before the
				// next reload; a failed rename leaves the old name.
				if (rename(fileName, newName)) {
					videoInfo.name = newName;
				}
				historyListAdapter.notifyDataSetChanged();
				listView.refreshDrawableState();
			}
		});
		// Button to cancel this action
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		// Display the alert dialog
		builder.show();
	}

	
	/**
	 * Both names are resolved inside STORAGE_DIRECTORY.
	 */
	private boolean rename(String oldName, String newName){
		File dir = MainActivity.STORAGE_DIRECTORY;
		File oldFile = new File(dir, oldName);
		File newFile = new File(dir, newName);
		return oldFile.renameTo(newFile);
	}
	
	private void showDeleteDialog(final int position, final String fileName, final List<VideoInfo> videoInfoList, final VideoListAdapter historyListAdapter, final ListView listView){
		AlertDialog.Builder builder = new AlertDialog.Builder(GuiUtil.mainActivity);
		builder.setTitle(R.string.delete);
		// Message of the dialog that will appear
		builder.setMessage(R.string.confirm_delete_file);
		// Button to confirm the deletion
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFile(position, fileName, videoInfoList, historyListAdapter, listView);
			}
		});
		// Button to cancel this action
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		// Display the alert dialog
		builder.show();
	}
	
	/**
	 * The row is removed even if the file was already gone, keeping the list in step with the
	 * disk. It is found by name, since a reload may have moved it since the dialog opened.
	 */
	private void deleteFile(int position, String fileName, List<VideoInfo> videoInfoList, VideoListAdapter historyListAdapter, ListView listView){
		File dir = MainActivity.STORAGE_DIRECTORY;
		File file = new File(dir, fileName);
		if (file.exists()){
			file.delete();
		}
		for (int i = 0; i < videoInfoList.size(); i++) {
			if (videoInfoList.get(i).name.equals(fileName)) {
				videoInfoList.remove(i);
				break;
			}
		}
		historyListAdapter.notifyDataSetChanged();
		listView.refreshDrawableState();
	}
	
	
	/**
	 * Returns an empty list when the directory is missing or is not a directory.
	 */
	private List<VideoInfo> getVideoInfoList(){
		final List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
		
		File dir = MainActivity.STORAGE_DIRECTORY;
		if (dir.exists() && dir.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					String ext = StringUtils.getExtension(filename);
					return isVideo(ext);
				}
			};
			
			File[] videoFiles = dir.listFiles(filter);
			
			// Newest files first
			Arrays.sort(videoFiles, new Comparator<File>(){
				// Sorts descending by lastModified; equal times compare as 0.
				public int compare(File file1, File file2) {
					int result = 0;
					if (file1 == null || file2 == null) return 0;
					long file1Date = file1.lastModified();
					long file2Date = file2.lastModified();
					
					if (file1Date > file2Date) {
						result = -1;
					} else if (file1Date < file2Date) {
						result = 1;
					}
					return result;
				}
			});

			for(File file : videoFiles){
				VideoInfo video = new VideoInfo();
				video.name = file.getName();
				video.size = Utils.readableFileSize(file.length());
				video.downloadTime = readableTime(file.lastModified());
				videoInfoList.add(video);
			}
		}
		
		return videoInfoList;
	}
	
	/**
	 * Case-insensitive, so "MP4" matches "mp4". A null extension matches nothing.
	 */
	private boolean isVideo(String ext){
		boolean isVideo = false;
		for(String format : Utils.VIDEO_FORMAT){
			if (format.equalsIgnoreCase(ext)){
				isVideo = true;
				break;
			}
		}
		return isVideo;
	}
	
	private String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	private String readableTime(long time){
		Date date = new Date(time);
		return DATE_FORMAT.format(date);
	}
	
	
	/**
	 * Ends the refresh task, which would otherwise hold this screen for good.
	 */
	@Override
	protected void onDestroy() {
		refreshTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Redraws the current list without reading the directory again.
	 */
	public void refreshVideoList(){
		historyListAdapter.notifyDataSetChanged();
		listView.refreshDrawableState();
	}
	
	/**
	 * Until cancelled: reloads the list, publishes, then sleeps 3000 ms. The UI thread puts each
	 * reload into the shared list, since the adapter reads that list there.
	 */
	class VideoListRefreshAsyncTask extends AsyncTask<Object, Integer, Long>{
		private List<VideoInfo> videoInfoList;
		private volatile List<VideoInfo> reloaded;
		private VideoListAdapter historyListAdapter;
		private ListView listView;
		private static final String TAG = "VideoListRefreshAsyncTask";
		
		@Override
		protected Long doInBackground(Object... params) {
			// Expects params in the order list, adapter, list view.
			videoInfoList = (List<VideoInfo>) params[0];
			historyListAdapter = (VideoListAdapter)params[1];
			listView = (ListView)params[2];
			// Reload the file list every 3 seconds
			while (!isCancelled()) {
				reloaded = getVideoInfoList();
				
				publishProgress(0);
				
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// cancelled
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread, so the list is refilled and the adapter told here.
			videoInfoList.clear();
			videoInfoList.addAll(reloaded);
			historyListAdapter.notifyDataSetChanged();
			listView.refreshDrawableState();
		}
	}
	
}
