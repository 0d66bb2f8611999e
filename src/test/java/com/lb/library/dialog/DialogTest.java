/*
 * Robolectric tests for the dialog classes. They check what CommenDialog, the two list dialogs,
 * CommenMaterialDialog and CommenProgressDialog show, and what their buttons do. They also cover
 * the width cap after a configuration change and each way CommenBaseDialog dismisses its cached
 * dialogs. Dialogs are fetched through ShadowDialog and inspected by walking their decor view with
 * find and text. After each test every dialog is dismissed and the main looper is drained, so the
 * shared DIALOG_CACHE starts empty.
 */
package com.lb.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.progress.CommenProgressDialog;
import com.lb.library.progress.CommenProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void closeAll() {
        // dismissAll empties the static DIALOG_CACHE; idling then lets any dismiss work queued on
        // the main looper finish before the next test.
        CommenBaseDialog.dismissAll();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, visiting the root before its children and the children in index order; the root
     * itself is included when it matches.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Returns the first TextView in find's order whose text equals the string exactly, or null
     * when none does.
     */
    static TextView text(Dialog dialog, String text) {
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Rows are numbered from zero: "row 0" up to "row <count-1>".
     */
    private static List<String> data(int count) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    @Test
    public void commenDialogShowsItsPartsAndButtonsDismissOrCallTheListener() {
        final List<Integer> clicks = new ArrayList<>();
        CommenDialog.CommenParams params = CommenDialog.CommenParams.getDefault(activity);
        params.title = "Title";
        params.msg = "Message";
        params.negativeButtonString = "No";
        params.positiveButtonString = "Yes";
        params.mPositiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        CommenDialog.showCommenDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(text(dialog, "Title"));
        assertNotNull(text(dialog, "Message"));

        // The positive button reaches its listener with BUTTON_POSITIVE and leaves the dialog
        // open.
        text(dialog, "Yes").performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertTrue(dialog.isShowing());

        CommenDialog.showCommenDialog(activity, params);
        // Showing again with the same params reuses the cached dialog instead of creating a second
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The negative button has no listener set here and dismisses the dialog.
        text(dialog, "No").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogsShowRowsSelectionClicksAndCapTheirHeight() {
        final List<Integer> clicked = new ArrayList<>();
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        };
        CommenListDialog.CommenListParams params = CommenListDialog.CommenListParams.getDefault(activity, data(3));
        params.title = "Pick";
        params.itemSelectColor = 0xffff0000;
        params.itemSelectPosition = 1;
        params.mOnItemClickListener = listener;
        CommenListDialog.showCommenListDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the ListView lay out its rows, so getChildAt returns them.
        idle();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(3, list.getChildCount());
        assertEquals("row 2", ((TextView) list.getChildAt(2)).getText().toString());
        // Row 1 is the selected position and takes itemSelectColor; the other rows keep the
        // default 0xff3b3b3b.
        assertEquals(0xffff0000, ((TextView) list.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xff3b3b3b, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(List.of(2), clicked);

        CommenListDialog.CommenListParams tall = CommenListDialog.CommenListParams.getDefault(activity, data(200));
        tall.negativeButtonString = "Cancel";
        CommenListDialog.showCommenListDialog(activity, tall);
        list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // With a negative button, the cap is two thirds of the screen height less 44dp. For
        // example, a 1920px screen where 44dp is 44px gives 1280 - 44 = 1236.
        assertEquals(ScreenUtils.getScreenHeight(activity) * 2 / 3 - DensityUtils.dp2px(activity, 44),
                list.getLayoutParams().height);

        CommenMaterialListDialog.CommenMaterialListParams material =
                CommenMaterialListDialog.CommenMaterialListParams.getDefault(activity, data(3));
        material.itemSelectPosition = 0;
        material.mOnItemClickListener = listener;
        CommenMaterialListDialog.showCommenListDialog(activity, material);
        dialog = ShadowDialog.getLatestDialog();
        idle();
        list = find(dialog.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(3, list.getChildCount());
        // In the material list, the selected row 0 is 0xff1a9ef1 and the other rows are
        // 0xff666666; clicks reach the same listener, so clicked becomes [2, 1].
        assertEquals(0xff1a9ef1, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xff666666, ((TextView) list.getChildAt(1)).getCurrentTextColor());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(List.of(2, 1), clicked);

        material = CommenMaterialListDialog.CommenMaterialListParams.getDefault(activity, data(200));
        CommenMaterialListDialog.showCommenListDialog(activity, material);
        list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // No negative button is set here, and the cap is a plain two thirds of the screen height.
        assertEquals(ScreenUtils.getScreenHeight(activity) * 2 / 3, list.getLayoutParams().height);
    }

    @Test
    public void materialDialogButtonsAreUpperCasedAndReachTheirListeners() {
        final List<String> clicks = new ArrayList<>();
        CommenMaterialDialog.CommenMaterialParams params = CommenMaterialDialog.CommenMaterialParams.getDefault(activity);
        params.title = "Title";
        params.negativeButtonString = "no";
        params.neutralButtonString = "later";
        params.positiveButtonString = "yes";
        params.mNegativeListener = record(clicks, "negative");
        params.mNeutralListener = record(clicks, "neutral");
        params.mPositiveListener = record(clicks, "positive");
        CommenMaterialDialog.showCommenDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Button labels are shown upper-cased, hence the lookups use "NO", "LATER" and "YES"; each
        // reaches its own listener and none dismisses the dialog.
        text(dialog, "NO").performClick();
        text(dialog, "LATER").performClick();
        text(dialog, "YES").performClick();
        assertEquals(List.of("negative", "neutral", "positive"), clicks);
        assertTrue(dialog.isShowing());
    }

    private static DialogInterface.OnClickListener record(final List<String> clicks, final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void progressDialogShowsSpinnerAndMessageAndIgnoresBack() {
        CommenProgressDialog.showProgressDialog(activity, "Loading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(text(dialog, "Loading"));
        assertEquals(1, find(dialog.getWindow().getDecorView(), CommenProgressView.class).size());
        // Back as a key down, a key up and onBackPressed all leave the progress dialog showing.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        CommenProgressView view = new CommenProgressView(activity);
        RotateAnimation spin = new RotateAnimation(0, 180);
        view.setRotateAnimation(spin);
        view.layout(0, 0, 100, 100);
        // Once laid out, the view has the given animation object as its current animation.
        assertSame(spin, view.getAnimation());
    }

    @Test
    public void dismissingByParamsTagActivityAndAllClosesTheRightDialogs() {
        final List<DialogInterface> dismissed = new ArrayList<>();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // a and b belong to activity, c and d to other; each dialog is cached under its params'
        // tag for its activity.
        CommenDialog.CommenParams a = titled(activity, "a");
        a.mOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed.add(dialog);
            }
        };
        CommenDialog.CommenParams b = titled(activity, "b");
        CommenDialog.CommenParams c = titled(other, "c");
        CommenDialog.CommenParams d = titled(other, "d");
        Dialog dialogA = show(activity, a);
        Dialog dialogB = show(activity, b);
        Dialog dialogC = show(other, c);
        Dialog dialogD = show(other, d);

        // Dismissing by params closes only a's dialog, calls its dismiss listener once with that
        // dialog, and removes its cache entry.
        CommenBaseDialog.dismissDialogWithParams(activity, a);
        idle();
        assertFalse(dialogA.isShowing());
        assertEquals(List.of(dialogA), dismissed);
        assertNull(CommenBaseDialog.DIALOG_CACHE.get(a.getTag(activity)));
        assertTrue(dialogB.isShowing());

        // Dismissing by tag closes c while d, in the same activity, stays open.
        CommenBaseDialog.dismissDialogWithTag(c.getTag(other));
        idle();
        assertFalse(dialogC.isShowing());
        assertTrue(dialogD.isShowing());

        dialogA = show(activity, a);
        // Dismissing per activity closes both dialogs of activity, including a shown again, and
        // leaves other's d open.
        CommenBaseDialog.dismissDialogInActivity(activity);
        idle();
        assertFalse(dialogA.isShowing());
        assertFalse(dialogB.isShowing());
        assertTrue(dialogD.isShowing());

        show(activity, b);
        // dismissAll closes what is left across every activity and empties the cache.
        CommenBaseDialog.dismissAll();
        idle();
        assertFalse(dialogD.isShowing());
        assertTrue(CommenBaseDialog.DIALOG_CACHE.isEmpty());
    }

    private static CommenDialog.CommenParams titled(Activity activity, String title) {
        CommenDialog.CommenParams params = CommenDialog.CommenParams.getDefault(activity);
        params.title = title;
        return params;
    }

    private static Dialog show(Activity activity, CommenDialog.CommenParams params) {
        CommenDialog.showCommenDialog(activity, params);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void configurationChangeReappliesTheWidthCap() {
        CommenDialog.CommenParams params = titled(activity, "wide");
        params.width = 100000;
        Dialog dialog = show(activity, params);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The requested width is far too large, so the window is capped at 90% of the screen
        // width.
        assertEquals((int) (screenWidth * 0.9f), dialog.getWindow().getAttributes().width);

        // After the metrics change, a configuration change on the content view recomputes the cap:
        // (int) (500 * 0.9f) = 450.
        dialog.getContext().getResources().getDisplayMetrics().widthPixels = 500;
        CommenDialogContentView content = find(dialog.getWindow().getDecorView(), CommenDialogContentView.class).get(0);
        content.dispatchConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(450, dialog.getWindow().getAttributes().width);
    }
}
