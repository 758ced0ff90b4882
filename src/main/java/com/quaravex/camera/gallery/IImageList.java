/*
 * Contract for an indexed image collection: count, lookup by position, image or Uri, removal by
 * either key, a map of bucket ids, an emptiness check and closing.
 */
package com.quaravex.camera.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public int getCount();
    public IImage getImageAt(int i);
    public int getImageIndex(IImage image);
    public IImage getImageForUri(Uri uri);
    public boolean removeImageAt(int i);
    public boolean removeImage(IImage image);

    public HashMap<String,String> getBucketIds();
    public boolean isEmpty();
    public void close();
}
