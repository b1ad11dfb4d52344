/*
 * Saves an image delivered by the Play Games ImageManager as a PNG file at a given path and
 * reports the outcome to AIR through MyExtension.AS3_CONTEXT, using the key as the level. The
 * context must be set before the callback arrives. Each loader stays in a static set from
 * construction until its callback fires.
 */
package com.zalvolio.gameservices;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class ImageLoader implements ImageManager.OnImageLoadedListener{
    // ImageManager holds its listeners weakly: each loader stays here until its image arrives
    private static final Set<ImageLoader> _pending = new HashSet<>();
    private String _destination;
    private String _key;
    public ImageLoader(String destination, String key){
        _destination = destination;
        _key = key;
        _pending.add(this);
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        // Removed first, so the loader is released on every path.
        _pending.remove(this);
        if(! isRequestedDrawable){
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.IMAGE_LOAD_FAILURE, _key);
            return;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();

        File imageFile = new File(_destination);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality 100 has no effect. A false return is turned into the
            // failure event.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("the image could not be written");
            fos.close();

            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.IMAGE_LOAD_SUCCESS, _key);
        }
        catch (Exception e) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.IMAGE_LOAD_FAILURE, _key);
            return;
        }
        finally {
            // Closes the stream when compress threw. After a normal close, this second close does
            // nothing.
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.IMAGE_LOAD_FAILURE, _key);
                }
            }
        }
    }
}
