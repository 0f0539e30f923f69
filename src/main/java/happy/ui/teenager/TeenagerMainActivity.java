/*
 * Teen-mode home screen: a web view shows the adolescent list page, and a TeenagerTimerTask starts
 * at once and reruns every 5 minutes to count usage and raise password checks. The quit button
 * opens SetPasswordActivity with type 4 to leave teen mode. Destroying the activity cancels the
 * task and the timer and tears down the web view.
 */
package happy.ui.teenager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalveren.live.R;

import happy.ui.base.BaseMainActivity;
import happy.util.ApiUrls;
import happy.view.webView.CrystalWebView;

import java.util.Timer;

public class TeenagerMainActivity extends BaseMainActivity {

    private Timer timer;
    private TeenagerTimerTask timerTask;
    private CrystalWebView webView;

    @Override
    public boolean doKeyDownFirst(int keyCode) {
        return webView != null && webView.webViewBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_main);

        initWebView();
        startTimer();

        // 退出青少年模式
        findViewById(R.id.teen_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeenagerMainActivity.this, SetPasswordActivity.class);
                intent.putExtra("type",4);
                startActivity(intent);
            }
        });
    }

    private void initWebView() {
        webView = findViewById(R.id.web);
        webView.setShowProgress(false);
        webView.loadUrl(ApiUrls.getAdolescentListUrl());
    }

    private void startTimer() {
        timerTask = new TeenagerTimerTask(this);
        timer = new Timer();
        // A delay of 0 runs the first check immediately; 5*60*1000 = 300000 ms matches the 5
        // minutes the task adds per run.
        timer.schedule(timerTask,0,5*60*1000);
    }

    @Override
    protected void onDestroy() {
        Log.i("TeenagerMainActivity", "onDestroy: ");
        if (timerTask != null) {timerTask.cancel();}
        if (timer != null) {timer.cancel();}
        if (webView != null) {webView.destroyWebView(true);}
        super.onDestroy();
    }
}
