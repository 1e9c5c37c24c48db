/*
 * Catalogs the supported video sites, each with a string resource id for its label, a drawable id
 * for its logo, a start URL, a general or adult category, a page charset, a lock flag and a view
 * grade. A static initializer runs once and copies the sites whose grade is at most
 * Settings.viewGrade into unmodifiable parallel lists, plus a list of adult domains. parseFromURL
 * maps any URL to a site by comparing extracted domains, getCharset builds on that to pick a page
 * encoding, and getVisibleSites repeats the grade filter on each call.
 */
package com.dorneria.videogetter.core;

import com.dorneria.videogetter.R;
import com.dorneria.videogetter.common.StringUtils;
import com.dorneria.videogetter.ui.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video site
 */
public enum VideoSiteEnum {

    /**
     * Declaration order matters: it fixes the index order of the static lists, the order of
     * getVisibleSites, and which site parseFromURL returns first when two share a domain.
     */
    NICONICO(R.string.site_niconico,
            R.drawable.logo_niconico,
            "http://www.nicovideo.jp/video_top/",
            SiteTypeEnum.COMMON,
            "utf-8"),
    SPIKE(R.string.site_spike,
            R.drawable.logo_spike,
            "http://www.spike.com/",
            SiteTypeEnum.COMMON,
            "utf-8"),
    BREAK(R.string.site_break,
            R.drawable.logo_break,
            "http://www.break.com/",
            SiteTypeEnum.COMMON,
            "utf-8"),
    MYVIDEO(R.string.site_myvideo,
            R.drawable.logo_myvideo,
            "http://www.myvideo.de",
            SiteTypeEnum.COMMON,
            "utf-8"),
    LIVE_LEAK(R.string.site_liveleak,
            R.drawable.logo_liveleak,
            "http://www.liveleak.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    DAILYMOTION(R.string.site_dailymotion,
            R.drawable.logo_dailymotion,
            "http://www.dailymotion.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    /**
     * Start URLs may lack a scheme, so they are always compared by extracted domain, not as whole
     * strings.
     */
    KU6(R.string.site_ku6,
            R.drawable.logo_ku6,
            "www.ku6.com",
            SiteTypeEnum.COMMON,
            "GBK"),
    YOUKU(R.string.site_youku,
            R.drawable.logo_youku,
            "www.youku.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    WULIU(R.string.site_56,
            R.drawable.logo_56,
            "www.56.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    LETV(R.string.site_letv,
            R.drawable.logo_letv,
            "www.letv.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    FENG_HUANG_JIANG_TANG(R.string.site_talk_ifeng,
            R.drawable.logo_chanel_talk,
            "talk.ifeng.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    GO_YEAH(R.string.site_go_yeah,
            R.drawable.logo_goyeah,
            "www.goyeah.com",
            SiteTypeEnum.COMMON,
            "utf-8"),
    TENCENT_VIDEO(R.string.site_tencent,
            R.drawable.logo_tencent,
            "v.qq.com/?shipin",
            SiteTypeEnum.COMMON,
            "utf-8"),
    /**
     * The charset is what getCharset returns for any URL on this site's domain, so pages from here
     * are read as GB2312.
     */
    NETEASE_VIDEO(R.string.site_163,
            R.drawable.logo_netease,
            "v.163.com/?shipin",
            SiteTypeEnum.COMMON,
            "GB2312"),
    // ADULT CONTENT
    XVIDEOS(R.string.site_xvideos,
            R.drawable.logo_xvideos,
            "www.xvideos.com",
            SiteTypeEnum.ADULT,
            "utf-8"),
    EROMON(R.string.site_eromon,
            R.drawable.logo_default,
            "http://eromon.net/",
            SiteTypeEnum.ADULT,
            "utf-8"),
    /**
     * Entries with seven arguments set locked and a grade explicitly; GRADE_2 entries further down
     * are left out unless Settings.viewGrade is at least 2.
     */
    FREE_FUCK_VIDZ(R.string.site_freefuckvidz,
            R.drawable.logo_freefuckvidz,
            "www.freefuckvidz.com",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    SPANK_WIRE(R.string.site_spank_wire,
            R.drawable.logo_spankwire,
            "www.spankwire.com",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    XNXX(R.string.site_xnxx,
            R.drawable.logo_xnxx,
            "www.xnxx.com",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    TUBE8(R.string.site_tube8,
            R.drawable.logo_tube8,
            "www.tube8.com/",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    TOKYO_TUBE(R.string.site_tokyotube,
            R.drawable.logo_tokyotube,
            "http://www.tokyo-tube.com",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    HENTAITUBE(R.string.site_hentaitube,
            R.drawable.logo_hentaitube,
            "www.hentaitube.tv",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    BLOG11_FC2(R.string.site_blog11_fc2,
            R.drawable.logo_fc2,
            "movies07.blog11.fc2.com/category580-2.html",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),
    H_DOUGA(R.string.site_h_douga,
            R.drawable.logo_default,
            "h-douga.net/",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_1),

    // ==== GRADE 2 ====
    REDTUBE(R.string.site_redtube,
            R.drawable.logo_default,
            "redtube.com/",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_2),
    XHMASTER(R.string.site_xhmaster,
            R.drawable.logo_default,
            "xhamster.com/",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_2),
    XTUBE(R.string.site_xtube,
            R.drawable.logo_default,
            "www.xtube.com",
            SiteTypeEnum.ADULT,
            "utf-8",
            true,
            ViewGrade.GRADE_2);

    /**
     * String resource id for the label, not the text itself.
     */
    private Integer name;
    private String url;
    private int icon;
    private SiteTypeEnum type;
    private String charset;
    private boolean locked;
    /**
     * Compared with Settings.viewGrade: a site is visible only when its grade is less than or
     * equal to that setting.
     */
    private int viewGrade;

    /**
     * Sites built with five arguments default to unlocked and GRADE_1, so they pass the grade
     * filter whenever Settings.viewGrade is 1 or more.
     */
    private VideoSiteEnum(Integer name, int icon, String url, SiteTypeEnum type, String charset){
        this.name = name;
        this.url = url;
        this.icon = icon;
        this.type = type;
        this.charset = charset;
        this.locked = false;
        this.viewGrade = ViewGrade.GRADE_1;
    }

    private VideoSiteEnum(Integer name, int icon, String url, SiteTypeEnum type, String charset, boolean locked, int viewGrade){
        this.name = name;
        this.url = url;
        this.icon = icon;
        this.type = type;
        this.charset = charset;
        this.locked = locked;
        this.viewGrade = viewGrade;
    }

    public Integer getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so any setter changes the site for the whole
     * app; the static lists are filled once and do not pick up later changes.
     */
    public void setName(Integer name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public SiteTypeEnum getType() {
        return type;
    }

    public void setType(SiteTypeEnum type) {
        this.type = type;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Kept protected so only code in this package reads or changes a site's grade.
     */
    protected int getViewGrade() {
        return viewGrade;
    }

    protected void setViewGrade(int viewGrade) {
        this.viewGrade = viewGrade;
    }

    /**
     * names, urls, icons and types are parallel: index i in each is the same visible site, in
     * declaration order. adultDomains holds only the visible ADULT entries, so its indexes do not
     * line up with the others.
     */
    public static final List<Integer> names;
    public static final List<String> urls;
    public static final List<Integer> icons;
    public static final List<SiteTypeEnum> types;
    public static final List<String> adultDomains;

	static {
		// Runs once when the enum class is first initialized, so the lists reflect
		// Settings.viewGrade at that moment, while getVisibleSites reads it anew on each call.
		List<Integer> mutableLabels = new ArrayList<Integer>();
		List<String> mutableValues = new ArrayList<String>();
		List<Integer> mutableIcons = new ArrayList<Integer>();
        List<SiteTypeEnum> mutableTypes = new ArrayList<SiteTypeEnum>();
        List<String> mutableAdultDomains = new ArrayList<String>();
		for (final VideoSiteEnum x : values()) {
            // With Settings.viewGrade at 1, the three GRADE_2 sites at the end are skipped and
            // every other site is added.
            if (x.viewGrade <= Settings.viewGrade) {
                mutableLabels.add(x.name);
                mutableIcons.add(x.icon);
                mutableValues.add(x.url);
                if (x.type == SiteTypeEnum.ADULT) {
                    // Only the domain part is kept, so adult sites can be recognized by the host
                    // of any page URL.
                    mutableAdultDomains.add(Utils.extractDomains(x.url));
                }
                // The type is added for every visible site, adult or not, which keeps types
                // aligned with names, icons and urls.
                mutableTypes.add(x.type);
            }
		}
		names = Collections.unmodifiableList(mutableLabels);
		urls = Collections.unmodifiableList(mutableValues);
		icons = Collections.unmodifiableList(mutableIcons);
		types = Collections.unmodifiableList(mutableTypes);
		adultDomains = Collections.unmodifiableList(mutableAdultDomains);
	}

	/**
	 * URL matching to site.
	 * @param url
	 * @return matched site.
	 */
	public static VideoSiteEnum parseFromURL(String url) {
        // All sites are scanned, not only visible ones, so a URL on a hidden-grade site still
        // resolves; null comes back when no domain matches.
        String domain = Utils.extractDomains(url);
		for (final VideoSiteEnum x : values()) {
            String domain2 = Utils.extractDomains(x.url);
            if (StringUtils.isEquals(domain, domain2)) {
				return x;
			}
		}
		return null;
	}

    /**
     * URLに適合したサイトのキャラセット。
     * @param url
     * @return
     */
    public static String getCharset(String url) {
        VideoSiteEnum site = VideoSiteEnum.parseFromURL(url);
        // Any URL that maps to no site is read as utf-8.
        return site != null ? site.charset : "utf-8";
    }

    /**
     * このバージョンで利用可能なサイトを一覧する。
     * @return
     */
    public static VideoSiteEnum[] getVisibleSites() {
        // Builds a new array on each call, in declaration order, using the current
        // Settings.viewGrade.
        VideoSiteEnum[] allSites = VideoSiteEnum.values();
        List<VideoSiteEnum> list = new ArrayList<VideoSiteEnum>();
        for (VideoSiteEnum site : allSites) {
            if (site.viewGrade <= Settings.viewGrade) {
                list.add(site);
            }
        }
        return list.toArray(new VideoSiteEnum[1]);
    }
}
