/*
 * Runs an HTTP server on a free local port. Every path counts a hit, and .png paths get one
 * generated 16×16 PNG while all other paths get the generated gifts XML. While the matching fail
 * flag is set, a path answers 500 with no body. The constructor puts both server URLs and the
 * market append into the app's meta-data, where the wall reads them on init. init resets the image
 * loader, inits the AppWallManager singleton and records its listener callbacks in events.
 * initAndWait and initFromCache then poll with await, which drains the main looper before each
 * check. The server runs until stop is called.
 */
package com.prisario.appwall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageLoaderTest;
import com.prisario.appwall.model.DataSource;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A host app for the gift wall: its meta-data points at two gift servers on 127.0.0.1, each serving
 * the gifts XML and the icons, and it records what the data source tells its listeners.
 */
class AppWallFixture {
    final Application app = RuntimeEnvironment.getApplication();
    final HttpServer server;
    /**
     * Keyed by request path; server threads increment while the test thread reads, hence the
     * concurrent map and counters.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Holds "begin", "finish" and "data" in arrival order. The copy-on-write list lets count
     * iterate while callbacks keep adding.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Read on the server's handler thread while tests flip them, so they are volatile. firstFails
     * covers /first/ paths; secondFails covers every other path.
     */
    volatile boolean firstFails;
    volatile boolean secondFails;
    /**
     * The exact XML body served; tests compare it with the copy the wall keeps.
     */
    final String xml;

    /** Gifts com.gift.a, com.gift.b...: relative icons, the last one absolute. */
    AppWallFixture(int giftCount) throws Exception {
        // Port 0 asks for a free port; the socket is bound at create, so url can read the real
        // port before start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<gifts>\n");
        for (int i = 0; i < giftCount; i++) {
            char c = (char) ('a' + i);
            String icon = i == giftCount - 1 ? url("/first/icons/" + c + ".png") : "icons/" + c + ".png";
            builder.append("  <gift package=\"com.gift.").append(c).append("\" title=\"Gift ").append(c)
                    .append("\" details=\"").append(c).append(" details\" icon=\"").append(icon).append("\"/>\n");
        }
        xml = builder.append("</gifts>\n").toString();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] icon = png.toByteArray();
        ImageLoaderTest.warmUpNativeGraphics();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            boolean fails = path.startsWith("/first/") ? firstFails : secondFails;
            byte[] body = path.endsWith(".png") ? icon : xml.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, which suits the 500 case.
            exchange.sendResponseHeaders(fails ? 500 : 200, fails ? -1 : body.length);
            if (!fails) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        Bundle metaData = new Bundle();
        metaData.putString("appwall_first_url", url("/first/gifts.xml"));
        metaData.putString("appwall_second_url", url("/second/gifts.xml"));
        metaData.putString("appwall_market_append", "&referrer=wall");
        // Writes straight into this app's package info, so the meta-data is in place before any
        // init reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Starts the wall as a new process would: the image loader not yet started. */
    AppWallManager init(AppWallParams params) throws Exception {
        Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppWallManager manager = AppWallManager.getInstance();
        manager.init(app, params);
        // Listeners are added after init on the singleton, and every init call adds another pair.
        manager.addOnLoadListener(new DataSource.OnLoadListener() {
            @Override
            public void onLoadBegined() {
                events.add("begin");
            }

            @Override
            public void onLoadFinished() {
                events.add("finish");
            }
        });
        manager.addOnDataChangeListener(() -> events.add("data"));
        return manager;
    }

    /** Inits and waits until the fetch that this init starts has finished. */
    AppWallManager initAndWait(AppWallParams params) throws Exception {
        // The finish count is taken before init, so a finish left over from an earlier init in the
        // same test cannot end the wait.
        final int finished = count("finish");
        final AppWallManager manager = init(params);
        // Also waits for the loading flag to drop, so that no fetch is still running when the
        // caller asserts.
        await(() -> count("finish") > finished && !manager.isLoadingFromNet());
        return manager;
    }

    /** Inits when no fetch is due, and waits until the kept gifts are read back. */
    AppWallManager initFromCache(AppWallParams params) throws Exception {
        final int changes = count("data");
        AppWallManager manager = init(params);
        // Returns only after a data change newer than the baseline, meaning the kept gifts were
        // read.
        await(() -> count("data") > changes);
        // The pause gives work still running after that change time to post to the main looper,
        // which idle then drains.
        Thread.sleep(200);
        idle();
        return manager;
    }

    int count(String event) {
        int count = 0;
        for (String e : events) {
            count += e.equals(event) ? 1 : 0;
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 15 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Draining the main looper before each check lets callbacks posted from background
            // threads run, so conditions that depend on them can become true.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    void stop() {
        server.stop(0);
    }
}
