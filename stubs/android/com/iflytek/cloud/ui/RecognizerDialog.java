// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui), which no registry serves: the
// dictation dialog. show() starts a session of the shared SpeechRecognizer (so its parameters, such as
// ASR_AUDIO_PATH, apply); the "说完了" button (id android.R.id.button1) ends it, and the result or error
// goes to the listener before the dialog closes. Cancelling the dialog drops the session unreported.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog extends Dialog {
    private final SpeechRecognizer recognizer;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(60, 60, 60, 60);
        TextView prompt = new TextView(context);
        prompt.setText("请开始说话…");
        Button done = new Button(context);
        done.setId(android.R.id.button1);
        done.setText("说完了");
        done.setOnClickListener(v -> recognizer.stopListening());
        content.addView(prompt);
        content.addView(done);
        setContentView(content);
        setOnCancelListener(d -> recognizer.cancel());
    }

    public boolean setParameter(String key, String value) {
        return recognizer.setParameter(key, value);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Unlike the SDK's dialog, which sends the recorded audio for speech recognition, the
        // result here carries the text last given to SpeechRecognizer.setSpokenText, or
        // ERROR_NO_SPEECH when none was given.
        int code = recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                dismiss();
                if (listener != null) listener.onResult(results, isLast);
            }

            @Override
            public void onError(SpeechError error) {
                dismiss();
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        if (code != ErrorCode.SUCCESS) {
            dismiss();
            if (listener != null) listener.onError(new SpeechError(code, "无法打开麦克风"));
        }
    }
}
