// Stand-in for androidx.room's SharedSQLiteStatement (an AAR, not served): one compiled
// statement reused while it is not in use.
package androidx.room

import androidx.sqlite.db.SupportSQLiteStatement

abstract class SharedSQLiteStatement(private val database: RoomDatabase) {
  private var statement: SupportSQLiteStatement? = null
  private var inUse = false

  protected abstract fun createQuery(): String

  @Synchronized
  fun acquire(): SupportSQLiteStatement {
    database.assertNotMainThread()
    if (inUse) return database.compileStatement(createQuery())
    inUse = true
    return statement ?: database.compileStatement(createQuery()).also { statement = it }
  }

  @Synchronized
  fun release(released: SupportSQLiteStatement) {
    // Here a statement other than the shared one is closed, while Room's release leaves it open.
    if (released === statement) inUse = false else released.close()
  }
}
