// Part of the replacement of the app's backend server (see DuShuServer). Stands in for the remote
// speech recognition service (Baidu ASR) the server handed recordings to: it can't tell words, so
// it reads the recording itself (a WAV file the server stored) and answers a plain description of
// it, or nothing when the file is missing, is no WAV, or holds only silence.
package dushu.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizer {

    /** Loudness (RMS of 16-bit samples) above which a 20 ms frame counts as sound. */
    static final double SOUND_LEVEL = 500;

    private final DuShuServer server;

    public VoiceRecognizer(DuShuServer server) {
        this.server = server;
    }

    /** The pieces of text "recognised" in the recording at this URL of the server: [] for nothing. */
    public List<String> recognize(String url) {
        String prefix = server.url() + Files.PREFIX;
        Files.Stored file = url != null && url.startsWith(prefix) ? server.files.get(url.substring(prefix.length())) : null;
        return file == null ? new ArrayList<>() : recognize(file.bytes);
    }

    /** A RIFF/WAVE file of 16-bit PCM: its length and how much of it holds sound. */
    public List<String> recognize(byte[] wav) {
        List<String> pieces = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !"RIFF".equals(chunkId(wav, 0)) || !"WAVE".equals(chunkId(wav, 8))) {
            return pieces;
        }
        int channels = 0;
        int rate = 0;
        int bits = 0;
        int dataStart = -1;
        int dataLength = 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = chunkId(wav, pos);
            int size = buffer.getInt(pos + 4);
            if (size < 0) {
                break;
            }
            if (id.equals("fmt ") && pos + 24 <= wav.length) {
                channels = buffer.getShort(pos + 10);
                rate = buffer.getInt(pos + 12);
                bits = buffer.getShort(pos + 22);
            } else if (id.equals("data")) {
                dataStart = pos + 8;
                // a recorder that stopped early may leave the size short or too long
                dataLength = Math.min(size, wav.length - dataStart);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        if (dataStart < 0 || channels <= 0 || rate <= 0 || bits != 16) {
            return pieces;
        }
        int frameSamples = Math.max(1, rate / 50) * channels;
        int samples = dataLength / 2;
        int soundFrames = 0;
        for (int first = 0; first < samples; first += frameSamples) {
            int last = Math.min(samples, first + frameSamples);
            double sum = 0;
            for (int i = first; i < last; i++) {
                double sample = buffer.getShort(dataStart + 2 * i);
                sum += sample * sample;
            }
            if (Math.sqrt(sum / (last - first)) > SOUND_LEVEL) {
                soundFrames++;
            }
        }
        if (soundFrames == 0) {
            return pieces;
        }
        double seconds = (double) samples / channels / rate;
        pieces.add(String.format("一段%.1f秒的录音，", seconds));
        pieces.add(String.format("其中约%.1f秒有声音。", soundFrames / 50.0));
        return pieces;
    }

    private static String chunkId(byte[] data, int at) {
        return new String(data, at, 4, StandardCharsets.US_ASCII);
    }
}
