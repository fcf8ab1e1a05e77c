/*
 * Wraps two Android MediaPlayers: one for a file path or URL, driven by play, pause, seek and
 * source changes, and one for a raw resource, started by playRaw. Progress goes back to the caller
 * through the Handler. A background thread sends the position every 100 ms while the main player
 * plays, and a completion listener sends a complete message. The volatile threadRun flag, set and
 * cleared by the prepare and destroy paths, decides whether that thread keeps looping.
 */
package com.renvonor.englishyinbiao.second;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;

import com.renvonor.zeroenglish.common.Constant;

public class PlayerHandler {
	private Context mContext;
	private Handler myHandler;
	private MediaPlayer mMediaPlayer;
	private MediaPlayer rawMediaPlayer;
	private volatile boolean threadRun;
	private String mFilePath;//多媒体文件的路径
	private boolean looping; 	
	private Thread listenerThread;
	public PlayerHandler(Context context,final Handler mHandler){		
			this.myHandler=mHandler;
			this.mContext = context;	
			mMediaPlayer = new MediaPlayer();
			registerMediaPlayerComplete(mMediaPlayer);
	}
	/**
	 *data source can be a url or file path
	 */
	public void initData(String dsrc,boolean loop){
		// A null source leaves the player untouched. Preparing is synchronous; on failure
		// resetPlay resets the player and retries the same path once, silently giving up if that
		// fails too.
		if (dsrc == null) {
			return;
		}
		mFilePath=dsrc;
		this.looping=loop;
		try {		
			mMediaPlayer.setDataSource(dsrc);		
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(looping);
			threadRun=true;
			startListenerMove();
		} catch (Exception e) {
			resetPlay();
		}
	}
	private void  resetPlay(){
		 try{
		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(mFilePath);
		mMediaPlayer.prepare();			
		mMediaPlayer.setLooping(looping);
		threadRun=true;
		startListenerMove();
		}catch(Exception e){
			
		}
	}
	public String getCurrentPath(){
		return mFilePath==null?"":mFilePath;
	}
	public void initData(int dsrc,boolean loop){	
		destoryRaw();		
		this.looping=loop;
		try {
			rawMediaPlayer = MediaPlayer.create(mContext, dsrc);			
			rawMediaPlayer.setLooping(looping);
			threadRun=true;			
		} catch (Exception e) {
		}
	}
	public void playRaw(){
		try{
		if(rawMediaPlayer!=null&&!rawMediaPlayer.isPlaying()){
			rawMediaPlayer.start();
		}
		}catch(Exception e){
			
		}
	}
	/**
	 * Seeks in both cases but starts playback only when the player is not playing, so a tap during
	 * playback just jumps.
	 */
	public void clickItemPlay(int seek){
		try{
		if (!mMediaPlayer.isPlaying()) {
			mMediaPlayer.seekTo(seek);
			mMediaPlayer.start();
		}else{
			mMediaPlayer.seekTo(seek);
		}
		}catch(Exception e){
			
		}
	}
	public void setLoop(boolean loop){
		this.looping=loop;
		if(mMediaPlayer!=null){
			mMediaPlayer.setLooping(looping);
		 }}
	/**
	 * Replaces the player instead of reusing it. The old one is stopped, reset and released, and a
	 * new one gets the completion listener, looping flag and source before prepare.
	 */
	public void changePlaySource(String dsrc){
		if (dsrc == null) {
			return;
		}
		mFilePath=dsrc;
		try {
			if(mMediaPlayer!=null){
				try{
		threadRun=false;	
		mMediaPlayer.stop();
		mMediaPlayer.reset();		
		mMediaPlayer.release();
		mMediaPlayer=null;
				}catch(Exception e){
					mMediaPlayer=null;
				}
		 }
			mMediaPlayer=new MediaPlayer();
			registerMediaPlayerComplete(mMediaPlayer);
			mMediaPlayer.setDataSource(mFilePath);
			mMediaPlayer.setLooping(looping);
			mMediaPlayer.prepare();
			threadRun=true;
			startListenerMove();
		} catch (Exception e) {
		}
	}
	public void pause(){
		try{
		if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
		mMediaPlayer.pause();
		}
		}catch(Exception e){
			
		}
	}
	public void play(){
		try{
		if(mMediaPlayer!=null&&!mMediaPlayer.isPlaying()){
		mMediaPlayer.start();
		}
		}catch(Exception e){
			
		}
	}	
	
	/**
	 * send message to outer
	 * @param currentP current playback position
	 */
	public void sendCurMediaPositionMessage(int currentP){
		// The int position is boxed into the message's obj, so the receiver reads an Integer under
		// MSG_MEDIA_CUR.
		myHandler.obtainMessage(Constant.MSG_MEDIA_CUR,currentP).sendToTarget();

	}	
	public void sendCompletePlayMessage(){
		myHandler.obtainMessage(Constant.MSG_MEDIA_COMPLETE).sendToTarget();
	}
	public void registerMediaPlayerComplete(MediaPlayer mMediaPlayer2) {
		mMediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				sendCompletePlayMessage();
			}
		});
	}
	/**
	 * 播放时每 100 毫秒发送一次当前位置（消息 201）
	 */
	public void startListenerMove() {
		// changePlaySource clears and then sets threadRun within one call, so an older thread that
		// is still alive keeps looping; this check keeps a second thread from starting.
		if (listenerThread != null && listenerThread.isAlive()) {
			return;
		}
		listenerThread = new Thread() {
			public void run() {
				while (threadRun) {
					try {
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							sendCurMediaPositionMessage(mMediaPlayer.getCurrentPosition());
						}
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
		};
		listenerThread.start();
	}
	public boolean isPlaying(){
		try{
			return mMediaPlayer!=null&&mMediaPlayer.isPlaying();
		}catch(Exception e){
			return false;
		}
	}
	public int getMediaPlayerDuration(){
		try{
			return mMediaPlayer==null?0:mMediaPlayer.getDuration();
		}catch(Exception e){
			return 0;
		}
	}
	/** 以 speed 倍速播放 */
	public void play(float speed){
		try{
			if(mMediaPlayer!=null){
				// A failure to set the speed is ignored and play() still runs, so playback then
				// continues at the previous speed.
				mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
			}
		}catch(Exception e){
		}
		play();
	}
	/**
	 * Seeks first, then applies the speed. The play() inside play(speed) does nothing if the seek
	 * already started playback.
	 */
	public void clickItemPlay(int seek,float speed){
		clickItemPlay(seek);
		play(speed);
	}
	/**
	 * Clearing threadRun ends the position thread after its current sleep. If stop or reset
	 * throws, the catch still releases the player.
	 */
	public void destory(){
		try{
			threadRun=false;	
			if(mMediaPlayer!=null){
			mMediaPlayer.stop();
			mMediaPlayer.reset();		
			mMediaPlayer.release();
			 }
			 mMediaPlayer=null;
			}catch(Exception e){
				mMediaPlayer.release();// stop 在空闲或出错状态会抛出，仍要释放
				mMediaPlayer=null;
			}
	}
	public void destoryRaw(){
		try{
			// threadRun is shared, so tearing down the raw player also ends the main player's
			// position loop.
			threadRun=false;	
			if(rawMediaPlayer!=null){
			rawMediaPlayer.stop();
			rawMediaPlayer.reset();		
			rawMediaPlayer.release();
			 }
			 rawMediaPlayer=null;
			}catch(Exception e){
				rawMediaPlayer=null;
			}
	}
}
