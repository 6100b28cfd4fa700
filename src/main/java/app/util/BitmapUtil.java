/*
 * Shrinks photos: compressImage reads the source's EXIF rotation and pixel bounds, then picks a
 * target width, height and size limit from the aspect ratio. compressAndSave then decodes a
 * downsampled bitmap, turns it upright and writes it as a JPEG, lowering quality until the file
 * fits the limit. encodeToBase64 separately turns a bitmap into Base64 JPEG text.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil
{

    /**
     * Compresses at quality 100 and encodes with Base64.DEFAULT, which wraps the output into
     * lines. Returns null for a null bitmap or an I/O failure.
     */
    public static String encodeToBase64(Bitmap bitmap )
    {
    	String ret = null;
    	if( bitmap != null )
    	{
    		ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos );
				baos.flush();
				baos.close();
				
				byte[] bitmapBytes = baos.toByteArray();
				ret = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			} catch (IOException e) 
			{
				e.printStackTrace();
			}finally
			{
				if( baos != null )
				{
					try 
					{
						baos.flush();
						baos.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
    	}
    	return ret;
    }

    
    // Returns {width, height} of the image without decoding its pixels.
    public static int[] getImageSize(String imagePath)
    {
        int[] imageSize = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);
        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;
        return imageSize;
    }

    /**
     * Compress image by size, this will modify image width/height.
     * 
     * @param targetImagePath
     *            path of the compressed image
     * @param imageFile
     *            source image file
     */
    public static File compressImage(String targetImagePath, File imageFile)
    {
    	String imagePath = imageFile.getAbsolutePath();
        // maxSizeKb starts at one fifth of the source size in KB; for example, a 2,048,000-byte
        // file gives 2048000/5/1024 = 400. The portrait and landscape branches below mirror each
        // other, each working on the shorter side divided by the longer side.
        long oldImageSize = imageFile.length();
        long maxSizeKb = oldImageSize / 5 / 1024;// 当原图大小的5分之一
        int degree = readExifRotation(imagePath);
        int[] imageSize = getImageSize(imagePath);
        int width = 0, height = 0;
        // imageSize[0]原图的宽，imageSize[1]原图的高
        // 当原图的宽小于等于原图的高
        if (imageSize[0] <= imageSize[1])
        {
            // Example: 1000x1500 gives 0.667, so width stays 1000, height becomes 1000*1500/1000 =
            // 1500 and the limit becomes 60 KB. 720x1600 gives 0.45, so height is capped at 720,
            // width becomes 720*720/1600 = 324, and the one-fifth limit stays.
            double scale = (double) imageSize[0] / (double) imageSize[1];
            if (scale <= 1.0 && scale > 0.5625)
            {
                width = imageSize[0] > 1280 ? 1280 : imageSize[0];
                height = width * imageSize[1] / imageSize[0];
                maxSizeKb = 60l;
            } else if (scale <= 0.5625)
            {
                height = imageSize[1] > 720 ? 720 : imageSize[1];
                width = height * imageSize[0] / imageSize[1];
            } else
            {
                // The remaining case leaves width and height at 0 and the limit at 0, so saveJpeg
                // lowers quality until the output is under 1 KB or quality hits its floor.
                maxSizeKb = 0l;
            }
        }
        // 当原图的宽度大于原图的高度
        else
        {
            // Landscape uses the same thresholds on height/width, with the caps applied to height
            // in the first case and to width in the second.
            double scale = (double) imageSize[1] / (double) imageSize[0];
            if (scale <= 1.0 && scale > 0.5625)
            {
                height = imageSize[1] > 1280 ? 1280 : imageSize[1];
                width = height * imageSize[0] / imageSize[1];
                maxSizeKb = 60l;
            } else if (scale <= 0.5625)
            {
                width = imageSize[0] > 720 ? 720 : imageSize[0];
                height = width * imageSize[1] / imageSize[0];
            } else
            {
                maxSizeKb = 0l;
            }
        }

        return compressAndSave(imagePath, targetImagePath, width, height,
                degree, maxSizeKb);
    }

    /**
     * Maps only the three plain rotation orientations to degrees. Every other value, including
     * mirrored ones and a missing tag, gives 0, and so does an unreadable file.
     */
    public static int readExifRotation(String path)
    {
        int degree = 0;
        try
        {
            ExifInterface exifInterface = new ExifInterface(path);
            int rotation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                default:
                    break;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * width and height bound the sampling; they are not the exact output size. size is the limit
     * in KB.
     */
    public static File compressAndSave(String imagePath, String targetImagePath, int width, int height, int degree ,long size)
    {
        Bitmap oldBitmap = decodeSampled(imagePath, width, height);
        Bitmap newBitmap = rotateBitmap(degree, oldBitmap);
        return saveJpeg(targetImagePath, newBitmap, size);
    }

    /**
     * Copies the bitmap through a rotation matrix with filtering; for 90 and 270 degrees the width
     * and height swap.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bm)
    {
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.postRotate(degrees);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                bitmapMatrix, true);
    }

    /**
     * @param path
     *            图像的路径
     * @param maxW
     *            最大宽度
     * @param maxH
     *            最大高度
     */
    public static Bitmap decodeSampled(String path, int maxW, int maxH)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Obtain the size of the image,
                                           // without loading it in memory.
        BitmapFactory.decodeFile(path, options);
        // Find the correct scale value. It should be the power of 2.
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (width > maxW || height > maxH)
        {
            width = width / 2;
            height = height / 2;
            while (width / sampleSize > maxW && height / sampleSize > maxH)
            {
                sampleSize *= 2;
            }
        }
        // Example: a 4000x3000 file with maxW 1280 and maxH 960 is halved to 2000x1500, which
        // still exceeds both limits, so sampleSize becomes 2. Then 1000 is within 1280 and the
        // loop stops.
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false; // Decode bitmap with
                                            // inSampleSize set
        int heightRatio = (int) Math.ceil(options.outHeight
                / (float) maxH);
        int widthRatio = (int) Math.ceil(options.outWidth / (float) maxW);
        // The ceiling ratios of the full size replace the value above when either exceeds 1. In
        // the same example both are ceil(3.125) = 4, so 4 is used. With positive limits, an image
        // that fits both keeps 1.
        if (heightRatio > 1 || widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                options.inSampleSize = heightRatio;
            } else
            {
                options.inSampleSize = widthRatio;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * targetPath must contain '/', since the directory is everything before the last slash. The
     * directory is created along with any missing parents, and null is returned if that fails or
     * if the write fails.
     */
    public static File saveJpeg(String targetPath, Bitmap bitmap, long size)
    {
        //create directory if not exists
        File targetDirectory = new File(targetPath.substring(0,targetPath.lastIndexOf("/")));
        if( !targetDirectory.exists() )
        {
            if( !targetDirectory.mkdirs() )
            {
                return null;
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // lower the quality until the size in KB is within the limit
        while (baos.toByteArray().length / 1024 > size && quality > 6)
        {
            // reset stream;
            baos.reset();
            // Quality steps through 100, 94, 88 … 10, 4, so there are at most 16 re-compressions.
            // The size check divides by 1024 and truncates, so with a 60 KB limit anything under
            // 62,464 bytes passes.
            quality -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try (FileOutputStream fos = new FileOutputStream(targetPath))
        {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return new File(targetPath);
    }

}
