/*
 * Picks a cache directory, preferring the external cache when external storage is mounted, and
 * builds files and a photo subfolder under it. It also generates time-based file names and deletes
 * single files or whole directory trees. getCacheFile and getPhotoDir return null when no cache
 * directory is available.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class FileUtil
{
    /**
     * Only the exact mounted state counts, so read-only mounted storage gives false.
     */
    public static boolean isSdCardMounted()
    {
        if( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
        {
            return false;
        }
        return true;
    }

    public static File getPhotoDir( Context context )
    {
        // mkdir creates one level only and its result is not checked; the File is returned either
        // way.
        File dir = getCacheFile( context, "payeco_photos" );
        if( dir != null && !dir.exists() )
        {
            dir.mkdir();
        }
        return dir;
    }

    public static File getCacheDir( Context context )
    {
        File cacheDir;
        if( isSdCardMounted() )
        {
            // getExternalCacheDir can return null, and getCacheFile passes that on as null.
            cacheDir = context.getExternalCacheDir();
        }
        else
        {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * Concatenates the fields without zero padding, so the length varies and different moments can
     * give the same digits: month 1 day 12 and month 11 day 2 both add 112. The random 0–999
     * suffix lowers the chance of two equal names.
     */
    public static String generateFileName()
    {
        Calendar calendar = Calendar.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( String.valueOf( calendar.get(Calendar.YEAR) ) );
        stringBuilder.append( String.valueOf( calendar.get(Calendar.MONTH)+1 ) );
        stringBuilder.append( String.valueOf( calendar.get(Calendar.DATE) ) );
        stringBuilder.append( String.valueOf( calendar.get(Calendar.HOUR_OF_DAY) ) );
        stringBuilder.append( String.valueOf( calendar.get(Calendar.MINUTE) ) );
        stringBuilder.append( String.valueOf( calendar.get(Calendar.SECOND) ) );
        stringBuilder.append( String.valueOf( calendar.get(Calendar.MILLISECOND) ) );
        stringBuilder.append( String.valueOf( new Random().nextInt(1000) ) );
        return stringBuilder.toString();
    }

    public static File getCacheFile( Context context, String fileName )
    {
        File cacheDir = getCacheDir( context );
        if( cacheDir != null )
        {
            return new File(cacheDir, fileName );
        }
        return null;
    }

    /**
     * Returns false for null or a missing path. A directory counts as deleted only if
     * deleteDirectory finishes without throwing.
     */
    public static boolean deleteFile( File file )
    {
        if( file != null )
        {
            if( !file.exists() )
            {
                return false;
            }
            if( !file.isDirectory() )
            {
                return deleteSingleFile(file);
            }
            else
            {
                try
                {
                    deleteDirectory(file.getAbsolutePath(),true);
                }
                catch ( Exception e )
                {
                	Logger.logError(DeviceUtils.getStackTraceString(e));
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes children depth-first. A failed file delete is only printed, but it leaves this
     * directory non-empty, so its own delete fails and throws, which deleteFile reports as false.
     * With deleteThisPath false the directory itself is kept and that check never runs.
     */
    public static void deleteDirectory(String filePath, boolean deleteThisPath) throws Exception
    {
        File file = new File(filePath);
        if( !file.exists() )
        {
            throw new Exception("target directory not exists!" );
        }
        String[] files = file.list();
        // delete all child;
        for( int i = 0; i < files.length; i++ )
        {
            String subFilePath = file.getPath() + File.separator + files[i];
            File subFile = new File(subFilePath);
            if( subFile.isDirectory() )
            {
                deleteDirectory(subFile.toString(), true);
            }
            else
            {
                if( !subFile.delete() )
                {
                    System.out.println("delete failed:" + subFile );
                }
            }
        }
        if( deleteThisPath )
        {
            if( !file.delete() )
            {
                throw new Exception("delete Failed!" );
            }
        }
    }

    /**
     * Deletes regular files only; directories give false.
     */
    public static boolean deleteSingleFile( File file )
    {
        if( file != null && file.exists() && file.isFile() )
        {
            return file.delete();
        }
        return false;
    }
}
