package com.sollenex.android.foundation.http.enity;

/**
 * Multipart request body taken by SNBFClient.sendHttpEntityRequest. The client implementations
 * that fill and send it are out of this build, so no member is called here.
 */
public class MultipartHttpEntity {
}
