import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Nokia full-screen canvas that is also the Runnable for its own loop. Most fields are static, so
 * every instance shares them, and they keep their values when a new canvas is created in the same
 * VM.
 */
public class MainCanvas extends FullCanvas implements Runnable {
	int frameTick;
	boolean running;
	static int gameState;
	static int subState;
	static int menuIndex;
	static int selectIndex;
	static int pageIndex;
	static int cursorX;
	static int cursorY;
	static int scrollOffset;
	static int frameCount;
	static int timerCount;
	static int waitCount;
	static int stepCount;
	static int loopCount;
	static int[] stateTable;
	static int[] valueTable;
	static int[] flagTable;
	static int[] countTable;
	static byte[] byteData;
	static byte[] byteFlags;
	/**
	 * Blank static finals: the language requires each to be assigned exactly once in a static
	 * initializer. After that the array reference cannot change, but its elements still can.
	 */
	static final byte[] constBytes;
	static final byte[] lookupBytes;
	static int[] posX;
	static int[] posY;
	static int[] speedX;
	static int[] speedY;
	static int[] widths;
	static int[] heights;
	static int[] frames;
	static int[] delays;
	static int[] values;
	static int[] limits;
	static int[] offsets;
	static int[] colors;
	static int[] scores;
	static int[] levels;
	boolean loaded;
	static long startTime;
	static String titleText;
	static byte direction;
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	static int viewX;
	static int viewY;
	static int viewWidth;
	static int viewHeight;
	static int mapWidth;
	static int mapHeight;
	static int tileSize;
	static int moveStep;
	static int targetX;
	static int targetY;
	static boolean soundOn;
	static boolean vibrateOn;
	static boolean gameOver;
	static boolean levelClear;
	static boolean showHelp;
	static boolean showMenu;
	static boolean firstRun;
	static byte menuState;
	static byte dialogState;
	static byte loadStep;
	static byte saveSlot;
	static boolean keyPressed;
	static boolean keyReleased;
	static byte playerDir;
	static byte playerFrame;
	static byte playerAction;
	static byte enemyDir;
	static byte enemyFrame;
	static byte enemyAction;
	static byte effectFrame;
	static byte effectType;
	static byte itemType;
	static byte itemCount;
	/**
	 * Byte counters like these hold only -128 to 127. Incrementing past 127 wraps to a negative
	 * value.
	 */
	static byte lifeCount;
	static byte bombCount;
	static int bonusScore;
	static int highScore;
	static String messageText;
	static boolean messageShown;
	Graphics bufferGraphics;
	Graphics canvasGraphics;
	static int[] keyQueue;
	/**
	 * As a byte, this size can count at most 127 queued keys.
	 */
	static byte keyQueueSize;
	static int textX;
	static int textY;
	static byte textColorIndex;
	String inputText;
	static String promptText;
	Font[] fonts;
	static Image backgroundImage;
	static Image titleImage;
	static Image loadingImage;
	static int loadProgress;
	static int[] loadSteps;
	byte fontIndex;
	byte lineIndex;
	static byte lineCount;
	static int textWidth;
	static int textHeight;
	static int lineHeight;
	static int pageLines;
	static int pageCount;
	static int pageStart;
	static int scrollX;
	static int scrollY;
	static int scrollSpeed;
	static int boxX;
	static int boxY;
	static int boxWidth;
	static int boxHeight;
	static int arrowX;
	static int arrowY;
	static int blinkCount;
	static int blinkDelay;
	static String versionText;
	static long lastFrameTime;
	static long lastKeyTime;
	static long pauseTime;
	static long playTime;
	String[] textLines;
	static String helpText;
	static int helpPage;
	static byte helpState;
	static byte aboutState;
	static String aboutText;
	static String nameText;
	static String infoText;
	static String tipText;
	static char separatorChar;
	static int tipIndex;
	static int tipCount;
	static byte tipState;
	static String[] menuItems;
	static String[] menuLabels;
	static String[] menuHints;
	static int[] menuValues;
	static char[] menuKeys;
	static int[] menuFlags;
	static char menuMark;
	static String shopTitle;
	static String shopText;
	static String shopHint;
	static int shopIndex;
	static int shopCount;
	static String[] shopNames;
	static String[] shopInfos;
	static String[] shopLabels;
	static int[] shopCosts;
	static char[] shopKeys;
	static int[] shopStock;
	static String[] itemNames;
	static int[] itemCosts;
	static int[] itemCounts;
	static String[] itemInfos;
	static String[] itemLabels;
	static char[] itemKeys;
	static String[] skillNames;
	static int[] skillLevels;
	static int[] skillCosts;
	static String[] skillInfos;
	static String[] skillLabels;
	static char[] skillKeys;
	static char skillMark;
	static String statusText;
	static int statusIndex;
	static byte[][] mapData;
	static int[] mapSizes;
	static String[] stageNames;
	static String[] stageInfos;
	static char[] stageKeys;
	static int[] stageScores;
	static int[] stageStars;
	static byte[][] stageData;
	static String[] taskNames;
	static String[] taskInfos;
	static char[] taskKeys;
	static char taskMark;
	static int taskIndex;
	static byte taskState;
	static byte taskCount;
	static int[] taskValues;
	static int rewardCoins;
	static int rewardScore;
	static int rewardExp;
	static String rewardText;
	static String resultText;
	static int coins;
	static int gems;
	static int exp;
	static int lives;
	static int energy;
	static int power;
	static int health;
	static int maxHealth;
	static int combo;
	/**
	 * A short holds -32768 to 32767. Storing a larger score here wraps it.
	 */
	static short recordScore;
	static byte optionSound;
	static byte optionVibrate;
	static byte optionSpeed;
	static byte optionLevel;
	static byte optionLang;
	static byte optionHint;
	static byte optionMusic;
	static byte optionVolume;
	static byte optionControl;
	static byte optionView;
	static byte optionColor;
	static boolean optionChanged;
	static byte optionIndex;
	static int[] recordScores;
	static int[] recordLevels;
	static int[] recordTimes;
	/**
	 * These short arrays have the same -32768 to 32767 limit per element.
	 */
	static short[] recordValues;
	static short[] recordCounts;
	static int recordIndex;
	static int recordCount;
	static String recordTitle;
	static String recordName;
	static String recordText;
	static String recordHint;
	static String recordInfo;
	static char recordMark;
	static char recordSeparator;
	static int[] rankScores;
	static String[] rankNames;
	static char[] rankKeys;
	static byte rankIndex;
	static byte rankCount;
	static int[] eventValues;
	static String[] eventTexts;
	static char[] eventKeys;
	static short eventCode;
	static byte[] eventFlags;
	static byte eventIndex;
	static byte eventCount;
	static int eventTimer;
	static int eventDelay;
	static String eventText;
	static Image[] playerImages;
	static Image[] enemyImages;
	static Image[] bulletImages;
	static Image[] effectImages;
	static Image[] itemImages;
	static Image[] iconImages;
	static Image[] menuImages;
	static Image[] buttonImages;
	static Image[] numberImages;
	static Image[] fontImages;
	static Image[] tileImages;
	static Image[] mapImages;
	static Image[] bossImages;
	static Image[] skillImages;
	static Image[] shopImages;
	static Image[] rankImages;
	static Image[] helpImages;
	static Image[] titleImages;
	static Image[] frameImages;
	static Image[] arrowImages;
	static Image[] cursorImages;
	static Image[] starImages;
	static Image[] coinImages;
	static Image[] heartImages;
	static Image[] meterImages;
	static Image[] boxImages;
	static Image[] faceImages;
	static Image[] petImages;
	static Image[] cloudImages;
	static Image[] treeImages;
	static Image[] houseImages;
	static Image[] flowerImages;
	static Image[] waterImages;
	static Image[] lightImages;
	static Image[] smokeImages;
	static Image logoImage;
	static Image splashImage;
	static Image frameImage;
	static Image dialogImage;
	static Image panelImage;
	static Image barImage;
	static Image barFillImage;
	static Image softKeyImage;
	static Image pauseImage;
	GameMap gameMap;
	GameSound gameSound;
	GameRecord gameRecord;
	GameEffect gameEffect;
	GameText gameText;
	static Vector actorList;
	static Vector effectList;
	Feel feel;
	Date date;
	Calendar calendar;
	static ChoiceGroup choiceGroup;
	static GameMenu gameMenu;
	static GameData gameData;
	static StringBuffer textBuffer;
	static int bufferLength;
	static boolean bufferReady;
	static byte[] saveBytes;
	static byte saveVersion;
	private int state;
	int counter;
	Image offscreenImage;
	Image backImage;
	Image frontImage;
	Image maskImage;
	static int drawCount;
	private static String[] stringTable;
	private static byte[] data;
	/**
	 * Instance field, so it restarts at 0 for every new canvas, unlike the static state above.
	 */
	private int checkState = 0;
	private int checkIndex;
	private long checkTime;
	private static long launchTime;
	private static MIDlet midlet;
	private Image splashBuffer;
	/**
	 * Also per instance: it starts at 2 each time a canvas is constructed.
	 */
	private byte checkMode = 2;
	/**
	 * Exactly 256 entries, one per byte value, so an index taken as (b & 0xFF) always lands in
	 * range. Only the reference is final; the contents can still be rewritten.
	 */
	private final byte[] permutation = new byte[256];
	private int accumulator;
	private int carry;
	private int rotation;
	private int position;
	private int remaining;
	private int blockIndex;
	private int round;
	/**
	 * Kept as a long so the running count does not wrap at 2^31 - 1 as an int would.
	 */
	private long byteCount;
	private int bufferPos;
	private byte[] block;
	private int[] words;
	private static int sharedSeed;
	private static byte[] sharedBytes;
	/**
	 * Non-final private statics, set once when the class loads. Code may reassign them afterwards,
	 * so they cannot be relied on to keep these starting values. checkInt14 starts with the same
	 * number as checkLong1.
	 */
	private static int checkInt0 = -114181607;
	private static long checkLong1 = 1511576509;
	private static int checkInt2 = -1634563036;
	private static long checkLong3 = -1353543019;
	private static int checkInt4 = 19526;
	private static long checkLong5 = 3172580;
	private static int checkInt6 = 990928648;
	private static long checkLong7 = -910664584;
	private static int checkInt8 = -1179669372;
	private static long checkLong9 = 1801282363;
	private static int checkInt10 = 1294978629;
	private static long checkLong11 = 424936062;
	private static int checkInt12 = 3172254;
	private static long checkLong13 = -624049017;
	private static int checkInt14 = 1511576509;
	private static long checkLong15 = 1081441431;
	private static int checkInt16 = 3173045;
	private static long checkLong17 = 475433328;
	private static int checkInt18 = 456141970;
	private static long checkLong19 = -997814072;
}
