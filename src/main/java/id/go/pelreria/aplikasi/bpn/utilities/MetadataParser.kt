/*
 * Maps a row's name and value columns to a string pair.
 */
package id.go.pelreria.aplikasi.bpn.utilities

import org.jetbrains.anko.db.MapRowParser

object MetadataParser : MapRowParser<Pair<String, String>> {
  override fun parseRow(columns: Map<String, Any?>): Pair<String, String> {
    val name = columns["name"]
    val value = columns["value"]
    // Null or non-string columns throw here.
    return Pair(name as String, value as String)
  }
}
