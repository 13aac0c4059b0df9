// Stand-in for androidx.startup's InitializationProvider (an AAR, not served): the content
// provider that Android creates before the application and that runs the initializers.
package androidx.startup

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

class InitializationProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    // A null context throws NullPointerException here, where androidx.startup throws
    // StartupException.
    AppInitializer.getInstance(context!!).discoverAndInitialize()
    return true
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
    throw IllegalStateException("Not allowed.")

  override fun getType(uri: Uri) = throw IllegalStateException("Not allowed.")

  override fun insert(uri: Uri, values: ContentValues?) = throw IllegalStateException("Not allowed.")

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = throw IllegalStateException("Not allowed.")

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
    throw IllegalStateException("Not allowed.")
}
