/*
 * Defines the root-cloaking check and the fixed list of package rules under it. Each rule refers
 * back to the shared INSTANCE, so its findings carry this check's category and code.
 */
package app.root

/**
 * The root-cloaking-apps category, reporting under "02".
 */
class CloakingAppsCheck(
    category: CheckCategory,
    code: String,
    description: String,
) : RootCheck(category, code, description) {

    /**
     * INSTANCE must stay above rules, which reads it during initialization.
     */
    companion object {
        /**
         * INSTANCE carries the check's own code "02". The nine rules below get codes "02" through
         * "10", so the last one, at index 8, is "10".
         */
        @JvmField
        val INSTANCE = CloakingAppsCheck(
            CheckCategory.ROOT_CLOAKING_APPS,
            "02",
            "Выявлено присутствие приложений, скрывающих root-доступ",
        )

        // Rules matched against installed package names, coded from "02" in list order
        @JvmField
        val rules: Array<ThreatRule> = arrayOf(
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
            "com.zachspong.temprootremovejb",
            "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree",
            "com.formyhm.hiderootPremium",
            "com.formyhm.hideroot",
        ).mapIndexed { index, packageName ->
            ThreatRule(INSTANCE, "%02d".format(index + 2), packageName, "Обнаружено приложение *$packageName*", "")
        }.toTypedArray()
    }
}
