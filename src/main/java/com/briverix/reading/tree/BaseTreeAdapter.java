/*
 * Builds the rows from the beans in three passes: each bean is read into a Node by reflection,
 * every node is linked to the nodes whose pId equals its id, and each root's subtree is walked
 * depth first into mAllNodes, which sets its expansion and icon. filterVisible then copies into
 * mNodes the nodes whose ancestors are all expanded. getCount, getItem, getView and the tap
 * handler all index mNodes, so any change to expansion must be followed by filterVisible and
 * notifyDataSetChanged.
 */
package com.briverix.reading.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.briverix.reading.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A collapsible tree in a ListView. The beans' fields marked TreeNodeId, TreeNodePid and
 * TreeNodeLabel give each node; nodes down to defaultExpandLevel start expanded. A tap on a row
 * expands or collapses it, then tells the OnTreeNodeClickListener. Subclasses make the row views.
 */
public abstract class BaseTreeAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** Every node, each parent before its children. */
    protected List<Node> mAllNodes = new ArrayList<Node>();
    /** The rows shown: the nodes whose ancestors are all expanded. */
    protected List<Node> mNodes = new ArrayList<Node>();
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * Replaces any item click listener the ListView had; the adapter itself is not attached to
     * mTree here.
     */
    public BaseTreeAdapter(ListView mTree, Context context, List<T> datas,
                           int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<Node> nodes = new ArrayList<Node>();
        for (T data : datas) {
            nodes.add(toNode(data));
        }
        // A node whose pId matches no id keeps a null parent and so becomes a root at level 0.
        for (Node node : nodes) {
            for (Node other : nodes) {
                if (other.getpId() == node.getId()) {
                    other.setParent(node);
                    node.getChildren().add(other);
                }
            }
        }
        // Roots are taken in input order and each subtree depth first, so in mAllNodes each parent
        // comes right before its descendants.
        for (Node node : nodes) {
            if (node.isRoot()) {
                addSubtree(node, defaultExpandLevel);
            }
        }
        filterVisible();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                // Leaves are not toggled but are still reported to the listener.
                if (!node.isLeaf()) {
                    node.setExpand(!node.isExpand());
                    // setIcon reads isExpand, so it must come after the toggle.
                    setIcon(node);
                    // Hidden descendants keep their own expanded flags, so expanding a node again
                    // brings back its subtree as it was.
                    filterVisible();
                    notifyDataSetChanged();
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    /**
     * Looks only at fields declared on the bean's own class; an absent annotation leaves id or pId
     * at 0 and the label null. getInt throws IllegalArgumentException unless the id fields are int
     * or a narrower primitive.
     */
    private Node toNode(T data) throws IllegalAccessException {
        int id = 0;
        int pId = 0;
        String label = null;
        for (Field field : data.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getAnnotation(TreeNodeId.class) != null) {
                id = field.getInt(data);
            } else if (field.getAnnotation(TreeNodePid.class) != null) {
                pId = field.getInt(data);
            } else if (field.getAnnotation(TreeNodeLabel.class) != null) {
                label = (String) field.get(data);
            }
        }
        return new Node(id, pId, label);
    }

    private void addSubtree(Node node, int defaultExpandLevel) {
        mAllNodes.add(node);
        // With defaultExpandLevel 1, roots (level 0) start expanded and their children (level 1)
        // start collapsed, so the first rows are the roots and their children.
        node.setExpand(node.getLevel() < defaultExpandLevel);
        setIcon(node);
        for (Node child : node.getChildren()) {
            addSubtree(child, defaultExpandLevel);
        }
    }

    private void setIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpand() ? R.mipmap.ic_tree_expand : R.mipmap.ic_tree_merge);
        }
    }

    private void filterVisible() {
        mNodes.clear();
        for (Node node : mAllNodes) {
            if (node.isVisible()) {
                mNodes.add(node);
            }
        }
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, so they shift as nodes expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // each level indents the row by 30 px
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView,
                                        ViewGroup parent);
}
