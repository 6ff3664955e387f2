/*
 * Holds current and latest version strings; the update flag defaults to false.
 */
package com.pelbelio

data class VersionInfo(
    val currentVersion: String,
    val latestVersion: String,
    val isUpdateAvailable: Boolean = false
)
