/*
 * Stores and reads byte blobs as files under the app cache directory, one subfolder per folder
 * name. Writes go through getCacheFile, which prepares the folder and an empty file before the
 * bytes are written. Reads rebuild the same path with the ".cache" suffix and never create the
 * file.
 */
package com.rensara.framework.storage.cache

import com.rensara.framework.App
import com.rensara.framework.log.debug.DLog
import com.rensara.framework.utils.ext.write
import java.io.File
import java.io.IOException

class CacheHelper {

    companion object {

        @JvmStatic
        val cacheDir: File get() = App.INSTANCE.cacheDir

        @JvmStatic
        fun getCacheFileFolder(folderName: String): File {
            val folder = File(cacheDir, folderName)
            // A plain file sitting on the folder path is removed so that mkdirs can create the
            // directory there.
            if (!folder.isDirectory) folder.delete()
            if (!folder.exists()) folder.mkdirs()
            return folder
        }

        @JvmStatic
        fun getCacheFile(folderName: String, fileName: String, ext: String = ".cache"): File {
            val folder = getCacheFileFolder(folderName)
            val file = File(folder.path, "$fileName$ext")
            // getCache hard-codes ".cache", so a file made with another ext is never read back by
            // it.
            if (!file.isFile) file.delete()
            if (!file.exists()) file.createNewFile()
            return file
        }

        @JvmStatic
        fun cache(data: ByteArray, folderName: String, fileName: String) =
            getCacheFile(folderName, fileName).write(data)

        @JvmStatic
        fun getCache(folderName: String, fileName: String): ByteArray? {
            // A cache never written gives null; an IOException from reading the file is logged,
            // and null is returned instead.
            try {
                return File(getCacheFileFolder(folderName), "$fileName.cache").takeIf { it.isFile }?.readBytes()
            } catch (e: IOException) {
                DLog.e("get cache error", e)
            }

            return null
        }
    }

}
