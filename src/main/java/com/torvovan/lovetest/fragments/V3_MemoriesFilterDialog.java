/*
 * Shows a list dialog built from the memories_filter array resource; picking an entry posts a
 * MemoriesSortEvent with a true or false flag. setCurrentPos and setContext have empty bodies and
 * change nothing.
 */
package com.torvovan.lovetest.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.MemoriesSortEvent;

import org.greenrobot.eventbus.EventBus;

public class V3_MemoriesFilterDialog extends DialogFragment {
    public void setCurrentPos(Integer pos) {

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(R.array.memories_filter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 posts true and position 1 posts false; any further entries in the
                // array fall through the switch and post nothing.
                switch (which) {
                    case 0:
                        EventBus.getDefault().post(new MemoriesSortEvent(true));
                        break;
                    case 1:
                        EventBus.getDefault().post(new MemoriesSortEvent(false));
                        break;
                }
            }
        });

        return builder.create();
    }

    public void setContext(Context applicationContext) {

    }
}
