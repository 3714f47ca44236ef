package me.ixvelin.single.ui.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

@TargetApi(11)
class BitmapOptionsHelper {
    
    /**
     * inBitmap exists only from API 11. Callers must check the SDK level first.
     */
    static void setInBitmap(BitmapFactory.Options options , Bitmap bitmap){
        // Available on Honeycomb and later version of Android
        options.inBitmap = bitmap;
    }

}
