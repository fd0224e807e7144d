/*
 * Inflates a four-digit PIN keypad and, depending on which string extras arrive in the Intent,
 * either checks a typed PIN against the stored "password" preference or asks for a new PIN twice
 * and saves it once both entries match. A digit tap goes from onClick to clickDigit, which calls
 * add to append to inputBuffer and light the matching dot. When four digits are in, the active
 * mode block compares or stores the PIN, then opens the next screen, dismisses the overlay, or
 * resets the buffer and dots. The state shared across calls is inputBuffer, first_input_pd and
 * inputing_again for two-step entry. It also uses the static errorCount, which blocks digit taps
 * after five failed checks until a 30-second reset, and SharedPreferences named after the host
 * package.
 */
package com.lanbetra.applock_plug_in.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.activity.AppClassifyFragmentActivity;
import com.lanbetra.applock_plug_in.activity.AppListFragmentActivity;
import com.lanbetra.applock_plug_in.activity.LockPatternActivity;
import com.lanbetra.applock_plug_in.activity.MainActivity;
import com.lanbetra.applock_plug_in.activity.QuestionActivity;
import com.lanbetra.applock_plug_in.activity.SecurityissueActivity;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.monitor.AppMonitor;
import com.lanbetra.applock_plug_in.receiver.KeepAliveReceiver;
import base.util.ui.track.BaseTrack;

/**
 * <PRE>
 *
 * 数字密码输入View
 * </PRE>
 */
public final class DigitalPasswordView extends LinearLayout implements
        View.OnClickListener {
    private Context context;
    /**
     * Preferences file named after the host app's package; holds the PIN under "password" plus
     * per-package flags written by clickDigit, recordExitTime and the back handler.
     */
    private SharedPreferences prefs;
    /**
     * Package of the app being locked, taken from the "pkgName" extra; clickDigit uses null here
     * to choose the in-app flow over the extra-driven modes.
     */
    private String pkgName;
    /**
     * Mode extra; when equal to "xiugai" the view runs two-step new-PIN entry with no navigation
     * afterwards.
     */
    private String xiugai;
    private LinearLayout password_ll;
    private ImageView points_text_1;
    private ImageView points_text_2;
    private ImageView points_text_3;
    private ImageView points_text_4;
    private TextView digitalpass_text_1;
    private TextView digitalpass_text_2;
    private TextView digitalpass_text_3;
    private TextView digitalpass_text_4;
    private TextView digitalpass_text_5;
    private TextView digitalpass_text_6;
    private TextView digitalpass_text_7;
    private TextView digitalpass_text_8;
    private TextView digitalpass_text_9;
    private TextView digitalpass_text_0;
    private TextView text_title;
    private TextView text_forgetpassword;
    private LinearLayout fanhui_text;
    private LinearLayout delete_text;
    private ImageView app_icon;
    private TextView app_text;
    /**
     * Mode extra; "forgetpassword" selects two-step new-PIN entry that ends in navigation or
     * exit-time recording.
     */
    private String type_forget;
    /**
     * Mode extra; "password_stytle_change" makes the view verify the current PIN before opening
     * LockPatternActivity.
     */
    private String password_stytle_change;
    /**
     * Mode extra; "password_stytle_change_pattern" selects two-step new-PIN entry that also stores
     * password_stytle_position as an int.
     */
    private String password_stytle_change_pattern;
    /**
     * Passed on to LockPatternActivity, and parsed with Integer.valueOf when a new PIN is saved in
     * the pattern-change mode.
     */
    private String password_stytle_position;
    /**
     * Mode extra; "lock_app" makes the view act as the unlock screen for pkgName.
     */
    private String apps_type;
    /**
     * Mode extra; "changepassword" verifies the current PIN and then starts MainActivity with the
     * "xiugai" extra.
     */
    private String type_change;

    /**
     * Only checked for null after a forgotten PIN is reset: when present, the view records the
     * exit time instead of opening an app list.
     */
    private String apps_tpye_forgetpass;

    /**
     * The Intent supplies pkgName and the mode extras. Views are looked up only after inflation,
     * because findViewById returns nothing before the layout is attached to this LinearLayout.
     */
    public DigitalPasswordView(Context context, Intent intent) {
        super(context);
        this.context = context;
        prefs = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.pkgName = intent.getStringExtra("pkgName");

        LayoutInflater.from(this.context).inflate(
                R.layout.float_window_digitalpass, this);
        password_ll = (LinearLayout) findViewById(R.id.password_ll);
        // 4个显示数字点
        points_text_1 = (ImageView) findViewById(R.id.password_text1);
        // The four dots are only recoloured; showPoints lights them and resetDots and the delete
        // key grey them.
        points_text_2 = (ImageView) findViewById(R.id.password_text2);
        points_text_3 = (ImageView) findViewById(R.id.password_text3);
        points_text_4 = (ImageView) findViewById(R.id.password_text4);

        // 0-9数字
        digitalpass_text_1 = (TextView) findViewById(R.id.digitalpass_text1);
        // Every digit key routes through onClick, so the inputLocked and errorCount gates cover
        // all ten keys.
        digitalpass_text_1.setOnClickListener(this);
        digitalpass_text_2 = (TextView) findViewById(R.id.digitalpass_text2);
        digitalpass_text_2.setOnClickListener(this);
        digitalpass_text_3 = (TextView) findViewById(R.id.digitalpass_text3);
        digitalpass_text_3.setOnClickListener(this);
        digitalpass_text_4 = (TextView) findViewById(R.id.digitalpass_text4);
        digitalpass_text_4.setOnClickListener(this);
        digitalpass_text_5 = (TextView) findViewById(R.id.digitalpass_text5);
        digitalpass_text_5.setOnClickListener(this);
        digitalpass_text_6 = (TextView) findViewById(R.id.digitalpass_text6);
        digitalpass_text_6.setOnClickListener(this);
        digitalpass_text_7 = (TextView) findViewById(R.id.digitalpass_text7);
        digitalpass_text_7.setOnClickListener(this);
        digitalpass_text_8 = (TextView) findViewById(R.id.digitalpass_text8);
        digitalpass_text_8.setOnClickListener(this);
        digitalpass_text_9 = (TextView) findViewById(R.id.digitalpass_text9);
        digitalpass_text_9.setOnClickListener(this);
        digitalpass_text_0 = (TextView) findViewById(R.id.digitalpass_text0);
        digitalpass_text_0.setOnClickListener(this);

        // 标题文字
        text_title = (TextView) findViewById(R.id.text_password_title);
        // 忘记密码文字
        text_forgetpassword = (TextView) findViewById(R.id.text_forgetpassword);
        text_forgetpassword.setOnClickListener(this);
        // 返回
        fanhui_text = (LinearLayout) findViewById(R.id.fanhui_text);
        fanhui_text.setOnClickListener(this);
        // 删除密码数字
        delete_text = (LinearLayout) findViewById(R.id.delete_text);
        delete_text.setOnClickListener(this);
        // 图标+文字
        app_icon = (ImageView) findViewById(R.id.app_icon);
        app_text = (TextView) findViewById(R.id.app_text);
        // The title-bar back icon shares the fanhui_text case in onClick.
        findViewById(R.id.titlebar_back_iv).setOnClickListener(this);

        // Html.fromHtml turns the <U> tag into an underline span, so the link text shows
        // underlined; set_aux may later blank it.
        String text = "<U>" + getLocalizedString(R.string.forget_password) + "</U>";
        text_forgetpassword.setText(Html.fromHtml(text));

        // If there are no extras, the mode fields stay null and the title is chosen from the
        // stored password alone.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            apps_type = intent.getStringExtra("apps_type");
            type_change = intent.getStringExtra("type_change");
            type_forget = intent.getStringExtra("type_forget");
            password_stytle_change = intent
                    .getStringExtra("password_stytle_change");
            password_stytle_change_pattern = intent
                    .getStringExtra("password_stytle_change_pattern");
            password_stytle_position = intent
                    .getStringExtra("password_stytle_position");
            apps_tpye_forgetpass = intent
                    .getStringExtra("apps_tpye_forgetpass");
            xiugai = intent.getStringExtra("xiugai");
            // Each matching extra calls set_aux in turn, so the last match sets the title. For
            // example, with both xiugai and apps_type present the title ends as put_password. The
            // forget-password text stays blank, because only first_put_password clears it and
            // nothing restores it.
            if (xiugai != null) {
                if (xiugai.equals("xiugai")) {
                    set_aux("first_put_password");
                }
            }
            if (password_stytle_change_pattern != null) {
                if (password_stytle_change_pattern
                        .equals("password_stytle_change_pattern")) {
                    set_aux("first_put_password");
                }
            }
            if (password_stytle_change != null) {
                if (password_stytle_change.equals("password_stytle_change")) {
                    set_aux("put_password");
                }
            }
            if (type_change != null) {
                // The extra is read again from the Bundle; the value is the same as type_change,
                // which was already checked for non-null.
                if (extras.getString("type_change").equals("changepassword")) {
                    set_aux("put_password");
                }
            }
            if (type_forget != null) {
                if (extras.getString("type_forget").equals("forgetpassword")) {
                    set_aux("first_put_password");
                }
            }

            // Any non-null apps_type sets the verify title, even though clickDigit only reacts to
            // "lock_app".
            if (apps_type != null) {
                set_aux("put_password");
            }

        } else {
            // An empty stored password means none was set, so the user is asked to create one.
            if (!getPref("password", "").equals("")) {
                // 有密码
                set_aux("put_password");
            } else {
                // 无密码
                set_aux("first_put_password");
            }
        }

        PackageManager pm = null;
        ApplicationInfo ai = null;

        try {
            pm = (this.context).getPackageManager(); // 获得PackageManager对象
            // If the package is not installed, the exception leaves ai null, and the icon and
            // label keep their layout defaults.
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ai != null) {
            app_icon.setImageDrawable(ai.loadIcon(pm));
            app_text.setText(ai.loadLabel(pm));
        }
    }

    /**
     * Caps the buffer at four digits; once four are held, further taps are ignored until a caller
     * resets inputBuffer, which is why the success branches leave the keypad inert.
     */
    private void add(TextView digit) {
        // 弄过的时候最大的个数还是四个
        if (inputBuffer.length() < 4) {
            // Appends the key's visible text, so the layout's label on each key is the digit that
            // gets stored.
            inputBuffer += digit.getText().toString();
            showPoints(inputBuffer);
        }
    }

    /**
     * Typed digits, 0 to 4 characters; the delete key trims it, and clickDigit clears it after
     * failures and on the first of two entries.
     */
    private String inputBuffer = "";

    /**
     * Lights only the dot at position length, relying on earlier dots already being lit. For
     * example, typing 7 then 3 gives length 2 and lights dot 2. After a delete the next add lights
     * that same dot again.
     */
    private void showPoints(String text) {
        if (text.length() == 1) {
            points_text_1.setImageResource(R.drawable.password_blue);
        } else if (text.length() == 2) {
            points_text_2.setImageResource(R.drawable.password_blue);
        } else if (text.length() == 3) {
            points_text_3.setImageResource(R.drawable.password_blue);
        } else if (text.length() == 4) {
            points_text_4.setImageResource(R.drawable.password_blue);
        }
    }

    /**
     * 方便保存配置信息
     */
    private void set_pref(String key, String value) {
        // commit writes synchronously, so the new value is on disk before any activity started
        // right after reads it.
        prefs.edit().putString(key, value).commit();
    }

    /**
     * 方便读取配置信息
     */
    private String getPref(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Holds the first of two matching entries during new-PIN creation; it is only meaningful while
     * inputing_again is true.
     */
    private String first_input_pd = "";
    /**
     * False while the first entry of a new PIN is expected and true while the confirmation is
     * expected; a mismatch sets it back to false.
     */
    private boolean inputing_again = false;

    /**
     * Accepts three keys; any other string changes nothing. Only first_put_password also blanks
     * the forget-password link.
     */
    private void set_aux(String text) {
        if (text.equals("first_put_password")) {
            text_title.setText(getLocalizedString(R.string.first_put_password));
            text_forgetpassword.setText(""); // 忘记密码
        } else if (text.equals("put_password")) {
            text_title.setText(getLocalizedString(R.string.put_password));
        } else if (text.equals("second_put_password")) {
            text_title.setText(getLocalizedString(R.string.second_put_password));
        }
    }

    private String getLocalizedString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * On API 26 and above the message goes through OverlayManager; below that a plain short Toast
     * is shown with the view's context.
     */
    private void showToast(int toastResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OverlayManager.showToast(toastResId);
        } else {
            Toast.makeText(context, getResources().getString(toastResId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles one digit tap. The mode blocks are separate if statements, so when more than one
     * mode extra is set, each matching block calls add, and one tap appends the digit once per
     * matching block.
     */
    private void clickDigit(TextView digit) {
        // A non-null pkgName selects the extra-driven modes; otherwise the view runs the in-app
        // flow in the else branch.
        if (pkgName != null) {
            // 判断是否是修改密码权限
            if (password_stytle_change != null) {
                if (password_stytle_change.equals("password_stytle_change")) {
                    add(digit);// 添加数字
                    // This check passes only on the tap that brings the buffer to exactly four,
                    // because add never grows it further.
                    if (inputBuffer.length() == 4) {
                        showPoints(inputBuffer);
                        // An empty stored password never equals a four-digit buffer, so
                        // verification always fails when no PIN is set.
                        if (inputBuffer.equals(getPref("password", ""))) {
                            Intent intent = new Intent();
                            intent.putExtra("pkgName", pkgName);
                            intent.putExtra("password_stytle_change_digital",
                                    "password_stytle_change_digital");
                            intent.putExtra("password_stytle_position",
                                    password_stytle_position);
                            intent.setClass(context, LockPatternActivity.class);
                            context.startActivity(intent);

                            // Clears this package's "screen_off_on" flag in the same preferences
                            // file before leaving.
                            if (!TextUtils.isEmpty(pkgName)) {
                                prefs.edit()
                                        .putBoolean("screen_off_on" + pkgName, false)
                                        .commit();
                            }

                        } else {
                            // The dots are greyed 100 ms later by clearInput, and the buffer is
                            // emptied at once so the next tap starts a fresh entry.
                            showToast(R.string.password_error);
                            clearInput();
                            inputBuffer = "";
                        }
                    }
                }
            }
            // 判断是否是修改密码样式权限
            if (password_stytle_change_pattern != null) {
                if (password_stytle_change_pattern
                        .equals("password_stytle_change_pattern")) {
                    add(digit);
                    // The first complete entry is kept in first_input_pd and the buffer is
                    // emptied, so the second four taps can be compared against it.
                    if (inputBuffer.length() == 4) {
                        if (!inputing_again) { // 第一次输入
                            clearInput();
                            first_input_pd = inputBuffer;
                            inputBuffer = "";
                            inputing_again = true;
                            set_aux("second_put_password");
                        } else { // 再次输入
                            // Saves the PIN only when both entries match exactly, for example 1234
                            // and 1234; 1234 and 1243 resets to the first step.
                            if (first_input_pd.equals(inputBuffer)) { // 输入成功
                                set_pref("password", inputBuffer);
                                // 将position 保存起来
                                Integer position = Integer.valueOf(password_stytle_position);
                                prefs.edit().putInt("password_stytle_position", position).commit();
                                // Sets "boolean_first_run" to true; save_first_run only ever
                                // stores true.
                                save_first_run("boolean_first_run");
                                showToast(R.string.change_success);

                            } else { // 两次输出不一样
                                showToast(R.string.password_not_equal);
                                clearInput();
                                first_input_pd = "";
                                inputBuffer = "";
                                inputing_again = false;
                                set_aux("first_put_password");
                            }
                        }
                    }
                }
            }
            // 判断是否是忘记密码过来的
            if (type_forget != null) {
                // Resets a forgotten PIN with the same two-step entry. Success then either
                // finishes the app-lock path or opens the app list.
                if (type_forget.equals("forgetpassword")) {
                    add(digit);
                    if (inputBuffer.length() == 4) {
                        if (!inputing_again) { // 第一次输入
                            clearInput();
                            first_input_pd = inputBuffer;
                            inputBuffer = "";
                            inputing_again = true;
                            set_aux("second_put_password");
                        } else { // 再次输入
                            if (first_input_pd.equals(inputBuffer)) { // 输入成功
                                set_pref("password", inputBuffer);
                                save_first_run("boolean_first_run"); // 保存进入true
                                showToast(R.string.change_success);

                                // When the forget flow started from an app's lock screen, the
                                // per-package flags are updated so that package can open. No
                                // screen is launched here.
                                if (apps_tpye_forgetpass != null) {
                                    if (!TextUtils.isEmpty(pkgName)) {
                                        prefs.edit()
                                                .putBoolean("screen_off_on" + pkgName, false)
                                                .commit();
                                    }
                                    // Stores the exit time only when the screen-off timeout
                                    // position is 1 or 2; see recordExitTime.
                                    recordExitTime();
                                } else {
                                    Intent intent = new Intent();
                                    CacheManager cm = CacheManager.getInstance(getContext());
                                    // Chooses AppListFragmentActivity when CacheManager reports
                                    // recommended apps, and AppClassifyFragmentActivity otherwise.
                                    if (cm.hasRecommendedApps()) {
                                        // 有的时候
                                        intent.setClass(context, AppListFragmentActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        // 没有的时候
                                        intent.setClass(context, AppClassifyFragmentActivity.class);
                                        context.startActivity(intent);
                                    }
                                }

                            } else { // 两次输出不一样
                                showToast(R.string.password_not_equal);
                                clearInput();
                                first_input_pd = "";
                                inputBuffer = "";
                                inputing_again = false;
                                set_aux("first_put_password");
                            }
                        }
                    }
                }
            }
            // 上锁APP步骤
            if (apps_type != null) {
                // Unlock check for a locked app: a correct PIN unlocks pkgName and dismisses the
                // overlay, and a wrong one counts toward the five-failure block.
                if (apps_type.equals("lock_app")) {
                    add(digit);
                    if (inputBuffer.length() == 4) {
                        showPoints(inputBuffer);
                        // 判断密码是否正确
                        if (inputBuffer.equals(getPref("password", ""))) {
                            if (!TextUtils.isEmpty(pkgName)) {
                                prefs.edit()
                                        .putBoolean("screen_off_on" + pkgName, false)
                                        .commit();
                            }
                            // 重置安全策略验证次数
                            errorCount = 0;
                            // Runs after errorCount is zeroed so a successful unlock always clears
                            // earlier failures before the exit time is stored.
                            recordExitTime();
                            // 上报解锁操作
                            AppMonitor.getInstance().recordUnlock(pkgName);
                            // Only the package named in this literal re-enables KeepAliveReceiver
                            // and clears its all-apps-locked state; other packages skip this.
                            if (!TextUtils.isEmpty(pkgName) && pkgName.equals("lanbetra.toolbox.full")) {
                                KeepAliveReceiver.broadcastEnabled = true;
                                KeepAliveReceiver.setAllAppsLocked(context, false);
                            }
                            // Removing the overlay is the last step, after the preferences and the
                            // unlock report are written.
                            OverlayManager.dismissNumberLock(context);
                        } else {
                            // On API 26 and above a wrong PIN shakes the dot row instead of
                            // showing a toast; below that it shows a toast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Blocks every click in onClick until the shake ends, so no digits
                                // are added during the animation.
                                inputLocked = true;
                                Animation shakeAnimation = AnimationUtils
                                        .loadAnimation(getContext(), R.anim.shake);
                                // The reset happens when the animation ends, so the four lit dots
                                // stay visible while the row shakes.
                                shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        inputLocked = false;
                                        clearInput();
                                        inputBuffer = "";
                                        // Counted after the animation, so errorCount reaches 5
                                        // only when the fifth shake finishes.
                                        errorCount++;
                                        // Exactly on the fifth failure a reset to zero is posted
                                        // 30000 ms ahead. Until then onClick's errorCount <= 4
                                        // check turns digit taps into the error-count toast.
                                        if (errorCount == 5) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    errorCount = 0;
                                                }
                                            }, 30000);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                });
                                // The shake runs on the dot container, not the keypad, so only the
                                // dots move.
                                password_ll.startAnimation(shakeAnimation);
                            } else {
                                showToast(R.string.password_error); //密码错误
                                clearInput();
                                inputBuffer = "";
                                errorCount++;
                                // Same five-failure rule as the shake path, but counted at once.
                                // For example, failures 1 to 4 just toast, and the fifth also
                                // schedules the 30-second reset.
                                if (errorCount == 5) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            errorCount = 0;
                                        }
                                    }, 30000);
                                }
                            }

                        }
                    }
                }
            }
            // 修改密码前的密码确认
            if (xiugai != null) {
                // Sets a new PIN by typing it twice. On success it only saves and shows a toast;
                // the buffer stays full, so the keypad accepts no more digits.
                if (xiugai.equals("xiugai")) {
                    add(digit);// 添加数字
                    if (inputBuffer.length() == 4) {
                        showPoints(inputBuffer);
                        // 输入，第一次密码
                        if (!inputing_again) {
                            clearInput();
                            first_input_pd = inputBuffer;
                            inputBuffer = "";
                            inputing_again = true;
                            set_aux("second_put_password");
                        } else {
                            // 再一次输入
                            if (first_input_pd.equals(inputBuffer)) {
                                // 输入成功的话
                                set_pref("password", inputBuffer);
                                // Written alongside the new PIN so the first-run flag is true
                                // whenever a PIN has been saved here.
                                save_first_run("boolean_first_run");
                                showToast(R.string.change_success);
                            } else {
                                // 两次输出的密码不一样
                                showToast(R.string.password_not_equal);
                                clearInput();
                                first_input_pd = "";
                                inputBuffer = "";
                                inputing_again = false;
                                set_aux("first_put_password");
                            }
                        }

                    }
                }
            }

            // change_password(修改密码的)
            if (type_change != null) {
                // Checks the current PIN before a change; success hands over to MainActivity
                // carrying the "xiugai" extra.
                if (type_change.equals("changepassword")) {
                    add(digit);// 添加数字
                    if (inputBuffer.length() == 4) {
                        showPoints(inputBuffer);
                        // 进行判断和加载下一页
                        if (inputBuffer.equals(getPref("password", ""))) {
                            // The buffer is not emptied here, so the view ignores further digits
                            // while the next activity starts.
                            Log.i("LOCK APP", "seeting for config!!!!");
                            clearInput();
                            Intent intent = new Intent();
                            intent.putExtra("xiugai", "xiugai");
                            intent.setClass(context, MainActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context
                            // that may not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            showToast(R.string.password_error);
                            clearInput();
                            inputBuffer = "";
                        }
                    }
                }
            }
        } else {
            // 判断是否密码是否为空
            if (!getPref("password", "").equals("")) {
                // 有密码，
                add(digit);// 添加数字
                // In-app entry with a PIN already set: a match opens the app list screen, and a
                // miss counts toward the same five-failure block as the lock screen.
                if (inputBuffer.length() == 4) {
                    showPoints(inputBuffer);
                    if (inputBuffer.equals(getPref("password", ""))) {
                        // 重置安全策略验证次数
                        errorCount = 0;
                        CacheManager cm = CacheManager.getInstance(context);
                        if (cm.hasRecommendedApps()) {
                            Intent intent = new Intent();
                            intent.setClass(context, AppListFragmentActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, AppClassifyFragmentActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        showToast(R.string.password_error);// 密码错误
                        clearInput();
                        inputBuffer = "";
                        errorCount++;
                        // The posted Runnable zeroes the shared static counter, so the block lifts
                        // for every instance of this view at once.
                        if (errorCount == 5) {
                            // 半分钟后重新接受按钮事件
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    errorCount = 0;
                                }
                            }, 30000);
                        }
                    }
                }
            } else {
                // 无密码
                add(digit);// 添加数字
                // First-time setup: the PIN is typed twice, saved, and the user is sent to
                // QuestionActivity.
                if (inputBuffer.length() == 4) {
                    showPoints(inputBuffer);
                    // 输入，第一次密码
                    if (!inputing_again) {
                        clearInput();
                        first_input_pd = inputBuffer;
                        inputBuffer = "";
                        inputing_again = true;
                        set_aux("second_put_password");
                    } else {
                        // 再一次输入
                        if (first_input_pd.equals(inputBuffer)) {
                            // 输入成功的话
                            set_pref("password", inputBuffer);// 保存
                            // The PIN and first-run flag are committed before QuestionActivity
                            // starts, so that screen can already read them.
                            save_first_run("boolean_first_run");
                            Intent intent = new Intent();
                            intent.setClass(context, QuestionActivity.class);
                            context.startActivity(intent);

                        } else {
                            // 两次输出的密码不一样
                            showToast(R.string.password_not_equal);
                            clearInput();
                            first_input_pd = "";
                            inputBuffer = "";
                            inputing_again = false;
                            set_aux("first_put_password");
                        }
                    }
                }
            }
        }
    }

    /**
     * 方便保存配置信息
     */
    private void save_first_run(String firstRun) {
        // Stores true under the given key; the three callers all pass "boolean_first_run".
        prefs.edit().putBoolean(firstRun, true).commit();
    }

    /**
     * Delays the dot reset by 100 ms so the fourth dot, lit just before, is visible briefly. It
     * does not touch inputBuffer, which callers must empty themselves.
     */
    public final void clearInput() {
        // The Handler binds to the calling thread's looper; every caller runs on the UI thread
        // from a click or an animation callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetDots();
            }
        }, 100);
    }

    /**
     * Greys all four dots at once, regardless of inputBuffer.
     */
    public final void resetDots() {
        points_text_1.setImageResource(R.drawable.password_gry);
        points_text_2.setImageResource(R.drawable.password_gry);
        points_text_3.setImageResource(R.drawable.password_gry);
        points_text_4.setImageResource(R.drawable.password_gry);
    }

    /**
     * True only while the wrong-PIN shake runs; onClick ignores every button while it is set.
     */
    public boolean inputLocked = false;
    /**
     * Static, so the failure count and the 30-second block are shared by all instances in the
     * process, not per view.
     */
    static int errorCount = 0;
    /**
     * Event category passed to BaseTrack for both forget-password events.
     */
    private final String lockTypeLabel = "number lock";  //数字密码
    private final String forgetPasswordLabel = "forget password";  //忘记密码

    @Override
    public final void onClick(View v) {
        // While inputLocked is set, taps on digits, delete, forget-password and back all do
        // nothing.
        if (!inputLocked) {
            switch (v.getId()) {
                case R.id.digitalpass_text0:
                    // Up to four recorded failures digits are accepted; at five or more each digit
                    // tap only shows the error-count toast until the reset.
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_0);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text1:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_1);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text2:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_2);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text3:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_3);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text4:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_4);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text5:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_5);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text6:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_6);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text7:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_7);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text8:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_8);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                case R.id.digitalpass_text9:
                    if(errorCount <= 4){
                        clickDigit(digitalpass_text_9);
                    }else{
                        showErrorCountToast();
                    }

                    break;
                // Removes the last digit and greys its dot; an empty buffer is left as is. For
                // example "123" becomes "12" and dot 3 turns grey.
                case R.id.delete_text:
                    // 当用户删除数字时候,点亮图标恢复该
                    if (inputBuffer.length() == 1) {
                        points_text_1.setImageResource(R.drawable.password_gry);
                        inputBuffer = inputBuffer.substring(0, 0);
                    } else if (inputBuffer.length() == 2) {
                        points_text_2.setImageResource(R.drawable.password_gry);
                        inputBuffer = inputBuffer.substring(0, 1);
                    } else if (inputBuffer.length() == 3) {
                        points_text_3.setImageResource(R.drawable.password_gry);
                        inputBuffer = inputBuffer.substring(0, 2);
                    } else if (inputBuffer.length() == 4) {
                        points_text_4.setImageResource(R.drawable.password_gry);
                        inputBuffer = inputBuffer.substring(0, 3);
                    }
                    break;
                // Reports the tap, then sends the user to set security questions if none are
                // stored, or to answer them otherwise; a second event is tracked after either
                // branch.
                case R.id.text_forgetpassword:
                    BaseTrack.get(getContext()).trackEvent(lockTypeLabel, forgetPasswordLabel);  //统计数字锁忘记密码事件
                    // An empty "quesion_ans" value means no security answer was saved, so the
                    // questions cannot be used for recovery.
                    if (TextUtils.isEmpty(prefs.getString("quesion_ans", ""))) {
                        // 没有设置安全策略仍然忘了密码，跳到安全策略
                        Intent intent = new Intent();
                        // NEW_TASK with CLEAR_TASK starts the activity in a fresh task, which lets
                        // it launch from the overlay's context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The integer 10 is passed as the "from" extra to SecurityissueActivity.
                        intent.putExtra("from", 10);
                        intent.setClass(context, SecurityissueActivity.class);
                        context.startActivity(intent);
                        OverlayManager.dismissNumberLock(context);

                    } else {
                        Intent intent = new Intent();
                        // For an app lock, pkgName and apps_type are passed along with
                        // apps_tpye_forgetpass, which is the extra the forget flow here checks
                        // for.
                        if (apps_type != null) {
                            intent.putExtra("apps_tpye_forgetpass", "apps_tpye_forgetpass");
                            intent.putExtra("pkgName", pkgName);
                            intent.putExtra("apps_type", apps_type);
                        }
                        intent.putExtra("question_password", "question_password");
                        intent.putExtra("question_password_from_window", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClass(context, QuestionActivity.class);
                        context.startActivity(intent);
                        // Clears the last unlocked package before the overlay is dismissed.
                        AppMonitor.getInstance().setLastUnlockedPkg("");
                        //完成之后移除窗口
                        OverlayManager.dismissNumberLock(context);
                    }
                    // Tracked after both branches, so one tap logs two events under the same
                    // category.
                    BaseTrack.get(context).trackEvent(lockTypeLabel, "v8_applock_forgetpw");
                    break;
                // Back from the forget flow reopens MainActivity with "xiugai"; back from an app
                // lock sends the user home; any other mode only logs.
                case R.id.fanhui_text:
                case R.id.titlebar_back_iv:
                    // 忘记密码过来的
                    if (type_forget != null && type_forget.equals("forgetpassword")) {
                        // NEW_TASK lets MainActivity start from the overlay's context, and the
                        // overlay is dismissed after the launch.
                        Intent intent = new Intent();
                        intent.putExtra("xiugai", "xiugai");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, MainActivity.class);
                        context.startActivity(intent);
                        OverlayManager.dismissNumberLock(context);
                    } else if (apps_type != null) {
                        Log.i("mainactivity-->", apps_type);
                        // Only "lock_app" has a back action; other non-null apps_type values do
                        // nothing here.
                        if (apps_type.equals("lock_app")) {
                            // Checks the CacheManager locked list first and falls back to the
                            // "<package>_locked" preference when it reports unlocked.
                            boolean appLocked = CacheManager.getInstance(context.getApplicationContext())
                                    .isLockedPackage("lanbetra.toolbox.full");
                            if (!appLocked) {
                                appLocked = prefs.getBoolean("lanbetra.toolbox.full" + "_locked", false);
                            }
                            // If that package is locked, keep-alive broadcasts are turned off and
                            // all apps are marked locked before leaving.
                            if (appLocked) {
                                KeepAliveReceiver.broadcastEnabled = false;
                                KeepAliveReceiver.setAllAppsLocked(context, true);
                            }
                            //将该进程杀死
                            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                                    .killBackgroundProcesses(pkgName);

                            // Sending the home intent moves the user away from the locked app,
                            // whose background processes were killed just above.
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(home);
                        }
                    } else {
                        // Only logged when neither the forget flow nor an app-lock mode is active;
                        // the view stays on screen.
                        Log.i("mainactivity-->", "is null");
                    }
                    break;

            }
        }
    }

    /**
     * Shown instead of adding a digit while errorCount is above four; the API split matches
     * showToast.
     */
    private void showErrorCountToast(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OverlayManager.showToast(R.string.errorcount);
        } else {
            Toast.makeText(context, context.getString(R.string.errorcount),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Acts only for screen-off timeout positions 1 and 2, storing the current time under
     * "<pkgName>-appexit_timeintevel" and setting "<pkgName>-app_pass" to true. With the default 0
     * nothing is written.
     */
    private void recordExitTime() {
        if (getScreenOffPosition() == 1 || getScreenOffPosition() == 2) {
            long curTime = System.currentTimeMillis();
            prefs.edit().putLong(pkgName + "-appexit_timeintevel", curTime).commit();
            prefs.edit().putBoolean(pkgName + "-app_pass", true).commit();
        }
    }

    /**
     * Returns 0 when the timeout position was never saved, so recordExitTime then does nothing.
     */
    private int getScreenOffPosition() {
        return prefs.getInt("screenoff_outtime_position", 0);
    }
}
