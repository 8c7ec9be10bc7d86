// Stand-in for GPUImageMovieWriter of the GPUImage GL renderer fork, which no registry serves.
// It records nothing: the app never starts a recording, it only stops one on pause.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMovieWriter extends GPUImageFilter
{
    public void stopRecording()
    {
    }
}
