/*
 * RecyclerView adapter for error-book entries. Each row shows an equation, with the * and \div
 * markers shown as × and ÷, the number of times it was answered wrong, and a checkbox. A click on
 * the checkbox or on the surrounding frame goes to the listener from setClickListener with the row
 * position and the clicked view's id, so the caller can tell the two apart. On each bind the
 * checkbox is reset from the bean's isSelected, so a tick lasts only if the caller updates the
 * bean.
 */
package com.briverix.reading.activity.arithmetic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.bean.ErrorsBookBean;
import com.briverix.reading.myInterface.OnItemClickListener;

import java.util.List;

public class ErrorsBookAdapter extends RecyclerView.Adapter<ErrorsBookAdapter.ViewHolder>{
	 private List<ErrorsBookBean> bookBeanList;
	 /**
	  * Must be set before the first click, since both row listeners call it without a check.
	  */
	 private OnItemClickListener clickListener;
	 private LayoutInflater inflater;
	 
	 public ErrorsBookAdapter(List<ErrorsBookBean> bookBeanList,Context context) {
		 this.bookBeanList = bookBeanList;
		 inflater = LayoutInflater.from(context);
	 }
	
	 public void setClickListener(OnItemClickListener clickListener) {
	     this.clickListener = clickListener;
	 }
	 
	 @Override
	 public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 View view = inflater.inflate(R.layout.errors_book_item, parent, false);
		 ViewHolder holder = new ViewHolder(view);
		 return holder;
	 }
	
	 @Override
	 public void onBindViewHolder(ViewHolder holder, int position) {
		 ErrorsBookBean bookBean = bookBeanList.get(position);
		 // "3*4" becomes "3×4", and "8\div2" becomes "8÷2"; the literal "\\div" matches a
		 // backslash followed by div.
		 holder.errorsBookCheckbox.setText(bookBean.getEquation().replace("*", "×").replace("\\div", "÷"));
		 holder.errorsBookErrorNumTxt.setText("错误"+bookBean.getNumber()+"次");
		 // Both branches are needed because a recycled holder keeps the previous row's checked
		 // state.
		 if(bookBean.isSelected()){
			 holder.errorsBookCheckbox.setChecked(true);
	  	 }else{
	  		 holder.errorsBookCheckbox.setChecked(false);
	  	 }
	 }
	
	 @Override
	 public int getItemCount() {
		 // A null list shows no rows.
		 return null==bookBeanList?0:bookBeanList.size();
	 }
	
	 public class ViewHolder extends RecyclerView.ViewHolder{
		 private CheckBox errorsBookCheckbox;
		 private TextView errorsBookErrorNumTxt;
		 private FrameLayout errorsBookFramelayout;
		 
		 public ViewHolder(View view){
			 super(view);
			 errorsBookCheckbox = (CheckBox)view.findViewById(R.id.errors_book_checkbox);
			 errorsBookCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getLayoutPosition is the row's place in the current layout, taken at click
					// time rather than at bind time.
					clickListener.onItemClick(view, getLayoutPosition(),view.getId());
				}
			});
			 errorsBookErrorNumTxt = (TextView)view.findViewById(R.id.errors_book_error_num_txt);
			 errorsBookFramelayout = (FrameLayout)view.findViewById(R.id.errors_book_framelayout);
			 errorsBookFramelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same callback as the checkbox; only the view id passed on differs.
					clickListener.onItemClick(view, getLayoutPosition(),view.getId());
				}
			});
		 }
	 }

}
