/*
 * Defines the dangerous-files check (code "04") and four path rules, coded "02" to "05", each
 * pointing back to INSTANCE as its parent.
 */
package app.root

/**
 * Keeps nothing beyond what RootCheck stores.
 */
class DangerousFilesThreat(
    category: CheckCategory,
    code: String,
    description: String,
) : RootCheck(category, code, description) {

    /**
     * INSTANCE comes before RULES so each rule receives the initialised parent.
     */
    companion object {
        /**
         * Every target here is an absolute path, and each rule passes an empty doc-code appendix.
         */
        @JvmField
        val INSTANCE = DangerousFilesThreat(
            CheckCategory.DANGEROUS_FILES,
            "04",
            "Выявлено присутствие потенциально опасных файлов",
        )

        // Rules matched against file system paths
        @JvmField
        val RULES: Array<ThreatRule> = arrayOf(
            ThreatRule(
                INSTANCE,
                "02",
                "/system/app/Superuser.apk",
                "Обнаружен файл */system/app/Superuser.apk*",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "03",
                "/system/etc/init.d/99SuperSUDaemon",
                "Обнаружен файл */system/etc/init.d/99SuperSUDaemon*",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "04",
                "/dev/com.koushikdutta.superuser.daemon",
                "Обнаружен файл */dev/com.koushikdutta.superuser.daemon*",
                "",
            ),
            ThreatRule(
                INSTANCE,
                "05",
                "/system/xbin/daemonsu",
                "Обнаружен файл */system/xbin/daemonsu*",
                "",
            ),
        )
    }
}
