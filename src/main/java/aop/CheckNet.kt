package aop

/**
 * Marker: the action needs a network connection.
 * Nothing weaves it; it has no effect at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class CheckNet
