/*
 * Renders the options of one question as rows whose layout depends on the question's type code.
 * One code gets a checkbox layout, one a radio layout, and one a text layout with a bracketed
 * index; any other code also gets the radio layout. Callers must set the type and the list (which
 * also supplies the inflater) before the adapter is attached, since the holder constructor reads
 * the type to find its views. Check changes and text edits are written straight into the
 * OptionsBean at the row's layout position. For radio rows the adapter remembers the last picked
 * row, so picking another clears it.
 */
package com.briverix.reading.activity.hearing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.hearing.bean.OptionsBean;
import com.briverix.reading.config.CommonUtil;

import java.util.List;

public class QuestionsOptionAdapter extends RecyclerView.Adapter<QuestionsOptionAdapter.ViewHolder> {

    private List<OptionsBean> optionsBeans;
    private LayoutInflater inflater;

    /**
     * Read both when inflating and when building a holder, so holders that already exist stay
     * wired for the type they were built with.
     */
    private int optionType;
    /**
     * Row of the last radio option picked, or -1 when none is.
     */
    private int prePosition=-1;
    /**
     * The CheckBox of that row, unchecked directly when another row is picked.
     */
    private View preButtonView;

    /**
     * Also creates the inflater, so this must run before the first onCreateViewHolder.
     */
    public void setOptionsBeans(List<OptionsBean> optionsBeans, Context context) {
        this.optionsBeans = optionsBeans;
        this.inflater = LayoutInflater.from(context);
    }

    public void setPotionType(int potionType) {
        this.optionType = potionType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (optionType==9950020){
            view = inflater.inflate(R.layout.hearing_checkbox_item, parent, false);
        }else if (optionType==9950010){
            view = inflater.inflate(R.layout.hearing_radio_item, parent, false);
        }else if (optionType==9950030){
            view = inflater.inflate(R.layout.hearing_text_item, parent, false);
        }else {
            view = inflater.inflate(R.layout.hearing_radio_item, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OptionsBean optionsBean = optionsBeans.get(position);
        // Stores the 1-based number. For example, position 0 stores "1".
        optionsBean.setQueNum(""+(position+1));
        // Checkbox and radio rows restore the checked flag and take a letter label from the
        // position. Text rows show "[ 3 ]" for position 2.
        if (optionType==9950020){
            holder.checkBox.setChecked(optionsBean.isChecked());
            holder.checkBox.setText(CommonUtil.getLetterByNumber(position)+"、");
        }else if (optionType==9950010){
            holder.checkBox.setChecked(optionsBean.isChecked());
            holder.checkBox.setText(CommonUtil.getLetterByNumber(position)+"、");
        }else if (optionType==9950030){
            holder.textIndexTxt.setText("[ "+(position+1)+" ]");
        }
        // Uses the same never-bound marker as the question rows. A null EditText reference clears
        // the field, otherwise the saved option text is restored, and the bean then points at this
        // row's field.
        if(optionsBean.getEditText()==null){
            holder.questionTitleEdit.setText("");
            optionsBean.setEditText(holder.questionTitleEdit);
        }else{
            holder.questionTitleEdit.setText(optionsBean.getQueOption());
            optionsBean.setEditText(holder.questionTitleEdit);
        }
    }


    @Override
    public int getItemCount() {
        return optionsBeans == null ? 0 : optionsBeans.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView textIndexTxt;
        private ImageView delOptionImg;
        private EditText questionTitleEdit;

        public ViewHolder(View view) {
            super(view);
            // Only the lookups and listeners for the current type are set up. In a text row
            // checkBox stays null, and in checkbox and radio rows textIndexTxt does.
            if (optionType==9950020){
                checkBox = (CheckBox) view.findViewById(R.id.hearing_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Fires on user taps and also on setChecked during binding. It stores the
                        // state twice, as a flag and as "1" or "0".
                        optionsBeans.get(getLayoutPosition()).setChecked(isChecked);
                        optionsBeans.get(getLayoutPosition()).setQueOptionOk(isChecked?"1":"0");
                    }
                });
            }else if (optionType==9950010){
                checkBox = (CheckBox) view.findViewById(R.id.hearing_radio);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox ch=(CheckBox)v;
                        System.out.println("CheckBox------"+ch.isChecked());
                            // single choice: clear the previously selected option
                            if (prePosition != -1&&prePosition!=getLayoutPosition()) {
                                // Clears both the bean and the old CheckBox view, so single choice
                                // holds on screen without a rebind.
                                optionsBeans.get(prePosition).setQueOptionOk("0");
                                optionsBeans.get(prePosition).setChecked(false);
                                ((CheckBox)preButtonView).setChecked(false);
                            }
                            // The click has already toggled the box, so tapping the picked option
                            // again unchecks it and stores "0".
                            optionsBeans.get(getLayoutPosition()).setQueOptionOk(ch.isChecked()?"1":"0");
                            optionsBeans.get(getLayoutPosition()).setChecked(ch.isChecked());
                            // This row becomes the remembered one even when it was just unchecked.
                            preButtonView=v;
                            prePosition=getLayoutPosition();

                    }
                });

            }else if (optionType==9950030){
                textIndexTxt = (TextView) view.findViewById(R.id.hearing_index_txt);
            }
            questionTitleEdit = (EditText) view.findViewById(R.id.hearing_edit);
            questionTitleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke replaces the option text in the bean at the current layout
                    // position.
                    optionsBeans.get(getLayoutPosition()).setQueOption(s+"");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            delOptionImg = (ImageView) view.findViewById(R.id.hearing_del_img);
            delOptionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Updates the remembered pick before removal. Deleting the picked row forgets
                    // it, and deleting an earlier row shifts it: a pick at 3 with row 1 deleted
                    // becomes 2.
                    if (getLayoutPosition() == prePosition) {
                        prePosition = -1;
                        preButtonView = null;
                    } else if (getLayoutPosition() < prePosition) {
                        prePosition--;
                    }
                    optionsBeans.remove(getLayoutPosition());
                    notifyItemRemoved(getLayoutPosition());
                    // getItemCount now counts the shorter list. Rebinding from the removed index
                    // onward renumbers the later rows and their letters.
                    notifyItemRangeChanged(getLayoutPosition(),getItemCount());
                }
            });
        }
    }

}
