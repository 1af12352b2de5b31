// Stand-in for ijkplayer's listener-holding base player (tv.danmaku.ijk.media.player.AbstractMediaPlayer);
// ijkplayer is served by no registry.
package tv.danmaku.ijk.media.player;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnBufferingUpdateListener onBufferingUpdateListener;
    protected OnSeekCompleteListener onSeekCompleteListener;
    protected OnVideoSizeChangedListener onVideoSizeChangedListener;
    protected OnErrorListener onErrorListener;
    protected OnInfoListener onInfoListener;

    public final void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public final void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public final void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public final void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
