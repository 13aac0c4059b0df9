// Stand-in for androidx.room's RoomDatabase (an AAR, not served), over Android's SQLite: the
// transaction calls and type converters that the app's generated database code uses.
package androidx.room

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import androidx.sqlite.db.SupportSQLiteStatement

abstract class RoomDatabase {
  /** Type converters by class. */
  @JvmField
  val typeConverters: MutableMap<Class<*>, Any> = LinkedHashMap()

  protected abstract val openHelper: SQLiteOpenHelper

  fun assertNotMainThread() {
    // This check always runs here; Room skips it when its builder allowed main-thread queries.
    check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot access database on the main thread" }
  }

  fun beginTransaction() = openHelper.writableDatabase.beginTransaction()

  fun setTransactionSuccessful() = openHelper.writableDatabase.setTransactionSuccessful()

  fun endTransaction() = openHelper.writableDatabase.endTransaction()

  fun compileStatement(sql: String) = SupportSQLiteStatement(openHelper.writableDatabase.compileStatement(sql))

  fun query(sql: String, args: Array<String>): Cursor = openHelper.writableDatabase.rawQuery(sql, args)
}
