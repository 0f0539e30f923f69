/*
 * A labeled input field that checks its text against a min/max range set through setRedParam.
 * setRedParam stores the bounds and writes a hint derived from them. isInputRight validates the
 * current text and shows an error on the TextInputLayout when the check fails, and a text watcher
 * clears that error on the next edit. The bounds default to -1 and -2, which isInputRight treats
 * as unset.
 */
package happy.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.zalveren.live.R
import happy.util.EmptyUtils
import happy.util.Utility

class RedInputItem : ConstraintLayout {
    
    var min = -1L
    var max = -2L;

    val editext
        get() = findViewById<EditText>(R.id.red_input_editext)

    val textInputLayout
        get() = findViewById<TextInputLayout>(R.id.red_input_textlayout)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr) {

        inflate(context, R.layout.view_red_input, this)
        setBackgroundResource(R.drawable.cor_white_5)

        // Index 0 of the styleable fills the left label and index 1 fills the right label.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedInputItem)
        if (typedArray != null) {
            findViewById<TextView>(R.id.red_input_left).text = typedArray.getString(0)
            findViewById<TextView>(R.id.red_input_right).text = typedArray.getString(1)
            typedArray.recycle()
        }

        findViewById<EditText>(R.id.red_input_editext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Clearing the error and disabling it on every edit removes both the message and the
            // space reserved for it as soon as the user types.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<TextInputLayout>(R.id.red_input_textlayout).error != null) {
                    findViewById<TextInputLayout>(R.id.red_input_textlayout).apply {
                        error = null
                        isErrorEnabled = false
                    }
                }
            }
        })

    }

    /**
     * Picks the lower-bound hint when only min is positive, or when both bounds are equal and
     * positive, and in that branch it also sets max to min. Example: min 10 and max 0 give the
     * lower-bound text and leave max at 10; min 10 and max 50 give the range text; min -1 gives an
     * empty string.
     */
    private fun getHintString() = if (max <= 0 && min > 0 || max == min && min > 0) {
        max = min
        "不低于${Utility.formatNumberFixed(context, min)}"
    } else if (0 <= min && max > min) {
        "${Utility.formatNumberFixed(context, min)}~${Utility.formatNumberFixed(context, max)}"
    } else {
        ""
    }

    /**
     * Returns true without checking when the bounds are unset or inverted. It also returns true
     * for any non-empty text in a field whose inputType is not exactly TYPE_CLASS_NUMBER. With
     * equal bounds only the lower bound applies, so min = max = 100 accepts 250.
     */
    fun isInputRight(): Boolean {
        if (min < 0 || max < 0 || min > max) {
            return true
        }
        if (EmptyUtils.isNotEmpty(findViewById<EditText>(R.id.red_input_editext).text)) {
            if (findViewById<EditText>(R.id.red_input_editext).inputType != InputType.TYPE_CLASS_NUMBER) {
                return true
            }
            val input = findViewById<EditText>(R.id.red_input_editext).text?.toString()?.toDouble()
            if (input != null) {
                if (min == max) {
                    if (input >= min) {
                        return true
                    }
                } else if (input >= min && input <= max) {
                    return true
                }
            }
        }
        // Empty or out-of-range input: show the error under the field
        if (findViewById<EditText>(R.id.red_input_editext).inputType == InputType.TYPE_CLASS_NUMBER) {
            findViewById<TextInputLayout>(R.id.red_input_textlayout).error =
                    findViewById<TextView>(R.id.red_input_left).text.toString() + "为 ${getHintString()}"
            // textinput_error is looked up inside the Material TextInputLayout. Widening it and
            // its FrameLayout parent to MATCH_PARENT gives the end alignment room to move the
            // message to the end edge.
            val errorTv = findViewById<TextView>(R.id.textinput_error)
            (errorTv.parent as? FrameLayout)?.let { frame ->
                val frameParams = frame.layoutParams
                frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                frame.layoutParams = frameParams
                val errorParams = errorTv.layoutParams
                errorParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                errorTv.layoutParams = errorParams
            }
            errorTv.textAlignment = TEXT_ALIGNMENT_TEXT_END
        } else {
            findViewById<TextInputLayout>(R.id.red_input_textlayout).error =
                    "请输入" + findViewById<TextView>(R.id.red_input_left).text.toString()
        }
        return false
    }

    /**
     * max defaults to min, so passing only min makes a lower-bound field. A non-null hint replaces
     * the derived one and skips getHintString, so max is not adjusted in that case.
     */
    fun setRedParam(defultValue: String? = null, min: Long = -1, max: Long = min, hint: String? = null) {
        this.min = min
        this.max = max
        findViewById<EditText>(R.id.red_input_editext).setHint(hint ?: getHintString())
        // The default text is shown only when it parses as an Int other than 0; "0" or text that
        // does not parse leaves the field's text unchanged.
        defultValue?.apply {
            try {
                if (toInt() != 0)  findViewById<EditText>(R.id.red_input_editext).setText(defultValue)
            }
            catch (e: Exception){
            }
        }
    }


}
