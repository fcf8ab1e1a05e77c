/*
 * Drives an ExoPlayer bound to a StyledPlayerView, either on a full-screen activity layout or
 * inside an embedded view, loading one video with an optional SubRip subtitle track. Both init
 * methods build a new player, attach it to the view and then call initGooglePlay_data, which
 * styles the subtitle view and prepares the media item without starting playback. play, pause and
 * releaseVideo act on whichever player was built last. The full-screen mode keeps the subtitle
 * on/off choice in a preference; the embedded mode starts playback on a tap and restarts from the
 * beginning after the video has ended.
 */
package com.renvonor.englishyinbiao.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.common.collect.ImmutableList;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.PrefUtil;

public class GooglePlayVideo {

	private ExoPlayer mPlayer;
	private StyledPlayerView mPlayerView;
	private TextView controlSrt;
	private SubtitleView subtitleView;
	/**
	 * Kept between loads: once a load with a subtitle URL sets it, a later load without one still
	 * attaches this track.
	 */
	private MediaItem.SubtitleConfiguration subtitle;
	private Context context;
	/**
	 * Set when playback reaches STATE_ENDED; after that the tap handler seeks to 0 instead of
	 * calling play.
	 */
	private boolean isRePlay = false;
	private ImageView halfPlayTagIv;
	
	public GooglePlayVideo(Context context){
		this.context = context;
	}
	
	/**
	 * The back button finishes the Context given to the constructor, so that Context has to be an
	 * Activity or the cast throws.
	 */
	public void initGooglePlay_video_full(Activity activity,String videoUrl,String srtUrl,boolean isSubtiteBlack){
		
		View exo_prev = activity.findViewById(R.id.exo_prev);
		View exo_next = activity.findViewById(R.id.exo_next);
		if(exo_prev != null){
			exo_prev.setVisibility(View.INVISIBLE);
		}
		if(exo_next != null){
			exo_next.setVisibility(View.INVISIBLE);
		}
		
		ImageView playBack = activity.findViewById(R.id.play_back);
		if(playBack != null){
			playBack.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					((Activity)context).finish();
				}
			});
		}
		mPlayerView = activity.findViewById(R.id.player_view);
		subtitleView = activity.findViewById(R.id.exo_subtitles);
		controlSrt = activity.findViewById(R.id.play_srt_show_or_close);
		// The toggle appears only when the toggle view, the subtitle view and a subtitle URL all
		// exist; its label and visibility follow the stored preference, and each tap flips both
		// and saves the new value.
		if(controlSrt != null && subtitleView != null && srtUrl != null){
			controlSrt.setVisibility(View.VISIBLE);
			if(PrefUtil.get_IS_SHOW_SRT_GOOGLE_PLAY(context)){
				controlSrt.setText("字幕开");
				subtitleView.setVisibility(View.VISIBLE);
			}else{
				controlSrt.setText("字幕关");
				subtitleView.setVisibility(View.GONE);
			}
			controlSrt.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(PrefUtil.get_IS_SHOW_SRT_GOOGLE_PLAY(context)){
						controlSrt.setText("字幕关");
						subtitleView.setVisibility(View.GONE);
						PrefUtil.save_IS_SHOW_SRT_GOOGLE_PLAY(context, false);
					}else{
						controlSrt.setText("字幕开");
						subtitleView.setVisibility(View.VISIBLE);
						PrefUtil.save_IS_SHOW_SRT_GOOGLE_PLAY(context, true);
					}		
				}
			});
		}
		
		//获取Player
		mPlayer = new ExoPlayer.Builder(context).build();
		//关联playerView
		mPlayerView.setPlayer(mPlayer);
		//添加数据
		initGooglePlay_data(subtitleView,videoUrl,srtUrl,isSubtiteBlack);
	}
	

	/**
	 * Embedded mode always uses the black-text subtitle style and hides the back button.
	 */
	public void initGooglePlay_video_half(View activity,String videoUrl,String srtUrl){
		
		halfPlayTagIv = activity.findViewById(R.id.play_cover_play_iv);
		
		mPlayerView = activity.findViewById(R.id.player_view);
		//获取Player
		SubtitleView srt = activity.findViewById(R.id.exo_subtitles);
		mPlayer = new ExoPlayer.Builder(context).build();
		//关联playerView
		mPlayerView.setPlayer(mPlayer);
		
		mPlayer.addListener(new Player.Listener() {
			@Override
			public void onPlaybackStateChanged(int playbackState) {
				Player.Listener.super.onPlaybackStateChanged(playbackState);
				if(playbackState == Player.STATE_ENDED) {
					if(halfPlayTagIv != null){
						halfPlayTagIv.setVisibility(View.VISIBLE);
					}
					isRePlay = true;
				}
			}
		});
		
		//添加数据
		initGooglePlay_data(srt,videoUrl,srtUrl,true);
		
		ImageView playBack = activity.findViewById(R.id.play_back);
		if(playBack != null){
			playBack.setVisibility(View.INVISIBLE);
		}
		
		// The layout must contain this view or the listener call throws; a tap hides both cover
		// images and starts or restarts playback only when the player is not already playing.
		View content = activity.findViewById(R.id.video_play_content_layout);
		content.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				activity.findViewById(R.id.play_cover_iv).setVisibility(View.GONE);
				if(halfPlayTagIv != null){
					halfPlayTagIv.setVisibility(View.GONE);
				}
				if(mPlayer != null && !mPlayer.isPlaying()){
					if(isRePlay){
						mPlayer.seekTo(0);
					}else{
						mPlayer.play();
					}
				}
			}
		});
		
	}
	
	private void initGooglePlay_data(SubtitleView srt,String videoUrl,String srtUrl,boolean isSubtiteBlack) {
		Uri uri = Uri.parse(videoUrl);
		if(srtUrl != null){
			Uri srtUri = Uri.parse(srtUrl);
			
			// Flagged as default so the track is selected without user action, labelled English
			// and parsed as SubRip.
			subtitle =
	                new MediaItem.SubtitleConfiguration.Builder(srtUri)
	                		.setMimeType(MimeTypes.APPLICATION_SUBRIP)
	                        .setLanguage("en")
	                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
	                        .build();
			
			// Black text with a white outline, or white text with a black outline; both use
			// transparent background and window colors.
			if(isSubtiteBlack){
				CaptionStyleCompat customStyle =
						new CaptionStyleCompat(
								Color.BLACK,
								Color.TRANSPARENT,
								Color.TRANSPARENT,
		                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
		                        Color.WHITE,
		                        /* typeface= */ null);
				
				if(srt != null){
					srt.setStyle(customStyle);
				}
			}else{
				CaptionStyleCompat customStyle =
						new CaptionStyleCompat(
								Color.WHITE,
								Color.TRANSPARENT,
								Color.TRANSPARENT,
		                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
		                        Color.BLACK,
		                        /* typeface= */ null);
				
				if(srt != null){
					srt.setStyle(customStyle);
				}
			}	
		}
		
		
		//定义Uri
		MediaItem.Builder mBuilder = new MediaItem.Builder();
		mBuilder.setUri(uri);
		
		if(subtitle != null){
			mBuilder.setSubtitleConfigurations(ImmutableList.of(subtitle));
		}
		
		MediaItem media=mBuilder.build();
		
		//设置视频路径
		mPlayer.setMediaItem(media);
		//开始缓冲视频
		mPlayer.prepare();
		
	}
	
	public void play(){
		if(mPlayer != null){
			if(!mPlayer.isPlaying()){
				mPlayer.play();
			}
		}
	}
	
	public void pause(){
		if(mPlayer != null){
			if(mPlayer.isPlaying()){
				mPlayer.pause();
			}
		}
	}
	
    /**
     * Stops and then releases the player; any exception is ignored and mPlayer is not cleared.
     */
    public void releaseVideo() {
       try {
		if(mPlayer != null){
			   mPlayer.stop();
			   mPlayer.release();
			  }
	} catch (Exception e) {
	}
    }
}
