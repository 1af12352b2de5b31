package com.tm.uone.ordercenter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.testing.TestServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

/** What the order-center tests read off the screen and off the stand-in's SMS outbox. */
public final class OrderScreens {
    private OrderScreens() {
    }

    /** The text of the last toast (the app's toasts carry their text in a view of their own). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.text_toast)).getText().toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view, or null when the root has no such view. */
    public static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The text of a view of the dialog on top, or null when none shows one. */
    public static String dialogText(int id) {
        Dialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), id);
    }

    public static String dialogTitle() {
        return dialogText(R.id.tv_title);
    }

    /** Waits for the stand-in to have sent an SMS code to the phone and returns it. */
    public static String smsCode(StubServer server, String phone) throws Exception {
        TestServer.waitFor(() -> outbox(server).has(phone));
        return outbox(server).getString(phone);
    }

    /** Asks for the order dialog's SMS code, fills in the code the stand-in sent the phone and confirms. */
    public static Dialog confirmWithCode(StubServer server, String codePath, String phone) throws Exception {
        Dialog confirm = dialog();
        confirm.findViewById(R.id.tv_get_validate_number).performClick();
        TestServer.waitFor(() -> !server.received(codePath).isEmpty());
        ((EditText) confirm.findViewById(R.id.et_validation_number)).setText(smsCode(server, phone));
        confirm.findViewById(R.id.txt_exit_dialog_confirm).performClick();
        return confirm;
    }

    private static JSONObject outbox(StubServer server) {
        try (Scanner in = new Scanner(new URL(server.url() + "/sms/outbox").openStream(), StandardCharsets.UTF_8.name())) {
            return new JSONObject(in.useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
