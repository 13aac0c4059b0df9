/*
 * Describes where an su binary may be found through three static fields: a check instance, a table
 * of fourteen directory rules, and a separate indicator for finding su with a which su lookup.
 * Every rule and the indicator take instance as their owner, so their declarations must stay below
 * it to follow static initialization order. The class holds only data and does no file probing
 * itself.
 */
package app.root;

/** Checks for su binary existence */
public final class SuBinaryCheck extends RootCheck {

    public static final SuBinaryCheck instance = new SuBinaryCheck(
            CheckCategory.BINARY_SU,
            "05",
            "Выявлено присутствие бинарного файла *Su* " +
                    "([Wiki](https://en.wikipedia.org/wiki/Rooting_(Android)#Varieties))"
    );

    /**
     * Every directory string ends with a slash, unlike the WritablePathsCheck table, and the ids
     * run from 02 to 15 with none repeated. The comma after the last entry is legal Java and adds
     * no element.
     */
    public static final ThreatRule[] paths = new ThreatRule[] {
            new ThreatRule(instance,"02","/data/local/",
                    "Бинарный файл *Su* обнаружен в директории */data/local/*", ""),
            new ThreatRule(instance,"03","/data/local/bin/",
                    "Бинарный файл *Su* обнаружен в директории */data/local/bin/*", ""),
            new ThreatRule(instance,"04","/data/local/xbin/",
                    "Бинарный файл *Su* обнаружен в директории */data/local/xbin/*", ""),
            new ThreatRule(instance,"05","/sbin/",
                    "Бинарный файл *Su* обнаружен в директории */sbin/*", ""),
            new ThreatRule(instance,"06","/su/bin/",
                    "Бинарный файл *Su* обнаружен в директории */su/bin/*", ""),
            new ThreatRule(instance,"07","/system/bin/",
                    "Бинарный файл *Su* обнаружен в директории */system/bin/*", ""),
            new ThreatRule(instance,"08","/system/bin/.ext/",
                    "Бинарный файл *Su* обнаружен в директории */system/bin/.ext/*", ""),
            new ThreatRule(instance,"09","/system/bin/failsafe/",
                    "Бинарный файл *Su* обнаружен в директории */system/bin/failsafe/*", ""),
            new ThreatRule(instance,"10","/system/sd/xbin/",
                    "Бинарный файл *Su* обнаружен в директории */system/sd/xbin/*", ""),
            new ThreatRule(instance,"11","/system/usr/we-need-root/",
                    "Бинарный файл *Su* обнаружен в директории */system/usr/we-need-root/*", ""),
            new ThreatRule(instance,"12","/system/xbin/",
                    "Бинарный файл *Su* обнаружен в директории */system/xbin/*", ""),
            new ThreatRule(instance,"13","/cache/",
                    "Бинарный файл *Su* обнаружен в директории */cache/*", ""),
            new ThreatRule(instance,"14","/data/",
                    "Бинарный файл *Su* обнаружен в директории */data/*", ""),
            new ThreatRule(instance,"15","/dev/",
                    "Бинарный файл *Su* обнаружен в директории */dev/*", ""),
    };

    /**
     * A single ThreatIndicator rather than a ThreatRule, and it takes no directory argument. Its
     * id 50 sits outside the 02 to 15 range used by the path rules, so the two cannot collide.
     */
    public static final ThreatIndicator whichSuCheck = new ThreatIndicator(
            instance,
            "50",
            "Программа *Su* была обнаружена с помощью команды "
                    + "*which su* ([Wiki](https://en.wikipedia.org/wiki/Which_(command)))",
            ""
    );

    public SuBinaryCheck(CheckCategory category, String id, String description) {
        super(category, id, description);
    }
}
