// Stand-in for androidx.room's DBUtil (an AAR, not served): runs a query on the database.
package androidx.room.util

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

object DBUtil {
  @JvmStatic
  fun query(database: RoomDatabase, query: RoomSQLiteQuery): Cursor = database.query(query.sql, query.arguments.requireNoNulls())
}
