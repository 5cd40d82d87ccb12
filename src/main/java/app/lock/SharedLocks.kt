/*
 * Exposes a plain shared monitor object and the Kotlin Metadata class reference.
 */
package app.lock

import kotlin.Metadata

val lock: Any = Any()
val metadataClass: Class<Metadata> = Metadata::class.java
