/*
 * Shows a course's details and opens a web page to sign up for it. The product passed in as the
 * screen parameter decides the lookup: by product number if present, otherwise by product id.
 * DetailsPresenter does the request and calls back startRequestData and requestDataFinish. When
 * data arrives, the views are bound, filled from the presenter's DetailsB, the product's script is
 * requested, and the layout is shown. The apply button opens WebActivity with a signed URL: the
 * order-creation page when the presenter reports no student yet, and the product's own URL
 * otherwise.
 */
package com.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.protocol.bean.DetailsB;
import com.app.model.protocol.bean.ProductB;
import com.app.model.protocol.bean.ScriptB;
import com.app.presenter.BasePresenter;
import com.app.presenter.DetailsPresenter;
import com.app.presenter.ImagePresenter;
import com.app.view.EmptyView;
import com.app.views.CircleImageView;
import com.base.app.edu.R;

public class DetailsActivity extends SimpleCoreActivity implements View
        .OnClickListener, EmptyView {

    private TextView tv_detail_course_title;
    private TextView tv_detail_receive_num;
    private TextView tv_course_category;
    private TextView tv_fit_age;
    private TextView tv_fit_people;
    private TextView tv_teaching_mode;
    private TextView tv_course_format;
    private TextView tv_facility_request;
    private TextView tv_details_go_apply;
    private LinearLayout layout_details;
    private CircleImageView civ_course_avatar;

    private ProductB productB;
    private TextView tv_class_flow;
    private TextView tv_agent_introduce;
    private DetailsPresenter presenter;
    private DetailsB detailsB;
    private ScriptB scriptB;
    private ImagePresenter imagePresenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // presenter must already exist here, created through getPresenter, since it is used right
        // below.
        productB = (ProductB) getParam();

        if(!TextUtils.isEmpty(productB.getProduct_no())){
            presenter.loadDetails(productB.getProduct_no(),null);
        }else if(!TextUtils.isEmpty(productB.getProduct_id()+"")){
            presenter.loadDetails(null,productB.getProduct_id()+"");
        }

    }

    /**
     * 控件初始化
     */
    public void initView() {

        imagePresenter = new ImagePresenter(-1);
        civ_course_avatar = (CircleImageView) findViewById(R.id.civ_course_avatar);
        tv_detail_course_title = (TextView) findViewById(R.id.tv_detail_course_title);
        tv_detail_receive_num = (TextView) findViewById(R.id.tv_detail_receive_num);
        tv_fit_people = (TextView) findViewById(R.id.tv_fit_people);
        tv_course_category = (TextView) findViewById(R.id.tv_course_category);
        tv_teaching_mode = (TextView) findViewById(R.id.tv_teaching_mode);
        tv_course_format = (TextView) findViewById(R.id.tv_course_format);
        tv_fit_age = (TextView) findViewById(R.id.tv_fit_age);
        tv_facility_request = (TextView) findViewById(R.id.tv_facility_request);
        tv_details_go_apply = (TextView) findViewById(R.id.tv_details_go_apply);
        layout_details = (LinearLayout) findViewById(R.id.layout_details);
        tv_class_flow = (TextView) findViewById(R.id.tv_class_flow);
        tv_agent_introduce = (TextView) findViewById(R.id.tv_agent_introduce);
        tv_details_go_apply.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    public void initData() {

            // Reads the details the presenter has stored; this runs from requestDataFinish after
            // initView has bound the views.
            detailsB = presenter.getDetails();
            // Without a small image URL the launcher icon is shown instead.
            if(!TextUtils.isEmpty(detailsB.getImage_small_url())){
                imagePresenter.displayImageNoCache(detailsB.getImage_small_url(), civ_course_avatar);
            }else {
                civ_course_avatar.setImageResource(R.mipmap.ic_launcher);
            }
            if(!TextUtils.isEmpty(detailsB.getName())){
                tv_detail_course_title.setText(detailsB.getName());
            }
            // The count joined with "" is never empty, so the receive count is always written.
            if(!TextUtils.isEmpty(detailsB.getGet_the_num()+"")){
                tv_detail_receive_num.setText(getString(R.string.apply_num)
                        +detailsB.getGet_the_num());
            }
            // 去除字符串两端的括号
        String ids = detailsB.getCategory_ids_text() == null ? "[]" : detailsB.getCategory_ids_text().toString();
        // Drops the first and last characters. "[Math, Art]" gives "Math, Art"; a null list
        // becomes "[]" and then empty, hiding the row; "[null]" yields "null", which is hidden
        // too. Text shorter than two characters would make substring throw.
        String idStr = ids.substring(1, ids.length() -1 );
            if(!TextUtils.isEmpty(idStr)&&!idStr.equals("null")){
            tv_course_category.setVisibility(View.VISIBLE);
                tv_course_category.setText(getString(R.string.tv_course_category)+idStr);
            }else {
            tv_course_category.setVisibility(View.GONE);
            }


            // Each optional row is shown only when its value is non-empty and not the literal text
            // "null", and hidden otherwise so no bare label remains.
            if(!TextUtils.isEmpty(detailsB.getAge_group())&&!detailsB.getAge_group().equals("null")){
            tv_fit_age.setVisibility(View.VISIBLE);
                tv_fit_age.setText(getString(R.string.tv_fit_age)+detailsB.getAge_group());
            }else {
                tv_fit_age.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(detailsB.getCrowd())&&!detailsB.getCrowd().equals("null")){
            tv_fit_people.setVisibility(View.VISIBLE);
                tv_fit_people.setText(getString(R.string.tv_fit_people)+detailsB.getCrowd());
            }else {
                tv_fit_people.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(detailsB.getTeaching_mode())&&!detailsB.getTeaching_mode().equals
                    ("null")){
            tv_teaching_mode.setVisibility(View.VISIBLE);
                tv_teaching_mode.setText(getString(R.string.tv_teaching_mode)+detailsB
                        .getTeaching_mode());
            }else {
                tv_teaching_mode.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(detailsB.getTeaching_form())&&!detailsB.getTeaching_form().equals
                    ("null")){
            tv_course_format.setVisibility(View.VISIBLE);
                tv_course_format.setText(getString(R.string.tv_course_format)+detailsB
                        .getTeaching_form());
            }else {
                tv_course_format.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(detailsB.getEquipment())&&!detailsB.getEquipment().equals
                    ("null")){
            tv_facility_request.setVisibility(View.VISIBLE);
                tv_facility_request.setText(getString(R.string.tv_facility_request)+detailsB
                        .getEquipment());
            }else {
                tv_facility_request.setVisibility(View.GONE);
            }

            // There is no else branch, so with an empty flow or introduction these views keep
            // their layout text.
            if(!TextUtils.isEmpty(detailsB.getFlow_path())){
                tv_class_flow.setText(detailsB.getFlow_path());
            }

            if(!TextUtils.isEmpty(detailsB.getIntroduce())){
                tv_agent_introduce.setText(detailsB.getIntroduce());
            }
        }




    @Override
    protected void addViewAction() {
        setTitle(getString(R.string.details_page_title));
        setLeftPic(R.mipmap.icon_title_back, this);

    }

    /**
     * 开始请求数据
     */
    @Override
    public void startRequestData() {
        showProgress(getString(R.string.already_load), true);
    }

    /**
     * 请求结束
     */
    @Override
    public void requestDataFinish() {
        // Views are looked up here rather than at creation, so they are bound only once data has
        // arrived and initData can rely on them.
        initView();
        initData();
        // The script fetched here is read back in onClick through getScript; until it arrives that
        // call may return null, which onClick checks.
        presenter.loadScript(detailsB.getProduct_no());
        // The details block is revealed only after every field is filled.
        layout_details.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_top_left) {
                finish();
        } else if (id == R.id.tv_details_go_apply) {
                if(!presenter.isHasStudent()){// 如果传false，说明还未创建学员，进入创建
                    if(detailsB != null){
                        WebParams webParams = new WebParams();
                        // Example: id 12 and sid abc give
                        // "/m/users/create_order?product_id=12&sid=abc" before signUrl processes
                        // it.
                        webParams.setUrl(AppHelper.signUrl("/m/users/create_order?product_id=" + detailsB
                                .getId()+"&sid=" + AppState.getInstance().getSid()));
                        goTo(WebActivity.class,webParams, -1);
                    }

                }else {
                    if(presenter.getScript()!= null){
                        scriptB = presenter.getScript();
                        // Stores the script text in the controller's temporary storage under
                        // "script" before the web page opens.
                        presenter.getController().putTemp("script", scriptB.getContent());
                    }

                    if(detailsB != null){
                        WebParams webParams = new WebParams();
                        webParams.setUrl(AppHelper.signUrl(detailsB.getUrl()
                                + (detailsB.getUrl().contains("?") ? "&" : "?") + "product_id=" + detailsB.getId()+"&sid=" + AppState
                                .getInstance().getSid()));
                        goTo(WebActivity.class,webParams, -1);
                    }
                }
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created once on the first call; later calls, and the field used by onCreateContent,
        // requestDataFinish and onClick, share that instance.
        if(presenter == null){
            presenter = new DetailsPresenter(this);
        }
        return presenter;
    }
}
