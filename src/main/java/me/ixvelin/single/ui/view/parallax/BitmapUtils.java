/*
 * Saves bitmaps into the device's shared image store and crops bitmaps to circles. saveImage
 * inserts an image row and writes the JPEG into it. It then fetches the store's mini thumbnail for
 * that row and hands it to createThumbnail, which scales it to 50x50 and stores it as a micro
 * thumbnail. scanImage decodes a file, saves a copy through saveImage, then asks the media scanner
 * to index the original path. roundCrop stands alone and shares no state with the others.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import me.ixvelin.single.MyApplication;

public class BitmapUtils {
    /**
     * Scales source to exactly scaleWidth by scaleHeight pixels, ignoring aspect ratio. It inserts
     * a thumbnail row of the given kind linked to origId and writes the result as JPEG at quality
     * 100. It returns null when the stream can't be opened or written. Example: a 512x384 source
     * with 50,50 gives factors of about 0.0977 and 0.1302, which yields a 50x50 bitmap.
     */
    private static final Bitmap createThumbnail(ContentResolver cr, Bitmap source, long origId, float scaleWidth,  float scaleHeight, int kind) {
        // create the matrix to scale it
        Matrix matrix = new Matrix();
        matrix.setScale( scaleWidth/ source.getWidth(), scaleHeight / source.getHeight());
        Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND,kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID,(int)origId);
        // Height and width are taken from the scaled bitmap rather than the requested sizes, so
        // the row records what was actually produced.
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());
        Uri uri = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream thumbOut = cr.openOutputStream(uri);
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return thumb;
		} catch (FileNotFoundException ex) {
			return null;
		} catch (IOException ex) {
			return null;
		}
	}

    /**
     * Takes a square from the bitmap and masks it to a circle. The input is recycled, so callers
     * must not use it afterwards. Example: for 300x200, radius is 100, the source rect spans x 50
     * to 250, and the output is 200x200.
     */
    public static Bitmap roundCrop(Bitmap bitmap) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int vpWidth;
        int vpHeight;
        float radius ;
        float left;
        float top ;
        float right;
        float bottom;
        // Square or portrait: the square is taken from the top edge, not the centre. For 200x300
        // the source rect is (0,0,200,200).
        if (bmpWidth <= bmpHeight) {
            radius = bmpWidth / 2;
            vpWidth = bmpWidth;
            vpHeight = bmpWidth;
            left = 0;
            top = 0;
            right = bmpWidth;
            bottom = bmpWidth;



        } else {
            radius = bmpHeight / 2;
            vpWidth = bmpHeight;
            vpHeight = bmpHeight;
            // Landscape: the square is centred horizontally by trimming half the excess width from
            // each side.
            left = (bmpWidth - bmpHeight) / 2;
            top = 0;
            right = bmpWidth - left;
            bottom = bmpHeight;

        }

        Bitmap output = Bitmap.createBitmap(vpWidth,vpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect dst = new Rect(0, 0,
                vpWidth, vpHeight);

        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        // Clears to transparent so pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // A rounded rect whose radius is half its side is a circle; it serves as the mask.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the mask was drawn, so the mask must be drawn
        // before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Inserts a row with title, description and JPEG type, writes the bitmap at quality 50, then
     * builds the micro thumbnail. Returns the new content URI as a string. If the bitmap is null
     * or any step throws, the inserted row is deleted and null is returned.
     */
    public final static String saveImage(ContentResolver cr, Bitmap bitmap,String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (bitmap != null) {
                OutputStream outStream = cr.openOutputStream(uri);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                } finally {
                    outStream.close();
                }
                // The row id comes from the URI's last segment and links the thumbnails to this
                // image.
                long id = ContentUris.parseId(uri);
                //create thumb
                Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                // The result is discarded; only the stored thumbnail row matters here.
                BitmapUtils.createThumbnail(cr, miniThumb, id, 50F,
                        50F, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else {
                cr.delete(uri, null, null);
                uri = null;
            }
        } catch (Throwable e) {
            if (uri != null) {
                cr.delete(uri, null, null);
                uri = null;
            }
        }
        return uri!=null?uri.toString():null;
    }
    /**
     * Copies the decoded file into the image store with an empty title and description, then
     * requests a scan of the original path. The scan is requested even when decoding failed, and
     * the listener receives the scanner's result.
     */
    public static void scanImage(String filePath, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener){
        Bitmap bitmap = null;
        try {
            // Decode failures, including Errors, are swallowed; the bitmap stays null and the copy
            // is skipped.
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
        } catch (Error e){
        }
        if(bitmap!=null) {
            saveImage(MyApplication.getInstance().getContentResolver(), bitmap, "", "");
            bitmap.recycle();
        }
        MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[]{filePath}, null,onScanCompletedListener);
    }
}
