/*
 * An injection qualifier, kept at runtime, that tells one binding apart from others of the same
 * type.
 */
package io.gallero.sdk.ui.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BackgroundTaskScheduler
