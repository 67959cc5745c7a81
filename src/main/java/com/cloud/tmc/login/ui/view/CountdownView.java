/*
 * Shows a resend countdown on a text view that is also its own Runnable, ticking once a second
 * through postDelayed. Each tick decrements remainingSeconds and shows the resend text with the
 * seconds left. Once the count is 1 or less, the view shows plain resend text and is enabled, with
 * its selected state taken from the listener's code status, and smsCodeTime in the "loginVToken"
 * preferences is reset to 0. Detaching from the window removes the pending tick.
 */
package com.cloud.tmc.login.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import storage.SpUtils;

import com.cloud.tmc.login.TLogin;

import listener.CodeStatusHandler;

import java.util.HashMap;

import com.cloud.tmc.login.R;

public final class CountdownView extends AppCompatTextView implements Runnable {

    /**
     * 获取验证码状态的监听
     */
    public interface CodeStatusListener {
    }

    public CodeStatusListener codeStatusListener;

    /**
     * 设置验证码状态的监听
     *
     * @param listener 验证码状态的监听
     */
    public final void setCodeStatus(CodeStatusListener listener) {
        this.codeStatusListener = listener;
    }

    /**
     * 再次获取的文字
     */
    public final String resendText;
    /**
     * 总共倒计时的时间
     */
    public int totalTime = 60;
    /**
     * 剩余时间
     */
    public int remainingSeconds;

    public CountdownView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.resendText = TLogin.Companion.getAPPLICATION().getResources().getString(R.string.login_code_resend);
    }

    /**
     * 设置总共倒计时的时间
     *
     * @param totalTime 总共倒计时的时间
     */
    public final void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * 获取验证码发送状态
     *
     * @return 验证码发送状态
     */
    private boolean getCodeStatus() {
        // A listener that isn't a CodeStatusHandler makes this cast throw. With no listener, the
        // status counts as false.
        return codeStatusListener == null ? false : ((CodeStatusHandler) codeStatusListener).host.codeStatus;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This drops the queued tick, so run isn't posted again after the view leaves the window.
        removeCallbacks(this);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void run() {
        // With remainingSeconds at 3, the ticks show 2s and then 1s, and the next tick enters this
        // branch. No further tick is posted from here, which ends the countdown.
        if (remainingSeconds <= 1) {
            setText(TLogin.Companion.getAPPLICATION().getResources().getString(R.string.login_code_resend));
            if (getCodeStatus()) {
                setEnabled(true);
                setSelected(true);
            } else {
                setEnabled(true);
                setSelected(false);
            }
            // 名称为空白时使用默认的存储名称
            String spName = "loginVToken";
            boolean blank = true;
            for (int i = 0; i < spName.length(); i++) {
                if (!Character.isWhitespace(spName.charAt(i))) {
                    blank = false;
                    break;
                }
            }
            if (blank) {
                spName = "spUtils";
            }
            // 按名称缓存SpUtils实例
            HashMap<String, SpUtils> cache = SpUtils.SP_UTILS_MAP;
            // SpUtils instances are shared by name. The second lookup under the SpUtils class lock
            // keeps two threads from each creating one for the same name.
            SpUtils spUtils = cache.get(spName);
            if (spUtils == null) {
                synchronized (SpUtils.class) {
                    spUtils = cache.get(spName);
                    if (spUtils == null) {
                        spUtils = new SpUtils(spName, Context.MODE_PRIVATE);
                        cache.put(spName, spUtils);
                    }
                }
            }
            spUtils.put("smsCodeTime", 0L);
            return;
        }
        // Decrementing before setText means the shown value is one less than the value run started
        // with.
        remainingSeconds--;
        setText(resendText + "(" + remainingSeconds + "s )");
        postDelayed(this, 1000);
    }

}
