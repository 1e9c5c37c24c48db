/*
 * Supplies the views of the bottom tab bar, one per entry of MainActivity.MENU_TEXT_ARRAY. Each
 * row shows the tab's text, in a smaller font under the Japan locale, and an icon chosen by state.
 * The download tab shows the number of queued download tasks. The highlighted tab gets the
 * selected icon and a background color, and the rest get the unselected icon.
 */
package com.dorneria.videogetter.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.DownloadTaskManager;

import java.util.Locale;

public class TabAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Locale locale;
    private MainActivity mainActivity;


    public TabAdapter(MainActivity mainActivity) {
        inflater = LayoutInflater.from(mainActivity);
        this.mainActivity = mainActivity;
        // The locale is read once here, so a later locale change is not seen by this adapter.
        locale = mainActivity.getResources().getConfiguration().locale;
    }

    @Override
    public int getCount() {
    	return MainActivity.MENU_TEXT_ARRAY.length; 
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private final  class MenuViewHolder{
        public ImageView imageView;
        public TextView textView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        // Recycled rows keep their holder in the view tag, so the two view lookups happen once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_menu_item,null);
            holder = new MenuViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_item);
            holder.textView = (TextView) convertView.findViewById(R.id.text_item);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        final String text = MainActivity.MENU_TEXT_ARRAY[position];
    	final ImageView imageView = holder.imageView;
    	int fontSize = 11;
    	
    	// Only the exact Japan locale, ja_JP, drops the size from 11 to 10.
    	if (locale.equals(Locale.JAPAN)){
    		fontSize = 10;
    	}
    	
    	Log.d("MenuAdapter", "font-size = " + fontSize);
    	
    	holder.textView.setText(text);
    	holder.textView.setTextSize(fontSize);
    	
        int srcImage = MainActivity.menuGridViewSelectedImgs[position];
        int desImage = MainActivity.menuGridViewUnSelectedImgs[position]; 
    	if (position == MainActivity.DOWNLOAD_TAB) {
        	// The download tab's image view must be a CountImageView, or this cast throws.
        	CountImageView countView = (CountImageView) imageView;
        	final int count = DownloadTaskManager.getDownloadTaskList().size();
			Log.d("MenuAdapter", "getView is called, count = " + count);
			// For example, with 2 queued tasks the count icon is used and the badge shows 2; with
			// none the selected image is shown with a count of 0.
			if (count > 0) {
				imageView.setBackgroundResource(R.drawable.icon_download_count);
			} else {
				imageView.setBackgroundResource(srcImage);
			}
			countView.refreshDrawableState();
			
			countView.setShowCount(true);
    		countView.setCount(count);
    		convertView.setBackgroundColor(Color.TRANSPARENT);
        } else if (position == this.mainActivity.highLightPosition) {
            convertView.setBackgroundColor(MainActivity.TAB_BG_COLOR);
            imageView.setBackgroundResource(srcImage);
    	}
        else { 
        	// Each branch sets both the background color and the image, so a recycled row carries
        	// neither from its earlier position.
        	convertView.setBackgroundColor(Color.TRANSPARENT);
        	imageView.setBackgroundResource(desImage);
        }
    	
        return convertView;
    }
}
