package com.briverix.reading.read;

import android.widget.Chronometer;
import com.briverix.reading.R;
import com.briverix.reading.activity.read.TeaUpLoadRecordActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DebugRecordTest extends StudyTestBase {
    @Test
    public void debug() {
        loginAs("teacher");
        TeaUpLoadRecordActivity upload = start(TeaUpLoadRecordActivity.class);
        Chronometer c = upload.findViewById(R.id.chronometer);
        tap(upload, R.id.my_redio_tv);
        System.out.println("DBG after start: text=" + c.getText() + " shown=" + c.isShown() + " dialog=" + ShadowDialog.getLatestDialog());
        pass(4);
        System.out.println("DBG after pass: text=" + c.getText() + " shown=" + c.isShown() + " dialog=" + ShadowDialog.getLatestDialog() + " toast=" + ShadowToast.getTextOfLatestToast());
        tap(upload, R.id.my_redio_tv);
        System.out.println("DBG after stop: text=" + c.getText() + " toast=" + ShadowToast.getTextOfLatestToast());
    }
}
