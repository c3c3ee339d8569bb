/*
 * Stand-in, for Robolectric runs only: a shadow of android.media.MediaPlayer that adds the playback
 * params which Robolectric's ShadowMediaPlayer lacks. It keeps the params last set (speed 1 at
 * first) and, as Android does, starts playback when a non-zero speed is set. Registered for every
 * run in src/test/resources/robolectric.properties.
 */
package eu.pelravia.momkin.shadows

import android.media.MediaPlayer
import android.media.PlaybackParams
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer

@Implements(MediaPlayer::class)
class ShadowPlaybackMediaPlayer : ShadowMediaPlayer() {
    private var params: PlaybackParams = PlaybackParams().setSpeed(1.0f)

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(playbackParams: PlaybackParams) {
        params = playbackParams
        if (playbackParams.speed != 0.0f) {
            start()
        }
    }
}
