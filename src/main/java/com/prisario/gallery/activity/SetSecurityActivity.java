/*
 * Sets, resets or checks the security question and its answer, with the mode taken from the
 * "reset" and "check" extras. Check mode shows the stored question read-only; when the typed
 * answer equals the stored one, it opens SetPasswordActivity in reset mode. Set and reset modes
 * validate the input, store the question and answer in AppPrefs, and post SecrecySetFinishEvent. A
 * popup lists preset questions from resources, with the stored custom question merged in and the
 * last entry meaning "type your own". The choice made there, kept in selectedQuestion, decides in
 * submitAnswer whether typed question text is required.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.FileNameUtils;

import app.theme.ThemeManager;

import lib.app.gallery.data.event.CancelLockEvent;
import app.gallery.event.EventBus;
import lib.app.gallery.data.event.LockPrivateEvent;
import lib.app.gallery.data.event.SecrecySetFinishEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.view.hd.gallery.R;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener {


    private EditText questionEdit;
    private ImageView moreButton;
    private EditText answerEdit;
    private boolean isReset;
    private boolean isCheck;
    private ArrayAdapter<String> questionAdapter;
    /**
     * -1 means the popup list was never used; questionAdapter stays null until the popup is first
     * shown.
     */
    private int selectedQuestion = -1;
    private PopupWindow questionPopup;

    public static void startCheck(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("check", true);
        context.startActivity(intent);
    }

    /**
     * Every path that does not return early hides the keyboard for both fields and finishes.
     */
    private void submitAnswer() {
        String trim = this.questionEdit.getText().toString();
        String obj = this.answerEdit.getText().toString();
        if (this.isCheck) {
            // The answer is compared with equals, so it must match the stored text exactly,
            // including case and spacing. Only the emptiness check uses FileNameUtils.trim.
            String answer = AppPrefs.getInstance().getAnswer();
            if (TextUtils.isEmpty(FileNameUtils.trim(obj))) {
                ToastUtils.show(this, R.string.secrecy_input_anwser_null);
                return;
            } else if (obj.equals(answer)) {
                // On a match, control falls through to hide the keyboard and finish this screen.
                SetPasswordActivity.startReset(this);
            } else {
                ToastUtils.show(this, R.string.secrecy_failed);
                return;
            }
        } else {
            int i = this.selectedQuestion;
            // no preset chosen or the last (custom) entry: the typed question is required
            if ((i == -1 || i == this.questionAdapter.getCount() - 1) && TextUtils.isEmpty(FileNameUtils.trim(trim))) {
                ToastUtils.show(this, R.string.secrecy_input_question_null);
                return;
            }
            if (TextUtils.isEmpty(FileNameUtils.trim(obj))) {
                ToastUtils.show(this, R.string.secrecy_input_anwser_null);
                return;
            }
            // The question is stored as typed, untrimmed. loadQuestions later compares it with
            // equals against the presets.
            AppPrefs.getInstance().setQuestion(trim);
            AppPrefs.getInstance().setAnswer(obj);
            AppConfig.showSecurityTip = false;
            EventBus.getInstance().post(SecrecySetFinishEvent.create());
            // Only the first-time set mode returns RESULT_OK; reset mode ends without one.
            if (!this.isReset) {
                setResult(-1);
            }
            ToastUtils.show(this, this.isReset ? R.string.secrecy_modify_successed : R.string.secrecy_successed);
        }
        KeyboardUtils.hideSoftInput(this.questionEdit, this);
        KeyboardUtils.hideSoftInput(this.answerEdit, this);
        finish();
    }

    /**
     * Copies the presets and adds a stored custom question. Example: presets [A, B, C, Custom] and
     * a stored "My pet" give [A, B, C, My pet, Custom], so the last entry is still the
     * type-your-own choice.
     */
    private List<String> loadQuestions() {
        String[] stringArray = getResources().getStringArray(R.array.secrecy_question_array);
        // The copy is needed because Arrays.asList is fixed-size and its add would throw
        // UnsupportedOperationException.
        ArrayList arrayList = new ArrayList(Arrays.asList(stringArray));
        String question = AppPrefs.getInstance().getQuestion();
        if (TextUtils.isEmpty(question)) {
            return arrayList;
        }
        boolean found = false;
        int i = 0;
        while (true) {
            if (i >= stringArray.length) {
                break;
            } else if (stringArray[i].equals(question)) {
                found = true;
                break;
            } else {
                i++;
            }
        }
        // a custom question goes just before the last (custom) entry
        if (!found) {
            arrayList.add(stringArray.length - 1, question);
        }
        return arrayList;
    }

    /**
     * Check mode locks the question field and hides the picker and title. Set mode prefills the
     * first preset and focuses the answer. Reset mode leaves the question field as the layout
     * provides it.
     */
    private void setupViews() {
        CustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setupToolbar(this, R.string.set_secrecy);
        TextView textView = findViewById(R.id.secrecy_title);
        this.questionEdit = findViewById(R.id.secrecy_question_edit);
        this.moreButton = findViewById(R.id.secrecy_question_more);
        this.moreButton.setOnClickListener(this);
        this.answerEdit = findViewById(R.id.secrecy_answer_edit);
        findViewById(R.id.confirm_button).setOnClickListener(this);
        TextView textView2 = findViewById(R.id.secrecy_tip);
        if (this.isCheck) {
            customToolbarLayout.setTitle(getString(R.string.check_secrecy));
            textView2.setText(R.string.secrecy_message_1);
            this.questionEdit.setText(AppPrefs.getInstance().getQuestion());
            this.questionEdit.setEnabled(false);
            this.questionEdit.setFocusable(false);
            // 8 is View.GONE, which also removes the views from the layout.
            this.moreButton.setVisibility(8);
            textView.setVisibility(8);
        } else {
            if (!this.isReset) {
                this.questionEdit.setText(R.string.secrecy_0);
                this.questionEdit.clearFocus();
                this.answerEdit.requestFocus();
            }
            customToolbarLayout.setTitle(getString(this.isReset ? R.string.reset_secrecy : R.string.set_secrecy));
            textView2.setText(R.string.secrecy_message_0);
        }
    }

    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    /**
     * The popup and its list are built only on first use and reused afterwards, so loadQuestions
     * runs once per screen. Width is the screen width minus the more button and 18dp on each side;
     * for example, 1080px minus 120px minus 2×54px gives 852px. The height of -2 is WRAP_CONTENT.
     */
    private void showQuestionPopup() {
        KeyboardUtils.hideSoftInput(this.questionEdit, this);
        if (this.questionPopup == null) {
            ListView listView = new ListView(this);
            listView.setDividerHeight(0);
            this.questionAdapter = new ArrayAdapter<>(this, R.layout.layout_question_item, loadQuestions());
            listView.setAdapter(this.questionAdapter);
            int measuredWidth = this.moreButton.getMeasuredWidth();
            int margin = DensityUtils.dp2px(this, 18.0f);
            this.questionPopup = new PopupWindow(listView, ((ScreenUtils.getScreenWidth(this) - measuredWidth) - margin) - margin, -2, true);
            this.questionPopup.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupBackground());
            this.questionPopup.setTouchable(true);
            this.questionPopup.setOutsideTouchable(true);
            // Restores full opacity when the popup closes, undoing the 0.8 dimming applied before
            // it is shown.
            this.questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A preset copies its text and moves focus to the answer. The last entry clears
                // the field and focuses it for typing. Both record the index that submitAnswer
                // validates against.
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    questionPopup.dismiss();
                    selectedQuestion = i;
                    if (i != questionAdapter.getCount() - 1) {
                        questionEdit.setText((CharSequence) questionAdapter.getItem(i));
                        questionEdit.clearFocus();
                        answerEdit.requestFocus();
                        return;
                    }
                    answerEdit.clearFocus();
                    questionEdit.requestFocus();
                    questionEdit.setText("");
                }
            });
        }
        setWindowAlpha(0.8f);
        this.questionPopup.showAsDropDown(this.questionEdit);
    }

    /**
     * Changes the opacity of the whole activity window, on a scale of 0 to 1.
     */
    private void setWindowAlpha(float f) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = f;
        window.setAttributes(attributes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_security_set;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back || id == R.id.menu_skip) {
            AndroidUtil.end(this);
        } else if (id == R.id.secrecy_question_more) {
            showQuestionPopup();
        } else if (id == R.id.confirm_button) {
            submitAnswer();
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockIfNeeded();
    }

    /**
     * The menu is rebuilt on each preparation. The skip action appears only while
     * isFirstSetSecurity is true, and that flag is cleared the first time, so later preparations
     * show an empty menu.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (AppPrefs.getInstance().isFirstSetSecurity()) {
            getMenuInflater().inflate(R.menu.menu_set_security, menu);
            AppPrefs.getInstance().setFirstSetSecurity(false);
            menu.findItem(R.id.menu_skip).getActionView().setOnClickListener(this);
        }
        return true;
    }

    protected void onContentReady(View view, Bundle bundle) {
        super.onContentReady(view, bundle);
        // The flags must be read before setupViews, which branches on both.
        this.isReset = getIntent().getBooleanExtra("reset", false);
        this.isCheck = getIntent().getBooleanExtra("check", false);
        setupViews();
    }
}
