/*
 * Future of an image cache result that also offers clear().
 */
package com.sollenex.android.foundation.imagecache;

import java.util.concurrent.Future;

//图片缓存使用的 future接口
public interface SNBFFutureTarget<R> extends Future<R> {
    void clear();
}
