package uk.co.zalnovik.sudokufree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.zalnovik.aifbase.AIFBase;

public class SudokuFreeActivity extends AIFBase {
    private int mViewStackCurrent = 0;
    private int[] mViewStackContents = new int[20];                          // store a LIFO queue of views called

    private SudokuGridView mSudokuView = null;

    private int mAppState = -1;

    private int[] mSavedGameLevels;
    private int[] mSavedGameDifficulties;
    private int[] mSavedTimes;
    private byte[][] mSavedGames;
    private byte mNextSaveSlot;

    @Override
    public int Get_AdContainerID() {
        return R.id.adcontainer;
    }

    protected void processStatsAtEndOfGame(boolean DisplayGameStatusDialog, boolean notbackground)
    {
    }

    @Override
    public int GetDialogBackground()
    {
        return R.drawable.dialog_permissions;
    }

    @Override
    public int GetDialogStyle()
    {
        return R.style.PlaqueTheme;
    }

    /*--------------------------------------------------------------------------
	 purpose: Pass back a custom please wait dialog message color
	--------------------------------------------------------------------------*/
    @Override
    public int Get_ColourForPleaseWait()
    {
        // As an ARGB colour int, -1 is 0xFFFFFFFF, which is opaque white.
        return -0x1;
    }

    @Override
    public boolean ThisAppForcesNonPersonalisedAds() { return false; }

    /*--------------------------------------------------------------------------
	 purpose: Reload the saved boards and the saved game
	 returns: false if the saved game could not be restored
	 notes: only does anything while mAppState is 4 and the grid view exists
	 --------------------------------------------------------------------------*/
    public boolean restoreGame(int restoreMode, int restoreOption)
    {
        // Outside state 4, or before the grid view exists, nothing is read and the call reports
        // success.
        if(mAppState == 4 && mSudokuView != null)
        {
            try
            {
                // saved boards: two header bytes, then level, difficulty, time and board for each of ten slots
                FileInputStream boardsStream = openFileInput("sudoku-savedboards.save");
                if(boardsStream != null)
                {
                    byte[] intBuffer = new byte[4];
                    byte[] headerByte = new byte[1];
                    byte[] slotByte = new byte[1];
                    // The first header byte is read only to move past it, and the second becomes
                    // the next save slot.
                    boardsStream.read(headerByte);
                    boardsStream.read(slotByte);
                    mNextSaveSlot = slotByte[0];
                    // The four saved arrays must already hold at least ten entries, and each board
                    // is filled to the length of its own array.
                    for(int slot = 0; slot < 10; slot++)
                    {
                        boardsStream.read(intBuffer);
                        mSavedGameLevels[slot] = byteArrayToInt(intBuffer);
                        boardsStream.read(intBuffer);
                        mSavedGameDifficulties[slot] = byteArrayToInt(intBuffer);
                        boardsStream.read(intBuffer);
                        mSavedTimes[slot] = byteArrayToInt(intBuffer);
                        boardsStream.read(mSavedGames[slot]);
                    }
                    boardsStream.close();
                }
                FileInputStream gameStream = openFileInput("sudoku-savegame.save");
                if(gameStream != null)
                {
                    // A result of -1 means the save is unusable and is deleted, while 0 returns
                    // false but keeps the file.
                    int result = mSudokuView.RestoreSavedGame(gameStream, restoreMode, restoreOption);
                    if(result == -1)
                    {
                        // unusable save, throw it away
                        deleteFile("sudoku-savegame.save");
                        gameStream.close();
                        return false;
                    }
                    if(result == 0)
                    {
                        gameStream.close();
                        return false;
                    }
                    // Only difficulty 1 to 5 and puzzle 1 to 500 count as a good restore, and any
                    // other value deletes the save.
                    if(mSudokuView.mCurrentDifficulty >= 1 && mSudokuView.mCurrentDifficulty <= 5
                            && mSudokuView.mCurrentPuzzle <= 500 && mSudokuView.mCurrentPuzzle >= 1)
                    {
                        gameStream.close();
                        return true;
                    }
                    // restored difficulty or puzzle out of range
                    deleteFile("sudoku-savegame.save");
                    gameStream.close();
                    return false;
                }
                // This is reached only when openFileInput returns null for the saved game.
                return true;
            }
            catch(FileNotFoundException e)
            {
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Start Helper Methods
    // ---------------------------------------------------------------------------------------------

    private void pushViewStack(int value)
    {
        // Once 20 views are stored, further pushes are silently dropped.
        if(mViewStackCurrent < mViewStackContents.length)
        {
            mViewStackContents[mViewStackCurrent] = value;
            mViewStackCurrent++;
        }
    }

    private int popViewStack()
    {
        // An empty stack returns -1 rather than throwing.
        if(mViewStackCurrent > 0)
        {
            mViewStackCurrent--;
            return mViewStackContents[mViewStackCurrent];
        }
        return -1;
    }

    @Override
    public long GetPKID()
    {
        return 0xffFFffFFL; // 4294967295
    }

    @Override
    public int GetAIFNET_Default_StartPop() {
        return 50;
    }

    @Override
    public int GetAIFNET_Default_Pop() {
        return 50;
    }

    @Override
    public boolean DoPrivacyPolicy() { return true; }

    @Override
    public boolean UsesCloudSave() {
        return false;
    }

    public boolean UsesMultiplayer() {
        return false;
    }

    public String Get_MMTrackingID() {
        return null;
    }

    @Override
    public int getGameSpecificHardcodedPushes(String caller)
    {
        return 0;
    }

    @Override
    public boolean NeedsLicenceCheck()
    {
        return false;
    }

    @Override
    public boolean IsVersionPaid()
    {
        return false;
    }

    @Override
    public boolean IsAmazonVersion()
    {
        return false;
    }

    @Override
    public void PrepareDialogReminder()
    {
    }

    public boolean testLeaveGame(int ResultCode)
    {
        return true;
    }

    @Override
    public boolean isDebugBuild_DoNotUseOutsideOfDefinition()
    {
        return false;
    }

    public class SoundManager
    {
        private SoundPool mSoundPool;
        private AudioManager mAudioManager;
        private Context mContext;
        private int[] mLoadedSFXIDs;
        public boolean mSfxOn;

        public void initSounds(Context theContext, int NumSounds)
        {
            mContext = theContext;
            // At most four sounds can play at the same time from this pool.
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            // Sound positions passed to addSound and the play methods must be below NumSounds, and
            // initSounds must run first.
            mLoadedSFXIDs = new int[NumSounds];
        }

        public void addSound(int soundPosition, int sfxID)
        {
            // The pool loads the sound asynchronously, so playing it straight after this call may
            // be silent.
            mLoadedSFXIDs[soundPosition] = mSoundPool.load(mContext, sfxID, 1);
        }

        public void playSound(int sound)
        {
            if(mSfxOn)
            {
                float volume;

                // The volume is the current music-stream level over its maximum, so 5 of 15 gives
                // 0.333.
                volume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if(sound == 1 || sound == 0)
                { // sounds 0 and 1 play at a third of the volume
                    // For example, 0.333 becomes 0.111 for these two sounds.
                    volume /= 3.0f;
                }

                mSoundPool.play(mLoadedSFXIDs[sound], volume, volume, 1, 0, 1f);
            }
        }

        public void playLoopedSound(int sound)
        {
            if(mSfxOn)
            {
                float volume;

                volume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // A loop count of -1 repeats the sound until the stream is stopped.
                mSoundPool.play(mLoadedSFXIDs[sound], volume, volume, 1, -1, 1f);
            }
        }

        public void increaseVolume()
        {
            // The null check lets this run before initSounds without throwing.
            if(mAudioManager != null)
            {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        }

        public void decreaseVolume()
        {
            if(mAudioManager != null)
            {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        }
    }
}
