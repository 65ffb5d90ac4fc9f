/*
 * Owns the game's background music loops and short sound effects, loading each screen's set from
 * assets through AndEngine factories and playing them on request. Each init method fills its own
 * fields, and until the matching init has run those fields are null and the play methods that use
 * them do nothing. Music and effects play only when the matching setting, read through GameProfile
 * from the current SQLiteHelper instance, is on. Loops are silenced by dropping their volume to
 * zero while they keep playing, so a later play call only has to restore the volume. A static
 * current instance lets the active set of loops be silenced when another instance takes over or on
 * cleanup.
 */
package org.lorlaza.jewelroad.sound;

import android.content.Context;

import java.io.IOException;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.util.debug.Debug;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;

public class GameSound {
	private static Logger LOG = new Logger(GameSound.class);
	/**
	 * The registered instance, null until the first call to setCurrentInstance; cleanUp silences
	 * whatever is stored here.
	 */
	private static GameSound currentInstance = null;
	private Music startScreenLoop;
	private Music levelMapLoop;
	private Music mainLoop;
	/**
	 * Level given to every loop when it is started or restored.
	 */
	private float mainLoopVolume = 0.1f;
	/**
	 * Level used only by setLowMainLoopVolume; both fields start at 0.1, so as set here the low
	 * and default levels come out the same.
	 */
	private float mainLoopVolumeLow = 0.1f;
	/**
	 * Ten slots per array; slot 0 holds the simple match asset, slots 1 to 3 distinct assets, and
	 * slots 4 to 9 each get their own Sound created from one shared file, so every slot is a
	 * separate object that can be stopped and played on its own.
	 */
	private Sound[] matchSound = new Sound[10];
	private Sound[] match2Sound = new Sound[10];
	private Sound bubbleMatchSound;
	private Sound crystalMatchSound;
	private Sound simpleMatchSound;
	private Sound abilityAppearSound;
	private Sound tileRefillSound;
	private Sound magnetSkillSound;
	private Sound explodeSkillSound;
	private Sound hasteSkillSound;
	private Sound skillStartSound;
    private Sound pageTurnSound;
    private Sound missileSkillSound;
    private Sound concertSkillSound;
    private Sound concertClapSound;
    private Sound noMovesLeftSound;
    private Sound popupFailSound;
    private Sound popupWinSound;
    private Sound buttonClickSound;
    private Sound checkboxClickSound;
    private Sound popupSound;
    private Sound coinDropSound;
    private Sound earthquakeSound;
    private Sound mobDeathSound;
    private Sound ticTacSound;
    /**
     * Kept from the constructor and passed to every factory call, so all loaded Music and Sound
     * objects belong to these managers and this context.
     */
    SoundManager soundManager;
    MusicManager musicManager;	
    Context context;

	/**
	 * Only stores its arguments; nothing is loaded until one of the init methods runs.
	 */
	public GameSound(Context context, SoundManager soundManager, MusicManager musicManager) {
		this.soundManager = soundManager;
		this.musicManager = musicManager;
		this.context = context;
	}

	/**
	 * Registering a different instance first silences the loops of the old one, while registering
	 * the same instance again leaves its music untouched; passing null silences the current
	 * instance and then clears the registration.
	 */
	static public void setCurrentInstance(GameSound instance) {
		if(currentInstance != null && currentInstance != instance) {
			currentInstance.stopAllSounds();
		}
		currentInstance = instance;
	}

	static public GameSound getCurrentInstance() {
		return currentInstance;
	}

    /**
     * Loads the start screen loop at the default volume with looping on, plus the interface
     * effects shared with the other screens. An IOException stops loading at the failing asset:
     * fields assigned before it keep their new objects, later fields keep their previous value,
     * and the error is only logged.
     */
    public void initSoundForStartScreen() {
		try {
			startScreenLoop = MusicFactory.createMusicFromAsset(
                    musicManager, context, "raw/start_screen_loop.ogg");
            startScreenLoop.setVolume(mainLoopVolume);
			startScreenLoop.setLooping(true);
            buttonClickSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/btn_2.ogg");
            checkboxClickSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/checkbox.ogg");
            // The popup effect reuses the simple match asset here and in the other two init
            // methods.
            popupSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_simple.ogg");
		} catch (final IOException e) {
			Debug.e("mGoodMusic Error", e);
		}
	}

    /**
     * Same pattern as the start screen; reloading the click, checkbox and popup effects replaces
     * whatever an earlier init stored in those fields.
     */
    public void initSoundForLevelMapScreen() {
        try {
            levelMapLoop = MusicFactory.createMusicFromAsset(
                    musicManager, context, "raw/level_map_loop.ogg");
            levelMapLoop.setVolume(mainLoopVolume);
            levelMapLoop.setLooping(true);
            popupWinSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/popup_win.ogg");
            buttonClickSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/btn_2.ogg");
            checkboxClickSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/checkbox.ogg");
            popupSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_simple.ogg");
        } catch (final IOException e) {
            Debug.e("mGoodMusic Error", e);
        }
    }

    /**
     * Loads the main theme and every gameplay effect; the theme's volume and looping are applied
     * only at the end of the try block, after all effects have loaded.
     */
    public void initSoundForMainScreen() {
		LOG.i("initSound MainScreen start");
		try {
			mainLoop = MusicFactory.createMusicFromAsset(
                    musicManager, context, "raw/main_theme_loop.ogg");
			matchSound[0] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_simple.ogg");
			matchSound[1] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match2.ogg");
			matchSound[2] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match3.ogg");
			matchSound[3] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match4.ogg");
			matchSound[4] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match5.ogg");
			matchSound[5] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match5.ogg");
			matchSound[6] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match5.ogg");
			matchSound[7] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match5.ogg");
			matchSound[8] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match5.ogg");
			matchSound[9] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match5.ogg");

            match2Sound[0] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_simple.ogg");
            match2Sound[1] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m2.ogg");
            match2Sound[2] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m3.ogg");
            match2Sound[3] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m4.ogg");
            match2Sound[4] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m5.ogg");
            match2Sound[5] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m5.ogg");
            match2Sound[6] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m5.ogg");
            match2Sound[7] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m5.ogg");
            match2Sound[8] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m5.ogg");
            match2Sound[9] = SoundFactory.createSoundFromAsset(soundManager, context, "raw/m5.ogg");

			bubbleMatchSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_bubble.ogg");
			crystalMatchSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_crystal_smooth.ogg");
			simpleMatchSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_simple.ogg");
			abilityAppearSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/ability_appear.ogg");
			tileRefillSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_tiles_fall.ogg");
			magnetSkillSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/skill_magnet.ogg");
			explodeSkillSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/skill_explosion.ogg");
			hasteSkillSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/skill_haste-1.ogg");
			hasteSkillSound.setVolume(100f);
			skillStartSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/skill_mp3cut.ogg");
            pageTurnSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/page_turn.ogg");
            missileSkillSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/skill_arrow_.ogg");
            missileSkillSound.setVolume(50f);
            concertSkillSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/concert.ogg");
            concertClapSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/clapping.ogg");
            concertClapSound.setVolume(0.5f);
            popupFailSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/popup_fail.ogg");
            popupWinSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/popup_win.ogg");
            noMovesLeftSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/no_moves_left-1.ogg");
            buttonClickSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/btn_2.ogg");
            checkboxClickSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/checkbox.ogg");
            popupSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/match_simple.ogg");
            coinDropSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/coin-drop-4.ogg");
            earthquakeSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/earthquake.ogg");
            mobDeathSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/mob_death.ogg");
            ticTacSound = SoundFactory.createSoundFromAsset(soundManager, context, "raw/tictac5_.ogg");

			mainLoop.setVolume(mainLoopVolume);
			mainLoop.setLooping(true);
			LOG.i("initSound MainScreen finish");
		} catch (final IOException e) {
			Debug.e("mGoodMusic Error", e);
		}
	}

    /**
     * Goes through stopAndPlaySound, so it obeys the sound setting and restarts the effect if it
     * is already sounding.
     */
    public void playSimpleMatchSound(int number) {
        stopAndPlaySound(simpleMatchSound);
    }

    public void playBubbleMatchSound(int number) {
        stopAndPlaySound(bubbleMatchSound);
    }

    public void playCrystalMatchSound(int number) {
        stopAndPlaySound(crystalMatchSound);
    }

	/**
	 * If the loop is already running, possibly at zero volume after stopMainLoopSound, only its
	 * volume is restored; otherwise it is started with play(). The volume is set again afterwards
	 * either way, so the loop always ends at mainLoopVolume. Any exception, including one from the
	 * settings lookup, is logged and swallowed.
	 */
	public void playMainLoopSound() {
		try {
		if(mainLoop != null && GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance())) {
			if(mainLoop.isPlaying()) {
				mainLoop.setVolume(mainLoopVolume);
			} else {
				mainLoop.play();
			}
			mainLoop.setVolume(mainLoopVolume);
		}
		} catch(Exception e) {
			LOG.e("something went wrong with music", e);
		}
	}

	/**
	 * Silences by volume instead of pausing, so the loop keeps running and isPlaying stays true,
	 * which is what lets playMainLoopSound bring it back with a volume change alone.
	 */
	public void stopMainLoopSound() {
		try {
		if(mainLoop != null && mainLoop.isPlaying()) {
			mainLoop.setVolume(0f);
		}
		} catch(Exception e) {
			LOG.e("something went wrong with music", e);
		}
	}

    /**
     * Here the volume is restored before the playing check, and a loop that reports playing is
     * also resumed and given its volume once more.
     */
    public void playStartScreenLoopSound() {
        try {
            LOG.i("playStartScreenLoopSound");
            if(startScreenLoop != null && GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance())) {
                startScreenLoop.setVolume(mainLoopVolume);
                if(startScreenLoop.isPlaying()) {
                    startScreenLoop.resume();
                    startScreenLoop.setVolume(mainLoopVolume);
                } else {
                    startScreenLoop.play();
                }
            }
        } catch(Exception e) {
            LOG.e("something went wrong with music", e);
        }
    }

    /**
     * Like stopMainLoopSound, leaves the loop running at zero volume so playStartScreenLoopSound
     * can restore it.
     */
    public void stopStartScreenLoopSound() {
        try {
            LOG.i("stopStartScreenLoopSound");
            if(startScreenLoop != null && startScreenLoop.isPlaying()) {
                startScreenLoop.setVolume(0f);
            }
        } catch(Exception e) {
            LOG.e("something went wrong with music", e);
        }
    }

    /**
     * Same restore-or-start logic as playMainLoopSound, applied to the level map loop.
     */
    public void playLevelMapLoopSound() {
        try {
            LOG.i("playLevelMapLoopSound");
            if(levelMapLoop != null && GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance())) {
                if(levelMapLoop.isPlaying()) {
                    levelMapLoop.setVolume(mainLoopVolume);
                } else {
                    levelMapLoop.play();
                }
                levelMapLoop.setVolume(mainLoopVolume);
            }
        } catch(Exception e) {
            LOG.e("something went wrong with music", e);
        }
    }

	public void playMagnetSkillSound() {
		stopAndPlaySound(magnetSkillSound);
	}

	/**
	 * Shared gate for every effect: a null sound, because its screen's init has not run or its
	 * load failed, or a disabled sound setting means nothing plays. Stopping first makes a
	 * repeated trigger restart the effect rather than starting a second copy on top of the first.
	 * Errors are logged and never reach the caller.
	 */
	private void stopAndPlaySound(Sound soundToPlay) {
		try {
		if(soundToPlay != null && GameProfile.getSettingsPlaySounds(SQLiteHelper.getCurrentInstance())) {
			soundToPlay.stop();
			soundToPlay.play();
		}
		} catch(Exception e) {
			LOG.e("something went wrong with music", e);
		}
	}

	public void playAbilityAppearSound(){
		stopAndPlaySound(abilityAppearSound);
	}

	public void playExplodeSkillSound(){
		stopAndPlaySound(explodeSkillSound);
	}

	public void playHasteSkillSound(){
		stopAndPlaySound(hasteSkillSound);
	}

	public void playStartSkillSound(){ stopAndPlaySound(skillStartSound); }

    public void playButtonClickSound(){ stopAndPlaySound(buttonClickSound); }

    public void playCheckboxClickSound(){ stopAndPlaySound(checkboxClickSound); }

    public void playPopupSound(){ stopAndPlaySound(popupSound); }

    public void playConcertSkillSound(){ stopAndPlaySound(concertSkillSound); }

    public void playConcertClapSound(){ stopAndPlaySound(concertClapSound); }

    public void playMissileSkillSound(){ stopAndPlaySound(missileSkillSound); }

	public void playNoMovesLeftSound(){ stopAndPlaySound(noMovesLeftSound); }

    public void playLevelFailedSound(){ stopAndPlaySound(popupFailSound); }

    public void playLevelCompletedSound(){ stopAndPlaySound(popupWinSound); }

    public void playTurnPageSound() {stopAndPlaySound(pageTurnSound);}

    public void playCoinDropSound() {stopAndPlaySound(coinDropSound);}

    public void playEarthquakeSound() {stopAndPlaySound(earthquakeSound);}

    public void playMobDeathSound() {stopAndPlaySound(mobDeathSound);}

    public void playTicTacSound() {stopAndPlaySound(ticTacSound);}


    /**
     * Restores the theme after setLowMainLoopVolume; unlike playMainLoopSound, neither volume
     * setter checks the music setting or whether the loop is playing.
     */
    public void setDefaultMainLoopVolume() {
		if(mainLoop != null) {
			mainLoop.setVolume(mainLoopVolume);
		}
	}

	public void setLowMainLoopVolume() {
		if(mainLoop != null) {
			mainLoop.setVolume(mainLoopVolumeLow);
		}
	}

	/**
	 * Silences the current instance's loops but leaves it registered, so a later play call on it
	 * can bring the music back.
	 */
	static public void cleanUp() {
		if(currentInstance != null) {
			currentInstance.stopAllSounds();
		}
	}

	/**
	 * Each loop is skipped when missing, released or not playing, and the isReleased check comes
	 * before the others so a released Music is not queried further. Everything sits in one try
	 * block, so if one loop throws, the error is logged and the loops after it are left as they
	 * are.
	 */
	private void stopAllSounds() {
		try {
		LOG.i("GameSound cleanUp - stopping all music");
		if(mainLoop != null && !mainLoop.isReleased() && mainLoop.isPlaying()) {
			mainLoop.setVolume(0f);
		}
		if(startScreenLoop != null && !startScreenLoop.isReleased() && startScreenLoop.isPlaying()) {
			startScreenLoop.setVolume(0f);
		}
        if(levelMapLoop != null && !levelMapLoop.isReleased() && levelMapLoop.isPlaying()) {
            levelMapLoop.setVolume(0f);
        }
		} catch(Exception e) {
			LOG.e("something went wrong with music", e);
		}
	}
}
