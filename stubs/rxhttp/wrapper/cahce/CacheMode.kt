// Stands in for rxhttp's cache modes (rxhttp.wrapper.cahce.CacheMode; the package is spelled as the library spells it).
package rxhttp.wrapper.cahce

/**
 * Three of rxhttp's five cache modes.
 */
enum class CacheMode { ONLY_NETWORK, ONLY_CACHE, REQUEST_NETWORK_FAILED_READ_CACHE }
