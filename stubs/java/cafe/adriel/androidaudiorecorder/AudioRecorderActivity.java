// Stand-in for AndroidAudioRecorder's recorder screen (library not on Maven Central). A microphone
// is a device, so this is a plain recorder: Record starts the clock, Done writes a WAV file of the
// recorded length (silence) to the path given and returns RESULT_OK.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecorderActivity extends Activity {
    private long startedAt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getIntent().getIntExtra("color", 0xFFFFFFFF));
        Button record = new Button(this);
        record.setText("Record");
        // Pressing Record again restarts the clock, so only the time since the last press counts;
        // the real recorder screen switches between recording and pause instead.
        record.setOnClickListener(v -> startedAt = SystemClock.elapsedRealtime());
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishRecording());
        layout.addView(record);
        layout.addView(done);
        setContentView(layout);
        if (getIntent().getBooleanExtra("autoStart", false)) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    private void finishRecording() {
        if (startedAt < 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int rate = getIntent().getIntExtra("sampleRate", 44100);
        int channels = getIntent().getIntExtra("channels", 1);
        long millis = Math.max(1, SystemClock.elapsedRealtime() - startedAt);
        int dataSize = (int) (rate * channels * 2 * millis / 1000);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("filePath"))) {
            out.write(header.array());
            out.write(new byte[dataSize]);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
