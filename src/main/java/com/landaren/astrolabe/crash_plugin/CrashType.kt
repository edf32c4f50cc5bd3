/*
 * Tags a crash record as Java or native; the upload sends the constant's name.
 */
package com.landaren.astrolabe.crash_plugin

/**
 * Where a crash happened: Java code or native code.
 */
enum class CrashType {
    JAVA,
    NATIVE
}
