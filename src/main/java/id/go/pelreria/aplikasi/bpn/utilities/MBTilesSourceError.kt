package id.go.pelreria.aplikasi.bpn.utilities

// errors while creating the source from an MBTiles file
sealed class MBTilesSourceError() : Error() {
  /**
   * Subclasses of Error, not Exception, so catch (e: Exception) misses these.
   */
  class CouldNotReadFileError : MBTilesSourceError()
  class UnsupportedFormatError : MBTilesSourceError()
}
