// Stand-in for anko-sqlite's MapRowParser: turns one row, given as column name -> value, into a T.
package org.jetbrains.anko.db

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}
