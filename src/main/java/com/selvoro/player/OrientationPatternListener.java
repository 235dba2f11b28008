/*
 * Watches device rotation and records each change of quadrant in a rolling history. When the
 * latest entries match a fixed ten-step sequence, it shows a non-cancelable dialog with
 * Build.VERSION and the device's suggested name and udid from Player.DeviceData.
 */
package com.selvoro.player;

import android.app.AlertDialog;
import android.content.Context;
import android.view.OrientationEventListener;

import java.util.Arrays;
import java.util.LinkedList;

public final class OrientationPatternListener extends OrientationEventListener {
    Context context;
    LinkedList<Integer> pattern = new LinkedList<>(Arrays.asList(0,2,0,2,0,3,1,3,1,0));
    LinkedList<Integer> history = new LinkedList<>(Arrays.asList(0));
    Player.DeviceData deviceData;

    public OrientationPatternListener(Context context) {
        super(context);
        this.context = context;
        this.deviceData = new Player.DeviceData(context);
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;

        // Rounds degrees to the nearest quadrant: add 45, divide by 90, and let % 4 fold 315–359
        // back to 0. Example: 350 gives 395 / 90 = 4, then 0; 100 gives 1.
        int rot = ((orientation + 45) / 90) % 4;
        // Only changes are recorded, so holding one position adds nothing to the history.
        if (rot != history.getLast()) {
            history.add(rot);
            // Caps history at the pattern length by dropping the oldest entry; the initial 0
            // counts as the first entry.
            if (history.size() > pattern.size()) {
                history.pop();
            }

            // LinkedList.equals compares element by element in order, so only the exact sequence
            // matches.
            if (history.equals(pattern)) {
                new AlertDialog.Builder(this.context)
                        .setTitle("Achievement unlocked")
                        .setMessage(Build.VERSION + " - " + this.deviceData.suggestedName + " ("
                                + this.deviceData.udid + ")")
                        .setPositiveButton("OK", null)
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
