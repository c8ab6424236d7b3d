/*
 * File helpers that treat a null receiver as empty: its size is 0, write returns false, and clear
 * does nothing.
 */
package com.rensara.framework.utils.ext

import java.io.File

fun File?.fileSize(): Long = when {
    this == null -> 0L
    this.isDirectory -> {
        var size = 0L
        // Sums sizes recursively; a directory whose listFiles returns null counts as 0.
        for (file in listFiles() ?: emptyArray())
            size += file.fileSize()
        size
    }
    else -> {
        this.length()
    }
}

fun File?.write(data: ByteArray, append: Boolean = false): Boolean {
    this ?: return false

    if (append) this.appendBytes(data) else this.writeBytes(data)
    return true
}

fun File?.write(data: String, append: Boolean = false): Boolean {
    this ?: return false

    return this.write(data.toByteArray(), append)
}

fun File?.clear() {
    this ?: return
    if (!this.exists()) return

    if (this.isDirectory) {
        // Children are removed first because delete fails on a non-empty directory.
        for (file in this.listFiles() ?: emptyArray())
            file.clear()
    }
    this.delete()
}
