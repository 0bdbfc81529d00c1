/*
 * Lets a student see the ratings on one submission, add a rating, and delete one. onCreate reads
 * submitId from the Intent. getWorkReviews then posts it with the current person id, fills the
 * recycler and sets the state of the comment button from the reply. Tapping the button opens a
 * rating dialog, and its submit view calls submitReviews; on success that reloads the list through
 * getWorkReviews. An item's delete view reaches onItemClick, which asks for confirmation and then
 * calls deleteWorkReviews. The activity is the click listener for both the button and the dialog's
 * submit view, and evaluateList is shared by loading, the adapter and deletion.
 */
package com.briverix.reading.activity.practice.stu.check;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.adapter.WorkReviewAdapter;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewBean;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewItemBean;
import com.briverix.reading.activity.practice.stu.check.bean.WorkReviewListJBeans;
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

public class StuCheckWorkReviewActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {


    /**
     * Submission id taken from the launching Intent under the key "submitId". It is sent with
     * every load and submit request, and it is null if the extra is absent.
     */
    private String submitId;
    private TextView reviewCommentTxt;
    private RecyclerView workReviewCommentRecycler;
    private WorkReviewAdapter reviewAdapter;
    /**
     * Backing list for the recycler. It is created on the first successful load (empty when the
     * server sends none), refilled in place on later loads, and indexed by the positions used for
     * deletion.
     */
    private List<WorkReviewItemBean> evaluateList;
    /**
     * Replaced each time showReviewDialog runs and dismissed when a submit request finishes.
     */
    private Dialog reviewDialog;
    /**
     * Read only by submitReviews, which is reached from the dialog's submit view, so
     * showReviewDialog has always set it by then.
     */
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_check_work_review);
        submitId = getIntent().getStringExtra("submitId");

        // initView must run first because the load callback writes to reviewCommentTxt and
        // workReviewCommentRecycler.
        initView();
        getWorkReviews();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuCheckWorkReviewActivity.this.finish();
            }
        });
        reviewCommentTxt = (TextView) findViewById(R.id.work_review_comment);
        reviewCommentTxt.setOnClickListener(this);
        workReviewCommentRecycler = (RecyclerView) findViewById(R.id.work_review_recycler);
    }

    private void getWorkReviews() {
        String url = APIUtils.getPracticeReviewsStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("查看评论列表------" + result);
                WorkReviewListJBeans workReviewListJBeans = JsonUtils.jsonToJavaBean(result, WorkReviewListJBeans.class);
                // The status code is compared as the string "200"; any other code shows the
                // server's msg in a red alert.
                if (TextUtils.equals("200", workReviewListJBeans.code)) {
                    WorkReviewBean data = workReviewListJBeans.getData();
                    if (data != null) {
                        // A hasEvaluate of "1" takes priority over canEvaluate. If neither case
                        // applies, the button keeps its current text and clickability, so a button
                        // that a deletion re-enabled stays active.
                        if (TextUtils.equals("1", data.getHasEvaluate())) {//已评论过
                            reviewCommentTxt.setText("已评论");
                            reviewCommentTxt.setClickable(false);
                            reviewCommentTxt.setBackgroundColor(getResources().getColor(R.color.bg_dark));
                        } else if (data.getCanEvaluate() == 0) {//不能评论
                            reviewCommentTxt.setText("不能评论");
                            reviewCommentTxt.setClickable(false);
                            reviewCommentTxt.setBackgroundColor(getResources().getColor(R.color.bg_dark));
                        }

                        // The first successful load creates the adapter over evaluateList. Later
                        // loads, such as the one after a submit, take the else branch instead of
                        // building a new adapter.
                        if (reviewAdapter == null) {
                            evaluateList = workReviewListJBeans.getData().getEvaluateList();
                            if (evaluateList == null) {
                                evaluateList = new ArrayList<>();
                            }
                            reviewAdapter = new WorkReviewAdapter(evaluateList,getApplicationContext());
                            reviewAdapter.setOnClick(StuCheckWorkReviewActivity.this);
                            workReviewCommentRecycler.setAdapter(reviewAdapter);
                        } else {
                            // The list is cleared and refilled in place rather than reassigned;
                            // notifyDataSetChanged then redraws every row.
                            evaluateList.clear();
                            List<WorkReviewItemBean> newList = workReviewListJBeans.getData().getEvaluateList();
                            if (newList != null) {
                                evaluateList.addAll(newList);
                            }
                            reviewAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, workReviewListJBeans.msg, "", R.color.red);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void submitReviews() {
        String url = APIUtils.getPracticeReviewWorkStu(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("submitId", submitId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        // The rating is truncated to an int before it is sent. For example, a rating of 3.5
        // becomes 3 and is posted as "3".
        params.addBodyParameter("evaluateStar", "" + Float.valueOf(ratingBar.getRating()).intValue());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("提交评论-----" + result);
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", commonBean.code)) {
                    AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, "评论成功", "", R.color.blue);
                    // Reloading shows the new entry and lets the reply switch the button to its
                    // "already commented" state.
                    getWorkReviews();
                } else {
                    AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the dialog closes on
                // every outcome.
                if (reviewDialog != null) {
                    reviewDialog.dismiss();
                }
            }
        });

    }

    private void deleteWorkReviews(String evaluateId, final int pos) {
        String url = APIUtils.getPracticeDeleteReviewJobTea(getApplicationContext());
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("evaluateId", evaluateId);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (TextUtils.equals("200", commonBean.code)) {
                    AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, "删除评论成功", "", R.color.blue);
                    // pos is the adapter position captured when the user confirmed. Removing that
                    // entry from the list and then calling notifyItemRemoved keeps the rows in
                    // step with the list.
                    evaluateList.remove(pos);
                    reviewAdapter.notifyItemRemoved(pos);
                    reviewCommentTxt.setText("评论");
                    reviewCommentTxt.setClickable(true);
                    // Restores the active look with the opaque ARGB colour 0xff2292cc, since the
                    // loaded state may have darkened the button.
                    reviewCommentTxt.setBackgroundColor(0xff2292cc);
                } else {
                    AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, commonBean.msg, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(StuCheckWorkReviewActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void showReviewDialog() {
        // A new Dialog is built on every tap, so the fields always refer to the most recently
        // shown one.
        reviewDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.review_dialog_stu_layout, null);
        view.findViewById(R.id.review_dialog_submit_txt).setOnClickListener(this);
        ratingBar = (RatingBar) view.findViewById(R.id.work_review_dialog_rabar);

        reviewDialog.setContentView(view);

        Window window = reviewDialog.getWindow();
        // The view was inflated without a parent, so the window layout sets its size: full width
        // and content height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        window.setWindowAnimations(R.style.main_menu_animstyle);

        reviewDialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the comment button and the dialog's submit view; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.work_review_comment://添加评论
                showReviewDialog();
                break;
            case R.id.review_dialog_submit_txt://提交评论
                submitReviews();
                break;

        }
    }

    @Override
    public void onItemClick(View view, final int position, long id) {
        // Only the item's delete view is handled; taps on other views of an item do nothing.
        switch (view.getId()) {
            case R.id.work_review_item_delete_txt://删除评论
                new AlertDialog.Builder(this).setMessage("确定删除评论吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is looked up at confirm time with the position
                                // captured when the item was tapped.
                                deleteWorkReviews(evaluateList.get(position).getEvaluateId(), position);
                            }
                        }).setNegativeButton("取消", null).setTitle("操作").show();
                break;

        }
    }
}
