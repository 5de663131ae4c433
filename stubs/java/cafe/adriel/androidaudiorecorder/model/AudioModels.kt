// Stand-in for AndroidAudioRecorder's settings (library not on Maven Central).
package cafe.adriel.androidaudiorecorder.model

enum class AudioSource { MIC, CAMCORDER }

enum class AudioChannel(val channels: Int) { STEREO(2), MONO(1) }

enum class AudioSampleRate(val hertz: Int) { HZ_48000(48000), HZ_44100(44100), HZ_16000(16000), HZ_8000(8000) }
