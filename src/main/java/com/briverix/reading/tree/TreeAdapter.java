/*
 * Supplies each tree row's view for BaseTreeAdapter. It inflates tree_list_item once per recycled
 * row and keeps the icon and label views in a holder stored as the view's tag, then fills them
 * from the node.
 */
package com.briverix.reading.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;

import java.util.List;

public class TreeAdapter<T> extends BaseTreeAdapter<T>
{

    public TreeAdapter(ListView mTree, Context context, List<T> datas,
                       int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException
    {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
                               ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A null convertView means no row is being recycled, so the layout is inflated and its
        // children looked up once; later calls reuse the holder from the tag instead.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.tree_list_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // -1 means the node has no icon
        if (node.getIcon() == -1)
        {
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not
            // a row shows an icon.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else
        {
            // Visibility is set again here because a recycled row may have had its icon hidden for
            // an earlier node.
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }
        viewHolder.label.setText(node.getName());

        return convertView;
    }

    private final class ViewHolder
    {
        ImageView icon;
        TextView label;
    }

}
