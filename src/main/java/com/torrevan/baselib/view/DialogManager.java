/*
 * A process-wide registry of shown dialogs keyed by tag: BaseDialog.show adds itself, finishDialog
 * dismisses one, and finishAllDialog dismisses every one registered. A later dialog under the same
 * tag replaces the earlier entry.
 */
package com.torrevan.baselib.view;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the shown SDK dialogs by tag, so a chain of dialogs can be closed at once. */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();
    private final Map<String, Dialog> dialogs = new LinkedHashMap<>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    void addDialog(Dialog dialog, String tag) {
        dialogs.put(tag, dialog);
    }

    public void finishDialog(Dialog dialog, String tag) {
        // The entry is removed only if it still points to this dialog, so closing an older dialog
        // does not drop a newer one registered under the same tag.
        if (dialogs.get(tag) == dialog) {
            dialogs.remove(tag);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void finishAllDialog() {
        // Iterates over a copy, so the map can change during the loop without a
        // ConcurrentModificationException.
        for (Dialog dialog : new ArrayList<>(dialogs.values())) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }
}
