/*
 * Lets a teacher view, add and delete reviews on one submission named by the submitId extra.
 * onCreate loads the review list; the first successful load creates the adapter over evaluateList,
 * and later loads clear and refill that same list, so the adapter and the delete handler always
 * share one list. The comment button opens a dialog whose submit posts text and a whole-number
 * star count, then marks the button as reviewed and reloads. Deleting a row removes it locally and
 * turns the button back into an enabled "评论" button.
 */
package com.briverix.reading.activity.practice.tea.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewBean;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewItemBean;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewListJBeans;
import com.briverix.reading.activity.practice.tea.check.adapter.WorkReviewTeaAdapter;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 老师评论作业
 */
public class WorkReviewsActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Read from the "submitId" intent extra and sent with both the list request and the review
     * submission.
     */
    private String submitId;
    /**
     * This field and ratingBar point into the dialog most recently built by showReviewDialog and
     * are read by submitReviews when it posts.
     */
    private EditText contentDialogEdit;
    private RatingBar ratingBar;
    private Dialog reviewDialog;
    private RecyclerView workReviewCommentRecycler;
    private WorkReviewTeaAdapter reviewAdapter;
    /**
     * Shared with reviewAdapter; after the adapter exists it is never replaced, only cleared,
     * refilled or shrunk, so adapter positions stay valid indexes.
     */
    private List<WorkReviewItemBean> evaluateList;
    private TextView reviewCommentTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_reviews);
        submitId = getIntent().getStringExtra("submitId");
        initView();
        getWorkReviews();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reviewCommentTxt = findViewById(R.id.work_review_comment);
        // This button opens the review dialog; its text, clickability and colour are switched by
        // the list, submit and delete callbacks.
        reviewCommentTxt.setOnClickListener(this);
        workReviewCommentRecycler = findViewById(R.id.work_review_recycler);
    }

    //删除评论
    private void deleteWorkReviews(String evaluateId, final int position) {
        String url = APIUtils.getPracticeDeleteReviewJobTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("evaluateId", evaluateId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    AlerterUtils.showAlerter(WorkReviewsActivity.this, "删除评论成功", "", R.color.blue);
                    // The entry is removed from the shared list before notifyItemRemoved, so the
                    // adapter's count already matches when it animates the removal.
                    evaluateList.remove(position);
                    reviewAdapter.notifyItemRemoved(position);
                    reviewCommentTxt.setText("评论");
                    reviewCommentTxt.setClickable(true);
                    reviewCommentTxt.setBackgroundColor(0xff2292cc);
                } else {
                    AlerterUtils.showAlerter(WorkReviewsActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(WorkReviewsActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //老师查看作业评论列表
    private void getWorkReviews() {
        String url = APIUtils.getPracticeViewJobReviewTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("查看评论列表------" + result);
                WorkReviewListJBeans beans = JsonUtils.jsonToJavaBean(result, WorkReviewListJBeans.class);
                if (TextUtils.equals("200", beans.code)) {
                    WorkReviewBean data = beans.getData();
                    if (data != null) {
                        // Only a hasEvaluate of "1" disables the button; any other value leaves it
                        // as it was.
                        if (TextUtils.equals("1", data.getHasEvaluate())) {
                            reviewCommentTxt.setText("已评论");
                            reviewCommentTxt.setClickable(false);
                            reviewCommentTxt.setBackgroundColor(getResources().getColor(R.color.bg_dark));
                        }
                        // The first load adopts the server list, or a new empty ArrayList when
                        // none is sent, so later clear, addAll and remove calls always have a
                        // non-null list.
                        if (reviewAdapter == null) {
                            evaluateList = beans.getData().getEvaluateList();
                            if (evaluateList == null) {
                                evaluateList = new ArrayList<>();
                            }
                            reviewAdapter = new WorkReviewTeaAdapter(evaluateList, getApplicationContext());
                            reviewAdapter.setOnClick(WorkReviewsActivity.this);
                            workReviewCommentRecycler.setAdapter(reviewAdapter);
                        } else {
                            // Later loads refill the existing list in place because the adapter
                            // holds a reference to it; assigning a new list would leave the
                            // adapter showing stale rows.
                            evaluateList.clear();
                            if (beans.getData().getEvaluateList() != null) {
                                evaluateList.addAll(beans.getData().getEvaluateList());
                            }
                            reviewAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    AlerterUtils.showAlerter(WorkReviewsActivity.this, beans.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(WorkReviewsActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void submitReviews(View view) {
        String url = APIUtils.getPracticeReviewJobTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // Concatenating with an empty string turns the Editable into a String, which is empty when
        // nothing was typed.
        params.addBodyParameter("evaluateContent", contentDialogEdit.getText() + "");
        // The float rating is truncated by intValue, so 3.5 stars is sent as "3".
        params.addBodyParameter("evaluateStar", (Float.valueOf(ratingBar.getRating())).intValue() + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("提交评论-----" + result);
                CommonBean bean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", bean.code)) {
                    // After the dialog closes and the button is marked as reviewed, the list is
                    // fetched again so the new review appears.
                    reviewDialog.dismiss();
                    reviewCommentTxt.setText("已评论");
                    reviewCommentTxt.setClickable(false);
                    reviewCommentTxt.setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    AlerterUtils.showAlerter(WorkReviewsActivity.this, "评论成功", "", R.color.blue);
                    getWorkReviews();
                } else {
                    AlerterUtils.showAlerter(WorkReviewsActivity.this, bean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(WorkReviewsActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation alike, so the submit button
                // passed in is always enabled again.
                view.setClickable(true);
            }
        });
    }

    private void showReviewDialog() {
        // Each open builds a new Dialog and layout, replacing the previous reviewDialog,
        // contentDialogEdit and ratingBar references.
        reviewDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.review_dialog_layout, null);
        layout.findViewById(R.id.review_dialog_submit_txt).setOnClickListener(this);
        contentDialogEdit = layout.findViewById(R.id.review_dialog_edit);
        ratingBar = layout.findViewById(R.id.work_review_dialog_rabar);
        reviewDialog.setContentView(layout);
        Window window = reviewDialog.getWindow();
        // The window spans the full width and wraps its content height, centred with the menu
        // animation style.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.main_menu_animstyle);

        reviewDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_review_comment:
                showReviewDialog();
                break;
            case R.id.review_dialog_submit_txt:
                // The submit button is disabled before the request so repeat taps cannot send the
                // same review twice while it is in flight, and enabled again once the reply is in.
                // Each open inflates a fresh layout, so the next dialog starts with an enabled button.
                v.setClickable(false);
                submitReviews(v);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(View itemView, final int position, long id) {
        switch (itemView.getId()) {
            case R.id.work_review_item_delete_txt:
                // Deletion goes through a confirm dialog; only the positive button triggers the
                // request, and the negative one just closes it.
                new AlertDialog.Builder(this).setMessage("确定删除评论吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // evaluateList is read when the user confirms, using the position passed
                        // in with the tap.
                        deleteWorkReviews(evaluateList.get(position).getEvaluateId(), position);
                    }
                }).setNegativeButton("取消", null).setTitle("操作").show();
                break;
            default:
                break;
        }
    }
}
