package com.selvoro.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvoro.player.listeners.EventListener;
import com.selvoro.player.playlist.Resource;
import com.selvoro.player.playlist.Video;
import com.selvoro.player.token.TokenSigner;
import com.selvoro.player.util.BasicCallbacksHandler;
import com.selvoro.player.util.CenteredLayout;
import com.selvoro.player.util.DeviceUtils;
import com.selvoro.player.util.DialogHelper;
import com.selvoro.player.util.Factory;
import com.selvoro.player.util.HttpHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Player.
 *
 * The Player makes calls to request and play video streams, taking care of signing with access tokens when authorization
 * is required. Player needs to be attached to a layout first.
 *
 * <code>
 * public class MyActivity extends Activity {
 *
 *     public void onCreate(Bundle savedInstanceState) {
 *         super.onCreate(savedInstanceState);
 *         setContentView(R.layout.ln_my);
 *
 *         Player player = new Player(234234, null);
 *         player.attachTo((ViewGroup) findViewById(R.id.ln_my_container), this);
 *         player.play();
 *     }
 * }
 * </code>
 */
public class Player {
    /**
     * Keys accepted in the constructor's options map; any other key makes the constructor throw.
     */
    private static final Set<String> VALID_OPTIONS;

    static {
        Set<String> options = new HashSet<String>();
        options.add(Constants.ENVIRONMENT);
        options.add(Constants.AUTO_PLAY);
        options.add(Constants.DISPLAY_CONTROLS);
        VALID_OPTIONS = Collections.unmodifiableSet(options);
    }

    /**
     * Contains attributes of this device that may be useful to identify it to the user.
     */
    public static final class DeviceData {
        public final String suggestedName;
        public final String udid;

        public DeviceData(Context context) {
            this.udid = DeviceUtils.deviceHash(context);
            final String manufacturer = android.os.Build.MANUFACTURER;
            final String model = android.os.Build.MODEL;
            // The check is case-sensitive. For example, manufacturer "abc" with model "abc X"
            // gives the capitalized model alone, and model "X" gives the capitalized manufacturer
            // followed by " X".
            this.suggestedName = model.startsWith(manufacturer)
                    ? DeviceUtils.capitalize(model)
                    : DeviceUtils.capitalize(manufacturer) + " " + model;
        }
    }

    private Handler handler;
    RelativeLayout errorLayout;
    private RelativeLayout mediaLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout playerContainer;
    MediaController mediaController;
    Context context;
    MediaControl mediaPlayer;
    Configuration.Environment environment;
    Playlist playlist;

    private Video currentVideo;
    /**
     * Null until a quality is chosen by selectFallbackResource or setVideoQuality; once it is set,
     * a later fallback marks that quality as failed.
     */
    private Integer selectedQuality;

    private boolean autoPlay;
    private boolean displayControls;

    // whether the first-play hit was already reported
    private boolean statsSent;

    private ThumbnailPreview thumbnailPreview;
    EventListener eventListener;
    private HashData hashData;

    private String authToken;
    long videoId;

    private Runnable pauseRunnable;

    private BasicCallbacksHandler<Playlist, Exception> playlistCallback = new PlaylistLoadHandler(this);
    /**
     * Playback status shared with the media controls. Its remainingMs holds a seek requested
     * before playback could apply it; PlaybackTask applies it after start.
     */
    final PlayerStatus status = new PlayerStatus();

    private SubtitleController subtitles;
    private OrientationPatternListener orientationListener;

    /**
     * The playlist's root video is at index 0. Needs a loaded playlist; with playlist null this
     * throws NullPointerException.
     */
    final Video getPlaylistVideo() {
        return playlist.videos[0];
    }

    public Player(long videoId) {
        this(videoId, null);
    }

    public Player(long videoId, Map<String, Object> options) {
        // Defaults are copied first so user options only override them. Validation runs on the
        // merged map, so every default key must also be in VALID_OPTIONS.
        Map<String, Object> finalOptions = new HashMap<String, Object>(PlayerDefaults.defaultOptions);
        if (options != null) {
            finalOptions.putAll(options);
            validateOptions(finalOptions);
        }
        // Accepts an Environment instance or its constant name as a string; Enum.valueOf throws
        // IllegalArgumentException for an unknown name.
        Object value = finalOptions.get(Constants.ENVIRONMENT);
        if (value == null) {
            throw new IllegalArgumentException("Expected environment value, got '" + value + "'");
        } else if (Configuration.Environment.class.isAssignableFrom(value.getClass())) {
            this.environment = (Configuration.Environment) value;
        } else if (String.class.isAssignableFrom(value.getClass())) {
            this.environment = Configuration.Environment.valueOf(value.toString());
        } else {
            throw new IllegalArgumentException("Expected environment value, got '" + value + "'");
        }

        this.autoPlay = parseBoolean(finalOptions.get(Constants.AUTO_PLAY));
        this.displayControls = parseBoolean(finalOptions.get(Constants.DISPLAY_CONTROLS));
        // A no-argument Handler binds to the calling thread's Looper, so the Player must be
        // constructed on a thread that has one.
        this.handler = new Handler();
        this.videoId = videoId;
    }

    private static void validateOptions(Map<String, Object> options) {
        for (String option : options.keySet()) {
            if (!VALID_OPTIONS.contains(option)) {
                throw new IllegalArgumentException("Unrecognized option: '" + option + "'");
            }
        }
    }

    /**
     * A Boolean is used as is. For a String, only "true" in any letter case gives true, so "yes"
     * or "1" give false. Null and other types throw.
     */
    private static boolean parseBoolean(Object value) {
        boolean parsed;
        if (value == null) {
            throw new IllegalArgumentException("Expected boolean value, got '" + value + "'");
        } else if (Boolean.class.isAssignableFrom(value.getClass())) {
            parsed = (Boolean) value;
        } else if (String.class.isAssignableFrom(value.getClass())) {
            parsed = Boolean.valueOf(value.toString());
        } else {
            throw new IllegalArgumentException("Expected boolean value, got '" + value + "'");
        }
        return parsed;
    }

    /**
     * Hiding only hides the spinner; the media and error layouts keep whatever visibility they
     * had.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            progressLayout.setVisibility(View.VISIBLE);
            mediaLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The error layout also serves as the idle overlay after stop, completion, or a non-autoplay
     * ready state.
     */
    private void showPlaybackOverlay(boolean overlayVisibility) {
        if (overlayVisibility) {
            showLoading(false);
            mediaLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            mediaLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A video with no current resource is reported as UNSUPPORTED_MEDIA and playback stops, to the
     * listener if set or else in an alert.
     */
    void playVideo(Video video) {
        if (!video.hasCurrentResource()) {
            if (eventListener != null) {
                eventListener.onError(Error.UNSUPPORTED_MEDIA, null);
            } else {
                new DialogHelper(context).showAlert(Error.UNSUPPORTED_MEDIA.message, "OK");
            }
            stop();
        } else {
            currentVideo = video;
            // Cleared so the previous video's cues are not shown while the new subtitles load.
            subtitles.parser = null;
            if (eventListener != null && !DeviceUtils.isLegacyAndroid()
                    && getPlaylistVideo().hasMultipleQualities()) {
                eventListener.onAvailableQualitiesUpdate();
            }
            if (currentVideo.hasSubtitleResource()) {
                String subtitleUrl = currentVideo.getSubtitleResource().url;
                subtitles.parser = null;
                HttpHelper.asyncGet(subtitleUrl, null, new SubtitleLoadCallback(subtitles));
            }
            playSelectedResource();
            showLoading(false);
            showPlaybackOverlay(false);
        }
    }

    public static DeviceData getDeviceData(Context context) {
        return new DeviceData(context);
    }

    /**
     * Returns null when no token is set; this check comes first, so no playlist is needed then.
     * With providerId "7" and token "abc" the result is "WMPTOKEN_7=abc"; without a providerId it
     * is "GLBID=abc".
     */
    private String buildAuthToken() {
        String token = null;
        if (authToken != null && getPlaylistVideo() != null) {
            if (getPlaylistVideo().providerId != null) {
                token = String.format("WMPTOKEN_%s=%s", getPlaylistVideo().providerId, authToken);
            } else {
                token = String.format("GLBID=%s", authToken);
            }
        }
        return token;
    }

    /**
     * Starts a playback task and obtains hash data if necessary.
     */
    private void playSelectedResource() {
        Log.d("WMPlayer", "Player.playSelectedResource()" + " - this.currentVideo.getCurrentResource().id=" + currentVideo.getCurrentResource().id);

        // The media player is created only when none exists; releaseMediaPlayer must run first for
        // a new resource to get a new one. Encrypted resources use the Adobe DRM control and others
        // the surface one.
        if (currentVideo.getCurrentResource() != null && mediaPlayer == null) {
            if (currentVideo.getCurrentResource().encrypted) {
                mediaPlayer = MediaControl.createAdobeDrm(this);
            } else {
                mediaPlayer = MediaControl.createSurface(this);
            }
            // releaseMediaPlayer removes every view in this container, so it only ever holds the
            // player's view.
            playerContainer.addView(mediaPlayer.getView());

            if (displayControls) {
                mediaController = new MediaController(context, true);
                mediaController.setMediaPlayer(mediaPlayer);
                mediaController.setAnchorView(playerContainer);
                mediaController.setEnabled(true);
                // fitsSystemWindows is applied only on API 14 (ICE_CREAM_SANDWICH).
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mediaController.setFitsSystemWindows(true);
                }
            }
        }

        // A resource that already has a hash plays at once. Otherwise the hash is fetched first
        // and HashCallback starts the playback task.
        if (currentVideo.getCurrentResource().hasHash()) {
            runPlaybackTask();
        } else {
            // Cleared so that a failed request cannot leave an older user's data behind for
            // getIspUserData.
            hashData = null;
            // The player parameter is "android_limited" only when the current resource is the
            // limited one.
            String url = String.format(
                    "%s/videos/%d/hash?resource_id=%s&player=%s&version=%s&udid=%s",
                    environment.getSecurityBaseUrl(),
                    videoId,
                    android.net.Uri.encode(getPlaylistVideo().getCurrentResourcesIds()),
                    (getPlaylistVideo().getCurrentResource() == getPlaylistVideo()
                            .getLimitedResource()) ? "android_limited" : "android",
                    Build.VERSION,
                    DeviceUtils.deviceHash(context)
            );
            HttpHelper.asyncGet(url, buildAuthToken(), new HashCallback());
        }
    }

    /**
     * Fallback order: the chosen quality, then a default quality (first time only), then the
     * limited resources. After the limited resources fail, the current resource becomes null, and
     * callers read that as no resource left.
     */
    final void selectFallbackResource() {
        if (getPlaylistVideo().currentResourceIsLimited()) {
            // no more resources available
            getPlaylistVideo().setCurrentResource(null);
        } else {
            if (selectedQuality != null) {
                getPlaylistVideo().failResourceQuality(selectedQuality);
                if (eventListener != null) {
                    eventListener.onAvailableQualitiesUpdate();
                }
            }
            getPlaylistVideo().clearCurrentResource();

            if (selectedQuality == null && !DeviceUtils.isLegacyAndroid()
                    && getPlaylistVideo().hasRegularResources()) {
                // We don't have a selected quality already.
                // Selects the best quality by default, unless we're on a cellular network.
                List<Integer> qualities = getPlaylistVideo().getQualities();
                // The last entry is treated as the best and the first as the lowest. With [360,
                // 480, 720], this gives 720 on Wi-Fi and 360 on a mobile network.
                int defaultQuality = qualities.get(qualities.size() - 1);
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Null when no network is active, which counts as non-cellular and keeps the best
                // quality.
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                boolean cellNetwork = (activeNetInfo != null
                        && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE);
                if (cellNetwork) {
                    defaultQuality = qualities.get(0);
                }

                selectedQuality = defaultQuality;
                getPlaylistVideo().setCurrentResourcesByQuality(defaultQuality);
                if (eventListener != null
                        && getPlaylistVideo().hasMultipleQualities()) {
                    eventListener.onVideoQualitySelected(defaultQuality);
                }
            } else {
                // Reached when a quality was already chosen, on legacy Android, or with no regular
                // resources.
                getPlaylistVideo().setLimitedResourcesAsCurrent();
            }
        }
    }

    /**
     * Runs the playback task.
     */
    private void runPlaybackTask() {
        new PlaybackTask().execute();
    }

    /**
     * This does not release the media player; callers that need that also call releaseMediaPlayer.
     */
    private void resetState() {
        playlist = null;
        status.progress = -1;
        status.videoWidth = -1;
        cancelPauseTimer();
        subtitles.parser = null;
    }

    private void cancelPauseTimer() {
        if (pauseRunnable != null) {
            // Removing the callback before dropping the reference keeps a pending pause expiry
            // from firing after playback resumes.
            this.handler.removeCallbacks(pauseRunnable);
            pauseRunnable = null;
        }
    }

    /**
     * Resetting comes before release. The controller is disabled and dropped with the
     * player, because it was bound to that player.
     */
    final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();

            mediaPlayer.release();
            playerContainer.removeAllViews();
            mediaPlayer = null;

            if (mediaController != null) {
                mediaController.setEnabled(false);
                mediaController = null;
            }
        }
    }

    /**
     * Tries the next resource. When none remains, only an alert is shown: the listener is not
     * notified and state is not reset.
     */
    final void handleRecoverableError(Error error) {
        Log.d("WMPlayer", "Player.handleRecoverablePlaybackError(" + error + ") - this.currentVideo.id=" + currentVideo.id);

        selectFallbackResource();
        if (currentVideo.hasCurrentResource()) {
            playSelectedResource();
        } else {
            new DialogHelper(context).showAlert(error.message, "OK");
        }
    }

    /**
     * UI and state are reset before the listener is called. An exception from the listener is
     * logged, not rethrown. Returns true only when a listener received the error without throwing.
     */
    final boolean handleError(Error error, Throwable e) {
        boolean handled = false;
        Log.d("WMPlayer", "Player.onError(): " + error.message, e);

        showPlaybackOverlay(true);
        playlist = null;
        resetState();
        releaseMediaPlayer();
        try {
            if (eventListener != null) {
                eventListener.onError(error, e);
                handled = true;
            } else {
                new DialogHelper(context).showAlert(error.message, "OK");
            }
        } catch (Exception exc) {
            Log.w("WMPlayer", "Player.onError(): " + exc.getMessage(), exc);
        }
        return handled;
    }

    /**
     * Attaches the Player to a view group layout.
     *
     * @param layoutContainer The view group to attach to.
     * @param context         Android activity Context.
     */
    public void attachTo(ViewGroup layoutContainer, Context context) {
        // Must run before load, play or enableSubtitles, because the layouts, subtitles and
        // thumbnail preview are created here.
        this.context = context;
        ProgressBar progressBar = new ProgressBar(context);
        progressLayout = new RelativeLayout(context);
        mediaLayout = new CenteredLayout(context);
        playerContainer = new RelativeLayout(context);
        errorLayout = new RelativeLayout(context);

        // A second attach drops the listener of the first one.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = new OrientationPatternListener(context);
        orientationListener.enable();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        progressLayout.setLayoutParams(params);
        progressLayout.addView(progressBar);


        // At this point this only hides the spinner.
        showLoading(false);
        layoutContainer.addView(progressLayout);
        layoutContainer.addView(mediaLayout);
        layoutContainer.addView(errorLayout);

        thumbnailPreview = new ThumbnailPreview(this);
        subtitles = new SubtitleController(this);
        mediaLayout.addView(playerContainer);
        mediaLayout.addView(subtitles.subtitleView);
        // A videoId of 0 or less skips loading until load() is called.
        if (videoId > 0) {
            load(videoId);
        }
    }

    final void handleCompletion() {
        Log.d("WMPlayer", "Player.onCompletion()");

        // Playlists with children move on to the next child. If currentVideo is not among the
        // children, indexOf gives -1, so the first child plays.
        if (playlist != null && getPlaylistVideo().hasChildren()) {
            List<Video> videos = getPlaylistVideo().getChildren();
            int nextIndex = videos.indexOf(currentVideo) + 1;
            if (nextIndex < videos.size()) {
                releaseMediaPlayer();
                playVideo(videos.get(nextIndex));
                return;
            }
        }

        showPlaybackOverlay(true);
        showMediaControls(false);
        resetState();
        releaseMediaPlayer();

        if (eventListener != null) {
            try {
                eventListener.onCompletion();
            } catch (Exception e) {
                Log.w("WMPlayer", "Player.onCompletion(): " + e.getMessage(), e);
            }
        }
    }

    final void onLoading() {
        Log.d("WMPlayer", "Player.onLoading()");
        showLoading(true);
    }

    final void handlePause() {
        Log.d("WMPlayer", "Player.handlePause()");

        cancelPauseTimer();
        // Only streaming resources get a pause expiry of 300000 ms; handlePlay cancels it.
        if (currentVideo.getCurrentResource().isStreaming()) {
            pauseRunnable = new PauseExpiredTask(Player.this);
            handler.postDelayed(pauseRunnable, 300000);// 5 minutes
        }

        if (eventListener != null) {
            eventListener.onPause();
        }
    }

    final void handlePlay() {
        // The first-play UI runs only while the media layout is hidden. statsSent is never
        // cleared, not even by load, so each Player instance sends one hit at most.
        if (this.mediaLayout.getVisibility() != View.VISIBLE) {
            showLoading(false);
            showMediaControls(true);
            showPlaybackOverlay(false);
            this.mediaLayout.setVisibility(View.VISIBLE);

            if (!statsSent) {
                FirstHitReporter reporter = Factory.newFirstHitReporter();
                Video video = getPlaylistVideo();
                reporter.videoId = video.id;
                reporter.programId = video.programId;
                reporter.statsBaseUrl = environment.getStatsBaseUrl();
                reporter.authToken = buildAuthToken();
                // For example, videoId 42 and programId 7 give "<statsBase>/hits/42/7?type=app".
                String hitUrl = reporter.statsBaseUrl + "/hits/" + reporter.videoId + "/" + reporter.programId
                        + "?type=app";
                HttpHelper.asyncGet(hitUrl, reporter.authToken, reporter.new FirstHitResponseHandler());
                statsSent = true;
            }
        }

        cancelPauseTimer();
        if (eventListener != null) {
            eventListener.onPlay();
            if (mediaPlayer.hasSecondaryAudio()) {
                eventListener.onSecondaryAudioTrackAvailable();
            }
        }
    }

    /**
     * Enables or disables the subtitles layer.
     *
     * @param enable <code>true</code> to enable the subtitles layer, <code>false</code> to disable it.
     */
    public void enableSubtitles(boolean enable) {
        // Posting the update task shows the current cue without waiting for the next periodic
        // update.
        if (enable) {
            subtitles.running = true;
            subtitles.handler.post(subtitles.updater);
        } else {
            subtitles.running = false;
            // Disabling clears the shown cue but leaves the view's visibility unchanged.
            subtitles.setSubtitle(null);
        }

        if (playerContainer.getVisibility() == View.VISIBLE) {
            subtitles.subtitleView.setVisibility(View.VISIBLE);
        }
    }

    final void handlePlayReady() {
        if (!autoPlay) {
            showLoading(false);
            showPlaybackOverlay(true);
        }
        if (eventListener != null) {
            eventListener.onPlayReady();
        }
    }

    final void handleSubtitlesAvailable() {
        if (eventListener != null) {
            eventListener.onSubtitlesAvailable();
        }
    }

    /**
     * Obtains the current buffer percentage.
     *
     * @return The current buffer percentage, an integer between 0 and 100 -- or 0 if there is no playback in progress
     * or the data source has not been set.
     */
    public int getBufferPercentage() {
        return playlist != null && mediaPlayer != null ? mediaPlayer.getBufferPercentage() : 0;
    }

    /**
     * Obtains the current playback position.
     *
     * @return The current position, in milliseconds, or 0 if there is no playback in progress or the data source has not
     * been set.
     */
    public int getCurrentPosition() {
        // Position across the playlist: durations of earlier children plus the offset in the
        // current child. Children of 60000 and 90000 ms, with the current child at index 2 and an
        // offset of 5000, give 155000.
        int position = 0;
        if (this.playlist != null && mediaPlayer != null) {
            List<Video> playlistVideos = getPlaylistVideo().getChildren();
            int currentIndex = playlistVideos.indexOf(currentVideo);
            int playlistPosition = 0;
            for (int videoIdx = 0; videoIdx < currentIndex; videoIdx++) {
                playlistPosition += playlistVideos.get(videoIdx).getCurrentResource().duration;
            }

            position = playlistPosition + mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Retrieves the DeviceData for this device.
     *
     * @return Attributes of this Android device.
     */
    public DeviceData getDeviceData() {
        return getDeviceData(context);
    }

    /**
     * Obtains the duration of current video/playlist.
     *
     * @return The duration of the playback, in milliseconds, or 0 if there is no playback in progress or the data
     * source has not been set.
     */
    public int getDuration() {
        // The root video's duration covers the whole playlist.
        return playlist != null ? getPlaylistVideo().duration : 0;
    }

    /**
     * Obtains the hash data for the currently playing (authenticated) video.
     *
     * @return hash data for the active video, if any - otherwise <code>null</code>.
     */
    public Map<String, String> getIspUserData() {
        // Null until a hash response has been parsed successfully.
        Map<String, String> userData = null;
        if (hashData != null) {
            userData = new HashMap<String, String>();
            userData.put("product", hashData.getProduct());
            userData.put("user", hashData.getUser());
        }
        return userData;
    }

    /**
     * Obtains the available video qualities.
     *
     * @return A list with available video qualities (returns an empty list if the video doesn't have a video resource
     * with varying qualities).
     */
    public List<Integer> getVideoQualities() {
        // Collections.emptyList() is immutable. Legacy Android always gets the empty list here.
        List<Integer> qualities = Collections.emptyList();
        if (!DeviceUtils.isLegacyAndroid() && getPlaylistVideo().hasMultipleQualities()) {
            qualities = getPlaylistVideo().getQualities();
        }
        return qualities;
    }

    final void toggleMediaControls() {
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
    }

    final Context getContext() {
        return this.context;
    }

    /**
     * Checks whether playback is in progress.
     *
     * @return <code>true</code> if playback is in progress, <code>false</code> otherwise.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Loads the video that corresponds to the given videoId.
     *
     * Optionally starts playback immediately (if the autoPlay option is <code>true</code>).
     */
    public void load(long videoId) {
        this.videoId = videoId;
        resetState();
        releaseMediaPlayer();
        thumbnailPreview.clear();
        thumbnailPreview.refresh();
        showLoading(true);
        // Without autoPlay, the spinner stays until play() fetches the playlist.
        if (autoPlay) {
            Playlist.load(videoId, this.environment, playlistCallback);
        }
    }

    /**
     * Pauses video playback, if playing.
     */
    public void pause() {
        Log.i("WMPlayer", "Player.pause()");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Starts or resumes playback.
     */
    public void play() {
        Log.d("WMPlayer", "play: videoId=" + this.videoId);
        showPlaybackOverlay(false);
        // With a playlist loaded but no media player yet (for example, while the hash is still
        // loading), nothing happens here.
        if (playlist == null) {
            onLoading();
            Playlist.load(this.videoId, this.environment, playlistCallback);
        } else if (mediaPlayer != null) {
            Log.d("WMPlayer", "play: playlist already loaded, starting media player");
            mediaPlayer.start();
        }
    }

    /**
     * Releases resources associated with playback.
     */
    public void release() {
        // Unlike stop(), this keeps the media player and its views; the orientation listener stops
        // until the next attach.
        resetState();
        orientationListener.disable();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Seeks to the specified time position.
     *
     * @param timeMillis the offset in milliseconds from the start, between 0 and the duration of the video.
     */
    public void seekTo(int timeMillis) {
        // Maps playlist time to a child. A boundary time stays in the earlier child because the
        // comparison is strict. With children of 60000 and 90000 ms, a seek to 100000 lands in
        // index 1 with 40000 left. A time past the children's sum stays in the last child.
        if (playlist != null && mediaPlayer != null) {
            if (getPlaylistVideo().hasChildren()) {
                List<Video> playlistVideos = getPlaylistVideo().getChildren();
                int currentIndex = playlistVideos.indexOf(currentVideo);
                int videoIndex = 0;
                int remainingMillis = timeMillis;
                while (videoIndex < playlistVideos.size() - 1
                        && remainingMillis > playlistVideos.get(videoIndex).getCurrentResource().duration) {
                    remainingMillis -= playlistVideos.get(videoIndex).getCurrentResource().duration;
                    videoIndex++;
                }
                if (videoIndex != currentIndex) {
                    // applied by the playback task once the target video starts
                    status.remainingMs = remainingMillis;
                    playVideo(getPlaylistVideo().getChildren().get(videoIndex));
                } else {
                    mediaPlayer.seekTo(remainingMillis);
                }
            } else {
                mediaPlayer.seekTo(timeMillis);
            }
        } else {
            // marks it for restart time later, when ready
            status.remainingMs = timeMillis;
        }
    }

    /**
     * Selects audio tracks when the secondary audio track reception is enabled.
     *
     * @param selectSecondary If <code>true</code>, chooses the secondary audio track; otherwise, chooses the primary
     *                        audio track.
     */
    public void selectSecondaryAudio(boolean selectSecondary) {
        if (mediaPlayer != null && mediaPlayer.hasSecondaryAudio()) {
            List<String> tracksNames = mediaPlayer.getTrackNames();
            // Secondary means the last track name and primary the first.
            String selected = tracksNames.get(selectSecondary ? tracksNames.size() - 1 : 0);
            Log.d("WMPlayer", "available audio tracks: " + tracksNames);
            Log.d("WMPlayer", "selected audio track: " + selected);
            mediaPlayer.selectAudioTrack(selected);
        }
    }

    /**
     * Sets the access token for the currently connected subscriber.
     *
     * @param authorizationToken The authorization token used to sign stream hash. If it contains "=", only the part
     *                           after the last "=" is used.
     */
    public void setAuthenticationToken(String authorizationToken) {
        this.authToken = null;
        if (authorizationToken != null) {
            // Only the text after the last "=" is kept: "GLBID=abc" gives "abc", and "abc" stays
            // "abc". String.split drops trailing empty strings, so "a=b=" gives "b".
            String[] parts = authorizationToken.split("=");
            this.authToken = parts[parts.length - 1];
        }
    }

    /**
     * Sets an event listener for the Player.
     *
     * @param listener The event listener for the Player.
     */
    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Sets the video quality to be played by the Player.
     *
     * @param quality The desired video quality, <b>p</b> (in lines). For available video qualities, see {@link Player#getVideoQualities()}.
     */
    public void setVideoQuality(int quality) {
        // Qualities not in getVideoQualities() are ignored without error, which means every
        // quality on legacy Android.
        if (getVideoQualities().contains(quality)) {
            selectedQuality = quality;
            getPlaylistVideo().setCurrentResourcesByQuality(quality);
            playSelectedResource();
        }
    }

    /**
     * Shows the playing controls, if enabled, for a specified duration.
     *
     * @param milliseconds The duration of display, in milliseconds. Use zero to show indefinitely.
     */
    public void showMediaControls(int milliseconds) {
        // The controls stay hidden while the thumbnail preview is visible.
        if (this.mediaController != null && !thumbnailPreview.isVisible()) {
            mediaController.show(milliseconds);
        }
    }

    /**
     * Shows or hides the playing controls, if enabled.
     *
     * @param visible The <code>true</code> to show the controls indefinitely, <code>false</code> to hide it.
     */
    public void showMediaControls(boolean visible) {
        if (this.mediaController != null) {
            if (visible && !thumbnailPreview.isVisible()) {
                mediaController.show();
            } else {
                mediaController.hide();
            }
        }
    }

    /**
     * Stops playback.
     */
    public void stop() {
        resetState();
        releaseMediaPlayer();
        showPlaybackOverlay(true);
        showMediaControls(false);
    }

    /**
     * Handles the hash request. Any failure ends in handleError, and on success playback starts
     * with the fetched hashes.
     */
    private final class HashCallback extends HttpHelper.HttpCallback {
        private HashCallback() {
        }

        @Override
        public final void onError(Exception exc) {
            Log.e("WMPlayer", "Could not load hash data: " + exc.getMessage(), exc);
            handleError(Error.PLAYBACK_FAILED, exc);
            if (eventListener == null) {
                new DialogHelper(context).showAlert(Error.PLAYBACK_FAILED.message, "OK");
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onSuccess(String text) {
            try {
                // Any status other than 200 is reported as PLAYBACK_FAILED.
                if (statusCode == 200) {
                    Log.d("WMPlayer", text);
                    try {
                        hashData = HashData.fromJson(text);
                    } catch (Exception parseError) {
                        Log.e("WMPlayer", parseError.getMessage(), parseError);
                    }

                    if (hashData != null) {
                        Log.d("WMPlayer", hashData.toString());
                        getPlaylistVideo().setHashes(hashData.getHashes());
                        runPlaybackTask();
                    } else {
                        // The body is read as an error object. If it fails to parse, the outer
                        // catch reports PLAYBACK_FAILED through onError.
                        Error error = Error.PLAYBACK_FAILED;
                        Map<String, Object> errorJson = new ObjectMapper()
                                .readValue(text, Map.class);

                        Log.e("WMPlayer", "No hash returned - unauthorized");

                        // Jackson reads a small JSON integer as Integer, so a 403 sent as a string
                        // does not match. Only codes GB, AUT and DEV map to specific errors.
                        if (Integer.valueOf(403).equals(errorJson.get("http_status_code"))) {
                            String code = (String) (errorJson.get("code"));
                            if ("GB".equals(code)) {
                                error = Error.GEOBLOCKING;
                            } else if ("AUT".equals(code)) {
                                error = Error.AUTHENTICATION_REQUIRED;
                            } else if ("DEV".equals(code)) {
                                error = Error.DEVICE_UNAUTHORIZED;
                            }
                        }
                        handleError(error, null);
                        if (eventListener == null) {
                            new DialogHelper(context).showAlert(error.message, "OK");
                        }
                    }
                } else {
                    // unknown error
                    Log.e("WMPlayer", "Unknown Error");
                    handleError(Error.PLAYBACK_FAILED, null);
                    if (eventListener == null) {
                        new DialogHelper(context).showAlert(Error.PLAYBACK_FAILED.message, "OK");
                    }
                }
            } catch (Exception exc) {
                onError(exc);
            }
        }
    }

    /**
     * doInBackground does nothing. The work runs in onPostExecute on the UI thread, one
     * main-thread turn after execute().
     */
    private final class PlaybackTask extends AsyncTask<Void, Void, Void> {
        private PlaybackTask() {
        }

        @Override
        protected final Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected final void onPostExecute(Void task) {
            try {
                Video video = currentVideo;
                Resource currentResource = currentVideo.getCurrentResource();
                String user = hashData.getUser();
                // Live and on-demand hashes are signed with different stream types.
                String signedHash = video.isLive()
                        ? TokenSigner.generateToken(currentResource.getHash(), TokenSigner.TokenMode.LIVE)
                        : TokenSigner.generateToken(currentResource.getHash(), TokenSigner.TokenMode.ON_DEMAND);
                // query string template: resource's, then video's, then a default one
                String query = (currentResource.queryStringTemplate != null ? currentResource.queryStringTemplate
                        : video.queryStringTemplate != null ? video.queryStringTemplate
                        : video.isLive() ? "h={{hash}}&u={{user}}&a={{openClosed}}&k={{key}}"
                        : currentResource.encrypted ? "h={{hash}}&k={{key}}" : "{{hash}}&k={{key}}")
                        .replaceAll("\\{\\{hash\\}\\}", signedHash).replaceAll("\\{\\{key\\}\\}", "app");
                // Placeholders are filled in this order: hash, key, user, openClosed. The greedy
                // final pattern then removes everything from the first remaining "{{" to the last
                // "}}". For example, with user null, "h=S&u={{user}}&a=A&k=app" becomes
                // "h=S&u=&a=A&k=app".
                String finalQuery = (user != null ? query.replaceAll("\\{\\{user\\}\\}", user) : query)
                        .replaceAll("\\{\\{openClosed\\}\\}", video.subscriberOnly ? "F" : "A")
                        .replaceAll("\\{\\{.*\\}\\}", "");
                String uri;
                // An empty query gives the bare URL, with no trailing "?".
                if (finalQuery.length() == 0) {
                    uri = currentResource.url;
                } else {
                    uri = String.format("%s?%s", currentResource.url, finalQuery);
                }
                Log.i("WMPlayer", "Playing ... " + uri);
                mediaPlayer.setDataSource(uri);
                mediaPlayer.start();
                // The pending seek is applied after start and then cleared; 0 means none is
                // pending.
                if (status.remainingMs > 0) {
                    mediaPlayer.seekTo(status.remainingMs);
                    status.remainingMs = 0;
                }
            } catch (TokenSigner.SignException exception) {
                Log.e("WMPlayer", "Error signing hash: " + exception.getMessage(), exception);
                handleError(Error.PLAYBACK_FAILED, exception);
            } catch (Exception e) {
                Log.e("WMPlayer", "Error loading uri: " + e.getMessage(), e);
                handleError(Error.PLAYBACK_FAILED, e);
            }
        }
    }
}
