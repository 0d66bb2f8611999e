/*
 * Drives the gift wall's screens against a four-gift fixture (com.gift.a to com.gift.d) and a
 * plain host activity. It covers the gift list activity, the dialog target, the display dialog and
 * its show limit, and the gift ad page with its rotation and open/close callbacks. It also checks
 * which badge each index gets and that the badge and dialog drawables are solid, distinct colours.
 * Helpers read a row's badge, a TextView's text, and wait until an ImageView holds a loaded
 * bitmap. Each test waits for the fixture's fetch to finish before touching any UI.
 */
package com.prisario.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.adv.R;
import com.prisario.adv.base.OnAdLoadListener;
import com.prisario.adv.base.gift.GiftDisplayAdController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWallScreenTest {
    private AppWallFixture wall;
    private Activity host;

    @Before
    public void start() throws Exception {
        wall = new AppWallFixture(4);
        // setup runs the host through create, start and resume, so it can start activities and
        // show dialogs.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        wall.stop();
    }

    /**
     * Returns the resource id the visible badge drawable was created from, or 0 when the badge is
     * not visible, so 0 means no badge.
     */
    static int badge(View row) {
        ImageView badge = (ImageView) row.findViewById(R.id.adv_gift_new);
        return badge.getVisibility() == View.VISIBLE ? shadowOf(badge.getDrawable()).getCreatedFromResId() : 0;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The icon view counts as loaded once its drawable is a BitmapDrawable.
     */
    static void awaitIcon(final ImageView view) throws InterruptedException {
        AppWallFixture.await(() -> view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void giftActivityListsUninstalledGiftsWithBadgesAndClicksThrough() throws Exception {
        wall.install("com.gift.b");
        AppWallParams params = new AppWallParams();
        AppWallManager manager = wall.initAndWait(params);
        // With the default target, skipping to the wall starts GiftActivity rather than showing a
        // dialog.
        manager.skipGiftActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());

        // A negative sub-interval makes opening GiftActivity reload, which gives the first server
        // its second hit.
        params.setSubUpdateInterval(-1);
        ActivityController<GiftActivity> controller = Robolectric.buildActivity(GiftActivity.class, intent).setup();
        AppWallFixture.await(() -> !manager.isLoadingFromNet());
        assertEquals(2, wall.hits("/first/gifts.xml"));
        ListView list = (ListView) controller.get().findViewById(R.id.gift_list);
        ListAdapter adapter = list.getAdapter();
        // Installed b is left out, leaving a, c and d in three rows.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Gift a", text(row, R.id.adv_gift_title));
        // Badges follow the gift index: a at index 0 gets new_image, while c and d at indexes 2
        // and 3 get appwall_hot.
        assertEquals(R.drawable.new_image, badge(row));
        awaitIcon((ImageView) row.findViewById(R.id.adv_gift_icon));
        assertEquals("Gift c", text(adapter.getView(1, null, list), R.id.adv_gift_title));
        assertEquals(R.drawable.appwall_hot, badge(adapter.getView(1, null, list)));
        assertEquals(R.drawable.appwall_hot, badge(adapter.getView(2, null, list)));

        // Clicking row 0 marks a clicked, and its rebuilt row then has no badge.
        list.performItemClick(null, 0, 0);
        assertTrue(manager.getDataSource().getLocalGifts().get(0).isHasClicked());
        assertEquals(0, badge(adapter.getView(0, null, list)));

        wall.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.gift.c")));
        AppWallFixture.idle();
        // While the activity is alive, installing c removes its row, leaving 2.
        assertEquals(2, adapter.getCount());
        controller.pause().stop().destroy();
        wall.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.gift.d")));
        AppWallFixture.idle();
        // After the activity is destroyed, installing d no longer changes this adapter, so the
        // count stays at 2.
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void dialogTargetShowsTheFirstGiftUnlessItIsInstalledOrThereIsNone() throws Exception {
        AppWallManager manager = wall.initAndWait(new AppWallParams().setTarget(AppWallParams.TARGET_DIALOG));
        manager.skipGiftActivity(host);
        // The dialog target shows a GiftDisplayDialog and starts no activity while the first gift
        // is not installed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDisplayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        GiftDisplayDialog.dismissAll();

        wall.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.gift.a")));
        AppWallFixture.idle();
        manager.skipGiftActivity(host);
        // Once a is installed, the same call falls back to starting GiftActivity.
        assertEquals(GiftActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        manager.getDataSource().getLocalGifts().clear();
        // With no gifts the call also falls back to GiftActivity. From the application context the
        // intent needs FLAG_ACTIVITY_NEW_TASK.
        manager.skipGiftActivity(wall.app);
        Intent intent = shadowOf(wall.app).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void giftDisplayDialogShowsTheFirstGiftUpToItsMaximumAndItsButtons() throws Exception {
        AppWallManager manager = wall.initAndWait(new AppWallParams().setDisplayDialogMaxCount(2));
        assertTrue(manager.canShowGiftDisplayDialog());
        manager.showGiftDisplayDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.appwall_name).getRootView();
        assertEquals("Gift a", text(content, R.id.appwall_name));
        // The details text is formatted into the gift_dialog_display_message string.
        assertEquals(wall.app.getString(R.string.gift_dialog_display_message, "a details"), text(content, R.id.appwall_details));
        awaitIcon((ImageView) content.findViewById(R.id.appwall_image));
        assertFalse(text(content, R.id.appwall_dialog_button1).isEmpty());
        assertFalse(text(content, R.id.appwall_dialog_button2).isEmpty());
        // button1 dismisses without clicking the gift, and with a maximum of 2 the dialog may
        // still be shown after this first showing.
        dialog.findViewById(R.id.appwall_dialog_button1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(manager.getDataSource().getLocalGifts().get(0).isHasClicked());
        assertTrue(manager.canShowGiftDisplayDialog());

        manager.showGiftDisplayDialog(host);
        // The second showing reaches the maximum of 2, so no further dialog is allowed.
        assertFalse(manager.canShowGiftDisplayDialog());
        dialog = ShadowDialog.getLatestDialog();
        // button2 dismisses and clicks the gift, marking a clicked.
        dialog.findViewById(R.id.appwall_dialog_button2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(manager.getDataSource().getLocalGifts().get(0).isHasClicked());
    }

    /**
     * Records callbacks in arrival order, so tests can check that each one is reported exactly
     * once.
     */
    static class Recorder implements OnAdLoadListener {
        final List<String> calls = new ArrayList<>();

        public void onOpened() {
            calls.add("opened");
        }

        public void onClosed() {
            calls.add("closed");
        }

        public void onFailed(String message) {
            calls.add("failed");
        }
    }

    /**
     * The ad must already be loaded; the page intent started on the host is returned so a
     * GiftDisplayActivity can be built from it.
     */
    private Intent showGiftAd(Recorder recorder) {
        assertTrue(GiftDisplayAdController.hasLoaded());
        GiftDisplayAdController.showGiftAd(host, recorder);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void giftAdRotatesItsGiftsAndItsPageReportsOpenAndCloseOnce() throws Exception {
        AppWallManager manager = wall.initAndWait(null);
        // The gift ad is enabled only after two show counts, not after one.
        assertFalse(GiftDisplayAdController.isGiftAdEnabled());
        GiftDisplayAdController.incrementShowCount();
        assertFalse(GiftDisplayAdController.isGiftAdEnabled());
        GiftDisplayAdController.incrementShowCount();
        assertTrue(GiftDisplayAdController.isGiftAdEnabled());

        List<Integer> order = new ArrayList<>();
        List<Intent> pages = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Intent page = showGiftAd(new Recorder());
            pages.add(page);
            order.add(((GiftEntity) page.getParcelableExtra("KEY_GIFT")).getIndex());
        }
        // Each gift is shown twice before the next, and after index 2 the rotation returns to 0.
        // The eighth call below therefore shows a, and the ninth shows b.
        assertEquals(List.of(0, 0, 1, 1, 2, 2, 0), order);

        Recorder closing = new Recorder();
        ActivityController<GiftDisplayActivity> page =
                Robolectric.buildActivity(GiftDisplayActivity.class, showGiftAd(closing)).setup();
        // Recreating the page must not report opened a second time.
        page.recreate();
        Activity activity = page.get();
        assertEquals(List.of("opened"), closing.calls);
        assertEquals("Gift a", text(activity.getWindow().getDecorView(), R.id.gift_display_title));
        assertEquals("a details", text(activity.getWindow().getDecorView(), R.id.gift_display_des));
        assertFalse(((Button) activity.findViewById(R.id.gift_display_close)).getText().toString().isEmpty());
        assertFalse(((Button) activity.findViewById(R.id.gift_display_download)).getText().toString().isEmpty());
        awaitIcon((ImageView) activity.findViewById(R.id.gift_display_icon));
        ViewGroup others = (ViewGroup) activity.findViewById(R.id.gift_display_gift);
        // The other gifts start with b. Its index 1 gives the new_image badge, and the next child
        // gets appwall_hot.
        assertEquals("Gift b", text(others.getChildAt(0), R.id.adv_gift_title));
        assertEquals(R.drawable.new_image, badge(others.getChildAt(0)));
        assertEquals(R.drawable.appwall_hot, badge(others.getChildAt(1)));
        assertEquals(View.INVISIBLE, others.getChildAt(3).getVisibility());
        activity.findViewById(R.id.gift_display_close).performClick();
        assertTrue(activity.isFinishing());
        page.pause().stop().destroy();
        // closed is reported when the page is destroyed, and closing does not click the shown
        // gift.
        assertEquals(List.of("opened", "closed"), closing.calls);
        assertFalse(manager.getDataSource().getLocalGifts().get(0).isHasClicked());

        Recorder downloading = new Recorder();
        activity = Robolectric.buildActivity(GiftDisplayActivity.class, showGiftAd(downloading)).setup().get();
        // Download reports closed at once and clicks the shown gift; this ninth show is b, at
        // index 1.
        activity.findViewById(R.id.gift_display_download).performClick();
        assertEquals(List.of("opened", "closed"), downloading.calls);
        assertTrue(manager.getDataSource().getLocalGifts().get(1).isHasClicked());

        Recorder tapping = new Recorder();
        activity = Robolectric.buildActivity(GiftDisplayActivity.class, showGiftAd(tapping)).setup().get();
        others = (ViewGroup) activity.findViewById(R.id.gift_display_gift);
        // The tapped child's tag is the GiftEntity it shows, and its index locates the list gift
        // that must become clicked.
        GiftEntity other = (GiftEntity) others.getChildAt(0).getTag();
        others.getChildAt(0).performClick();
        assertEquals(List.of("opened", "closed"), tapping.calls);
        assertTrue(manager.getDataSource().getLocalGifts().get(other.getIndex()).isHasClicked());

        Recorder failing = new Recorder();
        // A page opened with no gift finishes at once and reports failed only.
        GiftDisplayActivity.openGiftDisplay(host, null, null, failing);
        activity = Robolectric.buildActivity(GiftDisplayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("failed"), failing.calls);
    }

    @Test
    public void placeholdersAreSolidShapesInColoursOfTheirOwn() {
        GiftEntity gift = new GiftEntity("t", "d", null, "p", "m");
        ImageView badge = new ImageView(wall.app);
        int[] expected = { R.drawable.new_image, R.drawable.new_image, R.drawable.appwall_hot, R.drawable.appwall_hot,
                R.drawable.appwall_hot, 0 };
        // Indexes 0 and 1 get new_image, indexes 2 to 4 get appwall_hot, and index 5 gets no
        // badge, which leaves the view GONE.
        for (int index = 0; index < expected.length; index++) {
            gift.setIndex(index);
            GiftDisplayActivity.setupBadge(gift, badge);
            assertEquals(expected[index] == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
        }
        gift.setIndex(0);
        // An installed gift gets no badge, whatever its index.
        gift.setHasInstalled(true);
        GiftDisplayActivity.setupBadge(gift, badge);
        assertEquals(View.GONE, badge.getVisibility());

        int newColour = solidColour(R.drawable.new_image);
        int hotColour = solidColour(R.drawable.appwall_hot);
        int dialogColour = solidColour(R.drawable.appwall_dialog_bg);
        assertTrue(newColour != hotColour && hotColour != dialogColour && newColour != dialogColour);
        assertEquals(Color.WHITE, dialogColour);
    }

    /**
     * Checks the drawable decodes to an opaque bitmap whose top-left and bottom-right pixels
     * match, and returns that colour.
     */
    private int solidColour(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(wall.app.getResources(), id);
        assertNotNull(bitmap);
        int colour = bitmap.getPixel(0, 0);
        assertEquals(255, Color.alpha(colour));
        assertEquals(colour, bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
        return colour;
    }
}
