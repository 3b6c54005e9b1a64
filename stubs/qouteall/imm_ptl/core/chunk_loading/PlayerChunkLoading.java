/* Stand-in for Immersive Portals' PlayerChunkLoading: a player's chunk watch records waiting to be loaded. */
package qouteall.imm_ptl.core.chunk_loading;

import java.util.ArrayList;
import java.util.List;

public class PlayerChunkLoading {

    public final List<ImmPtlChunkTracking.PlayerWatchRecord> pendingLoading = new ArrayList<>();

    public void markPendingLoading(ImmPtlChunkTracking.PlayerWatchRecord record) {
        pendingLoading.add(record);
    }
}
