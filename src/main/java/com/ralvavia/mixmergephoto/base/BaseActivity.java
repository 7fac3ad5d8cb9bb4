/*
 * An AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.ralvavia.mixmergephoto.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public BaseActivity() {
        // Required empty public constructor
    }
}
