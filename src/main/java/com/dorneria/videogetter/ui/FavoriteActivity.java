/*
 * Shows the saved favorites as a list, opens a tapped entry in the browser tab and lets the user
 * delete entries after confirming. The adapter and the item-click listener both read the one List
 * returned by FavoritesHelper.getFavorites, so a row's position indexes the same entry in both,
 * and a deletion made through the adapter changes that shared list directly. Opening a URL either
 * reuses the running BrowserActivity kept in GuiUtil or asks MainActivity to start a new one.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneria.videogetter.R;

import java.util.List;

public class FavoriteActivity extends Activity {

	private ListView favoriteListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		
		favoriteListView = (ListView) findViewById(R.id.favoriteListView);
		
        FavoriteListAdapter adapter = new FavoriteListAdapter(this);
        favoriteListView.setAdapter(adapter);
        // Position maps straight into the shared favorites list; this holds because the adapter
        // shows that same list in the same order.
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View content, int position, long id) {
        		FavoritesHelper helper = FavoritesHelper.getInstance();
        		List<PageInfo> favorites = helper.getFavorites();
        		PageInfo pageInfo = favorites.get(position);
        		
        		openUrl(pageInfo.url);
        	}
        });
	}	
	
	/**
	 * A non-null GuiUtil.browserActivity means a browser page already exists, so it is reused
	 * instead of started again.
	 */
	private void openUrl(String url) {		
		if (GuiUtil.browserActivity != null) {
			switchBrowserActivity(url);
		} else {
			startBrowserActivity(url);
		}
	}

	/**
	 * Loads the page in the existing browser first, then shows its tab with openNewActivity false
	 * and marks tab 0 as selected; the url extra still goes along on the intent.
	 */
	private void switchBrowserActivity(String url) {
		BrowserActivity browserActivity = GuiUtil.browserActivity;
		browserActivity.loadPage(url);
		
		Intent intent = new Intent(GuiUtil.mainActivity, BrowserActivity.class);
		intent.putExtra("url", url);
		GuiUtil.showActivity(MainActivity.MENU_TEXT_ARRAY[0], intent, false);
		GuiUtil.selectedTab(0);
	}

	/**
	 * The two-argument showActivity passes openNewActivity true, so MainActivity creates the
	 * browser with the url extra.
	 */
	private void startBrowserActivity(String url) {
		Intent intent = new Intent(GuiUtil.mainActivity, BrowserActivity.class);
		intent.putExtra("url", url);

		GuiUtil.showActivity(MainActivity.MENU_TEXT_ARRAY[0], intent);	
	}
	
	/**
	 * Binds each favorite to a row with title, URL and a delete button; it keeps the list
	 * reference from the singleton, so removals made here are seen by every other caller of
	 * FavoritesHelper.getFavorites.
	 */
	private class FavoriteListAdapter extends BaseAdapter {
		private static final String TAG = "FavoriteListAdapter";
		
		private LayoutInflater mInflater;
		
		private List<PageInfo> favorites = null;
		private Resources resources;
		private boolean isDialogShown = false;
		
		public FavoriteListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			resources = context.getResources();
			
			FavoritesHelper helper = FavoritesHelper.getInstance();
			favorites = helper.getFavorites();
		}

		public int getCount() {
			return favorites.size();
		}

		public Object getItem(int position) {
			return favorites.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			PageInfo pageInfo = favorites.get(position);
			String url = pageInfo.url;
			String title = pageInfo.title;
			
	        // Rows are recycled: only a fresh row is inflated and has its child views looked up
	        // once into a ViewHolder stored in the tag; a reused row reads them back from the tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.favorite_list_item, null);
	            
	            viewHolder = new ViewHolder();
	            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
	            viewHolder.urlTextView = (TextView) convertView.findViewById(R.id.urlTextView);
	            viewHolder.deleteButton = (ImageButton)convertView.findViewById(R.id.deleteBtn);
	            
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }

	        if (url != null){
	            viewHolder.titleTextView.setText(title);
	            viewHolder.urlTextView.setText(url);
	            
	            final ImageButton deleteBtn = viewHolder.deleteButton;
				// A focusable child in a ListView row stops the row itself from receiving item
				// clicks, so the button is made non-focusable to keep row taps opening the URL.
				deleteBtn.setFocusable(false);
				deleteBtn.setClickable(false);
		        // The listener is set again on every bind because a recycled button would
		        // otherwise still carry the position of the row it last showed.
		        deleteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "button click position=" + position);
						confirmDelete(deleteBtn, position);
						notifyDataSetChanged();
					}	 
		        });
	        }
	        
	        return convertView;
		}
		
		/**
		 * Shows a yes/cancel dialog; the button is kept unclickable while it is open and made
		 * clickable again by either answer. Yes removes the entry at position from the shared list
		 * and refreshes the rows, which binds every button again with its new position, e.g. after
		 * removing index 1 of three, the former index 2 is bound as 1. The removal is only in
		 * memory; saveFavorites is what writes the list to disk.
		 */
		private void confirmDelete(final ImageButton deleteBtn, final int position) {
			Log.d(TAG, "delete progress, position = " + position);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
			deleteBtn.setClickable(false);
			
			builder.setTitle(R.string.delete);
			
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							favorites.remove(position);
							dialog.dismiss();
							deleteBtn.setClickable(true);
							isDialogShown = false; 
							
							notifyDataSetChanged();
						}
					});		

			builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						deleteBtn.setClickable(true);
					}
				});		
			
			isDialogShown = true; 
			builder.show();	
		}
	}
	 	
	private class ViewHolder {
		public TextView titleTextView;
		public TextView urlTextView;
		public ImageButton deleteButton;
    }
}
