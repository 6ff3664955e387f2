package com.WellaVik.mVaccine.b2b2c.util;

/** One banner of the main banner list (link, title, description); and hidden-string decoders. */
public final class BannerItem {
    private final String link;
    private final String title;
    private final String description;

    /**
     * All three fields are fixed here. The class has no setters.
     */
    public BannerItem(String link, String title, String description) {
        this.link = link;
        this.title = title;
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The banner's link names the advertised app's package (a store address). */
    public String getPackageName() {
        // Returns the whole link unchanged, so the result always equals getLink().
        return link;
    }

    /** Hidden-string decoders: their key is not part of this source, so they pass their argument through. */
    public static String decode(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String getText(String s) {
        return s;
    }

    public static String getValue(String s) {
        return s;
    }

    public static String text(String s) {
        return s;
    }
}
