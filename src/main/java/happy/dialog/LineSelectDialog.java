/*
 * Shows four line buttons, keeps at most one of them selected, and reports each pick to the
 * subclass through clickSure. The current choice lives in WLTYPE and is copied into the shared
 * AppStatus.yyShopCurrent on every click. show() reads that value back, so the selection carries
 * over between openings. onCreate inflates the layout and wires the buttons before show() touches
 * them, and clicks then go through onClick, which updates the highlight via changeBtnStatic.
 */
package happy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.application.AppStatus;

public abstract class LineSelectDialog extends Dialog implements View.OnClickListener {

    Context context;
    int WLTYPE = 0; //0:代表默认 1:电信 2:联通 3:移动 4：其他
    ImageButton dxBtn, ltBtn, ydBtn, qtBtn;
    View vbtn;
    TextView tipTxt;
    LineSelectDialog zhengyanDialog;
    EditText zy_Edit;

    /**
     * Called after every click on one of the four line buttons with its value from 1 to 4, even
     * when that button was already selected; it is not called when the dialog is closed.
     */
    public abstract void clickSure(int mWLTYPE);


    /**
     * The WLTYPE passed here is replaced by AppStatus.yyShopCurrent in show(), so it only matters
     * until the dialog is shown.
     */
    public LineSelectDialog(Context context, int WLTYPE) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.WLTYPE = WLTYPE;
    }

    /**
     * Selects exactly one button for values 1 to 4; any other value, such as 0, leaves every
     * button as it was.
     */
    private void changeBtnStatic(int WLTYPE) {
        switch (WLTYPE) {
            case 1:
                dxBtn.setSelected(true);
                ltBtn.setSelected(false);
                ydBtn.setSelected(false);
                qtBtn.setSelected(false);
                break;
            case 2:
                dxBtn.setSelected(false);
                ltBtn.setSelected(true);
                ydBtn.setSelected(false);
                qtBtn.setSelected(false);
                break;
            case 3:
                dxBtn.setSelected(false);
                ltBtn.setSelected(false);
                ydBtn.setSelected(true);
                qtBtn.setSelected(false);
                break;
            case 4:
                dxBtn.setSelected(false);
                ltBtn.setSelected(false);
                ydBtn.setSelected(false);
                qtBtn.setSelected(true);
                break;
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated line_dialog
     * layout; all five views send their clicks to onClick.
     */
    private void initView() {
        vbtn = findViewById(R.id.closedlg);
        dxBtn = (ImageButton) findViewById(R.id.line_dx);
        ydBtn = (ImageButton) findViewById(R.id.line_yd);
        ltBtn = (ImageButton) findViewById(R.id.line_lt);
        qtBtn = (ImageButton) findViewById(R.id.line_qt);
        dxBtn.setOnClickListener(this);
        ydBtn.setOnClickListener(this);
        ltBtn.setOnClickListener(this);
        qtBtn.setOnClickListener(this);
        vbtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closedlg:
                dismiss();
                break;
            case R.id.line_dx:
                // Clicking the already selected button skips the redraw but still reaches
                // clickSure below.
                if (WLTYPE != 1) {
                    WLTYPE = 1;
                    changeBtnStatic(WLTYPE);
                }
                break;
            case R.id.line_yd:
                if (WLTYPE != 3) {
                    WLTYPE = 3;
                    changeBtnStatic(WLTYPE);
                }
                break;
            case R.id.line_lt:
                if (WLTYPE != 2) {
                    WLTYPE = 2;
                    changeBtnStatic(WLTYPE);
                }
                break;
            case R.id.line_qt:
                if (WLTYPE != 4) {
                    WLTYPE = 4;
                    changeBtnStatic(WLTYPE);
                }
                break;
        }
        // This also runs for the close button, which writes back the unchanged value; for example,
        // clicking line_yd stores 3 here and then calls clickSure(3).
        AppStatus.yyShopCurrent = WLTYPE;
        if (v.getId() != R.id.closedlg) {
            clickSure(WLTYPE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_dialog);
        initView();
    }

    @Override
    public void show() {
        // super.show() must come first, because on the first display it runs onCreate, which
        // creates the buttons used below.
        super.show();
        WLTYPE = AppStatus.yyShopCurrent;
        // All buttons are cleared first so that a stored 0, or any value outside 1 to 4, shows
        // none selected; changeBtnStatic alone would leave the old states in place.
        dxBtn.setSelected(false);
        ltBtn.setSelected(false);
        ydBtn.setSelected(false);
        qtBtn.setSelected(false);
        switch (WLTYPE) {
            case 1:
                dxBtn.setSelected(true);
                break;
            case 2:
                ltBtn.setSelected(true);
                break;
            case 3:
                ydBtn.setSelected(true);
                break;
            case 4:
                qtBtn.setSelected(true);
                break;
        }
    }
}
