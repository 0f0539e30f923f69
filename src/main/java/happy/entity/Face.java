/*
 * Plain holder of three string fields.
 */
package happy.entity;

/**
 * 表情：热键、图片地址和名称。
 */
public class Face {
    public String sHotKey;
    public String sFilePath;
    public String sName;
}
