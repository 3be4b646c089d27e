/*
 * Keeps one lazily created instance that owns one SoundPool for four short sounds. LoadRes must
 * run first, because the sound IDs stay 0 until then. Every play method uses the same fixed volume
 * on both channels and the same priority, and none of them loops.
 */
package com.alsaza.veclib;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 控制播放声音类
 */
public final class SoundUtils {

	private static SoundUtils soundUtils;

	private SoundPool mSoundPool = null;
	// 已加载的声音ID
	private int mIdSuccess, mIdWarning, mIdQuery, mIdBeep;

	private SoundUtils() {
		// 创建一个最大支持音乐数为100,采用类别为AudioManager.STREAM_MUSIC(音乐回放即媒体音量)，
		// 品质为0；
		mSoundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * The first call builds the instance, and later calls return that same instance with its pool
	 * and loaded IDs.
	 */
	public static SoundUtils getInstance() {
		if (soundUtils == null) {
			soundUtils = new SoundUtils();
		}
		return soundUtils;
	}

	//播放成功音频
	public void playSuccess() {
		/**
		 * 输入参数依次为：声音ID；左声道音量；右声道音量；优先级(0为最低)；
		 * 循环次数(0为不循环，-1为一直循环)；播放速度
		 */
		mSoundPool.play(mIdSuccess, getVolume(), getVolume(), 99, 0, 1);
	}

	//播放警告音频
	public void playWarning(){
		mSoundPool.play(mIdWarning, getVolume(), getVolume(), 99, 0, 1);
	}

	//播放询问音频
	public void playQuery(){
		mSoundPool.play(mIdQuery, getVolume(), getVolume(), 99, 0, 1);
	}

	//播放Beep音频
	public void playBeep(){
		mSoundPool.play(mIdBeep, getVolume(), getVolume(), 99, 0, 1);
	}

	/**
	 * 加载资源文件
	 * @param successRes    成功资源文件ID
	 * @param warningRes    警告资源文件ID
	 * @param queryRes      疑问资源文件ID
	 * @param beepRes       提示资源文件ID
	 */
	public void LoadRes(int successRes,int warningRes,int queryRes,int beepRes){
		// load returns an ID at once, but decoding happens in the background, so playing straight
		// after loading may stay silent.
		mIdSuccess=mSoundPool.load(EasyApplication.getContext(),successRes,1);
		mIdWarning=mSoundPool.load(EasyApplication.getContext(),warningRes,1);
		mIdQuery=mSoundPool.load(EasyApplication.getContext(),queryRes,1);
		mIdBeep=mSoundPool.load(EasyApplication.getContext(),beepRes,1);
	}

	/**
	 * 提供声音音量
	 * @return  0.8F
	 */
	private float getVolume() {
		return 0.8F;
	}

}
