/*
 * Turns a typed number into a dialable one and drives the call from tap to call screen. dial
 * normalises the number, then stops at the first failing check (network, account, first call);
 * each failure shows a dialog whose listener can resume the flow. dialByUserType reads the
 * dial-type setting and either shows a choice dialog or calls startDialActivity. That method opens
 * IncallActivity or KcCallScreenActivity, and the second path also starts a waiter that broadcasts
 * a close action. The other methods are UI helpers for the bills page, list height, a promotion
 * link and confirm dialogs.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.softphone.IncallActivity;
import com.quadalor.KC2011;
import com.quadalor.activity.KcHtmlActivity;
import com.quadalor.activity.phone.KcCallScreenActivity;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.yuntongdianhua.R;

/**
 *拨号帮助类，主要包含对拨号输入的号码处理，将输入的全角字符转换成半角字符，拨号流程等
 */
public class DialUtils {

    /**
     * 将输入的全角字符转换成半角字符
     */
    public static String toHalfWidth(String input) {
        // Works on a copy of the characters; the input must not be null.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // U+3000, the ideographic space, becomes an ASCII space.
            if (c[i] == '\u3000') { // 全角空格
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') { // 其他全角字符
                c[i] -= 0xfee0;
            }
        }
        return new String(c);
    }

    /**
     * 跳转到通话记录界面
     */
    public static void showCallBillsPage(Context context){
    	
    	//直接取配置文件中的地址
    	String call_log = KcUserConfig.getDataString(context, "call_log");
    	// KcHtmlActivity receives the page address as the "url" extra and the bills string as
    	// "title".
    	Intent webIntent = new Intent();
		webIntent.putExtra("url", call_log);
		webIntent.putExtra("title", context.getResources().getString(R.string.check_money_button_bills));
		webIntent.setClass(context, KcHtmlActivity.class);
		context.startActivity(webIntent);
    }


    /**
     * 计算listView的高度，并重新setParams使其适应视区
     *
     * @param listView
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and measured with 0,0 (MeasureSpec
            // UNSPECIFIED), so it reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one; e.g. three 50 px rows with 2 px
        // dividers give 150 + 4 = 154.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 显示促销标签跳转
     */
    public static void showPromotion(TextView mFavourableTitle, TextView tv, String s, Context context) {
        // Null or empty text hides both the promotion text and its title.
        if (s == null || "".equals(s)) {
            tv.setVisibility(View.GONE);
            mFavourableTitle.setVisibility(View.GONE);
        } else {
            // The promotion text is converted to half width before HTML parsing, and a fixed link
            // label is appended after it.
            tv.setText(Html.fromHtml(toHalfWidth(s) + "<a style=\"color:blue;\">" + "更多优惠" + ">>" + "</a>"));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            if (tv.getText() instanceof Spannable) {
                Spannable builder = (Spannable) tv.getText();
                int end = builder.length();
                // The appended label renders as the last six characters, so the span covers
                // exactly it; the span is added only when the shown text is Spannable.
                int start = end - 6;
                ClickableSpan cs = new FavourableSpan(context);
                builder.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setVisibility(View.VISIBLE);
            mFavourableTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提示拨打电话提示框
     */
    private static void showCallPrompt(String message,
                                       DialogInterface.OnClickListener btnClickListener, Context context) {
        // Cancel only dismisses; the caller's listener runs only on OK.
        CustomDialogBuilder builder = new CustomDialogBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.call_prompt)).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.ok),
                        btnClickListener)
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new CancelDialogListener());
        builder.create().show();
    }

    /**
     * 公用提示框
     */
    public static void showConfirmDialog(String title, String message,
                                         String positiveMsg, String negativeMsg, DialogInterface.OnClickListener clickListener,
                                         Context context) {
        // Same shape as showCallPrompt, but the caller supplies the title and button texts; the
        // negative button only dismisses.
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(context);
        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveMsg, clickListener)
                .setNegativeButton(negativeMsg, new DialogDismissListener());
        dialogBuilder.create().show();
    }

    /**
     * 响应拨打电话逻辑
     */
    public static boolean dial(final String calledName,
                               final String calledNum, final String localName, Context context) {
        // Spaces and dashes are removed after half-width conversion, so fullwidth ones go too;
        // e.g. "138-1234 5678" becomes "13812345678".
        String newCalledNum = toHalfWidth(calledNum).replaceAll(" ", "").replaceAll("-", "").trim();
        // A leading 0 is dropped from 12-character numbers starting with 01 but not 010, e.g.
        // 013812345678 becomes 13812345678, while numbers starting with 010 keep it.
        if (newCalledNum.startsWith("01") && !newCalledNum.startsWith("010")
                && (newCalledNum.replace(" ", "").length() == 12)) {
            newCalledNum = newCalledNum.substring(1, newCalledNum.length());
        }
        //如果无网络、不能拨打
        if (!KcNetWorkTools.isNetworkAvailable(context)) {
            // Each failed check shows a prompt and returns false; OK opens wireless settings here
            // and the login screen in the account check below.
            showCallPrompt("当前网络不支持" + context.getResources().getString(R.string.product) + "拨打，马上检查网络设置吧！",
                    new WirelessSettingsListener(context), context);
            return false;
        }
        if (!KcUserConfig.checkHasAccount(context)) {
            showCallPrompt(context.getResources().getString(R.string.dial_layout_login_prompt),
                    new LoginClickListener(context), context);
            return false;
        }
        // The first-call flag is cleared and the time stored before the dialog shows, so the
        // notice does not return even if the user cancels.
        if (KcUserConfig.getDataBoolean(context, "FirstCallState", true)) {
            // 如果是第一次拨打电话，弹窗提示话费的扣取方式
            KcUserConfig.setData(context, "FirstCallState", false);

            KcUserConfig.setData(context, "FirstCallTime", System.currentTimeMillis());
            CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(context);
            dialogBuilder
                    .setTitle(context.getResources().getString(R.string.prompt))
                    .setMessage("话费从"
                            + context.getResources().getString(R.string.product)
                            + "账户中扣取，不会从您的手机中扣取任何话费，请放心拨打！");
            // OK continues through DialClickListener into dialByUserType with the normalised
            // number; false is returned because any call starts later from the dialog.
            dialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok),
                    new DialClickListener(calledName, newCalledNum, localName, context)).setNegativeButton(
                    context.getResources().getString(R.string.cancel), null);

            dialogBuilder.create().show();
            return false;
        } else {
            // True means the call flow started right away.
            dialByUserType(calledName, newCalledNum, localName, context);
            return true;
        }
    }

    /**
     * 判断用户配置的如何拨号值
     */
    public static void dialByUserType(String calledName, String calledNum,
                                      String localName, Context context) {
        // The type comes from "userDialValue", falling back to a non-blank "call_default_type" and
        // then to the default_dial_type resource; e.g. with nothing stored, the resource value is
        // used.
        String connectType = KcUserConfig.getDataString(context, "userDialValue",
                KcUserConfig.getDataString(context, "call_default_type").trim().length() > 0 ?
                        KcUserConfig.getDataString(context, "call_default_type") :
                        context.getResources().getString(R.string.default_dial_type));

        // Type "3" lets the user choose in a dialog; any other value goes straight to
        // startDialActivity, which resolves the same setting again.
        if (connectType.equals("3")) {
            // 弹出拨打方式提示
            DialUtils.showDialOptions(calledName, calledNum, localName, context);
        } else {
            startDialActivity(calledName, calledNum, localName, context);
        }
    }

    /**
     * 根据拨打方式使用值进入对应的通话界面
     *
     * @param calledName 被叫名称
     * @param calledNum  被叫号码
     * @param localName  本地名称
     * @param context    context
     */
    public static void startDialActivity(String calledName, String calledNum,
                                         String localName, Context context) {
        Intent intent = new Intent();
        intent.putExtra("called_name", calledName);
        intent.putExtra("called_num", calledNum);
        intent.putExtra("local_name", localName);
        // Resolved as in dialByUserType: "2" on Wi-Fi and "1" both open IncallActivity, and every
        // other value, including "2" off Wi-Fi, opens KcCallScreenActivity.
        String connectType = KcUserConfig.getDataString(context, "userDialValue",
                KcUserConfig.getDataString(context, "call_default_type").trim().length() > 0 ?
                        KcUserConfig.getDataString(context, "call_default_type") :
                        context.getResources().getString(R.string.default_dial_type));
        //拨打方式为2且处于WIFI环境时，进入IncallActivity
        if (connectType.equals("2") && (KcCoreService.isWifi(context))) {
            intent.setClass(context, IncallActivity.class);
            context.startActivity(intent);
        } else {
            if (connectType.equals("1")) { // 软电通话
                intent.setClass(context, IncallActivity.class);
                context.startActivity(intent);
            } else {
                // 如果设置的是直拨或者是非WIFI环境，进入直拨
                KC2011.isEnterCallScreen = false;
                // The flag is cleared first so the waiter only sees a fresh entry into the call
                // screen; after up to about two seconds it resets the flag and broadcasts the
                // close action in either case.
                new Thread(new CallScreenWaiter(context)).start();// 2秒内未进入拨打界面，则发送关闭广播
                intent.setClass(context, KcCallScreenActivity.class);
                context.startActivity(intent);
            }
        }
    }


    /**
     * 弹出拨打方式的对话框,选择回拨还是直拨
     */
    public static void showDialOptions(String calledName, String calledNum,
                                       String localName, Context context) {
        DialTypeDialog dialTypeAlert= new DialTypeDialog(context);
        dialTypeAlert.setFirstButtonText("回拨");
        dialTypeAlert.setSecondButtonText("直拨");
        dialTypeAlert.setCancelButtonText("取消");
        dialTypeAlert.prepare();
        // The first button runs DirectDialListener, which goes through dialDirectCall to
        // KcCallScreenActivity; the second runs IncallDialListener, which opens IncallActivity;
        // each then dismisses the dialog.
        dialTypeAlert.setFirstButtonListener(new DirectDialListener(calledName, calledNum, localName, context, dialTypeAlert));
        dialTypeAlert.setSecondButtonListener(new IncallDialListener(calledName, calledNum, localName, context, dialTypeAlert));
        dialTypeAlert.setCancelButtonListener(new DialogCloseListener(dialTypeAlert));
        dialTypeAlert.show();
        dialTypeAlert.afterShow();
    }


   

    /*通过KcCallScreenActivity拨打*/
    public static void dialDirectCall(String calledName, String calledNum, String localName, Context c) {
        // Uses the same extras as startDialActivity but always opens KcCallScreenActivity,
        // whatever the stored dial type.
        Intent i = new Intent();
        i.putExtra("called_name", calledName);
        i.putExtra("called_num", calledNum);
        i.putExtra("local_name", localName);
        KC2011.isEnterCallScreen = false;
        // DirectCallScreenWaiter polls the flag cleared just above for up to about two seconds,
        // then broadcasts the close action.
        new Thread(new DirectCallScreenWaiter(c)).start();// 2秒内未进入拨打界面，则发送关闭广播
        i.setClass(c, KcCallScreenActivity.class);
        c.startActivity(i);
    }

    /*通过IncallActivity拨打*/
    public static void dialViaIncall(String calledName, String calledNum, String localName, Context c) {
        // Always opens IncallActivity with the same three extras and ignores the stored dial type.
        Intent i = new Intent();
        i.putExtra("called_name", calledName);
        i.putExtra("called_num", calledNum);
        i.putExtra("local_name", localName);
        i.setClass(c, IncallActivity.class);
        c.startActivity(i);
    }

}
