package com.dortalor.tuanpin.aop

/**
 * Marker: the click handler takes one click at a time.
 * Nothing weaves it; it has no effect at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class SingleClick
