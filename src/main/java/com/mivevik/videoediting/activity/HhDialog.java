/*
 * Builds a modal card in code, with no layout resource, that shows the user agreement and privacy
 * policy notice. The card has two links that open PrivacytermsActivity with different title and
 * flg extras, plus Exit and Agree buttons. onCreate puts a centred white rounded LinearLayout
 * inside a full-screen transparent RelativeLayout, then sizes the window to fill the screen.
 * Callers create the dialog, call setListener, then show it; each button dismisses the dialog and
 * then reports the choice through DialogActionListener. Every dp size is converted with dip2px
 * against the given Context.
 */
package com.mivevik.videoediting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用户协议和隐私政策弹窗
 */

public class HhDialog extends Dialog {
    /**
     * Receives the Exit or Agree choice; it must be set through setListener before the user can
     * tap a button, because both click handlers call it without a null check.
     */
    HhDialog.DialogActionListener listener;
    /**
     * Used to build every view, to convert dp values through dip2px and to start
     * PrivacytermsActivity from the two link handlers.
     */
    final Context context;

    public HhDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before the
     * int cast; e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px, where a plain cast
     * would give 27.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent full-screen root; with the transparent window background and MATCH_PARENT
        // window size set at the end of onCreate, only the white card shows.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(0);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // White fill with 10 dp corners gives the card its rounded shape.
        GradientDrawable relativeLayoutDrawable = new GradientDrawable();
        relativeLayoutDrawable.setColor(Color.WHITE);
        relativeLayoutDrawable.setCornerRadius(dip2px(context, 10));
        linearLayout.setBackgroundDrawable(relativeLayoutDrawable);
        // The card spans the root's width less 35 dp on each side and is centred both ways.
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rParams.leftMargin = dip2px(context, 35);
        rParams.rightMargin = dip2px(context, 35);
        relativeLayout.addView(linearLayout, rParams);

        TextView textView_protocol = new TextView(context);
        textView_protocol.setText("用户协议和隐私政策");
        textView_protocol.setTextSize(16);
        // This padding is in raw pixels, not passed through dip2px like the margins, so it looks
        // smaller on denser screens.
        textView_protocol.setPadding(0, 10, 0, 10);
        textView_protocol.setTextColor(Color.BLACK);
        textView_protocol.setTypeface(Typeface.DEFAULT_BOLD);
        textView_protocol.setGravity(Gravity.CENTER);
        textView_protocol.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams_protocol = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_protocol.gravity = Gravity.CENTER;
        layoutParams_protocol.topMargin = dip2px(context, 15);
        layoutParams_protocol.bottomMargin = dip2px(context, 15);
        linearLayout.addView(textView_protocol, layoutParams_protocol);

        TextView textView_dialog = new TextView(context);
        textView_dialog.setText("请您务必审慎阅读，并充分理解\"用户协议\"和\"隐私政策\"各条款，包括但不限于：未来为您提供及时通训、内容分享等服务，我们需要您的手机设备信息、操作日志等个人信息。您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击\"同意\"开始接受我们的服务。");
        textView_dialog.setTextSize(16);
        textView_dialog.setPadding(0, 10, 0, 10);
        textView_dialog.setTextColor(Color.BLACK);
        textView_dialog.setGravity(Gravity.LEFT);
        textView_dialog.setBackgroundColor(Color.WHITE);
        // The body text fills the card width less 15 dp margins and is left-aligned, so the long
        // notice wraps as a paragraph.
        LinearLayout.LayoutParams layoutParams_dialog = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_dialog.leftMargin = dip2px(context, 15);
        layoutParams_dialog.rightMargin = dip2px(context, 15);
        linearLayout.addView(textView_dialog, layoutParams_dialog);

        // Horizontal row holding the two policy links, placed 25 dp below the notice.
        LinearLayout linearLayout_textView = new LinearLayout(context);
        linearLayout_textView.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_textView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams_liner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_liner.leftMargin = dip2px(context, 15);
        layoutParams_liner.topMargin = dip2px(context, 25);
        layoutParams_liner.rightMargin = dip2px(context, 15);
        linearLayout.addView(linearLayout_textView, layoutParams_liner);

        TextView textView_protocol_user = new TextView(context);
        textView_protocol_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy page with the title and a flg of 2.
                Intent intent = new Intent(context, PrivacytermsActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("flg", 2);
                context.startActivity(intent);
            }
        });
        textView_protocol_user.setText("《用户协议》");
        textView_protocol_user.setTextSize(14);
        textView_protocol_user.setGravity(Gravity.CENTER);
        textView_protocol_user.setTextColor(Color.BLUE);
        // Zero width with weight 1 makes both links split the row's width equally once the second
        // link's 25 dp left margin is taken out.
        LinearLayout.LayoutParams layoutParams_protocol_user = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_protocol_user.weight = 1;
        linearLayout_textView.addView(textView_protocol_user, layoutParams_protocol_user);

        TextView textView_protocol_sercet = new TextView(context);
        textView_protocol_sercet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target screen as the agreement link, but with the privacy-policy title and
                // flg 1, so PrivacytermsActivity can tell the two requests apart by these extras.
                Intent intent = new Intent(context, PrivacytermsActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("flg", 1);
                context.startActivity(intent);
            }
        });
        textView_protocol_sercet.setText("《隐私政策》");
        textView_protocol_sercet.setTextSize(14);
        textView_protocol_sercet.setGravity(Gravity.CENTER);
        textView_protocol_sercet.setTextColor(Color.BLUE);
        LinearLayout.LayoutParams layoutParams_protocol_sercet = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_protocol_sercet.leftMargin = dip2px(context, 25);
        layoutParams_protocol_sercet.weight = 1;
        linearLayout_textView.addView(textView_protocol_sercet, layoutParams_protocol_sercet);

        LinearLayout linearLayout_button = new LinearLayout(context);
        linearLayout_button.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_button.setBackgroundColor(Color.WHITE);
        // The button row is fixed at 40 dp high, while each button inside it is 35 dp.
        LinearLayout.LayoutParams layoutParams_linear_button = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 40));
        layoutParams_linear_button.bottomMargin = dip2px(context, 30);
        layoutParams_linear_button.topMargin = dip2px(context, 25);
        layoutParams_linear_button.leftMargin = dip2px(context, 15);
        layoutParams_linear_button.rightMargin = dip2px(context, 15);
        linearLayout.addView(linearLayout_button, layoutParams_linear_button);

        Button button_cancel = new Button(context);
        // Dismisses first and then notifies, so the dialog is already closing when onRefuse runs;
        // if no listener was set, this throws after the dismiss.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HhDialog.this.dismiss();
                listener.onRefuse();
            }
        });
        button_cancel.setText("退出");
        button_cancel.setTextSize(12);
        button_cancel.setGravity(Gravity.CENTER);
        button_cancel.setTextColor(Color.WHITE);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.rgb(23,203,160));
        buttonDrawable.setCornerRadius(dip2px(context, 20));
        button_cancel.setBackgroundDrawable(buttonDrawable);
        // Each button takes half the row; this 25 dp right margin and the matching left margin on
        // the Agree button leave 50 dp between them.
        LinearLayout.LayoutParams layoutParams_button_left = new LinearLayout.LayoutParams(0, dip2px(context, 35));
        layoutParams_button_left.weight = 1;
        layoutParams_button_left.rightMargin = dip2px(context, 25);
        linearLayout_button.addView(button_cancel, layoutParams_button_left);

        Button button_ok = new Button(context);
        // Same order as Exit: dismiss, then onAgree on the listener.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onAgree();
            }
        });
        button_ok.setText("同意");
        button_ok.setTextSize(12);
        button_ok.setGravity(Gravity.CENTER);
        button_ok.setTextColor(Color.WHITE);
        GradientDrawable buttonDrawable_ok = new GradientDrawable();
        buttonDrawable_ok.setColor(Color.rgb(23,203,160));
        buttonDrawable_ok.setCornerRadius(dip2px(context, 20));
        button_ok.setBackgroundDrawable(buttonDrawable);
        LinearLayout.LayoutParams layoutParams_button_right = new LinearLayout.LayoutParams(0, dip2px(context, 35));
        layoutParams_button_right.weight = 1;
        layoutParams_button_right.leftMargin = dip2px(context, 25);
        linearLayout_button.addView(button_ok, layoutParams_button_right);

        setContentView(relativeLayout);
        setCanceledOnTouchOutside(true);
        // Back does not cancel the dialog; and since the root fills the whole window, touches land
        // inside it, so in practice the two buttons are what dismiss it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        // The window must fill the screen so the root RelativeLayout can centre the card with its
        // side margins; otherwise the window would wrap the card.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Replaces any earlier listener; call it before the dialog is shown so the button handlers
     * have a target.
     */
    public void setListener(HhDialog.DialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private callback: onRefuse follows the Exit button and onAgree follows the Agree
     * button, each after the dialog is dismissed.
     */
    interface DialogActionListener {
        void onRefuse();

        void onAgree();
    }
}
