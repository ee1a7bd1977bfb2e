/*
 * Collects a six-digit password through a custom twelve-key grid and switches between keypad,
 * loading and result panels. Keypad taps fill the six slot TextViews in order, and inputIndex
 * points at the last filled slot. A TextWatcher on the sixth slot, installed by setOnFinishInput,
 * joins the six slot texts and passes them to the listener's onStartWith as soon as that slot
 * receives a character. The cancel button calls the same listener's onStart, so setOnFinishInput
 * has to run before cancel can be tapped. The show and set methods only toggle visibility, and the
 * caller chooses which panel each step shows.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.listener.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

public class LKUpdatePwdView extends RelativeLayout implements View.OnClickListener {
    /**
     * Twelve single-entry maps under the key "name", one per keypad cell in grid order; both the
     * adapter and the click handler read the cell text from here.
     */
    private ArrayList<Map<String, String>> keyList;
    private TextView titleView;
    private TextView[] passwordViews;
    /**
     * Index of the last filled slot: -1 when nothing is entered and 5 when all six slots are
     * filled. Typing pre-increments it and deleting post-decrements it.
     */
    private int inputIndex = -1;
    private Context context;
    private LKLoadingView loadingView;
    private LinearLayout zeroLayout;
    private TextView overView;
    private GridView keyboardGrid;
    private LinearLayout cancelImageView;
    private RelativeLayout stateLayout;
    private ImageView resultImage;
    private TextView resultText;
    /**
     * Set only by the sixth slot's watcher, so it stays null until six digits have been entered
     * once.
     */
    private String password;
    private ActionListener finishListener;

    public LKUpdatePwdView(Context context) {
        this(context, null);
    }

    public LKUpdatePwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The inflated layout becomes this view's child only at the end of the constructor, after
        // every lookup and the keypad setup.
        View view = View.inflate(context, R.layout.layout_password_update, null);
        keyList = new ArrayList<>();
        passwordViews = new TextView[6];
        titleView = (TextView) view.findViewById(R.id.tv_title);
        loadingView = (LKLoadingView) view.findViewById(R.id.lkloadview);
        zeroLayout = (LinearLayout) view.findViewById(R.id.ll_password_zero);
        overView = (TextView) view.findViewById(R.id.tv_over);
        overView.setOnClickListener(this);
        // Starts hidden, and setLoading, showLoading and showResultIcon keep it hidden;
        // getTextViewOver is the only way callers can reach it.
        overView.setVisibility(GONE);

        cancelImageView = (LinearLayout) view.findViewById(R.id.img_cancel);
        cancelImageView.setOnClickListener(this);

        passwordViews[0] = (TextView) view.findViewById(R.id.tv_pass1);
        passwordViews[1] = (TextView) view.findViewById(R.id.tv_pass2);
        passwordViews[2] = (TextView) view.findViewById(R.id.tv_pass3);
        passwordViews[3] = (TextView) view.findViewById(R.id.tv_pass4);
        passwordViews[4] = (TextView) view.findViewById(R.id.tv_pass5);
        passwordViews[5] = (TextView) view.findViewById(R.id.tv_pass6);

        keyboardGrid = (GridView) view.findViewById(R.id.gv_keyboard);
        stateLayout = (RelativeLayout) view.findViewById(R.id.rl_state_img);
        resultImage = (ImageView) view.findViewById(R.id.iv_suc_or_fail);
        resultText = (TextView) view.findViewById(R.id.tv_suc_or_fail);
        initKeyboard();
        addView(view);
    }

    /**
     * Lays the grid out as a phone-style pad: positions 0–8 hold 1–9, position 10 holds 0, and
     * positions 9 and 11 have empty text.
     */
    private void initKeyboard() {
        Map<String, String> map;
        for (int i = 1; i < 13; i++) {
            map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }
            keyList.add(map);
        }
        keyboardGrid.setAdapter(keypadAdapter);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0–8 and 10 are digits, and position 9 is ignored. Example: with
                // inputIndex -1, tapping position 2 moves it to 0 and writes "3" into the first
                // slot. Once inputIndex is 5, further digits are dropped.
                if (i < 11 && i != 9) {
                    if (inputIndex < -1 || inputIndex >= 5) {
                        return;
                    }
                    passwordViews[++inputIndex].setText(keyList.get(i).get("name"));
                } else if (i == 11 && inputIndex - 1 >= -1) {
                    passwordViews[inputIndex--].setText("");
                }
            }
        });
    }

    /**
     * Feeds keyList to the grid and reuses each cell's TextView through an ItemHolder stored as
     * the view tag.
     */
    BaseAdapter keypadAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return keyList.size();
        }

        @Override
        public Object getItem(int position) {
            return keyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_item_psd, null);
                ItemHolder holder = new ItemHolder();
                holder.keyText = (TextView) convertView.findViewById(R.id.btn_keys);
                convertView.setTag(holder);
            }
            final ItemHolder new_holder = (LKUpdatePwdView.ItemHolder) convertView.getTag();

            // Cell 9 gets a delete-style background and is disabled, so it has no text and does
            // not react.
            if (position == 9) {
                new_holder.keyText.setBackgroundResource(R.drawable.selector_psd_del);
                new_holder.keyText.setEnabled(false);
            }

            // Cell 11 shows only the delete background instead of text; the other cells take their
            // text from keyList.
            if (position != 11) {
                new_holder.keyText.setText(keyList.get(position).get("name"));
            } else {
                new_holder.keyText.setBackgroundResource(R.drawable.selector_input_delete);
            }
            return convertView;
        }
    };

    public final class ItemHolder {
        public TextView keyText;
    }

    //清空输入密码
    public void clearPassword() {
        for (int i = 0; i < passwordViews.length; i++) {
            passwordViews[i].setText("");
        }
        // Resetting the index makes the next digit land in the first slot again.
        inputIndex = -1;
    }

    /**
     * true shows the spinner panel exactly as showLoading does. false hides the spinner and
     * zeroLayout and shows the result image and text. In both cases the keypad becomes INVISIBLE,
     * so it keeps its space in the layout.
     */
    public void setLoading(boolean isShow) {
        if (isShow) {
            loadingView.setVisibility(VISIBLE);
            stateLayout.setVisibility(VISIBLE);
            zeroLayout.setVisibility(VISIBLE);
            resultImage.setVisibility(GONE);
            resultText.setVisibility(GONE);
        } else {
            loadingView.setVisibility(GONE);
            stateLayout.setVisibility(VISIBLE);
            zeroLayout.setVisibility(GONE);
            resultImage.setVisibility(VISIBLE);
            resultText.setVisibility(VISIBLE);
        }
        overView.setVisibility(GONE);
        keyboardGrid.setVisibility(INVISIBLE);
    }

    /**
     * Sets the icon, the text colour and the message, and shows the text and the state panel. It
     * leaves the visibility of the image and the spinner as they were.
     */
    public void showResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            resultImage.setBackgroundResource(R.mipmap.icon_psd_success);
            resultText.setTextColor(getResources().getColor(R.color.color_030303));
        } else {
            resultImage.setBackgroundResource(R.mipmap.icon_psd_fail);
            resultText.setTextColor(getResources().getColor(R.color.color_F16868));
        }
        resultText.setText(msg);
        resultText.setVisibility(VISIBLE);
        stateLayout.setVisibility(VISIBLE);
        keyboardGrid.setVisibility(INVISIBLE);
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        stateLayout.setVisibility(VISIBLE);
        zeroLayout.setVisibility(VISIBLE);
        resultImage.setVisibility(GONE);
        resultText.setVisibility(GONE);
        overView.setVisibility(GONE);
        keyboardGrid.setVisibility(INVISIBLE);
    }

    /**
     * Same as setLoading(false), except that zeroLayout stays visible.
     */
    public void showResultIcon() {
        loadingView.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
        zeroLayout.setVisibility(VISIBLE);
        resultImage.setVisibility(VISIBLE);
        resultText.setVisibility(VISIBLE);
        overView.setVisibility(GONE);
        keyboardGrid.setVisibility(INVISIBLE);
    }

    /**
     * Hides the whole state panel and shows the keypad. Slot contents and inputIndex stay as they
     * were, so clearPassword is needed before a fresh entry.
     */
    public void showKeyboard() {
        keyboardGrid.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
    }

    public RelativeLayout getStateLayout() {
        return stateLayout;
    }

    public LinearLayout getCancelImageView() {
        return cancelImageView;
    }

    public String getStrPassword() {
        return password;
    }

    public TextView getTextViewOver() {
        return overView;
    }

    @Override
    public void onClick(View v) {
        // overView also sends clicks here, but only the cancel button has a branch that does
        // anything.
        switch (v.getId()) {
            case R.id.img_cancel:
                finishListener.onStart();
                break;
            default:
                break;
        }
    }

    public void setOnFinishInput(final ActionListener listener) {
        finishListener = listener;
        // Only the sixth slot is watched, because a digit lands there only after all five earlier
        // slots have been filled.
        passwordViews[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length 1 means a digit was just written, while the empty text left by a delete
                // or by clearPassword is skipped. The slot texts are joined in order, so taps 1,
                // 2, 3, 4, 5, 6 give "123456".
                if (editable.toString().length() == 1) {
                    password = "";
                    for (int i = 0; i < 6; i++) {
                        password += passwordViews[i].getText().toString().trim();
                    }
                    listener.onStartWith(password);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
