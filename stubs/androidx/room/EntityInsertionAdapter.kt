// Stand-in for androidx.room's EntityInsertionAdapter (an AAR, not served): createQuery() gives the
// insert SQL, bind() binds one entity.
package androidx.room

import androidx.sqlite.db.SupportSQLiteStatement

abstract class EntityInsertionAdapter(private val database: RoomDatabase, flags: Int) {
  abstract fun createQuery(): String

  abstract fun bind(statement: SupportSQLiteStatement, value: Any)

  fun insert(entity: Any) {
    // Unlike Room, insert makes no main-thread check.
    val statement = database.compileStatement(createQuery())
    statement.use { bind(it, entity); it.executeInsert() }
  }

  fun insertAll(entities: Iterable<Any>) {
    database.compileStatement(createQuery()).use { statement ->
      for (entity in entities) {
        statement.clearBindings()
        bind(statement, entity)
        statement.executeInsert()
      }
    }
  }
}
