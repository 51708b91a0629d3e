/*
 * Records microphone PCM to a WAV file through a fixed call order: construct, setOutputFile,
 * prepare, start, stop, then release. State moves from INITIALIZING to READY to RECORDING to
 * STOPPED; a call made out of order logs and sets ERROR, and no method leaves ERROR. A reader
 * thread appends AudioRecord chunks after a 44-byte header whose two size fields start at zero,
 * and stop() waits for that thread before filling them in from the byte count it kept.
 */
package org.cyberel.sing.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records PCM from AudioRecord into a WAV file. prepare() writes the header, start() reads the
 * microphone on a thread of its own, stop() writes the RIFF and data sizes into the header.
 * Only uncompressed recording is made; asking for a compressed one leaves the recorder in ERROR.
 * No method throws: a failure is logged and puts the recorder in ERROR.
 */
public class SmsAudioRecorder {

	private static final String TAG = "SING_ME_SOMETHING";
	private static final int HEADER_SIZE = 44;

	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	private final int mSampleRate;
	private final short mChannels;
	private final short mBitsPerSample;
	private AudioRecord mAudioRecord;
	private byte[] mBuffer;
	private String mFilePath;
	private RandomAccessFile mWaveFile;
	private Thread mReader;
	private volatile boolean mReading;
	private int mPayloadSize;
	private State mState;

	public SmsAudioRecorder(boolean uncompressed, int audioSource, int sampleRate, int channelConfig, int audioFormat) {
		mSampleRate = sampleRate;
		// Any channel setting other than stereo counts as one channel, and any encoding other than
		// 8-bit PCM as 16 bits; these values are used only in the header.
		mChannels = (short) (channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
		mBitsPerSample = (short) (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
		// ERROR stays in place until AudioRecord reports itself initialized, so each early return
		// below leaves the recorder unusable.
		mState = State.ERROR;
		if (!uncompressed) {
			Log.e(TAG, "SmsAudioRecorder records uncompressed WAV only");
			return;
		}
		try {
			int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			if (bufferSize <= 0) {
				Log.e(TAG, "SmsAudioRecorder: sample rate " + sampleRate + " not supported");
				return;
			}
			mBuffer = new byte[bufferSize];
			// AudioRecord gets twice the minimum buffer, while each read fills only mBuffer, one
			// minimum-size chunk.
			mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize * 2);
			if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				mState = State.INITIALIZING;
			}
		} catch (RuntimeException exception) {
			Log.e(TAG, "SmsAudioRecorder: " + exception.getMessage(), exception);
		}
	}

	public State getState() {
		return mState;
	}

	public void setOutputFile(String filePath) {
		if (mState == State.INITIALIZING) {
			mFilePath = filePath;
		}
	}

	public void prepare() {
		if (mState != State.INITIALIZING || mFilePath == null) {
			Log.e(TAG, "SmsAudioRecorder prepare() called in state " + mState);
			mState = State.ERROR;
			return;
		}
		try {
			mWaveFile = new RandomAccessFile(mFilePath, "rw");
			// Truncating removes any older, longer file at the same path, so no old bytes follow
			// the new data.
			mWaveFile.setLength(0);
			writeHeader();
			mPayloadSize = 0;
			mState = State.READY;
		} catch (IOException exception) {
			Log.e(TAG, "SmsAudioRecorder prepare() " + exception.getMessage(), exception);
			mState = State.ERROR;
		}
	}

	public void start() {
		if (mState != State.READY) {
			Log.e(TAG, "SmsAudioRecorder start() called in state " + mState);
			mState = State.ERROR;
			return;
		}
		mAudioRecord.startRecording();
		// The flag is set before the thread starts, so the loop cannot find it false and exit at
		// once.
		mReading = true;
		mReader = new Thread(new Runnable() {
			@Override
			public void run() {
				readAudio();
			}
		}, "SmsAudioRecorder");
		mReader.start();
		mState = State.RECORDING;
	}

	private void readAudio() {
		while (mReading) {
			int read = mAudioRecord.read(mBuffer, 0, mBuffer.length);
			// Zero or a negative error code writes nothing, and the read is tried again until
			// stop() clears mReading.
			if (read <= 0) {
				continue;
			}
			try {
				mWaveFile.write(mBuffer, 0, read);
				// Only the reader thread updates this count; stop() reads it after join(), which
				// makes the final value visible.
				mPayloadSize += read;
			} catch (IOException exception) {
				Log.e(TAG, "SmsAudioRecorder write " + exception.getMessage(), exception);
				// A write failure ends the loop but leaves the state RECORDING, so stop() still
				// patches the header with the bytes written so far.
				mReading = false;
			}
		}
	}

	public void stop() {
		if (mState != State.RECORDING) {
			Log.e(TAG, "SmsAudioRecorder stop() called in state " + mState);
			mState = State.ERROR;
			return;
		}
		mReading = false;
		try {
			// Waiting for the reader keeps it from writing after the seeks below move the file
			// pointer into the header.
			mReader.join();
			mAudioRecord.stop();
			mWaveFile.seek(4);
			// RandomAccessFile writes big-endian and WAV fields are little-endian, hence
			// reverseBytes; the RIFF size is the file length minus 8, so a 132300-byte payload
			// gives 36 + 132300 = 132336.
			mWaveFile.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + mPayloadSize));
			mWaveFile.seek(40);
			// Offset 40 is the data chunk's size field, the header's last four bytes.
			mWaveFile.writeInt(Integer.reverseBytes(mPayloadSize));
			mWaveFile.close();
			mState = State.STOPPED;
		} catch (IOException | InterruptedException exception) {
			Log.e(TAG, "SmsAudioRecorder stop() " + exception.getMessage(), exception);
			mState = State.ERROR;
		}
	}

	public void release() {
		// A recording in progress is finished by stop(), which also closes the file; in any other
		// state, an open file is closed here.
		if (mState == State.RECORDING) {
			stop();
		} else if (mWaveFile != null) {
			try {
				mWaveFile.close();
			} catch (IOException exception) {
				Log.e(TAG, "SmsAudioRecorder release() " + exception.getMessage(), exception);
			}
		}
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	private void writeHeader() throws IOException {
		// Bytes per second: 22050 Hz, one channel and 16 bits give 22050 * 1 * 16 / 8 = 44100.
		int byteRate = mSampleRate * mChannels * mBitsPerSample / 8;
		mWaveFile.writeBytes("RIFF");
		// RIFF size placeholder, filled by stop() at offset 4.
		mWaveFile.writeInt(0);
		mWaveFile.writeBytes("WAVE");
		mWaveFile.writeBytes("fmt ");
		// A fmt chunk size of 16 with format 1 describes plain PCM.
		mWaveFile.writeInt(Integer.reverseBytes(16));
		mWaveFile.writeShort(Short.reverseBytes((short) 1));
		mWaveFile.writeShort(Short.reverseBytes(mChannels));
		mWaveFile.writeInt(Integer.reverseBytes(mSampleRate));
		mWaveFile.writeInt(Integer.reverseBytes(byteRate));
		// Block align is the bytes in one sample frame, 2 for 16-bit mono.
		mWaveFile.writeShort(Short.reverseBytes((short) (mChannels * mBitsPerSample / 8)));
		mWaveFile.writeShort(Short.reverseBytes(mBitsPerSample));
		mWaveFile.writeBytes("data");
		// Data size placeholder at offset 40, which ends the header at byte 44.
		mWaveFile.writeInt(0);
	}
}
