/*
 * Draws a horizontal row of count dots, centred on the screen width, with one bitmap for the
 * selected index and another for the rest. init must run before anything is drawn: it decodes both
 * bitmaps and works out spacing and start position, and only then sets ready, which onDraw checks.
 * setSelection moves the highlight within 0 to count - 1.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zalveren.live.R;

import happy.util.LogUtil;
import happy.util.PixValue;

public class DotView extends View {

    /**
     * 点的图片资源
     */
    private Bitmap darkDot;
    private Bitmap whiteDot;

    /**
     * 图片尺寸
     */
    private int dotWidth;
    private int dotHeight;

    private int dotSpacing;
    
    private int maxHeight;
    
    private int screenWidth;
    private int startX;
    private int startY;

    /**
     * 是否已初始化完成，可以绘制
     */
    private boolean ready = false;

    /**
     * 图片个数
     */
    private int count = 0;

    /**
     * 当前选中的点
     */
    private int selectedIndex = 0;

    private Context context;

    public  DotView(Context context) {
        super(context);
        this.context= context;
    }

    public  DotView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context= context;
    }
    
    public  DotView(Context context, AttributeSet attr, int defStyle) {
    	super(context, attr, defStyle);
    	this.context= context;
    }

    /**
     * Spacing starts at two dot widths. If the row does not fit, it drops to one width, and after
     * that to whatever space is left spread over the gaps, starting at x 0. Example: a 1080 px
     * screen with ten 20 px dots gives (1080 - 60*10 + 40) / 2 = 260.
     */
    private void layoutDots() {
        dotWidth = darkDot.getWidth();
        dotHeight = darkDot.getHeight();
        dotSpacing = dotWidth * 2;
        
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        maxHeight = PixValue.dip.valueOf(10);   //最大高度
        
        //计算startX 
        startX = (screenWidth - (dotWidth + dotSpacing) * count + dotSpacing) / 2;
        if (startX < 0) {
        	//间距减半
        	dotSpacing = dotWidth;
            startX = (screenWidth - (dotWidth + dotSpacing) * count + dotSpacing) / 2;
        	if (startX < 0) {
        		//少于一个间距
        		dotSpacing = (screenWidth - dotWidth * count) / (count - 1);
        		startX = 0;
        	}
        }
        // Centres the dots vertically within maxHeight.
        startY = (maxHeight - dotHeight) / 2;
    }

    public void init(int count) {
        // ready stays false until the layout is finished, so onDraw skips drawing until then.
        ready = false;
        invalidate();

        this.count = count;
        darkDot = BitmapFactory.decodeResource(this.getResources(), R.drawable.dark_dot);
        whiteDot = BitmapFactory.decodeResource(this.getResources(), R.drawable.white_dot);
        
        layoutDots();
        
        ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing errors are logged through LogUtil instead of being thrown.
        try {
            if (!ready) return;

            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    if (i == selectedIndex) {
                        // Each dot's x is startX plus its index times one dot width plus the
                        // spacing.
                        canvas.drawBitmap(whiteDot, startX + (dotWidth + dotSpacing) * i, startY, null);
                    } else {
                        canvas.drawBitmap(darkDot, startX + (dotWidth + dotSpacing) * i, startY, null);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 设置当前选中哪一个点
     */
    public void setSelection(int position) {
        // Out-of-range positions are ignored and the current selection stays. Because count starts
        // at 0, every call before init is ignored.
        if (position < 0 || position >= count) {
            return;
        }
        selectedIndex = position;
        invalidate();
    }
}
