/*
 * Shows a tree of nodes as a flat list with a checkbox per row, and for leaf rows with a URL lets
 * the user stream the recording or delete it on the server. The constructor flattens the given
 * roots depth-first into allsCache, the full ordered tree, and into alls, the rows currently
 * shown. Expanding, collapsing and setExpandLevel rebuild alls from allsCache and then refresh the
 * list. Playback state lives in player, prePersion, prevh and playingNode, so getView can redraw
 * the pause icon on whichever row is playing. Deleting asks for confirmation, sends the id in a
 * POST request and, on a success code, drops the node from both lists.
 */
package com.briverix.reading.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecordTreeAdapter2 extends BaseAdapter {
    /**
     * Part of the tapped node's id before the first '-'. It is set just before the confirm dialog
     * and read when the delete request is built; for an id "42-3" it is "42".
     */
    private String Delid;
    /**
     * Every node in depth-first order. After construction it changes only when a delete succeeds.
     */
    private List<Node> allsCache;
    /**
     * Rows currently displayed, in the same order as allsCache. Positions in getView,
     * ExpandOrCollapse, backNode and sentDeleteQuery all index into this list.
     */
    private List<Node> alls;
    private LayoutInflater lif;
    private Context con;
    private boolean hasCheckBox = true;
    private UploadRecordTreeAdapter2 oThis = this;
    private View preView = null;
    /**
     * Shared player instance; it is fetched again before each new stream is loaded.
     */
    private PlayerManage player = PlayerManage.getInstance(null);
    /**
     * Position string of the row last loaded into the player, or empty once playback completes; it
     * is compared with ViewHolder.persion to tell a resume from a new stream.
     */
    private String prePersion = "";
    /**
     * Holder of the row last loaded, kept so its icons can be reset when another row's stream
     * replaces it.
     */
    private ViewHolder prevh;
    /**
     * Node last loaded. getView shows the pause icon only for this node and only while the player
     * reports playing, so a recycled view does not inherit the icon.
     */
    private Node playingNode;
    private View.OnClickListener ocl;

    public UploadRecordTreeAdapter2(Context con, List<Node> allNodes) {
        this.con = con;
        lif = (LayoutInflater) this.con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allsCache = new ArrayList<Node>();
        alls = new ArrayList<Node>();
        addRootNode(allNodes);
    }

    private void addRootNode(List<Node> nodes) {
        for (Node n : nodes) {
            addNode(n);
        }
    }

    /**
     * Pre-order walk: a node is appended before its children, so each subtree follows its parent
     * directly. filterNode relies on this order to keep children under their parent. A leaf ends
     * the recursion.
     */
    private void addNode(Node n) {
        alls.add(n);
        allsCache.add(n);
        if (n.isLeaf()) {
            return;
        }
        int size = n.getChildren().size();
        for (int i = 0; i < size; i++) {
            addNode(n.getChildren().get(i));
        }
    }

    public void addClickPlay(View.OnClickListener ocl) {
        this.ocl = ocl;
    }

    private void checkNode(Node n, boolean isChecked) {
        n.setChecked(isChecked);
    }

    /**
     * Scans allsCache rather than alls, so checked nodes hidden under a collapsed parent are still
     * returned. Each call builds a new list.
     */
    public List<Node> getSeletedNodes() {
        List<Node> checkdNodes = new ArrayList<Node>();
        int size = allsCache.size();
        for (int i = 0; i < size; i++) {
            Node n = allsCache.get(i);
            if (n.isChecked()) {
                checkdNodes.add(n);
            }
        }
        return checkdNodes;
    }

    /**
     * Rebuilds alls from allsCache, dropping non-root nodes whose isParentCollapsed() is true. It
     * does not refresh the list, so callers must call notifyDataSetChanged afterwards.
     */
    private void filterNode() {
        alls.clear();

        int size = allsCache.size();
        for (int i = 0; i < size; i++) {
            Node n = allsCache.get(i);
            if (n.isParentCollapsed() && !n.isRoot()) {
                continue;
            }
            alls.add(n);
        }
    }

    /**
     * Returns the displayed node at i if it is a leaf, otherwise null. i must be a valid index
     * into alls.
     */
    public Node backNode(int i) {
        Node n = alls.get(i);
        if (n.isLeaf()) {
            return n;
        }
        return null;
    }

    public void setCheckBox(boolean b) {
        hasCheckBox = b;
    }

    /**
     * Shows nodes down to the given depth: shallower nodes are marked expanded, nodes at exactly
     * that depth are marked collapsed, and deeper ones are left out. With level 1, a level 0 root
     * is expanded, its level 1 children are shown collapsed, and level 2 nodes are hidden.
     */
    public void setExpandLevel(int level) {
        alls.clear();

        int size = allsCache.size();
        for (int i = 0; i < size; i++) {
            Node n = allsCache.get(i);

            if (n.getLevel() <= level) {
                if (n.getLevel() < level) {
                    n.setExpanded(true);
                } else {
                    n.setExpanded(false);
                }
                alls.add(n);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles a branch row, refilters and refreshes; a tap on a leaf changes nothing.
     */
    public void ExpandOrCollapse(int position) {
        Node n = alls.get(position);

        if (n != null) {
            if (n.isLeaf()) {
                return;
            }
            n.setExpanded(!n.isExpanded());
            filterNode();
            notifyDataSetChanged();
        }

    }

    public void setExpandedCollapsedIcon(int position, int resId) {
    }

    @Override
    public int getCount() {
        return alls.size();
    }

    @Override
    public Object getItem(int i) {
        return alls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;

        // A new row gets its holder and its checkbox listener once, and recycled rows reuse both.
        // The listener therefore reads its node from the checkbox tag at click time instead of
        // capturing one.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = lif.inflate(R.layout.listview_tree, null);

            h.chbSelect = (CheckBox) convertView
                    .findViewById(R.id.tree_checkbox);
            h.tree_image = (TextView) convertView.findViewById(R.id.tree_image);
            h.delete_image = (ImageView) convertView
                    .findViewById(R.id.tree_delete_image);
            // The holder is stored on both icon views so their click listeners can reach the row's
            // other views and its current persion.
            h.tree_image.setTag(h);
            h.tree_image_pasue = (TextView) convertView
                    .findViewById(R.id.tree_image_pasue);
            h.tree_image_pasue.setTag(h);
            h.tvText = (TextView) convertView.findViewById(R.id.tree_tv);

            // only one node may be checked at a time
            h.chbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // preView remembers the last checked checkbox; checking a box unchecks every
                    // other node.
                    if (((CheckBox) v).isChecked()) {
                        Node n = (Node) v.getTag();
                        for (Node nn : getSeletedNodes()) {
                            checkNode(nn, false);
                        }
                        checkNode(n, true);
                        UploadRecordTreeAdapter2.this.preView = v;

                        // The refresh redraws the other visible rows so their boxes show the
                        // cleared state.
                        oThis.notifyDataSetChanged();
                    } else {
                        // Clearing preView forgets the last checked box.
                        preView = null;
                        Node n = (Node) v.getTag();
                        checkNode(n, false);
                    }

                }
            });

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        final Node n = alls.get(position);
        if (n != null) {
            // persion is set again on every bind because recycled holders move between positions.
            h.persion = position + "";
            h.chbSelect.setTag(n);
            h.chbSelect.setChecked(n.isChecked());
            // The checkbox shows only when both the node and the adapter allow it; INVISIBLE keeps
            // its space, so the text stays aligned.
            if (n.hasCheckBox() && this.hasCheckBox) {
                h.chbSelect.setVisibility(View.VISIBLE);
            } else {
                h.chbSelect.setVisibility(View.INVISIBLE);
            }
            h.tvText.setText(n.getText());

            if (n.isLeaf()) {
                // Leaf icons follow playingNode, which tracks the node, not the recycled view.
                boolean playing = n == playingNode && player.isPlaying();
                h.tree_image_pasue.setVisibility(playing ? View.VISIBLE : View.GONE);
                // A leaf with an empty URL gets neither a play icon nor a delete icon, but keeps
                // their space.
                if (!"".equals(n.getUrl())) {
                    h.tree_image.setVisibility(playing ? View.GONE : View.VISIBLE);
                    h.delete_image.setVisibility(View.VISIBLE);
                } else {
                    h.tree_image.setVisibility(View.INVISIBLE);
                    h.delete_image.setVisibility(View.INVISIBLE);
                }

                // The delete icon carries the row position as its tag, and its listener reads it
                // back as the row to remove.
                h.delete_image.setTag(Integer.valueOf(position));
                h.delete_image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String[] str = n.getId().split("-");
                        Delid = str[0];
                        deleteLib((Integer.valueOf(v.getTag() + "")));
                    }
                });

                h.tree_image_pasue.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Pausing leaves prePersion unchanged, so the next play tap on this row
                        // resumes instead of reloading.
                        player.pause();
                        ViewHolder vh = (ViewHolder) v.getTag();
                        vh.tree_image.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                    }
                });
                h.tree_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ViewHolder vh = (ViewHolder) v.getTag();
                        vh.tree_image.setVisibility(View.GONE);
                        vh.tree_image_pasue.setVisibility(View.VISIBLE);

                        // A tap on the row last loaded while it is paused calls play() to resume it.
                        // Any other tap starts a new stream for this row.
                        if (prePersion.equals(vh.persion) && !player.isPlaying()) {
                            player.play();
                        } else {
                            prePersion = vh.persion;
                            // If another stream is playing, that row's icons are reset through
                            // prevh and the player is stopped before the new stream is loaded.
                            if (player.isPlaying()) {
                                prevh.tree_image.setVisibility(View.VISIBLE);
                                prevh.tree_image_pasue.setVisibility(View.GONE);
                                player.stop();
                            }

                            prevh = vh;
                            playingNode = n;
                            // The stream URL is the configured study file base with the node's
                            // value appended.
                            final String audioUrl = CommonUrl
                                    .getStudyFileUrl(con.getApplicationContext())
                                    + n.getValue();
                            // load the stream on a separate thread
                            try {
                                final ProgressDialog programDialog = new ProgressDialog(
                                        con);
                                programDialog.setMessage("正在缓冲中……");
                                programDialog.setCanceledOnTouchOutside(false);
                                programDialog.setCancelable(true);
                                programDialog.show();
                                player = PlayerManage.getInstance(null);

                                // playUrl runs off the UI thread so buffering does not block the
                                // list. The dialog is dismissed both when it returns and when the
                                // player reports prepared.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.playUrl(audioUrl);
                                        programDialog.dismiss();
                                    }
                                }).start();
                                // On completion the player stops, prePersion is cleared so the
                                // next tap reloads the stream, and the row shows its play icon
                                // again.
                                player.setOnCompletion(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer arg0) {
                                        player.stop();
                                        prePersion = "";
                                        vh.tree_image.setVisibility(View.VISIBLE);
                                        vh.tree_image_pasue
                                                .setVisibility(View.GONE);
                                    }
                                });
                                // Playback starts from the prepared callback.
                                player.setOnPrepared(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        programDialog.dismiss();
                                        mp.start();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } else {
                h.delete_image.setVisibility(View.GONE);
                h.tree_image.setVisibility(View.GONE);
                h.tree_image_pasue.setVisibility(View.GONE);
            }
            // Indents each row by depth: a level 2 node gets 70 px of left padding.
            convertView.setPadding(35 * n.getLevel(), 3, 3, 3);

        }

        return convertView;
    }

    /**
     * Confirms with a dialog. Only the positive button sends the request; the negative button just
     * closes it.
     */
    protected void deleteLib(final int position) {
        new AlertDialog.Builder(con).setTitle("删除录音")
                .setMessage("你确认要删除题库的录音文件")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sentDeleteQuery(position);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    private void sentDeleteQuery(final int position) {
        // The node is read before the request is sent, so the callback removes that same object
        // even if alls is refiltered while the request is pending.
        final Node removed = alls.get(position);
        String url = CommonUrl.getStudyBaseUrl(con.getApplicationContext())
                + "/ListeningAction.a?deleteListenFileById";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("writeIds", Delid);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(con.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // Only a 200 status is parsed. A body whose code is "01" counts as
                        // success, any other code shows a failure toast, and unparsable JSON shows
                        // a parse-error toast.
                        if (200 == info.statusCode) {
                            try {
                                JSONObject json = new JSONObject(info.result);
                                if ("01".equals(json.getString("code"))) {
                                    Toast.makeText(con.getApplicationContext(),
                                            "删除成功", Toast.LENGTH_SHORT).show();
                                    // The row is removed from the visible list and the same
                                    // node from the cache.
                                    alls.remove(removed);
                                    allsCache.remove(removed);
                                    oThis.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(con.getApplicationContext(), "删除失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(con.getApplicationContext(),
                                        "json解析异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Views of one row plus persion, the row's position as a string, which is set on each bind.
     */
    public class ViewHolder {
        CheckBox chbSelect;
        ImageView ivIcon;
        ImageView ivExEc;
        TextView tvText;
        TextView tree_image;
        public ImageView delete_image;
        TextView tree_image_pasue;
        String persion;
        RelativeLayout listviewTreelayout;
    }
}
