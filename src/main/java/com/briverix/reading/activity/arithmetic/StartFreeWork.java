/*
 * Runs a timed free-practice arithmetic session over a list of questions passed in the starting
 * intent, one question at a time. The question list, a 1-based question number and a 0-based list
 * position are shared by the navigation handlers, which store the typed answer and a 0 or 1 score
 * on the current question before moving. An on-screen keypad edits the answer field. Submitting
 * scores the last question, saves every question through ArithmeticManager and, once the
 * confirmation dialog is pressed or cancelled, hands the list to StuCompleted and closes this
 * screen.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.bean.Arithmetic;
import com.briverix.reading.db.ArithmeticManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StartFreeWork extends Activity implements View.OnClickListener{

	private Context context = this;
	/**
	 * 前进，后退按钮
	 */
	private Button button_previous,button_math,button_submit;
	/**
	 * 题数
	 */
	private TextView count_arith_txt;
	/**
	 * 算式标题
	 */
	private TextView math_title_txt,math_clear;
	/**
	 * 回答问题
	 */
	private EditText math_answer_et;

	/**
	 * 练习名称
	 */
	private TextView stu_arith_txt;
	
	/**
	 * Practice title from the "worktitle" extra; shown in the header, stamped on each question
	 * answered through next or submit, and passed on to StuCompleted.
	 */
	private String name;
	private String id;
	
	/**
	 * 当前算术题的题数
	 */
	private Integer index = 1;
	/**
	 * 当前算术题在下标为：dataIndex的数据在dataList的位置
	 */
	private Integer dataIndex = 0;
	/**
	 * 算术题的计数
	 */
	private Integer dataSize = 0;
		
	/**
	 * 返回
	 */
	private ImageView button_back;
	/**
	 * 数字键盘
	 */
	private Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn_div,btn_point;
	/**
	 * 计时
	 */
	private Chronometer math_chr;
	
	/**
	 * Questions received under the "dataList" extra; each step writes the typed answer and score
	 * back into these objects, and the same objects are saved and forwarded on submit. The list
	 * position dataIndex moves together with index and stays one below it, e.g. question 3 of 5
	 * sits at position 2.
	 */
	private List<Arithmetic> data;
	/**
	 * 处理改变练习按钮，输入内容，题数变化情况
	 * 
	 */
	public void changeQuestion() {
		
		// On the last question only submit is offered, otherwise only next; previous is hidden
		// either way. The list must hold at least one question, since data.get(dataIndex) throws
		// on an empty list. With 5 questions the first call shows "1/5" and the next button.
		if(index.equals(dataSize)){
			//左右前进和后退按钮控制
			button_submit.setVisibility(View.VISIBLE);
			button_math.setVisibility(View.GONE);
			button_previous.setVisibility(View.GONE);
		}else{
			button_submit.setVisibility(View.GONE);
			button_math.setVisibility(View.VISIBLE);
			button_previous.setVisibility(View.GONE);
		}
		// 当前进行到了 dataIndex项
		Arithmetic m = data.get(dataIndex);
		math_title_txt.setText(m.getSuanshi());
		count_arith_txt.setText(index + "/" + dataSize);
		// Starts the first question with an empty field rather than a stored answer.
		math_answer_et.setText("");
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stu_startwork_layout);
		// Views must be bound before initData fills them; init also starts the timer.
		init();
		
		name = getIntent().getExtras().getString("worktitle");
		// The extra is cast to ArrayList, so the sender must put an ArrayList of Arithmetic under
		// "dataList".
		data = (ArrayList<Arithmetic>) getIntent().getSerializableExtra("dataList"); 
		initData();

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartFreeWork.this.finish();
			}
		});
		
		math_clear.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn_div.setOnClickListener(this);
		btn_point.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		stu_arith_txt.setText(name);

		dataSize = data.size();
		changeQuestion();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		button_back = (ImageView) findViewById(R.id.button_back);
		stu_arith_txt = (TextView) findViewById(R.id.stu_arith_txt);
		button_math = (Button) findViewById(R.id.button_math);
		button_submit = (Button) findViewById(R.id.button_submit);
		count_arith_txt = (TextView) findViewById(R.id.count_arith_txt);
		math_title_txt = (TextView) findViewById(R.id.math_title_txt);
		math_answer_et = (EditText) findViewById(R.id.math_answer_et);
		button_previous = (Button) findViewById(R.id.button_previous);
		math_clear = (TextView) findViewById(R.id.math_clear);
		math_chr = (Chronometer) findViewById(R.id.math_chr);
		// Sets the chronometer base to the current elapsed time so the shown time counts from the
		// opening of this screen.
		math_chr.setBase(SystemClock.elapsedRealtime());
		math_chr.start();
		
		btn0 = (Button) findViewById(R.id.btn0);
		btn0.setText("0");
		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setText("1");
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setText("2");
		btn3 = (Button) findViewById(R.id.btn3);
		btn3.setText("3");
		btn4 = (Button) findViewById(R.id.btn4);
		btn4.setText("4");
		btn5 = (Button) findViewById(R.id.btn5);
		btn5.setText("5");
		btn6 = (Button) findViewById(R.id.btn6);
		btn6.setText("6");
		btn7 = (Button) findViewById(R.id.btn7);
		btn7.setText("7");
		btn8 = (Button) findViewById(R.id.btn8);
		btn8.setText("8");
		btn9 = (Button) findViewById(R.id.btn9);
		btn9.setText("9");
		btn_div = (Button) findViewById(R.id.btn_div);
		// Labeled as a backspace key; onClick removes the last character when it is pressed.
		btn_div.setText("←");
		btn_point = (Button) findViewById(R.id.btn_point);
		btn_point.setText(".");
	}

	public void SubmitonClick(View v){
		// An empty answer is refused with a toast and nothing is saved; otherwise the last
		// question is scored the same way as in NextClick.
		String answer = math_answer_et.getText().toString();
		if("".equals(answer)){
			Toast.makeText(context, "请输入答案", Toast.LENGTH_SHORT).show();
			return;
		}
		Arithmetic a = data.get(this.dataIndex);
		a.setInputAnswer(answer);
		a.setFreeWorkName(name);
		// Scoring is an exact string match against the stored answer, so typed "12" scores 1 for
		// the answer "12" but "12.0" scores 0.
		if(a.getAnswer().equals(answer)){
			a.setScore(1);
		}else{
			a.setScore(0);
		}
		math_chr.getText().toString();
		math_chr.stop();
		ProgressDialog pg =new ProgressDialog(StartFreeWork.this);
		pg.setMessage("正在保存数据……");
		pg.setCanceledOnTouchOutside(false);
		pg.setCancelable(true);
		pg.show();
		// 保存
		for (Arithmetic arithmetic : data) {
			// Saves each question in list order; when the call returns 0 the same question is
			// saved once more, and that second result is not checked.
			Long success = ArithmeticManager.getInstance(context).saveFreeArithmetic(arithmetic);
			if(success==0){
				ArithmeticManager.getInstance(context).saveFreeArithmetic(arithmetic);
			}
		}
		pg.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Cancelling the dialog, e.g. with the back key, opens the same StuCompleted screen as the
		// button, so the result screen follows either way.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(StartFreeWork.this,StuCompleted.class);
				// The whole list with answers and scores goes as "result"; "free" is sent as an
				// empty string.
				intent.putExtra("result", (Serializable)data);
				intent.putExtra("worktitle", name);
				intent.putExtra("free", "");
				startActivity(intent);
				StartFreeWork.this.finish();
			}
		});
		builder.setIcon(R.mipmap.btn_check_buttonless_on).setTitle("保存成功")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(StartFreeWork.this,StuCompleted.class);
				intent.putExtra("result", (Serializable)data);
				intent.putExtra("worktitle", name);
				intent.putExtra("free", "");
				startActivity(intent);
				StartFreeWork.this.finish();
			}
		}).show();
	}
	/**
	 * 左向后退
	 * @param v
	 */
	public void PreviousClick(View v) {
		// Unlike NextClick, an empty answer is accepted and stored here, and the free-work name is
		// not set.
		String answer = math_answer_et.getText().toString();
		Arithmetic a = data.get(this.dataIndex);
		a.setInputAnswer(answer);
		if(a.getAnswer().equals(answer)){
			a.setScore(1);
		}else{
			a.setScore(0);
		}
		// Both counters step back together, and the field is refilled with the answer stored
		// earlier for that question. When the count reaches 1 the previous button is hidden, so
		// the user cannot step below position 0 through it.
		dataIndex--;
		// 当前进行到了 index项
		Arithmetic m = data.get(dataIndex);
		math_title_txt.setText(m.getSuanshi());
		count_arith_txt.setText(--index + "/" + data.size());
		math_answer_et.setText(m.getInputAnswer());
		
		if (index == 1) {
			button_submit.setVisibility(View.GONE);
			button_math.setVisibility(View.VISIBLE);
			button_previous.setVisibility(View.GONE);
		}else{
			button_submit.setVisibility(View.GONE);
			button_math.setVisibility(View.VISIBLE);
			button_previous.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 右向前进
	 * @param v
	 */
	public void NextClick(View v) {
		String answer = math_answer_et.getText().toString();
		if(answer.equals("")){
			Toast.makeText(context, "请输入答案", Toast.LENGTH_SHORT).show();
			return;
		}
		Arithmetic a = data.get(this.dataIndex);
		a.setInputAnswer(answer);
		a.setFreeWorkName(name);
		if(a.getAnswer().equals(answer)){
			a.setScore(1);
		}else{
			a.setScore(0);
		}
		// Moves forward and shows whatever answer was stored for the next question, which is
		// earlier input if the user came back to it. Example with 5 questions: from "4/5" it shows
		// "5/5", swaps next for submit and keeps previous visible.
		dataIndex++;
		// 当前进行到了 index项
		Arithmetic m = data.get(dataIndex);
		math_title_txt.setText(m.getSuanshi());
		count_arith_txt.setText(++index + "/" + dataSize);
		math_answer_et.setText(m.getInputAnswer());

		if (index.equals(dataSize)) {
			button_submit.setVisibility(View.VISIBLE);
			button_math.setVisibility(View.GONE);
			button_previous.setVisibility(View.VISIBLE);
		}else{
			button_submit.setVisibility(View.GONE);
			button_math.setVisibility(View.VISIBLE);
			button_previous.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Digit keys append their own label, so the keypad text set in init decides what is typed;
		// the point key appends "." without checking for an existing point.
		switch (v.getId()) {
		case R.id.btn0:
			math_answer_et.setText(math_answer_et.getText() + btn0.getText().toString());
			break;
		case R.id.btn1:
			math_answer_et.setText(math_answer_et.getText() + btn1.getText().toString());
			break;
		case R.id.btn2:
			math_answer_et.setText(math_answer_et.getText() + btn2.getText().toString());
			break;
		case R.id.btn3:
			math_answer_et.setText(math_answer_et.getText() + btn3.getText().toString());
			break;
		case R.id.btn4:
			math_answer_et.setText(math_answer_et.getText() + btn4.getText().toString());
			break;
		case R.id.btn5:
			math_answer_et.setText(math_answer_et.getText() + btn5.getText().toString());
			break;
		case R.id.btn6:
			math_answer_et.setText(math_answer_et.getText() + btn6.getText().toString());
			break;
		case R.id.btn7:
			math_answer_et.setText(math_answer_et.getText() + btn7.getText().toString());
			break;
		case R.id.btn8:
			math_answer_et.setText(math_answer_et.getText() + btn8.getText().toString());
			break;
		case R.id.btn9:
			math_answer_et.setText(math_answer_et.getText() + btn9.getText().toString());
			break;
		case R.id.math_clear:
			math_answer_et.setText("");
			break;
		case R.id.btn_point:
			math_answer_et.setText(math_answer_et.getText() + ".");
			break;
		case R.id.btn_div:
			// Backspace drops the last character; an empty field is left as is, which avoids
			// calling substring(0, -1).
			String content = math_answer_et.getText().toString();
			int length = content.length();
			if (length > 0) {
				math_answer_et.setText(content.substring(0, length - 1));
			}
			break;
		}
	}
	
}
