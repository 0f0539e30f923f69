/*
 * Lets the user edit a signature: the current one arrives in the "sign" extra, is shown with a
 * remaining-character notice, and is cleaned and returned with result code 2 when the title bar's
 * right action fires. A text watcher keeps Rest_Length in step with the text length and, after
 * each edit, deletes the character just before the cursor whenever isValidXmlChar returns true for
 * it.
 */
package happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.ui.base.BaseActivity;
import happy.util.ToastUtil;

public class EidtSignActivity extends BaseActivity implements
        View.OnClickListener
{
    private TextView       noticeText     = null;
    private EditText       signEditText   = null;
    /**
     * Length that the remaining-character notice counts down from.
     */
    final int MAX_LENGTH;
    int Rest_Length;

    public EidtSignActivity()
    {
        MAX_LENGTH = 16;
        Rest_Length = MAX_LENGTH;
    }

    @Override
    public void clickRight()
    {
        // Whitespace-only input is refused with a toast. Otherwise line breaks are removed before
        // trimming, e.g. " hi\nthere " becomes " hithere " and then "hithere".
        String text =  signEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim()))
        {
            ToastUtil.showResource(R.string.sign_cannt_null);
        } else
        {
            text = text.replaceAll("(\r\n|\n)", "");
            text = text.trim();
            Intent intent = new Intent();
            intent.putExtra("sign", text);
            setResult(2, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_sign);
        super.setTitle(R.string.update_sign, R.string.update_save);
        noticeText = (TextView) findViewById(R.id.txt_notice);
        signEditText = (EditText) findViewById(R.id.edt_sign);

        signEditText.setText(getIntent().getStringExtra("sign"));
        // Rest_Length still equals MAX_LENGTH at this point, so this branch runs on creation; an
        // incoming "hello" leaves 11.
        if (Rest_Length > 0) {
            Rest_Length = MAX_LENGTH - signEditText.getText().length();
            noticeText.setText(getString(R.string.input_text, Rest_Length));
        }
        Editable etext = signEditText.getText();
        // Moves the cursor to the end, so the watcher's check of the character before the cursor
        // looks at newly typed text.
        Selection.setSelection(etext, etext.length());

        signEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // beforeTextChanged shows the count left by the previous edit, while
                // afterTextChanged shows this freshly computed one.
                Rest_Length = MAX_LENGTH - signEditText.getText().length();

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                noticeText.setText(getString(R.string.input_text, Rest_Length));
            }

            public void afterTextChanged(Editable s) {
                // Only the character before the cursor is checked. Deleting it re-enters this
                // watcher, so the next preceding character is then checked too.
                int selection_start = signEditText.getSelectionStart() - 1;

                if (selection_start >= 0) {
                    if (isValidXmlChar(s.charAt(selection_start))) {
                        Editable editable = signEditText.getText();
                        editable.delete(selection_start, selection_start + 1);
                    }
                }

                noticeText.setText(getString(R.string.input_text, Rest_Length));
            }
        });

    }

    private static boolean isValidXmlChar(char c) {
        // Returns true for control characters below 0x20 other than 0x0, 0x9, 0xA and 0xD, for
        // 0xD800-0xDFFF and for 0xFFFE and 0xFFFF. For example, 'a' (0x61) gives false, and each
        // half of a surrogate pair gives true.
        return (c != 0x0 && c != 0x9 && c != 0xA && c != 0xD && (c < 0x20 || c > 0xD7FF))
                && !(c >= 0xE000 && c <= 0xFFFD) && !(c >= 0x10000 && c <= 0x10FFFF);
    }
}
