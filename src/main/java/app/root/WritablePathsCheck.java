/*
 * Defines the writable-directory root check as a static instance and a table of seven sensitive
 * directory rules. Each rule references that instance, so the table has to be declared after it.
 * Only the data lives here.
 */
package app.root;

/** Checks permissions of some sensitive directories */
public final class WritablePathsCheck extends RootCheck {

    public static final WritablePathsCheck instance = new WritablePathsCheck(
            CheckCategory.RW_PATHS,
            "09",
            "Пользователь имеет разрешение на запись в чувствительные для системы директории"
    );

    /**
     * Paths carry no trailing slash. Nested entries such as /system/bin are listed alongside their
     * parent /system as separate rules, each with its own id from 02 to 08.
     */
    public static final ThreatRule[] paths = new ThreatRule[] {
            new ThreatRule(instance,"02","/system",
                    "У пользователя есть разрешение на запись в директории */system*", ""),
            new ThreatRule(instance,"03","/system/bin",
                    "У пользователя есть разрешение на запись в директории */system/bin*", ""),
            new ThreatRule(instance,"04","/system/sbin",
                    "У пользователя есть разрешение на запись в директории */system/sbin*", ""),
            new ThreatRule(instance,"05","/system/xbin",
                    "У пользователя есть разрешение на запись в директории */system/xbin*", ""),
            new ThreatRule(instance,"06","/vendor/bin",
                    "У пользователя есть разрешение на запись в директории */vendor/bin*", ""),
            new ThreatRule(instance,"07","/sbin",
                    "У пользователя есть разрешение на запись в директории */sbin*", ""),
            new ThreatRule(instance,"08","/etc",
                    "У пользователя есть разрешение на запись в директории */etc*", "")
    };

    /**
     * Only forwards to RootCheck; the shared instance above is built through it.
     */
    public WritablePathsCheck(CheckCategory category, String id, String description) {
        super(category, id, description);
    }
}
