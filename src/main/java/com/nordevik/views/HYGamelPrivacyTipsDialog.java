/*
 * Shows a privacy prompt over an Activity whose message carries two tappable phrases, each opening
 * ContainerActivity with FUNCTION_CODE 3 and a URL read from HYGameImp. onCreate inflates the
 * layout found by name through HYGameRes and builds the message with privacyContentHandler. It
 * then binds the buttons: refuse only dismisses, while agree calls statusCb.complete() and then
 * dismisses. show() lets the superclass show the window, then resizes it to the display's full
 * size and centres it. The dialog cannot be cancelled, so these two buttons are the only way it
 * closes.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGamelPrivacyTipsDialog extends Dialog {

    /**
     * Host Activity, used to resolve resources, inflate the layout and launch the link pages with
     * startActivityForResult.
     */
    private Activity activity;
    private WindowManager.LayoutParams params;
    private View view;
    /**
     * Called only from the agree button, so a refusal is never reported through it.
     */
    private final HYGameCb statusCb;
    private TextView nordevik_privacy_tips_message;
    private TextView nordevik_privacy_tips_refuse;
    private TextView nordevik_privacy_tips_agree;

    public HYGamelPrivacyTipsDialog(Activity context, HYGameCb statusCallback){
        // The dialog theme is looked up at runtime by the style name "HYGame_Activity_Dialog".
        super(context, HYGameRes.instance().getStyle(context,"HYGame_Activity_Dialog"));
        activity = context;
        statusCb = statusCallback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies to the dialog's own window decor, hiding the navigation and status bars while it
        // is shown.
        View mDecorView = getWindow().getDecorView();
        int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        mDecorView.setSystemUiVisibility(visibility);

        // Inflated with no parent, so the XML root's layout params are not resolved against a
        // container; the window size is set later in show().
        view = LayoutInflater.from(activity).inflate(HYGameRes.instance().getLayoutId(activity,"nordevik_privacy_tips"),null);
        setContentView(view);

        nordevik_privacy_tips_message = (TextView) view.findViewById(HYGameRes.instance().getId(activity,"nordevik_privacy_tips_message"));
        // Returns null when the message string is missing, and TextView then shows empty text.
        SpannableString messageStr = privacyContentHandler();
        nordevik_privacy_tips_message.setText(messageStr);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight stops the tapped phrase from flashing a selection colour.
        nordevik_privacy_tips_message.setMovementMethod(LinkMovementMethod.getInstance());
        nordevik_privacy_tips_message.setHighlightColor(Color.TRANSPARENT);

        nordevik_privacy_tips_refuse = (TextView) view.findViewById(HYGameRes.instance().getId(activity,"nordevik_privacy_tips_refuse"));
        HYGameClickTool.bind(nordevik_privacy_tips_refuse, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        nordevik_privacy_tips_agree = (TextView) view.findViewById(HYGameRes.instance().getId(activity,"nordevik_privacy_tips_agree"));
        HYGameClickTool.bind(nordevik_privacy_tips_agree, new Runnable() {
            @Override
            public void run() {
                // The callback runs before dismiss(), so the caller sees the agreement while the
                // dialog is still attached.
                statusCb.complete();
                dismiss();
            }
        });

        // Blocks the back key and outside touches, leaving the two buttons as the only exits.
        setCancelable(false);
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Plain assignment replaces every window flag set by the theme, leaving only
        // FLAG_LOCAL_FOCUS_MODE.
        params.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        // The real size includes the system bar areas; the fallback reports the size available to
        // the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(outPoint);
        } else {
            display.getSize(outPoint);
        }
        int mRealSizeHeight = outPoint.y;
        int mRealSizeWidth = outPoint.x;
        Log.d("kxd","mRealSizeHeight = "+mRealSizeHeight+", mRealSizeWidth = "+mRealSizeWidth);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        // For example, a 1080x2340 display gives a 1080-wide, 2340-tall window centred on screen.
        p.height = mRealSizeHeight;
        p.width = mRealSizeWidth;
        getWindow().setAttributes(p);
    }

    /**
     * Locates the two link phrases inside the message and gives each a click span and a blue
     * colour span over the same range. Both phrases must occur in the message, because their
     * indexOf positions become span bounds.
     */
    private SpannableString privacyContentHandler(){
        String privacy_str = HYGameRes.instance().getString(activity,"nordevik_privacy_message");
        if(privacy_str == null) return null;
        String yhxy_str = HYGameRes.instance().getString(activity,"nordevik_agree_3");
        String yszc_str = HYGameRes.instance().getString(activity,"nordevik_agree_yinsi");

        // Only the first occurrence is linked. In "Read the User Agreement and Privacy Policy",
        // "User Agreement" starts at 9, so the span covers 9 to 23.
        final int yhxy_start = privacy_str.indexOf(yhxy_str);
        int yszc_start = privacy_str.indexOf(yszc_str);

        Log.d("kxd","yhxy_start = "+yhxy_start);
        Log.d("kxd","yszc_start = "+yszc_start);


        SpannableString spannableString = new SpannableString(privacy_str);

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("kxd","yhxy click");
                // Without a configured URL the tap does nothing; otherwise the page opens with
                // request code 2 and no transition animation.
                if(HYGameImp.instance().getUserAgentUrl() != null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", HYGameImp.instance().getUserAgentUrl());
                    bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, "nordevik_yhxy"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd","yhxy click updateDrawState");
                // Drops the underline that the base ClickableSpan draws, leaving only the colour.
                ds.setUnderlineText(false);
            }
        };

        // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is ever inserted at its edges.
        spannableString.setSpan(clickableSpan, yhxy_start, yhxy_start+yhxy_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 76, 255));
        spannableString.setSpan(foregroundColorSpan, yhxy_start, yhxy_start+yhxy_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



        // Mirrors the first span for the second phrase, using the privacy URL and the
        // nordevik_yszc title.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("kxd","yszc click");
                if(HYGameImp.instance().getPrivacyUrl() != null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", HYGameImp.instance().getPrivacyUrl());
                    bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, "nordevik_yszc"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd","yszc click updateDrawState");
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan2, yszc_start, yszc_start+yszc_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.rgb(0, 76, 255));
        spannableString.setSpan(foregroundColorSpan2, yszc_start, yszc_start+yszc_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
