/*
 * Lists names beside one word. The "word" extra is the word and "names" is a JSON array string of
 * names. onCreate parses the array and binds a WordAdapter that reads the parsed array directly,
 * one row per entry, each showing the name and the same word. The adapter is created only after
 * parsing so getCount sees the result.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ErrorPerson extends Activity {
	private String word, name;
	private ListView ErrorPerson_list;
	private Button back;
	private WordAdapter adapter;
	private JSONArray jsonarr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_person_layout);
		init();
		// getExtras() is used without a check, so the screen expects to be started with its
		// extras.
		Bundle b = getIntent().getExtras();
		word = b.getString("word");
		name = b.getString("names");
		try {
			// A missing or empty "names" returns before an adapter is set, so the list stays with
			// no rows.
			if (name == null || name.equals("")) {
				return;
			}
			// Malformed JSON leaves jsonarr null; the adapter is still set and reports zero rows.
			jsonarr = new JSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new WordAdapter();
		ErrorPerson_list.setAdapter(adapter);
	}

	private void init() {
		back = (Button) findViewById(R.id.person_back_bt);
		back.setText("back");
		ErrorPerson_list = (ListView) findViewById(R.id.error_person_list);
	}

	public void Click(View v) {
		this.finish();
	}

	private class WordAdapter extends BaseAdapter {
		private String[] stu_name;

		@Override
		public int getCount() {
			// 名单无法解析时列表为空
			return jsonarr == null ? 0 : jsonarr.length();
		}

		@Override
		public Object getItem(int position) {
			// Falls back to "" when getString throws, so a row never shows null.
			String json = "";
			try {
				json = jsonarr.getString(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list has no stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row brings its holder in its tag; a new row is inflated once and tagged.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(ErrorPerson.this,
						R.layout.person_listview_item, null);
				holder.sname = (TextView) convertView.findViewById(R.id.sname_tv);
				holder.sword = (EditText) convertView.findViewById(R.id.sword_et);
				convertView.setTag(holder);
			}

			// Wraps the single name in a one-element array, so the loop sets the text exactly
			// once.
			stu_name = new String[] { (String) getItem(position) };
			for (int i = 0; i < stu_name.length; i++) {
				holder.sname.setText(stu_name[i]);
			}

			// Every row shows the same word in its EditText.
			holder.sword.setText(word);

			return convertView;
		}

	}

	/**
	 * Caches a row's two views so that reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView sname;
		EditText sword;
	}
}
