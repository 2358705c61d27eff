/*
 * Needs at least one group device MAC, or it shows a toast and finishes before loading any layout.
 * The steps live in memory in steps, and showSteps rebuilds the ListView's string rows after every
 * add, edit or cancel. The steps are stored as JSON under SymphonySteps_ plus the first device's
 * MAC, so they are read and saved for that MAC only. Save writes the steps, sends them as one
 * command and returns RESULT_SAVED.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.timer.CommandBuilder;
import app.ui.SymphonyItemEditPopup2;

import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.R;

import java.util.ArrayList;
import java.util.List;

import model.SymphonyStep;
import net.JsonParser;
import settings.AppSettings;
import symphony.SymphonyEffectRepository;

/**
 * The symphony settings page (Flutter's page_symphony_setting): the steps of the device's symphony,
 * kept in AppSettings by its MAC (a new one has one step). A step is edited with
 * SymphonyItemEditPopup2, whose preview runs it on the devices; Save sends the steps to the devices
 * and finishes with RESULT_SAVED.
 */
public class NewSymphonyActivity extends ActivityCMDBase {
    public static final int RESULT_SAVED = 10086;
    private static final String STEPS_KEY = "SymphonySteps_";
    private ArrayList<SymphonyStep> steps;
    private ArrayAdapter<String> adapter;
    private ListView stepList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so an empty group never loads steps or builds the page;
        // storageKey relies on element 0.
        if (getGroupDeviceMacs() == null || getGroupDeviceMacs().isEmpty()) {
            showToast(getString(R.string.symphony_setting_NoDevice));
            finish();
            return;
        }
        setContentView(R.layout.activity_new_symphony);
        setTitle(R.string.symphony_setting_title);
        // A missing entry defaults to "[]", which parses to an empty list that then gets one fresh
        // step.
        steps = JsonParser.instance().fromJson(AppSettings.getInstance().getString(storageKey(), "[]"),
                new TypeToken<ArrayList<SymphonyStep>>() { }.getType());
        if (steps.isEmpty()) {
            steps.add(new SymphonyStep(true));
        }
        stepList = findViewById(R.id.symphony_step_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        stepList.setAdapter(adapter);
        // Row positions match indices in steps because showSteps builds one row per step, in
        // order.
        stepList.setOnItemClickListener((parent, view, position, id) -> editStep(steps.get(position)));
        findViewById(R.id.symphony_btn_add).setOnClickListener(v -> {
            steps.add(new SymphonyStep(true));
            showSteps();
        });
        findViewById(R.id.symphony_btn_save).setOnClickListener(v -> save());
        showSteps();
    }

    private String storageKey() {
        // Uses only the first MAC, so a group of devices A and B reads and writes SymphonySteps_A.
        return STEPS_KEY + getGroupDeviceMacs().get(0);
    }

    /** One row a step: its number, effect and speed. */
    private void showSteps() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            // Keeps each step's index equal to its list position, so the stored indices follow
            // list order after an add.
            steps.get(i).setIndex(i);
            SymphonyEffect effect = SymphonyEffectRepository.getEffectById(steps.get(i).getEffectIndex());
            // Example: with a template such as "Step {StepNo}", the third step reads "Step 3:
            // <effect name>, 50%". An unknown effect id shows the please-select text instead.
            rows.add(getString(R.string.symphony_pop_item_edit_StepNo).replaceAll("[{]StepNo[}]", String.valueOf(i + 1))
                    + ": " + (effect == null ? getString(R.string.symphony_pop_item_PleaseSelect) : effect.name)
                    + ", " + steps.get(i).getSpeed() + "%");
        }
        adapter.clear();
        adapter.addAll(rows);
    }

    private void editStep(SymphonyStep step) {
        List<BaseDeviceInfo> devices = getDevices();
        // Passes the first device to the popup, or null when getDevices returns none.
        new SymphonyItemEditPopup2(this, step, devices.isEmpty() ? null : devices.get(0)) {
            @Override
            public void onCancel(SymphonyStep symphonyStep) {
                // Both cancel and confirm redraw the rows.
                showSteps();
            }

            @Override
            public void onConfirm(SymphonyStep symphonyStep) {
                showSteps();
            }

            @Override
            public void onPreview(SymphonyStep symphonyStep) {
                // A preview sends only the edited step to the devices and stores nothing.
                sendCommand(CommandBuilder.buildSymphonyPreview(symphonyStep), false);
            }
        }.show(stepList);
    }

    private void save() {
        AppSettings.getInstance().putString(storageKey(), JsonParser.instance().toJson(steps));
        sendCommand(CommandBuilder.buildSymphonySteps(steps), false);
        // This result code tells the caller the steps were saved. Leaving the page any other way
        // returns the default RESULT_CANCELED.
        setResult(RESULT_SAVED);
        finish();
    }
}
