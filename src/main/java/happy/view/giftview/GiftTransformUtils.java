package happy.view.giftview;

import java.util.List;

import happy.view.giftview.transform.AbsRowDataTransform;

/**
 * Turns a gift list into the order a paged horizontal grid must hold to show it row by row.
 */
public class GiftTransformUtils {

    public static <T> List<T> apply(AbsRowDataTransform<T> transform, List<T> data) {
        return transform.apply(data);
    }
}
