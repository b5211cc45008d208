/*
 * Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayer (JieCaoVideoPlayer library; the served
 * versions lack setUp(String, String, String) and getTitle()). Written from the app's calls: a
 * player view showing a thumbnail, a title and a play button; a tap plays the video in a VideoView,
 * another tap pauses or resumes it. releaseAllVideos() stops whatever is playing.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class JCVideoPlayer extends FrameLayout {

    /** The player that started playing last. */
    private static WeakReference<JCVideoPlayer> current;

    private final VideoView videoView;
    private final ImageView thumbImageView;
    private final ImageView startButton;
    private final TextView titleTextView;
    private String url;
    private String title = "";
    private boolean started;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        int match = ViewGroup.LayoutParams.MATCH_PARENT;

        videoView = new VideoView(context);
        videoView.setVisibility(View.GONE);
        addView(videoView, new LayoutParams(match, match, Gravity.CENTER));

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(match, match));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        titleTextView.setPadding(padding, padding, padding, padding);
        titleTextView.setBackgroundColor(0x66000000);
        addView(titleTextView, new LayoutParams(match, wrap, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(wrap, wrap, Gravity.CENTER));

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // A tap anywhere on the view starts, pauses or resumes playback, and there is no progress
        // bar, seeking or fullscreen button, unlike the library's player, which has these
        // controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
    }

    /**
     * Sets the video address, the thumbnail address and the title. Returns false (and changes
     * nothing) when the url is empty or is the one already set.
     */
    public boolean setUp(String url, String thumb, String title) {
        if (TextUtils.isEmpty(url) || url.equals(this.url)) {
            return false;
        }
        release();
        this.url = url;
        this.title = title == null ? "" : title;
        titleTextView.setText(this.title);
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(getContext().getApplicationContext()).load(thumb).into(thumbImageView);
        }
        return true;
    }

    public String getTitle() {
        return title;
    }

    /** Stops the video that is playing, if any, and shows its thumbnail again. */
    public static void releaseAllVideos() {
        JCVideoPlayer player = current == null ? null : current.get();
        if (player != null) {
            player.release();
        }
        current = null;
    }

    private void onTap() {
        if (url == null) {
            return;
        }
        if (!started) {
            releaseAllVideos();
            started = true;
            current = new WeakReference<>(this);
            thumbImageView.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            startButton.setImageResource(android.R.drawable.ic_media_play);
            startButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            startButton.setVisibility(View.GONE);
        }
    }

    private void release() {
        if (started) {
            started = false;
            videoView.stopPlayback();
        }
        videoView.setVisibility(View.GONE);
        thumbImageView.setVisibility(View.VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setVisibility(View.VISIBLE);
    }
}
