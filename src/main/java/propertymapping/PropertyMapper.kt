package propertymapping

/**
 * The two mappers of the Statist tracker (the pair of the merged DataHolder, kind 29): the legacy
 * one for items without a version, the versioned one for version 1 and above.
 */
class PropertyMapper(val legacyMapper: LegacyMapper, val versionedMapper: VersionedMapper)
