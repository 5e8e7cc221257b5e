/*
 * Shrinks, rotates and saves photos as JPEG files, and also resolves MediaStore paths and an
 * app-named Pictures directory. There are two save paths. scaleAndSave reads the EXIF rotation,
 * decodes the file subsampled toward the screen size (with an exact or a power-of-two sample,
 * chosen by samplePowerOf2), scales it down further, rotates it and writes it through saveBitmap
 * at the shared quality. saveDisplaySizedImage decodes via decodeScaled, rotates with rotateBitmap
 * and writes through saveJpegFile, which lowers quality step by step toward 150 KB. The public
 * static fields are mutable settings shared by all callers.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zd.base.DimenUtils;

import imaging.BitmapProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

    private static final String TAG = "MediaUtil";

    /**
     * JPEG quality that scaleAndSave passes to saveBitmap; changing it affects every later call.
     */
    public static int quality = 80;
    public static int maxSize = 100;
    /**
     * Chooses the decoder in scaleAndSave: true uses decodeSamplePowerOf2, false uses
     * decodeSampled.
     */
    public static boolean samplePowerOf2 = false;
    public static String basePath = "";

    private ImageUtil() {
    }

    /**
     * 不仅仅是Pictures文件夹，而且会在Pictures文件夹下创建相应APP名字的文件夹。
     */
    @TargetApi(8)
    public static File getAppPicturesDir(Context mContext) {
        // The result is the public Pictures folder plus a subfolder named by the app's label; the
        // result of mkdirs is not checked, so the File is returned whether or not creation
        // succeeded.
        File myPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
        myPictures = new File(myPictures, appName);
        myPictures.mkdirs();
        return myPictures;

    }

    /**
     * 从返回的Data里面解析出来路径
     * @param mContext
     * @param contentUri
     * @return
     */
    public static String getPathFromUri(Context mContext,Uri contentUri){
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);
            // Only the first row is read; no cursor or no row gives no path.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return path;
    }

    public static boolean saveBitmap(Bitmap bitmap, String filePath, int quality) {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            // The image is encoded into memory first and then copied to the file. The return value
            // is the result of compress, while any exception, such as the file not opening, yields
            // false.
            fos = new FileOutputStream(filePath);
            baos = new ByteArrayOutputStream();
            Log.d(TAG, "A: saveBitmapToSdcard=" + filePath);
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            baos.writeTo(fos);
            Log.d(TAG, "B: saveBitmapToSdcard, quality=" + quality + ",size="
                    + baos.size());
            return success;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        } finally {
            // Both streams are closed whatever the outcome, and failures while closing are
            // ignored.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 对srcPath的图片进行缩放并保存到destPath(按照设置的质量来进行)
     * @param srcPath
     * @param destPath
     * @return
     */
    public static boolean scaleAndSave(String srcPath, String destPath) {
        // 初始化为0度
        int exifOrientation = 0;
        boolean isRotate = false;
        Bitmap src = null;
        Bitmap dst = null;
        try {
            // Degrees come back as 0, 90, 180 or 270; only 90 and 270 swap the displayed width and
            // height.
            exifOrientation = readExifOrientation(srcPath);
            isRotate = exifOrientation == 90 || exifOrientation == 270;
            // isRotate true -> 旋转了90或者270，则宽高对调
            Log.d(TAG, "X: exifOrientation=" + exifOrientation);

            // 按照屏幕来进行压缩
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHight = displayMetrics.heightPixels;

            if (samplePowerOf2) {
                Log.d(TAG, "X: decodeFileInSamplePowerOf2()");
                src = decodeSamplePowerOf2(srcPath, screenWidth, screenHight, isRotate);
            } else {
                Log.d(TAG, "X: decodeFileInSampleSizeWithRatio()");
                src = decodeSampled(srcPath, screenWidth, screenHight, isRotate);
            }

            // width and height describe the image as it will appear after rotation, so the
            // comparison with the screen uses the displayed orientation.
            int width = isRotate ? src.getHeight() : src.getWidth();
            int height = isRotate ? src.getWidth() : src.getHeight();
            if (width > screenWidth && height > screenHight) {
                //宽高都大于屏幕,按屏幕宽度等比缩放
                int factor = height * screenWidth / width;
                if(isRotate){
                    Log.d(TAG, "A: createScaledBitmap bitmap : dstWidth=" + factor + ", dstHeight=" + screenWidth);
                    dst = Bitmap.createScaledBitmap(src, factor, screenWidth, true);
                    Log.d(TAG, "B: createScaledBitmap bitmap done : dstWidth=" + factor + ", dstHeight=" + screenWidth);
                }else{
                    Log.d(TAG, "A: createScaledBitmap bitmap : dstWidth=" + screenWidth + ", dstHeight=" + factor);
                    dst = Bitmap.createScaledBitmap(src, screenWidth, factor, true);
                    Log.d(TAG, "B: createScaledBitmap bitmap done : dstWidth=" + factor + ", dstHeight=" + screenWidth);
                }
                if (src != null) {
                    src.recycle();
                }
            } else {
                // 宽高小于屏幕直接赋值给dst
                dst = src;
            }
            // dst may now be the same object as src; clearing src keeps the finally block from
            // recycling that bitmap twice.
            src = null;

            if (exifOrientation != 0) {
                Matrix m = new Matrix();
                m.postRotate(exifOrientation);

                // 进行旋转
                Log.d(TAG, "A: postRotate bitmap : take exifOrientation=" + exifOrientation);
                // Rotation runs after scaling, so the matrix works on the smaller bitmap, and the
                // old dst is recycled only once tmp exists.
                Bitmap tmp = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(),
                        dst.getHeight(), m, false);
                Log.d(TAG, "B: postRotate bitmap : done... exifOrientation=" + exifOrientation);

                if (dst != null) {
                    dst.recycle();
                }
                dst = tmp;
            }

            // The bitmap is recycled in finally right after it is written, so nothing outside
            // keeps it.
            return saveBitmap(dst, destPath, quality);
        } finally {
            if (dst != null) {
                dst.recycle();
                dst = null;
            }

            if (src != null) {
                src.recycle();
                src = null;
            }
        }
    }

    /*
    * 通过BitmapFactory.Options设置合适的缩小因子，进行缩放
    * 返回缩放后的图片
    * */
    private static Bitmap decodeSampled(String srcFile, int requiredWidth,
                                        int requiredHeight, boolean isRotate) {
        // Two passes: the bounds-only decode fills outWidth and outHeight without allocating
        // pixels, then the sample size computed from them drives the real decode.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile, options);
        Log.d(TAG, "A: compress bitmap : outWidth=" + options.outWidth + ", outHeight=" + options.outHeight);
        // inSampleSize是根据宽高比例求出来的
        options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight, isRotate);
        Log.d(TAG, "B: compress bitmap : outWidth=" + options.outWidth
                + ", outHeight=" + options.outHeight + ", inSampleSize=" + options.inSampleSize);
        options.inJustDecodeBounds = false;
        Bitmap compressedBitmap = BitmapFactory.decodeFile(srcFile, options);
        Log.d(TAG, "C: compress bitmap getRowBytes=" + compressedBitmap.getRowBytes() + ", getWidth="
                + compressedBitmap.getWidth() + ", getHeight="
                + compressedBitmap.getHeight());
        return compressedBitmap;
    }

    /**
     * 计算缩放大小的核心方法
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int requiredWidth, int requiredHeight, boolean isRotate) {
        // The raw sides are swapped for 90 and 270 degree rotations so they are compared with the
        // screen in display orientation.
        final int raw_height = isRotate ? options.outWidth : options.outHeight;
        final int raw_width = isRotate ? options.outHeight : options.outWidth;
        int inSampleSize = 1;

        // An image already within both limits is decoded at full size, with sample 1.
        if (raw_height > requiredHeight || raw_width > requiredWidth) {

            final int heightRatio = Math.round((float) raw_height / requiredHeight);
            final int widthRatio = Math.round((float) raw_width / requiredWidth);

            // The larger ratio wins so that both sides end near or under the target. Example:
            // 4000x3000 against 1080x1920 gives heightRatio round(1.5625) = 2 and widthRatio
            // round(3.70) = 4, so inSampleSize is 4. Because of the rounding, a ratio like 1.4
            // becomes 1 and the image stays above the target.
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    /**
     * 2的N次方
     */
    private static Bitmap decodeSamplePowerOf2(String srcFile,
                                               int requiredWidth, int requiredHeight, boolean isRotate) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile, options);
        final int raw_height = isRotate ? options.outWidth : options.outHeight;
        final int raw_width = isRotate ? options.outHeight : options.outWidth;
        Bitmap compressedBitmap = null;
        // Tries sample sizes 1, 2, 4, ... and stops at the first power of two that brings both
        // sides within the limits. Example: 4000x3000 against 1080x1920 fails at i=0 (4000) and at
        // i=1 (2000), then passes at i=2 (1000x750), so inSampleSize is 4.
        for (int i = 0; true; i++) {
            Log.d(TAG, "A: compress bitmap : outWidth=" + raw_width + ", outHeight=" + raw_height
                    + ", i=" + i);
            if (!(raw_width >> i > requiredWidth || raw_height >> i > requiredHeight)) {
                options.inSampleSize = 1 << i;
                options.inJustDecodeBounds = false;
                Log.d(TAG, "B: compress bitmap : outWidth=" + raw_width + ", outHeight=" + raw_height
                        + ", inSampleSize=" + options.inSampleSize);
                compressedBitmap = BitmapFactory.decodeFile(srcFile, options);
                Log.d(TAG, "C: compress bitmap getRowBytes=" + compressedBitmap.getRowBytes()
                        + ", getWidth=" + compressedBitmap.getWidth() + ", getHeight=" + compressedBitmap.getHeight());
                break;
            }
        }

        return compressedBitmap;
    }

    // 读取EXIF方向并换算成旋转角度
    @TargetApi(5)
    private static int readExifOrientation(String srcFilePath) {
        int degree = 0;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcFilePath);
        } catch (IOException e) {
        }

        if (exif != null) {
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }

        // Only the three pure rotations map to degrees; normal, mirrored and transposed values, as
        // well as a missing tag or an unreadable file, all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;

            default:
                break;
        }

        return degree;
    }

    /**
     * When rotating, the source is recycled and a new filtered bitmap is returned, so callers must
     * switch to the return value; with 0 the same bitmap comes back.
     */
    public static Bitmap rotateBitmap(Bitmap source, int exifOrientation) {
        Bitmap finalBitmap;
        if (exifOrientation != 0) {
            final int srcWidth = source.getWidth();
            final int srcHeight = source.getHeight();
            // Getting bitmap rotate matrix.
            final Matrix matrix = new Matrix();
            matrix.preRotate(exifOrientation);
            finalBitmap = Bitmap.createBitmap(source, 0, 0, srcWidth,
                    srcHeight, matrix, true);
            source.recycle();
        } else {
            finalBitmap = source;
        }
        return finalBitmap;
    }

    public static void saveDisplaySizedImage(String srcImage, String destImage) {
        // 进来的时候直接缩放到屏幕大小
        Bitmap tmp = decodeScaled(srcImage, DimenUtils.getDisplayWidth(), DimenUtils.getDisplayHeight());
        if (tmp != null) {
            // Rotation is applied after decoding, and saveJpegFile then recycles the bitmap it is
            // given.
            int exifOrientation = readExifOrientation(srcImage);
            if (exifOrientation != 0) {
                tmp = rotateBitmap(tmp, exifOrientation);
            }
            saveJpegFile(tmp, destImage);
        }
    }

    /**
     * Decodes the full image, then re-encodes it as JPEG, lowering quality by 10 each round (100,
     * 90, 80, ...) until the size in whole KB is at most 150, and decodes those bytes into the
     * returned bitmap. The full-size original is recycled, and null is returned when the file
     * cannot be decoded.
     */
    private static Bitmap compressUnderSize(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap origin = BitmapFactory.decodeFile(imgPath, options);
        Bitmap mBitmap = null;
        if (origin != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;  // setting default quality
            origin.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法
            int delta = 10;
            while (baos.toByteArray().length / 1024 > 150) {
                baos.reset();
                quality -= delta; // 每次压缩10
                origin.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            mBitmap = BitmapFactory.decodeStream(isBm, null, null);

            if (origin != null) {
                origin.recycle();
            }
        }
        return mBitmap;
    }

    /**
     * Same two-pass decode as decodeSampled, but maxWidth limits landscape and square images while
     * maxHeight limits portrait ones.
     */
    public static Bitmap decodeScaled(String file, float maxWidth,
                                      float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        options.inJustDecodeBounds = false;

        // The sample comes from the longer side only. For example, a 3000x4000 portrait photo with
        // maxHeight 1920 gives 4000/1920 = 2.08, truncated to 2.
        int scale = 1;
        // 要显示出来的图片大于屏幕，则进行缩放
        if (options.outWidth >= options.outHeight && options.outWidth > maxWidth) {
            // The cast truncates, so 4000/1080 = 3.7 becomes 3 and the result can stay larger than
            // the limit. A square image is sampled by its width.
            scale = (int) (options.outWidth / maxWidth);
        } else if (options.outWidth < options.outHeight && options.outHeight > maxHeight) {
            scale = (int) (options.outHeight / maxHeight);
        }

        scale = (scale > 0 ? scale : 1);
        options.inSampleSize = scale;

        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * 先按照质量进行压缩，然后在判断质量压缩后的图片大小是否小于设定的大小
     * 最终保存文件
     * @param bitmap
     * @param fileName
     */
    public static void saveJpegFile(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // BitmapProcessor.process can return the input or a different bitmap. The input is
        // recycled only when they differ, so the caller's bitmap must not be used after this call,
        // and cloned itself is recycled in finally.
        Bitmap cloned = BitmapProcessor.process(bitmap);
        if (bitmap != cloned) {
            bitmap.recycle();
        }

        // 质量压缩
        int quality = 90;
        cloned.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Quality drops 90, 70, 50, 30, 10. The check after each compress ends the loop once
        // quality is 20 or less, so 10 is the lowest tried even if the output is still over 150
        // KB.
        int delta = 20;
        // 循环判断如果压缩后图片是否大于150kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 150) {
            baos.reset();
            quality -= delta;
            cloned.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (quality <= 20) {
                break;
            }
        }
        FileOutputStream fos = null;
        try {
            // Write failures are only printed; the method returns nothing to report them.
            fos = new FileOutputStream(fileName);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cloned != null) {
                cloned.recycle();
            }
        }
    }

}
