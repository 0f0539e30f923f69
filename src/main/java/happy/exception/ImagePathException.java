/*
 * A checked exception with no message or cause. The fixed serialVersionUID keeps its serialized
 * form the same across builds.
 */
package happy.exception;

/**
 * 图片目录不可用（SD 卡和本地目录都无法创建）
 */
public class ImagePathException extends Exception {

    private static final long serialVersionUID = 2412504390581398307L;

    public ImagePathException() {
        super();
    }
}
