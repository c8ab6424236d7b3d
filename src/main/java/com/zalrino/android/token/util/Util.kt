/*
 * Helpers around one named key-value storage. Token secrets are kept as a single JSON map from
 * name to encrypted bytes under one key. The welcome-skip flag is stored beside it.
 */
package com.zalrino.android.token.util

import com.google.gson.reflect.TypeToken
import com.sollenex.android.common.utils.Gsons
import com.sollenex.android.foundation.FoundationManager
import com.sollenex.android.foundation.storage.SNBFStorage
import org.apache.commons.codec.binary.Base32

object Util {

    private val STORAGE_TOKEN_NAME = "snowball_token_storage"
    private val STORAGE_DATA_KEY = "storage_data_key"
    val STORAGE_ABORT_WELCOME = "storage_need_show_welcome"

    fun getDecodeKey(key: String): ByteArray {
        return Base32().decode(key)
    }

    fun getStorage(): SNBFStorage = FoundationManager.getInstance().getDefaultStorage(STORAGE_TOKEN_NAME)

    /**
     * A missing or empty stored string makes Gson return null, which becomes an empty map.
     */
    fun getDataMap(): HashMap<String, ByteArray> = Gsons.defaultGson().fromJson(getStorage().getString(STORAGE_DATA_KEY,""),object: TypeToken<HashMap<String, ByteArray>>() {}.type) as HashMap<String, ByteArray>? ?: HashMap()

    fun putData(name: String, secretCode: String) {
        // Read-modify-write of the whole map. Saving an existing name replaces its earlier secret.
        val previous = getDataMap()
        previous[name] = encrypt(secretCode)
        getStorage().putString(STORAGE_DATA_KEY, Gsons.defaultGson().toJson(previous))
    }

    fun encrypt(origin: String): ByteArray {
        return CipherEngine.getInstance().encrypt(origin)
    }

    fun decrypt(origin: ByteArray): String {
        return CipherEngine.getInstance().decrypt(origin)
    }

}
