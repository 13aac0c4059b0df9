/*
 * Defines the root-management check and the fixed list of package rules under it. Each rule refers
 * back to the shared INSTANCE, so its findings carry this check's category and code.
 */
package app.root

/**
 * The root-management-apps category, reporting under "01".
 */
class RootManagementAppsCheck(
    category: CheckCategory,
    code: String,
    description: String,
) : RootCheck(category, code, description) {

    /**
     * INSTANCE must stay above rules, which reads it during initialization.
     */
    companion object {
        /**
         * INSTANCE carries the check's own code "01". The twelve rules below get codes "02"
         * through "13", so the last one, at index 11, is "%02d" of 13, which is "13".
         */
        @JvmField
        val INSTANCE = RootManagementAppsCheck(
            CheckCategory.ROOT_MANAGEMENT_APPS,
            "01",
            "Выявлено присутствие приложений для управления root-доступом",
        )

        // Rules matched against installed package names, coded from "02" in list order
        @JvmField
        val rules: Array<ThreatRule> = arrayOf(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot",
        ).mapIndexed { index, packageName ->
            ThreatRule(INSTANCE, "%02d".format(index + 2), packageName, "Обнаружено приложение *$packageName*", "")
        }.toTypedArray()
    }
}
