/*
 * Defines the dangerous-apps check as one shared instance and a table of rules, each naming that
 * instance as its parent. Each rule's target is a literal package identifier, and its description
 * repeats the identifier in asterisk markers. RULES is declared after INSTANCE because every entry
 * passes INSTANCE as its parent, and companion properties initialise in declaration order.
 */
package app.root

/**
 * Passes category, code and description unchanged to RootCheck and adds no state of its own.
 */
class DangerousAppsThreat(
    category: CheckCategory,
    code: String,
    description: String,
) : RootCheck(category, code, description) {

    /**
     * Rule codes count from "02" within this check, so apps rule "04" and files rule "04" both
     * exist. A rule is identified by its parent plus its code. Every rule here passes an empty
     * doc-code appendix.
     */
    companion object {
        /**
         * Exposes INSTANCE to Java as a static field with no getter. The nested package names
         * appear as separate targets with their own codes: "03" is the base package and "02" is
         * the same name with ".license" appended.
         */
        @JvmField
        val INSTANCE = DangerousAppsThreat(
            CheckCategory.DANGEROUS_APPS,
            "03",
            "Выявлено присутствие потенциально опасных приложений",
        )

        // Rules matched against installed package names
        @JvmField
        val RULES: Array<ThreatRule> = arrayOf(
            ThreatRule(
                INSTANCE,
                "02",
                "com.koushikdutta.rommanager.license",
                "Обнаружено приложение *com.koushikdutta.rommanager.license*",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "03",
                "com.koushikdutta.rommanager",
                "Обнаружено приложение *com.koushikdutta.rommanager* ([Google Play](https://play.google.com/store/apps/details?id=com.koushikdutta.rommanager))",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "04",
                "com.dimonvideo.luckypatcher",
                "Обнаружено приложение *com.dimonvideo.luckypatcher*",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "05",
                "com.chelpus.lackypatch",
                "Обнаружено приложение *com.chelpus.lackypatch* ([4pda](https://4pda.ru/forum/index.php?showtopic=298302))",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "06",
                "com.ramdroid.appquarantine",
                "Обнаружено приложение *com.ramdroid.appquarantine* ([Google Play](https://play.google.com/store/apps/details?id=com.ramdroid.appquarantine))",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "07",
                "com.ramdroid.appquarantinepro",
                "Обнаружено приложение *com.ramdroid.appquarantinepro* ([Google Play](https://play.google.com/store/apps/details?id=com.ramdroid.appquarantinepro))",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "08",
                "com.android.vending.billing.InAppBillingService.COIN",
                "Обнаружено приложение *com.android.vending.billing.InAppBillingService.COIN*",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "09",
                "com.chelpus.luckypatcher",
                "Обнаружено приложение *com.chelpus.luckypatcher* ([4pda](https://4pda.ru/forum/index.php?showtopic=298302))",
                "",
            ),
        )
    }
}
