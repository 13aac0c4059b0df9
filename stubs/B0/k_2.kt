// Stand-in for androidx.room's EntityInsertionAdapter (an AAR, not served): d() gives the insert
// SQL, i() binds one entity.
package B0

import F0.g_2

abstract class k_2(private val database: t_2, flags: Int) {
  abstract fun d(): String

  abstract fun i(statement: g_2, value: Any)

  fun insert(entity: Any) {
    val statement = database.compileStatement(d())
    statement.use { i(it, entity); it.executeInsert() }
  }

  fun insertAll(entities: Iterable<Any>) {
    database.compileStatement(d()).use { statement ->
      for (entity in entities) {
        statement.clearBindings()
        i(statement, entity)
        statement.executeInsert()
      }
    }
  }
}
