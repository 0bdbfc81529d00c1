/*
 * Runs an arithmetic drill over a list of Arithmetic questions passed in the launching Intent,
 * which the student answers with an on-screen keypad one question at a time. On the first pass
 * answers may be wrong, and submitting the last question marks the whole list through markingWork
 * and makeMarking. A full score is posted to the server at once; otherwise the wrongly answered
 * questions are replayed, and each must be answered correctly before the drill moves on, after
 * which the first-pass results are posted. A successful post after that redo starts an extra pass
 * over randomly chosen questions, and finishing it opens StuCompleted without another post. The
 * fields index, dataIndex, dataSize, data, isErrorRedo and isExtra are shared by every handler and
 * carry the current pass and position.
 */
package com.briverix.reading.activity.arithmetic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverix.reading.R;
import com.briverix.reading.bean.Arithmetic;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.AlerterUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

// 普通模式 和 限时模式  错误重做 规则
public class StartWork extends AppCompatActivity implements OnClickListener {

    private Context context = this;

    private ImageView button_back;
    private TextView stu_arith_txt;
    private Button button_math, button_submit;
    private TextView count_arith_txt;
    private TextView math_title_txt;
    private EditText math_answer_et;
    private Button button_previous;
    private TextView math_clear, math_limit, math_error;
    private Chronometer math_chr;

    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_point, btn_div;

    /**
     * Current question list; the redo and extra passes clear and refill this same list object, so
     * at the end it holds only the last pass's questions.
     */
    private List<Arithmetic> data;

    /**
     * One-based position shown to the user as "index/dataSize"; dataIndex is the matching
     * zero-based list position and the two move together.
     */
    private int index = 1;
    private int dataIndex = 0;
    /**
     * Length of the current pass; changing passes resets it, and extraWork also lowers it while it
     * picks questions.
     */
    private int dataSize = 0;
    private String name, id, limit;
    /**
     * Comma-joined answers and question work ids, built by markingWork and sent by submitWork.
     */
    private String answers = "";
    private String hiddenAnswers = "";
    /**
     * Chronometer text captured at first marking, such as "03:25", later sent as usedTime.
     */
    private String chr_time;
    private String scoreWork;

    /**
     * Set once the wrong questions are being replayed; from then on a wrong answer blocks moving
     * forward.
     */
    private boolean isErrorRedo = false;  // 是否是第二次重做 默认为 false
    private boolean isLimit = false;      // 标识 是否是限时 默认为 false
    /**
     * Questions whose stored answer differed from the input at the last marking, with their input
     * cleared.
     */
    private ArrayList<Arithmetic> errorData;//第一次写错的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stu_startwork_layout);

        // getExtras() is called without a null check, so the Intent has to carry extras; limitTime
        // defaults to "0", which means untimed.
        name = this.getIntent().getExtras().getString("worktitle", "");
        id = this.getIntent().getExtras().getString("workid", "");
        limit = this.getIntent().getExtras().getString("limitTime", "0");

        isFree = this.getIntent().getBooleanExtra("isFree", false);
        // The questions are read back as a serialized ArrayList; later passes clear and refill
        // this list in place.
        data = (ArrayList<Arithmetic>) this.getIntent().getSerializableExtra("data");

        // isLimit has to be set before init() runs, because init only installs the time-limit
        // listener when it is already true.
        isLimit = (limit.equals("0")) ? false : true;

        init();
        initData();
    }

    private void initData() {
        stu_arith_txt.setText(name);
        math_limit.setText(limit);
        // dataSize is taken from the list here, so changeQuestion and the navigation handlers rely
        // on initData running after the list has been read.
        dataSize = data.size();

        button_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Shows the question at dataIndex with an empty answer field and sets the buttons; every pass
     * starts through here with index 1, so "previous" stays hidden.
     */
    public void changeQuestion() {
        // When the pass holds a single question, index 1 already equals dataSize, so submit is
        // shown instead of next straight away.
        if (index == dataSize) {
            button_submit.setVisibility(View.VISIBLE);
            button_math.setVisibility(View.GONE);
            button_previous.setVisibility(View.INVISIBLE);
        } else {
            button_submit.setVisibility(View.GONE);
            button_math.setVisibility(View.VISIBLE);
            button_previous.setVisibility(View.INVISIBLE);
        }
        Arithmetic obj = data.get(dataIndex);
        math_title_txt.setText(obj.getSuanshi());
        count_arith_txt.setText(index + "/" + dataSize);
        math_answer_et.setText("");
    }

    /**
     * Binds the views, starts the chronometer from now, and labels the keypad buttons so onClick
     * can append their text.
     */
    private void init() {

        button_back = (ImageView) findViewById(R.id.button_back);
        stu_arith_txt = (TextView) findViewById(R.id.stu_arith_txt);

        button_math = (Button) findViewById(R.id.button_math);
        button_submit = (Button) findViewById(R.id.button_submit);

        count_arith_txt = (TextView) findViewById(R.id.count_arith_txt);

        math_title_txt = (TextView) findViewById(R.id.math_title_txt);
        math_answer_et = (EditText) findViewById(R.id.math_answer_et);

        button_previous = (Button) findViewById(R.id.button_previous);

        math_clear = (TextView) findViewById(R.id.math_clear);

        math_limit = (TextView) findViewById(R.id.math_limit);

        math_error = (TextView) findViewById(R.id.math_error);
        math_chr = (Chronometer) findViewById(R.id.math_chr);

        math_chr.setBase(SystemClock.elapsedRealtime());
        // In timed mode each tick splits the chronometer text on ':' and compares its first field,
        // the minutes in "MM:SS", with the limit; with limit "5", marking starts at "05:00" even
        // if questions are unanswered.
        if (isLimit) {
            math_chr.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer chronometer) {
                    String[] string = ("" + chronometer.getText()).split(":");
                    if (Integer.parseInt(string[0]) == Integer.parseInt(limit)) {
                        // markingWork stops the chronometer and the drill never restarts it, so
                        // the time sent with the work covers only the first pass.
                        markingWork();
                        makeMarking();
                    }
                }
            });
        }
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
        // This button is labelled as an arrow and works as backspace in onClick, not as division.
        btn_div.setText("←");
        btn_point = (Button) findViewById(R.id.btn_point);
        btn_point.setText(".");

    }

    /**
     * Handles submit on the last question: stores the input, scores it, then the branch taken
     * depends on the pass, either first-pass marking, posting after the redo, or finishing the
     * extra pass.
     */
    public void SubmitonClick(View v) {
        String temp = math_answer_et.getText().toString();
        // Unlike nextClick, only an empty field is rejected here; a single space would be stored
        // as an answer.
        if (TextUtils.isEmpty(temp)) {
            Toast.makeText(context, "请输入答案", Toast.LENGTH_SHORT).show();
            return;
        }
        Arithmetic obj = data.get(dataIndex);
        obj.setInputAnswer(temp);
        // Answers are compared as plain strings, so "5.0" does not match a stored "5".
        if (obj.getAnswer().equals(temp)) {
            obj.setScore(1);
        } else {
            // During the redo and extra passes a wrong answer only shows a centred toast and
            // leaves the question in place, so the pass can only end with a correct answer.
            if (isErrorRedo) {
                Toast toast = Toast.makeText(getApplicationContext(), "答案错误", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);  //设置toast在屏幕中间显示
                toast.show();
                return;
            } else {
                obj.setScore(0);
            }
        }
        // The redo post reuses answers, hiddenAnswers and chr_time from the first marking, because
        // markingWork is not called again here; the redo answers are not what gets sent.
        if (isErrorRedo && !isExtra) {
            submitWork("正在提交作业……");  // 错误作业第一次 重做  提交数据
        } else if (isExtra) {
            // 加做模式 ， 二次重做之后
            Intent intent = new Intent(StartWork.this, StuCompleted.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", (Serializable) data);
            bundle.putString("worktitle", name);
            bundle.putString("scoreWork", scoreWork);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            //  第一次做数    提交分数 判断 是否需要重做
            markingWork();
            makeMarking();
        }
    }

    private boolean isFree;

    /**
     * Decides from scoreWork, set by markingWork, whether to post now or to start the redo; the
     * dialog counts come from errorData and data as marked.
     */
    private void makeMarking() {
        System.out.println("scoreWork------" + scoreWork);
        // scoreWork is "100" only when the summed scores equal dataSize; any other score opens the
        // redo, whether the dialog is confirmed or dismissed.
        if ("100".equals(scoreWork)) {
            // 满分 直接提交数据
            submitWork("正在提交作业……");
        } else {
            // 不满分 进入第二步重做
            new AlertDialog.Builder(context).setIcon(R.mipmap.ic_delete).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    makeErrorWork();
                }
            }).setTitle("提示").setMessage("错误:" + errorData.size() + "题\n正确:" + (data.size() - errorData.size()) + "题\n需要做正确才能结束本次作业")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            makeErrorWork();
                        }
                    }).show();
        }

    }

    /**
     * extraWork has to run before data is replaced, because it draws the extra questions from the
     * full first-pass list and reads the still-unchanged dataSize.
     */
    private void makeErrorWork() {
        // 进入第二次错误重做
        isErrorRedo = true;
        extraWork();
        dataSize = errorData.size();
        index = 1;
        dataIndex = 0;
        // data and errorData are separate lists holding the same question objects, so clearing
        // data here leaves errorData intact.
        data.clear();
        data.addAll(errorData);
        // Reporting a wrong question becomes available from the redo onward.
        math_error.setVisibility(View.VISIBLE);
        changeQuestion();
    }

    /**
     * Questions for the extra pass, chosen by extraWork and loaded by makeExtraWork.
     */
    private ArrayList<Arithmetic> errorAddData;

    /**
     * 准备加做数据
     */
    private void extraWork() {
        // Draws five times as many questions as were answered wrongly, without repeats, from the
        // first-pass list.
        errorAddData = new ArrayList<Arithmetic>();
        Random random = new Random();
        int worksize = 5 * errorData.size();  //  错误题的题量5倍加题数量
        // With 20 questions and 2 wrong, worksize is 10 and 20 - 10 > 0, so 10 random questions
        // are drawn; with 4 wrong, worksize 20 is not smaller than 20, so the whole list is used.
        if ((dataSize - worksize) > 0) {   // 符合添加条件
            for (int w = 0; w < worksize; w++) {
                // Each draw picks from the questions still left and then removes the chosen one,
                // so the same question is never picked twice; lowering dataSize keeps the random
                // bound within the shrinking list.
                int index = random.nextInt(dataSize);
                dataSize = dataSize - 1;
                Arithmetic obj = data.get(index);
                errorAddData.add(obj);
                data.remove(index);
            }
        } else {
            errorAddData.addAll(data);
        }

    }

    private boolean isExtra = false;  // 默认 非加做模式

    /**
     * Starts the extra pass; isErrorRedo stays set, so wrong answers still block progress, and
     * isExtra makes submit finish locally without posting.
     */
    private void makeExtraWork() {
        // 进入加做模式
        isErrorRedo = true;
        isExtra = true;  // 加做模式 标识
        // Extra questions may be the same objects as first-pass questions and keep their earlier
        // inputs, which is why the extra pass clears the answer field on each move.
        dataSize = errorAddData.size();
        index = 1;
        dataIndex = 0;
        data.clear();
        data.addAll(errorAddData);
        math_error.setVisibility(View.VISIBLE);
        changeQuestion();
    }

    /**
     * 批改作业
     */
    private void markingWork() {
        // Builds the upload strings, collects the wrong questions and computes the percentage
        // score for whatever list is currently in data.
        System.out.println("scoreWork------" + scoreWork);
        chr_time = math_chr.getText().toString();
        // Stopping here also stops the time-limit ticks, so a timed drill marks once.
        math_chr.stop();

        answers = "";
        hiddenAnswers = "";

        for (int i = 0; i < data.size(); i++) {
            Arithmetic obj = data.get(i);
            // 防止 答案为空
            if (TextUtils.isEmpty(obj.getInputAnswer())) {
                // A blank answer becomes a single space so the comma-joined list keeps one slot
                // per question: inputs "5", none, "12" give "5, ,12".
                answers = answers + " ,";
            } else {
                answers = answers + obj.getInputAnswer() + ",";
            }

            // The ids are joined in the same order as the answers, so the server can pair them by
            // position.
            hiddenAnswers = hiddenAnswers + obj.getWorkId() + ",";
        }

        // Removes the trailing comma from both strings; an empty list leaves both empty and they
        // are not cut.
        if (hiddenAnswers != null && hiddenAnswers.length() > 0 && answers != null && answers.length() > 0) {
            answers = answers.substring(0, answers.length() - 1);
            hiddenAnswers = hiddenAnswers.substring(0, hiddenAnswers.length() - 1);
        }

        errorData = new ArrayList<Arithmetic>();
        int score = 0;
        try {
            for (int i = 0, size = data.size(); i < size; i++) {
                Arithmetic obj = data.get(i);
                score = score + obj.getScore();
                // A question counts as wrong when its stored answer does not equal its input,
                // including an unanswered one; its input is cleared so the redo starts blank,
                // after answers was already built from it.
                if (!obj.getAnswer().equals(obj.getInputAnswer())) {
                    obj.setInputAnswer("");
                    errorData.add(obj);  //  第一次出错数据
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With 20 questions and 17 scored, this gives 17 / 20 * 100 = "85.0"; a full score is
        // written as "100" without a decimal part so makeMarking can compare it.
        if (score == dataSize) {
            scoreWork = "100";
        } else {
            scoreWork = String.format("%.1f", (double) score / dataSize * 100.0);
        }
    }

    /**
     * 提交到服务器
     */
    private void submitWork(String msg) {
        // The progress dialog can't be cancelled by touch or back, so the user waits for the
        // request to finish; both callbacks dismiss it.
        final ProgressDialog programDialog = new ProgressDialog(StartWork.this);
        programDialog.setMessage(msg);
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(false);
        programDialog.show();

        String url = "";
        // The isFree flag from the Intent selects which server action receives the work.
        if (isFree) {
            url = CommonUrl.getStudyBaseUrl(this.getApplicationContext()) + "/ArithmeticThreeAction.a?saveFreedomWork";
        } else {
            url = CommonUrl.getStudyBaseUrl(this.getApplicationContext()) + "/ArithmeticAction.a?saveMyWork";
        }
        // 请求参数
        RequestParams params = new RequestParams();
        // usedTime is the captured chronometer text with colons replaced, so "03:25" is sent as
        // "03-25".
        params.addQueryStringParameter("usedTime", chr_time.replace(":", "-"));
        params.addQueryStringParameter("id", id);
        // The work id is sent under two parameter names with the same value.
        params.addQueryStringParameter("disposeId", id);
        params.addQueryStringParameter("answers", answers);
        params.addQueryStringParameter("hiddenAnswers", hiddenAnswers);

        System.out.println("answers----------" + answers);
        System.out.println("hiddenAnswers----------" + hiddenAnswers);

        // 创建请求对象
        HttpUtils http = new HttpUtils();
        // 发送请求，传递参数
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                programDialog.dismiss();
                // A status code of 0 is accepted alongside 200 as a completed request.
                if (200 == responseInfo.statusCode || 0 == responseInfo.statusCode) {
                    try {
                        JSONObject jo = new JSONObject(responseInfo.result);
                        // The check passes when "01" ends with the returned code, for example for
                        // "01" or "1"; any other code is shown through a string resource named "c"
                        // plus the code.
                        if ("01".endsWith(jo.getString("code"))) {
                            //更新练习剩余次数
                            SharedPreferences share = CommonUtil.getSharedPreferences(context.getApplicationContext());
                            SharedPreferences.Editor edit = share.edit();
                            // One practice use is subtracted from the stored counter on each
                            // accepted post; a missing counter starts from 0 and goes to -1.
                            int calculationNum = share.getInt(getResources().getString(R.string.shared_key_calculationNum), 0);
                            calculationNum = calculationNum - 1;
                            edit.putInt(getResources().getString(R.string.shared_key_calculationNum), calculationNum);
                            edit.commit();
                            // After the redo post the drill continues with the extra pass, whether
                            // the dialog is confirmed or dismissed.
                            if (isErrorRedo) {
                                // 第二次重做
                                // 提交第二次数据成功 ， 进行第三次 追加口算练习
                                new AlertDialog.Builder(context).setIcon(R.mipmap.btn_check_buttonless_on).setTitle("提交成功").setMessage("进入追加口算练习").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        makeExtraWork();
                                    }
                                }).setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        makeExtraWork();
                                    }
                                }).show();

                            } else {
                                // A first-pass post, which only happens on a full score, goes
                                // straight to StuCompleted with the question list, title and
                                // score.
                                new AlertDialog.Builder(context).setIcon(R.mipmap.btn_check_buttonless_on).setTitle("提交成功").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(StartWork.this, StuCompleted.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("result", (Serializable) data);
                                        bundle.putString("worktitle", name);
                                        bundle.putString("scoreWork", scoreWork);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Intent intent = new Intent(StartWork.this, StuCompleted.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("result", (Serializable) data);
                                        bundle.putString("worktitle", name);
                                        bundle.putString("scoreWork", scoreWork);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
                            }
                        } else {
                            // getIdentifier returns 0 when no resource of that name exists, and
                            // the generic c00 message is shown instead.
                            int resId = getResources().getIdentifier("c" + jo.getString("code"), "string", getPackageName());
                            Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器错误码:" + responseInfo.statusCode, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores and scores the current input, even when it is empty, then steps back one question and
     * restores its earlier input; this button is only visible after the first question of the
     * first pass.
     */
    public void PreviousClick(View v) {
        String temp = math_answer_et.getText().toString();
        Arithmetic obj = data.get(dataIndex);
        obj.setInputAnswer(temp);
        if (obj.getAnswer().equals(temp)) {
            obj.setScore(1);
        } else {
            obj.setScore(0);
        }

        // No lower bound is checked here; the button is hidden on the first question, which keeps
        // dataIndex from going below 0.
        dataIndex = dataIndex - 1;
        obj = data.get(dataIndex);
        math_title_txt.setText(obj.getSuanshi());
        index = index - 1;
        // This counter uses data.size(), while the other handlers use dataSize; both hold the same
        // value within a pass.
        count_arith_txt.setText(index + "/" + data.size());
        math_answer_et.setText(obj.getInputAnswer());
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

    public void NextClick(View v) {
        nextClick();
    }

    /**
     * Moves forward one question after a valid answer; in the redo and extra passes a wrong answer
     * keeps the user on the current question.
     */
    private void nextClick() {
        String temp = "" + math_answer_et.getText();
        // Only an empty field or a single space is refused; other whitespace is stored as an
        // answer.
        if ("".equals(temp) || " ".equals(temp)) {
            AlerterUtils.showAlerter(StartWork.this, "请输入答案", "", R.color.red);
        } else {
            Arithmetic obj = data.get(dataIndex);
            obj.setInputAnswer(temp);
            if (obj.getAnswer().equals(temp)) {
                obj.setScore(1);
            } else {
                if (isErrorRedo) {
                    AlerterUtils.showAlerter(StartWork.this, "答案错误", "", R.color.red);
                    return;
                } else {
                    obj.setScore(0);
                }
            }

            // Advancing reads data at dataIndex + 1, which relies on the next button being hidden
            // on the last question, where submit replaces it.
            dataIndex = dataIndex + 1;
            obj = data.get(dataIndex);
            math_title_txt.setText(obj.getSuanshi());
            index = index + 1;
            count_arith_txt.setText(index + "/" + dataSize);
            // On the first pass, coming forward again after going back shows the answer typed
            // earlier; the extra pass clears it instead, since reused questions can still hold
            // earlier inputs.
            if (isExtra) {
                math_answer_et.setText("");
            } else {
                math_answer_et.setText(obj.getInputAnswer());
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
        // Runs after either branch, so the previous button stays hidden for the whole redo and
        // extra passes even when an empty answer is refused.
        if (isErrorRedo) {
            // 第二次重做过程中 ， 不显示上一题
            button_previous.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The keypad writes into the field by replacing its text, so each digit or point is
        // appended at the end whatever the cursor position.
        switch (v.getId()) {
            case R.id.math_clear:
                math_answer_et.setText("");
                break;
            case R.id.math_error:
                // 上报纠错
                reportingError();
                break;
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
            case R.id.btn_point:
                math_answer_et.setText(math_answer_et.getText() + ".");
                break;
            case R.id.btn_div:
                // 退格：删除最后一个字符
                String text = math_answer_et.getText().toString();
                // Backspace on an empty field does nothing.
                int len = text.length();
                if (len > 0) {
                    math_answer_et.setText(text.substring(0, len - 1));
                }
                break;
        }
    }

    /**
     * 上报纠错
     */

    private void reportingError() {
        // Sends the current question's id, expression and stored answer as a report of a wrong
        // question; this dialog, unlike the submit one, can be cancelled with back.
        final ProgressDialog programDialog = new ProgressDialog(StartWork.this);
        programDialog.setMessage("正在上报错误题……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String url = "";
        url = CommonUrl.getStudyBaseUrl(this.getApplicationContext()) + "/ArithmeticThreeAction.a?signWrongEquation";

        // 请求参数
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("equationId", data.get(dataIndex).getId());
        params.addQueryStringParameter("equation", data.get(dataIndex).getSuanshi());
        params.addQueryStringParameter("standardAnswer", data.get(dataIndex).getAnswer());

        System.out.println("answers----------" + data.get(dataIndex).getSuanshi());
        // 创建请求对象
        HttpUtils http = new HttpUtils();
        // 发送请求，传递参数
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                programDialog.dismiss();
                // Only 200 counts as a completed request here, unlike submitWork, which also
                // accepts 0.
                if (200 == responseInfo.statusCode) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(responseInfo.result);
                        System.out.println("纠错返回值------" + responseInfo.result);
                        if ("01".endsWith(jo.getString("code"))) {
                            new AlertDialog.Builder(context).setIcon(R.mipmap.btn_check_buttonless_on)
                                    .setTitle("纠错提交成功").setNegativeButton("确定", new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                    // After a report is accepted the stored answer is filled in,
                                    // so the question passes the correctness check and the drill
                                    // moves on as if it had been answered correctly.
                                    math_answer_et.setText(data.get(dataIndex).getAnswer());

                                    // 点击确定  下一题， 最后一题就是提交
                                    if (index == (dataSize)) {
                                        // On the last question this submits the pass; the View
                                        // argument is not used, so null can be passed.
                                        SubmitonClick(null);
                                    } else {
                                        nextClick();
                                    }


                                }
                            }).show();
                        } else {
                            int resId = getResources().getIdentifier("c" + jo.getString("code"), "string", getPackageName());
                            Toast.makeText(getApplicationContext(), resId != 0 ? resId : R.string.c00, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "服务器错误码:" + responseInfo.statusCode, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
