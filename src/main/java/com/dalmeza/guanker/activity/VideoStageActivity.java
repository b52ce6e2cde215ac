/*
 * Plays one camera's live stream or its recorded footage through the shared IpcProxy. Around the
 * player sit a record timeline, local snapshot and recording, push-to-talk audio, stream quality
 * presets and link sharing; when KankanVideo is set it also shows comments, likes and a scrolling
 * comment overlay. onCreate reads the intent extras, picks the software decode surface, binds
 * every view, starts the per-second UPDATE_TIMER tick and asks the CMS server for record spans.
 * onStart then opens live or record playback according to type, and onStop closes it. myHandler is
 * the hub for all timing: delayed messages move the timeline, re-enable buttons, end talk-back,
 * return to live, rotate the overlay and drive the date controls. Network replies arrive through
 * WebDataLoadTask callbacks (XML for records, encoding and sharing; form posts and JSON for
 * comments and likes) and write into fields the handler reads, such as m_listRecord, map and list.
 */
package com.dalmeza.guanker.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.leaking.slideswitch.SlideSwitch;
import com.squareup.timessquare.CalendarPickerView;
import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.CommentMan;
import com.dalmeza.guanker.tool.DateUtils;
import com.dalmeza.guanker.tool.LogUtil;
import com.dalmeza.guanker.tool.RecordInfo;
import com.dalmeza.guanker.tool.Video_set;
import com.dalmeza.guanker.tool.XListView;
import com.dalmeza.guanker.view.CloudEditText;
import com.dalmeza.guanker.view.Head_Hurdle_view;
import com.elsafen.ipc.proxy.IpcProxy;
import com.elsafen.ipc.service.ConnectStateManager;
import com.elsafen.ipc.service.IpcControlService;
import com.elsafen.ipc.util.DateUtil;
import com.elsafen.ipc.view.VideoStageSurfaceSoftware;
import com.elsafen.ipc.widget.CameraHistorySeekBar;
import com.elsafen.ipc.widget.CustomLinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("ResourceAsColor")
public class VideoStageActivity extends FragmentActivity implements ItemSetActivity.Huidiao2{
    public static final String TAG = "VideoStageActivity";

    public static final int MSG_VIDEO_AVAILABLE = 3;
    public static final int MSG_VIDEO_NOT_AVAILABLE = 4;
    /**
     * Intent extra keys read in onCreate. CONTENT_PREVIEW_TYPE is required or the activity
     * requests finish. CONTENT_RECORDID is the only one that makes the two record time keys be
     * read, and those times feed dateBegin, dateEnd and diffTime.
     */
    public static final String CONTENT_BOOL = "bool";
    public static final String CONTENT_CAMID = "camid";
    public static final String CONTENT_NAME = "name";
    public static final String CONTENT_INDER = "inder";
    public static final String CONTENT_VCUID = "vcuid";
    public static final String CONTENT_PREVIEW_TYPE = "previewtype";
    public static final String CONTENT_RECORDID = "recordid";
    public static final String CONTENT_RECORD_BEGIN_TIME = "record_begin_time";
    public static final String CONTENT_RECORD_END_TIME = "record_end_time";
    public static final String CONTENT_LIXIAN = "lixian";

    /**
     * Handler codes that re-enable the capture buttons (UPDATE_PHOTO) or the record button
     * (UPDATE_VIDEO) 1500 ms after a tap, so one tap cannot fire twice.
     */
    private static final int UPDATE_PHOTO = 10;
    private static final int UPDATE_VIDEO = 11;

    /**
     * myHandler message codes. onDestroy removes these, together with UPDATE_TIMER and
     * UPDATE_DANMU, so no delayed message reaches a destroyed activity.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;
    private static final int END_AUDIO_CALL = 2;
    private static final int BACK_TO_LIVE = 5;

    private static final int UPDATE_TIMER = 7;
    /**
     * Milliseconds before HIDE_CONTROLER fires once the user releases seekBar.
     */
    private static final int HIDE_CONTROLER_DELAY = 6868;
    private static final int UPDATE_DANMU = 55;

    /**
     * Static so ItemSetActivity can call back into this screen; onCreate assigns it, so it points
     * at the latest created instance.
     */
    public static ItemSetActivity.Huidiao2 huidiao2;

    private FrameLayout fralayout;

    private ImageView im_sz;

    /**
     * From CONTENT_LIXIAN. When true, onStart shows lixian_tv, and opening a new record stream
     * from the timeline hides it again.
     */
    private boolean con_lixian=false;
    private String con_name;
    /**
     * From CONTENT_INDER with default 0; it is only passed on to ItemSetActivity in im_sz.
     */
    private int con_inter;

    private View mllRightToolbar;
    private ImageView ivVoice;
    private ImageView ivFileManage;
    private ImageView ivCapture;
    private ImageView ivRecord;
    private ImageView ivCapture2;
    private ImageView ivFx;
    private CustomLinearLayout cllManageWrap;
    private GifImageView welcomeVideo = null;
    private VideoStageSurfaceSoftware videoStageSoft = null;
    private SurfaceView videoStageHard = null;
    private TextView rec;

    /**
     * Proxy obtained from ConnectStateManager in onCreate. Streaming, recording, snapshots, audio
     * output and talk-back all go through it, which is why onStart and onStop check it for null.
     */
    IpcProxy ipcProxy = null;

    /**
     * Becomes 0 in PlayLive and 1 in PlayRecord, starting from CONTENT_PREVIEW_TYPE. onStart
     * chooses what to reopen from it, and onStop passes it to doStopPreview.
     */
    int type = -1; // live or record

    String vcuId = null;
    String camId = null;
    String contentId = null;
    String beginTime = null;
    String endTime = null;

    /**
     * Parsed from the record begin and end extras. Both stay null when CONTENT_RECORDID is absent
     * or parsing fails, and m_seek then ignores drags.
     */
    Date dateBegin = null;
    Date dateEnd = null;


    private ImageButton bn1 = null;
    private ImageButton bn2 = null;
    private ImageButton bn3 = null;
    private ImageButton bn4 = null;
    private ImageButton bn5 = null;

    private View controlView = null;

    private PopupWindow controler = null;
    private ImageView ivFullOrNormalScreen;
    private TextView tvVideoQuality;
    private TextView lixian_tv;

    // 拖拽
    private SeekBar seekBar = null;
    private TextView durationTextView = null;

    private TextView playedTextView = null;

    private ImageView ivPlayPauseButton;

    private GestureDetector mGestureDetector = null;

    private TextView tvLiveVideo;
    boolean m_bVideoFirstPlay = true;


    private CloudEditText pl_ed;
    private ImageView pl_fs;
    private RelativeLayout reLayout_he;
    private FrameLayout rlMonitorLayout;
    private RelativeLayout rlVideoController;
    private SlideSwitch danmuSlide;
    private LinearLayout danLayout;


    private LinearLayout pl_ll;
    private TextView pl_wj;
    private TextView pl_jt;
    private TextView pl_lx;
    private TextView pl_fx;
    private TextView pl_my;

    private LinearLayout mVideoProgressView;
    private CameraHistorySeekBar mVideoSeekBar;
    private TextView tvProgressTime;

    private ArrayAdapter<String> _Adapter;
    private boolean isControllerShow = true;
    private boolean isPaused = false;

    private boolean isFullScreen = false;
    private boolean isSilent = false;
    private boolean isSoundShow = false;
    /**
     * True while a talk-back call is open. The first talk press sets it; END_AUDIO_CALL, a
     * timeline drop that opens a new stream, and onStop clear it.
     */
    private boolean yuYin = false;
    private LinearLayout llTimeline;
    private Head_Hurdle_view head;
    /**
     * Absolute millisecond position of record playback, -1 until one is known. onStart reopens the
     * last record at this point when the screen comes back.
     */
    private long m_recordProgress = -1;


    //弹幕
    private IDanmakuView mDanmakuView;
    /**
     * Parser handed to mDanmakuView in danmu. addDanmaku also reads its displayer density to size
     * text, so it must exist before any item is added.
     */
    private BaseDanmakuParser mParser;

    private ImageView ivSpeak1;
    private ImageView ivSpeak2;

    /**
     * From CONTENT_BOOL. When true, the screen uses the comment, like and overlay layout, skips
     * the record query and the quality picker, and setKankan hides the settings and talk buttons.
     */
    private boolean KankanVideo = false;

    /**
     * Created on the main thread with the activity, so its messages run there. Every timed UI
     * action in this class is posted to it as a numbered message.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case PROGRESS_CHANGED:

                    // Polls the record file position. The millisecond value moves seekBar and is
                    // then cut to whole seconds and split for the label: 3725000 ms becomes 3725
                    // s, which shows as 01:02:05.
                    int i = ipcProxy.getCurFilePlayTimeMs();
                    Log.d(TAG, "Handler getCurFilePlayTimeMs:" + i);
                    seekBar.setProgress(i);

                    i = i / 1000;
                    int hour = i / 60 / 60;
                    int minute = i / 60 % 60;
                    int second = i % 60;

                    playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    if ((diffTime - i) >= 1000) {
                        myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
                    }
                    break;

                case HIDE_CONTROLER:
                    hideController();
                    break;

                case END_AUDIO_CALL:
                    // END_AUDIO_CALL arrives 30 s after the last talk button release. The yuYin
                    // check means a call that already ended, or that a rejected press never
                    // opened, is left alone.
                    if (yuYin) {
                        ipcProxy.StopAudioCall();

                        ivSpeak1.setBackgroundResource(R.drawable.adio_btn_naomal);
                        ivSpeak2.setBackgroundResource(R.drawable.adio_btn_naomal);
                        Toast.makeText(VideoStageActivity.this, R.string.toast_text3, Toast.LENGTH_SHORT).show();
                        yuYin = false;
                    }
                    break;

                case BACK_TO_LIVE:
                    // Posted 5 s after a timeline drop finds no record. The bar is pinned to now
                    // in every case, but the stream switches only if a record is still playing.
                    // PlayRecord removes this message, so a later drop that lands on a record
                    // cancels the return.
                    Log.d("wang", "BACK_TO_LIVE");
                    GregorianCalendar now = new GregorianCalendar();
                    mVideoSeekBar.setProgress(now.getTimeInMillis());

                    if (m_bIsPlayingRecord) PlayLive();

                    break;

                case UPDATE_TIMER:
                    // Each tick picks the time to show. While live and not dragging it uses
                    // wall-clock now; while a record plays it uses the record's startTimeMs plus
                    // the file's play offset. Any other case leaves ms at 0, so nothing is drawn,
                    // but the chain still reposts.
                    GregorianCalendar clock = new GregorianCalendar();
                    long ms = 0;
                    if (!mIsViewDraging && !m_bIsPlayingRecord) {
                        ms = clock.getTimeInMillis();
                    } else if (m_bIsPlayingRecord && m_lastRecord != null) {
                        int relativeMS = ipcProxy.getCurFilePlayTimeMs();
                        Log.d(TAG, "Handler getCurFilePlayTimeMs:" + relativeMS);
                        if (relativeMS >= 0) {
                            // For a record with startTimeMs S at offset 42000 ms the label shows S
                            // + 42 s. The same value goes into m_recordProgress so onStart can
                            // reopen the record at that spot.
                            ms = m_lastRecord.startTimeMs + relativeMS;
                            m_recordProgress = ms;
                        }
                    }

                    // The bar moves only on every fifth tick (m_tickCount 0, 5, 10, ...), but the
                    // time label updates every tick.
                    if (m_tickCount % 5 == 0 && ms != 0)
                        mVideoSeekBar.setProgress(ms);

                    ++m_tickCount;
                    if (ms != 0)
                        tvProgressTime.setText(
                                DateUtil.formatToCameraProgressStyle(ms));

                    // Reposting keeps the once-per-second chain alive. PlayRecord and PlayLive
                    // drop any pending tick before posting a fresh one, which keeps the chains
                    // from stacking.
                    myHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);
                    break;
                case UPDATE_PHOTO:
                    ivCapture.setClickable(true);
                    ivCapture2.setClickable(true);
                    // The panel's screenshot button exists only on Kankan screens.
                    if (KankanVideo) pl_jt.setClickable(true);
                    break;
                case UPDATE_VIDEO:
                    ivRecord.setClickable(true);
                    break;
                // In Kankan mode it shows one comment per second, walking list_num through list
                // and wrapping: with 3 comments the order is 0, 1, 2, 0 and so on. list_danmu
                // stays false until loadComments succeeds, so until then the chain only reposts.
                // Outside Kankan mode the chain ends here.
                case UPDATE_DANMU:
                    if (KankanVideo) {
                        if (list_danmu && list.size() > 0 && list != null) {
                            String s = list.get(list_num).getVal();
                            addDanmaku(false, s, -1);
                            if (list_num < list.size() - 1) {
                                list_num++;
                            } else {
                                list_num = 0;
                            }
                        }
                        myHandler.sendEmptyMessageDelayed(UPDATE_DANMU, 1000);
                    }
                    break;
                // Posted by the date button so the picker opens from the handler.
                case 987456:
                    dateSet();
                    break;
                // Posted when neither timing nor alarm records came back. The date button and its
                // spinner are both hidden.
                case 9879877:
                    date_por.setVisibility(View.GONE);
                    date_set.setVisibility(View.GONE);
                    break;
                // Posted once records are loaded. The spinner hides, the date button shows, and
                // the timeline receives the record spans built in callback.
                case 9879878:
                    date_por.setVisibility(View.GONE);
                    date_set.setVisibility(View.VISIBLE);
                    mVideoSeekBar.setEvents(mSeekBarEvents);
                    break;
            }
            super.handleMessage(msg);
        }

};

    /**
     * True from the first MSG_VIDEO_AVAILABLE until onStop. While it is false, snapshot,
     * recording, the audio toggle and talk-back show a toast instead of acting.
     */
    private boolean VideoZt = false;
    /**
     * Lets MSG_VIDEO_AVAILABLE start the UPDATE_DANMU chain only once per activity. onResume
     * restarts the chain when this is set, because onPause removes it.
     */
    private boolean danmuZt = false;

    /**
     * Receives frame-state messages from videoStageSoft, which gets it through SetMsgHandler. The
     * first available frame hides the welcome GIF, unlocks the video-gated buttons and, once,
     * starts the overlay chain.
     */
    Handler mHandlerVideo = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case MSG_VIDEO_AVAILABLE:
                    if (m_bVideoFirstPlay) {
                        m_bVideoFirstPlay = false;
                    }

                    welcomeVideo.setVisibility(View.GONE);
                    VideoZt = true;
                    if (!danmuZt) {
                        danmuZt = true;
                        myHandler.sendEmptyMessageDelayed(UPDATE_DANMU, 1000);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Counts UPDATE_TIMER ticks for the every-fifth-tick bar update. It is never reset.
     */
    private long m_tickCount = 0;

    float lasth = -1;
    private boolean mIsFullScreen = false;
    private boolean mIsLiveOn = true;
    private boolean mIsViewControllerShowing = false;

    /**
     * Posted on mHandler, not myHandler, by autoHideController. showController and hideController
     * remove it, so a stale pending hide cannot override a newer choice.
     */
    private Runnable mHideController = new Runnable() {
        public void run() {
            hideController();
        }
    };
    private Handler mHandler = new Handler();
    private boolean mIsVideoShowing = true;
    private DisplayMetrics outMetrics = new DisplayMetrics();

    /**
     * Whether the bottom controller is visible, for tap toggling. Taps on the video or on the
     * overlay flip it, and in landscape the right toolbar follows.
     */
    private boolean DiZt = true;

    private Button date_set;//日期选择按钮
    private ProgressBar date_por;//加载图标


    /**
     * Record spans handed to mVideoSeekBar when message 9879878 runs. callback fills it from
     * m_listRecord.
     */
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents = new ArrayList<
            CameraHistorySeekBar.Event>();
    /**
     * Set by the timeline's drag callback. While it is true, the live tick stops writing
     * wall-clock time so it does not fight the user's finger.
     */
    private boolean mIsViewDraging = false;
    /**
     * True between PlayRecord and PlayLive. It picks the tick's time source, blocks talk-back and
     * decides whether BACK_TO_LIVE switches streams.
     */
    private boolean m_bIsPlayingRecord = false;

    /**
     * Record most recently opened from the timeline. On the next drop its startTimeMs decides
     * between seeking in the open stream and opening a new one.
     */
    private RecordInfo m_lastRecord = null;
    private TimerTask m_timerTask = new TimerTask() {
        public void run() {
            // A run of this task becomes a normal tick on myHandler's thread.
            VideoStageActivity.this.myHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 0);
        }
    };
    /**
     * Timeline callbacks from mVideoSeekBar. A drop chooses the record to play; while the finger
     * moves, only the time label follows. dateSet also calls onProgressChanged directly to jump to
     * a picked day.
     */
    private CameraHistorySeekBar.OnProgressChangeListener m_progChangeListener = new CameraHistorySeekBar.OnProgressChangeListener() {
        public void onDragingStateChanged(boolean isDraging) {
            mIsViewDraging = isDraging;
        }

        public void onProgressChanged(long progress,
                                      long timeSpanWithDevice) {
            boolean bPlay = false;
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d("wang", "onProgressChanged:" + progress + " paramLong2:" + timeSpanWithDevice);
            // The pending tick is removed first. PlayRecord posts a new one; the no-record branch
            // below reposts it only when live goes on.
            myHandler.removeMessages(UPDATE_TIMER);
            // Takes the first record in list order that either holds progress or starts after it.
            // With spans 1000–2000 and 5000–6000, a drop at 1500 plays the first from 1500, a drop
            // at 3000 plays the second from 5000, and a drop at 7000 finds nothing.
            for (RecordInfo r : m_listRecord) {
                // 找到录像范围了
                if ((r.endTimeMs > progress && r.startTimeMs <= progress)
                        || r.startTimeMs > progress) {
                    //暂停直播流
                    boolean bSeek = true;
                    // A new stream is needed when nothing was opened yet, a different record was
                    // hit, or live is showing. In that case the live and record previews and any
                    // talk-back are stopped and bSeek turns false. A drop inside the record
                    // already playing keeps bSeek true and only seeks.
                    if (m_lastRecord == null || r.startTimeMs != m_lastRecord.startTimeMs ||  !m_bIsPlayingRecord) {
                        Log.d("wang", "onProgressChanged21 ");
                        ipcProxy.doStopPreviewServer();
                        ipcProxy.doStopPreviewServerRecord();
                        ipcProxy.StopAudioCall();
                        ivSpeak1.setBackgroundResource(R.drawable.adio_btn_naomal);
                        ivSpeak2.setBackgroundResource(R.drawable.adio_btn_naomal);
                        yuYin = false;

                        if (con_lixian) {
                            lixian_tv.setVisibility(View.GONE);
                        }
                        bSeek = false;
                    } else {
                        Log.d("wang", "onProgressChanged22 ");
                    }
                    Date dt = new Date();
                    // Playback starts at the drop point, or at the record's start when the drop
                    // fell before it. m_recordProgress takes the same value for onStart.
                    dt.setTime(r.startTimeMs > progress ? r.startTimeMs : progress);
                    String sTime = df.format(dt);
                    Log.d("wang", "onProgressChanged " + r.contentId + " stime:" + sTime);
                    m_recordProgress = r.startTimeMs > progress ? r.startTimeMs : progress;
                    PlayRecord(r.contentId, sTime, bSeek);
                    m_lastRecord = r;
                    bPlay = true;
                    break;
                }
            }

            // No record at or after the dropped time. Recording playback stops and BACK_TO_LIVE
            // returns to live 5 s later unless another drop lands on a record first.
            if (!bPlay) {
                // 实景
                Log.d("wang", "onProgressChanged 3");

                //暂停录像
                if (m_bIsPlayingRecord) {
                    ipcProxy.doStopPreviewServerRecord();
                } else {
                    // Live goes on, and no PlayLive follows to restart the tick removed above.
                    myHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);
                }
                myHandler.sendEmptyMessageDelayed(BACK_TO_LIVE, 5000);
            }
        }

        public void onProgressChanging(long currentTime) {
            VideoStageActivity.this.tvProgressTime.setText(DateUtil.formatToCameraProgressStyle(currentTime));
        }
    };

    /**
     * True while a local recording to GUANKER_VIDEO_DIR runs. Both record buttons and onPause flip
     * it.
     */
    private boolean Video_KO = false;
    /**
     * Audio output state passed to SetAudio. It starts true, and onCreate applies it before any
     * stream opens.
     */
    private boolean Yunyin_KO = true;

    /**
     * Shared click listener for the toolbar, comment panel, like, date and send buttons,
     * dispatched by view id.
     */
    View.OnClickListener cListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_stage_sz:
                    im_sz();
                    break;
                case R.id.video_sta_dz_ll:
                    zan(zan_im);
                    break;
                case R.id.video_sta_dz_zan_im:
                    zan(zan_im);
                    break;
                case R.id.ivVoice:
                    // The audio toggle waits for a first frame. It then flips Yunyin_KO, pushes
                    // the new state to the proxy and swaps the icon to match.
                    if (!VideoZt) {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz6, 1000).show();
                        break;
                    }
                    if (Yunyin_KO) {
                        Yunyin_KO = false;//不开启
                        ipcProxy.SetAudio(Yunyin_KO);
                        ivVoice.setImageResource(R.drawable.camera_voice_off);

                    } else {
                        Yunyin_KO = true;//开启
                        ipcProxy.SetAudio(Yunyin_KO);
                        ivVoice.setImageResource(R.drawable.camera_voice_on);
                    }
                    break;
                case R.id.ivCapture2:
                    photo();
                    break;
                case R.id.ivFileManage:
                    if (hasSDCard()) {
                        startActivity(new Intent(
                                VideoStageActivity.this,
                                LookFolderActivity.class));
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz3, 1000).show();
                    }
                    break;
                case R.id.ivCapture:
                    photo();
                    break;
                // Local recording toggle. UPDATE_VIDEO keeps the button disabled for 1500 ms, so a
                // double tap cannot start and stop at once. A new recording is named
                // GUANKER_FILE_PREFIX plus a yyyyMMddHHmmssSS stamp plus .mp4, and rec and
                // tvLiveVideo show that it runs.
                case R.id.ivRecord:
                    if (!VideoZt) {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz8, 1000).show();
                        break;
                    }
                    if (hasSDCard()) {
                        ivRecord.setClickable(false);
                        myHandler.sendEmptyMessageDelayed(UPDATE_VIDEO, 1500);
                        if (!Video_KO) {
                            rec.setVisibility(View.VISIBLE);
                            ivRecord.setBackgroundResource(R.drawable.ctl_btn_hover_03);
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
                            String d = MainActivity.GUANKER_FILE_PREFIX + format.format(new Date()) + ".mp4";
                            tvLiveVideo.setText(R.string.cklx);
                            ipcProxy.doStartRecord(MainActivity.GUANKER_VIDEO_DIR,
                                    "", d, false);
                            Video_KO = Video_KO ? false : true;
                        } else {
                            rec.setVisibility(View.GONE);
                            ivRecord.setBackgroundResource(R.drawable.ctl_btn_normal_03);
                            ipcProxy.doStopRecord();
                            Video_KO = Video_KO ? false : true;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz3, 1000).show();
                    }
                    break;
                case R.id.ivFx:
                    getFx2();
                    break;
                case R.id.video_stage_date_set:
                    myHandler.sendEmptyMessage(987456);
                    break;
                // 截图
                case R.id.pl_jt:
                    if (!VideoZt) {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz6, 1000).show();
                        break;
                    }
                    if (hasSDCard()) {
                        // Only pl_jt is disabled here, and UPDATE_PHOTO re-enables it together
                        // with the two toolbar capture buttons.
                        pl_jt.setClickable(false);
                        myHandler.sendEmptyMessageDelayed(UPDATE_PHOTO, 1500);
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
                        String d = format.format(new Date()) + ".jpg";
                        final String fileName = MainActivity.GUANKER_FILE_PREFIX + d;
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz5, 1000).show();
                        // The capture and the media-store insert run off the UI thread. The file
                        // name is held in the final local fileName, so a later tap cannot change it.
                        new Thread(new Runnable() {
                            public void run() {
                                ipcProxy.takePhoto(MainActivity.GUANKER_PHOTO_DIR, fileName, false);
                                File file = new File(MainActivity.GUANKER_PHOTO_DIR + "/" + fileName);
                                try {
                                    MediaStore.Images.Media
                                            .insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                        .parse("file://" + MainActivity.GUANKER_PHOTO_DIR + "/" + fileName)));
                            }
                        }).start();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz3, 1000).show();
                    }
                    break;
                // Same flow as ivRecord, sharing Video_KO, rec and ivRecord with it, so the panel
                // button and the toolbar button control one recording.
                case R.id.pl_lx:
                    if (!VideoZt) {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz8, 1000).show();
                        break;
                    }
                    if (hasSDCard()) {
                        ivRecord.setClickable(false);
                        myHandler.sendEmptyMessageDelayed(UPDATE_VIDEO, 1500);
                        if (!Video_KO) {
                            rec.setVisibility(View.VISIBLE);
                            ivRecord.setBackgroundResource(R.drawable.ctl_btn_hover_03);
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
                            String d = MainActivity.GUANKER_FILE_PREFIX + format.format(new Date()) + ".mp4";
                            tvLiveVideo.setText(R.string.cklx);
                            ipcProxy.doStartRecord(MainActivity.GUANKER_VIDEO_DIR,
                                    "", d, false);
                            Video_KO = Video_KO ? false : true;
                        } else {
                            rec.setVisibility(View.GONE);
                            ivRecord.setBackgroundResource(R.drawable.ctl_btn_normal_03);
                            ipcProxy.doStopRecord();
                            Video_KO = Video_KO ? false : true;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz3, 1000).show();
                    }
                    break;
                case R.id.pl_wj:
                    if (hasSDCard()) {
                        startActivity(new Intent(VideoStageActivity.this, LookFolderActivity.class));
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.abgz3, 1000).show();
                    }
                    break;
                case R.id.pl_fx:
                    getFx();
                    break;
                case R.id.video_st_fabu_f:
                    pl_Fasong();
                    break;
            }
        }
    };
    SeekBar.OnSeekBarChangeListener m_seek = new SeekBar.OnSeekBarChangeListener() {
        //拖动控制条进度改变时触发
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user moves count. Each one restarts a 3 s delay before PROGRESS_CHANGED polls
            // again, so polling resumes only once the drag settles.
            if (fromUser) {
                Log.d(TAG, "Video Seek to " + progress);
                if (dateBegin != null) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt = new Date();
                    dt.setTime(dateBegin.getTime() + progress);
                    String sTime = df.format(dt);
                    myHandler.removeMessages(PROGRESS_CHANGED);
                    myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 3000);
                }
            }
        }

        //用户刚拖动控制条的时候触发
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The controller must not hide mid-drag. The hide is rescheduled HIDE_CONTROLER_DELAY ms
            // after release.
            myHandler.removeMessages(HIDE_CONTROLER);
        }

        //停止拖动控制条的时候触发
        public void onStopTrackingTouch(SeekBar seekBar) {
            myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, HIDE_CONTROLER_DELAY);
        }
    };
    /**
     * Blocking dialog for getFx2. Its onPreExecute creates it and its onPostExecute dismisses it.
     */
    private SpotsDialog progressDialog;


    /**
     * Registered with LocalBroadcastManager in onStart and unregistered in onStop, so the logout
     * broadcast only triggers reLoginSip while the screen is visible.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_sip_logout".equals(action)) {//重新登录
                AccountManager.getInstance().reLoginSip();
            }
        }
    };


    /**
     * Landscape flag set by heng_shu and onConfigurationChanged. Taps hide or show the right
     * toolbar only while it is true.
     */
    private boolean hengZt = false;


    /**
     * True once a non-empty record list has loaded; dateSet refuses to open until then.
     */
    boolean m_bRecordGot = false;
    /**
     * Day offset of the picker's first selectable day. It stays -60 until callback derives it from
     * the first record.
     */
    int m_firstRecordDays = -60;
    ArrayList<RecordInfo> m_listRecord = new ArrayList<RecordInfo>();
    /**
     * Answers GetRecentRecordInfos. An empty timing result repeats the query once with alarm
     * events; an empty alarm result gives up and hides the date controls. Otherwise the list is
     * reversed, the oldest day and the record spans are derived, and message 9879878 applies them
     * on the handler.
     */
    WebDataLoadTask.OnWebDataLoadCallback callback = new WebDataLoadTask.OnWebDataLoadCallback() {
        public void onPostExecute(String result, boolean isError) {
            // A null list and an empty one take the same path below.
            m_listRecord = RecordInfo.parserRecordResult(result);

            if (m_listRecord == null || m_listRecord.size() == 0) {
                if (m_recType.equals(RecordInfo.EVENT_TIMING)) GetRecentRecordInfos(RecordInfo.EVENT_ALARM);
                else {
                    m_bRecordGot = false;
                    myHandler.sendEmptyMessage(9879877);
                }
                return;
            }

            // After the reversal, get(0) counts as the first record, both for m_firstRecordDays
            // and for which record of a day map keeps.
            Collections.reverse(m_listRecord);

            if (m_listRecord.size() > 0) {

                Calendar now = Calendar.getInstance();

                // Rounded up, so the oldest record's day stays in the picker's range: a first
                // record that started 2.5 days ago gives -3.
                m_firstRecordDays = -(int) Math.ceil((now.getTime().getTime() - m_listRecord.get(0).startTimeMs) / (24 * 60 * 60 * 1000.0));
            }

            try {
                for (RecordInfo r : m_listRecord) {
                    CameraHistorySeekBar.Event e = new CameraHistorySeekBar.Event();
                    e.startTime = r.startTimeMs;
                    e.endTime = r.endTimeMs;
                    mSeekBarEvents.add(e);
                    // map keeps, for each yyyyMMdd day, the startTimeMs of the first record in
                    // list order on that day. dateSet jumps there, and the picker uses the keys to
                    // mark days.
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    String dateString = df.format(r.beginDate);
                    if (map.get(dateString) == null) {
                        map.put(dateString, r.startTimeMs);

                    }


                }
            } catch (Exception e) {
            }


            m_bRecordGot = true;
            myHandler.sendEmptyMessage(9879878);
        }

        public void onPreExecute() {

        }
    };
    /**
     * Tap callback from videoStageSoft. It flips the bottom controller, and in landscape the right
     * toolbar, with DiZt tracking the state.
     */
    Video_set video_set = new Video_set() {
        @Override
        public void onVideoTouch() {

            if (DiZt) {
                rlVideoController.setVisibility(View.INVISIBLE);
                if (hengZt) mllRightToolbar.setVisibility(View.INVISIBLE);

                DiZt = false;
            } else {
                rlVideoController.setVisibility(View.VISIBLE);
                if (hengZt) mllRightToolbar.setVisibility(View.VISIBLE);

                DiZt = true;
            }
        }
    };
    private TextView zan_y;

    /**
     * Index into mItems of the preset the camera last accepted. It is 0 until a set request
     * returns OK.
     */
    private int qualityPreset = 0;
    /**
     * Becomes true once getVideo_cs has read the encode parameters. Before that, picking a preset
     * only changes the label.
     */
    private boolean cs_zt = false;

    /**
     * This camera's comments for the panel and the overlay chain. loadComments replaces it,
     * loadMoreComments appends to it and pl_fs puts new posts at its front.
     */
    private List<CommentMan> list;
    /**
     * Counts getVideo_cs requests for its retry limit.
     */
    private int getVideo_num = 0;
    /**
     * Index of the next comment UPDATE_DANMU shows; loadComments rewinds it to 0.
     */
    private int list_num = 0;
    /**
     * Set after the first successful loadComments. It gates both the overlay chain and load-more.
     */
    private boolean list_danmu = false;

    private ImageView zan_im;
    private TextView zan_num;
    private RelativeLayout zan_ll;

    private PopupWindow cs_popWindow;

    private XListView listview;
    private MyBaseAdapter adapter;

//画质
    private String[] mItems;

    /**
     * Last confirmed picker day as formatted on confirm; the picker reopens on it.
     */
    private String date_text = "";

    private HashMap<String, Long> map = new HashMap<String, Long>();

    /**
     * Event type of the record query in flight, so callback knows whether to fall back to alarm
     * events.
     */
    String m_recType;

    // 编码参数
    private String sEncodeMode;
    /**
     * Encode and audio attributes read by getVideo_cs and written back by setVideo_cs, which only
     * overrides sBitRate and sBitRateType.
     */
    private String sPicQuality;
    private String sVideoType;
    private String sBitRate;
    private String sBitRateType;
    private String sFrameRate;
    private String sImageSize;
    private String sStreamId;
    private String sIFrameInterval;
    private String sVideoFormat;
    private String sLineInVolume;
    private String sAudioOutVolume;

    /**
     * Builds the screen, connects to the proxy, starts the per-second tick and sends the record
     * query. Playback itself starts later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_stage);
        // A restored instance finishes at once, so onCreate only builds the screen from a fresh
        // launch with its intent extras.
        if (null != savedInstanceState) {
            finish();
            return;
        }

        huidiao2 = this;

        reLayout_he = (RelativeLayout) findViewById(R.id.video_stage_head_re);
        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(cListener);
        ivFileManage = (ImageView) findViewById(R.id.ivFileManage);
        ivFileManage.setOnClickListener(cListener);
        ivCapture = (ImageView) findViewById(R.id.ivCapture);
        ivCapture.setOnClickListener(cListener);
        ivRecord = (ImageView) findViewById(R.id.ivRecord);
        ivRecord.setOnClickListener(cListener);
        rec = (TextView) findViewById(R.id.video_rec);
        ivCapture2 = (ImageView) findViewById(R.id.ivCapture2);
        ivCapture2.setOnClickListener(cListener);
        ivFx = (ImageView) findViewById(R.id.ivFx);
        ivFx.setOnClickListener(cListener);

        videoStageSoft = (VideoStageSurfaceSoftware) findViewById(R.id.video_bg_soft);

        videoStageSoft.setVideoSet(video_set);
        videoStageHard = (SurfaceView) findViewById(R.id.video_bg_hard);

        im_sz = (ImageView) findViewById(R.id.video_stage_sz);
        im_sz.setOnClickListener(cListener);

        welcomeVideo = (GifImageView) findViewById(R.id.welcome_video);
        head = (Head_Hurdle_view) findViewById(R.id.video_head);

        // Frame state of the software surface goes to mHandlerVideo, which unlocks the video-gated
        // buttons.
        videoStageSoft.SetMsgHandler(mHandlerVideo);

        // Surface taps change the controller flag only in live mode and off portrait. The bottom
        // bar itself is toggled through video_set.
        videoStageSoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLiveOn && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (mIsViewControllerShowing) {
                        hideController();
                    } else {
                        showController();
                    }
                }
            }
        });
        // Software decoding: setDecodeMode tells the proxy and leaves videoStageSoft as the
        // visible surface before the proxy is used below.
        setDecodeMode(1);
        // The control service is started before the proxy is taken from ConnectStateManager.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, IpcControlService.class);
        startService(serviceIntent);

        ConnectStateManager mConnectStateManager = ConnectStateManager.getInstance(getApplication());
        ipcProxy = mConnectStateManager.getIpcProxy();
        // The starting audio state is applied before onStart opens any stream.
        ipcProxy.SetAudio(Yunyin_KO);
        Intent parms = getIntent();
        type = parms.getIntExtra(CONTENT_PREVIEW_TYPE, -1);
        // A missing preview type requests finish, but the rest of onCreate still runs before the
        // activity closes.
        if (type == -1) {
            Log.d(TAG, "preview type is invalid");
            finish();
        }

        vcuId = parms.getStringExtra(CONTENT_VCUID);
        camId = parms.getStringExtra(CONTENT_CAMID);
        contentId = parms.getStringExtra(CONTENT_RECORDID);
        con_inter = parms.getIntExtra(CONTENT_INDER, 0);
        con_name = parms.getStringExtra(CONTENT_NAME);
        head.setTextString(con_name);
        KankanVideo = parms.getBooleanExtra(CONTENT_BOOL, false);
        con_lixian = parms.getBooleanExtra(CONTENT_LIXIAN, false);

        // Record times matter only when a record id is passed. diffTime is their span in ms:
        // 10:00:00 to 10:30:00 gives 1800000. A parse failure is swallowed and leaves dateBegin
        // null and diffTime 0.
        if (contentId != null) {
            beginTime = parms.getStringExtra(CONTENT_RECORD_BEGIN_TIME);
            endTime = parms.getStringExtra(CONTENT_RECORD_END_TIME);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                dateBegin = df.parse(beginTime);
                dateEnd = df.parse(endTime);

                diffTime = dateEnd.getTime() - dateBegin.getTime();
                Log.d(TAG, "diffTime:" + diffTime);
            } catch (Exception e) {
            }

        }

        // Runs once, when the main queue first goes idle, and shows controler at the bottom of the
        // surface if it exists and the surface is shown. Returning false removes the idle handler
        // after this run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                if (controler != null && videoStageSoft.isShown()
                        ) {
                    controler.showAtLocation(videoStageSoft, Gravity.BOTTOM, 0, 0);
                    controler.update(0, 0, screenWidth, controlHeight);
                }
                return false;
            }
        });
        // seekBar lives in controlView. m_seek ties its drags to PROGRESS_CHANGED polling and to
        // the HIDE_CONTROLER delay.
        controlView = getLayoutInflater().inflate(R.layout.video_control, null);
        durationTextView = (TextView) controlView.findViewById(R.id.duration);
        playedTextView = (TextView) controlView.findViewById(R.id.has_played);
        seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(m_seek);

        getScreenSize();

        // Timeline built in code and added into progressView. It shows record spans and the
        // current time, and reports drags and drops to m_progChangeListener.
        mVideoSeekBar = new CameraHistorySeekBar(this, 0);
        mVideoProgressView = (LinearLayout) findViewById(R.id.progressView);
        mVideoProgressView.addView(mVideoSeekBar);

        rlVideoController = (RelativeLayout) findViewById(R.id.rlVideoController);
        rlVideoController.setVisibility(View.VISIBLE);

        ivPlayPauseButton = (ImageView) findViewById(R.id.ivPlayPauseButton);
        ivFullOrNormalScreen = (ImageView) findViewById(R.id.ivFullorNormalScreen);
        tvVideoQuality = (TextView) findViewById(R.id.tvVideoQuality);


        setQingxi();

        tvLiveVideo = (TextView) findViewById(R.id.tvLiveVideo);

        // Full-screen toggle. It only flips mIsFullScreen and the requested orientation; the
        // layout changes are made in onConfigurationChanged.
        ivFullOrNormalScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIsFullScreen) {
                    ivFullOrNormalScreen
                            .setImageResource(R.drawable.btn_full_screen);
                    mIsFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    ivFullOrNormalScreen
                            .setImageResource(R.drawable.btn_normal_screen);
                    mIsFullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

        });
        lixian_tv = (TextView) findViewById(R.id.video_st_lx);
        mllRightToolbar = findViewById(R.id.llRightToolbar);
        llTimeline = (LinearLayout) findViewById(R.id.llTimeLine);
        cllManageWrap = (CustomLinearLayout) findViewById(R.id.cllManageWrap);

        rlMonitorLayout = (FrameLayout) findViewById(R.id.video_fl);
        ivSpeak1 = (ImageView) findViewById(R.id.ivSpeak);
        ivSpeak2 = (ImageView) findViewById(R.id.ivSpeak2);
        ivSpeak1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    // Push-to-talk. A press needs a first frame and live playback; each press
                    // calls StartStopAudioCall(true) and each release calls it with false.
                    case MotionEvent.ACTION_DOWN:
                        if (!VideoZt) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.abgz10, 1000).show();
                            break;
                        }
                        if (m_bIsPlayingRecord) {
                            Toast.makeText(VideoStageActivity.this, R.string.cannot_audio_call, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        ipcProxy.StartStopAudioCall(true);

                        // Only the first press opens the call with StartAudioCall. A press while
                        // the call is open cancels the pending END_AUDIO_CALL, so the call
                        // continues.
                        if (!yuYin) {
                            ivSpeak1.setBackgroundResource(R.drawable.adio_btn_hover);
                            ivSpeak2.setBackgroundResource(R.drawable.adio_btn_hover);
                            Toast.makeText(VideoStageActivity.this, R.string.toast_text2, Toast.LENGTH_SHORT).show();
                            ipcProxy.StartAudioCall(vcuId, camId);
                            yuYin = true;
                        } else {
                            myHandler.removeMessages(END_AUDIO_CALL);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ipcProxy.StartStopAudioCall(false);
                        // Releasing starts a 30 s timer that ends the call unless the button is
                        // pressed again. A rejected press also posts it, but END_AUDIO_CALL does
                        // nothing while yuYin is false.
                        myHandler.sendEmptyMessageDelayed(END_AUDIO_CALL, 30000);

                        break;
                }
                // Returning true consumes ACTION_DOWN, which keeps delivering the matching
                // ACTION_UP to this listener.
                return true;
            }
        });
        // Same handling as ivSpeak1, so both talk buttons share yuYin, the icons and one
        // END_AUDIO_CALL timer.
        ivSpeak2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!VideoZt) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.abgz10, 1000).show();
                            break;
                        }
                        if (m_bIsPlayingRecord) {
                            Toast.makeText(VideoStageActivity.this, R.string.cannot_audio_call, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        ipcProxy.StartStopAudioCall(true);

                        if (!yuYin) {
                            ivSpeak1.setBackgroundResource(R.drawable.adio_btn_hover);
                            ivSpeak2.setBackgroundResource(R.drawable.adio_btn_hover);
                            Toast.makeText(VideoStageActivity.this, R.string.toast_text2, Toast.LENGTH_SHORT).show();
                            ipcProxy.StartAudioCall(vcuId, camId);
                            yuYin = true;
                        } else {
                            myHandler.removeMessages(END_AUDIO_CALL);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ipcProxy.StartStopAudioCall(false);
                        myHandler.sendEmptyMessageDelayed(END_AUDIO_CALL, 30000);
                        break;
                }
                return true;
            }
        });


        fralayout = (FrameLayout) findViewById(R.id.cllManageWrap2);

        date_set = (Button) findViewById(R.id.video_stage_date_set);//日期选择
        date_set.setOnClickListener(cListener);
        date_por = (ProgressBar) findViewById(R.id.video_stage_date_por);

//弹幕
        if (KankanVideo) {
            // Order matters here: danmu creates mDanmakuView before danmuKai binds the switch to
            // it, and initCommentPanel builds the adapter that the comment callbacks update.
            danmu();
            danmuKai();
            initCommentPanel();
            pl_Zc();//评论
            zanZc();
            tvLiveVideo.setVisibility(View.INVISIBLE);
        }


        // The timeline starts at now and is enabled; the drag and drop listener is attached a few
        // lines later.
        GregorianCalendar g = new GregorianCalendar();
        mVideoSeekBar.setProgress(g.getTimeInMillis());
        mVideoSeekBar.setEnabled(true);
        Log.d("wang", "localGregorianCalendar.getTimeInMillis():" + g.getTimeInMillis());
        tvProgressTime = (TextView) findViewById(R.id.tvProgressTime);
        mVideoSeekBar.setOnProgressChangeListener(m_progChangeListener);
        heng_shu();
        // Starts the per-second UPDATE_TIMER chain.
        myHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);

        // The record query and the Kankan visibility changes come last, once every view they touch
        // is bound.
        GetRecentRecordInfos();
        setKankan();
    }

    /**
     * Snapshot for ivCapture and ivCapture2. Both are disabled for 1500 ms, and the file name is
     * GUANKER_FILE_PREFIX plus a yyyyMMddHHmmssSS stamp plus .jpg. A worker thread captures into
     * GUANKER_PHOTO_DIR, inserts the picture into MediaStore and asks the media scanner to index
     * it.
     */
    private void photo() {
        if (!VideoZt) {
            Toast.makeText(getApplicationContext(),
                    R.string.abgz6, 1000).show();
        } else {
            if (hasSDCard()) {
                ivCapture.setClickable(false);
                ivCapture2.setClickable(false);
                myHandler.sendEmptyMessageDelayed(UPDATE_PHOTO, 1500);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
                String d = format.format(new Date()) + ".jpg";
                final String fileName = MainActivity.GUANKER_FILE_PREFIX + d;
                Toast.makeText(getApplicationContext(),
                        R.string.abgz5, 1000).show();
                // The capture runs off the UI thread. The final local fileName carries the name
                // into the thread.
                new Thread(new Runnable() {
                    public void run() {
                        ipcProxy.takePhoto(MainActivity.GUANKER_PHOTO_DIR, fileName, false);
                        File file = new File(MainActivity.GUANKER_PHOTO_DIR + "/" + fileName);
                        try {
                            MediaStore.Images.Media
                                    .insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + MainActivity.GUANKER_PHOTO_DIR + "/" + fileName)));
                    }
                }).start();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.abgz3, 1000).show();
            }
        }

    }

    /**
     * Storage counts only when mounted read-write (MEDIA_MOUNTED); read-only storage is treated as
     * absent.
     */
    public boolean hasSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * file is a record content id, and startTime is a yyyy-MM-dd HH:mm:ss string. A pending
     * BACK_TO_LIVE is removed first, so a drop that lands on a record cancels the return to live.
     */
    private void PlayRecord(String file, String startTime, boolean bSeek) {
        myHandler.removeMessages(BACK_TO_LIVE);
        // The flags are set before the stream starts so the next UPDATE_TIMER tick already derives
        // time from the record. bSeek true reuses the open stream, and false opens a new one.
        // The running tick is dropped so only one per-second chain runs.
        m_bIsPlayingRecord = true;
        myHandler.removeMessages(UPDATE_TIMER);
        myHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);
        tvLiveVideo.setText(R.string.cklx);
        // type 1 makes onStart reopen the record and tells onStop which preview to stop.
        type = 1;
        ipcProxy.doStartPreviewServerRecord(file, startTime, "", bSeek);
    }

    /**
     * Counterpart of PlayRecord for live video. The tick goes back to wall-clock time, type
     * becomes 0 and the preview opens with vcuId and camId.
     */
    private void PlayLive() {
        //播放实景
        m_bIsPlayingRecord = false;
        myHandler.removeMessages(UPDATE_TIMER);
        myHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);
        tvLiveVideo.setText(R.string.live_video);
        type = 0;
        ipcProxy.doStartPreviewServer(vcuId, camId);
    }


    /**
     * 初始化硬解，软解
     *
     * @param mode 0为硬解 1为软解
     */
    public void setDecodeMode(int mode) {

        // The mode goes to the shared proxy first. Modes 0 and 2 then show only the hardware
        // SurfaceView and mode 1 only videoStageSoft; any other value changes the proxy alone.
        Log.d(TAG, "decodeMode is " + mode);
        IpcProxy proxy = ConnectStateManager.getInstance(getApplication()).getIpcProxy();
        proxy.setIpcDecMode(mode);

        switch (mode) {
            case 0:

                videoStageHard.setVisibility(View.GONE);
                videoStageSoft.setVisibility(View.GONE);
                videoStageHard.setVisibility(View.VISIBLE);
                break;
            case 1:
                videoStageSoft.setVisibility(View.VISIBLE);
                videoStageHard.setVisibility(View.GONE);
                break;
            case 2:
                videoStageHard.setVisibility(View.GONE);
                videoStageSoft.setVisibility(View.GONE);
                videoStageHard.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Resumes the surface and a prepared overlay view. The UPDATE_DANMU chain that onPause removed
     * restarts only if a first frame ever arrived (danmuZt).
     */
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        if (videoStageSoft != null) {
            videoStageSoft.onResume();
        }

        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.resume();
        }
        if (danmuZt) {
            myHandler.sendEmptyMessageDelayed(UPDATE_DANMU, 1000);
        }

    }

    /**
     * A running local recording is stopped so it does not go on while the screen is hidden.
     * Overlay drawing and its chain pause as well.
     */
    protected void onPause() {
        super.onPause();
        if (videoStageSoft != null) {
            videoStageSoft.onPause();
        }
        if (Video_KO) {
            rec.setVisibility(View.GONE);
            ivRecord.setBackgroundResource(R.drawable.ctl_btn_normal_03);
            ipcProxy.doStopRecord();
            Video_KO = Video_KO ? false : true;
        }

        Log.d(TAG, "onPause");
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
        myHandler.removeMessages(UPDATE_DANMU);


    }

    /**
     * Reopens playback each time the screen becomes visible. Type 0 restarts live; type 1 reopens
     * the last record as a fresh stream at m_recordProgress. SplashActivity.frontActivity is
     * pointed at this instance.
     */
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        SplashActivity.frontActivity = this;
        if (ipcProxy != null) {
            if (type == 0)//实景
            {
                PlayLive();
            } else if (type == 1)//视频回放
            {
                if (m_bIsPlayingRecord && m_lastRecord != null) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt = new Date();
                    dt.setTime(m_recordProgress);
                    String sTime = df.format(dt);
                    PlayRecord(m_lastRecord.contentId, sTime, false);
                }
            }

        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_sip_logout");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        if (con_lixian) {//设备离线时时显示离线
            lixian_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the current preview and any talk-back, and resets VideoZt with the welcome GIF
     * showing, so the video-gated buttons wait for the next first frame.
     */
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (ipcProxy != null) {
            ipcProxy.doStopPreview(type);
            ipcProxy.StopAudioCall();
            ivSpeak1.setBackgroundResource(R.drawable.adio_btn_naomal);
            ivSpeak2.setBackgroundResource(R.drawable.adio_btn_naomal);
            yuYin = false;
            myHandler.removeMessages(END_AUDIO_CALL);
            myHandler.removeMessages(UPDATE_DANMU);
        }
        VideoZt = false;
        welcomeVideo.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Screen size is read again before doConfigChanged compares width and height. Landscape hides
     * the header, manage area, timeline and comment frame and shows the right toolbar; portrait
     * reverses this, but brings the timeline back only outside Kankan mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 在这里获取到屏幕状态
        getScreenSize();
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);

        LogUtil.d("qqq", "newConfig.orientation:" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hengZt = true;
            //横屏

            reLayout_he.setVisibility(View.GONE);
            showController();
            cllManageWrap.setVisibility(View.GONE);
            llTimeline.setVisibility(View.GONE);
            mllRightToolbar.setVisibility(View.VISIBLE);
            fralayout.setVisibility(View.GONE);
        } else {
            hengZt = false;
            //竖屏
            reLayout_he.setVisibility(View.VISIBLE);
            rlVideoController.setVisibility(View.VISIBLE);
            cllManageWrap.setVisibility(View.VISIBLE);
            if (!KankanVideo) {
                llTimeline.setVisibility(View.VISIBLE);
            }
            mllRightToolbar.setVisibility(View.GONE);
            fralayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Dismisses controler if it shows, removes the pending myHandler codes, including the three
     * date-control codes, and releases the overlay view.
     */
    protected void onDestroy() {
        if (controler != null && controler.isShowing()) {
            controler.dismiss();
        }
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);
        myHandler.removeMessages(END_AUDIO_CALL);
        myHandler.removeMessages(UPDATE_DANMU);
        myHandler.removeMessages(UPDATE_TIMER);
        myHandler.removeMessages(BACK_TO_LIVE);


        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        mHandler.removeMessages(1111);
        mHandler.removeMessages(2222);

        myHandler.removeMessages(987456);
        myHandler.removeMessages(9879877);
        myHandler.removeMessages(9879878);

        super.onDestroy();
    }

    /**
     * Static, so shared by all instances. getScreenSize refreshes the sizes on create and on each
     * configuration change; controlHeight is a fixed 100.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int controlHeight = 0;

    /**
     * Span of the passed record in ms, dateEnd minus dateBegin; it stays 0 when no record times
     * were parsed.
     */
    long diffTime;

    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        controlHeight = 100;
    }

    private void GetRecentRecordInfos() {
        GetRecentRecordInfos(RecordInfo.EVENT_TIMING);
    }

    /**
     * Asks CMS for camId's records of one event type over a 180-day window ending today, both ends
     * at 23:59:59; Kankan mode sends nothing. Dates are unpadded, and the month gets +1 because
     * Calendar months start at 0, so month index 2 prints as 3.
     */
    private void GetRecentRecordInfos(String eventType) {
        if (!KankanVideo) {
            Calendar now = Calendar.getInstance();
            Calendar old = Calendar.getInstance();
            // Subtracting 180 from DATE lets the lenient Calendar roll month and year back as
            // needed.
            old.set(Calendar.DATE, old.get(Calendar.DATE) - 180);
            String end = String.format("%d-%d-%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
            String start = String.format("%d-%d-%d", old.get(Calendar.YEAR), old.get(Calendar.MONTH) + 1, old.get(Calendar.DATE));

            String sc = AccountManager.getInstance().getServers().getScId();
            String req = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                    + "<MESSAGE Version=\"1.0\">\n"
                    + "<CV_HEADER MsgType=\"MSG_GET_RECORD_INFO_REQ\" MsgSeq=\"1234\" />\n"
                    + "<SC_INFO ScId=\"" + sc + "\" />\n"
                    + "<PAGE_INFO BeginIndex=\"1\" />\n"
                    + "<CAMERA_ID_LIST>\n"
                    + "<CAMERA_ID>" + camId + "</CAMERA_ID>\n"
                    + "</CAMERA_ID_LIST>\n"
                    + "<RECORD_QUERY_INFO BeginTime=\"" + start + " 23:59:59\" EndTime=\"" + end + " 23:59:59\">\n"
                    + "<EVENT_LIST>\n"
                    + "<EVENT>" + eventType + "</EVENT>\n"
                    + "</EVENT_LIST>\n"
                    + "</RECORD_QUERY_INFO>\n"
                    + "</MESSAGE>";

            Log.d("wang", "GetRecentRecordInfos xml:" + req);

            // Both are set before sending, so callback knows which type it asked for and dateSet
            // stays closed until the reply arrives. map is cleared so days from an earlier query
            // do not mix in.
            m_recType = eventType;
            m_bRecordGot = false;
            String cms = AccountManager.getInstance().getServers().getCms();
            map.clear();
            WebDataLoadTask.request(cms, req, callback, AsyncTask.THREAD_POOL_EXECUTOR, this);
        }

    }

    /**
     * Only sets the flag and drops a pending auto-hide; no view changes here.
     */
    public void showController() {
        mHandler.removeCallbacks(mHideController);
        mIsViewControllerShowing = true;
    }

    /**
     * Only clears the flag and drops a pending auto-hide.
     */
    public void hideController() {
        mHandler.removeCallbacks(mHideController);
        mIsViewControllerShowing = false;

    }

    /**
     * Schedules mHideController on mHandler 5 s later while mIsVideoShowing is true.
     */
    public void autoHideController() {
        if (mIsVideoShowing) {
            mHandler.postDelayed(mHideController, 5000);
        }
    }
    /**
     * FLAG_FULLSCREEN hides the status bar. mIsFullScreen makes onBackPressed return to portrait
     * instead of leaving.
     */
    private void setUpLandLandscapeLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ivFullOrNormalScreen.setImageResource(R.drawable.btn_normal_screen);
        mIsFullScreen = true;
    }


    /**
     * Clears FLAG_FULLSCREEN and the full-screen state, so back leaves the screen again.
     */
    private void setupPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ivFullOrNormalScreen.setImageResource(R.drawable.btn_full_screen);
        mIsFullScreen = false;
    }

    /**
     * Decides by the measured width against height, not by configuration.orientation. In landscape
     * the bottom controller is pinned to the bottom with no margin.
     */
    private void doConfigChanged(Configuration configuration) {
        FrameLayout.LayoutParams parent = (FrameLayout.LayoutParams) rlVideoController.getLayoutParams();

        if (screenWidth > screenHeight) {
            Log.d("wang", "doConfigChanged 1");
            parent.bottomMargin = 0;
            parent.gravity = Gravity.BOTTOM;
            rlVideoController.setLayoutParams(parent);
            setUpLandLandscapeLayout();
        } else {
            Log.d("wang", "doConfigChanged 2");
            setupPortraitLayout();
        }
    }


    /**
     * Kankan mode hides the settings button and both talk buttons.
     */
    private void setKankan() {
        if (KankanVideo) {
            im_sz.setVisibility(View.GONE);
            ivSpeak1.setVisibility(View.GONE);
            ivSpeak2.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the global overlay style, turns duplicate merging off and caps visible items at 80,
     * then prepares the view with an empty parser. prepared() starts the view, and taps on it
     * toggle the controller the same way video_set does.
     */
    private void danmu() {
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(0, 3).setDuplicateMergingEnabled(false)
                .setMaximumVisibleSizeInScreen(80);


        if (mDanmakuView != null) {
            mParser = createParser(null);
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser);
            mDanmakuView.showFPS(true);
            mDanmakuView.enableDanmakuDrawingCache(true);
            ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DiZt) {
                        rlVideoController.setVisibility(View.INVISIBLE);
                        if (hengZt) mllRightToolbar.setVisibility(View.INVISIBLE);

                        DiZt = false;
                    } else {
                        rlVideoController.setVisibility(View.VISIBLE);
                        if (hengZt) mllRightToolbar.setVisibility(View.VISIBLE);

                        DiZt = true;
                    }
                }
            });
            mDanmakuView.setVisibility(View.VISIBLE);
            LogUtil.d("setMans", "jos wqqqqqqqqqqqqqqqqqqqqqqqqq");
        }

    }

    /**
     * A null stream gives a parser that yields an empty Danmakus, so nothing is preloaded and
     * items come only from addDanmaku. A stream goes through the Bili loader; an
     * IllegalDataException is printed and parsing still goes on with the loader's data source.
     */
    private BaseDanmakuParser createParser(InputStream stream) {


        BaseDanmakuParser parser;
        if (stream == null) {
            parser = new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;

    }

    /**
     * Builds a right-to-left scrolling item scheduled 1200 ms after the view's current time. Text
     * size scales with density: at density 2.0 it is 25 × (2.0 − 0.6) = 35. Nothing is added when
     * mDanmakuView is null, as outside Kankan mode.
     */
    private void addDanmaku(boolean islive, String dm, int color) {
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = dm;
        danmaku.padding = 5;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = color;
        mDanmakuView.addDanmaku(danmaku);

    }


    /**
     * Shows the switch row and binds it: open shows the overlay and makes the view visible, and
     * close hides both.
     */
    private void danmuKai() {
        danLayout = (LinearLayout) findViewById(R.id.slideSwitch_ll);
        danLayout.setVisibility(View.VISIBLE);
        danmuSlide = (SlideSwitch) findViewById(R.id.slideSwitch_dm);
        danmuSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mDanmakuView.show();
                mDanmakuView.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                mDanmakuView.hide();
                mDanmakuView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * In full screen, back returns to portrait instead of leaving the screen.
     */
    public void onBackPressed() {
        if (mIsFullScreen) {
            ivFullOrNormalScreen
                    .setImageResource(R.drawable.btn_full_screen);
            mIsFullScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            super.onBackPressed();
    }

    /**
     * Applies the landscape layout at creation when the activity already starts in landscape. Here
     * the right toolbar appears only outside Kankan mode.
     */
    public void heng_shu() {

        Configuration cf = this.getResources().getConfiguration();
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivFullOrNormalScreen
                    .setImageResource(R.drawable.btn_normal_screen);
            mIsFullScreen = true;
            hengZt = true;

            reLayout_he.setVisibility(View.GONE);
            showController();
            cllManageWrap.setVisibility(View.GONE);
            llTimeline.setVisibility(View.GONE);
            if (!KankanVideo) mllRightToolbar.setVisibility(View.VISIBLE);
            fralayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ItemSetActivity with this camera's data; hui_diao receives its answer.
     */
    public void im_sz() {
        ItemSetActivity.goToThis(this, con_name, con_inter, camId, vcuId, con_lixian);
    }

    /**
     * Callback from ItemSetActivity. It updates the shown name, requests finish when zt is true,
     * and forwards to EmphasisActivity.huidiao in both cases.
     */
    public void hui_diao(String str, boolean zt) {
        con_name = str;
        head.setTextString(str);
        if (zt) finish();
        EmphasisActivity.huidiao.hui_diao();
    }

//画质
private void setQingxi() {

    // mItems holds the preset labels in the order 0, 1, 2 that setCS and setVideo_cs use. Outside
    // Kankan mode the encode parameters are fetched at once, and the label opens the picker.
    mItems = getResources().getStringArray(R.array.spinnername);
    if (!KankanVideo) getVideo_cs();


    tvVideoQuality.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            if (!KankanVideo)
                setCS(qualityPreset);
        }
    });


}

    /**
     * Pops up the three presets at tvVideoQuality's screen position. Focusable together with a
     * background drawable lets an outside tap or back dismiss it.
     */
    @SuppressLint("ResourceAsColor")
    private void setCS(int post) {
        LayoutInflater mLayoutInflater = getLayoutInflater();
        final View view = mLayoutInflater.inflate(R.layout.video_spinner, null);
        cs_popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        cs_popWindow.setFocusable(true);

        cs_popWindow.setBackgroundDrawable(new BitmapDrawable());
        cs_popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int[] location = new int[2];
        tvVideoQuality.getLocationOnScreen(location);

        cs_popWindow.showAtLocation(tvVideoQuality, Gravity.NO_GRAVITY, location[0], location[1] - cs_popWindow.getHeight());


        final TextView view_bq = (TextView) view.findViewById(R.id.video_bq);
        final TextView view_gq = (TextView) view.findViewById(R.id.video_gq);
        final TextView view_cq = (TextView) view.findViewById(R.id.video_cq);
        // Highlights the preset last confirmed by the camera (qualityPreset).
        switch (post) {
            case 0:
                view_bq.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                view_gq.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                view_cq.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        view_bq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (cs_zt) {
                    setVideo_cs(0);
                }
                // The label changes at once. If the camera rejects the change, setVideo_cs puts
                // back mItems[qualityPreset].
                tvVideoQuality.setText(mItems[0]);
                cs_popWindow.dismiss();

            }
        });
        view_gq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (cs_zt) {
                    setVideo_cs(1);
                }
                tvVideoQuality.setText(mItems[1]);
                cs_popWindow.dismiss();
            }
        });
        view_cq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (cs_zt) {
                    setVideo_cs(2);
                }
                tvVideoQuality.setText(mItems[2]);
                cs_popWindow.dismiss();
            }
        });
    }

    /**
     * Reads the camera's current encode parameters from CMS into the s* fields. Each call raises
     * getVideo_num, which bounds the retries.
     */
    private void getVideo_cs() {
        getVideo_num++;
        String sc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<MESSAGE Version=\"1.0\">"
                + "<CV_HEADER MsgType=\"MSG_GET_VCU_ENCODE_PARA_REQ\" MsgSeq=\"1234\" />"
                + "<ENCODE_PARA CameraId=\""
                + camId
                + "\" />"
                + "</MESSAGE>";
        String url = AccountManager.getInstance().getServers().getCms();
        Log.e("qqq", "-----" + sc);
        WebDataLoadTask.request(url, sc, new WebDataLoadTask.OnWebDataLoadCallback() {
            public void onPostExecute(String result, boolean isError) {
                LogUtil.d("qqq", "-----" + result);
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(result));
                    int eventType = parser.getEventType();
                    int nu = 0;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String strNodeName = parser.getName();
                                // nu limits reading to the first ENCODE_PARA element; AUDIO_PARA
                                // is read wherever it appears.
                                if (strNodeName.equals("ENCODE_PARA") && nu == 0) {
                                    nu++;
                                    sEncodeMode = parser
                                            .getAttributeValue(null,
                                                    "EncodeMode");
                                    sPicQuality = parser
                                            .getAttributeValue(null,
                                                    "PicQuality");
                                    sVideoType = parser
                                            .getAttributeValue(null,
                                                    "VideoType");
                                    sBitRate = parser
                                            .getAttributeValue(null,
                                                    "BitRate");
                                    sBitRateType = parser
                                            .getAttributeValue(null,
                                                    "BitRateType");
                                    sFrameRate = parser
                                            .getAttributeValue(null,
                                                    "FrameRate");
                                    sImageSize = parser
                                            .getAttributeValue(null,
                                                    "ImageSize");
                                    sStreamId = parser
                                            .getAttributeValue(null,
                                                    "StreamId");
                                    sIFrameInterval = parser
                                            .getAttributeValue(null,
                                                    "IFrameInterval");
                                    sVideoFormat = parser
                                            .getAttributeValue(null,
                                                    "VideoFormat");
                                } else if (strNodeName.equals("AUDIO_PARA")) {
                                    sLineInVolume = parser
                                            .getAttributeValue(null,
                                                    "LineInVolume");
                                    sAudioOutVolume = parser
                                            .getAttributeValue(null,
                                                    "AudioOutVolume");
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                            case XmlPullParser.END_DOCUMENT:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A reply without VideoFormat retries while getVideo_num is at most 3. The first
                // call makes it 1, and retries make it 2, 3 and 4, so at most four requests go
                // out.
                if (sVideoFormat == null) {
                    if (getVideo_num <= 3) getVideo_cs();
                } else {
                    cs_zt = true;
                    // Once the parameters are known, sets are allowed, and preset 0 is sent right
                    // away.
                    setVideo_cs(0);
                }

            }

            public void onPreExecute() {
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    /**
     * Presets map to bitrate pairs: 0 gives 512 with type 1, 1 gives 128 with type 0, 2 gives 512
     * with type 0. The other fetched attributes are sent back as read, and AUDIO_PARA is added
     * only when an audio section was read.
     */
    private void setVideo_cs(final int post) {
        String sc;
        // 设置画质
        switch (post) {
            case 0:
                sBitRate = "512";
                sBitRateType = "1";
                break;
            case 1:
                sBitRate = "128";
                sBitRateType = "0";
                break;
            case 2:
                sBitRate = "512";
                sBitRateType = "0";
                break;
        }
        sc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<MESSAGE Version=\"1.0\">"
                + "<CV_HEADER MsgType=\"MSG_SET_VCU_ENCODE_PARA_REQ\" MsgSeq=\"1234\" />"
                + "<ENCODE_PARA CameraId=\"" + camId + "\" "
                + "EncodeMode=\"" + sEncodeMode + "\" "
                + "PicQuality=\"" + sPicQuality + "\" "
                + "VideoType=\"" + sVideoType + "\" "
                + "BitRate=\"" + sBitRate + "\" "
                + "BitRateType=\"" + sBitRateType + "\" "
                + "FrameRate=\"" + sFrameRate + "\" "
                + "ImageSize=\"" + sImageSize + "\" "
                + "StreamId=\"" + sStreamId + "\" "
                + "IFrameInterval=\"" + sIFrameInterval + "\" "
                + "VideoFormat=\"" + sVideoFormat + "\" " + "/>";
        if (sLineInVolume != null) {
            sc = sc + "<AUDIO_PARA LineInVolume=\"" + sLineInVolume
                    + "\" AudioOutVolume=\"" + sAudioOutVolume + "\" />";
        }
        sc = sc + "</MESSAGE>";

        String url = AccountManager.getInstance().getServers().getCms();
        WebDataLoadTask.request(url, sc, new WebDataLoadTask.OnWebDataLoadCallback() {
            public void onPostExecute(String result, boolean isError) {
                Log.d("qqq", "+++" + result);
                // Replies shorter than 10 characters are dropped without feedback. Only a RESULT
                // with Value OK, in any case, counts as accepted.
                if (result.length() < 10) {
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(result));

                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String strNodeName = parser.getName();
                                    if (strNodeName.equals("RESULT")) {
                                        if (parser.getAttributeValue(null,
                                                "Value") != null
                                                && parser
                                                .getAttributeValue(null,
                                                        "Value")
                                                .equalsIgnoreCase(
                                                        "OK")) {
                                            // Only an OK result updates qualityPreset, which the
                                            // picker highlight and later reverts use.
                                            qualityPreset = post;
                                        } else {
                                            Toast.makeText(VideoStageActivity.this, R.string.cs_off, 1000).show();
                                            tvVideoQuality.setText(mItems[qualityPreset]);
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                case XmlPullParser.END_DOCUMENT:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {

            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this);
    }


    /**
     * Binds the comment editor and its send button; the send tap goes through cListener to
     * pl_Fasong.
     */
    private void pl_Zc() {
        pl_ed = (CloudEditText) findViewById(R.id.video_st_fabu_ed);
        pl_fs = (ImageView) findViewById(R.id.video_st_fabu_f);
        pl_fs.setOnClickListener(cListener);
    }

    private String ed_span = "";
    private String ed_span_id = "";

    /**
     * Posting is blocked while MainActivity.KanKan is set, and also while list is still null,
     * before any comment page has loaded. Otherwise the editor text, with the reply span resolved
     * by getStrText, goes to pl_fs.
     */
    private void pl_Fasong() {
        if (MainActivity.KanKan) {
            Toast.makeText(this, R.string.pl_ll_5, 1000).show();
        } else if (list == null) {
            Toast.makeText(this, R.string.pl_ll_10, 1000).show();
        } else {
            String s = pl_ed.getText().toString();

            // When the editor reports exactly one non-empty entry, the reply target is dropped and
            // the post goes out with an empty replyCid.
            if (pl_ed.getAllReturnStringList() != null && pl_ed.getAllReturnStringList().size() == 1) {
                if (!pl_ed.getAllReturnStringList().get(0).equals("")) {
                    ed_span_id = "";
                    ed_span = "";
                }
            }
            s = pl_ed.getStrText(ed_span, s);
            if (!s.equals("")) pl_fs(camId, s, ed_span_id);
        }

    }
    /**
     * View holder kept in each row's tag, so getView can reuse rows without repeated findViewById.
     */
    static class ListViewTool {
        public TextView time;
        public TextView name;
        public TextView pl;
        public ImageView tx;
        public LinearLayout ll;
    }

    /**
     * Posts the comment as a form body to the comments create endpoint, with every value
     * URL-encoded by formValue. The comments in the reply are parsed, nested replyComment chains
     * are built by setZipl, and each one goes to the front of list.
     */
    private void pl_fs(String camId, String pl, String fcId) {

        String url = "http://" + MainActivity.Main_Server + "/rest/comments/create.json";
        String str = "otype=cam&oid=" + formValue(camId) + "&content=" + formValue(pl) + "&replyCid=" + formValue(fcId);
        LogUtil.d("setMans", url + "\n" + str);

        WebDataLoadTask.request(url, str, new WebDataLoadTask.OnWebDataLoadCallback() {
            // onPreExecute creates this dialog and onPostExecute dismisses it, so the two must run
            // in that order.
            ProgressDialog progressDialog;

            public void onPostExecute(String result, boolean isError) {

                progressDialog.dismiss();
                LogUtil.d("setMans", isError + "     " + result);
                if (isError) {
                    Toast.makeText(VideoStageActivity.this, R.string.pl_ll_7, 1000).show();
                } else {


                    VideoStageActivity.this.pl_ed.setText("");
                    ed_span = "";
                    ed_span_id = "";

                    try {
                        JSONObject jo = new JSONObject(result);
                        JSONArray j2 = jo.getJSONArray("comments");


                        for (int i = 0; i < j2.length(); i++) {
                            JSONObject jo2 = j2.getJSONObject(i);
                            CommentMan com = new CommentMan();

                            com.setTime(jo2.getString("createdAt"));
                            com.setVal(jo2.getString("content"));
                            com.setId(jo2.getString("id"));
                            com.setOtype(jo2.getString("otype"));
                            com.setOid(jo2.getString("oid"));
                            JSONObject jos = jo2.getJSONObject("user");
                            com.setUsername(jos.getString("username"));
                            com.setDisplayName(jos.getString("displayName"));

                            JSONObject jos2 = null;

                            try {
                                jos2 = jo2.getJSONObject("replyComment");
                            } catch (Exception e) {
                            }

                            if (jos2 != null) {
                                setZipl(jos2, com);
                            }
                            // At 10 or more entries the last one is dropped before the insert, so
                            // 10 comments stay 10 with the newest first.
                            if (list.size() >= 10) {
                                list.remove(list.size() - 1);
                            }
                            list.add(0, com);
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    adapter.notifyDataSetChanged();
                    Toast.makeText(VideoStageActivity.this, R.string.pl_ll_6, 1000).show();
                }
            }

            public void onPreExecute() {
                progressDialog = new ProgressDialog(VideoStageActivity.this);
                progressDialog.setMessage(getText(R.string.pl_ll_8));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this, false, false);
    }

    /**
     * Form encoding in UTF-8: "a b&c" becomes "a+b%26c". String.valueOf turns a null value into
     * the text "null" before encoding.
     */
    private static String formValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Attaches replyComment chains recursively, each level becoming the getCm of the one before. A
     * missing replyComment makes getJSONObject throw, which is caught and ends the chain; a
     * missing required field throws JSONException to the caller.
     */
    public void setZipl(JSONObject jos2, CommentMan com1) throws JSONException {
        CommentMan com2 = new CommentMan();
        com2.setTime(jos2.getString("createdAt"));
        com2.setVal(jos2.getString("content"));
        com2.setId(jos2.getString("id"));

        JSONObject jos2_1 = jos2.getJSONObject("user");

        com2.setUid(jos2_1.getString("id"));
        com2.setUsername(jos2_1.getString("username"));
        com2.setDisplayName(jos2_1.getString("displayName"));
        com1.setCm(com2);
        JSONObject jos3 = null;
        try {
            jos3 = jos2.getJSONObject("replyComment");
        } catch (Exception e) {
        }


        if (jos3 != null) {
            setZipl(jos3, com2);
        }
    }

    /**
     * In Kankan mode it shows the comment panel and hides the timeline, routes the panel buttons
     * through cListener and sets up the pull-to-refresh list with load-more enabled.
     */
    private void initCommentPanel() {
        fralayout = (FrameLayout) findViewById(R.id.cllManageWrap2);

        pl_ll = (LinearLayout) findViewById(R.id.video_sta_pl_ll);
        if (KankanVideo) {
            pl_ll.setVisibility(View.VISIBLE);
            llTimeline.setVisibility(View.GONE);
        }

        pl_wj = (TextView) findViewById(R.id.pl_wj);
        pl_jt = (TextView) findViewById(R.id.pl_jt);
        pl_lx = (TextView) findViewById(R.id.pl_lx);
        pl_fx = (TextView) findViewById(R.id.pl_fx);
        pl_my = (TextView) findViewById(R.id.video_stage_zsmy);

        pl_wj.setOnClickListener(cListener);
        pl_jt.setOnClickListener(cListener);
        pl_lx.setOnClickListener(cListener);
        pl_fx.setOnClickListener(cListener);

        listview = (XListView) findViewById(R.id.video_stage_listview);
        listview.setXListViewListener(xListViewListener);
        listview.setPullLoadEnable(true);
        initListview();
        listview.setDividerHeight(0);


        setDrawables();
    }

    /**
     * setCompoundDrawables draws with each drawable's own bounds, so every icon is given 35×35 px
     * bounds first.
     */
    private void setDrawables() {
        Drawable drawable1 = getResources().getDrawable(R.drawable.printsc);
        drawable1.setBounds(0, 0, 35, 35);
        pl_jt.setCompoundDrawables(drawable1, null, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.vedio);
        drawable2.setBounds(0, 0, 35, 35);
        pl_lx.setCompoundDrawables(drawable2, null, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.file_more);
        drawable3.setBounds(0, 0, 35, 35);
        pl_wj.setCompoundDrawables(drawable3, null, null, null);

        Drawable drawable4 = getResources().getDrawable(R.drawable.fenxiang);
        drawable4.setBounds(0, 0, 35, 35);
        pl_fx.setCompoundDrawables(drawable4, null, null, null);
    }

    /**
     * getList starts the first page request. The adapter reads the activity's list field, so rows
     * show once loadComments stores a result there.
     */
    private void initListview() {
        getList();
        adapter = new MyBaseAdapter(this, list);
        listview.setAdapter(adapter);
    }

    /**
     * Stops both list spinners and stamps the refresh time.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(new Date().toLocaleString());
    }

    /**
     * The empty-state label pl_my shows when list is null or empty and hides otherwise.
     */
    public void setYinC() {
        if (list == null) pl_my.setVisibility(View.VISIBLE);
        else if (list.size() == 0) pl_my.setVisibility(View.VISIBLE);
        else pl_my.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh reloads the first page. Load-more runs only when no load is pending (jzZt),
     * the first page has loaded (list_danmu) and list is not empty; a last item whose getNextIndex
     * is -1 means there are no more pages.
     */
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        public void onRefresh() {
            loadComments(0);
        }

        public void onLoadMore() {
            if (jzZt && list_danmu && list.size() > 0) {
                if (list.get(list.size() - 1).getNextIndex() != -1) {
                    // Start index is yeCi × yeNum: the first load-more asks from 10 and the next
                    // from 20. yeCi advances at once, and loadMoreComments steps it back on
                    // failure.
                    loadMoreComments(yeCi * yeNum);
                    yeCi++;
                    jzZt = false;
                } else {
                    listview.stopLoadMore();
                    Toast.makeText(VideoStageActivity.this, R.string.pl_ll_13, 1000).show();
                }
            }
        }
    };
    /**
     * Paging state for load-more: yeCi is the next page number, yeNum the page size sent to the
     * server, and jzZt is false while a load-more request is out.
     */
    private int yeCi = 1;
    private int yeNum = 10;
    private boolean jzZt = true;

    private void getList() {
        loadComments(0);
    }

    /**
     * getCount and getItem read the activity's list field, so a replaced or changed list shows
     * after notifyDataSetChanged.
     */
    public class MyBaseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CommentMan> mlist;
        private Context mContext;


        public MyBaseAdapter(Context context, List<CommentMan> list) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mlist = list;
        }

        private void setList(List<CommentMan> list) {
            this.mlist = list;
        }

        public int getCount() {
            return list != null ? list.size() : 0;
        }

        public CommentMan getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the comment text, time and display name, and makes a tap on the text set that
         * comment as the reply target. The row's ll is cleared before a nested reply chain is
         * rebuilt into it, because a recycled row may still hold an older chain.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {


            View view = convertView;
            final CommentMan com1 = getItem(position);
            ListViewTool too;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_comment, parent, false);

                too = new ListViewTool();
                too.pl = (TextView) view.findViewById(R.id.item_comment_pl);
                too.tx = (ImageView) view.findViewById(R.id.item_comment_im);
                too.name = (TextView) view.findViewById(R.id.item_comment_name1);
                too.time = (TextView) view.findViewById(R.id.item_comment_time);
                too.ll = (LinearLayout) view.findViewById(R.id.item_comment_ll);

                view.setTag(too);
            } else {
                too = (ListViewTool) view.getTag();
            }

            if (com1 == null) {
                view = null;
            } else {
                too.pl.setText(com1.getVal());
                too.time.setText(com1.getTime());
                too.name.setText(com1.getDisplayName());
            }

            final ListViewTool tool = too;
            if (com1 == null) {
                view = null;
            } else {
                too.pl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoStageActivity.this.pl_ed.setText("");
                        ed_span = "@" + tool.name.getText().toString();
                        ed_span_id = com1.getId();
                        VideoStageActivity.this.pl_ed.addSpan(ed_span, "");
                    }
                });

                if (com1.getCm() != null) {
                    too.ll.removeAllViews();
                    too.ll.addView(VideoStageActivity.this.buildReplyView(mContext, 20, com1.getCm()));
                } else {
                    too.ll.removeAllViews();
                }
            }
            return view;
        }
    }

    /**
     * Loads one page from startIndex and replaces the whole list. It also rewinds the danmaku
     * index and enables danmaku.
     */
    public void loadComments(int startIndex) {

        if (KankanVideo) {
            String url = "http://" + MainActivity.Main_Server + "/rest/comments/query.json?oid=" + camId + "&otype=cam&pageSize=" + yeNum + "&startIndex=" + startIndex;
            LogUtil.d("setMans", url);
            WebDataLoadTask.request(url, "", new WebDataLoadTask.OnWebDataLoadCallback() {
                public void onPostExecute(String result, boolean isError) {
                    LogUtil.d("setMans", isError + "     " + result);
                    if (isError) {
                        onLoad();
                        setYinC();
                        Toast.makeText(VideoStageActivity.this, R.string.pl_ll_9, 1000).show();
                    } else {

                        // On success, yeCi goes back to 1, so the next load-more starts right
                        // after this page. On error, list stays as it was, and only the spinners
                        // and the empty label update.
                        list = CommentMan.parseComments(result);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();

                        onLoad();
                        setYinC();
                        list_num = 0;
                        list_danmu = true;
                        yeCi = 1;
                    }
                }

                public void onPreExecute() {

                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, this, true, false);
        }
    }

    /**
     * Appends the next page to the list. jzZt is set true again when the reply arrives.
     */
    public void loadMoreComments(int startIndex) {

        if (KankanVideo) {
            String url = "http://" + MainActivity.Main_Server + "/rest/comments/query.json?oid=" + camId + "&otype=cam&pageSize=" + yeNum + "&startIndex=" + startIndex;
            LogUtil.d("setMans", url);
            WebDataLoadTask.request(url, "", new WebDataLoadTask.OnWebDataLoadCallback() {
                public void onPostExecute(String result, boolean isError) {
                    LogUtil.d("setMans", isError + "     " + result);
                    listview.stopLoadMore();
                    if (isError) {
                        Toast.makeText(VideoStageActivity.this, R.string.pl_ll_12, 1000).show();
                        // The next load asks for the same page again.
                        yeCi--;
                        jzZt = true;
                    } else {
                        // Parsed items go to the end of list in reply order.
                        List<CommentMan> list1 = CommentMan.parseComments(result);
                        for (int i = 0; i < list1.size(); i++) {
                            list.add(list1.get(i));
                        }
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        jzZt = true;
                    }


                }

                public void onPreExecute() {

                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, this, true, false);
        }
    }

    /**
     * Builds a reply chain as nested views, with each deeper reply placed above the one that
     * quotes it. Every level adds 20 px padding on the left, right and bottom, so in a chain A → B
     * → C the view for C sits 40 px in from each side of the view built for B. Tapping any text
     * makes that comment the reply target.
     */
    private LinearLayout buildReplyView(Context c, int pad, final CommentMan com) {

        LinearLayout addLayout = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.add_item, null);

        final TextView name = (TextView) addLayout.findViewById(R.id.add_name);
        final TextView pl = (TextView) addLayout.findViewById(R.id.add_pl);
        final TextView time = (TextView) addLayout.findViewById(R.id.add_time);
        final ImageView im = (ImageView) addLayout.findViewById(R.id.add_im);

        pl.setText(com.getVal());
        name.setText(com.getDisplayName());
        time.setText(com.getTime());


        pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoStageActivity.this.pl_ed.setText("");
                ed_span = "@" + name.getText().toString();
                ed_span_id = com.getId();
                VideoStageActivity.this.pl_ed.addSpan(ed_span, "");
            }
        });
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.setPadding(pad, 0, pad, pad);
        if (com.getCm() != null) {
            CommentMan cm0 = com.getCm();
            ll.addView(buildReplyView(c, 20, cm0));
        }

        ll.addView(addLayout);


        return ll;
    }


    /**
     * Shows the like row, wires its icon and the row to cListener, and loads the current like
     * state through caoZan.
     */
    public void zanZc() {
        zan_ll = (RelativeLayout) findViewById(R.id.video_sta_dz_ll);
        zan_ll.setVisibility(View.VISIBLE);
        zan_y = (TextView) findViewById(R.id.video_sta_dz_zan);
        zan_num = (TextView) findViewById(R.id.video_sta_dz_zan_num);

        zan_im = (ImageView) findViewById(R.id.video_sta_dz_zan_im);
        zan_im.setOnClickListener(cListener);
        zan_ll.setOnClickListener(cListener);
        caoZan();
    }

    /**
     * zanZt records a like; likeId holds the id from the last like reply, which deleteZan sends.
     */
    private boolean zanZt = false;
    private String likeId = "";

    /**
     * Blocked while MainActivity.KanKan is set. Otherwise the icon animates and a like for camId
     * is posted; each like in the reply stores its id in likeId and switches zan_y to the liked
     * text.
     */
    private void zan(View v) {

        if (MainActivity.KanKan) {
            Toast.makeText(this, R.string.pl_ll_14, 1000).show();
        } else {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.yd));
            String url = "http://" + MainActivity.Main_Server + "/rest/likes/create.json";
            String str = "otype=cam&oid=" + camId;
            LogUtil.d("setMans", url + "\n" + str);

            WebDataLoadTask.request(url, str, new WebDataLoadTask.OnWebDataLoadCallback() {
                public void onPostExecute(String result, boolean isError) {
                    LogUtil.d("setMans", isError + "     " + result);
                    if (isError) {
                        Toast.makeText(VideoStageActivity.this, R.string.pl_ll_7, 1000).show();
                    } else {
                        try {
                            JSONObject jo = new JSONObject(result);
                            JSONArray j2 = jo.getJSONArray("likes");
                            for (int i = 0; i < j2.length(); i++) {

                                JSONObject js = j2.getJSONObject(i);

                                // These reads require every field. A missing one throws
                                // JSONException, and zan_y and zanZt change only for an entry that
                                // has them all.
                                js.getString("createdAt");
                                likeId = js.getString("id");
                                js.getString("otype");
                                js.getString("oid");
                                js.getString("userId");
                                zan_y.setText(R.string.zan2);
                                zanZt = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void onPreExecute() {
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, this, false, false);

        }

    }

    /**
     * Removes the like named by likeId. On success zan_y goes back to the unliked text and zanZt
     * to false.
     */
    private void deleteZan() {
        if (MainActivity.KanKan) {
            Toast.makeText(this, R.string.pl_ll_14, 1000).show();
        } else {
            String url = "http://" + MainActivity.Main_Server + "/rest/likes/delete.json";
            String str = "likeId=" + likeId;
            LogUtil.d("setMans", url + "\n" + str);

            WebDataLoadTask.request(url, str, new WebDataLoadTask.OnWebDataLoadCallback() {
                public void onPostExecute(String result, boolean isError) {
                    LogUtil.d("setMans", isError + "     " + result);
                    if (isError) {
                        Toast.makeText(VideoStageActivity.this, R.string.pl_ll_16, 1000).show();
                    } else {
                        Toast.makeText(VideoStageActivity.this, R.string.pl_ll_17, 1000).show();
                        zan_y.setText(R.string.zan);
                        zanZt = false;
                    }
                }

                public void onPreExecute() {
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, this, false, false);

        }

    }

    /**
     * Loads the initial like state. Any successful reply first resets zan_y to the unliked text,
     * then switches it to liked for each complete entry in the list.
     */
    private void caoZan() {
        if (!MainActivity.KanKan) {
            String url = "http://" + MainActivity.Main_Server + "/rest/likes/get.json?oid=" + camId + "&otype=cam";
            LogUtil.d("setMans", "Zan: " + url);

            WebDataLoadTask.request(url, "", new WebDataLoadTask.OnWebDataLoadCallback() {
                public void onPostExecute(String result, boolean isError) {
                    LogUtil.d("setMans", isError + "     " + result);
                    if (!isError) {
                        zan_y.setText(R.string.zan);
                        try {
                            JSONObject jo = new JSONObject(result);
                            JSONArray j2 = jo.getJSONArray("likes");

                            for (int i = 0; i < j2.length(); i++) {

                                JSONObject js = j2.getJSONObject(i);

                                js.getString("createdAt");
                                likeId = js.getString("id");
                                js.getString("otype");
                                js.getString("oid");
                                js.getString("userId");
                                zan_y.setText(R.string.zan2);
                                zanZt = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }

                public void onPreExecute() {
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR, this, true, false);
        }

    }

    /**
     * Share from the panel button. It asks CMS for the camera's share info and passes the returned
     * URL to showShare2 as it is; unlike getFx2 it shows no dialog and never turns sharing on.
     */
    private void getFx() {
        String sc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<MESSAGE Version=\"1.0\">"
                + "<CV_HEADER MsgType=\"VISS_MSG_GET_SHARE_INFO_REQ\" MsgSeq=\"1234\" />"
                + "<GET_SHARE_INFO CameraId=\""
                + camId
                + "\" />"
                + "</MESSAGE>";
        String url = AccountManager.getInstance().getServers().getCms();
        WebDataLoadTask.request(url, sc, new WebDataLoadTask.OnWebDataLoadCallback() {
            public void onPostExecute(String result, boolean isError) {
                LogUtil.d("qqq", "+++" + result);
                // Replies shorter than 10 characters are ignored without feedback.
                if (result.length() < 10) {
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(result));

                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String strNodeName = parser.getName();
                                    if (strNodeName.equals("SHARE_INFO")) {
                                        String ShareState = parser
                                                .getAttributeValue(null,
                                                        "ShareState");
                                        String ShareURL = parser
                                                .getAttributeValue("",
                                                        "ShareURL");
                                        LogUtil.d("qqq", "+++" + ShareURL);

                                        showShare2(ShareURL);
                                    } else if (strNodeName.equals("RESULT")) {
                                        String ErrorCode = parser
                                                .getAttributeValue("",
                                                        "ErrorCode");
                                        if (!ErrorCode.equals("0")) {
                                            Toast.makeText(VideoStageActivity.this, R.string.pl_ll_18, 1000).show();
                                        }
                                        LogUtil.d("qqq", "+++" + ErrorCode);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                case XmlPullParser.END_DOCUMENT:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Fetches the share link behind a blocking dialog. With no link yet it asks the server to turn
     * sharing ON and shares the link from that reply through setShareStateAndShare.
     */
    private void getFx2() {
        String sc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<MESSAGE Version=\"1.0\">"
                + "<CV_HEADER MsgType=\"VISS_MSG_GET_SHARE_INFO_REQ\" MsgSeq=\"1234\" />"
                + "<GET_SHARE_INFO CameraId=\""
                + camId
                + "\" />"
                + "</MESSAGE>";
        String url = AccountManager.getInstance().getServers().getCms();
        WebDataLoadTask.request(url, sc, new WebDataLoadTask.OnWebDataLoadCallback() {
            public void onPostExecute(String result, boolean isError) {
                // The dialog is dismissed before parsing, whatever the reply holds.
                progressDialog.dismiss();
                LogUtil.d("qqq", "+++" + result);
                if (result.length() < 10) {
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(result));

                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String strNodeName = parser.getName();
                                    if (strNodeName.equals("SHARE_INFO")) {
                                        String ShareState = parser
                                                .getAttributeValue(null,
                                                        "ShareState");
                                        String ShareURL = parser
                                                .getAttributeValue(null,
                                                        "ShareURL");
                                        LogUtil.d("qqq", "+++" + ShareURL);
                                        // The ShareState from this reply goes on to showShare,
                                        // where it decides whether the public button sends a new
                                        // state.
                                        if (ShareURL == null) setShareStateAndShare("ON");
                                        else showShare(ShareURL, ShareState);

                                    } else if (strNodeName.equals("RESULT")) {
                                        String ErrorCode = parser
                                                .getAttributeValue("",
                                                        "ErrorCode");
                                        if (!ErrorCode.equals("0")) {
                                            Toast.makeText(VideoStageActivity.this, R.string.pl_ll_18, 1000).show();
                                        }
                                        LogUtil.d("qqq", "+++" + ErrorCode);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                case XmlPullParser.END_DOCUMENT:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {
                progressDialog = new SpotsDialog(VideoStageActivity.this);
                progressDialog.show();
                progressDialog.setStrText(getString(R.string.progress_logining3));
                progressDialog.setCancelable(false);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    private void showShare(String url, final String ShareState) {
        String g = "http://" + url;
        ShareSDK.initSDK(this);
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_la);
        String label = getResources().getString(R.string.fx_rm);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {

                if (ShareState != null) {
                    if (ShareState.equals("ON_PUB")) {
                        Toast.makeText(VideoStageActivity.this, R.string.fx_dsf1, 1000).show();
                    } else {
                        setShareState("ON_PUB");
                    }
                } else {
                    setShareState("ON_PUB");
                }

                oks.fin();
            }
        };
        oks.setCustomerLogo(enableLogo, enableLogo, label, listener);


        // Stored accounts of the three platforms are removed before the sheet opens, and ShareSDK
        // is told to drop cookies when authorizing.
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weibo.removeAccount(true);
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.removeAccount(true);
        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
        weixin.removeAccount(true);
        ShareSDK.removeCookieOnAuthorize(true);
        oks.setTitle(getString(R.string.share_fx1));
        oks.setTitleUrl(g);
        oks.setText(g);
        oks.setImagePath("");
        oks.setImageUrl("");
        oks.setUrl(g);
        oks.setComment(getString(R.string.share_fx3));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(g);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Same sheet as showShare but without the public button; the text is share_fx2 followed by the
     * link.
     */
    private void showShare2(String url) {
        String g = "http://" + url;
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();


        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weibo.removeAccount(true);
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.removeAccount(true);
        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
        weixin.removeAccount(true);
        ShareSDK.removeCookieOnAuthorize(true);
        oks.setTitle(getString(R.string.share_fx1));
        oks.setTitleUrl(g);
        oks.setText(getString(R.string.share_fx2) + " " + g);
        oks.setImagePath("");
        Log.e("wang", "url:" + g);
        oks.setImageUrl("");
        oks.setUrl(g);
        oks.setComment(getString(R.string.share_fx3));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(g);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Sets the camera's share state on CMS and reports the result with a toast. A returned
     * SHARE_INFO is only logged.
     */
    private void setShareState(String ShareState) {
        String sc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<MESSAGE Version=\"1.0\">"
                + "<CV_HEADER MsgType=\"VISS_MSG_SET_SHARE_INFO_REQ\" MsgSeq=\"1234\" />"
                + "<SET_SHARE_INFO CameraId=\""
                + camId
                + "\" ShareState=\"" + ShareState + "\" />"
                + "</MESSAGE>";
        LogUtil.e("qqq", "+++" + sc);
        String url = AccountManager.getInstance().getServers().getCms();

        WebDataLoadTask.request(url, sc, new WebDataLoadTask.OnWebDataLoadCallback() {
            public void onPostExecute(String result, boolean isError) {
                LogUtil.d("qqq", "+++" + result);
                if (result.length() < 10) {
                    Toast.makeText(VideoStageActivity.this, R.string.pl_ll_23, 1000).show();
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(result));

                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String strNodeName = parser.getName();
                                    if (strNodeName.equals("SHARE_INFO")) {
                                        String ShareState = parser
                                                .getAttributeValue(null,
                                                        "ShareState");
                                        String ShareURL = parser
                                                .getAttributeValue("",
                                                        "ShareURL");
                                        LogUtil.d("qqq", "+++" + ShareURL);
                                    } else if (strNodeName.equals("RESULT")) {
                                        String ErrorCode = parser
                                                .getAttributeValue("",
                                                        "ErrorCode");
                                        if (!ErrorCode.equals("0")) {
                                            Toast.makeText(VideoStageActivity.this, R.string.pl_ll_18, 1000).show();
                                        } else {
                                            Toast.makeText(VideoStageActivity.this, R.string.pl_ll_21, 1000).show();
                                        }
                                        LogUtil.d("qqq", "+++" + ErrorCode);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                case XmlPullParser.END_DOCUMENT:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Same request as setShareState, but a returned SHARE_INFO opens showShare with its URL and
     * state, and no success toast is shown.
     */
    private void setShareStateAndShare(String ShareState) {
        String sc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<MESSAGE Version=\"1.0\">"
                + "<CV_HEADER MsgType=\"VISS_MSG_SET_SHARE_INFO_REQ\" MsgSeq=\"1234\" />"
                + "<SET_SHARE_INFO CameraId=\""
                + camId
                + "\" ShareState=\"" + ShareState + "\" />"
                + "</MESSAGE>";
        LogUtil.e("qqq", "+++" + sc);
        String url = AccountManager.getInstance().getServers().getCms();

        WebDataLoadTask.request(url, sc, new WebDataLoadTask.OnWebDataLoadCallback() {
            public void onPostExecute(String result, boolean isError) {
                LogUtil.d("qqq", "+++" + result);
                if (result.length() < 10) {
                    Toast.makeText(VideoStageActivity.this, R.string.pl_ll_23, 1000).show();
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(new StringReader(result));

                        int eventType = parser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String strNodeName = parser.getName();
                                    if (strNodeName.equals("SHARE_INFO")) {
                                        String ShareState = parser
                                                .getAttributeValue(null,
                                                        "ShareState");
                                        String ShareURL = parser
                                                .getAttributeValue("",
                                                        "ShareURL");
                                        LogUtil.d("qqq", "+++" + ShareURL);
                                        showShare(ShareURL, ShareState);
                                    } else if (strNodeName.equals("RESULT")) {
                                        String ErrorCode = parser
                                                .getAttributeValue("",
                                                        "ErrorCode");
                                        if (!ErrorCode.equals("0")) {
                                            Toast.makeText(VideoStageActivity.this, R.string.pl_ll_18, 1000).show();
                                        }
                                        LogUtil.d("qqq", "+++" + ErrorCode);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                case XmlPullParser.END_DOCUMENT:
                                    break;
                            }
                            eventType = parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Opens the calendar picker once records are loaded. The range runs from m_firstRecordDays
     * days back to tomorrow, and map marks the days that have a record. The picker selects today
     * until a day has been confirmed, then reopens on date_text.
     */
    private void dateSet() {
        if (!m_bRecordGot)
            Toast.makeText(VideoStageActivity.this, R.string.date_115, 1000).show();
        else {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            Calendar theOldestDay = Calendar.getInstance();
            theOldestDay.add(Calendar.DATE, m_firstRecordDays);
            final CalendarPickerView dialogView = (CalendarPickerView) this.getLayoutInflater().inflate(R.layout.dialog_date, null, false);
            if (date_text.equals("")) {

                dialogView.init(theOldestDay.getTime(), tomorrow.getTime(), map)
                        .withSelectedDate(new Date());
            } else {
                Date d = DateUtils.getDate(date_text, "yyyy-MM-dd");
                dialogView.init(theOldestDay.getTime(), tomorrow.getTime(), map)
                        .withSelectedDate(d);
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(this)
                    .setTitle(this.getString(R.string.date_111))
                    .setView(dialogView)
                    .setNeutralButton(this.getString(R.string.quxiao), new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            ad.setPositiveButton(this.getString(R.string.queding), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The picked day becomes a yyyyMMdd key. A hit in map moves the bar and calls
                    // the timeline listener directly, which plays that day's first record the same
                    // way a drop would.
                    long sd = dialogView.getSelectedDate().getTime();
                    Date dat = new Date(sd);
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(dat);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
                    String sb = format.format(gc.getTime());

                    SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
                    String dateString = format2.format(gc.getTime());
                    Long target = map.get(dateString);
                    if (target != null) {
                        date_text = sb;
                        Toast.makeText(VideoStageActivity.this, sb, 1000).show();

                        mVideoSeekBar.setProgress(target);
                        m_progChangeListener.onProgressChanged(target, target);
                    } else {
                        Toast.makeText(VideoStageActivity.this, R.string.date_114, 1000).show();
                    }
                    dialogInterface.dismiss();
                }
            });

            // The dialog is docked at the bottom, 50 px narrower than the screen and 3/5 of its
            // height: a 1600 px screen gives height 960 and y −960.
            Window dialogWindow = ad.show().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            lp.x = 0; // 新位置X坐标
            lp.y = -(height / 5) * 3; // 新位置Y坐标
            lp.width = width - 50; // 宽度
            lp.height = (height / 5) * 3; // 高度
            lp.alpha = 1.0f; // 透明度
            dialogWindow.setAttributes(lp);

        }
    }

    /**
     * Callback contract with one no-argument method.
     */
    public interface Huidiao {
        void hui_diao();
    }
}
