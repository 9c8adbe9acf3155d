package com.mivorio.dev86290.app230693;

import java.util.List;

/**
 * Receives the list before a change, then the list after it.
 */
public interface PairListCallback {
    void update(List oldList,
                List newList);
}
