/*
 * Reports a tap on a recommended music item together with its adapter position.
 */
package com.mivevik.videoediting.callback;

import com.mivevik.videoediting.entites.RecommendMusicBean;

public interface MusicItemListener {

    void onItemClick(RecommendMusicBean musicBean, int adapterPosition);
}
