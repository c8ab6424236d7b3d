/*
 * Stores named files under one directory inside the app's internal files folder, with plain and
 * DES-encrypted variants of each read and write. Writes check the calling thread: from the main
 * thread they are queued on ThreadUtil.WORKER and return at once, otherwise they run inline. Reads
 * throw IllegalStateException on the main thread, so callers must read from a background thread.
 * The encrypted methods wrap the plain paths, encrypting before the write and decrypting after the
 * read with one shared key.
 */
package com.sollenex.android.foundation.storage.file;

import android.content.Context;
import android.os.Looper;

import com.sollenex.android.foundation.util.DESUtil;
import com.sollenex.android.foundation.util.FileIOUtils;
import com.sollenex.android.foundation.util.FileUtils;
import com.sollenex.android.foundation.util.ThreadUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 基于文件的存储方式，文件都放在App的data/data文件夹之下
 */
public class BaseFileStorage implements FileStorage {

    /**
     * The one key given to DESUtil for every encrypt and decrypt call in this class.
     */
    private static final String DES_KEY = "YOUR_DES_KEY";

    private final File mDir;

    public BaseFileStorage(Context context, String dir) {
        // Only builds the path; the directory is not created here.
        mDir = new File(context.getFilesDir(), dir);
    }

    @Override
    public void writeString(final String name, final String value) {
        // Called on the main thread, this returns before the file is written, so an immediate read
        // may still see the old content.
        writeStringInternal(name, value);
    }

    @Override
    public void writeByteArray(final String name, final byte[] value) {
        writeByteArrayInternal(name, value);
    }

    @Override
    public void writeInputStream(final String name, final InputStream inputStream) {
        writeInputStreamInternal(name, inputStream);
    }

    @Override
    public void writeStringDES(String name, String value) {
        writeStringInternal(name, DESUtil.encrypt(DES_KEY, value));
    }

    @Override
    public void writeByteArrayDES(String name, byte[] value) {
        writeByteArrayInternal(name, DESUtil.encrypt(DES_KEY, value));
    }

    @Override
    public String readString(final String name, final String defaultValue) {
        checkTread();
        String value = FileIOUtils.readFile2String(getFile(name));
        // Any null from the read falls back to defaultValue.
        return value != null ? value : defaultValue;
    }

    @Override
    public byte[] readByteArray(String name, byte[] defaultValue) {
        checkTread();
        byte[] byteArray = FileIOUtils.readFile2BytesByStream(getFile(name));
        return byteArray != null ? byteArray : defaultValue;
    }

    @Override
    public String readStringDES(String name, String defaultValue) {
        checkTread();
        String value = DESUtil.decrypt(DES_KEY, FileIOUtils.readFile2String(getFile(name)));
        return value != null ? value : defaultValue;
    }

    @Override
    public byte[] readByteArrayDES(String name, byte[] defaultValue) {
        // There is no thread check here; readByteArray performs it.
        byte[] value = DESUtil.decrypt(DES_KEY, readByteArray(name, defaultValue));
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean remove(final String name) {
        return FileUtils.delete(getFile(name));
    }

    @Override
    public boolean removeAll() {
        // Passes the whole directory to FileUtils.delete, rather than each file in turn.
        return FileUtils.delete(mDir);
    }

    private void writeStringInternal(final String name, final String value) {
        if (isMainThread()) {
            ThreadUtil.WORKER.schedule(() -> FileIOUtils.writeFileFromString(getFile(name), value));
        } else {
            FileIOUtils.writeFileFromString(getFile(name), value);
        }
    }

    private void writeByteArrayInternal(final String name, final byte[] value) {
        if (isMainThread()) {
            ThreadUtil.WORKER.schedule(() -> FileIOUtils.writeFileFromBytesByStream(getFile(name), value));
        } else {
            FileIOUtils.writeFileFromBytesByStream(getFile(name), value);
        }
    }

    private void writeInputStreamInternal(final String name, final InputStream inputStream) {
        if (isMainThread()) {
            // The stream is read later on the worker thread, so the caller must keep it open until
            // that task runs.
            ThreadUtil.WORKER.schedule(() -> FileIOUtils.writeFileFromIS(getFile(name), inputStream));
        } else {
            FileIOUtils.writeFileFromIS(getFile(name), inputStream);
        }
    }

    private File getFile(String name) {
        // The name is taken as a path relative to mDir.
        return new File(mDir, name);
    }

    private void checkTread(){
        if(isMainThread()){
            throw new IllegalStateException("you must read file in non-ui thread!");
        }
    }

    private boolean isMainThread() {
        // A thread without a Looper gets null here and counts as a background thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
