package com.sollenex.android.foundation.storage.file;

import java.io.InputStream;

/**
 * Names are file names inside one storage directory. Writes called on the main thread may finish
 * after the call returns, and reads must run off the main thread. A DES read only makes sense on a
 * file written by the matching DES write. remove and removeAll return whether the deletion
 * succeeded.
 */
public interface FileStorage {

    /**
     * write a string to the file.
     * writing is executed in the work thread if current calling thread is the UI thread
     *
     * @param name the name of file
     * @param value the content of file
     * @see com.sollenex.android.foundation.util.ThreadUtil#WORKER
     */
    void writeString(String name, String value);

    /**
     * write a bytes array to the file
     * Writing operation is executed in schedule thread if current thread is the Main Thread
     *
     * @see com.sollenex.android.foundation.util.ThreadUtil#WORKER
     *
     * @param name the name of file
     * @param value the content of file
     */
    void writeByteArray(String name, byte [] value);

    /**
     * write a input stream to the file
     * @param name the name of file
     * @param inputStream the stream of file
     */
    void writeInputStream(String name, InputStream inputStream);

    /**
     * write a string with DES encrypt to the file
     * other operations is the same as {@link #writeString(String, String)}
     *
     * @param name the name of file
     * @param value the content of file
     */
    void writeStringDES(String name, String value);

    /**
     * write a bytes array with DES encrypt to the file
     * other operations is the same as {@link #writeByteArray(String, byte[])}
     *
     * @param name the name of file
     * @param value the content of file
     */
    void writeByteArrayDES(String name, byte[] value);

    /**
     * read the content of file
     * @param name the name of file
     * @param defValue the default value would be returned when the file is null or it's not existence
     * @return the content of file or defaultValue
     */
    String readString(String name, String defValue);

    /**
     * read the content from the file
     * @param name the name of file
     * @param defaultValue the default value would be returned when the file is null or it's not existence
     * @return the content of file or defaultValue
     */
    byte[] readByteArray(String name, byte[] defaultValue);

    /**
     * read the content from the file which have DES encrypt
     * The other operations is the same as {@link #readString(String, String)}
     *
     * @param name the name of file
     * @param defaultValue the default value would be returned when the file is null or it's not existence
     * @return the content of file or defaultValue
     */
    String readStringDES(String name, String defaultValue);

    /**
     * read the content from the file which have DES encrypt
     * The other operations is the same as {@link #readByteArray(String, byte[])}
     *
     * @param name the name of file
     * @param defaultValue the default value would be returned when the file is null or it's not existence
     * @return the content of file or defaultValue
     */
    byte[] readByteArrayDES(String name, byte[] defaultValue);

    /**
     * remove the file
     * @param name name of the file
     */
    boolean remove(String name);

    /**
     * remove all the files
     */
    boolean removeAll();
}
