/*
 * Exercises the kit's popups on a live SDKMainActivity: toasts, loading, alerts, information
 * flows, select menus and modals through SGKitPop, plus in-app pages and the system browser
 * through SGWebExecutor and SGWebActivity. Every show is followed by an idle of the main looper
 * before ShadowDialog's latest dialog is read, and views are found by the kit's layout ids. Button
 * actions and closures append to calls, so each test asserts exactly which actions ran and in what
 * order. The activity is built after SdkProcess.follow and destroyed after each test.
 */
package com.welrevio.core.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavia.aasdx.SDKMainActivity;
import com.welrevio.core.R;
import com.welrevio.core.WELREVIO;
import com.welrevio.core.activity.SGWebActivity;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.AlertParam;
import com.welrevio.core.classs.Tuple;
import com.welrevio.core.executor.SGWebExecutor;
import com.welrevio.core.kit.dialog.SGInformationAdapter;
import com.welrevio.core.kit.dialog.SGLoadingDialog;
import com.welrevio.core.kit.dialog.SGModalDialog;
import com.welrevio.core.kit.dialog.SGToastDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The kit's jobs through SGKitPop and SGWebExecutor, on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class SGKitPopTest {
    private ActivityController<SDKMainActivity> controller;
    private Activity activity;
    /**
     * Filled by record, buttons and inline lambdas; it starts empty for each test because JUnit
     * makes a new instance per test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startGame() throws ReflectiveOperationException {
        SdkProcess.follow(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeGame() {
        controller.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps a name-logging lambda in SGClosure, the callback type that AlertParam actions take;
     * the closure's arguments are ignored.
     */
    private WELREVIO.SGClosure record(String name) {
        return new WELREVIO.SGClosure(args -> calls.add(name));
    }

    /**
     * Idles so any posted show runs, then requires the latest dialog to be on screen, so a show
     * that did not happen fails here rather than later.
     */
    private static Dialog shown() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Builds one Tuple per name whose action logs that name; no names gives an empty array, for
     * which the modal supplies its own confirm button.
     */
    private static Tuple<String, Action>[] buttons(List<String> calls, String... names) {
        @SuppressWarnings("unchecked")
        Tuple<String, Action>[] tuples = new Tuple[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            tuples[i] = new Tuple<>(name, () -> calls.add(name));
        }
        return tuples;
    }

    /**
     * Only direct Button children are counted, so dividers and other views in a row are skipped
     * and the indexes refer to buttons alone.
     */
    private static List<Button> buttonsIn(ViewGroup group) {
        List<Button> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) found.add((Button) group.getChildAt(i));
        }
        return found;
    }

    @Test
    public void toastShowsInEachStyleAndClosesAfterItsDuration() {
        // Loops over every style; each toast closes before the next one is shown, so the latest
        // dialog is the current toast.
        for (SGKitPop.Type type : SGKitPop.Type.values()) {
            SGKitPop.showToast(activity, "saved " + type, 1500, type);
            Dialog toast = shown();
            assertTrue(toast instanceof SGToastDialog);
            TextView text = toast.findViewById(R.id.tv_content);
            assertEquals("saved " + type, text.getText().toString());
            // Only the Black style draws white text, which is opaque white in ARGB.
            assertEquals(type == SGKitPop.Type.Black, text.getCurrentTextColor() == 0xFFFFFFFF);

            // Idling 100 ms past the 1500 ms duration runs the scheduled close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertFalse(toast.isShowing());
        }
    }

    @Test
    public void loadingShowsItsMessageUntilStopped() {
        SGKitPop.showLoading(activity, "Connecting");
        Dialog loading = shown();
        assertTrue(loading instanceof SGLoadingDialog);
        TextView text = loading.findViewById(R.id.tv_content);
        assertEquals("Connecting", text.getText().toString());
        // A non-empty message makes the text view visible.
        assertEquals(View.VISIBLE, text.getVisibility());

        // hideLoading finds the dialog by its activity, so the caller keeps no handle.
        SGKitPop.hideLoading(activity);
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadingLeavesNoEntryOnceItsActivityIsDestroyed() throws ReflectiveOperationException {
        // A second activity, so destroying it leaves the main activity and the test's teardown
        // untouched.
        ActivityController<SDKMainActivity> other = Robolectric.buildActivity(SDKMainActivity.class).setup();
        SGKitPop.showLoading(other.get(), "Connecting");
        idle();
        other.pause().stop().destroy();
        idle();

        // Reads the private static map keyed by activity through reflection, to show that
        // destroying the activity removed its entry rather than leaving the activity referenced.
        Field loadings = SGKitPop.class.getDeclaredField("loadingDialogDic");
        loadings.setAccessible(true);
        assertFalse(((Map<?, ?>) loadings.get(null)).containsKey(other.get()));
    }

    @Test
    public void alertShowsTitleLinkAndButtonsAndRunsTheChosenOne() {
        AlertParam param = new AlertParam();
        param.title = "Update";
        // The HTML is rendered with its tags stripped, and the anchor becomes a ClickableSpan.
        param.htmlContent = "Read the <a href=\"https://example.com/notes\">notes</a> first.";
        AlertParam.Action later = new AlertParam.Action();
        later.name = "Later";
        later.type = AlertParam.ActionType.White;
        later.action = record("later");
        AlertParam.Action update = new AlertParam.Action();
        update.name = "Update now";
        update.type = AlertParam.ActionType.Primary;
        update.action = record("update");
        param.actions = new AlertParam.Action[]{later, update};

        SGKitPop.showAlert(activity, param);
        Dialog alert = shown();
        assertEquals("Update", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        TextView content = alert.findViewById(R.id.tv_content);
        assertEquals("Read the notes first.", content.getText().toString());
        // Buttons sit in the content layout in the order of param.actions.
        List<Button> buttons = buttonsIn(alert.findViewById(R.id.linearLayout_content));
        assertEquals(2, buttons.size());
        assertEquals("Later", buttons.get(0).getText().toString());

        // The link opens the page in SGWebActivity.
        Spanned text = (Spanned) content.getText();
        // Clicking the span starts SGWebActivity with the link target in the url extra rather than
        // handing it to a browser.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/notes", page.getStringExtra("url"));

        // Pressing a button closes the alert and runs only that button's closure.
        buttons.get(1).performClick();
        assertFalse(alert.isShowing());
        assertEquals(List.of("update"), calls);
    }

    @Test
    public void alertWithEmptyContentAndNoButtonsClosesThroughItsCloseButton() {
        AlertParam param = new AlertParam();
        param.title = "Notice";
        // With empty content and no actions, the close button is the way out, and pressing it runs
        // cancelAction.
        param.content = "";
        param.cancelAction = record("cancel");

        SGKitPop.showAlert(activity, param);
        Dialog alert = shown();
        assertEquals("", ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(buttonsIn(alert.findViewById(R.id.linearLayout_content)).isEmpty());
        View close = alert.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertFalse(alert.isShowing());
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void informationFlowTakesMessagesSentLater() {
        // showInformationFlow returns a handle that can append messages after the dialog is up; a
        // sent message shows up after an idle.
        SGKitPop.InformationFlowhandle handle = SGKitPop.showInformationFlow(activity, "Log", new String[]{"started"});
        Dialog flow = shown();
        handle.sendMessage("order created");
        idle();

        assertEquals("Log", ((TextView) flow.findViewById(R.id.title)).getText().toString());
        RecyclerView list = flow.findViewById(R.id.recyclerview);
        // The initial message plus the sent one give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, flow.findViewById(R.id.edit_search).getVisibility());
    }

    @Test
    public void clearingTheSearchWithNullListsEveryItemAgain() {
        // The adapter is used directly, without a dialog; a search for Asia filters the two
        // contents down to one row.
        SGInformationAdapter adapter = new SGInformationAdapter(true, false);
        adapter.reloadContents(new String[]{"Asia", "Europe"});
        adapter.setSearchText("Asia");
        assertEquals(1, adapter.getItemCount());

        // A null search text clears the filter rather than failing.
        adapter.setSearchText(null);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void selectMenuReportsTheTappedIndex() {
        List<Integer> chosen = new ArrayList<>();
        // Index 0 is passed as the current selection, and chosen::add receives the tapped row's
        // index.
        SGKitPop.showSelectMenu(activity, "Server", new String[]{"Asia", "Europe", "America"}, 0, chosen::add);
        Dialog menu = shown();
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        // A RecyclerView binds no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        // Tapping row 2 reports index 2 even though row 0 was the preselected one.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of(2), chosen);
    }

    @Test
    public void selectMenuWithNoItemsOnlyCloses() {
        List<Integer> chosen = new ArrayList<>();
        // An empty item array builds an empty list, and closing the menu reports no index.
        SGKitPop.showSelectMenu(activity, "Server", new String[0], 0, chosen::add);
        Dialog menu = shown();
        assertEquals(0, ((RecyclerView) menu.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        menu.findViewById(R.id.closeBtn).performClick();
        assertFalse(menu.isShowing());
        assertTrue(chosen.isEmpty());
    }

    @Test
    public void modalRunsTheChosenButton() {
        SGKitPop.showModal(activity, "Quit?", "Progress is saved.", buttons(calls, "Stay", "Quit"));
        Dialog modal = shown();
        assertEquals("Progress is saved.", ((TextView) modal.findViewById(R.id.message)).getText().toString());
        List<Button> buttons = buttonsIn(modal.findViewById(R.id.linearLayout));
        assertEquals(2, buttons.size());

        // The second button, Quit, closes the modal and runs only its own action.
        buttons.get(1).performClick();
        assertFalse(modal.isShowing());
        assertEquals(List.of("Quit"), calls);
    }

    @Test
    public void modalWithNoItemsOffersOneConfirmButton() {
        // buttons with no names gives an empty array, and the modal then offers one button
        // labelled with the roger string.
        SGKitPop.showModal(activity, "Done", "Saved.", buttons(calls));
        Dialog modal = shown();
        List<Button> buttons = buttonsIn(modal.findViewById(R.id.linearLayout));
        assertEquals(1, buttons.size());
        assertEquals(activity.getString(R.string.welrevio_roger), buttons.get(0).getText().toString());

        // That button closes the modal without any action of its own.
        buttons.get(0).performClick();
        assertFalse(modal.isShowing());
    }

    @Test
    public void modalsDefaultConfirmButtonClosesOnce() {
        // Built directly so onCloseAction can be set; the content is set after show, and null
        // buttons give the default confirm button.
        SGModalDialog modal = new SGModalDialog(activity);
        modal.onCloseAction = () -> calls.add("close");
        modal.show();
        modal.setContentData(activity, "Done", "Saved.", null);

        buttonsIn(modal.findViewById(R.id.linearLayout)).get(0).performClick();
        // The confirm button runs onCloseAction exactly once.
        assertEquals(List.of("close"), calls);
    }

    @Test
    public void webViewLoadsThePageAndCallsBackWhenClosed() {
        // No activity is passed; the page is started for result from the current game activity.
        SGWebExecutor.showWebView("https://example.com/help", () -> calls.add("closed"));
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SGWebActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is replayed into a real SGWebActivity, which loads the url extra in
        // its WebView.
        ActivityController<SGWebActivity> page = Robolectric.buildActivity(SGWebActivity.class, intent).setup();
        WebView webView = page.get().findViewById(R.id.webview);
        assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());

        // Close finishes the page, but Robolectric does not return the result by itself, so it is
        // delivered by hand as RESULT_CANCELED, and that result runs the closed callback.
        page.get().findViewById(R.id.btn_close).performClick();
        assertTrue(page.get().isFinishing());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("closed"), calls);
    }

    @Test
    public void aPngFromABlobIsSavedToTheGallery() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 ARGB bitmap compressed to PNG serves as the image payload.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SGWebActivity page = Robolectric.buildActivity(SGWebActivity.class,
                new Intent(activity, SGWebActivity.class).putExtra("url", "https://example.com/album")).setup().get();
        // the gallery's new entry is the resolver's next insert
        shadowOf(page.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"),
                new FileOutputStream(new File(page.getCacheDir(), "saved.jpg")));

        // The image is handed over as a base64 data URL, and success is reported as a system toast
        // rather than as a kit dialog.
        page.getBase64FromBlobData("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals("save success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemWebViewHandsTheUrlToTheBrowser() {
        // System web hands the URL to an ACTION_VIEW intent for an outside browser, still started
        // for result so that returning can run the callback.
        SGWebExecutor.showSystemWeb("https://example.com/", () -> calls.add("back"));
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/"), intent.getData());

        // Returning, delivered here as a cancelled result, runs the back callback.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("back"), calls);
    }
}
