/*
 * Reports whether unit tests or Espresso automation are running by trying to load a marker class,
 * with each answer computed once and cached.
 */
package com.bridezo.pcapandroid.util

object TestUtils {

    val isUnitTestRunning: Boolean by lazy {
        try {
            // If the class is not on the classpath, loading throws and the catch returns false.
            Class.forName("com.bridezo.pcapandroid.test.UnitTestClass")
            return@lazy true
        } catch (e: Exception) {
            return@lazy false
        }
    }

    val isAutomationRunning: Boolean by lazy {
        try {
            Class.forName("androidx.test.espresso.Espresso")
            return@lazy true
        } catch (e: Exception) {
            return@lazy false
        }
    }
}
