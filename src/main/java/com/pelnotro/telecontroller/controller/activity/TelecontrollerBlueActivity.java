/*
 * Runs the remote-control page for a Bluetooth-connected device and sends the user on to the next
 * test page from the messages the device sends. initTitleBar looks up the views, initData builds
 * the More popup and the tip text whose middle part is a link, and setListeners sends clicks to
 * widgetClick. onDataReceived decodes each incoming code string into a VisualChart and opens the
 * start-test or testing page depending on its status. Results that come back from those pages are
 * passed up by finishing this page with the same result code. The intent extras are kept in one
 * bundle that is forwarded to every page opened with data.
 */
package com.pelnotro.telecontroller.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.telecontroller.entity.VisualChart;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.view.CenterTextView;
import com.pelnotro.telecontroller.view.ArrowDrawable;
import com.zyyoona7.popup.EasyPopup;

import app.base.BaseActivity;
import app.lib.common.util.TelecontrollerCodec;
import app.lib.tele.util.ImageUtils;
import app.text.SpanClickMovement;
import app.text.StyledText;

public class TelecontrollerBlueActivity extends BaseActivity {

    private View headerBar;
    private LinearLayout headerRightLayout;
    private TextView headerRightText;
    private ImageView headerRightImage;
    private TextView headerTitle;

    private CenterTextView connectedTextView;
    private TextView tipText;
    private TextView instructionsText;

    private View instructionsView;
    private ImageView hitImage;
    private LinearLayout cancelLayout;
    private Bundle extras;

    private EasyPopup morePopup;
    private TextView changeText;
    private TextView aboutText;

    /**
     * Clicking the linked part of the tip text closes this page with the connected result, the
     * same as tapping the header bar.
     */
    private ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            TelecontrollerBlueActivity.this.finishWithConnected();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the text colour is set here and super is not called, so the link is drawn in
            // the blue colour without the default ClickableSpan underline.
            ds.setColor(ContextCompat.getColor(TelecontrollerBlueActivity.this, R.color.color_0487EF));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.tele_activity_telecontroller;
    }

    //隐藏介绍视图
    private void hideInstructions() {
        Animation animation = AnimationUtils.loadAnimation(TelecontrollerBlueActivity.this, R.anim.tele_view_top_to_down);

        instructionsView.startAnimation(animation);

        // onBackPressed checks this visibility, so once the panel is GONE the next back press
        // closes the page instead of hiding the panel.
        this.instructionsView.setVisibility(View.GONE);
    }

    /**
     * The isShowing check lets both popup menu items call this safely.
     */
    private void dismissMorePopup() {
        if (this.morePopup.isShowing()) {
            this.morePopup.dismiss();
        }
    }

    /**
     * Runs after initTitleBar, because it uses the headerTitle, instructionsText, tipText and
     * header views that initTitleBar looks up.
     */
    @Override
    protected void initData() {
        // The extras may be null when the activity was started without any; an empty bundle is used
        // then. The page openers later write into this same bundle.
        this.extras = this.getIntent().getExtras();
        if (this.extras == null) this.extras = new Bundle();
        // Built here, before any click can reach showMorePopup, because showMorePopup uses
        // morePopup without a null check.
        this.createMorePopup();

        this.headerTitle.setText(this.getString(R.string.telecontroller_title));
        instructionsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        String text1 = this.getString(R.string.telecontroller_connected1_tvw);
        String text2 = this.getString(R.string.telecontroller_connected2_tvw);
        String text3 = this.getString(R.string.telecontroller_connected3_tvw);

        // Joins the three strings and attaches linkSpan through the builder after text2 is
        // appended, so the link sits between the first and last parts.
        StyledText.Builder builder = StyledText.newBuilder(text1).append(text2).clickSpan(linkSpan).append(text3);
        tipText.setText(builder.build());
        // The custom movement method is what makes taps on linkSpan reach its onClick.
        tipText.setMovementMethod(SpanClickMovement.getInstance());
        // These three calls turn off focus, click and long-click on the TextView itself after the
        // movement method is set, so it does not react as one clickable view.
        tipText.setFocusable(false);
        tipText.setClickable(false);
        tipText.setLongClickable(false);

        headerRightLayout.setVisibility(View.VISIBLE);
        headerRightText.setText(this.getString(R.string.change_bluetooth_tvw));
    }

    /**
     * Builds the More menu once. Its views only exist after EasyPopup inflates the content layout,
     * so the item fields are filled in initViews, not in initTitleBar.
     */
    private void createMorePopup() {
        this.morePopup = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.tele_layout_pop_more_menu)
                .setAnimationStyle(R.style.PopRightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    // Draws a white arrow of size 12 on the popup's arrow view. It then stores the
                    // two menu items and sends their clicks to this activity, so they end up in
                    // widgetClick.
                    @Override
                    public void initViews(View contentView, EasyPopup popup) {

                        View vArrow = contentView.findViewById(R.id.v_arrow);
                        vArrow.setBackground(new ArrowDrawable(12,
                                Color.parseColor("#FFFFFF")));

                        changeText = contentView.findViewById(R.id.pop_more_menu_change_tvw);
                        aboutText = contentView.findViewById(R.id.pop_more_menu_about_tvw);

                        changeText.setOnClickListener(TelecontrollerBlueActivity.this);
                        aboutText.setOnClickListener(TelecontrollerBlueActivity.this);
                    }
                })
                .setFocusAndOutsideEnable(true)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .apply();
    }

    /**
     * Reverses hideInstructions: it loads the hit image, slides the panel up and makes it visible.
     */
    private void showInstructions() {

        ImageUtils.loadImage(TelecontrollerBlueActivity.this, hitImage, 0);

        Animation animation = AnimationUtils.loadAnimation(TelecontrollerBlueActivity.this, R.anim.tele_view_down_to_top);

        this.instructionsView.startAnimation(animation);

        this.instructionsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {

        // Each of these views is matched by id in widgetClick. Clicks on ids that widgetClick does
        // not handle, such as the instructions panel and the hit image, do nothing.
        this.headerBar.setOnClickListener(this);
        this.instructionsText.setOnClickListener(this);
        this.instructionsView.setOnClickListener(this);
        this.hitImage.setOnClickListener(this);
        this.cancelLayout.setOnClickListener(this);
        this.headerRightLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Gives the header bar to the inherited immersion-bar helper as its title bar, then
        // applies the settings.
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Only looks views up. initData, setListeners and widgetClick all use these fields, so this
     * must run before them.
     */
    @Override
    protected void initTitleBar() {
        this.headerBar = this.findView(R.id.include_header_bar);
        this.headerRightLayout = this.findView(R.id.include_header_right_llt);
        this.headerRightText = this.findView(R.id.include_header_right_tvw);
        this.headerRightImage = this.findView(R.id.include_header_right_ivw);
        this.headerTitle = this.findView(R.id.include_header_middle_tvw);

        this.instructionsText = this.findView(R.id.instructions_tvw);

        this.instructionsView = this.findView(R.id.include_instructions);
        this.hitImage = this.findView(R.id.instructions_hit_img);
        this.cancelLayout = this.findView(R.id.instructions_cancel_llt);

        this.connectedTextView = this.findView(R.id.telecontroller_connected_tvw);
        this.tipText = this.findView(R.id.eyeScope_tvw);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code. A result of RESULT_CONNECTED,
        // 10001 or 100013 from any child page closes this page with the same code. Any other
        // result keeps it open.
        switch (resultCode) {
            case RESULT_CONNECTED:
                this.finishWithResult(RESULT_CONNECTED);
                break;
            case 10001:
                this.finishWithResult(10001);
                break;
            case 100013:
                this.finishWithResult(100013);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the instructions panel is open, back only hides the panel.
        if (this.instructionsView.getVisibility() == View.VISIBLE) {
            this.hideInstructions();
            return;
        }

        this.finishWithResult(RESULT_CONNECTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initViews() {

    }

    /**
     * A popup item first closes the menu and then opens its page. The header bar and the
     * underlined instructions text are handled the same way as the back actions.
     */
    @Override
    public void widgetClick(View v) {
        int vid = v.getId();
        if (vid == R.id.include_header_bar) {
            this.finishWithConnected();
        } else if (vid == R.id.include_header_right_llt) {
            this.showMorePopup(this.headerRightImage);
        } else if (vid == R.id.instructions_tvw) {
            this.showInstructions();
        } else if (vid == R.id.instructions_cancel_llt) {
            this.hideInstructions();
        } else if (vid == R.id.pop_more_menu_change_tvw) {//modify
            this.dismissMorePopup();
            this.openBluetoothList();
        } else if (vid == R.id.pop_more_menu_about_tvw) {//关于
            this.dismissMorePopup();
            this.openAbout();
        }
    }

    private void showMorePopup(View anchor) {
        // Anchors the menu to the header's right image, with a vertical offset of 3 dp converted
        // to pixels.
        this.morePopup.showAtAnchorView(anchor, 2, 2, 0, DensityUtil.dipToPx(this, 3f));
    }

    private void openAbout() {
        // The About page and the Bluetooth list both use request code 1002, the same as the
        // start-test page. onActivityResult treats all of their results alike.
        this.openActivityForResult(AboutActivity.class, 1002);
    }

    protected void openBluetoothList() {
        this.openActivityForResult(BluetoothListBlueActivity.class, 1002);
    }

    @Override
    public void onDataReceived(String retCode) {
        super.onDataReceived(retCode);

        // Each raw code string from the device is logged at debug level before it is decoded.
        Logger.getInstance().debug(TelecontrollerBlueActivity.class, "---" + retCode);

        TelecontrollerCodec codec = new TelecontrollerCodec();

        VisualChart visualChart = codec.decode(retCode);

        // A string the codec cannot turn into a chart is ignored.
        if (visualChart == null) {
            return;
        }

        // Status 2 opens the start-test page and status 3 opens the testing page. Any other status
        // is dropped, and this page stays open.
        if (visualChart.getS() == 2) {
            this.openStartTestPage(visualChart);
        } else if (visualChart.getS() == 3) {
            this.openTestingPage(visualChart);
        }
    }

    private void openTestingPage(VisualChart visualChart) {
        // The same bundle is reused, so the last parsed chart replaces the one before it.
        this.extras.putParcelable("visualChart", visualChart);

        // The testing page uses request code 1003 and the start-test page uses 1002, but both
        // carry the incoming extras along with the new chart.
        this.openActivityForResult(TestingBlueActivity.class, this.extras, 1003);
    }

    private void openStartTestPage(VisualChart visualChart) {
        this.extras.putParcelable("visualChart", visualChart);

        this.openActivityForResult(StartTestBlueActivity.class, this.extras, 1002);
    }
}
