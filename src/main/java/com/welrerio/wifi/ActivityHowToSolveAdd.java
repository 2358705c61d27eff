package com.welrerio.wifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** What to try when the phone cannot read the device behind its access point. */
public class ActivityHowToSolveAdd extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_solve_add);
        setTitle(R.string.setup_how_to_solve);
    }
}
