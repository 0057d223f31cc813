/*
 * Checks both of ConfirmDialog's buttons, each on a fresh dialog over a plain activity: a click
 * closes the dialog and calls the matching listener method once. The shared list records calls in
 * order, so the final check also proves that the confirm button maps to onConfirm and the cancel
 * button to onCancel.
 */
package com.torrevan.logic.login.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torrevan.baselib.utils.GetResUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void eachButtonClosesTheDialogThenTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
        // The confirm button is clicked first, so the list must read confirm, then cancel.
        for (String button : new String[]{"edf_confirm_dialog_confirm_btn", "edf_confirm_dialog_cancel_btn"}) {
            ConfirmDialog dialog = new ConfirmDialog(activity, listener);
            dialog.show();
            assertTrue(dialog.isShowing());
            dialog.findViewById(GetResUtils.getId(activity, button)).performClick();
            // The dialog is already closed when performClick returns, so the dismissal happens
            // within the click itself.
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("confirm", "cancel"), heard);
    }
}
