/*
 * Shows two sounds of a pair side by side, each with play, record and play-recording buttons, a
 * tip text, a technique link and a tip image. All of their clicks go through one onClick. The
 * constructor derives every file path from the pair folder, then initView binds the views and
 * starts a background thread that reads both tip texts and the images and posts message 100.
 * Handling that message creates the shared player and fills the tip views, and onClick does
 * nothing until the player exists. releaseZiyuan drops a pending load message, frees the player if
 * it was created and clears the bitmap fields.
 */
package com.renvonor.englishyinbiao.duibi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.englishyinbiao.common.MyScaleImageView;
import com.renvonor.englishyinbiao.common.RecordDialog;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;

import java.io.File;

public class ViewDuibiYin implements View.OnClickListener {

	private Context mContext;
	private View rootView;

	private PlayerHandler mPlayerHandler;

	private ImageView playIv;

	private ImageView recordIv;

	private ImageView playRecordIv;

	private MyScaleImageView tipImageView;

	private TextView tipTextView;

	private String yinbiao_show;

	private String yinbiao;

	private TextView yinbiaoTv;

	private Bitmap tipBitmap;

	private String tipText;
	private boolean isJiami;

	private MyScaleImageView tipImageView_single;
	private Bitmap tipBitmap_single;
	private String yinbiao_show02;
	private String yinbiao02;

	private TextView yinbiaoTv02;

	private ImageView playIv02;

	private ImageView recordIv02;

	private ImageView playRecordIv02;

	private MyScaleImageView tipImageView02;

	private TextView tipTextView02;

	private Bitmap tipBitmap02;

	private String tipText02;

	private String jiqiao02;

	private RelativeLayout singlePicLayout;

	private TextView jiqiaoTv01;
	private TextView jiqiaoTv02;
	private String jiqiao01;

	/**
	 * Paths for the first sound, all inside the folder named yinbiao + "_" + yinbiao02. The 02
	 * fields below mirror them for the second sound.
	 */
	String pathYin;
	String pathYinRecord;
	String pathYinTipText;
	String pathYinTipImage;

	String pathYin02;
	String pathYinRecord02;
	String pathYinTipText02;
	String pathYinTipImage02;
	/**
	 * Combined picture for both sounds, named after the pair itself: for example, "x_y.png" inside
	 * folder "x_y".
	 */
	String pathYinTipImage_single;

	/**
	 * Message 100 means the tips have loaded. The player is created only at this point, so
	 * onClick ignores taps that arrive before loading finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// tip texts and images finished loading
			if (msg.what == 100) {
				// The player is given myHandler, whose handleMessage does nothing with any
				// message, and is initialised with pathYin.
				mPlayerHandler = new PlayerHandler(mContext, myHandler);

				mPlayerHandler.initData(pathYin, false);

				tipTextView.setText(tipText);
				tipTextView02.setText(tipText02);
				// A decoded combined picture replaces both separate images. Otherwise the separate
				// bitmaps are shown, and they are null when BitmapFactory could not decode their
				// files.
				if (tipBitmap_single != null) {
					tipImageView_single.setImageBitmap(tipBitmap_single);
					tipImageView.setVisibility(View.GONE);
					tipImageView02.setVisibility(View.GONE);
					singlePicLayout.setVisibility(View.VISIBLE);
				} else {
					singlePicLayout.setVisibility(View.GONE);
					tipImageView.setImageBitmap(tipBitmap);
					tipImageView02.setImageBitmap(tipBitmap02);
				}
			}
		};
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	public ViewDuibiYin(Context context, String yinbiao_show,
			String yinbiao, String yinbiao_show02, String yinbiao02,
			boolean isJiami) {
		this.mContext = context;

		rootView = LayoutInflater.from(context).inflate(R.layout.view_duibi_yin, null);
		this.yinbiao_show = yinbiao_show;
		this.yinbiao = yinbiao;
		this.isJiami = isJiami;
		this.yinbiao_show02 = yinbiao_show02;
		this.yinbiao02 = yinbiao02;
		String yinbiaoPair = this.yinbiao + "_" + this.yinbiao02;
		pathYin = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoPair + "/"
				+ this.yinbiao + ".mp3";
		pathYinRecord = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoPair
				+ "/" + this.yinbiao + "_record.amr";
		// isJiami picks the tip text name: true gives "_" + yinbiao + ".txt", false gives "__" +
		// yinbiao + ".txt". The loader receives the same flag.
		if (this.isJiami) {
			pathYinTipText = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
					+ yinbiaoPair + "/_" + this.yinbiao + ".txt";
		} else {
			pathYinTipText = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
					+ yinbiaoPair + "/__" + this.yinbiao + ".txt";
		}
		pathYinTipImage = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoPair
				+ "/" + this.yinbiao + ".png";

		pathYin02 = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoPair + "/"
				+ this.yinbiao02 + ".mp3";
		pathYinRecord02 = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoPair
				+ "/" + this.yinbiao02 + "_record.amr";
		if (this.isJiami) {
			pathYinTipText02 = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
					+ yinbiaoPair + "/_" + this.yinbiao02 + ".txt";
		} else {
			pathYinTipText02 = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
					+ yinbiaoPair + "/__" + this.yinbiao02 + ".txt";
		}
		pathYinTipImage02 = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
				+ yinbiaoPair + "/" + this.yinbiao02 + ".png";
		pathYinTipImage_single = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
				+ yinbiaoPair + "/" + yinbiaoPair + ".png";
		// initView reads the path fields and shows yinbiao_show, so every assignment above must
		// come before this call.
		initView();
	}

	public View getView() {
		return rootView;

	}

	private void initView() {


		yinbiaoTv = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tv);
		playIv = (ImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_play);
		recordIv = (ImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_record);

		playRecordIv = (ImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_play_record);

		tipTextView = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tip_tv);
		tipImageView = (MyScaleImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tip_iv);

		yinbiaoTv02 = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tv02);
		playIv02 = (ImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_play02);
		recordIv02 = (ImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_record02);

		playRecordIv02 = (ImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_play_record02);

		tipTextView02 = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tip_tv02);
		tipImageView02 = (MyScaleImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tip_iv02);

		tipImageView_single = (MyScaleImageView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tip_single_pic);
		singlePicLayout = (RelativeLayout) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_tip_single_pic_layout);
		jiqiaoTv01 = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_jiqiao_tipbtn);
		jiqiaoTv02 = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_yin_jiqiao_tipbtn02);
		// Both technique links show the same underlined label, produced through Html.fromHtml.
		jiqiaoTv01.setText(Html.fromHtml("<u>发音技巧</u>"));
		jiqiaoTv02.setText(Html.fromHtml("<u>发音技巧</u>"));

		jiqiaoTv01.setOnClickListener(this);
		jiqiaoTv02.setOnClickListener(this);

		playIv.setOnClickListener(this);
		recordIv.setOnClickListener(this);
		playRecordIv.setOnClickListener(this);

		yinbiaoTv.setText("[" + yinbiao_show + "]");
		// Each play-back icon starts active or grey depending on whether a recording file already
		// exists when the view is built.
		if (new File(pathYinRecord).exists()) {
			playRecordIv
					.setImageResource(R.drawable.btn_play_record_kong_listitem_selector);
		} else {
			playRecordIv
					.setImageResource(R.drawable.ic_play_record_kong_listitem_grey);
		}

		playIv02.setOnClickListener(this);
		recordIv02.setOnClickListener(this);
		playRecordIv02.setOnClickListener(this);

		yinbiaoTv02.setText("[" + yinbiao_show02 + "]");
		if (new File(pathYinRecord02).exists()) {
			playRecordIv02
					.setImageResource(R.drawable.btn_play_record_kong_listitem_selector);
		} else {
			playRecordIv02
					.setImageResource(R.drawable.ic_play_record_kong_listitem_grey);
		}

		new Thread(new Runnable() {
			public void run() {
				String allText = CommonUtil.loadTextFromFile_tow_line(
						pathYinTipText, mContext, isJiami);
				String allText02 = CommonUtil.loadTextFromFile_tow_line(
						pathYinTipText02, mContext, isJiami);
				// tip text and pronunciation technique are separated by "9999"
				int index = allText.indexOf("9999");
				int index02 = allText02.indexOf("9999");
				// The text before the marker becomes the tip and the text after its four
				// characters becomes the technique: for example, "AB9999CD" gives index 2, tip
				// "AB" and technique "CD". Without the marker, both fields get the whole text.
				if (index != -1) {
					tipText = allText.substring(0, index);
					jiqiao01 = allText.substring(index + 4);

				} else {
					tipText = allText;
					jiqiao01 = allText;
				}
				if (index02 != -1) {
					tipText02 = allText02.substring(0, index02);
					jiqiao02 = allText02.substring(index02 + 4);
				} else {
					tipText02 = allText02;
					jiqiao02 = allText02;
				}
				// The combined picture takes priority. If its file exists, the two separate images
				// are never decoded and their fields stay null.
				if (new File(pathYinTipImage_single).exists()) {
					tipBitmap_single = BitmapFactory
							.decodeFile(pathYinTipImage_single);
				} else {
					tipBitmap = BitmapFactory.decodeFile(pathYinTipImage);
					tipBitmap02 = BitmapFactory.decodeFile(pathYinTipImage02);
				}
				// Sent only after every field above is written, so the handler on the main thread
				// reads finished values.
				mHandler.sendEmptyMessage(100);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (mPlayerHandler == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.view_yinbiao_detail_yin_play:
			// Play buttons check the file on each tap and then switch the single shared player to
			// that source before starting. Both sounds and both recordings therefore play through
			// one player.
			if (!new File(pathYin).exists()) {
				Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
			} else {
				mPlayerHandler.changePlaySource(pathYin);
				sendPlayerMessage();
			}
			break;
		case R.id.view_yinbiao_detail_yin_play_record:
			if (new File(pathYinRecord).exists()) {
				mPlayerHandler.changePlaySource(pathYinRecord);
				sendPlayerMessage();
			} else {
				Toast.makeText(mContext, "请先录音", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.view_yinbiao_detail_yin_record:
			// The dialog records to this sound's recording path. On confirm, the play-back icon is
			// switched to its active image, and the play-back tap still checks that the file
			// exists.
			new RecordDialog(mContext, pathYinRecord) {
				@Override
				public void positiveDo(Dialog dialog) {
					playRecordIv
							.setImageResource(R.drawable.btn_play_record_selector);
				}
			}.showRecordingDialog();
			break;
		case R.id.view_yinbiao_detail_yin_play02:
			if (!new File(pathYin02).exists()) {
				Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
			} else {
				mPlayerHandler.changePlaySource(pathYin02);
				sendPlayerMessage();
			}
			break;
		case R.id.view_yinbiao_detail_yin_play_record02:
			if (new File(pathYinRecord02).exists()) {
				mPlayerHandler.changePlaySource(pathYinRecord02);
				sendPlayerMessage();
			} else {
				Toast.makeText(mContext, "请先录音", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.view_yinbiao_detail_yin_record02:
			new RecordDialog(mContext, pathYinRecord02) {
				@Override
				public void positiveDo(Dialog dialog) {
					playRecordIv02
							.setImageResource(R.drawable.btn_play_record_selector);
				}
			}.showRecordingDialog();
			break;
		case R.id.view_yinbiao_detail_yin_shweitu_tipbtn:
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {

				}
			}.showTipSheweituImageDialog();
			break;
		case R.id.view_yinbiao_detail_yin_shweitu_tipbtn02:
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {

				}
			}.showTipSheweituImageDialog();
			break;
		// Technique dialogs show the text after the marker that was parsed on the loader thread,
		// or the whole tip file when no marker was found.
		case R.id.view_yinbiao_detail_yin_jiqiao_tipbtn:
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {

				}
			}.showTipDialog(jiqiao01, "确定");
			break;
		case R.id.view_yinbiao_detail_yin_jiqiao_tipbtn02:
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {

				}
			}.showTipDialog(jiqiao02, "确定");
			break;
		default:
			break;
		}
	}

	/**
	 * Both of these forwarding methods call the player directly, so they need message 100 to have
	 * been handled already.
	 */
	public void sendPauseMessage() {
		mPlayerHandler.pause();
	}

	public void sendPlayerMessage() {
		mPlayerHandler.play();
	}

	public void releaseZiyuan() {
		// Removing message 100 keeps a queued load result from creating a player after release.
		// The null check covers a release that happens before loading finished.
		mHandler.removeMessages(100);
		if (mPlayerHandler != null) {
			mPlayerHandler.destory();
			mPlayerHandler.destoryRaw();
		}
		// Clears only this object's references; the image views keep whatever bitmap was set on
		// them.
		tipBitmap_single = null;
		tipBitmap = null;
		tipBitmap02 = null;
	}
}
