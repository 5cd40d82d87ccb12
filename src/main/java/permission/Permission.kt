package permission

/**
 * Marker: the method needs the named Android permission.
 * Nothing weaves it; it has no effect at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Permission(val value: String)
