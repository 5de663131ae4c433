// Stand-in for AndroidAudioRecorder (library not on Maven Central): opens the recorder screen
// for a result, with the settings given.
package cafe.adriel.androidaudiorecorder;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AndroidAudioRecorder {
    private final Fragment fragment;
    private String filePath;
    private int color;
    private int requestCode;
    private AudioChannel channel = AudioChannel.STEREO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_44100;
    private boolean autoStart;

    private AndroidAudioRecorder(Fragment fragment) {
        this.fragment = fragment;
    }

    public static AndroidAudioRecorder with(Fragment fragment) {
        return new AndroidAudioRecorder(fragment);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * The source is ignored in this stub; the real library hands it to the recorder screen to
     * choose the microphone.
     */
    public AndroidAudioRecorder setSource(AudioSource source) {
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    /**
     * Ignored here; in the real library this keeps the screen on while recording.
     */
    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        return this;
    }

    public void recordFromFragment() {
        Intent intent = new Intent(fragment.requireContext(), AudioRecorderActivity.class)
                .putExtra("filePath", filePath)
                .putExtra("color", color)
                .putExtra("channels", channel.getChannels())
                .putExtra("sampleRate", sampleRate.getHertz())
                .putExtra("autoStart", autoStart);
        fragment.startActivityForResult(intent, requestCode);
    }
}
