/*
 * Declares the build-tag root check as one shared static instance and a single-entry rule table
 * keyed on the test-keys tag, with the rule holding a back-reference to that instance.
 */
package app.root;

/** Checks for dangerous build tags */
public final class BuildTagsCheck extends RootCheck {

    public static final BuildTagsCheck instance =
            new BuildTagsCheck(CheckCategory.BUILD_TAGS, "10",
                    "Обнаружены потенциально опасные тэги описывающие сборку ОС");

    /**
     * Declared after instance because static fields initialize in textual order; if the two were
     * swapped, the rule would receive null.
     */
    public static final ThreatRule[] indicators = new ThreatRule[] {
            new ThreatRule(instance,"02","test-keys",
                    "Выявлено наличие тэга *test-keys* " +
                    "([SO](https://stackoverflow.com/questions/18808705/" +
                            "android-root-detection-using-build-tags/22641578#22641578))",
                    "")
    };

    public BuildTagsCheck(CheckCategory category, String id, String description) {
        super(category, id, description);
    }
}
