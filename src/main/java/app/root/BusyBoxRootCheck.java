/*
 * Declares a root check for a BusyBox binary and the directories it covers. The single
 * BUSYBOX_BINARY check carries the category, code and Russian headline. Each ThreatRule in
 * SEARCH_PATHS points back to that check and adds its own two-digit code, a directory path and a
 * Russian message naming that directory. The array holds fourteen entries with codes 02 to 15.
 * Every path is absolute and ends in a slash, and every rule has an empty string as its last
 * argument.
 */
package app.root;

/**
 * A final subclass of RootCheck that adds only static data and a constructor, so any other members
 * are inherited from RootCheck.
 */
public final class BusyBoxRootCheck extends RootCheck {
    /**
     * The shared check for category BINARY_BUSY_BOX with code "06". It must stay declared above
     * SEARCH_PATHS, because static fields initialise from top to bottom and every rule below reads
     * it.
     */
    public static final BusyBoxRootCheck BUSYBOX_BINARY = new BusyBoxRootCheck(CheckCategory.BINARY_BUSY_BOX, "06", "Выявлено присутствие бинарного файла *BusyBox*");

    // Directories searched for the BusyBox binary
    public static final ThreatRule[] SEARCH_PATHS = {
            new ThreatRule(BUSYBOX_BINARY,
                    "02",
                    "/data/local/",
                    "Бинарный файл *BusyBox* обнаружен в директории */data/local/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "03",
                    "/data/local/bin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */data/local/bin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "04",
                    "/data/local/xbin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */data/local/xbin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "05",
                    "/sbin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */sbin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "06",
                    "/su/bin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */su/bin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "07",
                    "/system/bin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */system/bin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "08",
                    "/system/bin/.ext/",
                    "Бинарный файл *BusyBox* обнаружен в директории */system/bin/.ext/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "09",
                    "/system/bin/failsafe/",
                    "Бинарный файл *BusyBox* обнаружен в директории */system/bin/failsafe/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "10",
                    "/system/sd/xbin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */system/sd/xbin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "11",
                    "/system/usr/we-need-root/",
                    "Бинарный файл *BusyBox* обнаружен в директории */system/usr/we-need-root/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "12",
                    "/system/xbin/",
                    "Бинарный файл *BusyBox* обнаружен в директории */system/xbin/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "13",
                    "/cache/",
                    "Бинарный файл *BusyBox* обнаружен в директории */cache/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "14",
                    "/data/",
                    "Бинарный файл *BusyBox* обнаружен в директории */data/*",
                    ""
            ),
            new ThreatRule(BUSYBOX_BINARY,
                    "15",
                    "/dev/",
                    "Бинарный файл *BusyBox* обнаружен в директории */dev/*",
                    ""
            )
    };

    /**
     * The constructor is public, so checks other than BUSYBOX_BINARY can be built with another
     * category, code and description.
     */
    public BusyBoxRootCheck(CheckCategory category, String code, String description) {
        // All three values go to RootCheck unchanged, and nothing is validated here.
        super(category, code, description);
    }
}
