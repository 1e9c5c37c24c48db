/*
 * Adapter over a fixed VideoSiteEnum array. Each row shows the site's icon, its name from a string
 * resource, an adult or common type label, and a lock icon. Rows are inflated from site_list_item
 * once and then rebound on every call.
 */
package com.dorneria.videogetter.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.core.SiteTypeEnum;
import com.dorneria.videogetter.core.VideoSiteEnum;

public class SiteListAdapter extends BaseAdapter {
    private VideoSiteEnum[] videoSites;
    private LayoutInflater mInflater;
    private Resources resources;

    public SiteListAdapter(Context context, VideoSiteEnum[] videoSites) {
        mInflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.videoSites = videoSites;
    }

    @Override
    public int getCount() {
        return videoSites.length;
    }

    @Override
    public Object getItem(int pos) {
        return videoSites[pos];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.site_list_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.site_icon);
        // Icon and name are resource ids taken from the enum and resolved on every bind, so a
        // recycled row shows the current site.
        icon.setBackgroundResource(videoSites[position].getIcon());

        TextView name = (TextView) convertView.findViewById(R.id.site_name);

        String nameText = resources.getString(videoSites[position].getName());
        name.setText(nameText);

        ImageView lock = (ImageView) convertView.findViewById(R.id.lock_icon);
        // In premium mode the lock view is removed from the layout, whatever image is set on it
        // below.
        if(Settings.PREMIUM_VERSION) {
            lock.setVisibility(View.GONE);
        }

        TextView siteType = (TextView) convertView.findViewById(R.id.site_type);
        String siteTypeText;
        if (videoSites[position].getType() == SiteTypeEnum.ADULT) {
            siteTypeText = resources.getString(R.string.video_type_adult);
            siteType.setText(siteTypeText);
        } else {
            siteTypeText = resources.getString(R.string.video_type_common);
            siteType.setText(siteTypeText);
            lock.setBackgroundResource(0);
        }

        // The site's own isLocked flag sets the final lock image for every row, after the type
        // branch has run.
        if(videoSites[position].isLocked()) {
            lock.setBackgroundResource(R.drawable.lock);
        } else {
            lock.setBackgroundResource(0);
        }

        return convertView;
    }
}
