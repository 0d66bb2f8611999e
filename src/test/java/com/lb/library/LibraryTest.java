/*
 * Robolectric tests for the com.lb.library helpers. They cover the crash handler's report file and
 * exit, IOUtil file and stream copying, blank-text checks in StringUtils, and the single shared
 * toast in T. They also cover FileUtil's file creation and EXIF reading, MD5Util, and the
 * pressed-state selector from ViewState.
 */
package com.lb.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("removal")
    public void crashHandlerWritesTheTraceThenEndsTheProcess() throws Exception {
        // Records each exit status. The security manager throws on every exit attempt, so the JVM
        // running the test survives and the attempts can be counted.
        final List<Integer> exits = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit blocked by the test");
            }
        });
        // Restored in the finally block, so any handler installed by CrashHandler.start does not
        // outlive this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The local clock is set to read 15:30 now, so a 12-hour file name would say 03.
        TimeZone zone = TimeZone.getDefault();
        // The time of day in UTC is subtracted from 15:30, giving the offset that makes local time
        // read 15:30. For example, at 10:00 UTC this is 55800000 - 36000000 = 19800000 ms, which
        // is +5.5 hours.
        long offset = (15 * 60 + 30) * 60000L - System.currentTimeMillis() % 86400000L;
        // Offsets of 12 hours or more are moved back a day to stay within ±12 hours. For example,
        // at 01:00 UTC the offset 52200000 becomes -34200000 (−9.5 hours), which still shows 15:30
        // because the day wraps.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 43200000L ? offset - 86400000L : offset), "15:30"));
        try {
            // The name passed here becomes the folder under external storage that is read below as
            // "app/error".
            CrashHandler.getInstance().start("app");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("outer", new IllegalArgumentException("inner cause"));
                }
            });
            thread.start();
            // Joining makes sure the handler has finished with the thrown exception before the
            // assertions read the report.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            System.setSecurityManager(previous);
            TimeZone.setDefault(zone);
        }
        // Exactly one blocked exit shows the handler tried to end the process once, after writing
        // its file.
        assertEquals(1, exits.size());
        File[] files = new File(Environment.getExternalStorageDirectory(), "app/error").listFiles();
        assertEquals(1, files.length);
        // Only the date and the seconds are left free; the hour and minute must match the forced
        // time zone.
        assertTrue(files[0].getName().matches("crash-\\d{4}_\\d\\d_\\d\\d_15_30_\\d\\d\\.txt"));
        String text = IOUtil.readFile(files[0]);
        assertTrue(text.startsWith("Time: "));
        assertTrue(text.contains("Phone :" + Build.MODEL));
        // Both the exception and its cause appear in the report, so the handler writes the whole
        // cause chain.
        assertTrue(text.contains("java.lang.IllegalStateException: outer"));
        assertTrue(text.contains("java.lang.IllegalArgumentException: inner cause"));
    }

    @Test
    public void fileAndStreamIo() throws Exception {
        File a = tmp.newFile("a.txt");
        File b = new File(tmp.getRoot(), "b.txt");
        // Reading back turns "\r\n" into "\n" and ends the text with "\n", so readFile rebuilds
        // the text line by line; "é" survives with both the default and the explicit UTF-8
        // charset.
        assertTrue(IOUtil.writeString("héllo\r\nworld", a));
        assertEquals("héllo\nworld\n", IOUtil.readFile(a));
        assertEquals("héllo\nworld\n", IOUtil.readFile(a, "UTF-8"));
        // The true argument appends, so "!" joins the last line and the copy in b reads "world!".
        assertTrue(IOUtil.writeString("!", a, true));
        assertTrue(IOUtil.writeFile(a, b));
        assertEquals("héllo\nworld!\n", IOUtil.readFile(b));
        // 2500 zero bytes ending in 7 span more than two 1024-byte buffers, and the final byte
        // checks that the tail is read too.
        byte[] data = new byte[2500];
        data[2499] = 7;
        assertArrayEquals(data, IOUtil.readByteFromStream(new ByteArrayInputStream(data)));
        assertEquals(null, IOUtil.readFile(new File(tmp.getRoot(), "missing")));

        final List<Integer> chunks = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.writeStream(new ByteArrayInputStream(data), out, new CancelController(), new OnWriteListener() {
            @Override
            public void onByteWrited(int length) {
                chunks.add(length);
            }
        });
        // 2500 = 1024 + 1024 + 452: the listener is called once per buffer written, with that
        // buffer's length.
        assertEquals(List.of(1024, 1024, 452), chunks);
        assertEquals(2500, out.size());

        final CancelController controller = new CancelController();
        ByteArrayOutputStream cut = new ByteArrayOutputStream();
        IOUtil.writeStream(new ByteArrayInputStream(data), cut, controller, new OnWriteListener() {
            @Override
            public void onByteWrited(int length) {
                // Cancelling in the first callback stops the copy after one buffer, so exactly
                // 1024 bytes arrive.
                controller.cancel();
            }
        });
        assertEquals(1024, cut.size());
    }

    @Test
    public void blankText() {
        // Whitespace-only text counts as empty, while null and text with any non-blank character
        // do not.
        assertTrue(StringUtils.isStringEmpty(" \t\n"));
        assertTrue(StringUtils.isCharSequenceEmpty(new StringBuilder("  ")));
        assertFalse(StringUtils.isStringEmpty(null));
        assertFalse(StringUtils.isCharSequenceEmpty(null));
        assertFalse(StringUtils.isStringEmpty(" a "));
    }

    @Test
    public void toastsShareOneToastFromAnyThread() throws Exception {
        T.showShort(app, "short");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());

        T.showLong(app, android.R.string.ok);
        // showLong with a resource id reuses the same Toast object and changes its text and
        // duration in place.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // This show runs off the main thread, and the text only changes after the main
                // looper is idled below, so the update is delivered through that looper.
                T.show(app, "from worker", Toast.LENGTH_SHORT);
            }
        });
        worker.start();
        worker.join();
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());
        assertSame(toast, T.mToast);
    }

    @Test
    public void fileUtilRules() throws Exception {
        String file = tmp.getRoot() + "/x/y/z.txt";
        // true creates a file together with its missing parent folders; calling it again on an
        // existing file keeps the content, as "kept\n" shows. false creates folders instead.
        FileUtil.createFile(file, true);
        assertTrue(new File(file).isFile());
        IOUtil.writeString("kept", new File(file));
        FileUtil.createFile(file, true);
        assertEquals("kept\n", IOUtil.readFile(new File(file)));
        String folder = tmp.getRoot() + "/p/q";
        FileUtil.createFile(folder, false);
        assertTrue(new File(folder).isDirectory());
        FileUtil.deleteFile(new File(file));
        assertFalse(new File(file).exists());

        File jpeg = tmp.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // A fresh JPEG has no orientation tag and reads as 0; after ROTATE_90 is saved it reads as
        // 90 degrees. A missing file also gives 0.
        assertEquals(0, FileUtil.getExifOrientation(jpeg.getPath()));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, FileUtil.getExifOrientation(jpeg.getPath()));
        assertEquals(0, FileUtil.getExifOrientation(tmp.getRoot() + "/none.jpg"));
    }

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5("abc"));
    }

    @Test
    public void pressedSelectorShowsThePressedColourOnlyWhenPressed() {
        // The first colour shows in the normal state and the second only while pressed, as the two
        // checks below show.
        Drawable drawable = ViewState.createPressedSelector(0xff00ff00, 0xffff0000);
        drawable.setState(new int[] { android.R.attr.state_pressed });
        assertEquals(0xffff0000, ((ColorDrawable) drawable.getCurrent()).getColor());
        drawable.setState(new int[] { android.R.attr.state_focused });
        assertEquals(0xff00ff00, ((ColorDrawable) drawable.getCurrent()).getColor());
    }
}
