/*
 * Shows a list dialog with three question levels; picking one posts a CustomQuestionLevelEvent
 * with the level's one-based position. setCurrentPos and setContext have empty bodies and change
 * nothing.
 */
package com.torvovan.lovetest.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.CustomQuestionLevelEvent;

import org.greenrobot.eventbus.EventBus;

public class V3_LevelDialog extends DialogFragment {
    public void setCurrentPos(Integer pos) {

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(new String[] { getString(R.string.mode_flirt), getString(R.string.mode_couple), getString(R.string.mode_extreme) }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which starts at 0, so flirt becomes 1, couple 2 and extreme 3.
                EventBus.getDefault().post(new CustomQuestionLevelEvent(which + 1));
            }
        });

        return builder.create();
    }

    public void setContext(Context applicationContext) {

    }
}
