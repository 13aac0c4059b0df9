/*
 * Defines the system-property root check as a static instance plus a table of property-name and
 * value pairs, each rule built with a reference to that instance.
 */
package app.root;

/** Checks system properties for dangerous values */
public final class DangerousPropsCheck extends RootCheck {

    public static final DangerousPropsCheck instance = new DangerousPropsCheck(
            CheckCategory.DANGEROUS_PROPS,
            "08",
            "Потенциально опасные значения некоторых параметров системы"
    );

    /**
     * Must stay below instance, since static initializers run top to bottom. Each entry pairs a
     * property name with a value string, for example ro.secure with 0, and its description refers
     * to YY as a placeholder for the value.
     */
    public static final NamedThreatRule[] indicators = new NamedThreatRule[] {
            new NamedThreatRule(instance,"02","ro.debuggable","1",
                    "Параметр *ro.debuggable* имеет значение *1*, "
                            + "что означает что в системе разрешена отладка любого приложения (*YY* - "
                            + "строка со значением параметра)"),
            new NamedThreatRule(instance,"03","ro.secure","0",
                    "Параметр *ro.secure* имеет значение *0*, что означает что образ загрузки " +
                            "не защищен и мог быть скомпрометирован (*YY* - строка со значением параметра)")
    };

    public DangerousPropsCheck(CheckCategory category, String id, String description) {
        super(category, id, description);
    }
}
