/*
 * Lists the ten groups that a RootCheck is constructed with.
 */
package app.root;

public enum CheckCategory {

    ROOT_MANAGEMENT_APPS,
    ROOT_CLOAKING_APPS,
    DANGEROUS_APPS,
    DANGEROUS_FILES,
    BINARY_SU,
    BINARY_BUSY_BOX,
    BINARY_MAGISK,
    DANGEROUS_PROPS,
    RW_PATHS,
    BUILD_TAGS
}
