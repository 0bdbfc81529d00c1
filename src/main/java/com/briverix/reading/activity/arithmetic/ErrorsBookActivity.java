/*
 * Shows the user's wrong arithmetic items as a paged list fetched from the server, lets the user
 * tick items, and hands the ticked equations back to the calling screen. onCreate binds the views,
 * sets up pull-to-refresh and requests page 1. Pull-down resets to page 1; load-more advances the
 * page until the server reports the last page. The first successful response builds the adapter
 * and the two selection lists, and later responses mutate that same item list. Tapping an item
 * keeps both selection lists and the item's selected flag in step, and the print button returns
 * both lists as result extras.
 */
package com.briverix.reading.activity.arithmetic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.briverix.reading.R;
import com.briverix.reading.activity.arithmetic.adapter.ErrorsBookAdapter;
import com.briverix.reading.activity.arithmetic.bean.ErrorsBookBean;
import com.briverix.reading.activity.arithmetic.bean.ErrorsBookJBeans;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.APIUtils;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 错题本
 */
public class ErrorsBookActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    //刷新
    private BGARefreshLayout refreshErrorBook;
    //控件
    private RecyclerView errorBookRecycler;
    /**
     * Acts as the confirm button: tapping it returns the selection to the caller.
     */
    private TextView errorBookPrintTxt;
    private ErrorsBookAdapter errorsBookAdapter;
    //list
    private List<ErrorsBookBean> bookBeanList;
    /**
     * Parallel selection lists: the first holds each ticked item's equation, the second holds
     * answer + "_" + equation for the same item. Both stay null until the first successful
     * response creates them.
     */
    private List<String> bookBeanSelectedList, bookBeanSelectedRidsList;
    /**
     * pageNo is 1-based. Load-more advances it and a failed request rolls it back.
     */
    private int pageNo = 1, pageSize = 20;
    /**
     * Copied from the server's last-page flag on every success. While true, load-more sends no
     * request.
     */
    private boolean isLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errors_book);

        initView();

        initRefreshLayout();

        getRequestData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        errorBookPrintTxt = (TextView) findViewById(R.id.error_book_print_txt);
        errorBookPrintTxt.setOnClickListener(this);
        errorBookRecycler = (RecyclerView) findViewById(R.id.error_book_recycler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_book_print_txt:
                // Null covers a tap before any page has loaded, which is treated the same as an
                // empty selection.
                if (bookBeanSelectedList == null || bookBeanSelectedList.size() == 0) {
                    AlerterUtils.showAlerter(ErrorsBookActivity.this, "请选择算式", "", R.color.red);
                } else {
                    Intent intent = new Intent();
                    // The casts work because both lists are ArrayLists, which are Serializable.
                    intent.putExtra("rids", (Serializable) bookBeanSelectedRidsList);
                    intent.putExtra("equation", (Serializable) bookBeanSelectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    //下拉刷新
    private void initRefreshLayout() {
        refreshErrorBook = (BGARefreshLayout) findViewById(R.id.refresh_error_book);
        refreshErrorBook.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Restarting at page 1 makes onSuccess clear the items and both selection lists
                // before adding the fresh page.
                pageNo = 1;
                getRequestData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false stops the load-more without a request. Otherwise the page is
                // advanced first, so a load after page 1 sends pageNo=2.
                if (isLast) return false;
                else pageNo++;

                getRequestData();

                return true;
            }
        });

        // The second argument enables the load-more footer that the delegate above relies on.
        BGARefreshViewHolder holder = new BGANormalRefreshViewHolder(this, true);
        refreshErrorBook.setRefreshViewHolder(holder);
        holder.setLoadingMoreText("正在加载更多……");
        holder.setLoadMoreBackgroundColorRes(R.color.button_selected);
        refreshErrorBook.setCustomHeaderView(null, false);
    }

    //获取错题本
    private void getRequestData() {
        //post
        String URL = APIUtils.getArithmeticErrorsBook(getApplicationContext());
        // Person id, page number and page size are sent as form body fields of a POST.
        RequestParams params = new RequestParams(URL);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        params.addBodyParameter("pageNo", pageNo + "");
        params.addBodyParameter("pageSize", pageSize + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("错题本-----" + result);
                ErrorsBookJBeans beans = JsonUtils.jsonToJavaBean(result, ErrorsBookJBeans.class);

                // Only code "01" is handled as success.
                if (TextUtils.equals("01", beans.code)) {
                    isLast = beans.getContent().isLastPage();
                    // First success path. The adapter keeps a reference to bookBeanList, so the
                    // later clear and addAll calls change what it shows without creating a new
                    // adapter.
                    if (bookBeanList == null) {
                        bookBeanSelectedList = new ArrayList<>();
                        bookBeanSelectedRidsList = new ArrayList<>();

                        bookBeanList = beans.getContent().getPageElements();
                        errorsBookAdapter = new ErrorsBookAdapter(bookBeanList, ErrorsBookActivity.this);
                        errorsBookAdapter.setClickListener(ErrorsBookActivity.this);
                        errorBookRecycler.setAdapter(errorsBookAdapter);
                    } else {
                        // A page-1 response after a pull-down discards the old items together with
                        // any selections, since those selections pointed at the old items.
                        if (pageNo == 1) {
                            bookBeanList.clear();
                            bookBeanSelectedList.clear();
                            bookBeanSelectedRidsList.clear();
                        }
                        // Pages are appended in arrival order, for example page 2's 20 items
                        // follow page 1's 20.
                        bookBeanList.addAll(beans.getContent().getPageElements());
                        errorsBookAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Other codes are turned into a message key by prefixing "c", so code "02"
                    // looks up "c02".
                    AlerterUtils.showAlerter(ErrorsBookActivity.this, CommonUtil.getValByKeyFromString("c" + beans.code, getApplicationContext()), "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the load-more increment so the next attempt asks for the same page again.
                // For example, a failed page 3 sets pageNo back to 2, and the next load-more
                // requests 3 again.
                if (pageNo > 1) pageNo--;
                AlerterUtils.showAlerter(ErrorsBookActivity.this, "加载失败", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so both spinners always stop.
                refreshErrorBook.endLoadingMore();
                refreshErrorBook.endRefreshing();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        ErrorsBookBean bean;
        switch (view.getId()) {
            case R.id.errors_book_checkbox:
                // The selected flag is read before it is flipped, so an unselected item is added
                // to both lists and a selected one is removed from both. remove(Object) drops the
                // first equal string.
                bean = bookBeanList.get(position);

                if (bean.isSelected()) {
                    bookBeanSelectedList.remove(bean.getEquation());
                    bookBeanSelectedRidsList.remove(bean.getAnswer() + "_" + bean.getEquation());
                } else {
                    bookBeanSelectedList.add(bean.getEquation());
                    bookBeanSelectedRidsList.add(bean.getAnswer() + "_" + bean.getEquation());
                }

                // Flipped last, so the checks above see the state before the tap.
                bean.setSelected(!bean.isSelected());
                break;

            case R.id.errors_book_framelayout:
                bean = bookBeanList.get(position);

                if (bean.isSelected()) {
                    bookBeanSelectedList.remove(bean.getEquation());
                    bookBeanSelectedRidsList.remove(bean.getAnswer() + "_" + bean.getEquation());
                } else {
                    bookBeanSelectedList.add(bean.getEquation());
                    bookBeanSelectedRidsList.add(bean.getAnswer() + "_" + bean.getEquation());
                }

                bean.setSelected(!bean.isSelected());
                // Only the row tap redraws the list through the adapter; the checkbox branch does
                // not call it.
                errorsBookAdapter.notifyDataSetChanged();
                break;
        }
    }
}
