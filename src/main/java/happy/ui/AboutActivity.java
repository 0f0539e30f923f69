/*
 * Shows the about screen: the app name with the installed version, an update-check row, three rows
 * that open agreement pages in WebViewActivity, and tappable phone and website text. onCreate
 * reads the version name first, then inflates the layout. It wires the rows in initView and then
 * attaches the phone and website handlers in setListener. That order matters because setListener
 * uses the text views that initView looks up. Row taps arrive in onClick, which passes the event
 * to BaseActivity before matching the row ID.
 */
package happy.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zalveren.live.R;

import happy.entity.UserInformation;
import happy.ui.base.BaseActivity;
import happy.util.ApiUrls;
import happy.util.AppUpdateChecker;
import happy.util.LogUtil;
import happy.util.Utility;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

    public final static boolean move = false;

    private TextView telView;
    private TextView websiteView;
    /**
     * Static, so a value survives across instances; if the package lookup fails and no earlier
     * instance stored a version, the label ends in "Vnull".
     */
    private static String versionName;

    /**
     * Created on the first update tap and reused for every later tap.
     */
    AppUpdateChecker mAutoUpdateUtil;

    private void checkUpdate() {
        if (mAutoUpdateUtil == null)
            mAutoUpdateUtil = new AppUpdateChecker(this, true);

        mAutoUpdateUtil.checkForUpdate();
    }

    private void initView() {
        TextView version = (TextView) findViewById(R.id.about_ver);
        telView = (TextView) findViewById(R.id.about_tel);
        websiteView = (TextView) findViewById(R.id.about_website);
        View ly_update = findViewById(R.id.ly_update);
        version.setText(getResources().getString(R.string.app_name) + " V" + versionName);
        View convention = findViewById(R.id.ly_convention);
        View privacy = findViewById(R.id.ly_privacy);
        View service = findViewById(R.id.ly_service);
        convention.setOnClickListener(this);
        privacy.setOnClickListener(this);
        service.setOnClickListener(this);
        ly_update.setOnClickListener(this);
        // Outside a Chinese locale the four certification rows are hidden; in a Chinese locale
        // they keep the visibility set by the layout.
        if (!Utility.isChineseLocale()) {
            findViewById(R.id.about_certify2).setVisibility(View.GONE);
            findViewById(R.id.about_certify3).setVisibility(View.GONE);
            findViewById(R.id.about_certify4).setVisibility(View.GONE);
            findViewById(R.id.about_certify5).setVisibility(View.GONE);
        }
    }

    private void setListener() {
        telView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        websiteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the web root address to whatever app handles viewing that URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.getWebRoot()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("AboutActivity", "onCreate");
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Lifts StrictMode thread checks by permitting all operations, so work done later on this
        // thread is not reported or penalised by the thread policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.aboutpage);
        initView();
        setTitle(R.string.about_us, -1);
        setListener();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ly_update:
                checkUpdate();
                break;
            case R.id.ly_convention:
                Intent intent = new Intent(this, WebViewActivity.class);
                // The first argument picks the page (1 for the convention here, 2 for privacy, 3
                // for the service terms) and is combined with the current user ID; the title extra
                // labels the web screen.
                intent.putExtra("weburl", ApiUrls.getAboutCenterUrl(1,
                        UserInformation.getInstance().getUserId()));
                intent.putExtra("webtitle", getString(R.string.about_convention));
                startActivity(intent);
                break;
            case R.id.ly_privacy:
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("weburl", ApiUrls.getAboutCenterUrl(2,
                        UserInformation.getInstance().getUserId()));
                i.putExtra("webtitle", getString(R.string.about_privacy_clause));
                startActivity(i);
                break;
            case R.id.ly_service:
                Intent intentService = new Intent(this, WebViewActivity.class);
                intentService.putExtra("weburl", ApiUrls.getAboutCenterUrl(3,
                        UserInformation.getInstance().getUserId()));
                intentService.putExtra("webtitle", getString(R.string.about_serve_clause));
                startActivity(intentService);
                break;
            default:
                break;
        }
    }

}
