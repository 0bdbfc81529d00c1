/*
 * Lets a teacher pick subject, publisher and grade, loads a resource tree for that choice from the
 * study server, and posts the checked tree entries with their counts to generate arithmetic items.
 * Choices come from LoginManager lists shown in PopupWindows, and the tree JSON is cached in
 * groupJsonArray until a grade pick or a parse failure clears it. On open the last confirmed
 * choice is restored from the "config" preferences; otherwise each level is auto-filled only when
 * there is exactly one option. The generated item array is returned to the calling activity as the
 * "result" extra, after the choice has been saved for next time.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.adapter.CreateAdapter;
import com.briverix.reading.adapter.GradeAdapter;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.PublishAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.db.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 生成算式
 * 
 */
public class CreateMath extends AppCompatActivity implements View.OnClickListener {
	private TextView Subject;
	private TextView publish;
	private TextView Grade;
	private TextView title;

	private ImageView back;
	private Button button;
	private ListView listview;
	private PopupWindow pw;
	private MyAdapter adapter;
	/**
	 * Holds the option list of whichever popup was built most recently; each popup's item click
	 * handler indexes into this field, so building another popup replaces the list those handlers
	 * read.
	 */
	private List<String> numberList;
	private Context context;
	private ListView treeListView;
	/**
	 * Holds the cached tree JSON from the last successful load. getTreeData sends no request while
	 * this is non-empty, so only code that resets it to "" causes a reload.
	 */
	private String groupJsonArray = "";

	private String subject;
	private String publisher;

    /** 选中的资源，格式为 id_数量 */
    public Set<String> selectedQuestions = new HashSet<String>();

	/**
	 * lid and count are filled by createEquation as comma-joined lists, in matching order, and
	 * sent as the id and count query parameters.
	 */
	private String lid = "";

	private String count = "";

	private String type;// 学科代码，4:数学

    /**
     * This is the sum of all requested counts, compared with the number of items the server
     * actually returns.
     */
    private int countTotal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crate_math_tree_layout);
		context = CreateMath.this;

		// init must run first, because initTreeChoose writes to the label views it binds and may
		// start the tree request.
		init();
		initTreeChoose();
		button.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("生成算式");
		button.setText("确定");
		Subject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the adapter hides the old tree while a new subject or publisher is
				// picked. groupJsonArray is left as is, so no new tree is requested until a grade
				// is chosen.
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showSubjectDialog();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (treeListView != null) {
					treeListView.setAdapter(null);
				}
				showPublishDialog();
			}

		});

		Grade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGradeDialog();
			}
		});

		// Tapping a tree row toggles that node open or closed through the adapter that setTreeData
		// installed.
		treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				CreateAdapter treeAdapter = (CreateAdapter) listView.getAdapter();
				treeAdapter.ExpandOrCollapse(position);
			}
		});
	}

	/**
	 * 加载树目录
	 */
	private void initTreeChoose() {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		String typeStorage = preferences.getString("kou-suan-sheng-type", "");
		String publisherStorage = preferences.getString("kou-suan-sheng-publisher", "");
		String gradeStorage = preferences.getString("kou-suan-sheng-grade", "");

		// A non-empty saved type means a choice was confirmed earlier, so all three labels are
		// restored and the tree is requested at once. Only the value "4" sets type and the 数学
		// label; any other saved value leaves the label at its initial text 学科.
		if (!"".equals(typeStorage)) {
			if (typeStorage.equals("4")) {
				this.type = "4";
				Subject.setText("数学");
			}
			subject = Subject.getText().toString();

			publish.setText(publisherStorage);
			publisher = publish.getText().toString();

			Grade.setText(gradeStorage);

			getTreeData();
		} else {
			numberList = LoginManager.getInstance(context).getSubjectData("'数学'");
			// Each level is filled only when its list has exactly one entry. For example, one
			// subject, one publisher and three grades fill the subject and publisher labels, leave
			// the grade at 年级, and load no tree until the user picks a grade.
			if ((numberList != null) && (numberList.size() == 1)) {
				String subjectName = numberList.get(0);
				if (subjectName.equals("数学")) {
					this.type = "4";
				}
				Subject.setText(subjectName);
				subject = Subject.getText().toString();
				numberList = LoginManager.getInstance(context).getPublishData(
						subject);
				if ((numberList != null) && (numberList.size() == 1)) {
					String publisherName = numberList.get(0);
					publish.setText(publisherName);
					publisher = publish.getText().toString();
					numberList = LoginManager.getInstance(context)
							.getGradeData(subject, publisher);
					if ((numberList != null) && (numberList.size() == 1)) {
						String gradeName = numberList.get(0);
						Grade.setText(gradeName);

						getTreeData();
					}
				}
			}
		}
	}

	protected void showGradeDialog() {
		// If the subject or publisher text is empty, initGradeData returns before setting an
		// adapter, so the popup opens with an empty list.
		initGradeData();
		// The grade popup is fixed at 400 pixels high, unlike the WRAP_CONTENT height of the
		// subject and publisher popups.
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT, 400);
		pw.setOutsideTouchable(true);
		BitmapDrawable drawable = new BitmapDrawable();
		pw.setBackgroundDrawable(drawable);
		pw.setFocusable(true);
		pw.showAsDropDown(Grade, 0, 0);
	}

	private void initGradeData() {
		listview = new ListView(this);
		listview.setBackgroundResource(R.drawable.listview_background);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		// The subject and publisher fields are refreshed from the labels only here and in
		// initTreeChoose. A publisher picked in its popup therefore reaches getTreeData only after
		// the grade popup has been opened.
		subject = Subject.getText().toString();
		publisher = publish.getText().toString();
		if (subject.equals("") || publisher.equals("")) {
			return;
		}
		numberList = LoginManager.getInstance(context).getGradeData(subject,
				publisher);// 获取年级

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击响应事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						String a = numberList.get(position);
						Grade.setText(a);

						// The cache is cleared first; otherwise getTreeData would skip the request
						// and the tree for the previous grade would stay.
						groupJsonArray = "";
						getTreeData();

						pw.dismiss();
					}

				});
		GradeAdapter adapter = new GradeAdapter(context, numberList);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	protected void showPublishDialog() {
		initPublishData();
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		BitmapDrawable drawable = new BitmapDrawable();
		pw.setBackgroundDrawable(drawable);
		pw.setFocusable(true);
		pw.showAsDropDown(publish, 0, 0);
	}

	private void initPublishData() {
		listview = new ListView(this);
		listview.setBackgroundResource(R.drawable.listview_background);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);
		subject = Subject.getText().toString();
		if (subject.equals("")) {
			return;
		}
		numberList = LoginManager.getInstance(context).getPublishData(subject);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击响应事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						String a = numberList.get(position);
						// Picking a publisher only changes the label; the tree is not reloaded
						// until a grade is picked.
						publish.setText(a);
						pw.dismiss();
					}

				});
		PublishAdapter adapter = new PublishAdapter(context, numberList);
		listview.setAdapter(adapter);
	}

	private void showSubjectDialog() {// 显示科目弹框
		initSubjectData();
		pw = new PopupWindow(listview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		BitmapDrawable drawable = new BitmapDrawable();
		pw.setBackgroundDrawable(drawable);
		pw.setFocusable(true);
		pw.showAsDropDown(Subject, 0, 0);
	}

	private void initSubjectData() {
		listview = new ListView(this);
		listview.setBackgroundResource(R.drawable.listview_background);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setVerticalScrollBarEnabled(false);// 去掉滚动条

		numberList = LoginManager.getInstance(context).getSubjectData("'数学'");// 获取科目

		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击相应事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						String a = numberList.get(position);
						// Only 数学 is accepted. Any other entry shows a toast and leaves the popup
						// open with the label unchanged.
						if (a.equals("数学")) {
							type = "4";
							Subject.setText(a);
							pw.dismiss();
						} else {
							Toast.makeText(CreateMath.this, "该科目不在此选项内", Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * 获取到树目录数据
	 */
	private void getTreeData() {
		// The request is sent only when no tree JSON is cached, so a repeated call with a cached
		// tree does nothing at all.
		if ("".equals(groupJsonArray)) {
			final ProgressDialog progrmDialog = new ProgressDialog(this);
			progrmDialog.setMessage("正在加载列表……");
			progrmDialog.setCanceledOnTouchOutside(false);
			progrmDialog.setCancelable(true);
			progrmDialog.show();

			String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                    + "/ResourceAction.a?showTree";
			RequestParams params = new RequestParams(url);
			String stringId = CommonUtil.getSharedPreferences(context.getApplicationContext())
					.getString(getResources().getString(R.string.shared_key_id), "");
			// The user id is read from shared preferences under the key named by the shared_key_id
			// string resource, defaulting to "".
			params.addQueryStringParameter("id", stringId);
			params.addQueryStringParameter("type", type);
			try {
				// Subject and publisher are sent as one value shaped subject(publisher). For
				// example, 数学 and P become "数学(P)", URL-encoded as UTF-8 before it is added.
				params.addQueryStringParameter("publisher",
						URLEncoder.encode(subject + "(" + publisher + ")", "utf-8"));
				String grade = Grade.getText().toString();
				params.addQueryStringParameter("grade",
						URLEncoder.encode(grade, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			x.http().post(params, new Callback.CommonCallback<String>()  {
				@Override
				public void onSuccess(String result) {
					progrmDialog.dismiss();
					JSONObject jsonObject;
					// 生成树目录
					try {
						jsonObject = new JSONObject(result);
						// "01" means success. Any other code is shown through the string resource
						// named "c" plus the code, so code "02" looks up c02. If no such resource
						// exists, c00 is shown.
						if ("01".equals(jsonObject.getString("code"))) {
							groupJsonArray = jsonObject.getString("content");
							setTreeData();
						} else {
							int resId = getResources()
                                    .getIdentifier("c" + jsonObject.getString("code"), "string", getPackageName());
							Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT)
                                    .show();
						}
					} catch (Exception e) {
						// Reached when the body is not a JSON object, when "code" or "content" is
						// missing, or when a parse error is not caught inside setTreeData.
						Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
					}

				}

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progrmDialog.dismiss();
                    Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                }

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * These initial label texts are not empty, so the empty-string checks in initGradeData and
	 * initPublishData do not catch an unchosen subject or publisher.
	 */
	private void init() {// 初始化主控件
		title = (TextView) findViewById(R.id.arithtree_title_txt);// 标题
		button = (Button) findViewById(R.id.arithtree_ok_btn);// 确定按钮
		back = (ImageView) findViewById(R.id.arithtree_back_btn);// 返回按钮

		Subject = (TextView) findViewById(R.id.create_subject_tv);// 科目
		publish = (TextView) findViewById(R.id.create_publish_tv);// 出版社
		Grade = (TextView) findViewById(R.id.create_grade_tv);// 年级

		Subject.setText("学科");
		publish.setText("出版社");
		Grade.setText("年级");

		treeListView = (ListView) findViewById(R.id.arithtree_listview);
	}

	/**
	 * Builds the tree from a flat array in which each entry names its parent through pid. A parent
	 * is found only if it appeared earlier in the array, so a child listed before its parent
	 * becomes a top-level node.
	 */
	private void setTreeData() {
		HashMap<String, Node> nodes = new HashMap<String, Node>();
		Node node = null;
		Node parentNode = null;

		List<Node> topNodes = new ArrayList<Node>();
		try {// 生成树目录用的数据
			JSONArray jsonArray = new JSONArray(groupJsonArray);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).toString());
				parentNode = nodes.get(jsonObject.get("pid"));

				// Entries with isparent "1" get icon "-1" and are registered by id so later
				// entries can attach to them. Non-parent entries under a known parent get a
				// checkbox and are not registered, so nothing can hang below them. Example: {id
				// "1", pid "0", isparent "1"} then {id "2", pid "1", isparent "0"} gives node 1 at
				// the top, because no node "0" exists, with checkable node 2 under it.
				if ("1".equals(jsonObject.getString("isparent"))) {
					if (parentNode == null) {
						node = new Node(jsonObject.get("name").toString(),
								jsonObject.getString("eanme"), "",
								jsonObject.get("id").toString());
						node.setIcon("-1");
						nodes.put(jsonObject.get("id").toString(), node);
						topNodes.add(node);
					} else {
						node = new Node(jsonObject.get("name").toString(),
								jsonObject.getString("eanme"), "",
								jsonObject.get("id").toString());
						node.setParent(nodes.get(jsonObject.get("pid")));
						node.setIcon("-1");
							parentNode.add(node);
							nodes.put(jsonObject.get("id").toString(), node);
					}
				} else {
					if (parentNode == null) {
						node = new Node(jsonObject.get("name").toString(),
								jsonObject.getString("eanme"), "",
								jsonObject.get("id").toString());
						nodes.put(jsonObject.get("id").toString(), node);
						topNodes.add(node);
					} else {
						node = new Node(jsonObject.get("name").toString(),
								jsonObject.getString("eanme"), "",
								jsonObject.get("id").toString());
						node.setParent(parentNode);
						node.setCheckBox(true);
							parentNode.add(node);
					}
				}
			}
			// The adapter shows checkboxes, opens one level on load, and receives the shared
			// selectedQuestions set that createEquation later reads.
			CreateAdapter mAdapter = new CreateAdapter(this, topNodes);
			mAdapter.setCheckBox(true);
			mAdapter.setExpandLevel(1);
			mAdapter.setLids(selectedQuestions);
			treeListView.setAdapter(mAdapter);
		} catch (Exception e) {
			// A malformed tree is dropped from the cache, so the next load asks again, and the
			// list keeps whatever adapter it had before, which is null after a subject or
			// publisher click.
			e.printStackTrace();
			groupJsonArray = "";
			Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
		}
	}

	public float getDisplayDensity() {
		/* 处理多种手机设备的分辨率情况 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read from numberList each time it is called, so it reflects whatever
			// list the field points to at that moment.
			return numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view is reused only when it is a LinearLayout; any other view is
			// discarded and number_item is inflated again.
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.number_item, null);

				holder = new ViewHolder();
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);

				convertView.setTag(holder);
			}

			String name = numberList.get(position);
			holder.tv_number.setText(name);
			return convertView;
		}

	}
	static class ViewHolder {
		TextView tv_number;
	}

    /**
     * 生成算式
     */
    private void createEquation() {
        // Entries are "id_count" strings taken in HashSet order, not in the order they were
        // ticked. For example, {"12_3","15_2"} gives lid "12,15", count "3,2" and countTotal 5.
        // Both lists are built in the same loop, so their positions stay aligned.
        Object[] idSet = this.selectedQuestions.toArray();
        // With nothing selected the toast is shown, the loop does nothing and lid stays empty, so
        // the isEmpty check below returns before any request.
        if (idSet.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择有效的题目", Toast.LENGTH_SHORT).show();
        }

        lid = "";
        count = "";
        countTotal = 0;
        for (int i = 0; i < idSet.length; i++) {
            String[] split = idSet[i].toString().split("_");
            lid += split[0];
            lid += ",";
            count += split[1];
            count += ",";
            // An entry without "_" or with a non-numeric count throws here, and no request is
            // sent.
            countTotal += Integer.parseInt(split[1]);
        }

        if (TextUtils.isEmpty(lid)) {
            return;
        }
        // Each list ends with the comma appended after its last element, so the final character is
        // cut off.
        lid = lid.substring(0, lid.length() - 1);
        count = count.substring(0, count.length() - 1);
        System.out.println("lid------" + lid + "---count----" + count);

        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在生成算式……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext())
                + "/ArithmeticAction.a?produceCalc";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("id", lid);
        params.addQueryStringParameter("count", count);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if ("01".equals(jsonObject.getString("code"))) {
                        JSONObject jsonContent = jsonObject.getJSONObject("content");
                        final JSONArray jsonArr = jsonContent.getJSONArray("Resources");
                        // When the server returns fewer items than requested, the user must
                        // confirm a non-cancelable alert first. In both cases whatever items came
                        // back are passed to callBack.
                        if (countTotal > jsonArr.length()) {
                            new AlertDialog.Builder(CreateMath.this).setTitle("提示").setMessage("实际生成的算式数量达不到要求的数量").
                                    setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callBack(jsonArr.toString());
                                }
                            }).show();
                        } else {
                            callBack(jsonArr.toString());
                        }
                    } else {
                        // Uses the same "c"+code lookup and c00 fallback as the tree request.
                        int resId = getResources().getIdentifier("c" + jsonObject.getString("code"), "string", getPackageName());
                        Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "json解析异常", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                programDialog.dismiss();
                // Every transport failure is reported with the timeout message, whatever its
                // actual cause.
                Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 保存所选条件，并把生成的算式返回给上一个界面
     */
    private void callBack(String result) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // These keys are the ones initTreeChoose reads on the next start. The publisher saved is
        // the field value, which reflects the label as of the last initGradeData or initTreeChoose
        // run.
        editor.putString("kou-suan-sheng-type", type);
        editor.putString("kou-suan-sheng-publisher", publisher);
        editor.putString("kou-suan-sheng-grade", Grade.getText().toString());
        // commit writes synchronously, so the preferences are stored before finish closes the
        // screen.
        editor.commit();

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener in the code shown; the back
        // button has its own handler.
        createEquation();
    }


}
