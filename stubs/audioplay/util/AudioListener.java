// Stand-in for the local audio-recording module's AudioListener (recorder button callbacks).
package audioplay.util;

public interface AudioListener {
    void wellPrepared();

    void onFinish(float seconds, String filePath);
}
