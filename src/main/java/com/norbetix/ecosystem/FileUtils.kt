/*
 * Writes a string as a file in the shared public Downloads folder, reporting success as a boolean
 * instead of throwing.
 */
package com.norbetix.ecosystem

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object FileUtils {
    fun saveJsonToDownloads(context: Context, fileName: String, jsonData: String): Boolean {
        return try {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }
            
            val file = File(downloadsDir, fileName)
            // FileOutputStream truncates an existing file of the same name, and toByteArray
            // encodes as UTF-8.
            FileOutputStream(file).use { fos ->
                fos.write(jsonData.toByteArray())
            }
            
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a permission denial, ends here as false.
            false
        }
    }
}
