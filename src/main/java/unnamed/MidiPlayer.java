/*
 * Plays MIDI resources named "/<track>.mid" through MMAPI, with one Player at a time. play records
 * the request, stops any current player, realizes and prefetches the new one, sets the loop count
 * and volume, and starts it. Muting stops playback. Unmuting calls resume, which replays the
 * stored track only when its loop count is -1. reset clears the stored track so that a later
 * resume does nothing. The constructor stores itself in a static field, and that object becomes
 * the listener of each new player.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
   private Player player = null;
   private VolumeControl volumeControl = null;
   /**
    * The array is indexed by track number, so only tracks 0 to 6 can play. Any other number throws
    * inside play's try block and is only printed.
    */
   private static String[] mimeTypes = new String[]{"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"};
   private boolean playing = false;
   private static MidiPlayer instance;
   /**
    * MMAPI volume level on its 0 to 100 scale. It is set to 50 and applied at each play.
    */
   private int volume;
   private int loopCount;
   private boolean muted;
   /**
    * -1 means no track. play does nothing for it.
    */
   private int currentTrack;

   public MidiPlayer() {
      instance = this;
      this.volume = 50;
      this.currentTrack = -1;
      this.loopCount = -1;
      this.muted = false;
   }

   public final void stopPlayer() {
      try {
         if(this.player != null)
         {
            // stop moves a started player to prefetched, so the deallocate check also runs after
            // it.
            if(this.player.getState() == Player.STARTED)
            {
               this.player.stop();
            }
            if(this.player.getState() == Player.PREFETCHED)
            {
               this.player.deallocate();
            }
            
            // Exceptions anywhere in this sequence are swallowed.
            this.player.close();
            this.player = null;
            this.playing = false;
         }
      } catch (Exception e) {
         
      }
   }

   public final void play(int track, int loops) {
      this.currentTrack = track;
      this.loopCount = loops;
      // Track and loops are stored before these checks, so a request made while muted can still be
      // replayed by resume after unmuting.
      if(track == -1) {
         ;
      } else if(this.muted) {
         ;
      } else {
         this.stopPlayer();
         
         try 
         {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append("/").append(track).append(".mid").toString()), mimeTypes[track]);
            // Both steps bring the player to prefetched before start.
            if(this.player.getState() == Player.UNREALIZED)
            {
               this.player.realize();
            }
            if(this.player.getState() == Player.REALIZED)
            {
               this.player.prefetch();
            }
            //Add Player Listener
            this.player.addPlayerListener(instance);
            //Set Loop Count
            this.player.setLoopCount(loops);
            this.volumeControl = null;
            // If the player offers no VolumeControl, setLevel throws and the catch below runs. The
            // player is then not started, and playing stays false.
            this.volumeControl =(VolumeControl) this.player.getControl("VolumeControl");
            this.volumeControl.setLevel(volume);
            this.player.start();
            this.playing = true;
         }
        
         catch (Exception e) {
            System.out.println(new StringBuffer().append("sound:").append(e.toString()).toString());
         }

      }
   }

   /**
    * Player events are ignored, so playing stays true after a one-shot track ends.
    */
   public final void playerUpdate(Player source, String event, Object eventData) {
   }

   public final boolean isPlaying() {
      return this.playing;
   }

   public final void setMuted(boolean mute) {
      this.muted = mute;
      if(this.muted) {
         this.stopPlayer();
      } else {
         this.resume();
      }
   }

   public final boolean isMuted() {
      return this.muted;
   }

   public final void reset() {
      this.currentTrack = -1;
      this.loopCount = -1;
      this.stopPlayer();
   }

   public final void resume() {
      // Only tracks started with loops -1 are restarted. After reset, currentTrack is -1, so play
      // returns without playing.
      if(this.loopCount == -1) {
         this.play(this.currentTrack, this.loopCount);
      } else {
         ;
      }

   }
}
