/*
 * Fetches a dictation word tree for the current student from the server, shows it as a checkable
 * expandable list, and returns the chosen leaf items to the calling screen. onCreate binds the
 * views and calls SentQuest, which posts the student id and, on code "01", stores the content's
 * Resources string in groupJsonArray and sends message 1 to the handler. The handler then calls
 * setData, which builds Node trees into a TreeAdapter. Pressing the right button joins the
 * selected leaves' text, url, spell and id values, saves the ids to the "config" preferences and
 * finishes with RESULT_OK. Load failures reach the handler as message 0 and show a toast.
 */
package com.briverix.reading.activity.treeSelected;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.adapter.TreeAdapter;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreedomTreeActivity extends Activity implements
		View.OnClickListener {
	private ListView treeListView;
	private TextView title;
	private ImageView left_back;
	private Button right_btn ;
	/*听写 */
	private String text,url,spell,rid,type,publisher;
	private String subject;
	/**
	 * An empty string means nothing has been loaded yet; SentQuest sends its request only while
	 * this is still empty.
	 */
	private String groupJsonArray = "";
	/**
	 * Network callbacks post here so that the list is built in handleMessage; what 1 builds the
	 * tree, and 0 or any other value shows the load-failed toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 加载列表失败
				Toast.makeText(
						getApplicationContext(),
						"加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				setData();
				break;
			default:
				Toast.makeText(
						getApplicationContext(),
						"加载列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private List<String> numberList ;
	private MyAdapter adapter ;
	private  Context context = FreedomTreeActivity.this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freedom_tree);
		
		title = (TextView) findViewById(R.id.bzzy_title_tv);
		title.setText("听写");
		right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setText("确定");
		right_btn.setOnClickListener(this);
		// init must run before the back-button listener is set, because init is where left_back is
		// assigned.
		init();
		
		left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 返回
				FreedomTreeActivity.this.finish();
			}
		});
		SentQuest();
	}

	/**
	 * Shows a cancelable progress dialog, then posts the request; the result arrives through the
	 * callbacks, which either fill groupJsonArray and send message 1 or send message 0.
	 */
	private void SentQuest() {
		if ("".equals(groupJsonArray)) {
			final ProgressDialog progerssDialog = new ProgressDialog(this);
			progerssDialog.setMessage("正在加载列表……");
			progerssDialog.setCanceledOnTouchOutside(false);
			progerssDialog.setCancelable(true);

			progerssDialog.show();
			String subject_get_config = CommonUrl
					.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?wrongWordsBook";

			RequestParams params = new RequestParams();
			// The student id is read from shared preferences under the key named by
			// R.string.shared_key_id, and is sent as an empty string when it is absent.
			params.addQueryStringParameter(
					"stuId",
					CommonUtil.getSharedPreferences(context.getApplicationContext())
							.getString(
									context.getResources().getString(
											R.string.shared_key_id), ""));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, subject_get_config, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							progerssDialog.dismiss();
							handler.sendEmptyMessage(0);

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// Only HTTP 200 is parsed; the dismiss after the if/else also closes
							// the dialog on the non-200 path.
							if (200 == responseInfo.statusCode) {
								progerssDialog.dismiss();

								try {
									System.out.println("TX-------free---tree---"+responseInfo.result);
									JSONObject jo = new JSONObject(
											responseInfo.result);
									String code = jo.getString("code");
									if ("01".equals(code)) {
										groupJsonArray = jo.getJSONObject("content").getString("Resources");
										System.out.println("groupJsonArray--------"+groupJsonArray);
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										// A server code other than "01" is mapped to a string
										// resource named "c" plus the code, so code "02" looks up
										// R.string.c02; getIdentifier returns 0 when no such
										// resource exists, and R.string.c00 is shown instead.
										int resId = getResources()
												.getIdentifier("c"+jo.getString("code"), "string",
														getPackageName());
										Toast.makeText(
												getApplicationContext(),
												resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									// A malformed body, or a missing code, content or Resources
									// field, is reported as a load failure.
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "exception is ->"
											+ e.getMessage();
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "status code  ->"
										+ responseInfo.statusCode;
								handler.sendMessage(msg);

							}

							progerssDialog.dismiss();
						}

					});

		}
	}
	private void init() {
		left_back = (ImageView)findViewById(R.id.left_back_img);
		treeListView = (ListView) findViewById(R.id.id_tree);
		// Tapping a row asks the TreeAdapter to toggle that node open or closed.
		treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
			}
		});
		getApplication().getSharedPreferences(
				"config", 0);

	}
	
	/**
	 * Builds the forest in a single pass, so a parent must appear in the array before its
	 * children, because a child finds its parent only through nodeMap entries added so far. Keys
	 * are stored as id strings and looked up by the raw pid value, so pid must be a JSON string to
	 * match. For example, {id "1", pid "0", isparent "1"} followed by {id "2", pid "1", isparent
	 * "0"} gives root node 1 with checkbox leaf 2 beneath it.
	 */
	private void setData() {
		HashMap<String, Node> nodeMap = new HashMap<String, Node>();
		List<Node> treeNodes = new ArrayList<Node>();
		try {
			JSONArray subJa = new JSONArray(groupJsonArray);

			for (int i = 0; i < subJa.length(); i++) {
				final JSONObject jsonO = new JSONObject(subJa
						.getJSONObject(i).toString());
				Node node = nodeMap.get(jsonO.get("pid"));
				// Parent rows are registered in nodeMap so that later rows can attach to them; a
				// parent with no known parent becomes a root.
				if ("1".equals(jsonO.getString("isparent"))) {
					if (node == null) {
						node = new Node(jsonO.get("name").toString(),
								jsonO.get("spell").toString(),
								jsonO.get("url").toString(),
								jsonO.getString("id"));
						node.setIcon("-1");
						nodeMap.put(jsonO.get("id").toString(), node);
						treeNodes.add(node);
					} else {
						Node subNode = new Node(jsonO.get("name")
								.toString(), jsonO.get("spell").toString(),
								jsonO.get("url").toString(),
								jsonO.getString("id"));
						subNode.setParent(nodeMap.get(jsonO.get("pid")));
						subNode.setIcon("-1");
						node.add(subNode);
						nodeMap.put(jsonO.get("id").toString(), subNode);
					}
				} else {
					// A leaf whose pid matches no registered parent becomes a root node without
					// the per-node checkbox flag.
					if (node == null) {
						treeNodes.add(new Node(jsonO.get("name").toString(),
								jsonO.get("spell").toString(),
								jsonO.get("url").toString(),
								jsonO.getString("id")));
					} else {
						Node sNode = new Node(jsonO.get("name").toString(),
								jsonO.get("spell").toString(),
								jsonO.get("url").toString(),
								jsonO.getString("id"));
						sNode.setParent(node);
						// Only leaves attached to a parent get their own checkbox flag.
						sNode.setCheckBox(true);
						node.add(sNode);
					}
				}
			}
			TreeAdapter adapter = new TreeAdapter(FreedomTreeActivity.this,
					treeNodes);
			adapter.setCheckBox(true);
			adapter.setExpandLevel(1);
			treeListView.setAdapter(adapter);

		} catch (Exception e) {
			// Any parse error leaves the list without an adapter and only prints the stack trace.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any playback still running when the screen is destroyed.
		PlayerManage pm = PlayerManage.getInstance(null);
		if (pm.isPlaying())
			pm.stop();
		super.onDestroy();
	}

	/**
	 * Only leaf nodes among the selected ones contribute. Each value gets a trailing separator (a
	 * space for text, a comma for the others), and that separator is removed afterwards. For
	 * example, selected leaves "cat" with id "3" and "dog" with id "4" give text "cat dog" and
	 * rids "3,4". Nothing happens if no adapter is set or no node is selected.
	 */
	@Override
	public void onClick(View v) {
		if (treeListView != null && treeListView.getAdapter() != null) {
			List<Node> Nodes = ((TreeAdapter) treeListView.getAdapter()).getSeletedNodes();
			if (Nodes!= null && Nodes.size() > 0) {
				// Resets the values left from any earlier press so that the new selection is not
				// appended to the old one.
				text = url = spell = rid = null;
				for (int i = 0; i < Nodes.size(); i++) {
					Node Node = Nodes.get(i);
					if (Node.isLeaf()) {
						if (text == null) {
							text = Node.getText();
						} else {
							text += Node.getText();
						}
						text += " ";
						if (url == null) {
							url = Node.getUrl();
						} else {
							url += Node.getUrl();
						}
						url += ",";
						if (spell == null) {
							spell = Node.getValue();
						} else {
							spell += Node.getValue();
						}
						spell += ",";
						if (rid == null) {
							rid = Node.getId();
						} else {
							rid += Node.getId();
						}
						rid += ",";
					}
				}
				// Strips the final separator added in the loop.
				if (!text.equals("")) {
					text = text.substring(0, text.length() - 1);
				}
				if(!"".equals(rid)){
					rid = rid.substring(0, rid.length() -1);
				}
				if (!spell.equals("")) {
					spell = spell.substring(0, spell.length() - 1);
				}
				if(!url.equals("")){
					url = url.substring(0, url.length() - 1);
				}
				// The joined ids are also saved to the shared "config" preferences alongside type
				// and publisher, with commit writing them synchronously.
				SharedPreferences sp = getApplicationContext().getSharedPreferences("config", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("ting-xie-rid",rid);
				editor.putString("ting-xie-type",type);
				editor.putString("ting-xie-publisher",publisher);
				editor.commit();
				// The joined strings go back to the caller as the extras "result", "rids", "url"
				// and "spell".
				Intent data = new Intent();
				data.putExtra("result", text);
				data.putExtra("rids", rid);
				data.putExtra("url", url);
				data.putExtra("spell", spell);
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
	}
	

	
	/**
	 * Shows each string from numberList in a number_item row, reusing row views through
	 * ViewHolder.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return numberList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			
				// Only a recycled LinearLayout is reused, with its holder read from the view's
				// tag; any other view is replaced by a newly inflated row.
				if(convertView != null && convertView instanceof LinearLayout ){
					holder  = (ViewHolder)convertView.getTag();
				}else{
					convertView = View.inflate(FreedomTreeActivity.this, R.layout.number_item, null);
					holder  = new ViewHolder();
					holder.tv_number = (TextView)convertView.findViewById(R.id.tv_number);
					convertView.setTag(holder);
				}
				
				holder.tv_number.setText(numberList.get(position));
				
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's text view so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView tv_number;
	}
	
}
