/*
 * Seat list with two row types: position 0 uses the host provider (type 0) and every other
 * position uses the common provider (type 1). getViewType must return the same values as the
 * providers' viewType.
 */
package happy.ui.voice.adapter;

import com.chad.library.adapter.base.MultipleItemRvAdapter;

import happy.entity.VoiceSeatInfo;

import java.util.List;

public class VoiceUserHeadAapater extends MultipleItemRvAdapter<VoiceSeatInfo, UserHeadViewHolder> {
    @Override
    public void registerItemProvider() {

        mProviderDelegate.registerProvider(new CommonUserProvider());
        mProviderDelegate.registerProvider(new LiveUserProvider());

    }

    public VoiceUserHeadAapater(List<VoiceSeatInfo> s) {
        super(s);
        // Registers the providers; view types cannot be resolved before this call.
        finishInitialize();
    }

    @Override
    protected int getViewType(VoiceSeatInfo futureSearchSectionEntity) {
        if (futureSearchSectionEntity.postion == 0) {
            return 0;
        }
        return 1;
    }

}
