package aop

/**
 * Marker: the action needs a signed-in user.
 * Nothing weaves it; it has no effect at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class CheckLogin
