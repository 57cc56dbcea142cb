package com.telvitec.jinuary.usershop.v1.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.R;

public class ATestActivity extends AppCompatActivity {

    private TextView contentText;

    public void click(View view) {
        switch (view.getId()) {
            case R.id.click: {
                // Each click creates and shows a new dialog, and no reference to it is kept.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("wait");
                progressDialog.show();
            }
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_test);
        contentText = (TextView) findViewById(R.id.content);
        // Example of a call to a native method
        contentText.setText(stringFromJNI());
        // Both buttons pass null listeners, so each one only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Titile")
                .setMessage("content")
                .setPositiveButton("ok", null)
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    /**
     * A native method that is implemented by the 'yummy' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();

    // Loads the 'yummy' native library when this class is initialised.
    static {
        // The static block runs when the class is first loaded, so stringFromJNI is bound before
        // onCreate calls it. If the library cannot load, the class fails to initialise.
        System.loadLibrary("yummy");
    }
}
