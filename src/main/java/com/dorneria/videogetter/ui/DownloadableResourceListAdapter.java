/*
 * Backs the list in the confirmation dialog that DownloadConfrimHandler builds. getView fills each
 * row from its DownloadInfo and from per-position arrays, and the row's listeners write checks and
 * edits back into them. After the download button is pressed, isChecked and getFileName let the
 * handler read the choices for every position, shown or not.
 */
package com.dorneria.videogetter.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.core.DownloadInfo;
import com.dorneria.videogetter.core.Utils;

import java.util.List;

/**
 * Rows for the download dialog: checkbox, editable file name, format, size and the row's list
 * position. Checks and edited names are kept per position, so they outlast the row views, which
 * the list recycles as it scrolls.
 */
public class DownloadableResourceListAdapter extends BaseAdapter {
	private static final int DISPLAY_FILENAME_LENGTH = 25;
	private LayoutInflater inflater;
	private MainActivity context;
	private List<DownloadInfo> downloadTaskList;
	/**
	 * One flag per list entry, by position, false until its row is checked.
	 */
	private boolean[] checkedArray;
	/**
	 * Per-position names. An entry is null until a row for that position is first shown, when
	 * setText in getView records the default name through the text watcher.
	 */
	private String[] fileNameArray;
	
	public DownloadableResourceListAdapter(MainActivity context, List<DownloadInfo> downloadTaskList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.downloadTaskList = downloadTaskList;
		// Both arrays are sized once from the list, so the list must keep its size while the
		// adapter is used.
		checkedArray = new boolean[downloadTaskList.size()];
		fileNameArray = new String[downloadTaskList.size()];
	}

	public boolean isChecked(int position) {
		return checkedArray[position];
	}

	public String getFileName(int position) {
		return fileNameArray[position];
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
		// Listeners are attached only when a row view is created. A recycled view keeps its own,
		// and adding a TextWatcher again would stack a second one on the field.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_resource_item, null);
			CheckBox cbox = (CheckBox) convertView.findViewById(R.id.downloadCheckBox);
			// With the tags, the lines below find each child by findViewWithTag for new and
			// recycled rows alike.
			cbox.setTag("checkBox");
			EditText textfield = (EditText) convertView.findViewById(R.id.fileNameField);
			textfield.setTag("text");
			TextView formatTextView = (TextView) convertView.findViewById(R.id.formatTextView);
			formatTextView.setTag("format");
			TextView sizeTextView = (TextView) convertView.findViewById(R.id.sizeTextView);
			sizeTextView.setTag("size");
			final TextView indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
			indexTextView.setTag("index");
			// Both listeners store under the position that the row shows now.
			cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedArray[Integer.parseInt(indexTextView.getText().toString())] = isChecked;
				}
			});
			textfield.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					fileNameArray[Integer.parseInt(indexTextView.getText().toString())] = s.toString();
				}
			});
		}
		
		final CheckBox checkBox = (CheckBox) convertView.findViewWithTag("checkBox");
		final EditText fileNameField = (EditText) convertView.findViewWithTag("text");
		TextView formatTextView = (TextView) convertView.findViewWithTag("format");
		TextView sizeTextView = (TextView) convertView.findViewWithTag("size");
		TextView indexTextView = (TextView) convertView.findViewWithTag("index");
		
		final DownloadInfo task = downloadTaskList.get(position);
		if (task != null) {
			String destFileName = task.getDestFileName();
			// The position is stored as text so DownloadConfrimHandler can map a checked row back
			// to its list entry, and first, since the listeners read it.
			indexTextView.setText(String.valueOf(position));
            
			// A stored name wins over the DownloadInfo's, so an edit survives scrolling. This
			// setText also fires afterTextChanged, which writes the shown name into fileNameArray
			// at the index just set.
			fileNameField.setText(fileNameArray[position] != null ? fileNameArray[position] : destFileName);
			// On a recycled view this fires onCheckedChanged only when the state differs, and it
			// then writes the same value back to this position.
			checkBox.setChecked(checkedArray[position]);
			
			// The format column uses the DownloadInfo's default name, not the edited one.
			String extension = StringUtils.getExtension(destFileName); 
			formatTextView.setText(extension);
			
			String sizeStr = Utils.formatSize(task.getContentLength());
			sizeTextView.setText(sizeStr);
		}
		
		return convertView;
	}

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
