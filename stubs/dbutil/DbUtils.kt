// Stand-in for androidx.room's DBUtil (an AAR, not served): runs a query on the database.
package dbutil

import B0.t_2
import android.database.Cursor
import persistence.SqlQuery

object DbUtils {
  @JvmStatic
  fun query(database: t_2, query: SqlQuery): Cursor = database.query(query.sql, query.arguments.requireNoNulls())
}
