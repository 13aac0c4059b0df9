// Stand-in for androidx.room's RoomSQLiteQuery (an AAR, not served): SQL with bound arguments.
package androidx.room

class RoomSQLiteQuery private constructor(val sql: String, argumentCount: Int) {
  val arguments = arrayOfNulls<String>(argumentCount)

  fun bindLong(index: Int, value: Long) {
    arguments[index - 1] = value.toString()
  }

  /**
   * This does nothing here, whereas Room returns the query to a shared pool.
   */
  fun release() {}

  companion object {
    @JvmStatic
    fun acquire(argumentCount: Int, sql: String) = RoomSQLiteQuery(sql, argumentCount)
  }
}
