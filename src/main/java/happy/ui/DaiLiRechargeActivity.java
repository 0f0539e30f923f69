/*
 * Opens a recharge web page whose address comes from the "DaiLiRechargeURL" config entry, in a
 * WebView with JavaScript on and zoom off. The back key walks back through the page history. On
 * the configured address plus "/home.aspx", the back key instead falls through to the default back
 * handling.
 */
package happy.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalveren.live.R;

import happy.ui.base.BaseActivity;
import happy.util.BaseConfigNew;

public class DaiLiRechargeActivity extends BaseActivity {
	
	String daiLiUrl;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dai_li_recharge);
        WebView wv = (WebView)findViewById(R.id.daili_recharge_view);

        daiLiUrl = BaseConfigNew.getConfigString(this, "DaiLiRechargeURL");

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Plain clients keep link navigation inside this WebView rather than handing it to another
        // app.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(daiLiUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dai_li_recharge, menu);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	WebView wv = (WebView)findViewById(R.id.daili_recharge_view);
        // With no history left, back also falls through to the default handling. After stepping
        // back, the scale is reset to 100 percent.
        if(keyCode == KeyEvent.KEYCODE_BACK  && wv.canGoBack()){
        	if(wv.getUrl().equals(this.daiLiUrl + "/home.aspx")){
        		
        	}else{
        		wv.goBack();
                wv.setInitialScale(100);
                return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
}
