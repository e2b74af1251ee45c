/*
 * Shows a USB playlist read one song at a time from a connected device, and keeps the playing
 * song's folder in view. Queries go out through JNAEffectRespCurv and replies come back as
 * MsgEvent type 1017 events in refreshData. A reply holds "currentSong", "total" with "md5", or
 * "song". The usual chain is getPlayState, then getCurrentSong, then getListMd5, then the total
 * reply, then getPlayList, then one "song" reply per index through add and getNext. Loaded songs
 * are cached per folder in songMap, which every list view is rebuilt from, while timers move the
 * view back to the playing folder.
 */
package com.sz.nakamichi.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.PlayItemAdapter;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.CustomFileInfo;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.widget.LoadingDialog;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most work runs on the main thread: EventBus delivers on MAIN, and each Timer task posts back
 * through runOnUiThread.
 */
public class USBPlayerFragment extends BaseFragment {

    @BindView(R.id.recyclerview_usb_play)
    public RecyclerView mRecyclerviewUsbPlay;
    @BindView(R.id.btn_refresh)
    public Button mBtnRefresh;
    @BindView(R.id.tv_current)
    public TextView mTvCurrent;
    @BindView(R.id.tv_total)
    public TextView mTvTotal;
    @BindView(R.id.ll_total_info)
    public LinearLayout llTotalInfo;
    @BindView(R.id.btn_playlist_back)
    public Button mBtnPlaylistBack;
    @BindView(R.id.tv_playlist_title)
    public TextView mTvPlaylistTitle;

    /**
     * Row adapter; it is created over list, so the code edits list in place and then notifies the
     * adapter.
     */
    private PlayItemAdapter adapter;
    /**
     * Rows currently on screen, either the songs of one folder or the folder entries.
     */
    private List<CustomFileInfo> list;
    /**
     * Folder names that already have an entry under the folder_list key, so each folder gets only
     * one entry.
     */
    private List<String> list_Dir;
    private Animation animation;
    private LoadingDialog mLoadingDialog;
    /**
     * Song reported as playing; startTimer does nothing while this is null.
     */
    private CustomFileInfo currentSong;
    /**
     * Key of the folder on screen: a directory name, or the folder_list string when the folder
     * entries are shown.
     */
    private String currentDir;
    /**
     * Guard so getPlayState runs one query at a time; it is cleared by a currentSong reply, or
     * when the activity type is not 6.
     */
    private boolean ifGettingSongInfo;
    /**
     * Song list checksum from the last total reply; a different value starts a full reload from
     * index 1.
     */
    private String md5;
    /**
     * Makes onResume query play state only once per visible pause/resume cycle.
     */
    private boolean isResumeFirst;
    private boolean ifFirstLoad;
    private boolean parentHidden;
    private boolean currentHidden;
    private boolean ifLoadingSingleSong;
    private String folder_list;
    /**
     * True while the user is browsing by hand; add then leaves the visible rows alone. It is
     * cleared by stopControl or the back button.
     */
    private boolean ifControl;
    /**
     * Cache of songs per directory name, plus the folder_list key holding the directory entries
     * (ifDir true, with the name in parent).
     */
    private Map<String, List<CustomFileInfo>> songMap;
    /**
     * Directory of each loaded song id, used by startTimer to find the playing song's folder.
     */
    private Map<Integer, String> songId2DirMap;
    private List<Integer> songIds;
    /**
     * Id of the song the device reports as playing.
     */
    private int playId;
    /**
     * When true, the next getListMd5 asks for the song count and checksum instead of only polling.
     */
    private boolean ifMd5Need;
    /**
     * Song count from the last total reply; 0 means it is unknown, and getNext then asks for it.
     */
    private int total;
    /**
     * 1-based index of the song being fetched; loading stops when it reaches total.
     */
    private int currentId = 1;
    private ObjectAnimator rotation;
    /**
     * One-shot fallback that calls getNext when getListMd5 does not ask for song list info.
     */
    private Timer playListTimer;
    /**
     * Pending one-shot move of the view to the playing song's folder.
     */
    private Timer timer;
    /**
     * Pending reset of ifControl.
     */
    private Timer timerControl;
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Records the parent's visibility; play state is queried only when both the parent and this
     * fragment are visible and ifBleConnected is true.
     */
    public void setHidden(boolean hidden) {
        parentHidden = hidden;
        LLog.e("USBPlayerFragment setHidden", "");
        if (!parentHidden) {
            if (!currentHidden) {
                if (ifBleConnected()) {
                    getPlayState();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is needed for refreshData to receive device replies.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_usb_play};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // Starts with ifMd5Need true, so the first getListMd5 asks for the song count and
        // checksum.
        ifMd5Need = true;
        animation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
        ifFirstLoad = true;
        // The folder-list title string doubles as the songMap key for the directory entries, so a
        // folder with that exact name would share the key.
        folder_list = getString(R.string.folder_list);
        songMap = new HashMap<>();
        songId2DirMap = new HashMap<>();
        songIds = new ArrayList<>();
        currentDir = "root";
        // Gives the starting currentDir an empty songMap entry before any song has loaded.
        songMap.put(currentDir, new ArrayList<>());
        initAdapter();
    }

    private void initAdapter() {
        list = new ArrayList<>();
        list_Dir = new ArrayList<>();
        mRecyclerviewUsbPlay.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mRecyclerviewUsbPlay.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new PlayItemAdapter(R.layout.item_playlist_usb, list);
        // A directory row opens that folder, and a song row plays it. ifControl stays set for 8 s
        // so incoming songs don't redraw the list under the user, and startTimer(8000) later moves
        // the view back to the playing folder.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (ifBleConnected()) {
                ifControl = true;
                stopControl(8000);
                CustomFileInfo customFileInfo = list.get(position);
                boolean ifDir = customFileInfo.isIfDir();
                if (ifDir) {
                    // Directory entries keep their folder name in parent, which is also the
                    // songMap key.
                    currentDir = customFileInfo.getParent();
                    List<CustomFileInfo> customFileInfos = songMap.get(currentDir);
                    list.clear();
                    // A folder list can hold the same id more than once; only its first occurrence
                    // is shown.
                    List<Integer> list_ids = new ArrayList<>();
                    for (CustomFileInfo fileInfo : customFileInfos) {
                        int id = fileInfo.getId();
                        if (!list_ids.contains(id)) {
                            list.add(fileInfo);
                            list_ids.add(id);
                        }
                    }
                    setFolderName();
                    adapter.notifyDataSetChanged();
                    startTimer(8000);
                } else {
                    playSongById(customFileInfo.getId());
                    setCurrentChecked(customFileInfo);
                }
            }
        });
        mRecyclerviewUsbPlay.setAdapter(adapter);
    }

    /**
     * Marks only the given song as checked in every cached folder, so the mark follows it if
     * another folder is opened, then rebuilds the visible rows from currentDir with duplicate ids
     * removed.
     */
    private void setCurrentChecked(CustomFileInfo custom) {
        int id = custom.getId();
        for (List<CustomFileInfo> value : songMap.values()) {
            for (CustomFileInfo customFileInfo : value) {
                if (!customFileInfo.isIfDir()) {
                    if (customFileInfo.getId() == id) {
                        customFileInfo.setIfCheck(true);
                    } else {
                        customFileInfo.setIfCheck(false);
                    }
                }
            }
        }

        List<CustomFileInfo> customFileInfos = songMap.get(currentDir);
        for (int i = 0; i < customFileInfos.size(); i++) {
            CustomFileInfo customFileInfo = customFileInfos.get(i);
            if (customFileInfo.getId() == id) {
            }
        }
        list.clear();
        List<Integer> list_ids = new ArrayList<>();
        for (CustomFileInfo fileInfo : customFileInfos) {
            int id1 = fileInfo.getId();
            if (!list_ids.contains(id1)) {
                list.add(fileInfo);
                list_ids.add(id1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void playSongById(int id) {
        LLog.e("播放歌曲  id = " + id);
        // Sends the play command and hands the result to StringUtil.handlerJNA; the play state
        // reply arrives later as an event.
        StringUtil.handlerJNA("nmedia_play_song", JNAEffectRespCurv.INSTANCE.nmedia_play_song(id));
    }

    /**
     * Scrolls so that row index sits at the top; currentIndex is only logged.
     */
    private void moveLocation(int index) {
        int currentIndex = adapter.getCurrentIndex();
        LLog.e("smoothScrollToPosition", currentIndex + "");
        LLog.e("smoothScrollToPosition", index + "");
        // startTimer passes -1 when the playing id was not among the folder's rows, so the view
        // falls back to the first row.
        if (index == -1) {
            index = 0;
        }
        mRecyclerviewUsbPlay.scrollToPosition(index);
        // pin the item to the top of the list
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerviewUsbPlay.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        LLog.e("USBPlayerFragment onResume", "");
        currentHidden = false;
        // Example: a visible fragment is paused, which resets isResumeFirst, so the next resume
        // queries once; a further resume without a visible pause in between does not query again.
        if (!isResumeFirst) {
            if (ifBleConnected()) {
                isResumeFirst = true;
                getPlayState();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LLog.e("USBPlayerFragment onPause", "");
        // A pause while already hidden keeps isResumeFirst, so resuming from that state sends no
        // query.
        if (!currentHidden) isResumeFirst = false;
        currentHidden = true;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        currentHidden = hidden;
        LLog.e("USBPlayerFragment onHiddenChanged", hidden + " /hidden");
        if (!currentHidden) {
            if (!parentHidden) {
                if (ifBleConnected()) {
                    getPlayState();
                }
            }
        }
    }

    /**
     * Replies are handled only while both this fragment and its parent are visible; type 1037 only
     * re-arms the checksum request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        JSONObject data = msgEvent.getData();
        int type = msgEvent.getType();
        switch (type) {
            case 1037:
                ifMd5Need = true;
                break;
            case 1013:
                if (!currentHidden) {
                    if (!parentHidden) {
                        // Waits 1 s before querying play state.
                        handler.postDelayed(() -> getPlayState(), 1000);
                    }
                }
                break;
            case 1017:
                // Song replies are ignored while the activity reports USB state 0 or the stored
                // ifLoadSuccess flag is false.
                if (((MainActivity) activity).getUsbState() == 0)
                    return;
                boolean ifLoadSuccess = mDataManager.readBooleanData("ifLoadSuccess");
                if (!ifLoadSuccess) return;
                if (!currentHidden) {
                    if (!parentHidden) {
                        LLog.e("MUSIC_STATE_NOTIFY", data.toJSONString());
                        if (data.containsKey("total")) {
                            int t = data.getIntValue("total");
                            String currentMd5 = data.getString("md5");
                            // Same or missing checksum: the cache is kept and loading resumes at
                            // currentId. Example: with total 20 and currentId 5, song 5 is
                            // requested again; with currentId equal to total, nothing is
                            // requested.
                            if ((!StringUtil.isBlank(currentMd5) && currentMd5.equals(md5)) || StringUtil.isBlank(currentMd5)) {
                                // A total of 12288 is dropped before total is stored.
                                if (t == 12288) return;
                                total = t;
                                if (total < 1) {
                                    return;
                                }
                                if (currentId < total) {
                                    // Index 0 is clamped to 1, which makes getPlayList clear every
                                    // cache and reload from the first song.
                                    if (currentId <= 0) {
                                        currentId = 1;
                                    }
                                    getPlayList();
                                }
                            } else {
                                // New checksum: it is stored, the visible rows are cleared, and
                                // currentId is set to 0 so the clamp below restarts at 1.
                                md5 = currentMd5;
                                LLog.e("MUSIC_STATE_NOTIFY", "md5 change  update  player list");
                                if (t == 12288) return;
                                total = t;
                                list_Dir.clear();
                                currentId = 0;
                                list.clear();
                                adapter.notifyDataSetChanged();
                                if (total < 1) {
                                    return;
                                }
                                if (currentId < total) {
                                    if (currentId <= 0) {
                                        currentId = 1;
                                    }
                                    getPlayList();
                                }
                            }

                        } else if (data.containsKey("currentSong")) {
                            String song = data.getString("currentSong");
                            JSONObject obj = JSONObject.parseObject(song);
                            // The song arrives as nested JSON text and is parsed a second time.
                            int ID = obj.getIntValue("ID");
                            int time = 1000;
                            // A change of playing song schedules startTimer 1 s later to show its
                            // folder. After this check playId equals ID, so the entry built below
                            // is always checked.
                            if (ID != playId) {
                                playId = ID;
                                startTimer(time);
                            }
                            String song1 = obj.getString("Song");
                            if (StringUtil.isBlank(song1)) {
                                // With no title, the id is shown as the name.
                                song1 = "" + ID;
                            }
                            CustomFileInfo customFileInfo = new CustomFileInfo();
                            customFileInfo.setFileName(song1);
                            customFileInfo.setId(ID);
                            customFileInfo.setIfCheck(ID == playId);
                            customFileInfo.setIfDir(false);
                            currentSong = customFileInfo;
                            // Releases the getPlayState guard, then continues with the checksum or
                            // polling step.
                            ifGettingSongInfo = false;
                            getListMd5();
                        } else if (data.containsKey("song")) {
                            String song = data.getString("song");
                            JSONObject obj = JSONObject.parseObject(song);
                            // A reply with an "Err" key is not cached. getNext works from
                            // currentId, not from this ID, so a failed index is still skipped
                            // over.
                            int ID = currentId;
                            if (!obj.containsKey("Err")) {
                                ID = obj.getIntValue("ID");
                                if (ID == 1) currentId = 1;
                                add(song);
                            }
                            getNext(ID);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the device for one song entry; its reply arrives as a "song" event.
     */
    private void getSongByID(int id) {
        ifLoadingSingleSong = true;
        LLog.e("获取歌曲信息  id = " + id);
        JNAEffectRespCurv.INSTANCE.nmedia_query_songList(id, 1);
    }

    private void getPlayState() {
        if (ifGettingSongInfo) return;
        ifGettingSongInfo = true;
        // Cancels a pending view move so it cannot fire during the new query.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        handler.postDelayed(() -> {
            int intType = ((MainActivity) activity).getIntType();
            // Only activity type 6 queries the current song; any other type just releases the
            // guard. The guard stays set until a currentSong reply arrives.
            if (intType == 6) {
                ifMd5Need = true;
                getCurrentSong();
            } else {
                ifGettingSongInfo = false;
            }
        }, 1000);
    }

    private void getListMd5() {
        // Always polls playback status, even when the checksum request below is skipped.
        JNAEffectRespCurv.INSTANCE.nmedia_query_playbackStatus();
        if (currentHidden || parentHidden || !ifMd5Need)// 隐藏的就不查询了
        {
            // Hidden, or checksum not needed: loading continues through getNext after 5 s instead
            // of waiting on a total reply.
            startPlayListTimer(5000);
            return;
        }
        // Cleared before the request, so only one checksum request goes out until ifMd5Need is set
        // again.
        ifMd5Need = false;
        handler.postDelayed(() -> {
            LLog.e("获取歌曲总数 md5 ...");
            JNAEffectRespCurv.INSTANCE.nmedia_query_songListInfo();
        }, 1000);
    }

    /**
     * Caches one song reply in songMap, songId2DirMap and the folder entries, and updates the
     * visible rows only while ifControl is false.
     */
    private synchronized void add(String str) {
        JSONObject obj = JSONObject.parseObject(str);
        String dir = obj.getString("Dir");
        String song = obj.getString("Song");
        int ID = obj.getIntValue("ID");
        if (dir != null && dir.contains(":")) {
            // Keeps the text before the first colon, so "Music:3" becomes "Music".
            dir = dir.substring(0, dir.indexOf(":"));
        }
        if (!StringUtil.isBlank(song)) {
            // Songs with no folder are filed under "ROOT"; replies with no song title are ignored
            // entirely.
            if (StringUtil.isBlank(dir)) dir = "ROOT";
            if (StringUtil.isBlank(currentDir)) {
                currentDir = dir;
            } else {
                // Example: "A" is shown and a song from "B" arrives while ifControl is false, so
                // the view switches to the folder entries. After this block, either currentDir is
                // folder_list or it equals dir.
                if (!currentDir.equals(folder_list)) {
                    if (!currentDir.equals(dir)) {
                        if (!ifControl) {
                            currentDir = folder_list;
                            List<CustomFileInfo> customFileInfos = songMap.get(currentDir);
                            if (customFileInfos != null) {
                                adapter.replaceData(customFileInfos);
                            }
                        }
                    }
                }
            }
            CustomFileInfo customFileInfo = new CustomFileInfo();
            customFileInfo.setFileName(song);
            customFileInfo.setId(ID);
            customFileInfo.setParent(dir);
            customFileInfo.setIfCheck(ID == playId);
            customFileInfo.setIfDir(false);
            songId2DirMap.put(ID, dir);
            if (ID == playId) {
                currentSong = customFileInfo;
            }
            if (!songMap.containsKey(dir)) {
                List<CustomFileInfo> songInfos = new ArrayList<>();
                songInfos.add(customFileInfo);
                songMap.put(dir, songInfos);
            } else {
                List<CustomFileInfo> songInfos = songMap.get(dir);
                boolean havePut = false;
                // A repeated id updates the cached entry in place and keeps its check state,
                // instead of adding a second entry.
                for (CustomFileInfo songInfo : songInfos) {
                    int id = songInfo.getId();
                    if (customFileInfo.getId() == id) {
                        havePut = true;
                        songInfo.setParent(customFileInfo.getParent());
                        songInfo.setIfDir(customFileInfo.isIfDir());
                        songInfo.setFileName(customFileInfo.getFileName());
                    }
                }
                if (!havePut) {
                    songInfos.add(customFileInfo);
                    songMap.put(dir, songInfos);
                }
            }

            CustomFileInfo dirFile = new CustomFileInfo();
            dirFile.setParent(dir);
            dirFile.setIfDir(true);
            // The first song from a new folder also adds that folder's entry; it is shown at once
            // if the folder entries are on screen.
            if (!list_Dir.contains(dir)) {
                list_Dir.add(dirFile.getParent());
                List<CustomFileInfo> songInfos = songMap.get(folder_list);
                if (songInfos == null) {
                    songInfos = new ArrayList<>();
                }
                songInfos.add(dirFile);
                songMap.put(folder_list, songInfos);
                if (currentDir.equals(folder_list)) {
                    if (!ifControl) {
                        adapter.addData(dirFile);
                    }
                }
            }
            // Given the switch above, this row always belongs to the folder on screen.
            if (!currentDir.equals(folder_list)) {
                if (!ifControl) {
                    if (!list.contains(customFileInfo)) {
                        adapter.addData(customFileInfo);
                    }
                }
            }
            if (!ifControl) {
                setFolderName();
            }
        }
    }

    /**
     * Advances the one-song-at-a-time load. Example: with total 3, each reply raises currentId
     * 1→2→3 and requests that index, and the reply at 3 finishes the load. The pending fallback
     * timer is cancelled first so the same index is not requested twice.
     */
    private void getNext(int ID) {
        stopPlayListTimer();
        if (total == 0) {
            // With the count unknown, this asks for it; the total reply then restarts the chain.
            getPlayCount();
        } else {
            if (currentId == total) {
                llTotalInfo.setVisibility(View.GONE);
                mBtnRefresh.clearAnimation();
                hideProgress();
                // Loading is done: the counter and spinner are hidden, and the view moves to the
                // playing folder after 2 s.
                startTimer(2000);
            } else {
                // While hidden, nothing is requested and currentId is kept, so a later call
                // continues from the same index.
                if (!currentHidden && !parentHidden) {
                    currentId++;
                    mTvCurrent.setText("" + currentId);
                    LLog.e("获取歌曲信息  id = " + currentId);
                    JNAEffectRespCurv.INSTANCE.nmedia_query_songList(currentId, 1);
                }
            }
        }
    }

    private void setFolderName() {
        String dir = currentDir;
        if (dir.equals(folder_list)) {
            mTvPlaylistTitle.setText(folder_list);
        } else {
            mTvPlaylistTitle.setText(dir + "/");
        }
    }

    private void getCurrentSong() {
        LLog.e("获取当前歌曲播放信息");
        // The reply arrives as a "currentSong" event.
        JNAEffectRespCurv.INSTANCE.nmedai_query_songInfo(0);

    }

    private void getPlayCount() {
        // Runs only while visible and ifFirstLoad is true; the reply arrives as a "total" event.
        if (currentHidden || parentHidden || !ifFirstLoad) return;// 隐藏的就不查询了
        showProgress();
        mBtnRefresh.startAnimation(animation);
        LLog.e("获取歌曲总数 md5");
        JNAEffectRespCurv.INSTANCE.nmedia_query_songListInfo();
    }

    private void getPlayList() {
        LLog.e("获取歌曲信息  id = " + currentId);
        // The request is sent before the caches are cleared for index 1; the counter shows
        // progress as current/total.
        JNAEffectRespCurv.INSTANCE.nmedia_query_songList(currentId, 1);
        llTotalInfo.setVisibility(View.VISIBLE);
        mTvTotal.setText(total + "");
        mTvCurrent.setText(currentId + "");
        // Index 1 means a fresh load, so every cache and the visible rows are emptied.
        if (currentId == 1) {
            showProgress();
            list.clear();
            list_Dir.clear();
            songMap.clear();
            songId2DirMap.clear();
            songIds.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void stopPlayListTimer() {
        if (playListTimer != null) {
            playListTimer.purge();
            playListTimer.cancel();
        }
    }

    /**
     * Keeps at most one pending fallback. Timer tasks run on a background thread, so getNext is
     * posted back to the UI thread.
     */
    private void startPlayListTimer(long time) {
        if (playListTimer != null) {
            playListTimer.purge();
            playListTimer.cancel();
        }
        playListTimer = new Timer();
        playListTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getNext(currentId);
                    }
                });
            }
        }, time);
    }

    /**
     * Cancels any earlier move. After time ms it rebuilds the rows from the playing song's folder,
     * removing duplicate ids, scrolls that song to the top and makes its folder current. Example:
     * ids [4,4,7,9] with playId 7 give rows [4,7,9], and row 1 is scrolled to the top.
     */
    private void startTimer(long time) {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = new Timer();
        Timer thisTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentSong == null) return;
                        adapter.setCurrentPlayId(playId);
                        String parent = songId2DirMap.get(playId);
                        // Stops without changes if the playing song's folder is not yet cached;
                        // only the adapter's play id is updated.
                        if (StringUtil.isBlank(parent)) return;
                        List<CustomFileInfo> customFileInfos = songMap.get(parent);
                        if (customFileInfos == null) return;
                        list.clear();
                        int index = -1;
                        int current = -1;
                        List<Integer> list_ids = new ArrayList<>();
                        for (CustomFileInfo fileInfo : customFileInfos) {
                            int id = fileInfo.getId();
                            if (!list_ids.contains(id)) {
                                list.add(fileInfo);
                                index++;
                                if (id == playId) {
                                    current = index;
                                }
                                list_ids.add(id);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        moveLocation(current);
                        currentDir = parent;
                        setFolderName();
                    }
                });
                // Cancelled after the first run, so the 10 s period never repeats. A newer timer
                // from a later call is left running.
                thisTimer.cancel();
            }
        }, time, 10000);
    }

    /**
     * Cancels the previous reset before scheduling a new one, which clears ifControl time ms later
     * on the UI thread.
     */
    private void stopControl(long time) {
        if (timerControl != null) {
            timerControl.cancel();
        }
        timerControl = new Timer();
        timerControl.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ifControl = false;
                    }
                });
                if (timerControl != null) timerControl.cancel();
            }
        }, time);
    }

    /**
     * Creates the dialog on first use. Each new showing also schedules a hide 10 s later, whether
     * or not loading has finished.
     */
    private void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, R.style.progressDialog, false);
        }
        if (mLoadingDialog.isShowing()) {

        } else {
            mLoadingDialog.show();
            mLoadingDialog.setTip(getString(R.string.folder_info_updating));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            }, 10000);
        }
    }

    private void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Set by smoothMoveToPosition when the target row lies below the rows on screen.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    /**
     * The target is above the visible rows: plain smooth scroll. It is on screen: scroll by that
     * child's top so it reaches the top. It is below: smooth scroll, and mToPosition and
     * mShouldScroll are recorded.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }

    }


    @OnClick({R.id.btn_refresh, R.id.btn_playlist_back})
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.btn_playlist_back:
                if (ifBleConnected()) {
                    // Either way the view returns to the playing folder 8 s later.
                    startTimer(8000);
                    if (currentDir.equals(folder_list)) {
                        ifControl = false;
                        return;
                    }
                    ifControl = false;
                    // currentDir is already switched to the folder list even when no folders are
                    // cached and the rows stay unchanged.
                    currentDir = folder_list;
                    List<CustomFileInfo> customFileInfos = songMap.get(currentDir);
                    if (customFileInfos == null || customFileInfos.size() == 0) return;
                    list.clear();
                    list.addAll(customFileInfos);
                    adapter.notifyDataSetChanged();
                    setFolderName();
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_refresh:
                if (ifBleConnected()) {
                    // Stops a pending view move so it cannot redraw the list while the refresh is
                    // confirmed.
                    if (timer != null) {
                        timer.cancel();
                    }
                    showAlertRefresh();
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
        }
    }


    private void showAlertRefresh() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.msg_refresh));
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from index 0, which the total reply to getPlayCount clamps to 1. That
                // leads to getPlayList, which clears the caches, even for a single song.
                alertDialog.dismiss();
                list_Dir.clear();
                currentId = 0;
                list.clear();
                adapter.notifyDataSetChanged();
                getPlayCount();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // The width is fixed at 320 dp converted to pixels, and the height wraps the content.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
