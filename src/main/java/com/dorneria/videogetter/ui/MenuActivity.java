/*
 * Shows the app menu as a list of icon and text rows and acts on taps by row position: more apps,
 * in-app purchase, favorites and exit. The row arrays in MenuListAdapter and the index fields here
 * must describe the same order; both switch on Settings.PREMIUM_VERSION, whose list keeps only
 * more apps and exit. More apps and favorites open through MainActivity's showActivity, purchase
 * is handed to MainActivity, and exit asks for confirmation.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneria.videogetter.R;

public class MenuActivity extends Activity {
	/**
	 * List positions are 0 or more, so an index set to this value never matches a tap.
	 */
	private final static int HIDDEN_INDEX = -1;

	private int moreAppIndex = 0;
	private int purchaseIndex = 1;
	private int favoriteIndex = 2;
	private int exitIndex = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.tab_title_menu);
		
		ListView menuListView = (ListView) findViewById(R.id.menuListView);
        MenuListAdapter adapter = new MenuListAdapter(this);
        menuListView.setAdapter(adapter);
        
        // The premium list has two rows, more apps at 0 and exit at 1, so these indexes move to
        // match and purchase is taken out of reach.
        if (Settings.PREMIUM_VERSION) {
        	moreAppIndex = 0;
        	
        	exitIndex = 1;
        	
        	this.purchaseIndex = HIDDEN_INDEX;
        }

        // Checks run in order and the first matching index wins, e.g. a tap at position 1 is
        // purchase in the normal build and exit in the premium one.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View content, int position, long id) {
        		if (position == moreAppIndex) {
        			// Shown with openNewActivity false, while favorites below passes true.
        			GuiUtil.mainActivity.showActivity("more_app", new Intent(GuiUtil.mainActivity, MoreAppActivity.class), false);
        		} else if (position == purchaseIndex) {
        			GuiUtil.mainActivity.purchaseInAppProduct();
        		} else if (position == favoriteIndex) {
        			GuiUtil.mainActivity.showActivity("favorites", new Intent(GuiUtil.mainActivity, FavoriteActivity.class), true);
        		} else if (position == exitIndex) {
        			confirmExit(MenuActivity.this);
        		}
        	}
        });
	}	
	
	/**
	 * The dialog is built on MainActivity, not on this activity, cannot be cancelled by back or
	 * outside taps, and yes finishes only this MenuActivity.
	 */
	public static void confirmExit(final MenuActivity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GuiUtil.mainActivity);
		builder.setMessage(R.string.confirm_exit)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								context.finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class MenuListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		/**
		 * Parallel arrays: text and icon at the same index form one row, so both must keep the
		 * same length and the order assumed by MenuActivity's index fields.
		 */
		private int[] MENU_TEXT_ARRAY = {R.string.more_app, R.string.purchase_pro, R.string.favorites, R.string.exit};
		private int[] MENU_ICON_ARRAY = {R.drawable.menu_app, R.drawable.menu_purchase, R.drawable.menu_favorites, R.drawable.menu_exit};
		
		public MenuListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			
			if (Settings.PREMIUM_VERSION) {
				MENU_TEXT_ARRAY = new int[]{R.string.more_app, R.string.exit};
				MENU_ICON_ARRAY = new int[]{R.drawable.menu_app, R.drawable.menu_exit};
			}
		}

		public int getCount() {
			return MENU_TEXT_ARRAY.length;
		}

		public Object getItem(int position) {
			return MENU_TEXT_ARRAY[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
	        if (convertView == null) {
	            // Inflated only for a fresh row; the holder in the tag saves the view lookups when
	            // a row is reused.
	            convertView = mInflater.inflate(R.layout.menu_list_item, null);
	            
	            viewHolder = new ViewHolder();
	            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
	            viewHolder.text = (TextView) convertView.findViewById(R.id.urlTextView);
	            
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }

	        int iconId = MENU_ICON_ARRAY[position];
	        viewHolder.icon.setBackgroundResource(iconId);

	        int titleId = MENU_TEXT_ARRAY[position];
	        viewHolder.text.setText(titleId);

	        return convertView;
		}
	}
	 	
	private class ViewHolder {
		public ImageView icon;
		public TextView text;
    }
}
