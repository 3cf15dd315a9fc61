/*
 * Toggles external audio recording when the session's audio button is clicked, setting up the
 * recorder on first use and marking the audio widget selected only when the toggle succeeds.
 */
package app.core;

import android.view.View;

import com.ixnevan.corelib.logging.Logging;

class AudioButtonListener implements View.OnClickListener {
   final SessionActivity host;

   AudioButtonListener(SessionActivity host) {
      this.host = host;
   }

   @Override
   public void onClick(View view) {
      AudioManager2 audio = AudioManager2.getInstance();
      AudioManager2.ExternalRecordState state = audio.getExternalRecordState();
      // Any state other than RECORDING, including UNKNOWN, asks for recording to start, and
      // RECORDING asks for it to stop.
      boolean shouldBeRecording = state != AudioManager2.ExternalRecordState.RECORDING;
      //audio recording has not been set up
      if (state == AudioManager2.ExternalRecordState.UNKNOWN) {
         // initialize audio recording
         boolean success = audio.setupAudioRecording();
         if (!success) {
            Logging.error("SessionActivity", "setup audio failed");
         }
      }

      if (!audio.isRecorderValid()) {
         Logging.error("SessionActivity", "on audio button: audio not vaild");
      }

      // The widget follows the requested state only if recordAudio reports success. A failed setup
      // or an invalid recorder is only logged above and does not end this call.
      if (audio.recordAudio(shouldBeRecording)) {
         host.setWidgetSelection(FeatureType.WIDGET_AUDIO, shouldBeRecording);
      }
   }
}
