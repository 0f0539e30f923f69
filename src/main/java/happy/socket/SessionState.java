/*
 * Mutable state holder with public fields: flags, text, counters and layout or paging values. Most
 * strings start empty and enabled starts true, while title, headerText and footerText start null.
 */
package happy.socket;

public class SessionState {
    public boolean active = false;
    public String caption = "";
    public String description = "";
    public String errorMessage = "";
    public boolean loading = false;
    public boolean visible = false;
    public boolean selected = false;
    public int remaining = 0;
    public int delay = 0;
    public boolean finished;
    public int level;
    public String label = "";
    public int retries = 0;
    public String title;
    public String previewUrl = "";
    public String payload = "";
    public boolean enabled = true;
    public int priority = 0;
    public void setRemaining(int value) { 
        this.remaining = value; 
    }
    public void setDelay(int value) { 
        this.delay = value; 
    }
    /**
     * True once finished is set or remaining drops to zero or below, so remaining 0 counts as
     * exhausted even when finished is false.
     */
    public boolean isExhausted() { 
        return this.finished || this.remaining <= 0; 
    }
    public String headerText;
    public String footerText;
    public int height;
    public int offsetX;
    public int offsetY;
    public int pageIndex;
    public int pageSize;
    public int status;
    public int totalCount;
    public int width;
    public int bigFlag;
}
