/*
 * Exercises the ad layer under Robolectric: NativeModel caching and refill, RewardedVideoModel,
 * AdmobRequestBuilder, AdmobUnitIdProvider, DefaultAdvanceNativeDisplayer and RateStarGroup. Test
 * ads are anonymous NativeAppInstallAd and NativeContentAd objects whose images are solid
 * ColorDrawables. They are queued with AdLoader.queueAd and reach the model's loads when the main
 * looper is idled. Loads are counted from the messages NativeModel logs, so each assert can track
 * how many loads a call began. AdmobRequestBuilder keeps test devices and the content limit across
 * calls, which the @Before method clears.
 */
package com.prisario.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.prisario.adv.admob.AdmobAdvancedNativeAdAgent;
import com.prisario.adv.admob.AdmobRequestBuilder;
import com.prisario.adv.admob.AdmobUnitIdProvider;
import com.prisario.adv.admob.DefaultAdvanceNativeDisplayer;
import com.prisario.adv.base.loader.ControllerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Built again for each test, since JUnit makes a new instance per test method; every model and
     * view below uses this activity as its context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Passed as both the app-install and the content layout, so this one layout must hold every id
     * checked by both bind asserts.
     */
    private static final int LAYOUT = R.layout.admob_native_item;

    /**
     * The request builder's devices and limit are set through static calls and carry over between
     * tests. Clearing them here lets requestsCarryTestDevicesAndTheContentRating expect no
     * AdMobAdapter extras at its start.
     */
    @Before
    public void resetRequests() {
        AdmobRequestBuilder.addTestDevices(Collections.<String>emptyList());
        AdmobRequestBuilder.setAdLimit(null);
    }

    /**
     * A solid-colour image, so color() can read the bound ImageView's drawable back and tell icon,
     * logo and main image apart by their ARGB values.
     */
    static NativeAd.Image image(final int color) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    /**
     * assertAppAdBound expects the headline "app", so callers pass that. Body, action, price,
     * store and the 4.5 rating are fixed.
     */
    static NativeAppInstallAd appAd(final String headline) {
        return new NativeAppInstallAd() {
            public CharSequence getHeadline() { return headline; }
            public CharSequence getBody() { return "app body"; }
            public CharSequence getCallToAction() { return "Install"; }
            public List<NativeAd.Image> getImages() { return List.of(image(0xff0000ff)); }
            public NativeAd.Image getIcon() { return image(0xff00ff00); }
            public CharSequence getPrice() { return "Free"; }
            public CharSequence getStore() { return "Store"; }
            public Double getStarRating() { return 4.5; }
        };
    }

    /**
     * The advertiser is null, which the bind shows as an invisible view; assertContentAdBound
     * expects the headline "content".
     */
    static NativeContentAd contentAd(final String headline) {
        return new NativeContentAd() {
            public CharSequence getHeadline() { return headline; }
            public CharSequence getBody() { return "content body"; }
            public CharSequence getCallToAction() { return "Open"; }
            public List<NativeAd.Image> getImages() { return List.of(image(0xffff0000)); }
            public NativeAd.Image getLogo() { return image(0xff000000); }
            public CharSequence getAdvertiser() { return null; }
        };
    }

    /**
     * Runs the tasks posted to the main looper, which is when queued ads reach pending loads or
     * those loads fail.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Counts "load() allowed" messages logged under the NativeModel tag. The tests read this
     * running total as the number of loads the model has started, including loads that later fail.
     */
    private static int loadsStarted() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeModel")) {
            count += "load() allowed".equals(item.msg) ? 1 : 0;
        }
        return count;
    }

    static void assertAppAdBound(View view, NativeAd ad) {
        assertTrue(view instanceof NativeAppInstallAdView);
        assertSame(ad, ((NativeAdView) view).getNativeAd());
        assertEquals("app", text(view, R.id.admob_native_item_headline));
        assertEquals("app body", text(view, R.id.admob_native_item_body));
        assertEquals("Install", text(view, R.id.admob_native_item_action));
        assertEquals("Store", text(view, R.id.admob_native_item_store));
        assertEquals("Free", text(view, R.id.admob_native_item_price));
        // A delta of 0 needs the 4.5 star rating to reach the RatingBar exactly.
        assertEquals(4.5f, ((RatingBar) view.findViewById(R.id.admob_native_item_rating)).getRating(), 0f);
        assertEquals(0xff00ff00, color(view, R.id.admob_native_item_icon));
        assertEquals(0xff0000ff, color(view, R.id.admob_native_item_image));
    }

    static void assertContentAdBound(View view, NativeAd ad) {
        assertTrue(view instanceof NativeContentAdView);
        assertSame(ad, ((NativeAdView) view).getNativeAd());
        assertEquals("content", text(view, R.id.admob_native_item_headline));
        assertEquals("Open", text(view, R.id.admob_native_item_action));
        // Invisible rather than gone, so the hidden advertiser view still keeps its space.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.admob_native_item_advertiser).getVisibility());
        assertEquals(0xff000000, color(view, R.id.admob_native_item_logo));
        assertEquals(0xffff0000, color(view, R.id.admob_native_item_image));
    }

    private static int color(View view, int id) {
        return ((ColorDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getColor();
    }

    @Test
    public void nativeModelCachesQueuedAdsAndHandsThemOutAsBoundViews() {
        NativeAd app = appAd("app");
        NativeAd content = contentAd("content");
        // With two ads queued and a cache of two, the views come out app first, then content.
        AdLoader.queueAd(app);
        AdLoader.queueAd(content);
        NativeModel model = new NativeModel(activity, "unit");
        model.setMaxCacheCount(2);
        model.setAppAdAllowed(true);
        model.checkAndLoadNativeAd();
        idle();
        // Filling an empty cache of two starts exactly two loads.
        assertEquals(2, loadsStarted());

        // Each ad handed out starts one refill load, so the count goes from 2 to 3, then from 3 to
        // 4.
        assertAppAdBound(model.getNativeAdView(LAYOUT, LAYOUT), app);
        assertEquals(3, loadsStarted());
        assertContentAdBound(model.getNativeAdView(LAYOUT, LAYOUT), content);
        assertEquals(4, loadsStarted());
        // The two refill loads find no queued ad and fail. The empty getNativeAdView then starts
        // two loads for the freed slots, taking the total from 4 to 6.
        idle();
        assertNull(model.getNativeAdView(LAYOUT, LAYOUT));
        assertEquals(6, loadsStarted());
    }

    @Test
    public void refillCountsPendingLoadsAndFailuresFreeTheirSlots() {
        NativeModel model = new NativeModel(activity, "unit");
        model.setMaxCacheCount(3);
        model.checkAndLoadNativeAd();
        // A second call while three loads are pending starts none, so pending loads count toward
        // the cache of three.
        model.checkAndLoadNativeAd();
        assertEquals(3, loadsStarted());
        // Idling fails all three loads, and the next refill starts three more, from 3 to 6.
        idle();
        model.checkAndLoadNativeAd();
        assertEquals(6, loadsStarted());
        // App ads are not allowed on this model, so the queued app-install ad is not taken. The
        // three loads fail and the refill reaches 9.
        AdLoader.queueAd(appAd("app"));
        idle();
        model.checkAndLoadNativeAd();
        assertEquals(9, loadsStarted());
        // Loads still pending when ads are disallowed free no slot of the next refill.
        model.setAllowed(false);
        idle();
        // After allowing again, the refill starts three loads, from 9 to 12.
        model.setAllowed(true);
        model.checkAndLoadNativeAd();
        assertEquals(12, loadsStarted());
        // The app-install ad queued earlier is still there for another loader.
        assertEquals(1, takeQueuedAppAds());
    }

    /** An app-install ad is not taken while the model does not allow app ads. */
    private static int takeQueuedAppAds() {
        final List<NativeAd> got = new ArrayList<>();
        // A separate loader that accepts only app-install ads; one load plus an idle collects what
        // is left in the queue for it.
        new AdLoader.Builder(null, "probe").forAppInstallAd(got::add).build().loadAd(null);
        idle();
        return got.size();
    }

    @Test
    public void loadNativeAdViewAsyncFillsTheParentNowOrWhenTheAdArrives() {
        FrameLayout parent = new FrameLayout(activity);
        NativeModel model = new NativeModel(activity, "unit");
        model.setAppAdAllowed(true);
        NativeAd cached = appAd("app");
        AdLoader.queueAd(cached);
        model.checkAndLoadNativeAd();
        idle();
        // A placeholder child, so the count of 1 shows the call replaces the parent's children
        // rather than adding to them.
        parent.addView(new View(activity));
        // An ad is already cached, so the parent is filled before the call returns.
        model.loadNativeAdViewAsync(parent, LAYOUT, LAYOUT);
        assertEquals(1, parent.getChildCount());
        assertAppAdBound(parent.getChildAt(0), cached);

        // Lets the refill load started by the hand-out run and fail, leaving nothing cached.
        idle();
        NativeAd refill = contentAd("content");
        NativeAd late = contentAd("content");
        AdLoader.queueAd(refill);
        AdLoader.queueAd(late);
        // With nothing cached, the parent is emptied at once and filled only after the looper
        // runs.
        model.loadNativeAdViewAsync(parent, LAYOUT, LAYOUT);
        assertEquals(0, parent.getChildCount());
        idle();
        assertEquals(1, parent.getChildCount());
        // Of the two ads queued, the parent ends up with the second one, late, which assertSame
        // tells apart from refill.
        assertContentAdBound(parent.getChildAt(0), late);

        int loads = loadsStarted();
        // While disallowed, neither call starts a load, and the parent keeps the view it already
        // holds.
        model.setAllowed(false);
        model.checkAndLoadNativeAd();
        model.loadNativeAdViewAsync(parent, LAYOUT, LAYOUT);
        idle();
        assertEquals(1, parent.getChildCount());
        assertEquals(loads, loadsStarted());
        model.setAllowed(true);
        // After allowing again, no ad is ready to hand out straight away.
        assertNull(model.getNativeAdView(LAYOUT, LAYOUT));
    }

    @Test
    public void rewardedVideoLoadsWithTheIdAndTheBuiltRequest() {
        // Set before loading, so the built request carries this device.
        AdmobRequestBuilder.addTestDevices(List.of("device-1"));
        RewardedVideoModel model = new RewardedVideoModel(activity, "video-unit");
        model.loadRewardedVideo(activity);
        // The model hands back the shared instance from MobileAds for this activity, set up with
        // the unit id and the built request.
        assertSame(MobileAds.getRewardedVideoAdInstance(activity), model.getRewardedVideo(activity));
        assertEquals("video-unit", model.getRewardedVideo(activity).getAdUnitId());
        assertEquals(List.of("device-1"), model.getRewardedVideo(activity).getAdRequest().getTestDevices());
        // Once disallowed, the model returns no video.
        model.setAllowed(false);
        assertNull(model.getRewardedVideo(activity));
    }

    @Test
    public void requestsCarryTestDevicesAndTheContentRating() {
        // Right after the reset, a request has no AdMobAdapter extras bundle at all.
        assertNull(AdmobRequestBuilder.getAdmobRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        AdmobRequestBuilder.addTestDevices(List.of("a", "b"));
        AdmobRequestBuilder.setAdLimit(AdmobUnitIdProvider.LIMIT_LEVEL_PG);
        AdRequest request = AdmobRequestBuilder.getAdmobRequest();
        assertEquals(List.of("a", "b"), request.getTestDevices());
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // The PG limit level is written as the max_ad_content_rating extra.
        assertEquals("PG", extras.getString("max_ad_content_rating"));
    }

    @Test
    public void unitIdProviderWritesLoadersAndRequestSettings() {
        // Before writeControllerHolder, both ids are empty strings.
        AdmobUnitIdProvider provider = new AdmobUnitIdProvider().setAdLimitLevel(AdmobUnitIdProvider.LIMIT_LEVEL_T);
        assertEquals("", provider.getAdvancedId());
        assertEquals("", provider.getRewardedVideoId());
        // The device list and id maps are public fields filled directly. Each map key becomes the
        // name the holder's controller is looked up by.
        provider.testDevices.add("dev");
        provider.rectIdMap.put("main_rect", "rect-id");
        provider.bannerIdMap.put("main_banner", "banner-id");
        provider.interstitialIdMap.put("exit", "interstitial-id");
        provider.advancedNativeIdMap.put("n1", "native-1");
        provider.advancedNativeIdMap.put("n2", "native-2");
        provider.rewardedVideoIdMap.put("v", "video-id");
        ControllerHolder holder = new ControllerHolder();
        // Writing the holder also pushes the provider's test devices and its T limit into
        // AdmobRequestBuilder, as the request checked below shows.
        provider.writeControllerHolder(activity, holder);
        assertEquals("rect-id", holder.getRectController("main_rect").getFactory().getUnitId());
        assertEquals("banner-id", holder.getBannerController("main_banner").getFactory().getUnitId());
        assertEquals("interstitial-id", holder.getInterstitialController("exit").getFactory().getUnitId());
        // With native ids n1 and n2 written, the advanced id reads native-1.
        assertEquals("native-1", provider.getAdvancedId());
        assertEquals("video-id", provider.getRewardedVideoId());
        AdRequest request = AdmobRequestBuilder.getAdmobRequest();
        assertEquals(List.of("dev"), request.getTestDevices());
        assertEquals("T", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("max_ad_content_rating"));
    }

    @Test
    public void defaultDisplayerBindsEitherKindAndNeedsTwoLayouts() {
        // Two layouts, one for each ad kind; both are LAYOUT here.
        DefaultAdvanceNativeDisplayer displayer = new DefaultAdvanceNativeDisplayer(new int[] { LAYOUT, LAYOUT });
        NativeAd app = appAd("app");
        NativeAd content = contentAd("content");
        assertAppAdBound(displayer.transformView(activity, new AdmobAdvancedNativeAdAgent(app)), app);
        assertContentAdBound(displayer.transformView(activity, new AdmobAdvancedNativeAdAgent(content)), content);
        // With a single layout, transformView returns null even for an app ad.
        assertNull(new DefaultAdvanceNativeDisplayer(new int[] { LAYOUT })
                .transformView(activity, new AdmobAdvancedNativeAdAgent(app)));
    }

    @Test
    public void rateStarGroupSelectsUpToTheClickedStar() {
        LinearLayout row = new LinearLayout(activity);
        List<View> stars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View star = new View(activity);
            star.setTag("rate");
            stars.add(star);
            row.addView(star);
        }
        // An untagged view inserted at index 2 moves the third star to row index 3.
        row.addView(new View(activity), 2);
        final List<Integer> rates = new ArrayList<>();
        RateStarGroup group = new RateStarGroup(row);
        group.setOnRateListener(rates::add);
        // Clicking the third star reports 2, its zero-based place among the "rate"-tagged views,
        // so the inserted view is not counted.
        stars.get(2).performClick();
        assertEquals(List.of(2), rates);
        for (int i = 0; i < 5; i++) {
            // Stars 0 to 2 end up selected, and stars 3 and 4 do not.
            assertEquals(i <= 2, stars.get(i).isSelected());
        }
    }
}
