/*
 * Holds a library name and version as an immutable value whose equality, hash and text cover both
 * fields; the name may be null, but a null version is rejected at construction.
 */
package library.version;

/**
 * The library name-version pair.
 */
public final class LibraryVersion {

  public final String libraryName;

  public final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    } else {
      this.version = version;
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if ((obj instanceof LibraryVersion)) {
      LibraryVersion localLibraryVersion = (LibraryVersion) obj;
      return (java.util.Objects.equals(libraryName, localLibraryVersion.libraryName)) && (version.equals(localLibraryVersion.version));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // A null name hashes as 0 through Objects.hashCode, and because the constructor rejects a null
    // version, version.hashCode() and version.equals run without null checks.
    return (java.util.Objects.hashCode(libraryName) ^ 0xF4243) * 1000003 ^ version.hashCode();
  }

  @Override
  public final String toString() {
    return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
  }
}
