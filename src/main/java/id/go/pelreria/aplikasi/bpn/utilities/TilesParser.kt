/*
 * Returns a row's tile_data blob; null or other types throw.
 */
package id.go.pelreria.aplikasi.bpn.utilities

import org.jetbrains.anko.db.MapRowParser

object TilesParser : MapRowParser<ByteArray> {
  override fun parseRow(columns: Map<String, Any?>): ByteArray = columns["tile_data"] as ByteArray
}
