/*
 * Loads image files downsampled so their pixel count stays near a budget, and writes bitmaps back
 * out as JPEG or PNG files or as PNG bytes. Every thumbnail overload goes through decodeBitMap. It
 * first reads only the image bounds, lets calculateInSampleSize pick a power-of-two sample size,
 * then decodes the pixels. An out-of-memory error during decoding becomes a null result instead of
 * being thrown. For file output the format is chosen from the source path's suffix.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Default pixel budget of 921600 pixels. A 1280x720 image has exactly 921600 pixels and is
     * decoded at full size; one pixel more and it would be halved.
     */
    private static final int MAX_SIZE = 300 * 3072;

    public static Bitmap getThumbnail(String src) {
        return decodeBitMap(src, MAX_SIZE);
    }

    /**
     * Writes the decoded image to dst at quality 100, replacing any earlier content. It throws
     * when decoding returns null or dst cannot be created, so a returned file always follows a
     * successful decode.
     */
    public static File getThumbnail(@NonNull String src, @NonNull String dst) throws IOException, OutOfMemoryError, Exception {

        Bitmap bitmap = decodeBitMap(src, MAX_SIZE);
        if (bitmap != null) {

            Bitmap.CompressFormat format;
            // Only the lowercase suffixes .jpg and .jpeg select JPEG; any other path, including
            // one ending in .JPG, is written as PNG.
            if (src.endsWith(".jpg") || src.endsWith(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else {
                format = Bitmap.CompressFormat.PNG;
            }

            File file = new File(dst);
            // createNewFile is tried only when dst is absent, and the stream opens in overwrite
            // mode, so an existing file is truncated rather than appended to.
            if (file.exists() || file.createNewFile()){
                FileOutputStream fout = new FileOutputStream(file, false);
                try {
                    bitmap.compress(format, 100, fout);
                    fout.flush();
                } finally {
                    FileUtils.closeQuietly(fout);
                }
            } else {
                throw new Exception("create file failed");
            }


            return file;
        } else {
            throw new Exception("decode failed");
        }
    }

    public static Bitmap getThumbnail(String src, int maxSize) {

        Bitmap bitmap = decodeBitMap(src, maxSize);

        return bitmap;
    }

    /**
     * The first decodeFile call only fills outWidth and outHeight because inJustDecodeBounds is
     * set. The flag must be cleared before the second call, or no pixels would be returned. An
     * undecodable file, or an OutOfMemoryError (which is swallowed), yields null.
     */
    public static Bitmap decodeBitMap(String path, int maxSize) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            calculateInSampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError err) {
        }

        return bitmap;
    }

    // Doubles the sample size until the sampled pixel count fits into maxSize
    private static void calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        int inSampleSize = 1;

        int originHeight = options.outHeight;
        int originWidth = options.outWidth;
        // Example with the default budget on a 4000x3000 image: 12,000,000 pixels become 2000x1500
        // (3,000,000), then 1000x750 (750,000), which fits, so inSampleSize is 4. The halving uses
        // integer division, so odd sizes round down.
        while (originWidth * originHeight > maxSize) {
            originHeight /= 2;
            originWidth /= 2;
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
    }



    /**
     * Saves an already decoded bitmap into a new file from FileUtils.getOutputMediaFile, passing 1
     * for JPEG and 2 for PNG. A null src_url keeps JPEG. Any exception is printed and turns the
     * result into null.
     */
    public static File saveNewWorkBitmapToFile(Context context, String src_url, Bitmap bitmap) {
        File outFile = null;
        try {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (src_url != null) {
                if (src_url.endsWith(".jpg") || src_url.endsWith(".jpeg")) {
                    format = Bitmap.CompressFormat.JPEG;
                } else {
                    format = Bitmap.CompressFormat.PNG;
                }
            }
            if (format == Bitmap.CompressFormat.JPEG) {
                outFile = FileUtils.getOutputMediaFile(context, 1);
            } else {
                outFile = FileUtils.getOutputMediaFile(context, 2);
            }
            // An existing target is deleted and recreated so it starts empty before the stream
            // writes into it.
            if (outFile.exists()){
                outFile.delete();
                outFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                bitmap.compress(format, 100, out);
                out.flush();
            } finally {
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            outFile = null;
        }
        return outFile;
    }

    /**
     * Encodes to PNG in memory; because PNG is lossless, the quality argument of 100 has no effect
     * on the output.
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
