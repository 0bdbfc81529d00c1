/*
 * Binds a list of ReportPersonBean records to a RecyclerView, one report_person_item row per
 * record, showing the student name and the report reason. The adapter keeps the caller's list
 * reference rather than a copy, so later changes to that list appear only after the caller
 * notifies the adapter.
 */
package com.briverix.reading.activity.practice.tea.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.tea.report.bean.ReportPersonBean;

import java.util.List;

public class ReportPersonAdapter extends RecyclerView.Adapter<ReportPersonAdapter.ViewHolder>{

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never called.
     */
    private List<ReportPersonBean> personBeans;
    private LayoutInflater inflater;

    public ReportPersonAdapter(List<ReportPersonBean> personBeans, Context context){
        this.personBeans = personBeans;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.report_person_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReportPersonBean personBean = personBeans.get(position);
        holder.reasonTxt.setText(personBean.getInformReason());
        holder.nameTxt.setText(personBean.getInformStuName());
    }

    @Override
    public int getItemCount() {
        return personBeans == null ? 0 : personBeans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private TextView reasonTxt;
        private TextView nameTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so each bind only sets text.
            nameTxt = (TextView) itemView.findViewById(R.id.report_members_txt);
            reasonTxt = (TextView) itemView.findViewById(R.id.report_reason_txt);
        }
    }

}
