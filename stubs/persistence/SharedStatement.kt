// Stand-in for androidx.room's SharedSQLiteStatement (an AAR, not served): one compiled
// statement reused while it is not in use.
package persistence

import B0.t_2
import F0.g_2

abstract class SharedStatement(private val database: t_2) {
  private var statement: g_2? = null
  private var inUse = false

  protected abstract fun createQuery(): String

  @Synchronized
  fun acquire(): g_2 {
    database.assertNotMainThread()
    if (inUse) return database.compileStatement(createQuery())
    inUse = true
    return statement ?: database.compileStatement(createQuery()).also { statement = it }
  }

  @Synchronized
  fun release(released: g_2) {
    if (released === statement) inUse = false else released.close()
  }
}
