package com.dorneria.videogetter.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.Utils;

import java.util.List;

/**
 * Rows for the download dialog: checkbox, editable file name, format, size and the row's list
 * position.
 */
public class DownloadableResourceListAdapter extends BaseAdapter {
	private static final int DISPLAY_FILENAME_LENGTH = 25;
	private LayoutInflater inflater;
	private MainActivity context;
	private List<DownloadInfo> downloadTaskList;
	
	public DownloadableResourceListAdapter(MainActivity context, List<DownloadInfo> downloadTaskList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.downloadTaskList = downloadTaskList;
	}
	
	@Override
	public int getCount() {
		return downloadTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tags are set only when a row is inflated. Recycled rows are looked up again through
		// findViewWithTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_resource_item, null);
			CheckBox cbox = (CheckBox) convertView.findViewById(R.id.downloadCheckBox);
			cbox.setTag("checkBox");
			EditText textfield = (EditText) convertView.findViewById(R.id.fileNameField);
			textfield.setTag("text");
			TextView foramtTextView = (TextView) convertView.findViewById(R.id.formatTextView);
			foramtTextView.setTag("format");
			TextView sizeTextView = (TextView) convertView.findViewById(R.id.sizeTextView);
			sizeTextView.setTag("size");
			TextView indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
			indexTextView.setTag("index");
		}
		
		final CheckBox checkBox = (CheckBox) convertView.findViewWithTag("checkBox");
		final EditText fieNameField = (EditText) convertView.findViewWithTag("text");
		TextView foramtTextView = (TextView) convertView.findViewWithTag("format");
		TextView sizeTextView = (TextView) convertView.findViewWithTag("size");
		TextView indexTextView = (TextView) convertView.findViewWithTag("index");
		
		final DownloadInfo task = downloadTaskList.get(position);
		// With a null task, a recycled row keeps showing its previous values.
		if (task != null) {
			String destFileName = task.getDestFileName();
            
			fieNameField.setText(destFileName);
			
			String extension = StringUtils.getExtension(destFileName); 
			foramtTextView.setText(extension);
			
			String sizeStr = Utils.formatSize(task.getContentLength());
			sizeTextView.setText(sizeStr);
			
			// The position is stored as text so DownloadConfrimHandler can map a checked row back
			// to its list entry.
			indexTextView.setText(String.valueOf(position));
		}
		
		return convertView;
	}

	/**
	 * Shortens the base name for display and appends "--" before the extension. The name must
	 * contain a dot; otherwise substring throws. If the default-charset byte length exceeds 25,
	 * names with multibyte characters are cut to 12 characters and others to 25. For example,
	 * "abcdefghijklmnopqrstuvwxyz0.mp4" (27 bytes) becomes "abcdefghijklmnopqrstuvwxy--.mp4".
	 */
	private String formatFileName(String fileName) {
		int dotIdx = fileName.lastIndexOf(".");
        String name = fileName.substring(0, dotIdx);
        String displayName = name;
        int byteLen = name.getBytes().length;
        int strLen = name.length();
        if (byteLen > DISPLAY_FILENAME_LENGTH) {
        	if (byteLen > strLen) {
        		displayName = name.substring(0, DISPLAY_FILENAME_LENGTH/2);
        	}
        	else {
        		displayName = name.substring(0, DISPLAY_FILENAME_LENGTH);
        	}
        }
        fileName = displayName + "--." + fileName.substring(dotIdx + 1);
        return fileName;
	}
	
}
