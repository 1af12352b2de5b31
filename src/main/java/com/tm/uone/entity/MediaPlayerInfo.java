package com.tm.uone.entity;

import java.util.List;

/**
 * The state of one video in the player: the player kind (0 Android, 1 ijk), its state, the page and
 * media URLs, the part and clarity playing (-1 part: read the saved one; clarity 4: the plain URL list)
 * and the position saved for the page.
 */
public class MediaPlayerInfo {
    private int state;
    private boolean playing;
    private int playerType;
    private int videoViewType;
    private long duration;
    private long lastPlayPosition;
    private int bufferedPosition;
    private int currentPart = -1;
    private int currentPoint;
    private String mediaUrl;
    private String webUrl;
    private String title;
    private boolean webUrlChanged;
    private VideoUrlGroup videoUrlGroup;
    private int currentClarityTag = 4;
    private boolean useHijack;
    private boolean useOriginView;
    private boolean surfacePrepared;
    private boolean releaseOnBackground;
    private boolean releaseOnResetOption;
    private boolean shortVideoData;
    private boolean live;
    private int videoWidth;
    private int videoHeight;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getVideoViewType() {
        return videoViewType;
    }

    public void setVideoViewType(int videoViewType) {
        this.videoViewType = videoViewType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastPlayPosition() {
        return lastPlayPosition;
    }

    public void setLastPlayPosition(long lastPlayPosition) {
        this.lastPlayPosition = lastPlayPosition;
    }

    public int getBufferedPosition() {
        return bufferedPosition;
    }

    public void setBufferedPosition(int bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isWebUrlChanged() {
        return webUrlChanged;
    }

    public void setWebUrlChanged(boolean webUrlChanged) {
        this.webUrlChanged = webUrlChanged;
    }

    public VideoUrlGroup getVideoUrlGroup() {
        return videoUrlGroup;
    }

    public void setVideoUrlGroup(VideoUrlGroup videoUrlGroup) {
        this.videoUrlGroup = videoUrlGroup;
    }

    public int getCurrentClarityTag() {
        return currentClarityTag;
    }

    public void setCurrentClarityTag(int currentClarityTag) {
        this.currentClarityTag = currentClarityTag;
    }

    public boolean isUseHijack() {
        return useHijack;
    }

    public void setUseHijack(boolean useHijack) {
        this.useHijack = useHijack;
    }

    public boolean isUseOriginView() {
        return useOriginView;
    }

    public void setUseOriginView(boolean useOriginView) {
        this.useOriginView = useOriginView;
    }

    public boolean isSurfacePrepared() {
        return surfacePrepared;
    }

    public void setSurfacePrepared(boolean surfacePrepared) {
        this.surfacePrepared = surfacePrepared;
    }

    public boolean isReleaseOnBackground() {
        return releaseOnBackground;
    }

    public void setReleaseOnBackground(boolean releaseOnBackground) {
        this.releaseOnBackground = releaseOnBackground;
    }

    public boolean isReleaseOnResetOption() {
        return releaseOnResetOption;
    }

    public void setReleaseOnResetOption(boolean releaseOnResetOption) {
        this.releaseOnResetOption = releaseOnResetOption;
    }

    public boolean isShortVideoData() {
        return shortVideoData;
    }

    public void setShortVideoData(boolean shortVideoData) {
        this.shortVideoData = shortVideoData;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public MediaPlayerInfo() {
    }

    public MediaPlayerInfo(int playerType) {
        this.playerType = playerType;
    }

    /**
     * The URLs of the current clarity, one per part.
     */
    public List<String> getUrlList() {
        return videoUrlGroup == null ? null : videoUrlGroup.getCurrentClarityUrlList(currentClarityTag);
    }
}
