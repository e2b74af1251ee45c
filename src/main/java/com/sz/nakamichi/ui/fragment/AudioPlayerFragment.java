/*
 * Lists local songs and drives playback through EventBus messages. At setup it loads songs from
 * the device, drops any with zero duration, sorts them by pinyin and renumbers their ids 0..n-1,
 * so each song's id equals its list position. A tap or a type 1022 event (previous, next or track
 * ended) moves currentPosition. playSong then highlights that row and posts a type 1020 event
 * carrying the song and the list size.
 */
package com.sz.nakamichi.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.adapter.AudioItemAdapter;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.bean.Song;
import com.sz.ndspadf.uitls.BleControlTool;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.LocalMusicUtils;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayerFragment extends BaseFragment {

    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerview;

    private List<Song> list;
    private Song song;
    private AudioItemAdapter adapter;

    /**
     * Index into list of the song last sent for playback; it starts at 0.
     */
    private int currentPosition;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_audio_play};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        list = new ArrayList<>();
        List<Song> listMusic = LocalMusicUtils.getmusic(activity);
        for (int i = 0; i < listMusic.size(); i++) {
            Song song = listMusic.get(i);
            // Zero-duration entries are left out, so they can never be reached by index.
            if (song.getDuration() != 0) {
                list.add(song);
            }
        }
        // Sorting must come before ids are assigned and before the adapter is built, because the
        // letter headers expect songs with the same initial to be adjacent.
        list.sort((song, t1) -> {
            return song.getPinyin().compareTo(t1.getPinyin());
        });
        for (int i = 0; i < list.size(); i++) {
            Song song = list.get(i);
            // Ids equal positions, so setCurrentPlayId(currentPosition) in playSong selects the
            // matching row.
            song.setId(i);
        }

        LLog.e("music1", JSONObject.toJSONString(list));

        initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the fragment stops Bluetooth discovery and tears down the Bluetooth control.
        BleControlTool.getInstance().cancelDiscovery();
        BleControlTool.getInstance().destroyBT();
    }

    private void initAdapter() {
        mRecyclerview.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        adapter = new AudioItemAdapter(activity, R.layout.item_playlist_audio, list);
        mRecyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // The click callback passes the data index, which is used directly as the list
            // position.
            currentPosition = position;
            playSong();
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        JSONObject jsonObject = msgEvent.getData();
        switch (msgEvent.getType()) {
            case 1022:
                int state = jsonObject.getIntValue("state");
                int loopState_bt = jsonObject.getIntValue("loopState");
                int randomState_bt = jsonObject.getIntValue("randomState");
                // State 2 steps back, state 1 steps forward and state 10 handles the end of a
                // track; any other state does nothing.
                if (state == 2) {
                    //上一曲
                    if (randomState_bt == 1) {
                        // Math.random() is in [0,1), so the cast gives 0..size-1. With 5 songs, a
                        // value of 0.93 gives index 4.
                        currentPosition = (int) (Math.random() * list.size());
                    } else {
                        // Stepping back from the first song wraps around to the last one.
                        if (currentPosition == 0) {
                            currentPosition = list.size() - 1;
                        } else {
                            currentPosition--;
                        }
                    }
                    playSong();
                } else if (state == 1) {
                    //下一曲
                    if (randomState_bt == 1) {
                        currentPosition = (int) (Math.random() * list.size());
                    } else {
                        if (currentPosition == list.size() - 1) {
                            currentPosition = 0;
                        } else {
                            currentPosition++;
                        }
                    }
                    playSong();
                } else if (state == 10) {
                    //曲目结束
                    if (loopState_bt != 0) {
                        if (randomState_bt == 1) {
                            currentPosition = (int) (Math.random() * list.size());
                        } else {
                            if (currentPosition == list.size() - 1) {
                                currentPosition = 0;
                            } else {
                                currentPosition++;
                            }
                        }
                    }
                    // When loopState is 0 the position is left unchanged, so the same song is
                    // posted again.
                    playSong();
                }
                break;
        }
    }

    private void playSong() {
        // Nothing to play when no local songs were found
        if (list.isEmpty()) {
            return;
        }
        // adapter stays null until initAdapter has run.
        if (adapter != null) {
            adapter.setCurrentPlayId(currentPosition);
        }
        // The payload carries the Song object and the list size, and is posted on the default bus.
        MsgEvent msgEvent = new MsgEvent(1020);
        JSONObject jsonObject = new JSONObject();
        song = list.get(currentPosition);
        jsonObject.put("song", song);
        jsonObject.put("size", list.size());
        msgEvent.setData(jsonObject);
        EventBus.getDefault().post(msgEvent);
    }
}
