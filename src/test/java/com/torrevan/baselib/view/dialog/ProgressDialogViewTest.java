/*
 * Builds a ProgressDialogView directly from the application context and checks its two children:
 * first an indeterminate ProgressBar, then a TextView holding the message passed to the
 * constructor.
 */
package com.torrevan.baselib.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogViewTest {

    @Test
    public void showsASpinnerAboveTheMessage() {
        // The children exist as soon as the constructor returns, with no attach or layout pass.
        ProgressDialogView view = new ProgressDialogView(RuntimeEnvironment.getApplication(), "正在扫描...");
        assertEquals(2, view.getChildCount());
        assertTrue(((ProgressBar) view.getChildAt(0)).isIndeterminate());
        assertEquals("正在扫描...", ((TextView) view.getChildAt(1)).getText().toString());
    }
}
