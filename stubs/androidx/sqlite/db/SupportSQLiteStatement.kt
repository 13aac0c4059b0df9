// Stand-in for androidx.sqlite's SupportSQLiteStatement (an AAR, not served), over Android's
// SQLiteStatement.
package androidx.sqlite.db

import android.database.sqlite.SQLiteStatement
import java.io.Closeable

/**
 * A class here; androidx declares an interface, which also has bindDouble and execute.
 */
class SupportSQLiteStatement(private val statement: SQLiteStatement) : Closeable {
  fun bindNull(index: Int) = statement.bindNull(index)

  fun bindString(index: Int, value: String) = statement.bindString(index, value)

  fun bindLong(index: Int, value: Long) = statement.bindLong(index, value)

  fun bindBlob(index: Int, value: ByteArray) = statement.bindBlob(index, value)

  fun clearBindings() = statement.clearBindings()

  fun executeInsert(): Long = statement.executeInsert()

  fun executeUpdate(): Int = statement.executeUpdateDelete()

  override fun close() = statement.close()
}
