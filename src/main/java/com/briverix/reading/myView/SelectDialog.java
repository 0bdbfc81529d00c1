/*
 * Builds a bottom sheet: the constructor keeps the listener and the names, and onCreate fills a
 * ListView with the names and stretches the window across the bottom edge. A tap on a choice
 * reaches the listener through onItemClick, and then the sheet closes. The cancel button and a
 * touch outside only close the sheet; the listener is not told.
 */
package com.briverix.reading.myView;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.briverix.reading.R;

import java.util.List;

/**
 * A choice sheet at the bottom of the screen (e.g. 拍照 / 相册) with a cancel button.
 * A tap on a choice is handed to the listener with its position, then the sheet closes.
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener {
    private SelectDialogListener listener;
    private List<String> names;

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.listener = listener;
        this.names = names;
        // A touch outside the sheet closes it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog);
        ListView list = (ListView) findViewById(R.id.select_dialog_list);
        // Each name fills the select_dialog_item_txt view of one select_dialog_item row, so a
        // position equals the index in names.
        list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.select_dialog_item, R.id.select_dialog_item_txt, names));
        list.setOnItemClickListener(this);
        Button cancel = (Button) findViewById(R.id.select_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        // The window attributes are set after the content view, and only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null listener is allowed; a tap then only closes the sheet.
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
        // Dismissed after the listener returns, so the listener runs while the sheet is still
        // showing.
        dismiss();
    }
}
