package com.dorneria.videogetter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorneria.videogetter.R;

import java.util.List;

/**
 * One history_item row for each downloaded video: its name, size and time. Reads the given list on
 * every call, so a refill of that list shows after notifyDataSetChanged.
 */
public class VideoListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VideoActivity.VideoInfo> videoInfoList;

	public VideoListAdapter(Context context, List<VideoActivity.VideoInfo> videoInfoList) {
		this.inflater = LayoutInflater.from(context);
		this.videoInfoList = videoInfoList;
	}

	@Override
	public int getCount() {
		return videoInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_item, null);
		}
		VideoActivity.VideoInfo video = videoInfoList.get(position);
		((TextView) convertView.findViewById(R.id.vedio_name)).setText(video.name);
		((TextView) convertView.findViewById(R.id.vedio_size)).setText(video.size);
		((TextView) convertView.findViewById(R.id.vedio_time)).setText(video.downloadTime);
		return convertView;
	}
}
