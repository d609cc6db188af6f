/*
 * Runs the game's top-level flow on a 240×320 canvas. A stack of integer states decides what
 * updateFrame advances and what drawContent paints each frame, and onStateChange reacts to each
 * transition by queuing numbered loading events. updateFrame drains that circular queue within a
 * time budget through loadEvent, and getLoadProgress turns the drained share into the value that
 * both the progress bar and the state checks read, with -4096 meaning nothing is pending. Options,
 * avatar bytes, bonuses, achievements, slots and unlocks are written by writeState and read back
 * by readState in one fixed field order. Sprite assets are registered in spriteSets under numeric
 * ids as screens open and removed when they close.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The constructor stores the live object in the static instance field, and setAchievement and
 * getDifficultyCode reach this object through that field rather than through this.
 */
public final class GameScreen extends MenuScreen2 {

	// region Fields
	public static boolean quitRequested = false;

	/**
	 * The constructor sets all three sensor options to true when the device reports a sensor API
	 * version. readState overwrites them, and writeState saves them, only while hasSensor is true.
	 */
	public static boolean sensorTilt = false;
	public static boolean sensorShake = false;
	public static boolean sensorTouch = false;
	public static boolean hasSensor = false;

	/**
	 * Menu id to enter once the top state becomes 5, or -1 for none. updateFrame applies and
	 * clears it, and drawContent paints nothing while it is set in state 5, so the intermediate
	 * menu never shows.
	 */
	private int pendingScreen = -1;

    /**
     * When AvatarEditor is in text mode, drawLabels paints one extra icon and clears this flag, so
     * each set shows the icon for a single frame.
     */
    public boolean pendingHint = false;

	public static GameScreen instance;

	public static boolean paused = false;
	private boolean loaded = false;

	/**
	 * Circular buffer of loading event ids. eventHead indexes the oldest entry and eventCount is
	 * how many remain. eventsPushed counts every id queued since the queue was last empty, so
	 * (eventsPushed - eventCount) is the number already loaded.
	 */
	private int[] eventQueue;
	private int eventHead;
	private int eventCount;
	private int eventsPushed;
	private boolean queueLocked;

	/**
	 * The top entry, at stackTop, is the current state. There are ten slots, so more than nine
	 * nested pushes, or a pop at the bottom, throws ArrayIndexOutOfBoundsException.
	 */
	private int[] screenStack = new int[10];
	private int stackTop = 0;
    public static boolean dirty = true;
    public static boolean ready = true;

	/**
	 * Filled by loading event 0. Event 11 copies single entries from it into the label and text
	 * fields below.
	 */
	private char[][] textTable;
	private TextFont fontBody;
	private TextFont fontAlt;
	private TextFont fontSmall;
	private TextFont fontTiny;
	private TextFont fontHeader;
	private Image introImage;
	private Image titleImage;
	private Image backgroundImage;
	/**
	 * Each label holds the exact object returned by getText. drawLabels, bindNodeWithData and
	 * updateFrame compare labels with ==, so a caller must pass these same objects; a copy with
	 * equal text does not match.
	 */
	private Object labelBack;
	private Object labelSelect;
	private Object labelLeft;
	private Object labelCenter;
	private Object labelRight;
	private Object labelUp;
	private Object labelDown;
	private Object labelStart;
	private Object labelMenu;
	private Object labelHelp;
	private char[] helpText;
	private char[] aboutText;

    /**
     * Set to an empty array by event 1, then replaced by readState or showMessage. writeState
     * wraps it in a String, so it must not be null at save time.
     */
    private char[] playerName;

    /**
     * Menu id that onDestroy saves before pushing state 16. When state 16 is popped back to 5,
     * onStateChange re-enters this menu.
     */
    private int lastKey;

    private Image splashImage;
	private Random random;

    /**
     * Display name after setPlayerName has truncated it, so at most 14 characters. writeState
     * saves it as the third field, loading the default text first when it is null.
     */
    private String nameLabel;

    private byte[] avatarData;
    /**
     * -1 means no level has been chosen. prepareGame restores -1, and setLevelForMode maps a mode
     * and row onto the stored level.
     */
    private int levelIndex = -1;
    private int modeIndex;
    private byte[] savedData;

    public static boolean useAltPlayState = true;
    public static boolean musicOn = true;
    public static boolean sfxOn = true;
    private boolean showTutorial;
    public static boolean warningShown;
    public static boolean returnToMenu;

    public static Object savedFocus;
    public static Object savedSelection;

    /**
     * Seven bonus ints and 26 achievement flags. readState allocates them, and writeState
     * allocates them if they are missing. getBonus, setBonus, isAchievement and setAchievement
     * index the arrays directly, so one of those allocations must happen first.
     */
    private int[] bonuses;
    private boolean[] achievements;
    private int coins;
    private Sprite[] slots;
    private boolean[] unlocks;
    private boolean finished;
    private int lastInput = -1;
    private long touchStart = -1;
    /**
     * Press and release times of soft key 20, in milliseconds. They start 1 ms apart, so their
     * difference stays below the 800 ms long-press threshold until a real release is stamped.
     */
    private long keyDownTime = 0;
    private long keyUpTime = 1;

	// endregion

	// region Clickables

    public Image softKeyImage;
	/// soft key symbol tile width (px)
	private int softKeyWidth = 8;
	/// soft key symbol tile height (px)
	private int softKeyHeight = 14;

    // endregion

    // Используются только в этом классе
    private static boolean assetsPending = true;

    /**
     * Image and sprite-set store keyed by numeric id. Assets for the menus, the editor and the
     * race are added by drawContent, loadEvent and loadAssets, and removed by onStateChange and
     * onEditorClosed.
     */
    public SpriteSetManager spriteSets = new SpriteSetManager();
    /**
     * Built by loading event 5 and reused after that. onStateChange disposes of it and sets it to
     * null when play states 7, 8 or 9 give way to state 3 or 4.
     */
    public RaceScreen board;
    /**
     * Avatar editor. Event 6 creates it, or reloads its layout and portraits if it already exists.
     * States 10 and 11 tick and paint it.
     */
    private AvatarEditor menu;
    /**
     * Trophy panel. Event 7 creates it, or reloads its images if it already exists. State 12
     * routes keys to it and paints it.
     */
    private TrophyPanel scoreView;

	// region Ctor
	public GameScreen() {
        // A missing or unreadable symbol strip is ignored, which leaves softKeyImage null for
        // every later soft-key draw.
        try {
            softKeyImage = ResourceLoader.loadImage("/softKeySymbols.png");
        } catch (Exception e) {
        }
        try {
            // Only the presence of the property is tested; its value is not read. Any exception
            // counts as having no sensor support.
            if (System.getProperty("microedition.sensor.version") != null) {
                hasSensor = true;
                sensorTilt = true;
                sensorShake = true;
                sensorTouch = true;
            } else {
                hasSensor = false;
            }
        } catch (Exception e) {
            hasSensor = false;
        }

        // Allocated here so that isUnlocked and setUnlocked work before any saved record has been
        // read.
        this.unlocks = new boolean[10];
        instance = this;
	}

	// endregion
	
    public final void formatLabel(int code, int arg) {
		// A code of 3 right after another 3 is dropped, so repeats do not replay. Negative codes
		// are recorded but play nothing. For example, the sequence 3, 3, -1, 3 plays sound 3
		// twice.
		if (code != 3 || lastInput != 3) {
			lastInput = code;
			if (code >= 0) {
				playSound(code, arg);
			}
		}
    }
    
	// region Dialog
    public final void prepareGame()	{
		// Starts a tournament run: no round wins yet, two players, tournament mode on. Coins,
		// slots and the chosen level are reset, so saveSlots writes fresh slots at the next save.
		RaceScreen.roundWins = 0;
		RaceScreen.DEFAULT_PLAYERS = 2;
		RaceScreen.tournamentMatch = true;
		this.coins = 0;
		this.slots = null;
		this.levelIndex = -1;
	}
    
    public final boolean isGameActive() {
		// Returns the flag that finish() sets. No code here clears it again.
		return finished;
	}
    
	public final void finish() {
		finished = true;
    }
	
	// endregion

	// region OpenRecordStore
    
    public final boolean resetGame(int id) {
    	boolean saved = true;
    	// The local save runs only when the game is offline or not subscribed. In every other case
    	// the method reports success without saving. The id argument is not passed on; save always
    	// receives -1.
    	if (!isOnlineEnabled() || !isSubscribed()) {
    		saved = save(-1);
		}
    	return saved;
	}
    
	/**
	 * Reads the record in exactly the order writeState writes it, so any field added or moved must
	 * change both methods. The three sensor booleans are present only when hasSensor is true, so a
	 * record written under the other setting shifts every later field. The name passes through
	 * setPlayerName and is truncated again if needed.
	 */
	public final void readState(DataInputStream dis) {
		try {
			setSoundEnabled(dis.readBoolean());
			this.setLangIndex(dis.readInt());
            setPlayerName(dis.readUTF());
			// The avatar data is always 12 bytes, but slot 0 is never read or written and stays 0, so
			// only 11 bytes are in the record.
			byte[] key = new byte[12];
			for (int i = 0; i < 12; i++) {
				if (i != 0) {
					key[i] = dis.readByte();
				}
			}
			this.avatarData = key;
			useAltPlayState = dis.readBoolean();
			musicOn = dis.readBoolean();
			// The counts 7 and 26 must match the ones writeState uses, or every field after these
			// arrays is read out of place.
			this.bonuses = new int[7];
			for (int i = 0; i < 7; i++) {
				this.bonuses[i] = dis.readInt();
			}
			this.achievements = new boolean[26];
			for (int i = 0; i < this.achievements.length; i++) {
				this.achievements[i] = dis.readBoolean();
			}
			sfxOn = dis.readBoolean();
			if (hasSensor) {
                sensorTilt = dis.readBoolean();
                sensorShake = dis.readBoolean();
                sensorTouch = dis.readBoolean();
			}
            // Two more UTF strings follow: the raw player name, kept as chars, and the user name
            // passed to setUserName.
            this.playerName = dis.readUTF().toCharArray();
            setUserName(dis.readUTF().toCharArray());
            setRoundValue(dis.readInt());
            RaceScreen.roundWins = dis.readInt();
            this.coins = dis.readInt();
            // saveSlots writes, for each of two slots, primary, secondary, then every
            // primaryValues entry and every secondaryValues entry. The Sprite stream constructor
            // must consume the same ints in that order.
            this.slots = new Sprite[2];
			for (int i = 0; i < this.slots.length; i++) {
                this.slots[i] = new Sprite(dis);
			}
			this.unlocks = new boolean[10];
			for (int i = 0; i < this.unlocks.length; i++) {
				this.unlocks[i] = dis.readBoolean();
			}
            this.levelIndex = dis.readInt();
            this.showTutorial = dis.readBoolean();
            this.modeIndex = dis.readInt();

		} catch (Throwable targetException) {
			// Any failure, including an IOException at end of record, is rethrown unchanged as an
			// unchecked throwable. Event 10 catches it and keeps whatever fields were already
			// applied.
			throw sneakyThrow(targetException);
		}
	}

	/**
	 * Сохранение настроек
	 *
	 * @param dos the data output stream
	 */
	public final void writeState(DataOutputStream dos) {
		try {
			// The stream may be partly written when a failure is rethrown, so the caller must not
			// store its bytes after an exception.
			System.out.println("--- SAVING OPTIONS ---");

            dos.writeBoolean(soundEnabled);
            dos.writeInt(this.getLangIndex());
			
			// A missing name is filled with the default text before writing, because writeUTF
			// cannot take null.
			if(nameLabel == null) {
				this.loadDefaultName();
			}
			
			dos.writeUTF(this.nameLabel);
			
			// Missing avatar bytes are rebuilt from defaults. Only indexes 1 to 11 are written,
			// matching the 11 bytes that readState reads back.
			if(avatarData == null) {
				this.resetAvatarData();
			}
			
			byte[] key = avatarData;
            for (int i = 0; i < 12; i++) {
                if (i != 0) {
                    dos.writeByte(key[i]);
                }
            }
            dos.writeBoolean(useAltPlayState);
            dos.writeBoolean(musicOn);
            // Arrays that were never loaded are created empty, so a fresh game still writes a
            // record of full length.
            if (this.bonuses == null) {
                this.bonuses = new int[7];
            }
            int[] scores = this.bonuses;
            for (int i = 0; i < 7; i++) {
                dos.writeInt(scores[i]);
            }
            if (this.achievements == null) {
                this.achievements = new boolean[26];
            }
            boolean[] achievements = this.achievements;
            for (int i = 0; i < achievements.length; i++) {
                dos.writeBoolean(achievements[i]);
            }
            dos.writeBoolean(sfxOn);
            if (hasSensor) {
                dos.writeBoolean(sensorTilt);
                dos.writeBoolean(sensorShake);
                dos.writeBoolean(sensorTouch);
            }

            // playerName and getUserName() must both be non-null arrays here. Event 1 sets
            // playerName to an empty array for this reason.
            dos.writeUTF(new String(playerName));
            dos.writeUTF(new String(getUserName()));
            dos.writeInt(getRoundValue());
            dos.writeInt(RaceScreen.roundWins);
            dos.writeInt(this.coins);
            // Both helpers create default contents when theirs are missing, keeping the record
            // length fixed.
            saveSlots(dos);
            saveUnlocks(dos);
            dos.writeInt(this.levelIndex);
            dos.writeBoolean(this.showTutorial);
            dos.writeInt(this.modeIndex);

		} catch (Throwable targetException) {
			throw sneakyThrow(targetException);
		}
	}
	
	/**
	 * Picks text 327 when online play is enabled and 328 otherwise, from column 1 of the labels
	 * table.
	 */
	public final String getDefaultName() {
		String s = new String(this.getText(isOnlineEnabled() ? 327 : 328, getLabels(), 1));
		return s;
	}
    
    protected final void loadDefaultName() {
        // Uses the same text choice as getDefaultName, but stores it through setPlayerName so the
        // truncation rule applies.
        String name = new String(this.getText(isOnlineEnabled() ? 327 : 328, getLabels(), 1));
		setPlayerName(name);
    }
    
    public final void resetAvatarData() {
        // Index 0 stays 0 because serialization skips it. Indexes 1 to 11 receive the default
        // avatar values.
        byte[] key = avatarData = new byte[12];
        key[1] = 0;
		key[2] = 2;
		key[3] = 0;
		key[4] = 1;
		key[5] = 0;
		key[6] = 0;
		key[7] = 0;
		key[8] = 0;
		key[9] = 1;
		key[10] = 0;
		key[11] = 1;
    }
	
	private void saveSlots(DataOutputStream dos) throws IOException {
		// With no slots yet, two default Sprites are made and kept, so later getSlots calls see
		// them too.
		if (slots == null) {
			slots = new Sprite[2];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new Sprite();
			}
		}
		for (int i = 0; i < slots.length; i++) {
			Sprite aw = slots[i];
			dos.writeInt(aw.primary);
			dos.writeInt(aw.secondary);
			for (int j = 0; j < aw.primaryValues.length; j++) {
				dos.writeInt(aw.primaryValues[j]);
			}
			for (int j = 0; j < aw.secondaryValues.length; j++) {
				dos.writeInt(aw.secondaryValues[j]);
			}
		}
		
	}
	
	private void saveUnlocks(DataOutputStream dos) throws IOException {
		// With no unlock flags yet, ten false flags are made and kept before writing.
		if (unlocks == null) {
			unlocks = new boolean[10];
		}
		for (int i = 0; i < unlocks.length; i++) {
			dos.writeBoolean(unlocks[i]);
		}
	}
	
	/**
	 * Sets the player's name, truncating it if it exceeds 12 characters.
	 * @param name The player name to set.
	 */
	public final void setPlayerName(String name) {
        // Names longer than 12 characters keep their first 11 and gain "...". A 13-character name
        // becomes 14 characters, while a 12-character name is stored as it is.
        if (name.length() > 12) {
			nameLabel = name.substring(0, 11) + "...";
		} else {
			nameLabel = name;
		}
	}

    public final String getNameLabel(){
        return nameLabel;
    }

    public final byte[] getAvatarData(){
        return avatarData;
    }

    public final void setSavedData(byte[] scores){
        this.savedData = scores;
    }

    public final byte[] getSavedData(){
        return this.savedData;
    }

    public final void setBonus(int index, int score){
        this.bonuses[index] = score;
    }

    public final int getBonus(int index){
        return this.bonuses[index];
    }

    /**
     * Stores the flag first, so an id outside 0 to 25 throws before anything is queued. Clearing a
     * flag queues nothing; setting one queues notification entries into the RaceScreen queues
     * according to the id.
     */
    public final void setAchievement(int i, boolean flag) {
		this.achievements[i] = flag;
		if (flag) {
			switch (i) {
				// region Achievements
				case 0:
					// Dialog entries come in pairs: the achievement id, then an extra text or
					// null. Each pair is followed by one sound text, or two for ids 19 and 23, and
					// by one image text.
					RaceScreen.dialogQueue.addElement(new Integer(0));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(91, instance.textTable, 0));
					return;
				case 1:
                    RaceScreen.dialogQueue.addElement(new Integer(1));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(92, instance.textTable, 0));
					return;
				case 2:
                    RaceScreen.dialogQueue.addElement(new Integer(2));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(93, instance.textTable, 0));
					return;
				case 3:
                    // Ids 3, 4, 5, 10, 11, 13, 17 and 18 use only textQueue, as the id followed by
                    // its text.
                    RaceScreen.textQueue.addElement(new Integer(3));
                    RaceScreen.textQueue.addElement(instance.getText(154, instance.textTable, 0));
					return;
				case 4:
                    RaceScreen.textQueue.addElement(new Integer(4));
                    RaceScreen.textQueue.addElement(instance.getText(155, instance.textTable, 0));
					return;
				case 5:
                    RaceScreen.textQueue.addElement(new Integer(5));
                    RaceScreen.textQueue.addElement(instance.getText(156, instance.textTable, 0));
					return;
				case 6:
                    RaceScreen.dialogQueue.addElement(new Integer(6));
                    RaceScreen.dialogQueue.addElement(instance.getText(75, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(94, instance.textTable, 0));
					return;
				case 7:
                    RaceScreen.dialogQueue.addElement(new Integer(7));
                    RaceScreen.dialogQueue.addElement(instance.getText(76, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(95, instance.textTable, 0));
					return;
				case 8:
                    RaceScreen.dialogQueue.addElement(new Integer(8));
                    RaceScreen.dialogQueue.addElement(instance.getText(77, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(96, instance.textTable, 0));
					return;
				case 9:
                    RaceScreen.dialogQueue.addElement(new Integer(9));
                    RaceScreen.dialogQueue.addElement(instance.getText(78, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(97, instance.textTable, 0));
					break;
				case 10:
                    RaceScreen.textQueue.addElement(new Integer(10));
                    RaceScreen.textQueue.addElement(instance.getText(157, instance.textTable, 0));
					return;
				case 11:
                    RaceScreen.textQueue.addElement(new Integer(11));
                    RaceScreen.textQueue.addElement(instance.getText(158, instance.textTable, 0));
					return;
				case 12:
                    RaceScreen.dialogQueue.addElement(new Integer(12));
                    RaceScreen.dialogQueue.addElement(instance.getText(81, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(100, instance.textTable, 0));
					return;
				case 13:
                    RaceScreen.textQueue.addElement(new Integer(13));
                    RaceScreen.textQueue.addElement(instance.getText(161, instance.textTable, 0));
					return;
				case 14:
                    RaceScreen.dialogQueue.addElement(new Integer(14));
                    RaceScreen.dialogQueue.addElement(instance.getText(83, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(102, instance.textTable, 0));
					return;
				case 15:
                    RaceScreen.dialogQueue.addElement(new Integer(15));
                    RaceScreen.dialogQueue.addElement(instance.getText(84, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(103, instance.textTable, 0));
					return;
				case 16:
                    RaceScreen.dialogQueue.addElement(new Integer(16));
                    RaceScreen.dialogQueue.addElement(instance.getText(85, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(125, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(104, instance.textTable, 0));
					return;
				case 17:
                    RaceScreen.textQueue.addElement(new Integer(17));
                    RaceScreen.textQueue.addElement(instance.getText(159, instance.textTable, 0));
					return;
				case 18:
                    RaceScreen.textQueue.addElement(new Integer(18));
                    RaceScreen.textQueue.addElement(instance.getText(160, instance.textTable, 0));
					return;
				case 19:
                    RaceScreen.dialogQueue.addElement(new Integer(19));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(116, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(117, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(108, instance.textTable, 0));
					return;
				case 20:
                    RaceScreen.dialogQueue.addElement(new Integer(20));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(118, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(109, instance.textTable, 0));
					return;
				case 21:
                    RaceScreen.dialogQueue.addElement(new Integer(21));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(119, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(110, instance.textTable, 0));
					return;
				case 22:
                    RaceScreen.dialogQueue.addElement(new Integer(22));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(120, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(111, instance.textTable, 0));
					return;
				case 23:
                    RaceScreen.dialogQueue.addElement(new Integer(23));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(121, instance.textTable, 0));
                    RaceScreen.soundQueue.addElement(instance.getText(122, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(112, instance.textTable, 0));
					return;
				case 24:
                    RaceScreen.dialogQueue.addElement(new Integer(24));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(123, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(113, instance.textTable, 0));
					return;
				case 25:
                    RaceScreen.dialogQueue.addElement(new Integer(25));
					RaceScreen.dialogQueue.addElement(null);
                    RaceScreen.soundQueue.addElement(instance.getText(124, instance.textTable, 0));
                    RaceScreen.imageQueue.addElement(instance.getText(114, instance.textTable, 0));
					return;
				default:
					break;
				// endregion
			}
		}
	}
	
	/**
	 * Checks if a specific achievement has been unlocked.
	 * @param i The ID of the achievement to check.
	 * @return true if the achievement is unlocked.
	 */
	public final boolean isAchievement(int i) {
		return this.achievements[i];
	}
	
	public final void setCompleted(boolean flag) {
		// Passes false for every id, so no notification is queued while the flags are cleared.
		for (int i = 0; i < this.achievements.length; i++) {
			this.setAchievement(i, false);
		}
	}
	
	public final Sprite[] getSlots() {
		return this.slots;
	}

    public final void setSlots(Sprite[] aw){
        this.slots = aw;
    }

	public final int getCoins() {
		return this.coins;
	}

    public final void setCoins(int n){
        this.coins = n;
    }

    /**
     * Indexes the ten flags directly; ids outside 0 to 9 throw.
     */
    public final boolean isUnlocked(int i){
        return this.unlocks[i];
    }

    public final void setUnlocked(int i, boolean flag){
        this.unlocks[i] = flag;
    }

	// endregion

	// region Render
	public final void updateFrame(int delta) {
        // soft key 20: remember press and release times to detect a long press
        if (((KeyInput) instance).isPressed(20)) {
            keyDownTime = System.currentTimeMillis();
            keyUpTime = keyDownTime + 1L;
        }
        if (((KeyInput) instance).isTapped(20)) {
            keyUpTime = System.currentTimeMillis();
        }
        // Example: a press at 1000 ms and a release at 1900 ms give 900 ≥ 800, so in state 8 a
        // long press pushes state 7. The tap check further down then resets both times, so the
        // push happens once.
        if (getState() == 8 && keyUpTime - keyDownTime >= 800L) {
            showScreen(7);
        }
        // Runs at the start of the frame after the stack reached state 5, so the follow-up menu
        // replaces the default menu that onStateChange chose.
        if (getState() == 5 && pendingScreen != -1) {
            enterState(pendingScreen);
            pendingScreen = -1;  // Очищаем после перехода
        }
        if (((KeyInput) instance).isPressed(22)) {
            switch (getMenuId()) {
                case 0:
                    // Exits only from the top menu while state 5 is settled and nothing is
                    // loading.
                    if (getLoadProgress() == -4096 && getState() == 5) {
                        App.midlet.destroyApp(true);
                    }
                    break;
                case 54:
                case 55:
                case 56:
                case 57:
                case 60:
                    // Menus 54 to 57 and 60 go back to loading state 3. MenuCanvas.transitionFlag
                    // picks menu 5 or menu 28 as the follow-up. Returning here skips the rest of
                    // the frame, including the event drain.
                    if (MenuCanvas.transitionFlag) {
                        goToState(3);
                        pendingScreen = 5;
                        return;
                    }
                    goToState(3);
                    pendingScreen = 28;
                    return;
                default:
                    break;
            }
        }
        if (((KeyInput) instance).isTapped(20)) {
            // A long press is consumed here. Resetting to 0 and 1 puts the difference back under
            // the threshold, so the next frame does not fire again.
            if (keyUpTime - keyDownTime >= 800L) {
                keyDownTime = 0L;
                keyUpTime = 1L;
            } else if (getLoadProgress() == -4096) {
                int menuId = getMenuId();
                int state2 = getState();
                switch (menuId) {
                    case 0:
                        if (getState() == 5) {
                            App.midlet.destroyApp(true);
                        }
                        break;
                    case 1:
                    case 3:
                    case 5:
                        // Menu 1 turns sound off and saves, then opens menu 3 if the save
                        // succeeded or menu 25 if it failed. Menus 3 and 5 save and exit.
                        if (menuId == 1) {
                            setSoundEnabled(false);
                            if (resetGame(-1)) {
                                enterState(3);
                                break;
                            }
                            enterState(25);
                            break;
                        }
                        resetGame(-1);
                        App.midlet.destroyApp(true);
                        break;
                    case 6:
                        // In state 12, leaving menu 6 goes through loading state 3 and comes back
                        // to menu 6.
                        if (state2 == 12) {
                            goToState(3);
                            pendingScreen = 6;
                            break;
                        }
                        enterState(5);
                        break;
                    case 7:
                    case 10:
                        if (state2 == 7) {
                            enterState(49);
                            break;
                        }
                        enterState(5);
                        break;
                    case 9:
                        enterState(5);
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                        // These menus return before the state switch below; cases ending in break
                        // fall through to it, so both switches can act in the same frame.
                        if (state2 == 7) {
                            enterState(51);
                            return;
                        }
                        enterState(10);
                        return;
                    case 17:
                    case 20:
                    case 21:
                        enterState(7);
                        break;
                    case 26:
                    case 28:
                        if (state2 != 8) {
                            enterState(6);
                        }
                        break;
                    case 27:
                        enterState(28);
                        break;
                    case 29:
                    case 30:
                    case 31:
                        enterState(28);
                        break;
                    case 50:
                        enterState(49);
                        return;
                    default:
                        break;
                }
                switch (state2) {
                    case 1:
                        resetGame(-1);
                        App.midlet.destroyApp(true);
                        break;
                    case 7:
                        // In state 7, menus 51 and 52 lead to menu 49. Menu 49 pops the stack and
                        // flags the quit. Other menus return to loading state 3, with menu 6
                        // pending when menuFlag is set.
                        if (menuId == 52) {
                            enterState(49);
                        } else if (menuId == 51) {
                            enterState(49);
                        } else if (menuId == 49) {
                            nextStep();
                            quitRequested = true;
                            return;
                        } else if (menuFlag) {
                            goToState(3);
                            pendingScreen = 6;
                        } else {
                            goToState(3);
                        }
                        break;
                    case 8:
                        showScreen(7);
                        break;
                    case 9:
                        if (menuFlag) {
                            goToState(3);
                            pendingScreen = 6;
                        } else {
                            goToState(3);
                        }
                        break;
                    case 10:
                        // Leaving the avatar editor clears its submitted flag and reloads through
                        // state 3 back to menu 6.
                        AvatarEditor.submitted = false;
                        goToState(3);
                        pendingScreen = 6;
                        break;
                    default:
                        break;
                }
            }
        }
        // The do-while loads at least one event per frame and stops once 100 ms have passed. A
        // long event can therefore overrun the budget but never repeats within the frame.
        if (eventCount > 0) {
            long startTime = System.currentTimeMillis();
            // load queued events, spending at most ~100 ms per frame
            do {
                if (!loadEvent(eventQueue[eventHead])) {
                    throw new IllegalArgumentException("Unable to load event id = " + eventQueue[eventHead]);
                }
                // The head advances modulo the current buffer length, wrapping after the last
                // slot.
                eventHead = (eventHead + 1) % eventQueue.length;
                // An empty queue drops its buffer. queueEvent allocates a new one because
                // eventCount is 0.
                if (--eventCount <= 0) {
                    eventCount = 0;
                    eventQueue = null;
                    break;
                }
            } while (System.currentTimeMillis() - startTime < 100L);
        } else {
            // eventsPushed is reset only on the frame after the queue empties. getLoadProgress
            // therefore reports the finished share for one frame and -4096 from the next frame on,
            // which the state checks below wait for.
            eventsPushed = 0;
        }
        int state = getState();
        if (state != 8) {
            // Device polling pauses only in state 8.
            pollDevice();
        }
        switch (state) {
            case 0:
                if (null != "" && introImage == null) {
                    introImage = ResourceLoader.loadImage(null);
                }
                if (getLoadProgress() == -4096) {
                    goToState(1);
                    return;
                }
                break;
            // States 1, 3 and 14 move to menu state 5 once loading ends. Only state 3 starts sound
            // 0 first.
            case 1:
            case 3:
            case 14:
                if (getLoadProgress() == -4096) {
                    if (state == 3) {
                        playSound(0, 0);
                    }
                    goToState(5);
                    return;
                }
                break;
            case 2:
                return;
            case 4:
                if (getLoadProgress() == -4096) {
                    goToState(6);
                    return;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 16:
                // Menu 4 sends the game back to loading state 3 instead of updating the menu.
                if (getMenuId() == 4) {
                    enterState(3);
                    return;
                }
                update(delta);
                return;
            case 8:
                processKeyInput(delta);
                return;
            case 9:
                // In state 9, once loading ends, keys 21 and 14 replace the top with state 8. In a
                // tournament match, state 7 is then pushed above it, the soft-key tokens are
                // saved, and menu 53 opens.
                if (getLoadProgress() == -4096 && (((KeyInput) instance).isPressed(21)
                        || ((KeyInput) instance).isPressed(14))) {
                    goToState(8);
                    if (RaceScreen.tournamentMatch) {
                        if (state != 7) {
                            returnToMenu = true;
                            savedFocus = labelSelect;
                            savedSelection = labelBack;
                            instance.showScreen(7);
                        }
                        ((NavigationScreen) instance).enterState(53);
                        return;
                    }
                    break;
                }
                // Key 22 returns to loading state 3, with follow-up menu 5, 6 or 28 chosen by
                // transitionFlag and then menuFlag.
                if (getLoadProgress() == -4096 && ((KeyInput) instance).isPressed(22)) {
                    if (MenuCanvas.transitionFlag) {
                        goToState(3);
                        pendingScreen = 5;
                        return;
                    }
                    if (menuFlag) {
                        goToState(3);
                        pendingScreen = 6;
                        return;
                    }
                    goToState(3);
                    pendingScreen = 28;
                    return;
                }
                // While waiting for a key, the soft-key labels are set again on each frame.
                if (getLoadProgress() == -4096) {
                    setCurrent(labelBack);
                    previous = labelSelect;
                    return;
                }
                break;
            case 10: {
                AvatarEditor editor = menu;
                if (editor != null) {
                    editor.tick(delta);
                }
                return;
            }
            case 11:
                if (getLoadProgress() == -4096) {
                    goToState(10);
                    return;
                }
                break;
            case 12: {
                TrophyPanel trophyPanel = scoreView;
                if (trophyPanel != null) {
                    if (trophyPanel.game.isPressed(22)) {
                        trophyPanel.game.goToState(3);
                        break;
                    }
                    if (trophyPanel.game.isPressed(18)) {
                        // Keys 18 and 17 step through 19 trophies with wraparound. For example,
                        // index 0 with key 17 gives (19 + 0 - 1) % 19 = 18.
                        trophyPanel.trophyIndex = (trophyPanel.trophyIndex + 1) % 19;
                        trophyPanel.loadBadgeImage();
                        break;
                    }
                    if (trophyPanel.game.isPressed(17)) {
                        trophyPanel.trophyIndex = (19 + trophyPanel.trophyIndex - 1) % 19;
                        trophyPanel.loadBadgeImage();
                    }
                }
                return;
            }
            case 13:
                if (getLoadProgress() == -4096) {
                    goToState(12);
                }
                break;
            case 15:
                if (getLoadProgress() == -4096) {
                    goToState(5);
                    return;
                }
                break;
            case 17:
                // After loading, the timeline is reset and the stack popped. Menu 56 opens when
                // roundWins equals the difficulty code, and menu 55 otherwise.
                if (getLoadProgress() == -4096) {
                    reset();
                    resetTimeline();
                    nextStep();
                    if (RaceScreen.roundWins != getDifficultyCode()) {
                        enterState(55);
                        return;
                    }
                    enterState(56);
                    return;
                }
                break;
            default:
                break;
        }
	}

	/**
	 * Paints by state: loading screens with a header and progress bar, menus through render, play
	 * through paintOverlay, and the editor and trophy views through their own objects. Soft-key
	 * icons for some menus are drawn last, on top.
	 */
	public final void drawContent(Graphics g) {
        int state;
        // Skips the one frame in which state 5 still shows the default menu before the pending
        // screen is entered.
        if ((state = getState()) == 5 && pendingScreen != -1) {
            return;
        }
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 11:
            case 13:
            case 14:
            case 15:
            case 17: {
                if (state != 2 && state != 1) {
                    int headerY = drawFrame(g);
                    char[] title;
                    if ((title = getText(0, textTable, 0)) != null) {
                        fontSmall.getHeight2();
                        g.setColor(0);
                        // The title is drawn twice, black 1 px right and down and then white,
                        // which gives a drop shadow. Anchor 17 is top and horizontal centre, and
                        // (headerY - height) >> 1 centres the text vertically within the header.
                        fontSmall.drawText(g, title, 0, title.length, 121, (headerY - fontSmall.getHeight2() >> 1) + 1, 17);
                        g.setColor(16777215);
                        fontSmall.drawText(g, title, 0, title.length, 120, headerY - fontSmall.getHeight2() >> 1, 17);
                        headerY += 3;
                    }
                    if (state == 9) {
                        // State 9 shows text 65 wrapped to 228 px and drawn from x 3 under the
                        // header.
                        char[][] lines = formatLines(fontBody, getText(65, textTable, 0), 228, null);
                        drawLines(g, fontBody, lines, 3, headerY, 240, 0, lines.length, true);
                    }
                } else {
                    if (state != 1) {
                        g.setColor(12700);
                        g.fillRect(0, 0, 240, 320);
                        if (null != "") {
                            g.drawImage(backgroundImage, 48, 160 - (backgroundImage.getHeight() >> 1), 20);
                            if (isShowHint()) {
                                char strings[][] = formatLines(fontBody, getText(184, getLabels(), 1), 240, null);
                                // The hint sits at the bottom with one spare line. For example,
                                // two lines at 16 px give labelY = 320 - 16 * 3 = 272.
                                int labelY = 320 - fontBody.getHeight2() * (strings.length + 1);
                                drawLines(g, fontBody, strings, 0, labelY, 240, getFrameDuration(), getFrameValue(), true);
                            }
                        }
                        return;
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    if (null != "") {
                        if (introImage != null) {
                            g.drawImage(introImage, 120 - introImage.getWidth() / 2, 160 - introImage.getHeight() / 2, 20);
                        }
                    }
                }
                int loadProgress;
                // The bar is drawn only while loading and once a language is known, so the
                // language selection screen shows no bar.
                if ((loadProgress = getLoadProgress()) != -4096 && getLangIndex() != -1) {
                    g.setColor(0);
                    g.drawRect(36, 306, 168, 12);
                    g.setColor(11206665);
                    // 675840 equals 165 << 12. Scaled by the fixed-point progress, the fill grows
                    // to at most 165 px inside the 168 px outline.
                    g.fillRect(38, 308, FixedMath.mul(675840, loadProgress) >> 12, 9);
                }
                break;
            }
            case 5:
            case 6:
            case 7:
            case 16:
                render(g);
                // assetsPending is static, so these menu sprites are registered the first time
                // state 5 is painted and not again for the rest of the run.
                if (state == 5 && assetsPending) {
                    spriteSets.addImage(13, "/pindeck.png");
                    spriteSets.addImage(12, "/lanewall.png");
                    spriteSets.addImage(0, "/ball_black.png");
                    spriteSets.addImage(1, "/pinsmall.png");
                    spriteSets.addImage(117, "/arrow_left.png");
                    spriteSets.addImage(118, "/arrow_left_on.png");
                    spriteSets.addImage(119, "/arrow_right.png");
                    spriteSets.addImage(120, "/arrow_right_on.png");
                    spriteSets.entries.put(new Integer(116), SpriteSet.load(
                            "/power_meter.uspac", "/power_meter.png," + "/power_meter_01.png,"
                                    + "/power_meter_02.png," + "/power_meter_03.png,"
                                    + "/power_meter_04.png," + "/power_meter_05.png,"
                                    + "/power_meter_06.png," + "/power_meter_07.png,"
                                    + "/power_meter_08.png," + "/power_meter_09.png,"
                                    + "/power_meter_10.png", null));
                    spriteSets.entries.put(new Integer(17),
                            SpriteSet.load("/spinmeter.uspac", "/spinmeter.png," + "/spinmeter_L1.png,"
                                    + "/spinmeter_L2.png," + "/spinmeter_L3.png,"
                                    + "/spinmeter_L4.png," + "/spinmeter_L5.png,"
                                    + "/spinmeter_L6.png," + "/spinmeter_R1.png,"
                                    + "/spinmeter_R2.png," + "/spinmeter_R3.png,"
                                    + "/spinmeter_R4.png," + "/spinmeter_R5.png,"
                                    + "/spinmeter_R6.png", null));
                    spriteSets.addImage(23, "/pinarray.png");
                    spriteSets.addImage(24, "/pinon.png");
                    spriteSets.addImage(25, "/pinoff.png");
                    spriteSets.addImage(27, "/menu_type_left_arrow.png");
                    spriteSets.addImage(28, "/menu_type_right_arrow.png");
                    spriteSets.addImageOnce(26, "/trophy.png");
                    assetsPending = false;
                }
                break;
            case 8:
                paintOverlay(g);
                break;
            case 10: {
                AvatarEditor editor = menu;
                if (editor != null) {
                    editor.paint(g);
                }
                break;
            }
            case 12: {
                TrophyPanel trophyPanel = scoreView;
                if (trophyPanel != null) {
                    trophyPanel.paintPanel(g);
                }
                break;
            }
            default:
                break;
        }
        if (getMenuId() == 55
                || getMenuId() == 54
                || getMenuId() == 57
                || getMenuId() == 56) {
            // The clip exposes one tile of the symbol strip. For example, with width 8 the clip
            // spans x 230 to 239 and the image starts at 222, showing strip columns 8 to 17.
            g.setClip(240 - softKeyWidth - 2, 320 - softKeyHeight, softKeyWidth + 2, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 10, 320 - softKeyHeight, 20);
        }
        if (getMenuId() == 60) {
            // The clip spans x 232 to 239 and the image starts at 205, showing strip columns 27 to
            // 34.
            g.setClip(240 - softKeyWidth, 320 - softKeyHeight, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 27, 320 - softKeyHeight, 20);
        }
        if (getMenuId() == 0 && getState() == 5 && getLoadProgress() == -4096) {
            g.setClip(240 - softKeyWidth, 320 - softKeyHeight, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 27, 320 - softKeyHeight, 20);
        }
	}

	// endregion

	// region Input
    public final void onDestroy() {
        // During play (state 8) this pushes state 7. In state 2, or in state 5 on menu 1, 3, 4 or
        // any menu from 5 to 31, it saves the menu id in lastKey and pushes state 16, which
        // re-enters that menu when popped.
        int state;
        if ((state = getState()) == 8) {
            showScreen(7);
            return;
        }
        // && binds tighter than ||, so the menu list applies only to state 5. State 2 qualifies on
        // any menu.
        if (state == 2 || state == 5 && (getMenuId() == 4
                || getMenuId() == 3
                || getMenuId() == 1
                || getMenuId() == 3
                || getMenuId() >= 5
                && getMenuId() <= 31)) {
            lastKey = getMenuId();
            showScreen(16);
        }
    }

	/**
	 * Pushes state 7 when in play. If state 7 is then on top, command 50 is run with the centre
	 * label token. The game is saved in every case.
	 */
	public final void handleEscape() {
		if (getState() == 8) {
			showScreen(7);
		}
		if (getState() == 7) {
			bindNodeWithData(new Menu(), 50, instance.labelCenter);
		}
		resetGame(-1);
	}

	/**
	 * Frames are 50 ms apart, except 1000 ms in state 2 or on menu 3. State 10 always uses 50 ms.
	 */
	public final int getFrameIntervalMillis() {
        int defaultDelay = 50;
        if (getState() == 10) {
            return defaultDelay;
        }
        if (getState() != 2 && getMenuId() != 3) {
            return defaultDelay;
        }
        return 1000;
	}
	// endregion

	// region EventSystem

	private void loadSounds() {
        // Path and MIME type pairs. The sound index is the pair index, so /menu.mid is sound 0 and
        // /awww.wav is sound 5.
        String[] soundInfo = new String[] {
                "/menu.mid" ,
                "audio/midi",
                "/applause.wav",
                "audio/x-wav",
                "/hit_and_roll.wav",
                "audio/x-wav",
                "/some_pins.wav",
                "audio/x-wav",
                "/one_pin.wav",
                "audio/x-wav",
                "/awww.wav",
                "audio/x-wav" };
        // Stepping by 2 reads a path and its type together. Sounds already in the array are
        // skipped, so calling this again loads only the missing ones.
        for (int i = 0; i < soundInfo.length; i += 2) {
            if (soundInfo[i] == "") {
                continue;
            }

            int index = i / 2;
            if (sounds[index] != null) {
                continue;
            }

            loadSound(soundInfo[i], soundInfo[i + 1], i / 2);
        }
	}

	/**
	 * Replaces the top state without changing the stack depth. onStateChange sees the old top as
	 * the previous state.
	 */
	public final void goToState(int newState) {
		int pushed = screenStack[stackTop];
		screenStack[stackTop] = newState;
        onStateChange(pushed, newState);
	}

	/**
	 * Pushes a state above the current one, which stays underneath for nextStep to return to.
	 */
	public final void showScreen(int state) {
		int pushed = screenStack[stackTop];
		screenStack[++stackTop] = state;
        onStateChange(pushed, state);
	}

    /**
     * Pops the top state, reports the move from the removed state to the one underneath, and
     * returns the new top.
     */
    public final int nextStep() {
		onStateChange(screenStack[stackTop], screenStack[--stackTop]);
		return screenStack[stackTop];
	}

    public final int getState() {
		return screenStack[stackTop];
	}

	/**
	 * Runs on every stack change. For the new state it queues loading events, frees assets, or
	 * jumps to a follow-up menu, often based on the previous state.
	 */
	private void onStateChange(int previousState, int nextState) {
        switch (nextState) {
            case 1:
				// Boot order matters. Event 1 sets defaults before event 10 reads the saved
				// options. Event 0 loads the text table that event 11 reads labels from. Event 12
				// builds the fonts. Event 8 is added only for online play.
				if (isOnlineEnabled()) {
					queueEvent(8);
				}
                queueEvent(12);
                queueEvent(1);
                queueEvent(2);
                queueEvent(10);
                queueEvent(0);
                queueEvent(11);
                queueEvent(3);
                queueEvent(14);
                queueEvent(4);
                setCurrent((Object) null);
                previous = null;
                return;
            case 2:
                return;
            case 3:
            case 4:
				// Leaving play frees the race screen and removes exactly the ids registered by
				// loadAssets. Any id added there must also be added to this list.
				if (previousState == 7 || previousState == 8 || previousState == 9) {
					instance.board.dispose();
					instance.board = null;
                    SpriteSetManager mgr = instance.spriteSets;
                    mgr.entries.remove(new Integer(121));
                    mgr.entries.remove(new Integer(123));
                    mgr.entries.remove(new Integer(124));
                    mgr.entries.remove(new Integer(125));
                    mgr.entries.remove(new Integer(126));
                    mgr.entries.remove(new Integer(127));
                    mgr.entries.remove(new Integer(100));
                    mgr.entries.remove(new Integer(101));
                    mgr.entries.remove(new Integer(102));
                    mgr.entries.remove(new Integer(103));
                    mgr.entries.remove(new Integer(104));
                    mgr.entries.remove(new Integer(105));
                    mgr.entries.remove(new Integer(106));
                    mgr.entries.remove(new Integer(107));
                    mgr.entries.remove(new Integer(2));
                    mgr.entries.remove(new Integer(3));
                    mgr.entries.remove(new Integer(4));
                    mgr.entries.remove(new Integer(5));
                    mgr.entries.remove(new Integer(6));
                    mgr.entries.remove(new Integer(7));
                    mgr.entries.remove(new Integer(8));
                    mgr.entries.remove(new Integer(131));
                    mgr.entries.remove(new Integer(130));
                    mgr.entries.remove(new Integer(18));
                    mgr.entries.remove(new Integer(20));
                    mgr.entries.remove(new Integer(22));
                    mgr.entries.remove(new Integer(19));
                    mgr.entries.remove(new Integer(21));
                    mgr.entries.remove(new Integer(108));
                    mgr.entries.remove(new Integer(109));
                    mgr.entries.remove(new Integer(110));
                    mgr.entries.remove(new Integer(111));
                    mgr.entries.remove(new Integer(112));
                    mgr.entries.remove(new Integer(31));
                    mgr.entries.remove(new Integer(113));
                    mgr.entries.remove(new Integer(114));
                    mgr.entries.remove(new Integer(115));
                    mgr.entries.remove(new Integer(184));
                    mgr.entries.remove(new Integer(185));
                    mgr.entries.remove(new Integer(186));
                    reset();
				}
                setCurrent((Object) null);
                previous = null;
                // Events 4 and 14 reload the title content before state 3 moves on to state 5.
                queueEvent(4);
                queueEvent(14);
                return;
            case 5:
                switch (previousState) {
                    case 6:
                        // Coming from state 6, the menu depends on the player count: menu 28 for
                        // more than one player, menu 6 otherwise.
                        enterState(RaceScreen.DEFAULT_PLAYERS > 1 ? 28 : 6);
                        return;
                    case 3:
                        if (getMenuId() == 6) {
                            enterState(6);
                            return;
                        }
                        if (warningShown) {
                            warningShown = false;
                            enterState(28);
                            return;
                        }
                        enterState(5);
                        return;
                    case 1:
                        // With one language, or an unset language that cannot be changed, index 0
                        // is forced. On a first start, menu 1 then opens directly.
                        if (isMultiLang() && getLangIndex() == -1 && !this.canChangeLanguage() || !isMultiLang()) {
                            boolean firstStart = getLangIndex() == -1;
                            setLangIndex(0);
                            // A first start without the picker still asks the sound question,
                            // which goes on to the online name request.
                            if (firstStart) {
                                enterState(1);
                                return;
                            }
                        }
                        // The locale picks the language by its prefix: en 0, fr 1, it 2, de 3, es
                        // 4. For example, "de-DE" sets index 3 and opens menu 1, while an unknown
                        // or missing locale opens menu 0.
                        if (isMultiLang() && getLangIndex() == -1) {
                            String localeString = System.getProperty("microedition.locale");
                            int langIndex;
                            if (localeString != null) {
                                if (localeString.startsWith("en")) {
                                    langIndex = 0;
                                } else if (localeString.startsWith("fr")) {
                                    langIndex = 1;
                                } else if (localeString.startsWith("it")) {
                                    langIndex = 2;
                                } else if (localeString.startsWith("de")) {
                                    langIndex = 3;
                                } else if (localeString.startsWith("es")) {
                                    langIndex = 4;
                                } else {
                                    langIndex = -1;
                                }
                            } else {
                                langIndex = -1;
                            }
                            int detectedLang = langIndex;
                            if (langIndex < 0) {
                                enterState(0);
                                break;
                            }
                            setLangIndex(detectedLang);
                            enterState(1);
                            return;
                        }
                        // With the language settled, a successful save leads to menu 3 and a
                        // failed one to menu 25.
                        if (resetGame(-1)) {
                            enterState(3);
                            return;
                        }
                        enterState(25);
                        return;
                    case 14:
                        enterState(7);
                        return;
                    case 15:
                        enterState(1);
                        return;
                    case 16:
                        enterState(lastKey);
                        return;
                    default:
                        break;
                }
                break;
            case 6:
                // Online but not subscribed: unless getCarrier returns one of the three listed
                // codes, menu 61 opens. For those codes, setPending(61, 62) and an update request
                // run instead.
                if (((HostCanvas) this).isOnlineEnabled() && !((HostCanvas) this).isSubscribed()) {
                    String storedCode = getCarrier();
                    if (!storedCode.equals("SPR") && !storedCode.equals("NXT") && !storedCode.equals("CNG")) {
                        enterState(61);
                        return;
                    }
                    setPending(61, 62);
                    requestUpdate(getSelectedIndex());
                    return;
                }
                // With no round wins, menu 28 opens. With a count that differs from the difficulty
                // code, handleBack runs. An equal count leaves the current menu as it is.
                if (RaceScreen.roundWins == 0) {
                    enterState(28);
                    return;
                }
                if (RaceScreen.roundWins != getDifficultyCode()) {
                    handleBack(true);
                    return;
                }
                break;
            case 7:
                // Acts only when state 7 follows play state 8 or 9. Arriving from state 8 also
                // stops sounds.
                if (previousState != 8 && previousState != 9) {
                    break;
                }
                if (previousState == 8) {
                    stopSounds();
                }
                if (titleImage == null) {
                    titleImage = ResourceLoader.loadImage("/title.png");
                }
                // titleImage is reloaded only if it is null. Unless raceWon is set, menu 49 opens;
                // getState() is already 7 here, so the second test always holds.
                if (!instance.board.raceWon && getState() != 9) {
                    enterState(49);
                    return;
                }
                break;
            case 8:
                // Returning to play from state 9 resumes directly unless the game has exactly two
                // players. From state 7, sound 0 stops, and play resumes unless menu 0 is open.
                if (previousState == 9 && RaceScreen.DEFAULT_PLAYERS != 2) {
                    resumePlay();
                    return;
                }
                if (previousState == 7) {
                    stopSound(0);
                    if (getMenuId() != 0) {
                        resumePlay();
                        return;
                    }
                }
                break;
            case 9:
				// Entering play from anywhere but state 7 resets it and queues stage event 5
				// between two 1 ms sleep events. Text labels are cleared first when the previous
				// state was 5.
				if (previousState != 7) {
					reset();
					resetTimeline();
					if (previousState == 5) {
						clearLabels();
					}
					queueEvent(14);
					queueEvent(5);
					queueEvent(14);
				}
				stopSound(0);
                setCurrent((Object) null);
                previous = null;
                return;
            case 11:
                // State 11 queues the editor assets, and updateFrame moves on to state 10 once
                // they are loaded.
                queueEvent(6);
                setCurrent((Object) null);
                previous = null;
                return;
            case 13:
                // State 13 queues the trophy panel, and updateFrame moves on to state 12 once it
                // is loaded.
                queueEvent(7);
                setCurrent((Object) null);
                previous = null;
                break;
            case 14:
            case 15:
				// States 14 and 15 reload text, title content and labels before returning to menu
				// state 5.
				queueEvent(0);
				queueEvent(4);
				queueEvent(14);
				queueEvent(11);
                setCurrent((Object) null);
                previous = null;
                return;
            case 16:
                // State 16 opens menu 2 on top of the stacked state.
                enterState(2);
                return;
            case 17:
				// State 17 queues a sleep and then stage event 13. updateFrame pops the stack once
				// loading is done.
				queueEvent(14);
				queueEvent(13);
                setCurrent((Object) null);
                previous = null;
                return;
            default:
                break;
        }
	}

	/**
	 * Appends to the circular queue, growing it by 10 slots when it is full. The first event after
	 * the queue empties starts a new 10-slot buffer and a new progress count.
	 */
	private void queueEvent(int event) {

        queueLocked = false;
        if (eventCount == 0) {
            eventQueue = new int[10];
            eventHead = 0;
            eventsPushed = 0;
        }

        // Если очередь заполнена — расширяем на 10
        int capacity = eventQueue.length;
        // A full buffer is unrolled oldest-first into the larger one. For example, with capacity
        // 10 and head 7, slots 7 to 9 move to 0 to 2 and slots 0 to 6 move to 3 to 9; the head
        // becomes 0 and the new event goes to slot 10.
        if (eventCount == capacity) {
            int firstPart = capacity - eventHead;
            int[] newQueue = new int[capacity + 10];
            System.arraycopy(eventQueue, eventHead, newQueue, 0, firstPart);
            System.arraycopy(eventQueue, 0, newQueue, firstPart, eventHead);
            eventQueue = newQueue;
            eventHead = 0;
            capacity += 10;
        }

        // The tail is computed from head and count rather than stored, so wrapping follows from
        // the modulo.
        int insertIndex = (eventHead + eventCount) % capacity;
        eventQueue[insertIndex] = event;
        eventCount++;
        eventsPushed++;
	}

	/**
	 * Returns -4096 when no loading batch is active. Otherwise it returns the loaded share as a
	 * fixed-point quotient; for example, 10 queued with 4 left gives FixedMath.div(6 << 12, 10 <<
	 * 12).
	 */
	public final int getLoadProgress() {

        if (eventsPushed == 0) {
            return -4096;
        }

        return FixedMath.div((eventsPushed - eventCount) << 12, eventsPushed << 12);
	}

	/**
	 * Performs one loading step per id. Ids that are not listed do nothing, except id 8 when
	 * online play is enabled. Every id reports success.
	 */
	private boolean loadEvent(int id) {
        switch (id) {
            case 0:
                // The old table is released before loading, so only one copy exists while the new
                // one is read.
                textTable = null;
                textTable = loadTextLines(0);
                break;

            case 1:
                // Event 1 sets defaults: a random generator seeded with the clock, images, the
                // menu store, the sound switch off, the line list, and a maximum size of 8. The
                // language index is set to -1 so that onStateChange treats the language as
                // unchosen, unless event 10 restores a saved one.
                this.random = new Random(System.currentTimeMillis());
                this.titleImage = ResourceLoader.loadImage("/title.png");
                if (null != "") {
                    this.backgroundImage = ResourceLoader.loadImage(null);
                }
                this.splashImage = ResourceLoader.loadImage("/splash.png");

                store = new Menu();
                index = -1;
                frames = new short[40];
                this.playerName = new char[0];

                setSoundEnabled(false);

                addLine("#3000");
                addLine("#1337");
                addLine("#1338");
                addLine("#3279");
                addLine("#3667");
                addLine("#3833");
                addLine("#3933");
                addLine("#3033");
                addLine("#1298");
                addLine("#2222");
                addLine("#3825");

                if (isOnlineEnabled()) {
                    setRoundValue(-1);
                    setSlotB(-1);
                }
                setLangIndex(-1);
                clear();
                maxSize = 8;
                break;

            case 2:
            case 4:
                prepareTitle(id);
                break;

            case 3: {
                // The count comes from the same path and type list as loadSounds, 12 entries / 2 =
                // 6 players. Both lists must stay the same length.
                int soundCount = new String[] {
                        "/menu.mid", "audio/midi",
                        "/applause.wav", "audio/x-wav",
                        "/hit_and_roll.wav", "audio/x-wav",
                        "/some_pins.wav", "audio/x-wav",
                        "/one_pin.wav", "audio/x-wav",
                        "/awww.wav", "audio/x-wav"
                }.length / 2;
                sounds = new Player[soundCount];
                soundIndex = -1;
                soundCounter = 0;
                soundLock = new Object();
                loadSounds();
                break;
            }
            case 5:
                loadStage(id);
                // The race screen is built once and reset on each load.
                if (board == null) {
                    this.board = new RaceScreen(this);
                }
                board.reset();
                break;

            case 6: {
                SpriteSetManager mgr = spriteSets;
                mgr.addImage(31, "/background.png");
                mgr.addImage(128, "/avatar_arrow2_left.png");
                mgr.addImage(129, "/avatar_arrow2_right.png");
                mgr.addImage(34, "/avatar_arrow_left_highlight.png");
                mgr.addImage(35, "/avatar_arrow_right_highlight.png");
                mgr.addImage(183,
                        "/avatar_arrow_left_small_highlight.png");
                mgr.addImage(182,
                        "/avatar_arrow_right_small_highlight.png");
                mgr.addImage(36, "/menu_scroll_up.png");
                mgr.addImage(37, "/menu_scroll_down.png");
                mgr.addImage(38, "/menu_scroll_indicator.png");

                // The first load builds the editor, and later loads only rebuild its layout and
                // portraits. tick(0) updates it once before the first paint.
                if (menu == null) {
                    menu = new AvatarEditor(this);
                } else {
                    menu.loadLayout();
                    menu.buildPortraits();
                }
                menu.tick(0);
                break;
            }
            case 7:
                if (scoreView == null) {
                    scoreView = new TrophyPanel(this);
                    break;
                }
                scoreView.loadImages();
                break;

            case 10: {
                byte[] data;
                // Record "b" holds the options. A missing record leaves the defaults from event 1.
                // A damaged one is dropped after part of it may already be applied. modified is
                // set in both cases, so the options can be saved.
                if ((data = readRecordStore("b")) != null) {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                    try {
                        try {
                            readState(dis);
                        } finally {
                            dis.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                // Set whether or not a record was read, so the options are saved even on a first
                // start.
                modified = true;
                break;
            }
            case 11:
                // Needs event 0 to have filled textTable. The label objects taken here are the
                // tokens that later == comparisons rely on.
                labelBack = getText(40, textTable, 0);
                labelSelect = getText(41, textTable, 0);
                labelLeft = getText(44, textTable, 0);
                labelCenter = getText(38, textTable, 0);
                labelRight = getText(39, textTable, 0);
                labelUp = getText(42, textTable, 0);
                labelDown = getText(45, textTable, 0);
                labelStart = getText(43, textTable, 0);
                labelMenu = getText(49, textTable, 0);
                labelHelp = getText(46, textTable, 0);
                helpText = getText(62, textTable, 0);
                aboutText = getText(63, textTable, 0);
                break;

            case 12:
                loadLangTable();
                (new int[1])[0] = 72;
                (new int[1])[0] = 80;
                (new int[1])[0] = 81;
                (new int[1])[0] = 64;
                (new int[1])[0] = 73;
                // fontAlt shares size code 73 with fontBody, and fontTiny shares 81 with
                // fontSmall, but each one is a separate TextFont object.
                font = new TextFont(72);
                fontBody = new TextFont(73);
                fontAlt = new TextFont(73);
                fontHeader = new TextFont(64);
                fontSmall = new TextFont(81);
                fontTiny = new TextFont(81);
                break;
            case 13:
                loadStage(id);
                break;

            case 14:
                try {
                    // Event 14 only yields for 1 ms. An interrupt is ignored.
                    Thread.sleep(1L);
                    break;
                } catch (InterruptedException ex) {
                    break;
                }

            default:
                if (isOnlineEnabled() && id == 8) {
                    resetDevice();
                }
                break;
        }

        return true;
	}
	// endregion


    public final Menu createTable(int screenId, int start_delay) {
        // Builds the page for the current state, marks the menu dirty for some delay codes, and
        // lays it out with the scroll value read before the build. A screen id of 5 forces state
        // 5.
        int state = getState();
        Menu page = null;
        int scrollLimit = store.getType();

        // Delay codes 10 to 15 and 17 set the shared dirty flag.
        if (start_delay == 10
                || start_delay == 11
                || start_delay == 12
                || start_delay == 13
                || start_delay == 14
                || start_delay == 15
                || start_delay == 17) {
            dirty = true;
        }

        // Menu and loading states and the editor use buildMenu, the play states 7 to 9 use
        // buildScreen, and state 16 builds a one-entry page from text 4 and label 184. Any other
        // state leaves the page null.
        if (state != 1 && state != 3 && state != 4 && state != 5 && state != 6 && state != 12) {
            if (state == 10) {
                page = buildMenu(screenId);
            } else if (state != 7 && state != 8 && state != 9) {
                if (state == 16) {
                    setup(2, -3,
                            getText(4, textTable, 0), -3, -3, null, null);
                    addEntry(2, 0,
                            getText(184, getLabels(), 1), null, -1);
                    page = build();
                }
            } else {
                page = buildScreen(screenId);
            }
        } else {
            page = buildMenu(screenId);
        }

        // Delay code 3 drops the splash image outside state 16, so loadBackground returns null
        // afterwards.
        if (start_delay == 3 && state != 16) {
            splashImage = null;
        }

        updateLayout(page, scrollLimit);

        if (screenId == 5 && state != 5) {
            goToState(5);
        }

        return page;
    }

    /**
     * In menu states 5 and 6 this forwards to handleMenuEvent, and in state 7 to applyAction.
     * State 16 pops back and replays sound 0 when sound is on, except on menus 0, 1 and 3.
     */
    public final void bindNode(Menu menuScreen, int selectedIndex) {

        int state = getState();
        if (state != 5 && state != 6) {
            if (state == 7) {
                applyAction(menuScreen, selectedIndex);
                return;
            }
            if (state == 16) {
                nextStep();
                if (soundEnabled
                        && getMenuId() != 3
                        && getMenuId() != 1
                        && getMenuId() != 0) {
                    playSound(0, 0);
                }
            }
            return;
        }
        handleMenuEvent(menuScreen, selectedIndex);
    }

    /**
     * Acts only in menu states 5 and 6.
     */
    public final void onEnter(int selectedIndex) {

        int state = getState();
        if (state == 5 || state == 6) {
            onTimeout(selectedIndex);
        }
    }

    /**
     * Acts only in menu states 5 and 6.
     */
    public final void onExit(int selectedIndex) {

        int state = getState();
        if (state == 5 || state == 6) {
            onTick(selectedIndex);
        }
    }

    /**
     * Menu states forward the command to handleMenuEvent, and state 7 to onSelect. State 9 reacts
     * only to the select token.
     */
    public final void bindNodeWithData(Menu menuScreen, int selectedIndex, Object command) {

        int state = getState();
        
        if (state != 5 && state != 6) {
            if (state == 7) {
                onSelect(selectedIndex, command);
                return;
            }
            if (state == 9 && command == labelSelect) {
                // Calls the transition handler directly without changing the stack. The race
                // cleanup and the reload events run while state 9 stays on top.
                onStateChange(9, 3);
            }
            return;
        }
        handleMenuEvent(menuScreen, selectedIndex, command);
    }

    /**
     * Maps keys 14, 15, 16, 17 and 18 to 5, 2, 8, 4 and 6; anything else gives -1. The mapping is
     * off in state 10 and on menus 23, 35 and 36 in state 5.
     */
    public final int mapKey(int keyCode) {
        int state = getState();
        int result = -1;
        // && binds tighter than ||. The mapping is active either in state 5 off those three menus,
        // or in any state other than 5 and 10.
        if (state == 5
                && getMenuId() != 23
                && getMenuId() != 36
                && getMenuId() != 35
                || state != 5 && state != 10) {
            switch (keyCode) {
                case 14:
                    result = 5;
                    break;
                case 15:
                    result = 2;
                    break;
                case 16:
                    result = 8;
                    break;
                case 17:
                    result = 4;
                    break;
                case 18:
                    result = 6;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Each icon is cut from the symbol strip by clipping to one tile and drawing the whole strip
     * at a negative offset. The left argument is drawn near the centre and the right one at the
     * right edge. The icon is chosen by comparing the label objects by identity.
     */
    public final void drawLabels(Graphics g, char[] labelLeft, char[] labelRight) {

        g.setColor(16777215);
        // With width 8 and height 14, the base x is 116 and the top is 306. For example, drawing
        // the strip at 116 - 26 = 90 inside a clip from 117 to 124 shows strip columns 27 to 34.
        int screenTopRightX = 120 - (softKeyWidth >> 1);
        int top = 320 - softKeyHeight;

        // For these three labels, the first tile is drawn at five positions one pixel apart before
        // the specific icon is drawn.
        if (labelLeft == this.labelLeft || labelLeft == this.labelCenter
                || labelLeft == this.labelBack) {
            g.setClip(screenTopRightX + 1 - 1, top - 2, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1 - 1, top - 2, 20);
            g.setClip(screenTopRightX + 1 - 1, top - 1, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1 - 1, top - 1, 20);
            g.setClip(screenTopRightX + 1 - 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1 - 1, top, 20);
            g.setClip(screenTopRightX + 1, top - 2, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1, top - 2, 20);
            g.setClip(screenTopRightX + 1, top - 1, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1, top - 1, 20);
        }

        if (labelLeft == this.labelLeft) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1, top, 20);
        } else if (labelLeft == this.labelBack) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1, top, 20);
        } else if (labelLeft == this.labelCenter) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX + 1, top, 20);
        } else if (labelLeft == this.labelMenu) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 7, top, 20);
        } else if (labelLeft == this.labelDown) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 18, top, 20);
        } else if (labelLeft == this.labelHelp) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 26, top, 20);
        } else if (labelLeft == this.labelSelect) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 7, top, 20);
        } else if (labelLeft == this.labelUp) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 26, top, 20);
        } else if (labelLeft == this.labelRight) {
            g.setClip(screenTopRightX + 1, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 26, top, 20);
        } else if (labelLeft == this.labelStart) {
            g.setClip(1, top, softKeyWidth + 1, softKeyHeight);
            g.drawImage(softKeyImage, screenTopRightX - 35, top, 20);
        }

        // On the right, a clip from 232 with the strip at 232 - 27 = 205 shows columns 27 to 34,
        // and offset 10 with a 2 px wider clip shows columns 8 to 17.
        if (labelRight == this.labelLeft) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth, top, 20);
        } else if (labelRight == this.labelBack) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth, top, 20);
        } else if (labelRight == this.labelCenter) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth, top, 20);
        } else if (labelRight == this.labelMenu) {
            g.setClip(240 - softKeyWidth - 2, top, softKeyWidth + 2, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 10, top, 20);
        } else if (labelRight == this.labelDown) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 19, top, 20);
        } else if (labelRight == this.labelHelp) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 27, top, 20);
        } else if (labelRight == this.labelSelect) {
            g.setClip(240 - softKeyWidth - 2, top, softKeyWidth + 2, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 10, top, 20);
        } else if (labelRight == this.labelUp) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
            g.drawImage(softKeyImage, 240 - softKeyWidth - 27, top, 20);
        } else if (labelRight == this.labelRight) {
            g.setClip(240 - softKeyWidth, top, softKeyWidth, softKeyHeight);
			g.drawImage(softKeyImage, 240 - softKeyWidth - 27, top, 20);
        } else if (labelRight == this.labelStart) {
            // In text mode the start icon uses a clip from 228 to 237 with the strip at 192,
            // showing columns 36 to 45.
            if (AvatarEditor.inTextMode) {
                g.setClip(240 - softKeyWidth - 4, top, softKeyWidth + 2, softKeyHeight);
                g.drawImage(softKeyImage, 240 - softKeyWidth - 40, top, 20);
            } else {
                g.setClip(240 - softKeyWidth - 2, top, softKeyWidth + 2, softKeyHeight);
                g.drawImage(softKeyImage, 240 - softKeyWidth - 10, top, 20);
            }
        }

        if (this.pendingHint && AvatarEditor.inTextMode) {
            this.pendingHint = false;
            g.setClip(1, top, softKeyWidth + 1, softKeyHeight);
            g.drawImage(softKeyImage, -35, top, 20);
        }

        // The full-screen clip is restored, so later drawing is not cut to the last icon.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Tiles the title image across the width so the leftover space is split evenly between the two
     * ends, and returns its height as the header height.
     */
    public final int getHeaderHeight(Graphics g) {

        int height;
        if (titleImage != null) {
            Image img = titleImage;
            int tileWidth = img.getWidth();

            // tile the title image across the screen width
            int tileX = -(tileWidth - (240 % tileWidth >> 1));

            while (tileX < 240) {
                g.drawImage(img, tileX, 0, 20);
                tileX += tileWidth;
            }

            height = img.getHeight();
        } else {
            // Without a title image, the header is one line of the small font and nothing is
            // drawn.
            height = fontSmall.getHeight2();
        }

        return height;
    }

    protected final String getLabelOne() {

        // Reads the MIDlet descriptor attribute, with a placeholder when it is absent; the two
        // getters that follow do the same.
        String version = ((MIDlet) App.midlet).getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "?.?.?";
        }

        return version;
    }

    protected final String getLabelTwo() {

        String vendor = ((MIDlet) App.midlet).getAppProperty("MIDlet-Vendor");
        if (vendor == null) {
            vendor = "??";
        }

        return vendor;
    }

    protected final String getLabelThree() {

        String name = ((MIDlet) App.midlet).getAppProperty("MIDlet-Name");
        if (name == null) {
            name = "??";
        }

        return name;
    }

    public final char[][] getOptionLabels() {
        return textTable;
    }

    protected final void setTextTable(char[][] list) {
        this.textTable = list;
    }

    public final TextFont getFont() {
        return fontBody;
    }

    public final TextFont getTitleFont() {
        return fontHeader;
    }

    public final TextFont getFontAlt() {
        return fontAlt;
    }

    public final TextFont getSmallFont() {
        return fontSmall;
    }

    public final TextFont getInputFont() {
        return fontTiny;
    }

    /**
     * The token getters return the label fields under different names: getBackToken gives
     * labelSelect, getSelectToken gives labelBack, getExitToken gives labelRight, getHomeToken
     * gives labelUp, and getMenuToken gives labelStart.
     */
    public final Object getBackToken() {
        return labelSelect;
    }

    protected final Object getHomeToken() {
        return labelUp;
    }

    public final Object getExitToken() {
        return labelRight;
    }

    public final Object getSelectToken() {
        return labelBack;
    }

    protected final Object getSkipToken() {
        return labelLeft;
    }

    public final Object getDoneToken() {
        return labelCenter;
    }

    protected final Object getDownToken() {
        return labelDown;
    }

    /**
     * Replaces playerName, which writeState saves as the first of the two raw name strings.
     */
    protected final void showMessage(char[] chars) {
        playerName = chars;
    }

    public final Object getMenuToken() {
        return labelStart;
    }

    protected final Object getMenuLabel() {
        return labelMenu;
    }

    protected final Object getHelpLabel() {
        return labelHelp;
    }

    public final Image getImage() {
        return titleImage;
    }

    protected final void setImage(Image image) {
        titleImage = image;
    }

    protected final char[] getSubtitle() {
        return aboutText;
    }

    protected final char[] getTitleText() {
        return helpText;
    }

    /**
     * Returns the splash image, which is null after createTable has dropped it.
     */
    protected final Image loadBackground() {
        return splashImage;
    }

    public final Random getRandom() {
        return random;
    }

    public final void drawBackground(Graphics g) {

        RaceScreen raceScreen;
        if ((raceScreen = this.board) != null) {
            raceScreen.paint(g);
        }
    }

    public final void pointerDragged(int x, int y) {
        // Drags are forwarded only during play, and only the y coordinate and a timestamp are
        // passed on.
        if (getState() == 8) {
            long time = System.currentTimeMillis();
            board.drag(y, time);
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Key actions reach the race screen whenever it exists, whatever the current state.
     */
    public final void handleKey(int actionType) {

        RaceScreen raceScreen;
        if ((raceScreen = this.board) != null) {
            raceScreen.tick(actionType);
        }
    }

    public final Image getSprite(int id) {
        return spriteSets.getImage(id);
    }

    public final byte[] getBytes(int id) {
        return spriteSets.getBytes(id);
    }

    public final SpriteImage getSpriteById(int id) {
        return (SpriteImage) spriteSets.entries.get(new Integer(id));
    }

    public final SpriteSet getSpriteSet(int id) {
        return spriteSets.getSpriteSet(id);
    }

    /**
     * Registers the race sprites. The ids used here must match the removal list in onStateChange,
     * which runs when play ends.
     */
    public final void loadAssets() {

        SpriteSetManager mgr = spriteSets;
        // The lane image is added only when id 121 holds no bytes yet.
        if (mgr.getBytes(121) == null) {
            mgr.addImageOnce(121, "/lane.png");
        }

        mgr.addImage(123, "/diamond_125.png");
        mgr.addImage(124, "/diamond_100.png");
        mgr.addImage(125, "/diamond_75.png");
        mgr.addImage(126, "/diamond_50.png");
        mgr.addImage(127, "/diamond_25.png");

        mgr.addImageOnce(100, "/ball_F1.png");
        mgr.addImageOnce(101, "/ball_F2.png");
        mgr.addImageOnce(102, "/ball_F3.png");
        mgr.addImageOnce(103, "/ball_F4.png");
        mgr.addImageOnce(104, "/ball_F5.png");
        mgr.addImageOnce(105, "/ball_F6.png");
        mgr.addImageOnce(106, "/ball_F7.png");
        mgr.addImageOnce(107, "/ball_F8.png");

        mgr.addImage(2, "/pintop.png");

        mgr.addAnimImage(3, "/pinfall1.png");
        mgr.addAnimImage(4, "/pinfall2.png");
        mgr.addAnimImage(5, "/pinfall3.png");
        mgr.addAnimImage(6, "/pinfall4.png");
        mgr.addAnimImage(7, "/pinfall5.png");
        mgr.addAnimImage(8, "/pinfall6.png");

        mgr.addImage(131, "/scorecard_arrow_right.png");
        mgr.addImage(130, "/scorecard_arrow.png");
        mgr.addImage(18, "/scrdark.png");
        mgr.addImage(20, "/scr10d.png");
        mgr.addImage(22, "/scrttl.png");
        mgr.addImage(19, "/scrlite.png");
        mgr.addImage(21, "/scr10l.png");

        mgr.addImageOnce(108, "/ball_ov_F1.png");
        mgr.addImageOnce(109, "/ball_ov_F2.png");
        mgr.addImageOnce(110, "/ball_ov_F3.png");
        mgr.addImageOnce(111, "/ball_ov_F4.png");
        mgr.addImageOnce(112, "/ball_ov_F5.png");

        mgr.addImage(31, "/background.png");
        mgr.addImageOnce(113, "/ball_ov_F6.png");
        mgr.addImageOnce(114, "/ball_ov_F7.png");
        mgr.addImageOnce(115, "/ball_ov_F8.png");
        mgr.entries.put(new Integer(184), SpriteSet.load("/hold1.uspac", "/hold1.png"
                + "," + "/hold2.png", null));
        mgr.entries.put(new Integer(185), 
                SpriteSet.load("/throw1.uspac", "/throw1.png" + "," + "/throw2.png"
                        + "," + "/throw3.png" + "," + "/throw4.png" + "," + "/throw5.png"
                        + "," + "/throw6.png", null));
        mgr.entries.put(new Integer(186), SpriteSet.load(
                "/aftertouch1.uspac", "/aftertouch1.png" + "," + "/aftertouch2.png"
                        + "," + "/aftertouch3.png", null));
    }

    /**
     * Removes the ids that loading event 6 registers for the editor, including the background
     * under id 31.
     */
    public final void onEditorClosed() {
        spriteSets.entries.remove(new Integer(31));
        spriteSets.entries.remove(new Integer(128));
        spriteSets.entries.remove(new Integer(129));
        spriteSets.entries.remove(new Integer(34));
        spriteSets.entries.remove(new Integer(35));
        spriteSets.entries.remove(new Integer(183));
        spriteSets.entries.remove(new Integer(182));
        spriteSets.entries.remove(new Integer(36));
        spriteSets.entries.remove(new Integer(37));
        spriteSets.entries.remove(new Integer(38));
    }

    /**
     * Builds a ball animation from sprite set 133, either keeping its frames or replacing each
     * frame with an image from one of four other id ranges, at a random position.
     */
    public final Animation createBall() {
        AnimationData as = spriteSets.getSpriteSet(133);

        int ballType;
        // pick a random ball skin; 0 keeps the original frames
        switch (ballType = Math.abs(random.nextInt() % 5)) {
            case 1:
                ballType = 134;
                break;
            case 2:
                ballType = 146;
                break;
            case 3:
                ballType = 152;
                break;
            case 4:
                ballType = 158;
                break;
            default:
                break;
        }

        SpriteImage[] baseImages = (SpriteImage[]) as.parts[2];
        SpriteImage[] images = new SpriteImage[baseImages.length];
        for (int i = 0; i < images.length; i++) {
            if (ballType == 0) {
                images[i] = baseImages[i];
            } else {
                // Frame i takes image id base + i. For example, with base 146, frame 3 uses image
                // 149.
                images[i] = new SpriteImage(
                        spriteSets.getImage(i + ballType));
            }
        }

        short[] delays = (short[]) as.parts[0];

        SpriteSet ball =
                new SpriteSet(delays, (int[]) as.parts[1], images);

        // A remainder of a signed int can be negative, so x falls between -119 and 119 and y
        // between -159 and 159.
        int posX = random.nextInt() % 120;
        
        return new Animation(ball, 0, 0, posX, random.nextInt() % 160, 0, true);
    }

    public final void setMode(int id) {
        modeIndex = id;
    }

    public final int getMode() {
        return modeIndex;
    }

    /**
     * Mode 0 gives 3, mode 1 gives 4, mode 2 gives 5, and any other mode gives 0. This is compared
     * with RaceScreen.roundWins to choose the next menu.
     */
    public static int getDifficultyCode() {
        int i = 0;
        switch ((instance).modeIndex) {
            case 0:
                i = 3;
                break;
            case 1:
                i = 4;
                break;
            case 2:
                i = 5;
                break;
            default:
                break;
        }
        return i;
    }

    /**
     * Maps a row in the current mode to a stored level. For example, mode 1 row 2 gives 3 and mode
     * 2 row 0 gives 12. An unknown mode or row leaves levelIndex unchanged.
     */
    public final void setLevelForMode(int levelIndex) {
        int mode = this.modeIndex;
        if (mode == 0) {
            switch (levelIndex) {
                case 0:
                    this.levelIndex = 0;
                    return;
                case 1:
                    this.levelIndex = 2;
                    return;
                case 2:
                    this.levelIndex = 4;
                    return;
                default:
                    return;
            }
        } else if (mode == 1) {
            switch (levelIndex) {
                case 0:
                    this.levelIndex = 6;
                    return;
                case 1:
                    this.levelIndex = 1;
                    return;
                case 2:
                    this.levelIndex = 3;
                    return;
                case 3:
                    this.levelIndex = 5;
                    return;
                default:
                    return;
            }
        } else if (mode == 2) {
            switch (levelIndex) {
                case 0:
                    this.levelIndex = 12;
                    return;
                case 1:
                    this.levelIndex = 7;
                    return;
                case 2:
                    this.levelIndex = 11;
                    return;
                case 3:
                    this.levelIndex = 9;
                    return;
                case 4:
                    this.levelIndex = 10;
                    return;
                default:
                    return;
            }
        }
    }

    public final int getLevel() {
        return levelIndex;
    }

    public final void setLevel(int levelIndex) {
        this.levelIndex = levelIndex;
    }
    public final boolean getShowTutorial() {
        return showTutorial;
    }
    
    public final void setShowTutorial(boolean flag) {
        showTutorial = flag;
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * The generic cast is erased at runtime, so the original throwable is rethrown without being
     * wrapped. The return type exists only so that callers can write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
