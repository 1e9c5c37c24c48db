/*
 * Keeps an in-memory lock state for each visible site URL. initialize marks adult sites locked
 * unless the premium flag is set, and lock and unlock change single entries. isLocked unboxes the
 * stored Boolean, so it needs a URL that initialize, lock or unlock has already put in the map.
 */
package com.dorneria.videogetter.ui;

import com.dorneria.videogetter.core.SiteTypeEnum;
import com.dorneria.videogetter.core.VideoSiteEnum;

import java.util.HashMap;
import java.util.Map;

public class SiteLockMananger {
    private static final Map<String, Boolean> lockMap = new HashMap<String, Boolean>();

    public static void initialize() {
        for(VideoSiteEnum site : VideoSiteEnum.getVisibleSites()) {
            Boolean lock = false;
            if(!Settings.PREMIUM_VERSION && site.getType()== SiteTypeEnum.ADULT) {
                lock = true;
            }
            lockMap.put(site.getUrl(),lock);
        }
    }

    public static boolean isLocked(String url) {
        return lockMap.get(url);
    }

    public static void lock(String url) {
        lockMap.put(url,true);
    }

    public static void unlock(String url) {
        lockMap.put(url,false);
    }
}
