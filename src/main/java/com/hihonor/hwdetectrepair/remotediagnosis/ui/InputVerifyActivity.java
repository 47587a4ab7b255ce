/*
 * The Next button reads the typed code and shows an inline error when it is blank after trimming.
 * Otherwise it starts RemoteStartService with a start type and the code, then closes. The screen
 * stays open only when the code is empty or the service could not be started.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.connection.RemoteStartService;

/**
 * The screen where the user types the verify code the service desk gave; the code starts the
 * remote session through RemoteStartService.
 */
public class InputVerifyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "InputVerifyActivity";

    /**
     * Value sent as the start_type extra for every start from this screen.
     */
    private static final int ACTIVITY_TYPE = 2;

    private EditText mVerifyInput;

    private TextView mErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rd_activity_input_verify);
        mVerifyInput = findViewById(R.id.rd_verify_code_input);
        mErrorText = findViewById(R.id.rd_verify_code_error);
        Button nextButton = findViewById(R.id.rd_verify_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.rd_verify_next) {
            return;
        }
        // Trimming first means a code of only spaces counts as empty and is never sent.
        String code = mVerifyInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mErrorText.setText(R.string.rd_verify_code_empty);
            mErrorText.setVisibility(View.VISIBLE);
            return;
        }
        // Hides an error left over from an earlier empty attempt.
        mErrorText.setVisibility(View.GONE);
        Intent intent = new Intent(this, RemoteStartService.class);
        intent.putExtra("start_type", ACTIVITY_TYPE);
        intent.putExtra("verify_code", code);
        try {
            startService(intent);
            // finish sits inside the try, so when startService throws, the screen stays open for
            // another attempt; the user sees no message then, only a log line.
            finish();
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "remote start service not started");
        }
    }
}
