package com.solrelia.smartmedic.core;

/**
 * Settings of the integrity checker; the app sets the site id, licence key and debug flag before SmartMedic.init.
 */
public final class Constants {

    /**
     * SmartMedicScannerImpl reads license_key and site_id once, when it creates its engine. Later
     * changes reach only engines created afterwards.
     */
    public static boolean debug = false;

    public static String license_key = "";

    public static String site_id = "";

    public static String realtimeCheckYN = "";

    public static String product_version = "";

    /** the engine is preinstalled with the system image */
    public static boolean IS_PRELOAD = false;

    /** directory under the files directory that receives downloaded updates */
    public static String updateDir = "/update";
}
