/*
 * Builds Intents for starting a component with one extra and for picking or capturing an image.
 * The primitive alloc overloads box their value and call the Object overload, which chooses the
 * putExtra overload from the value's runtime type.
 */
package com.sollenex.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class Intents {
	public static Intent alloc(Context from, Class<?> cls, String key, boolean value) {
        return alloc(from, cls, key, (Boolean) value);
    }
    
    public static Intent alloc(Context from, Class<?> cls, String key, long value) {
        return alloc(from, cls, key, (Long) value);
    }
    
    public static Intent alloc(Context from, Class<?> cls, String key, int value) {
    	return alloc(from, cls, key, (Integer) value);
    }
    
    public static Intent alloc(Context from, Class<?> cls, String key, Object value) {
        Intent intent = new Intent(from, cls);
        if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
        	intent.putExtra(key, (Boolean) value);
        } else {
            // Any other type, null included, is cast to Parcelable; a value that is not Parcelable
            // throws ClassCastException here.
            intent.putExtra(key, (Parcelable) value);
        }
        return intent;
    }
    
    public static Intent obtainPickImageIntent(File outputFile) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // EXTRA_OUTPUT carries a file Uri built from outputFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
    
    /**
     * The camera app gets a content Uri from the app's FileProvider ("<package>.fileprovider"), as
     * a file Uri may not leave the process from Android 7 on.
     */
    public static Intent obtainCaptureImageIntent(Context context, File outputFile){
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this package with a path covering
        // outputFile, or getUriForFile throws IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile));
        // The write grant lets the camera app write the photo into that content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
