/*
 * Runs one mental-arithmetic homework session. The question list arrives in the launching Intent,
 * the student types answers on an on-screen keypad, and each answer is compared as exact text with
 * the stored answer. Finishing the list, or reaching the time limit, grades it in markingWork: a
 * full score is posted at once, otherwise the student must redo each wrong question until it is
 * right before the first-pass answers are posted. A post that follows a redo leads into a practice
 * round drawn from the other questions, whose end opens StuCompleted. The fields index, dataIndex,
 * dataSize, data and the two mode flags are shared by every step and are reset together whenever
 * the list is replaced.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.AlerterUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 学生口算作业答题界面
 */
public class StuStartArithmeticWork extends AppCompatActivity implements View.OnClickListener {
    /**
     * Activity reference used as the context for dialogs built inside the listeners and callbacks
     * below.
     */
    private Context context = StuStartArithmeticWork.this;
    private TextView count_arith_txt,//题目计数器
            math_title_txt//题目文本
            ,math_clear,math_error//【清除】【纠错】
            ,math_limit;//答题时长限制

    /**
     * scoreWork holds the grade from markingWork: "100" for a full score, otherwise a percentage
     * string with one decimal place; makeMarking branches on it.
     */
    private String scoreWork,id, limit,
            name;//作业名称
    private EditText math_answer_et;
    /**
     * Chooses the server endpoint in submitWork and whether a successful submit lowers the stored
     * count.
     */
    private boolean isFree;
    private Button button_previous,//上一题
            btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn_point,btn_div;//数字键盘

    /**
     * Set once the wrong questions are reloaded. From then on a wrong answer blocks moving on, the
     * previous button stays hidden, and the final submit posts instead of grading again.
     */
    private boolean isErrorRedo = false;//标记错题重做
    /**
     * Only when this is true is the time-limit tick listener attached in init.
     */
    private boolean isLimit = false;
    /**
     * Marks the practice round; its last submit skips the server and opens StuCompleted.
     */
    private boolean isExtra = false;


    private ImageView button_back;
    private Chronometer math_chr;
    private String chr_time;
    private TextView stu_arith_txt;
    private Button button_math;
    private Button button_submit;
    private List<Arithmetic> data;
    /**
     * index is the 1-based position shown in the counter and dataIndex the 0-based list position;
     * every move changes both, so dataIndex stays index - 1.
     */
    private int index = 1;//题目数
    private int dataIndex = 0;//答案集合index
    /**
     * Size of the list being answered; it is reset whenever data is replaced, and extraWork counts
     * it down as it removes questions.
     */
    private int dataSize = 0;//题目集合大小
    private ArrayList<Arithmetic> errorData;//错题集合
    private ArrayList<Arithmetic> errorAddData;//追加练习题目集合
    /**
     * Parallel comma-joined lists built by markingWork: the n-th entry of answers is the input for
     * the question whose work id is the n-th entry of hiddenAnswers.
     */
    private String answers = "";
    private String hiddenAnswers = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.stu_startwork_layout);
        name = getIntent().getExtras().getString("worktitle", "");
        id = getIntent().getExtras().getString("workid", "");
        limit = getIntent().getExtras().getString("limitTime", "0");
        isFree=getIntent().getBooleanExtra("isFree",false);
        // The cast expects an ArrayList; the later clear, remove and addAll calls change this list
        // in place.
        data = (ArrayList<Arithmetic>) getIntent().getSerializableExtra("data");
        // Any value other than "0" enables the limit; for example, "10" ends the session when the
        // timer reaches 10 minutes.
        isLimit = !("0".equals(limit));
        init();
        initData();
    }

    private void initData() {
        stu_arith_txt.setText(name);
        math_limit.setText(limit);
        // dataSize must be set before changeQuestion, which compares the position with it to
        // decide whether the submit button replaces the next button.
        dataSize=data.size();
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without grading or posting anything.
                finish();
            }
        });
        math_error.setOnClickListener(this);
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
        changeQuestion();
    }

    /**
     * 题目改变
     */
    public void changeQuestion() {
        // On the last question, including a one-question list, submit replaces next. The previous
        // button is hidden in both cases, and only nextClick shows it again.
        if(index==dataSize){
            button_submit.setVisibility(View.VISIBLE);
            button_math.setVisibility(View.GONE);
            button_previous.setVisibility(View.INVISIBLE);
        }else{
            button_submit.setVisibility(View.GONE);
            button_math.setVisibility(View.VISIBLE);
            button_previous.setVisibility(View.INVISIBLE);
        }
        Arithmetic arithmetic = data.get(dataIndex);
        math_title_txt.setText(arithmetic.getSuanshi());

        count_arith_txt.setText(index+"/"+ dataSize);
        // Clears the box so a reloaded list starts with an empty answer.
        math_answer_et.setText("");
    }

    /**
     * 初始化
     */
    private void init() {
        button_back=(ImageView)findViewById(R.id.button_back);
        stu_arith_txt=(TextView)findViewById(R.id.stu_arith_txt);
        button_math=(Button)findViewById(R.id.button_math);
        button_submit=(Button)findViewById(R.id.button_submit);

        count_arith_txt = (TextView) findViewById(R.id.count_arith_txt);
        math_title_txt = (TextView) findViewById(R.id.math_title_txt);
        math_answer_et = (EditText) findViewById(R.id.math_answer_et);//答案输入框
        button_previous = (Button) findViewById(R.id.button_previous);
        math_clear = (TextView) findViewById(R.id.math_clear);
        math_limit=(TextView)findViewById(R.id.math_limit);
        math_error=(TextView)findViewById(R.id.math_error);
        //chronometer計時器
        math_chr=(Chronometer)findViewById(R.id.math_chr);
        // The base is set to now, so the displayed time is the elapsed answering time that
        // markingWork later reads as chr_time.
        math_chr.setBase(SystemClock.elapsedRealtime());
        if(isLimit){
            math_chr.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The timer text has the form minutes:seconds, so the part before the colon is
                    // compared with the limit; with limit "5", the text "05:00" parses to 5 and
                    // matches. markingWork stops the timer, so the grading runs once, using only
                    // the answers already stored on the questions.
                    if(Integer.parseInt((""+chronometer.getText()).split(":")[0])==Integer.parseInt(limit)){
                        //到达限时，批改并结束计时
                        markingWork();
                            makeMarking();
                    }
                }
            });
        }
        math_chr.start();//开始计时
        //数字按键
        btn0= (Button)findViewById(R.id.btn0);
        btn0.setText("0");
        btn1= (Button)findViewById(R.id.btn1);
        btn1.setText("1");
        btn2= (Button)findViewById(R.id.btn2);
        btn2.setText("2");
        btn3= (Button)findViewById(R.id.btn3);
        btn3.setText("3");
        btn4= (Button)findViewById(R.id.btn4);
        btn4.setText("4");
        btn5= (Button)findViewById(R.id.btn5);
        btn5.setText("5");
        btn6= (Button)findViewById(R.id.btn6);
        btn6.setText("6");
        btn7= (Button)findViewById(R.id.btn7);
        btn7.setText("7");
        btn8= (Button)findViewById(R.id.btn8);
        btn8.setText("8");
        btn9= (Button)findViewById(R.id.btn9);
        btn9.setText("9");
        btn_div= (Button)findViewById(R.id.btn_div);
        // This key deletes the last character (see onClick); it does not divide.
        btn_div.setText("←");
        btn_point= (Button)findViewById(R.id.btn_point);
        btn_point.setText(".");
    }


    /**
     * 提交答案
     *
     * @param view
     */
    public void SubmitonClick(View view) {
        String inputAnswer = math_answer_et.getText().toString();
        // An empty box keeps the student on the current question.
        if (TextUtils.isEmpty(inputAnswer)) {
            Toast.makeText(getApplicationContext(), "请输入答案", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The input is stored on the question object itself, where grading and the result
            // screen read it. The comparison below is exact text, so "5.0" against a stored "5"
            // counts as wrong.
            Arithmetic arithmetic = data.get(dataIndex);//学生输入答案设置核心方法
            arithmetic.setInputAnswer(inputAnswer);
            //判断正误
            if (arithmetic.getAnswer().equals(inputAnswer)) {
                arithmetic.setScore(1);
            } else {
                // During redo and practice, a wrong answer is rejected and no score is written, so
                // the student stays until the answer is right.
                if (isErrorRedo) {
                    Toast toast = Toast.makeText(getApplicationContext(), "答案错误", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                arithmetic.setScore(0);
            }

            // The redo of the wrong questions is finished: this posts the answers and time built
            // during the first grading, since markingWork is not called again.
            if (isErrorRedo&&!isExtra) {
                    submitWork("正在提交作业……");
            }else if(isExtra){
                //进入提交成功界面
                Intent intent = new Intent(StuStartArithmeticWork.this, StuCompleted.class);
                // The practice round is finished: results go straight to StuCompleted with no
                // further post, and data now holds the practice questions.
                intent.putExtra("result", (Serializable) data);
                intent.putExtra("errorData", errorData);
                intent.putExtra("worktitle", name);
                intent.putExtra("scoreWork",scoreWork);
                startActivity(intent);
                finish();
            } else {
                    // The first pass is finished: grade it, then either post or start the redo.
                    markingWork();
                    makeMarking();
            }

        }
    }

    /**
     * 本次作业结束标记
     */
    private void makeMarking() {
        System.out.println("scoreWork------"+scoreWork);
        // Only a full score posts straight away; any other score first goes through the redo of
        // the wrong questions.
        if("100".equals(scoreWork)){
            //提交作业
            submitWork("正在提交作业……");
        }else{
            //提示后进入错题重做
            new AlertDialog.Builder(context)
                    .setIcon(R.mipmap.ic_delete).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing the dialog and pressing its button both lead to the redo, so the
                    // student cannot skip it.
                    makeErrorWork();
                }
            }).setTitle("提示").setMessage("错误:" + errorData.size() + "题\n正确:" +
                    (data.size() - errorData.size()) + "题\n需要做正确才能结束本次作业").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    makeErrorWork();
                }
            }).show();
        }
    }

    /**
     * 创建错题集合,全部完成追加口算练习
     */
    private void makeErrorWork() {
        // extraWork must run before data is replaced, because it draws from the original list and
        // uses dataSize as that list's size.
        isErrorRedo = true;
        extraWork();
        // For example, 20 questions with 3 wrong leave a redo list of 3, and the counter restarts
        // at 1/3.
        dataSize = errorData.size();
        index = 1;
        dataIndex = 0;
        data.clear();
        data.addAll(errorData);

        // The error-report control is shown when the redo starts and stays visible through the
        // practice round.
        math_error.setVisibility(View.VISIBLE);
        changeQuestion();
    }

    /**
     *  创建口算练习单元
     */
    private void extraWork() {
        errorAddData=new ArrayList<>();
        Random rand=new Random();
        // Five practice questions are drawn for each wrong answer.
        int extraNum=errorData.size()*5;
        // For example, 20 questions with 2 wrong give extraNum 10; since 20 - 10 > 0, 10 questions
        // are drawn. With 4 wrong, extraNum is 20, which is not below 20, so the whole list is
        // copied.
        if(dataSize-extraNum>0){
            for(int i=0;i<extraNum;i++){
                // dataSize drops with each removal, so the random bound keeps matching data.size()
                // and no question is drawn twice.
                int ran=rand.nextInt(dataSize);
                dataSize--;
                Arithmetic ari =data.get(ran);
                errorAddData.add(ari);
                data.remove(ran);
            }
        }else{
            // In this branch the wrong questions are part of the practice set too.
            errorAddData.addAll(data);
        }
    }
    /**
     * Called from the submit success dialog after a redo. It loads the practice set with both
     * flags set, so wrong answers block progress and the final submit opens StuCompleted.
     */
    private void makeExtraWork() {
        isErrorRedo = true;
        isExtra=true;
        dataSize = errorAddData.size();
        index = 1;
        dataIndex = 0;
        data.clear();
        data.addAll(errorAddData);

        math_error.setVisibility(View.VISIBLE);
        changeQuestion();
    }

    /**
     * 批改本次作业
     */
    private void markingWork() {
        System.out.println("scoreWork------"+scoreWork);
        // Keeps the timer text, such as "03:25", as the time that submitWork sends; stopping the
        // timer also ends the time-limit ticks.
        chr_time=math_chr.getText().toString();//取得答题時長
        math_chr.stop();//暂停计时
        answers="";
        hiddenAnswers="";
        for (int i = 0; i < data.size(); i++) {//合并答案字符串
            Arithmetic arithmetic = data.get(i);
                    // A blank input becomes a single space, so every question keeps its slot and
                    // answers stays aligned with hiddenAnswers; inputs "5", none and "12" give "5,
                    // ,12".
                    if(TextUtils.isEmpty(arithmetic.getInputAnswer())){
                        answers+=" ,";
                    }else{
                        answers += arithmetic.getInputAnswer()+",";
                    }
                    hiddenAnswers += arithmetic.getWorkId() + ",";
        }
        // Drops the trailing comma; with an empty list both strings stay empty and nothing is
        // trimmed.
        if (hiddenAnswers != null && hiddenAnswers.length() > 0 && answers != null && answers.length() > 0) {//去掉最后一个逗号
            answers = answers.substring(0, answers.length() - 1);
            hiddenAnswers = hiddenAnswers.substring(0, hiddenAnswers.length() - 1);
        }

        errorData = new ArrayList<Arithmetic>();
        int totalScore =0;
        for (int i = 0,j=data.size(); i < j; i++) {
            try {
                Arithmetic arithmetic = data.get(i);
                totalScore+=arithmetic.getScore();
                // An unanswered question has no stored input, which never equals the answer, so it
                // counts as wrong.
                if (!arithmetic.getAnswer().equals(arithmetic.getInputAnswer())) {
                    // The input is cleared so the redo shows an empty box for these questions.
                    arithmetic.setInputAnswer("");
                    errorData.add(arithmetic);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Stops the scan at the first failing question, so later questions are neither
                // added to the score nor listed as wrong.
                break;
            }
        }
        // The grade is the sum of per-question scores over the list size; for example, 17 of 20
        // gives "85.0".
        if(totalScore==dataSize){
            scoreWork="100";
        }else{
            scoreWork=String.format("%.1f",(double)totalScore/dataSize*100);//转换百分数1位小数

        }
    }

    /**
     * 提交最终结果
     */
    private void submitWork(String message) {
        // The dialog is not cancellable, so the student waits for the request; success and error
        // both dismiss it.
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage(message);//"正在提交作业..."
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(false);
        programDialog.show();

        String url = null;
        if(isFree){
            url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticThreeAction.a?saveFreedomWork";
        }else{
            url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticAction.a?saveMyWork";
        }
        RequestParams params = new RequestParams(url);
        // Colons are replaced, so "03:25" is sent as "03-25".
        params.addQueryStringParameter("usedTime", chr_time.replace(":","-"));
        params.addQueryStringParameter("id", id);
        // The same work id is sent as both id and disposeId.
        params.addQueryStringParameter("disposeId", id);
        params.addQueryStringParameter("answers", answers);
        params.addQueryStringParameter("hiddenAnswers", hiddenAnswers);
        System.out.println("answers----------"+answers);
        System.out.println("hiddenAnswers----------"+hiddenAnswers);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                programDialog.dismiss();
                try {

                    JSONObject json = new JSONObject(result);
                    // Because endsWith is used, a code of "01" and a code of "1" both count as
                    // success.
                    if ("01".endsWith(json.getString("code"))) {
                        //减自己一次
                        SharedPreferences sp = CommonUtil.getSharedPreferences(context
                                .getApplicationContext());
                        SharedPreferences.Editor editor = sp.edit();// 获取编辑器
                        // Lowers the stored count by one on each successful homework submit. A stored 3
                        // becomes 2, and a missing key counts as 0 and becomes -1.
                        int calculationNum = sp.getInt(getResources().getString(R.string.shared_key_calculationNum), 0)-(isFree ? 0 : 1);
                        editor.putInt(getResources().getString(R.string.shared_key_calculationNum), calculationNum);
                        editor.commit();

                        // After a redo post the student moves into the practice round; otherwise
                        // the result screen follows.
                        if(isErrorRedo){
                            new AlertDialog.Builder(context)
                                    .setIcon(R.mipmap.btn_check_buttonless_on).setTitle("提交成功").setMessage("进入追加口算练习")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            makeExtraWork();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    makeExtraWork();
                                }
                            }).show();
                        }else{
                            new AlertDialog.Builder(context)
                                    .setIcon(R.mipmap.btn_check_buttonless_on).setTitle("提交成功")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //进入提交成功界面
                                            Intent intent = new Intent(StuStartArithmeticWork.this, StuCompleted.class);
                                            // Passes the same extras as the practice-round exit in
                                            // SubmitonClick.
                                            intent.putExtra("result", (Serializable) data);
                                            intent.putExtra("errorData", errorData);
                                            intent.putExtra("worktitle", name);
                                            intent.putExtra("scoreWork",scoreWork);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    //进入提交成功界面
                                    Intent intent = new Intent(StuStartArithmeticWork.this, StuCompleted.class);
                                    intent.putExtra("result", (Serializable) data);
                                    intent.putExtra("errorData", errorData);
                                    intent.putExtra("worktitle", name);
                                    intent.putExtra("scoreWork",scoreWork);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        }

                    } else {
                        // Other codes map to a string resource named "c" plus the code; for
                        // example, "05" looks up c05, and c00 is used when no such resource
                        // exists.
                        int resId = getResources().getIdentifier("c"+json.getString("code"), "string", getPackageName());
                        Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Also covers a reply that is not JSON or has no code field.
                    Toast.makeText(getApplicationContext(), "提交失败,服务器错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "提交失败,服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * 上一题
     *
     * @param view
     */
    public void PreviousClick(View view) {
        // The answer is stored and scored without the redo check; going back is only offered in
        // the first pass, because the redo keeps the button hidden.
        String inputAnswer = math_answer_et.getText().toString();//学生输入答案
        Arithmetic arithmetic = data.get(dataIndex);//学生输入答案设置核心方法
        arithmetic.setInputAnswer(inputAnswer);
        //判断正误
        if (arithmetic.getAnswer().equals(inputAnswer)) {
            arithmetic.setScore(1);
        } else {
            arithmetic.setScore(0);
        }


        // Needs dataIndex > 0, which holds because the button is hidden on the first question.
        Arithmetic previousArithmetic = data.get(--dataIndex);//取得上一题目对象
        math_title_txt.setText(previousArithmetic.getSuanshi());
        // Uses data.size() where other paths use dataSize; the two match once extraWork has
        // finished.
        count_arith_txt.setText((--index)+ "/" + (data.size()));
        // Shows the earlier answer so it can be edited.
        String answer=previousArithmetic.getInputAnswer();
        math_answer_et.setText(answer);

        if (index == 1) {
            button_submit.setVisibility(View.GONE);
            button_math.setVisibility(View.VISIBLE);
            button_previous.setVisibility(View.INVISIBLE);
        } else {
            button_submit.setVisibility(View.GONE);
            button_math.setVisibility(View.VISIBLE);
            button_previous.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下一题
     *
     * @param view
     */
    public void NextClick(View view) {
        nextClick();
    }

    private void nextClick() {
        String str=math_answer_et.getText()+"";
        // An empty box, or one holding a single space, counts as no answer.
        if("".equals(str)||" ".equals(str)){
            AlerterUtils.showAlerter(StuStartArithmeticWork.this,
                    "请输入答案", "", R.color.red);
        }else{
        String inputAnswer = math_answer_et.getText().toString();//学生输入答案
        Arithmetic arithmetic = data.get(dataIndex);//学生输入答案设置核心方法
        arithmetic.setInputAnswer(inputAnswer);
        //判断正误
        if (arithmetic.getAnswer().equals(inputAnswer)) {
            arithmetic.setScore(1);
        } else {
            // Applies the same redo rule as SubmitonClick, reported through the alerter instead of
            // a toast.
            if (isErrorRedo) {
                AlerterUtils.showAlerter(StuStartArithmeticWork.this,
                        "答案错误", "", R.color.red);
                return;
            }
            arithmetic.setScore(0);
        }


            // Only reached when not on the last question, because the next button is hidden there,
            // so the incremented index stays inside data.
            Arithmetic nextArithmetic = data.get(++dataIndex);//取得下一题目对象
            math_title_txt.setText(nextArithmetic.getSuanshi());
            count_arith_txt.setText((++index) + "/" + dataSize);

            // Practice questions can still carry inputs from the first pass, so the box is
            // cleared; otherwise a stored answer is shown for editing after going back.
            if(isExtra) {
                math_answer_et.setText("");
            }else{
                math_answer_et.setText(nextArithmetic.getInputAnswer());
            }

            if (index == dataSize) {
                button_submit.setVisibility(View.VISIBLE);
                button_math.setVisibility(View.GONE);
                button_previous.setVisibility(View.VISIBLE);
            } else {
                button_submit.setVisibility(View.GONE);
                button_math.setVisibility(View.VISIBLE);
                button_previous.setVisibility(View.VISIBLE);
            }
        }

        // Also runs after the empty-answer warning, keeping back navigation off for the whole redo
        // and practice round.
        if(isErrorRedo){
            button_previous.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 上报错误题目
     */
    private void reportingError(){
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在上报错误题……");
        pd.setCanceledOnTouchOutside(false);
        // Unlike the submit dialog, this one can be dismissed with the back key.
        pd.setCancelable(true);
        pd.show();

        String url =  CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ArithmeticThreeAction.a?signWrongEquation";
        RequestParams params = new RequestParams(url);
        // Sends the question id from getId, not the work id used in hiddenAnswers.
        params.addQueryStringParameter("equationId", data.get(dataIndex).getId());
        params.addQueryStringParameter("equation", data.get(dataIndex).getSuanshi());
        params.addQueryStringParameter("standardAnswer", data.get(dataIndex).getAnswer());
        System.out.println("answers----------"+data.get(dataIndex).getSuanshi());


        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                pd.dismiss();
                try {

                    JSONObject json = new JSONObject(result);
                    System.out.println("纠错返回值------"+result);

                    if ("01".endsWith(json.getString("code"))) {

                        new AlertDialog.Builder(context)
                                .setIcon(R.mipmap.btn_check_buttonless_on).setTitle("纠错提交成功")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Fills in the standard answer, so the next or submit call
                                        // that follows treats the reported question as right and
                                        // lets the student move on.
                                        math_answer_et.setText(data.get(dataIndex).getAnswer());
                                        // Submits on the last question and moves to the next one
                                        // elsewhere; SubmitonClick does not use its view argument,
                                        // so null is accepted.
                                        if (index == dataSize) {
                                            SubmitonClick(null);
                                        } else {
                                            nextClick();
                                        }
                                    }
                                }).show();
                    }else{
                        int resId = getResources().getIdentifier("c" + json.getString("code"), "string", getPackageName());
                        Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "提交失败,服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "提交失败,服务器错误", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn0:
                // Each digit key appends the label that init gave it.
                math_answer_et.setText(math_answer_et.getText()+btn0.getText().toString());
                break;
            case R.id.btn1:
                math_answer_et.setText(math_answer_et.getText()+btn1.getText().toString());
                break;
            case R.id.btn2:
                math_answer_et.setText(math_answer_et.getText()+btn2.getText().toString());
                break;
            case R.id.btn3:
                math_answer_et.setText(math_answer_et.getText()+btn3.getText().toString());
                break;
            case R.id.btn4:
                math_answer_et.setText(math_answer_et.getText()+btn4.getText().toString());
                break;
            case R.id.btn5:
                math_answer_et.setText(math_answer_et.getText()+btn5.getText().toString());
                break;
            case R.id.btn6:
                math_answer_et.setText(math_answer_et.getText()+btn6.getText().toString());
                break;
            case R.id.btn7:
                math_answer_et.setText(math_answer_et.getText()+btn7.getText().toString());
                break;
            case R.id.btn8:
                math_answer_et.setText(math_answer_et.getText()+btn8.getText().toString());
                break;
            case R.id.btn9:
                math_answer_et.setText(math_answer_et.getText()+btn9.getText().toString());
                break;
            case R.id.btn_point:
                math_answer_et.setText(math_answer_et.getText()+".");
                break;
            case R.id.btn_div:
                String str=math_answer_et.getText().toString();
                int l;
                // Removes one character; an empty box is left unchanged.
                if((l=str.length())>0){
                    math_answer_et.setText(str.substring(0,l-1));

                }
                break;
            case R.id.math_clear:
                math_answer_et.setText("");
                break;
            case R.id.math_error:
                //上报错误题目
                reportingError();
                break;

        }

    }
}
