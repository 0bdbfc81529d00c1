/*
 * Feeds a RecyclerView with one row per WorkObjectBean, each holding an editable name, a delete
 * image and an add-task label. onCreateViewHolder inflates work_object_item, and the ViewHolder
 * wires both clickable views to the one shared OnItemClickListener. Each click passes the row
 * position and the clicked view's id, so a single callback can tell delete from add-task.
 * onBindViewHolder shows the label only when isGroups is true, with its text chosen by the bean's
 * addTask flag. The code expects isGroups(...) to be called before rows are bound, and
 * setOnclickListener before any row is clicked.
 */
package com.briverix.reading.activity.practice.tea.make.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.make.bean.WorkObjectBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class WorkObjectAdapter extends RecyclerView.Adapter<WorkObjectAdapter.ViewHolder> {
    private List<WorkObjectBean> workObjectBeans;
    private LayoutInflater inflater;
    /**
     * Read on every bind; it decides for all rows at once whether the add-task label appears.
     */
    private Boolean isGroups;
    private OnItemClickListener clickListener;

    public void isGroups(Boolean isGroups) {
        this.isGroups = isGroups;
    }

    public void setOnclickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public WorkObjectAdapter(List<WorkObjectBean> workObjectBeans, Context context) {
        this.workObjectBeans = workObjectBeans;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public WorkObjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's params resolve against it.
        View view = inflater.inflate(R.layout.work_object_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WorkObjectAdapter.ViewHolder holder, int position) {
        WorkObjectBean bean = workObjectBeans.get(position);
        if (isGroups) {
            // A bean that already has a task shows "修改任务" (modify task); otherwise the row shows
            // "添加任务" (add task).
            if (bean.isAddTask()) {
                holder.addTaskTxt.setText("修改任务");
            } else {
                holder.addTaskTxt.setText("添加任务");
            }
            holder.addTaskTxt.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the label takes no space when groups mode is off.
            holder.addTaskTxt.setVisibility(View.GONE);
        }
        // The name is reset on every bind, so text left in a recycled EditText is replaced by this
        // bean's stored name.
        holder.nameEdit.setText(bean.getName());
    }

    @Override
    public int getItemCount() {
        return workObjectBeans == null ? 0 : workObjectBeans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private EditText nameEdit;
        private ImageView delImg;
        private TextView addTaskTxt;

        public ViewHolder(View view) {
            super(view);
            nameEdit = (EditText) view.findViewById(R.id.name_item_edit);
            delImg = (ImageView) view.findViewById(R.id.del_item_img);
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the index reflects where the row
                    // is now, not where it was bound. v.getId() lets the listener tell this delete
                    // click apart from an add-task click.
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });
            addTaskTxt = (TextView) view.findViewById(R.id.add_task_item_txt);
            addTaskTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getLayoutPosition(), v.getId());
                }
            });
        }
    }
}
