/*
 * Bundles a string-to-string map with a list of gift entries. The constructor stores the caller's
 * references in place of the empty defaults, so a null argument leaves that field null.
 */
package happy.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftConfigBean implements Serializable {

   public Map<String, String> ItemsURL = new HashMap<String, String>();

   public List<GiftItemEntity> ItemsList = new ArrayList<GiftItemEntity>();

   private static final long serialVersionUID = 1353311922456511136L;

   public GiftConfigBean(Map<String, String> ItemsURL, List<GiftItemEntity> ItemsList) {
      this.ItemsList = ItemsList;
      this.ItemsURL = ItemsURL;
   }

}
