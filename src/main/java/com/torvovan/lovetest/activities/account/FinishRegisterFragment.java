/*
 * Final registration step: shows a name field prefilled from earlier data together with gender
 * radio buttons, and sends everything to the server when the finish button is tapped.
 * onViewCreated parses the "data" argument, a JSON string holding a string-to-string map, into the
 * data map. The click handler then adds fullname, gender and language to that map and runs
 * FinishRegistrationTask off the main thread, with the default EventBus for its results.
 * onCreateView must run first because it binds the views that the later methods use.
 */
package com.torvovan.lovetest.activities.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.FinishRegistrationTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ErrorEvent;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class FinishRegisterFragment extends Fragment  {

    EditText nameInput;
    MaterialRadioButton maleRadio, femaleRadio, othersRadio;
    Button finishButton;

    /**
     * Replaced in onViewCreated by the map parsed from the arguments, then extended with the form
     * fields before it is sent.
     */
    private HashMap<String, String> data = new HashMap<>();

    private View rootView;

    public FinishRegisterFragment(){
        // Required empty public constructor
    }

    /**
     * Same rules as the profile editor: at least 4 characters after trimming, and a gender chosen.
     * A missing gender is reported by posting an ErrorEvent on the default bus rather than by
     * marking a field.
     */
    private boolean validateInput() {
        String fullname = nameInput.getText().toString().trim();

        if (fullname.length() < 4) {
            nameInput.setError(getString(R.string.enter_fullname));
            return false;
        }

        Integer gender = getGender();

        if (gender == null) {
            EventBus.getDefault().post(new ErrorEvent(getString(R.string._select_gender)));
            return false;
        }

        return true;
    }

    /**
     * Codes sent as gender: male 1, female 0, others 2; null when no button is checked.
     */
    private Integer getGender() {
        if (maleRadio.isChecked()) {
            return 1;
        } else if (femaleRadio.isChecked()) {
            return 0;
        } else if (othersRadio.isChecked()) {
            return 2;
        }
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.register_finish_layout, container, false);

        nameInput = rootView.findViewById(R.id.edt_name);
        maleRadio = rootView.findViewById(R.id.rb_male);
        femaleRadio = rootView.findViewById(R.id.rb_female);
        othersRadio = rootView.findViewById(R.id.rb_others);
        finishButton = rootView.findViewById(R.id.bt_finish);

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        // The arguments carry the previous step's map as JSON; each JSON key becomes a map entry,
        // so {"fullname":"Ann Lee"} prefills the name field.
        String dataJson = bundle.getString("data", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();

        data = gson.fromJson(dataJson, type);

        nameInput.setText(data.get("fullname"));

        NavHostFragment.findNavController(this);

       finishButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // getGender() is non-null here because validation already passed; the untrimmed
               // name text is what gets sent.
               if (validateInput()) {
                   data.put("fullname", nameInput.getText().toString());
                   data.put("gender", getGender().toString());
                   data.put("language", getString(R.string.language_code));

                   new FinishRegistrationTask(EventBus.getDefault(), new APIWrapper())
                           .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
               }
           }
       });
    }
}
