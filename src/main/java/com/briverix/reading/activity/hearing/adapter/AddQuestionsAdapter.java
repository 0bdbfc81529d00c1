/*
 * Binds a list of question beans to editable rows, and each row holds its own nested list of
 * options. Binding numbers each row from 1 and writes that number back into the bean. It also
 * labels the row by its type code and points the bean at the row's title EditText. A text watcher
 * then copies each title edit back into the bean at the row's layout position. Each row owns a
 * QuestionsOptionAdapter, which gets the question's type code and option list before it is
 * attached to the inner RecyclerView.
 */
package com.briverix.reading.activity.hearing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.hearing.bean.AddQuestionsBean;
import com.briverix.reading.activity.hearing.bean.OptionsBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AddQuestionsAdapter extends  RecyclerView.Adapter<AddQuestionsAdapter.ViewHolder>  {

    /**
     * Stored by reference. The watchers and click handlers index into it by layout position, so
     * its order must match the rows on screen.
     */
    private List<AddQuestionsBean> addQuestionsBeans;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the add-blank and delete clicks. It is called with no null check, so a listener
     * must be supplied before those controls are tapped.
     */
    private OnItemClickListener clickListener;

    public AddQuestionsAdapter(List<AddQuestionsBean> addQuestionsBeans, Context context, OnItemClickListener onItemClickListener) {
        this.addQuestionsBeans = addQuestionsBeans;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener=onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.hearing_add_questions_item, parent, false);
        AddQuestionsAdapter.ViewHolder viewHolder = new AddQuestionsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AddQuestionsBean addQuestionsBean = addQuestionsBeans.get(position);
        // The display number is 1-based and is also saved into the bean, so stored numbers follow
        // the current order. For example, position 2 shows and stores 3.
        holder.hearingQuestionIndexTxt.setText((position+1)+"、");
        addQuestionsBean.setQueNum(""+(position+1));
        // Each of the three type codes sets its own label. Any other code leaves the label view
        // with whatever text it last had.
        if (addQuestionsBean.getQueType()==9950020){
            holder.hearingQuestionTypeTxt.setText("(多选)");
        }else if (addQuestionsBean.getQueType()==9950010){
            holder.hearingQuestionTypeTxt.setText("(单选)");
        }else if (addQuestionsBean.getQueType()==9950030){
            holder.hearingQuestionTypeTxt.setText("(填空)");
        }
        // A null EditText reference marks a bean that was never bound, so its title field is
        // cleared; otherwise the saved content is restored. setText fires the watcher below, which
        // writes that text back into the bean.
        if(addQuestionsBean.getEditText()==null){
            holder.hearingQuestionTitleEdit.setText("");
            addQuestionsBean.setEditText(holder.hearingQuestionTitleEdit);
        } else{
            holder.hearingQuestionTitleEdit.setText(addQuestionsBean.getQueContent());
            addQuestionsBean.setEditText(holder.hearingQuestionTitleEdit);
        }
        // The type and list are set before setAdapter, because option holders read the type when
        // they are created.
        holder.optionAdapter.setPotionType(addQuestionsBean.getQueType());
        holder.optionAdapter.setOptionsBeans(addQuestionsBean.getListenOptions(),context);
        holder.hearingOptionRecyclerview.setAdapter(holder.optionAdapter);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return addQuestionsBeans == null ? 0 : addQuestionsBeans.size();
    }

    /**
     * Each holder creates its own option adapter, so option state such as the remembered radio
     * pick belongs to one question row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView hearingQuestionIndexTxt;
        private TextView hearingQuestionTypeTxt;
        private EditText hearingQuestionTitleEdit;
        private ImageView addEmptyImg;
        private RecyclerView hearingOptionRecyclerview;
        private ImageView addOptionImg;
        private TextView delQuestionTxt;

        //选项适配器
        private QuestionsOptionAdapter optionAdapter = new QuestionsOptionAdapter();

        public ViewHolder(View view) {
            super(view);
            hearingQuestionIndexTxt = (TextView) view.findViewById(R.id.hearing_question_index_txt);
            hearingQuestionTypeTxt=(TextView ) view.findViewById(R.id.hearing_question_type_txt);
            hearingQuestionTitleEdit=(EditText) view.findViewById(R.id.hearing_question_title_edit);

            hearingQuestionTitleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // getLayoutPosition ties the edit to the bean this row shows now, not the one
                    // it was created for.
                    addQuestionsBeans.get(getLayoutPosition()).setQueContent(s+"");

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addEmptyImg=(ImageView)view.findViewById(R.id.hearing_question_add_empty_img);
            addEmptyImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view,getLayoutPosition(),view.getId());
                }
            });
            hearingOptionRecyclerview=(RecyclerView)view.findViewById(R.id.hearing_option_recyclerview);
            addOptionImg=(ImageView)view.findViewById(R.id.hearing_add_option_img);
            addOptionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null option list is created, stored in the bean and handed to the option
                    // adapter, so both refer to the same list.
                    List<OptionsBean> optionsBeans=addQuestionsBeans.get(getLayoutPosition()).getListenOptions();
                    if(optionsBeans==null){
                        optionsBeans=new ArrayList<OptionsBean>();
                        addQuestionsBeans.get(getLayoutPosition()).setListenOptions(optionsBeans);
                        optionAdapter.setOptionsBeans(optionsBeans,context);
                    }
                    // Appends an empty option and notifies only the new last index. For example,
                    // two options become three and index 2 is inserted.
                    optionsBeans.add(new OptionsBean());
                    optionAdapter.setPotionType(addQuestionsBeans.get(getLayoutPosition()).getQueType());
                    optionAdapter.notifyItemInserted(optionsBeans.size() - 1);
                }
            });
            delQuestionTxt=(TextView)view.findViewById(R.id.hearing_del_question_txt);
            delQuestionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion is left to the listener, which gets the row position and this
                    // view's id.
                    clickListener.onItemClick(view,getLayoutPosition(),view.getId());
                }
            });
        }
    }
}
