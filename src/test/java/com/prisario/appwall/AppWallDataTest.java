/*
 * Checks the data side of the gift wall against the fixture's two local servers. It covers
 * fetching, parsing, marking installed and clicked gifts, and keeping the XML and reading it back.
 * It also covers falling back between servers, new-gift counts, clicks, package broadcasts, reload
 * limits, reported events and the small parsing helpers. Each test gets a fresh three-gift fixture
 * from start, and stop shuts its server down. A test usually seeds state first (installed
 * packages, the clicked-package preference, the server fail flags). Then it calls initAndWait when
 * a fetch is expected, or initFromCache when the kept data should be read back without one.
 */
package com.prisario.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.lb.library.MD5Util;
import com.lb.library.image.LoadHelper;
import com.prisario.adv.R;
import com.prisario.appwall.model.ClickModel;
import com.prisario.appwall.model.DataSource;
import com.prisario.appwall.model.MobclickModel;
import com.prisario.appwall.util.GiftUtils;
import com.prisario.appwall.util.XmlParser;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWallDataTest {
    /**
     * A new fixture for every test; it owns the server, its hit counts and the listener events
     * recorded so far.
     */
    private AppWallFixture wall;

    @Before
    public void start() throws Exception {
        // Three gifts: com.gift.a and com.gift.b have icons relative to the server's base URL,
        // while com.gift.c has an absolute icon URL.
        wall = new AppWallFixture(3);
    }

    @After
    public void stop() {
        wall.stop();
    }

    /**
     * The preference file the tests inspect: the clicked-package key is written here before init
     * so that the load sees it, and the kept XML and image base URL are read back from it.
     */
    private SharedPreferences prefs() {
        return wall.app.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
    }

    /**
     * Collects, in log order, the messages logged under the MobclickAgent tag that start with
     * prefix; for example "which_app_clicked" matches "which_app_clicked {AppName=Gift a,
     * ListArray=1}" but not "ShowGiftWall_Click".
     */
    static List<String> events(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobclickAgent.TAG)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void firstInitFetchesParsesMarksAndKeepsTheGiftsThenReadsThemBack() throws Exception {
        // Seeding b as installed and c as clicked before init means the parsed list must come back
        // with exactly those marks set.
        wall.install("com.gift.b");
        prefs().edit().putString(DataSource.KEY_CLICK_PACKAGES, "com.gift.c").apply();
        AppWallManager manager = wall.initAndWait(null);
        // When the first server answers, the second is never asked.
        assertEquals(1, wall.hits("/first/gifts.xml"));
        assertEquals(0, wall.hits("/second/gifts.xml"));
        // When "begin" is missing, indexOf gives -1 and get throws, so this line fails unless a
        // begin event was recorded.
        assertEquals("begin", wall.events.get(wall.events.indexOf("begin")));
        // The required order is a begin, then at least one data change, then finish.
        assertTrue(wall.events.indexOf("begin") < wall.events.lastIndexOf("data"));
        assertTrue(wall.events.lastIndexOf("data") < wall.events.indexOf("finish"));

        List<GiftEntity> gifts = manager.getDataSource().getLocalGifts();
        assertEquals(3, gifts.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("com.gift." + (char) ('a' + i), gifts.get(i).getPackageName());
            // A gift's index is its position in the XML: a is 0, b is 1 and c is 2.
            assertEquals(i, gifts.get(i).getIndex());
        }
        assertEquals(wall.url("/first/icons/a.png"), gifts.get(0).getIconPath());
        assertEquals("market://details?id=com.gift.a&referrer=wall", gifts.get(0).getMarketUrl());
        assertTrue(gifts.get(1).isHasInstalled());
        assertTrue(gifts.get(2).isHasClicked());
        assertFalse(gifts.get(0).isHasClicked() || gifts.get(0).isHasInstalled());
        // The XML is kept exactly as served, and the base URL of the server that answered is kept
        // with it, so that relative icons resolve against the same host when the data is read
        // back.
        assertEquals(wall.xml, prefs().getString("preference_appwall_data", null));
        assertEquals(wall.url("/first/"), prefs().getString("preference_image_base_url", null));

        for (final GiftEntity gift : gifts) {
            // Icons download in the background, so the test waits until each cache file exists and
            // is non-empty.
            AppWallFixture.await(() -> new File(GiftUtils.getImagePath(gift.getIconPath())).length() > 0);
        }
        // The cache file for an icon is the default disk directory plus the MD5 of the icon URL.
        assertEquals(LoadHelper.getDefaultDiskDir(wall.app) + MD5Util.getMD5(gifts.get(0).getIconPath()),
                GiftUtils.getImagePath(gifts.get(0).getIconPath()));

        // Clearing events makes the following check see only what the cache read produced.
        wall.events.clear();
        // With default params no fetch is due: the hit count stays at 1, no begin is reported, and
        // the gifts come from the kept XML with their icons already on disk.
        manager = wall.initFromCache(null);
        assertEquals(1, wall.hits("/first/gifts.xml"));
        assertFalse(wall.events.contains("begin"));
        gifts = manager.getDataSource().getLocalGifts();
        assertEquals(3, gifts.size());
        for (GiftEntity gift : gifts) {
            assertTrue(gift.isIconLoaded());
        }
    }

    @Test
    public void aFailingFirstServerFallsBackToTheSecondWhichIsTriedFirstNextTime() throws Exception {
        // A negative update interval makes every init fetch; the second init below relies on this.
        AppWallParams always = new AppWallParams().setUpdateInterval(-1);
        // The first server now answers 500 with no body, so the load must move on to the second.
        wall.firstFails = true;
        AppWallManager manager = wall.initAndWait(always);
        assertEquals(1, wall.hits("/first/gifts.xml"));
        assertEquals(1, wall.hits("/second/gifts.xml"));
        assertEquals(3, manager.getDataSource().getLocalGifts().size());
        // The kept base URL belongs to the server that actually answered.
        assertEquals(wall.url("/second/"), prefs().getString("preference_image_base_url", null));
        // Each request outcome is reported once and in order: the first server's failure, then the
        // second's success.
        assertEquals(List.of("Giftwallrequest {RequestResult=sina_failed}", "Giftwallrequest {RequestResult=sina_succeed}"),
                events("Giftwallrequest"));

        wall.firstFails = false;
        wall.initAndWait(always);
        // After the fallback the servers have swapped places, so the next fetch goes straight to
        // the second: the first stays at 1 hit and the second reaches 2.
        assertEquals(1, wall.hits("/first/gifts.xml"));
        assertEquals(2, wall.hits("/second/gifts.xml"));
    }

    @Test
    public void whenBothServersFailOrThereIsNoNetworkNothingIsKept() throws Exception {
        wall.firstFails = true;
        wall.secondFails = true;
        AppWallManager manager = wall.initAndWait(null);
        // The second server is asked once after the first fails, and finish is reported exactly
        // once even though both fail.
        assertEquals(1, wall.hits("/second/gifts.xml"));
        assertEquals(1, wall.count("finish"));
        // A failed load keeps nothing and leaves the data source empty.
        assertNull(prefs().getString("preference_appwall_data", null));
        assertTrue(manager.getDataSource().isEmpty());

        ConnectivityManager connectivity = (ConnectivityManager) wall.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The second server is healthy again, yet its
        // hit count stays at 1, so no request goes out, and finish is still reported once (events
        // were just cleared).
        shadowOf(connectivity).setActiveNetworkInfo(null);
        wall.secondFails = false;
        wall.events.clear();
        wall.initAndWait(null);
        assertEquals(1, wall.hits("/second/gifts.xml"));
        assertEquals(1, wall.count("finish"));
    }

    @Test
    public void newCountListsAndTheFirstGiftForTheList() throws Exception {
        wall.firstFails = true;
        wall.secondFails = true;
        AppWallParams params = new AppWallParams().setShowCount(2);
        AppWallManager manager = wall.initAndWait(params);
        // With both servers failing and no gifts at all, the new count reads 5 and there is no
        // first gift for the list.
        assertEquals(5, manager.getNewCount());
        assertNull(manager.getFirstEntityForShowOnList());

        wall.firstFails = false;
        wall.install("com.gift.b");
        prefs().edit().putString(DataSource.KEY_CLICK_PACKAGES, "com.gift.c").apply();
        manager = wall.initAndWait(params);
        // After a real load with b installed and c clicked, the count is 1, matching a, the one
        // gift that is neither installed nor clicked.
        assertEquals(1, manager.getNewCount());
        List<GiftEntity> uninstalled = manager.getUninstalledList();
        // The uninstalled list drops installed b but keeps clicked c, in index order.
        assertEquals(2, uninstalled.size());
        assertEquals("com.gift.a", uninstalled.get(0).getPackageName());
        assertEquals("com.gift.c", uninstalled.get(1).getPackageName());
        // With a show count of 2, the first entity stays a after one update and becomes null after
        // the second: get gives a, the first update counts 1 and still gives a, the second update
        // counts 2 and gives null.
        assertSameGift("com.gift.a", manager.getFirstEntityForShowOnList());
        manager.updateFirstEntityForShowOnList();
        assertSameGift("com.gift.a", manager.getFirstEntityForShowOnList());
        manager.updateFirstEntityForShowOnList();
        assertNull(manager.getFirstEntityForShowOnList());
        // Clearing the gift-count preferences resets the shown count, so a becomes the first
        // entity again.
        wall.app.getSharedPreferences("preference_gift_count", Context.MODE_PRIVATE).edit().clear().apply();
        assertSameGift("com.gift.a", manager.getFirstEntityForShowOnList());
        // Clicking a leaves no gift that is neither clicked nor installed: the count drops to 0
        // and there is no first entity.
        manager.doClickOperation(uninstalled.get(0));
        assertEquals(0, manager.getNewCount());
        assertNull(manager.getFirstEntityForShowOnList());
    }

    /**
     * Compares by package name only, since the entity may be a different object from the one in
     * the list.
     */
    private static void assertSameGift(String packageName, GiftEntity gift) {
        assertEquals(packageName, gift.getPackageName());
    }

    @Test
    public void clickMarksReportsAndOpensTheMarketOrToastsWhenNothingCan() throws Exception {
        AppWallManager manager = wall.initAndWait(null);
        // With activity checking on, starting an intent that nothing resolves throws; with no
        // market app installed, the click ends in the gift_open_failed toast.
        shadowOf(wall.app).checkActivities(true);
        GiftEntity first = manager.getDataSource().getLocalGifts().get(0);
        manager.doClickOperation(first);
        // The gift is marked clicked even though opening the market failed.
        assertTrue(first.isHasClicked());
        assertEquals(wall.app.getString(R.string.gift_open_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("ShowGiftWall_Click"), events("ShowGiftWall_Click"));
        // ListArray is the gift's index plus one: a at index 0 gives 1, and c at index 2 gives 3
        // in the install test.
        assertEquals(List.of("which_app_clicked {AppName=Gift a, ListArray=1}"), events("which_app_clicked"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gift.b&referrer=wall"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Details";
        // Registering a store activity for b's exact market URL lets the view intent resolve, so
        // the click opens it instead of showing the toast.
        shadowOf(wall.app.getPackageManager()).addResolveInfoForIntent(market, store);
        ShadowToast.reset();
        manager.doClickOperation(manager.getDataSource().getLocalGifts().get(1));
        Intent started = shadowOf(wall.app).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        // The activity is started from the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getLatestToast());

        // Clicks are persisted: after reading back from the cache, a and b are still clicked and c
        // is not.
        manager = wall.initFromCache(null);
        assertTrue(manager.getDataSource().getLocalGifts().get(0).isHasClicked());
        assertTrue(manager.getDataSource().getLocalGifts().get(1).isHasClicked());
        assertFalse(manager.getDataSource().getLocalGifts().get(2).isHasClicked());
    }

    @Test
    public void installBroadcastsAndTheUserComingBackUpdateTheGifts() throws Exception {
        prefs().edit().putString(DataSource.KEY_CLICK_PACKAGES, "com.gift.c").apply();
        AppWallManager manager = wall.initAndWait(null);
        List<GiftEntity> gifts = manager.getDataSource().getLocalGifts();
        wall.events.clear();
        // Adding a marks the same GiftEntity object installed and raises exactly one data change,
        // with no begin or finish.
        wall.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.gift.a")));
        AppWallFixture.idle();
        assertTrue(gifts.get(0).isHasInstalled());
        assertEquals(List.of("data"), wall.events);
        wall.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gift.a")));
        AppWallFixture.idle();
        assertFalse(gifts.get(0).isHasInstalled());

        // c is installed in the package manager without any package broadcast; only the
        // ACTION_USER_PRESENT rescan below picks it up.
        wall.install("com.gift.c");
        wall.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppWallFixture.idle();
        assertTrue(gifts.get(2).isHasInstalled());
        assertTrue(gifts.get(2).isHasClicked());
        // The rescan also re-reads a, which the earlier removal left uninstalled.
        assertFalse(gifts.get(0).isHasInstalled());
        // No install event is reported at the rescan itself.
        assertTrue(events("which_app_install").isEmpty());

        wall.initFromCache(null);
        wall.initFromCache(null);
        // After two reads from the cache there is exactly one install event, for c, the gift that
        // was both clicked and is now installed.
        assertEquals(List.of("which_app_install {Appinstall=Gift c, ListArray=3}"), events("which_app_install"));
    }

    @Test
    public void reloadFetchesOnlyWhenEmptyOrTheSubIntervalPassedAndNeverTwiceAtOnce() throws Exception {
        AppWallParams params = new AppWallParams();
        AppWallManager manager = wall.initAndWait(params);
        // Right after a load, with the default sub-interval, a reload request does not fetch.
        manager.reloadGiftsIfTimeAllowed();
        assertFalse(manager.isLoadingFromNet());
        assertEquals(1, wall.hits("/first/gifts.xml"));

        // A negative sub-interval lets reloads fetch. Two calls in a row still add only one hit,
        // because the second call arrives while the first is loading.
        params.setSubUpdateInterval(-1);
        manager.reloadGiftsIfTimeAllowed();
        manager.reloadGiftsIfTimeAllowed();
        AppWallFixture.await(() -> !manager.isLoadingFromNet());
        assertEquals(2, wall.hits("/first/gifts.xml"));

        wall.firstFails = true;
        wall.secondFails = true;
        // The sub-interval is long again, but the local list is now empty, and an empty source
        // reloads anyway: the first server takes a third hit even though both servers fail.
        params.setSubUpdateInterval(36000000);
        manager.getDataSource().getLocalGifts().clear();
        manager.reloadGiftsIfTimeAllowed();
        AppWallFixture.await(() -> !manager.isLoadingFromNet());
        assertEquals(3, wall.hits("/first/gifts.xml"));
    }

    @Test
    public void requestResultsAndLyricEncodingsAreReported() {
        // The bucket URL and the other URL map to different result labels; a null URL reports
        // nothing, and an empty lyric encoding reports nothing.
        MobclickModel.submitRequestResult(wall.app, "https://bucket.amazonaws.com/", true);
        MobclickModel.submitRequestResult(wall.app, "http://other/", false);
        MobclickModel.submitRequestResult(wall.app, null, true);
        MobclickModel.submitLrcEncode(wall.app, "GBK");
        MobclickModel.submitLrcEncode(wall.app, "");
        assertEquals(List.of("Giftwallrequest {RequestResult=amazonaws_succeed}",
                "Giftwallrequest {RequestResult=sina_failed}"), events("Giftwallrequest"));
        assertEquals(List.of("lyricsformat {encode=GBK}"), events("lyricsformat"));
    }

    @Test
    public void parsingRules() {
        // A relative icon is joined to the base, an absolute icon is kept as it is, the market
        // append is added after the package, and details are read from the attribute.
        List<GiftEntity> gifts = XmlParser.loadFromXml("<gifts><gift package=\"p.one\" title=\"One\" details=\"d\" "
                + "icon=\"img/1.png\"/><gift package=\"p.two\" title=\"Two\" icon=\"https://cdn/2.png\"/></gifts>",
                "http://host/wall/", "&x=1");
        assertEquals(2, gifts.size());
        assertEquals("http://host/wall/img/1.png", gifts.get(0).getIconPath());
        assertEquals("https://cdn/2.png", gifts.get(1).getIconPath());
        assertEquals("market://details?id=p.two&x=1", gifts.get(1).getMarketUrl());
        assertEquals("d", gifts.get(0).getDetails());
        // Truncated XML yields an empty list, not the one gift that was complete before the break.
        assertTrue(XmlParser.loadFromXml("<gifts><gift package=\"a\"/><gift", "b/", "").isEmpty());

        AppWallUrl url = new AppWallUrl("http://one/a/list.xml", "http://two/list.xml", null);
        assertEquals("http://one/a/", url.getFirstBaseUrl());
        url.swapUrl();
        assertEquals("http://two/list.xml", url.getFirstXmlUrl());
        assertEquals("http://two/", url.getFirstBaseUrl());
        assertEquals("http://one/a/", url.getSecondBaseUrl());
        assertEquals("", url.getMarketAppend());

        SharedPreferences prefs = prefs();
        // Clicked packages are stored joined by "&". Loading "x.one&&x.two" yields x.one and
        // x.two. Inserting x.three appends it, and inserting x.one again adds nothing. The value
        // is rewritten as "x.one&x.two&x.three", with the empty piece gone.
        prefs.edit().putString(DataSource.KEY_CLICK_PACKAGES, "x.one&&x.two").apply();
        ClickModel clicks = new ClickModel();
        clicks.init(prefs);
        assertTrue(clicks.isClicked("x.two"));
        clicks.insertPackageName("x.three");
        clicks.insertPackageName("x.one");
        assertEquals("x.one&x.two&x.three", prefs.getString(DataSource.KEY_CLICK_PACKAGES, null));
    }
}
