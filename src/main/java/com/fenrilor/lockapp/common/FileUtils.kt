/*
 * Path-string helpers over java.io.File that the vault uses to take in and give back media files.
 */
package com.fenrilor.lockapp.common

import java.io.File

object FileUtils {

    fun fileName(path: String): String = File(path).name

    fun getParent(path: String): File = File(path).parentFile

    // Renames when it can (same volume), else copies and deletes the source.
    fun moveFile(src: String, dirPath: String, name: String) {
        if (!File(src).renameTo(File(dirPath, name))) {
            copyFile(src, dirPath, name)
            // The source is deleted only when the copy returned without throwing.
            File(src).delete()
        }
    }

    fun copyFile(src: String, dirPath: String, name: String) {
        // The overwrite flag set to true replaces any file already at the target.
        File(src).copyTo(File(dirPath, name), true)
    }

    fun delete(path: String) {
        File(path).delete()
    }
}
