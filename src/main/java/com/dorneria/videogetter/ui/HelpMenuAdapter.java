/*
 * Builds help-menu rows in code instead of from a layout: each row is a vertical LinearLayout
 * holding a title TextView and a thin colored border below it. Colors are chosen per position on
 * every bind, with the first row blue and all others gray.
 */
package com.dorneria.videogetter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpMenuAdapter extends BaseAdapter {
	
	private String[] titles;
	private Context context;
	private int GRAY_COLOR = Color.rgb(170, 170, 170);
	private int BLUE_COLOR = Color.rgb(32, 181, 227);
		
	public HelpMenuAdapter(Context context, String[] titleArray) {
		this.context = context;
		titles = titleArray;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed; every position yields null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// set font color, on every call, since rows are reused for other positions
		int fontColor;
		int borderColor;
		// Position 0 gets BLUE_COLOR (32, 181, 227) for both text and border; e.g. position 2 gets
		// GRAY_COLOR (170, 170, 170) for both.
		if (position == 0) {
			fontColor = BLUE_COLOR;
			borderColor = BLUE_COLOR;
		} else {
			fontColor = GRAY_COLOR;
			borderColor = GRAY_COLOR;
		}
		
		if (convertView == null) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(0, 0, 0, 0);
			convertView = ll;
			
			// create title view
			TextView tv = new TextView(context);
			// Title height is 30 and border height 6, in pixels as LayoutParams take them; the
			// border must stay child 1 because getView finds it by index.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,30);
			lp.setMargins(0,0,0,0);
			tv.setLayoutParams(lp);
			tv.setTag("text");
			ll.addView(tv);
			
			// create border
			View v = new View(context);
			LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,6);			
			v.setLayoutParams(vl);
			ll.addView(v);
		} 
		
		// The title is found by its "text" tag, which works for fresh and recycled rows alike
		// since no holder is kept.
		TextView tv = (TextView)convertView.findViewWithTag("text");
		tv.setText(titles[position]);
		tv.setTextColor(fontColor);
		//set border
		((LinearLayout) convertView).getChildAt(1).setBackgroundColor(borderColor);
			
		return convertView;
	}
}
