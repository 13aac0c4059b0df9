/*
 * Declares a root check for a Magisk binary, together with the directories searched for it.
 * MAGISK_BINARY is the single check, with category BINARY_MAGISK, code "07" and a Russian
 * headline. SEARCH_PATHS lists fourteen ThreatRule entries. Each one references that check and
 * adds a two-digit code from 02 to 15, an absolute directory path ending in a slash, a Russian
 * message naming the directory and an empty final string. The directories and their codes match
 * the BusyBox list entry for entry.
 */
package app.root;

/**
 * A final RootCheck subclass with only static data and a constructor, so its behaviour is
 * inherited from RootCheck.
 */
public final class MagiskRootCheck extends RootCheck {
    /**
     * This instance must be declared before SEARCH_PATHS. Static initialisers run in textual
     * order, and every rule in the array takes this field as its check.
     */
    public static final MagiskRootCheck MAGISK_BINARY = new MagiskRootCheck(CheckCategory.BINARY_MAGISK, "07", "Выявлено присутствие бинарного файла *Magisk*");

    // Directories searched for the Magisk binary
    public static final ThreatRule[] SEARCH_PATHS = {
            new ThreatRule(MAGISK_BINARY,
                    "02",
                    "/data/local/",
                    "Бинарный файл *Magisk* обнаружен в директории */data/local/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "03",
                    "/data/local/bin/",
                    "Бинарный файл *Magisk* обнаружен в директории */data/local/bin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "04",
                    "/data/local/xbin/",
                    "Бинарный файл *Magisk* обнаружен в директории */data/local/xbin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "05",
                    "/sbin/",
                    "Бинарный файл *Magisk* обнаружен в директории */sbin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "06",
                    "/su/bin/",
                    "Бинарный файл *Magisk* обнаружен в директории */su/bin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "07",
                    "/system/bin/",
                    "Бинарный файл *Magisk* обнаружен в директории */system/bin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "08",
                    "/system/bin/.ext/",
                    "Бинарный файл *Magisk* обнаружен в директории */system/bin/.ext/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "09",
                    "/system/bin/failsafe/",
                    "Бинарный файл *Magisk* обнаружен в директории */system/bin/failsafe/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "10",
                    "/system/sd/xbin/",
                    "Бинарный файл *Magisk* обнаружен в директории */system/sd/xbin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "11",
                    "/system/usr/we-need-root/",
                    "Бинарный файл *Magisk* обнаружен в директории */system/usr/we-need-root/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "12",
                    "/system/xbin/",
                    "Бинарный файл *Magisk* обнаружен в директории */system/xbin/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "13",
                    "/cache/",
                    "Бинарный файл *Magisk* обнаружен в директории */cache/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "14",
                    "/data/",
                    "Бинарный файл *Magisk* обнаружен в директории */data/*",
                    ""
            ),
            new ThreatRule(MAGISK_BINARY,
                    "15",
                    "/dev/",
                    "Бинарный файл *Magisk* обнаружен в директории */dev/*",
                    ""
            )
    };

    /**
     * The constructor is public, so further Magisk-related checks with their own category, code
     * and description can be created.
     */
    public MagiskRootCheck(CheckCategory category, String code, String description) {
        // All arguments are forwarded unchanged to the RootCheck constructor.
        super(category, code, description);
    }
}
