/*
 * Robolectric tests, using native graphics, for the image loader. Images load into ImageViews or
 * synchronously from files, the net, assets, drawables, content URIs, video frames, apps and
 * music. The tests also cover memory and disk caching and their removal, cancelled downloads and
 * tasks, transformations, sample sizes and cache keys, plus the LRU cache and thread pool on their
 * own. Before each test the shared ImageLoader singleton is initialised again on the application.
 * Asynchronous results are awaited by idling the main looper inside await. A local HttpServer
 * serves the net images and is stopped after each test.
 */
package com.lb.library.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.lb.library.CancelController;
import com.lb.library.CollectionUtil;
import com.lb.library.IOUtil;
import com.lb.library.MD5Util;
import com.lb.library.image.cache.ImageCache;
import com.lb.library.image.cache.LruCache;
import com.lb.library.image.displayer.BitmapDisplayer;
import com.lb.library.image.transform.BitmapTransformation;
import com.lb.library.image.transform.FitCenterTransformation;
import com.prisario.adv.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The loader is a process-wide singleton, so caches and tasks carry over between tests except
     * where a test clears them.
     */
    private final ImageLoader loader = ImageLoader.getInstance();
    private HttpServer server;

    @Before
    public void init() throws Exception {
        warmUpNativeGraphics();
        loader.init(app, null);
    }

    /**
     * Robolectric's native graphics set up their class references on first use; that is done
     * here, on the main thread, before several loader threads decode and encode at once.
     */
    public static void warmUpNativeGraphics() throws Exception {
        byte[] png = png(2, 2);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, new ByteArrayOutputStream());
        bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(bitmap.getByteCount()));
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * A blank RGB PNG of the given size, encoded with ImageIO, so its bytes do not depend on the
     * Android decoder under test.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private File pngFile(String name, int width, int height) throws Exception {
        File file = tmp.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(width, height));
        }
        return file;
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so that results posted from
     * loader threads reach views and listeners; it fails with "timed out" after that.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The loaded bitmap the view shows, null for none or a resource. */
    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A drawable created from a resource id is a placeholder or default image, not a loaded
        // bitmap, so it counts as nothing shown.
        return drawable instanceof BitmapDrawable && shownResource(view) == 0
                ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static int shownResource(ImageView view) {
        // Robolectric records the resource id a drawable was created from; 0 means it came from no
        // resource.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A 64x64 target, which is the size most tests expect the result to have.
     */
    private ImageInfo info(String scheme, String path) {
        ImageInfo info = new ImageInfo();
        info.scheme = scheme;
        info.path = path;
        info.width = 64;
        info.height = 64;
        return info;
    }

    /** Loads into a new view and waits for the load's result. */
    private ImageView load(ImageInfo info) throws Exception {
        final ImageView view = new ImageView(app);
        final boolean[] done = new boolean[1];
        // The flag is set for any outcome, including a failure where the listener gets no bitmap,
        // so load also returns for failed loads.
        info.onLoadedListener = (target, bitmap) -> done[0] = true;
        loader.loadImage(view, info);
        await(() -> done[0]);
        return view;
    }

    @Test
    public void fileImageShowsPlaceholderThenTheCroppedBitmapThenComesFromTheCaches() throws Exception {
        File file = pngFile("a.png", 200, 100);
        final List<Bitmap> loaded = new ArrayList<>();
        ImageInfo info = info(ImageInfo.SCHEME_FILE, file.getPath());
        info.occupyingImageId = R.drawable.new_image;
        info.defaultImageId = R.drawable.appwall_hot;
        info.onLoadedListener = new OnLoadedListener() {
            @Override
            public void onLoaded(ITarget target, Bitmap bitmap) {
                loaded.add(bitmap);
            }
        };
        final ImageView view = new ImageView(app);
        loader.loadImage(view, info);
        // The occupying image is shown at once inside loadImage, before the task has run.
        assertEquals(R.drawable.new_image, shownResource(view));
        await(() -> shown(view) != null);
        // The 200x100 source comes out at the requested 64x64 rather than at the source's 2:1
        // shape.
        assertEquals(64, shown(view).getWidth());
        assertEquals(64, shown(view).getHeight());
        assertEquals(List.of(shown(view)), loaded);

        ImageView second = new ImageView(app);
        loader.loadImage(second, info);
        // A second view gets the identical Bitmap straight away from the memory cache, with no
        // wait.
        assertSame(shown(view), shown(second));

        // With the source deleted and the memory cache cleared, the only place left to load from
        // is the disk cache.
        assertTrue(file.delete());
        loader.getLoadHelper().getImageCache().clearMemoryCache();
        ImageView third = load(info);
        assertEquals(64, shown(third).getWidth());

        // Clearing the disk cache removes its entries, and later loads are cached on disk again.
        loader.getLoadHelper().getImageCache().clearDiskCache();
        loader.getLoadHelper().getImageCache().clearMemoryCache();
        // Both caches are empty and the file is gone, so the load fails and nothing is shown.
        assertNull(shown(load(info)));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(200, 100));
        }
        // The rewritten file loads and is stored on disk again, so deleting it once more still
        // loads from the disk copy.
        assertNotNull(shown(load(info)));
        assertTrue(file.delete());
        loader.getLoadHelper().getImageCache().clearMemoryCache();
        assertNotNull(shown(load(info)));
    }

    @Test
    public void netImageIsDownloadedAndAFailedUrlShowsTheDefaultAndLeavesNoFile() throws Exception {
        final byte[] icon = png(30, 30);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        // Port 0 let the system pick a free port, which is read back here to build the URLs.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String url = base + "/icon.png";
        ImageView view = load(info(ImageInfo.SCHEME_NET, url));
        assertNotNull(shown(view));
        // A downloaded image is kept at the default disk folder followed by the MD5 of its URL,
        // the same path GiftUtils.getImagePath builds, and holds exactly the served bytes.
        File kept = new File(LoadHelper.getDefaultDiskDir(app) + MD5Util.getMD5(url));
        assertEquals(icon.length, kept.length());

        ImageInfo missing = info(ImageInfo.SCHEME_NET, base + "/missing.png");
        missing.defaultImageId = R.drawable.appwall_hot;
        view = load(missing);
        assertEquals(R.drawable.appwall_hot, shownResource(view));
        // No context serves /missing.png, so the server answers with an error; the view shows the
        // default image and no file is left behind.
        assertFalse(new File(LoadHelper.getDefaultDiskDir(app) + MD5Util.getMD5(missing.path)).exists());

        // A downloaded photo turns by its EXIF angle, as the same file does when loaded directly.
        File photo = tmp.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        final byte[] jpeg = java.nio.file.Files.readAllBytes(photo.toPath());
        server.createContext("/photo.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
            exchange.close();
        });
        ImageInfo rotated = info(ImageInfo.SCHEME_NET, base + "/photo.jpg");
        rotated.isAdjustSource = true;
        rotated.width = 30;
        rotated.height = 60;
        // The 60x30 JPEG carries a 90-degree EXIF angle, so with a 30x60 target the result is 30
        // wide and 60 high.
        Bitmap bitmap = loader.loadImageSync(rotated);
        assertEquals(30, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
    }

    @Test
    public void aStalledOrCancelledDownloadLeavesNoFile() throws Exception {
        final byte[] icon = png(30, 30);
        final CountDownLatch resume = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor keeps one stalled response from blocking the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            // Each response sends 10 bytes and then waits for resume, so every download stalls
            // part-way through the body.
            exchange.getResponseBody().write(icon, 0, 10);
            exchange.getResponseBody().flush();
            try {
                resume.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.getResponseBody().write(icon, 10, icon.length - 10);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        final ImageInfo stalled = info(ImageInfo.SCHEME_NET, base + "/stalled.png");
        ExecutorService caller = Executors.newSingleThreadExecutor();
        Future<Bitmap> result = caller.submit(() -> loader.loadImageSync(stalled));
        // The synchronous load gives up with null within 15 seconds, and no partial file remains
        // at its cache path.
        assertNull(result.get(15, TimeUnit.SECONDS));
        caller.shutdown();
        assertFalse(new File(LoadHelper.getDefaultDiskDir(app) + MD5Util.getMD5(stalled.path)).exists());

        ImageInfo cancelled = info(ImageInfo.SCHEME_NET, base + "/cancelled.png");
        final File part = new File(LoadHelper.getDefaultDiskDir(app) + MD5Util.getMD5(cancelled.path));
        loader.loadImage(new ImageView(app), cancelled);
        // The wait ensures part of the body is already on disk, so the task is cancelled in the
        // middle of a download.
        await(() -> part.length() > 0);
        // Removing every task cancels the download; once the server resumes, the partial file is
        // deleted.
        loader.removeTask(new CollectionUtil.Judge<LoadTask>() {
            @Override
            public boolean canRemove(LoadTask task) {
                return true;
            }
        });
        resume.countDown();
        await(() -> !part.exists());
    }

    @Test
    public void diskCacheClosesItsFilesAndAFailedWriteLeavesTheEntryWritable() throws Exception {
        // The disk limit is 1 << 20 = 1048576 bytes; memory is given 0.
        ImageCache cache = new ImageCache(0, 1 << 20, tmp.newFolder("cache").getPath(), 1);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Counts this process's open file descriptors; fewer than 10 new ones after 20 put-and-get
        // rounds shows each round closes its files.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            cache.putBitmapToDisk("k", bitmap);
            assertNotNull(cache.getBitmapFromDisk("k"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // Writing a recycled bitmap fails, and the next write to the same key still succeeds and
        // can be read back.
        cache.putBitmapToDisk("bad", recycled);
        cache.putBitmapToDisk("bad", bitmap);
        assertNotNull(cache.getBitmapFromDisk("bad"));

        // Without a memory cache no key is tested, so the disk entry stays.
        cache.removeBitmapFromCache(judge("k"), true, true);
        assertNotNull(cache.getBitmapFromDisk("k"));
    }

    @Test
    public void assetDrawableContentVideoAndAppSourcesReachTheView() throws Exception {
        assertNotNull(shown(load(info(ImageInfo.SCHEME_ASSETS, "blue.png"))));
        // For the drawable scheme, the path is the resource id written as a decimal string.
        assertNotNull(shown(load(info(ImageInfo.SCHEME_DRAWABLE, String.valueOf(R.drawable.new_image)))));

        Uri uri = Uri.parse("content://pictures/1");
        // Robolectric's content resolver hands out the registered stream when this URI is opened.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(50, 50)));
        assertNotNull(shown(load(info(ImageInfo.SCHEME_CONTENT, uri.toString()))));

        File video = tmp.newFile("clip.mp4");
        // A frame is registered at time 1 for the video path; the video type loads that frame,
        // scaled to the 64px target width.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        ImageInfo videoInfo = info(ImageInfo.SCHEME_FILE, video.getPath());
        videoInfo.type = ImageInfo.TYPE_VIDEO;
        assertEquals(64, shown(load(videoInfo)).getWidth());

        File apk = tmp.newFile("app.apk");
        // The packaged resources under target are copied into an .apk file, so the app type has an
        // archive to load from.
        IOUtil.writeFile(new File(System.getProperty("user.dir"), "target/resources.ap_"), apk);
        ImageInfo appInfo = info(ImageInfo.SCHEME_FILE, apk.getPath());
        appInfo.type = ImageInfo.TYPE_APP;
        assertNotNull(shown(load(appInfo)));
    }

    @Test
    public void musicWithoutPictureAndFailedSyncLoadsGiveTheDefaultImage() throws Exception {
        File music = tmp.newFile("song.mp3");
        ImageInfo musicInfo = info(ImageInfo.SCHEME_FILE, music.getPath());
        musicInfo.type = ImageInfo.TYPE_MUSIC;
        musicInfo.defaultImageId = R.drawable.appwall_hot;
        // An empty mp3 has no embedded picture, so the default image is shown.
        assertEquals(R.drawable.appwall_hot, shownResource(load(musicInfo)));

        Bitmap sync = loader.loadImageSync(info(ImageInfo.SCHEME_FILE, pngFile("s.png", 100, 100).getPath()));
        assertEquals(64, sync.getWidth());
        ImageInfo broken = info(ImageInfo.SCHEME_FILE, tmp.getRoot() + "/none.png");
        // A failed synchronous load returns null when no default is set, and the default drawable
        // as a bitmap once one is set.
        assertNull(loader.loadImageSync(broken));
        broken.defaultImageId = R.drawable.appwall_hot;
        Bitmap fallback = loader.loadImageSync(broken);
        assertEquals(24, fallback.getWidth());

        // A failed load with a colour filter and no default image leaves the empty view as it is.
        ImageInfo filtered = info(ImageInfo.SCHEME_FILE, tmp.getRoot() + "/none.png");
        filtered.colorFilter = new PorterDuffColorFilter(0xff00ff00, PorterDuff.Mode.SRC_ATOP);
        // A failed load with a colour filter and no default image leaves the view with no drawable
        // at all.
        assertNull(load(filtered).getDrawable());
    }

    @Test
    public void preloadRemoveCacheRemoveTaskAndANewLoadCancellingTheOldOne() throws Exception {
        final ImageInfo info = info(ImageInfo.SCHEME_FILE, pngFile("p.png", 100, 100).getPath());
        loader.preloadImage(info);
        // preloadImage fills the caches without a view; with true, loadImageSync only returns an
        // already cached result, so it is polled until the preload is done.
        await(() -> loader.loadImageSync(info, true) != null);
        String key = info.toString();
        assertNotNull(loader.getLoadHelper().getImageCache().getBitmapFromDisk(key));

        // false, false drops only the cached result that the true lookup sees, while a plain load
        // still decodes the file; true, true also removes the disk entry.
        loader.removeCache(judge(key), false, false);
        assertNull(loader.loadImageSync(info, true));
        assertNotNull(loader.loadImageSync(info));
        loader.removeCache(judge(key), true, true);
        assertNull(loader.loadImageSync(info, true));
        assertNull(loader.getLoadHelper().getImageCache().getBitmapFromDisk(key));

        final List<Runnable> held = new ArrayList<>();
        // An executor that only queues tasks, so the test decides when each one runs.
        Executor holding = held::add;
        ImageInfo first = info(ImageInfo.SCHEME_FILE, pngFile("q.png", 100, 100).getPath());
        first.customExecutor = holding;
        ImageView view = new ImageView(app);
        loader.loadImage(view, first);
        loader.removeTask(new CollectionUtil.Judge<LoadTask>() {
            @Override
            public boolean canRemove(LoadTask task) {
                return true;
            }
        });
        // Removing the task resets the view's tag to "", after which running the held task leaves
        // the view empty.
        assertEquals("", view.getTag());
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());

        loader.loadImage(view, first);
        ImageInfo second = info(ImageInfo.SCHEME_FILE, pngFile("r.png", 40, 40).getPath());
        second.width = 32;
        second.height = 32;
        second.customExecutor = holding;
        // The second load onto the same view replaces the first: after both held tasks run, the
        // view shows the 32px image and carries the second info's key.
        loader.loadImage(view, second);
        for (Runnable task : held) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, shown(view).getWidth());
        assertEquals(second.toString(), view.getTag());
    }

    /**
     * Matches only the exact key given.
     */
    private static CollectionUtil.Judge<String> judge(final String key) {
        return new CollectionUtil.Judge<String>() {
            @Override
            public boolean canRemove(String element) {
                return key.equals(element);
            }
        };
    }

    @Test
    public void transformations() throws Exception {
        ImageInfo rotated = info(ImageInfo.SCHEME_FILE, pngFile("t.png", 60, 30).getPath());
        rotated.isAdjustSource = true;
        // A 60x30 source turned 90 degrees, with a 30x60 target, gives 30 wide and 60 high.
        rotated.degrees = 90;
        rotated.width = 30;
        rotated.height = 60;
        Bitmap bitmap = loader.loadImageSync(rotated);
        assertEquals(30, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());

        ImageInfo fit = info(ImageInfo.SCHEME_FILE, pngFile("f.png", 60, 30).getPath());
        fit.transformation = new FitCenterTransformation();
        // With FitCenterTransformation, the result's height equals the requested 64.
        assertEquals(64, loader.loadImageSync(fit).getHeight());

        final Bitmap marker = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ImageInfo custom = info(ImageInfo.SCHEME_FILE, fit.path);
        custom.transformation = new BitmapTransformation() {
            @Override
            public Bitmap transform(Bitmap source, ImageInfo imageInfo) {
                return marker;
            }

            @Override
            public String key() {
                return "marker";
            }
        };
        assertSame(marker, loader.loadImageSync(custom));
        // The transformation's key is part of the cache key, so results of different
        // transformations never share a cache entry.
        assertTrue(custom.toString().contains("marker"));
        assertFalse(custom.toString().equals(fit.toString()));
    }

    @Test
    public void sampleSizeFollowsTheRotation() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 500;
        ImageInfo info = new ImageInfo();
        info.width = 300;
        info.height = 100;
        BitmapDisplayer displayer = new BitmapDisplayer() {
            @Override
            public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
                return null;
            }
        };
        // 1000x500 against a 300x100 target gives 5, matching 500 / 100. A 90-degree EXIF angle
        // compares the target turned, giving 10, matching 1000 / 100. With EXIF disabled it is 5
        // again, and an undefined width gives 1.
        assertEquals(5, displayer.computeSampleSize(options, info));
        info.exifDegrees = 90;
        assertEquals(10, displayer.computeSampleSize(options, info));
        info.isExifEnabled = false;
        assertEquals(5, displayer.computeSampleSize(options, info));
        info.width = ImageInfo.UNDEFINED_SIZE;
        assertEquals(1, displayer.computeSampleSize(options, info));
    }

    @Test
    public void cacheKeyNamesEveryPartThatChangesTheImage() {
        ImageInfo info = new ImageInfo();
        info.path = "a.png";
        // The key holds the flag, the width and height (128 and 128 by default), the bitmap
        // config, a digit that changes from 1 to 0 when isAdjustSource is set, and the path.
        assertEquals("128128RGB_5651a.png", info.toString());
        info.isAdjustSource = true;
        info.flag = "f";
        assertEquals("f128128RGB_5650a.png", info.toString());
    }

    @Test
    public void memoryCacheEvictsTheLeastRecentlyUsedByBytes() {
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The capacity is two bitmaps' worth of bytes; reading a makes b the least recently used,
        // so putting c evicts b.
        LruCache cache = new LruCache(a.getByteCount() * 2);
        cache.put("a", a);
        cache.put("b", b);
        cache.get("a");
        cache.put("c", c);
        assertNull(cache.get("b"));
        assertSame(a, cache.get("a"));
        for (String key : cache.keys()) {
            cache.remove(key);
        }
        // Removing every key listed by keys() brings the size down to 0.
        assertEquals(0, cache.size());
    }

    @Test
    public void aLoadCancelledBeforeOrAfterDecodingLeavesNoResultAndNoCache() throws Exception {
        final CancelController controller = new CancelController();
        ImageInfo info = info(ImageInfo.SCHEME_FILE, "any");
        info.displayer = new BitmapDisplayer() {
            @Override
            public Bitmap display(Context context, ImageInfo imageInfo, CancelController c) {
                controller.cancel();
                return Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
            }
        };
        // The displayer cancels during decoding; loadBitmap still returns the bitmap, but nothing
        // is cached, so the cached-only lookup gives null.
        assertNotNull(loader.getLoadHelper().loadBitmap(info, controller, false, false));
        assertNull(loader.loadImageSync(info, true));

        final List<Bitmap> results = new ArrayList<>();
        ImageInfo before = info(ImageInfo.SCHEME_FILE, pngFile("c.png", 10, 10).getPath());
        before.onLoadedListener = (target, bitmap) -> results.add(bitmap);
        LoadTask task = new LoadTask(loader.getLoadHelper(), new LoadHolder(null, before));
        // A task cancelled before it runs calls no listener and caches nothing.
        task.cancel();
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(loader.loadImageSync(before, true));
    }

    @Test
    public void lifoPoolRunsTheNewestQueuedTaskFirst() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        for (ThreadPool.QueueProcessingType type : ThreadPool.QueueProcessingType.values()) {
            // Each pool has one thread, and the first task blocks on the gate so the next three
            // queue up. FIFO then runs them 1, 2, 3 and LIFO runs them 3, 2, 1, which the final
            // assertion expects in the order values() lists the types.
            ThreadPool pool = new ThreadPool(1, type);
            final CountDownLatch gate = new CountDownLatch(1);
            pool.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            for (int i = 1; i <= 3; i++) {
                final int n = i;
                pool.execute(() -> order.add(n));
            }
            gate.countDown();
            pool.shutdown();
            assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        }
        assertEquals(List.of(1, 2, 3, 3, 2, 1), order);
    }
}
