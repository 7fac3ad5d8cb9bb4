/*
 * Shows the crop layout, with no views wired and no result returned here.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.samplestickerapp.R;

public class CropActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
    }
}
