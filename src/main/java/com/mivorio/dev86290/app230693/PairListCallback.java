package com.mivorio.dev86290.app230693;

import java.util.List;

/**
 * Orders the chooser's activities by their usage history.
 */
public interface PairListCallback {
    void update(List activities,
                List history);
}
