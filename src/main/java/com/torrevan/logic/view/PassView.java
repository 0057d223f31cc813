/*
 * Shows four single-character boxes for a numeric verification code, plus a custom number pad in a
 * bottom popup. Tapping any box calls show, which builds the popup on first use, maps key resource
 * ids to digits and wires every key to one listener. Digit keys fill the boxes left to right
 * through the shared cursor, and the delete key clears them backward; clearPin resets both. When
 * the fourth box gets a character, the watcher set by setOnFinishInput joins all four boxes into
 * password, dismisses the popup and reports completion.
 */
package com.torrevan.logic.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrevan.baselib.utils.GetResUtils;

import java.util.HashMap;

public class PassView extends LinearLayout implements View.OnClickListener
{
    private View keyboardView;
    private Context context;
    private View rootView;
    private TextView[] pinBoxes;
    private LinearLayout container;
    private PopupWindow popupWindow;
    private TranslateAnimation showAnimation;
    private TextView[] numberKeys;
    private ImageView deleteKey;
    private String password;
    private PassViewListener callback;
    /**
     * Index of the last filled box, from -1 for none up to 3 for all four. appendDigit increments
     * it before writing, and delete decrements it after clearing.
     */
    private int cursor = -1;
    /**
     * Maps each key's resource id to its digit string or to del. findKeyId searches it in reverse,
     * from value to id.
     */
    private HashMap<Integer, String> keyDigits = new HashMap<Integer, String>();

    public PassView(Context context)
    {
        super(context);
        initViews(context);
    }

    public PassView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public PassView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**初始化输入框布局*/
    private void initViews(Context context)
    {
        this.context = context;
        // The inflated layout must contain the ids text_box1 to text_box4, which are looked up by
        // name.
        int inputLayoutId = GetResUtils.getLayoutId(context, "edf_verificationcode_item_code");
        rootView = View.inflate(context, inputLayoutId, null);
        pinBoxes = new TextView[4];
        pinBoxes[0] = rootView.findViewById(GetResUtils.getId(context, "text_box1"));
        pinBoxes[1] = rootView.findViewById(GetResUtils.getId(context, "text_box2"));
        pinBoxes[2] = rootView.findViewById(GetResUtils.getId(context, "text_box3"));
        pinBoxes[3] = rootView.findViewById(GetResUtils.getId(context, "text_box4"));
        for (int i = 0; i <= 3; i++)
        {
            pinBoxes[i].setOnClickListener(this);
        }
        addView(rootView);
    }

    /**
     * Must be called before the first show, because show and the popup's dismiss listener both
     * call through callback. The watcher is attached only to the last box, so it fires when that
     * box holds exactly one character; clearing it does not fire it.
     */
    public void setOnFinishInput(final PassViewListener listener)
    {
        callback = listener;
        pinBoxes[3].addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                if (s.toString().length() == 1)
                {
                    password = "";
                    for (int i = 0; i <= 3; i++)
                    {
                        // Example: boxes holding 1, 2, 3 and 4 give password 1234; trim removes
                        // surrounding spaces from each box.
                        password = password + pinBoxes[i].getText().toString().trim();
                    }
                    // Dismissing also fires the popup's dismiss listener, so onKeyboardDismissed
                    // is reported as well.
                    popupWindow.dismiss();
                    listener.onInputFinished();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        show();
    }

    /*显示验证码键盘*/
    public void show()
    {
        // 首次显示时创建键盘弹窗
        if (popupWindow == null)
        {
            // The popup, its key map and its listeners are built only once; later calls reuse
            // them.
            int keyboardViewId = GetResUtils.getLayoutId(context, "edf_verificationcode_input_keyboard");
            keyboardView = LayoutInflater.from(context).inflate(keyboardViewId, null);
            popupWindow = new PopupWindow(keyboardView,
                                          ViewGroup.LayoutParams.MATCH_PARENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                /**键盘隐藏*/
                @Override
                public void onDismiss()
                {
                    callback.onKeyboardDismissed();
                }
            });
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置弹出框可点击其它区域关闭
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);


            // 获取键盘中数字按键控件
            bindKeyIds();
            // bindKeyIds must run before these lookups, because findKeyId reads keyDigits.
            numberKeys = new TextView[10];
            numberKeys[0] = keyboardView.findViewById(findKeyId("0"));
            numberKeys[1] = keyboardView.findViewById(findKeyId("1"));
            numberKeys[2] = keyboardView.findViewById(findKeyId("2"));
            numberKeys[3] = keyboardView.findViewById(findKeyId("3"));
            numberKeys[4] = keyboardView.findViewById(findKeyId("4"));
            numberKeys[5] = keyboardView.findViewById(findKeyId("5"));
            numberKeys[6] = keyboardView.findViewById(findKeyId("6"));
            numberKeys[7] = keyboardView.findViewById(findKeyId("7"));
            numberKeys[8] = keyboardView.findViewById(findKeyId("8"));
            numberKeys[9] = keyboardView.findViewById(findKeyId("9"));
            // 获取删除键
            deleteKey = keyboardView.findViewById(findKeyId("del"));
            // 设置键盘中数字的点击事件监听器
            View.OnClickListener keyboardListener = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Every key shares this listener, which turns the clicked view's id back into
                    // its digit or del through keyDigits.
                    String digit = keyDigits.get(v.getId());
                    // 如果点击的是删除键，则删除最后一位
                    if (digit.equals("del"))
                    {
                        // The test holds only when cursor is 0 or more; the box at cursor is
                        // cleared and the cursor steps back. Example: with two digits entered,
                        // cursor 1 clears the second box and becomes 0; at -1 nothing happens.
                        if (cursor - 1 >= -1)
                        {
                            pinBoxes[cursor--].setText("");
                        }
                    }
                    else
                    {
                        appendDigit(digit);
                    }
                }
            };
            for (int i = 0; i <= 9; i++)
            {
                numberKeys[i].setOnClickListener(keyboardListener);
            }
            deleteKey.setOnClickListener(keyboardListener);
            // Slides the pad up over 200 ms from one parent height below its resting place,
            // speeding up as it goes.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
            showAnimation.setInterpolator(new AccelerateInterpolator());
            showAnimation.setDuration(200);
        }
        // Showing again dismisses the open popup first, which fires onKeyboardDismissed before the
        // slide-in restarts.
        if (popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        keyboardView.startAnimation(showAnimation);
        callback.onKeyboardShown();
    }

    private void bindKeyIds()
    {
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_zero"), "0");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_one"), "1");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_two"), "2");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_three"), "3");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_four"), "4");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_five"), "5");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_sex"), "6");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_seven"), "7");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_eight"), "8");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_nine"), "9");
        keyDigits.put(GetResUtils.getId(context, "pay_keyboard_del"), "del");
    }

    /**
     * Returns 0 when no key maps to keyString. If several ids shared a value, whichever came last
     * in iteration order would be returned.
     */
    public int findKeyId(String keyString)
    {
        int keyId = 0;
        for (int id : keyDigits.keySet())
        {
            if (keyDigits.get(id).equals(keyString))
            {
                keyId = id;
            }
        }
        return keyId;
    }

    public void appendDigit(String digit)
    {
        // Writes the next box only while one is left; at cursor 3 further digits are ignored.
        // Example: cursor -1 writes box 0 and becomes 0.
        if (cursor >= -1 && cursor < 3)
        {
            pinBoxes[++cursor].setText(digit);
        }
    }

    /**清除验证码*/
    public void clearPin()
    {
        // Resetting the cursor to -1 makes the next digit land in the first box; password keeps
        // its old value until the fourth box fills again.
        for (TextView pinBox : pinBoxes)
        {
            pinBox.setText("");
            cursor = -1;
        }
    }

    /**
     * Null until an input is first completed; after that, the code most recently joined by the
     * watcher.
     */
    public String getStrPassword()
    {
        return password;
    }
}
