package com.welrerio.wifi.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrerio.wifi.R;

/**
 * A native page of text that the Flutter pages open through NativeNavigationUtil (About, the BLE
 * help and the BLE auto-connect tips): the title from extra TITLE, the text from extra TEXT.
 */
public class InfoPageActivity extends AppCompatActivity {
    public static final String TITLE = "TITLE";
    public static final String TEXT = "TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);
        setTitle(getIntent().getStringExtra(TITLE));
        ((TextView) findViewById(R.id.info_text)).setText(getIntent().getStringExtra(TEXT));
    }
}
