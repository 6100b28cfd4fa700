/*
 * Tests the app.util helpers. BitmapUtil shrinks, compresses, rotates, encodes and saves JPEGs;
 * FileUtil makes and deletes the photo folder; StreamBuffer replays a stream; ShellUtil checks for
 * su; ConcurrentTask delivers results or an error. The image test runs in NATIVE graphics mode so
 * bitmaps hold real pixels and real JPEG sizes.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapIsShrunkAndCompressedToItsLimitRotatedAndEncoded() throws Exception {
        // Seeded random opaque noise gives the same 300 by 1200 image on every run. Noise
        // compresses badly, so the source JPEG is large and the size limit is really exercised.
        int[] pixels = new int[300 * 1200];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 300, 1200, Bitmap.Config.ARGB_8888);
        File source = new File(FileUtil.getPhotoDir(app), FileUtil.generateFileName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The 1200-pixel height must come down to at most 720.
        File small = BitmapUtil.compressImage(source.getParent() + "/small.jpg", source);
        int[] size = BitmapUtil.getImageSize(small.getPath());
        assertTrue(size[1] <= 720);
        assertTrue(small.length() <= source.length() / 5); // limit: a fifth of the source

        // A 90 degree turn swaps width and height.
        Bitmap turned = BitmapUtil.rotateBitmap(90, BitmapFactory.decodeFile(small.getPath()));
        assertArrayEquals(new int[]{size[1], size[0]}, new int[]{turned.getWidth(), turned.getHeight()});
        // encodeToBase64 yields base64 JPEG bytes, and the image decoded from them keeps the
        // turned width.
        byte[] jpeg = Base64.decode(BitmapUtil.encodeToBase64(turned), Base64.DEFAULT);
        assertEquals(size[1], BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // a full disk: no file is handed back, and the file is closed
        assertNull(BitmapUtil.saveJpeg("/dev/full", turned, 60));
        // Each entry under /proc/self/fd links to a file the process holds open, so none may still
        // point at /dev/full.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("/dev/full", fd.getCanonicalPath());
        }
    }

    @Test
    public void photoDirIsMadeAndDeletedWithItsContents() throws Exception {
        File dir = FileUtil.getPhotoDir(app);
        assertEquals("payeco_photos", dir.getName());
        assertTrue(dir.isDirectory());
        // Generated names are made only of digits.
        assertTrue(FileUtil.generateFileName().matches("\\d+"));
        assertTrue(new File(dir, "sub").mkdir());
        assertTrue(new File(dir, "sub/a.jpg").createNewFile());
        // deleteFile removes the folder with its nested contents and returns false once the folder
        // is gone.
        assertTrue(FileUtil.deleteFile(dir));
        assertFalse(dir.exists());
        assertFalse(FileUtil.deleteFile(dir));

        // The whole stream is read once, and each openStream call starts again at the first byte.
        StreamBuffer buffer = new StreamBuffer(new ByteArrayInputStream("<a/>".getBytes()));
        assertEquals("<a/>", buffer.toText());
        assertEquals('<', buffer.openStream().read());
        assertEquals('<', buffer.openStream().read());
        buffer.close();
        // Yields "<a" and then throws, as a dropped connection would.
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream("<a".getBytes()), new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        assertNull(new StreamBuffer(cut).toText()); // a read cut off partway yields no content
        // no su binary on this host: not rooted
        assertNull(new ShellUtil().runCommand(ShellUtil.RootCommand.check_su_binary));
    }

    @Test
    public void concurrentTaskHandsResultsOrLastErrorToMainThread() throws Exception {
        List<Object> got = new ArrayList<>();
        // The success branch records the data and whether it ran on the main thread. The error
        // branch records the message of the cause, since the task's exception arrives wrapped.
        ConcurrentTask.TaskCallback<List<String>> callback = new ConcurrentTask.TaskCallback<List<String>>() {
            public void onSuccess(List<String> data) {
                got.add(data);
                got.add(DeviceUtils.isMainThread());
            }

            public void onError(Exception ex) {
                got.add(ex.getCause().getMessage());
            }
        };
        // The results come back as one list in task order, ["a", "b"], delivered on the main
        // thread.
        new ConcurrentTask<String>().startWithCallback(callback, () -> "a", () -> "b");
        waitFor(got, 2);
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), true), got);
        // One failing task makes onError get its "offline" exception as the cause.
        new ConcurrentTask<String>().startWithCallback(callback, () -> "a", () -> {
            throw new IllegalStateException("offline");
        });
        waitFor(got, 3);
        assertEquals("offline", got.get(2));
    }

    static void waitFor(List<Object> got, int size) throws InterruptedException {
        // Waits up to 500 times 10 ms, about five seconds, idling the main looper each time so
        // posted callbacks run.
        for (int i = 0; i < 500 && got.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
