import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    int splashStep = 0;
    boolean paused = false;

	//フレーム管理
    static int baseX;
    static int boxLeft;         // 120px幅フレームの左端X座標
    static int originX;
    static int centerX;         // 画面中央X座標
    static int centerY;         // 画面中央Y座標
    static int boxRight;        // 120px幅フレームの右端X座標
    static int baseY2;          // 画面下端Y座標
    static int baseY3;
    static int screenWidth;
    static int screenHeight;

    static int[] loadingXs;     // /dat/bg_loading
    static int[] loadingYs;
    static int[] loadingWs;
    static int[] loadingHs;
    static byte[] sinTable;     // サインテーブル
    static byte[] cosTable;     // コサインテーブル
    static int[] animFrames;    // /dat/bg_com_if
    static int[] comIfAux1;
    static int[] comIfAux2;
    static int[] comIfAux3;
    static int[] barIcon;       // /dat/bg_door1
    static int[] barIconOff;
    static int[] angryHeadFrames;
    static int[] colorTable;    // /dat/bg_desk
    static int[] deskAux1;
    static int[] deskAux2;
    static int[] bookFrames;    // /dat/bg_book
    static int[] bookAux1;
    static int[] animSpeeds;
    static int[] backgroundImageIds;  // /dat/menu_frame

    static long sleepBudget;            // フレーム待ちの残り時間
    static String screenName;           // 画面識別子

    static byte aimIndex;
    static int aimAngle;                // フレーム時間の補正値
    static int pendingKey;
    static int stateTimer;
    static int effectValue;
    static int pendingDelay;            // 0以外なら固定ウェイト
    static boolean flipped;
    static boolean ready;
    static byte gameMode2;
    static byte gameState;       // ゲーム状態
    static byte subState;
    static byte helpPage;
    static byte defaultState;
    static byte cursorMode;
    static boolean repaintRequested;
	Graphics bufferG;        // バックバッファ用グラフィックス
    Graphics backBuffer;        // バックバッファ用グラフィックス
    static int[] stageCounts;
    static int dialogCode;
    static byte blinkPhase;
    private String dialogText = "";

    // 描画関連
    Font[] fonts = new Font[3];

    static Image frontImage;
    static Image backImage;

    //コード入力
    static int[] codeDigits;
    byte digitIndex;
    byte loginStage;

    static int eventIndex;
    static int eventCount;
    static String messageText;
    static long lastClockTick;
    static long lastFrameTime;
    static int[] valueTable;
    static String[] messageLines;
    static int lineCount;
    static String[] menuLabels;
    static int[] weather;
    static int menuIndex;
    static byte menuMode;
    static byte dayPhase;
    static byte animFrame;
    static byte dataIndex;
    int pendingAmounts[];
    static int[] pendingCounts;
    static int[] pendingFlags;
    static int wait2;                   // 1フレームの基本時間
    static String flagText;

	 //メニュー制御
    static String statusText;
    static String footerText;      // フッターテキスト
    static String footerTextAlt;    // フッターテキスト（代替）
    static int[] paramTable;
    static int paramCount;
    static Image[] iconImages;
    static Image[] spriteImages;

    Stage                        stage;
    ImageLoader                  imageLoader;
    TalkPhrases     actors;
    SoundPlayer                   soundPlayer;
    ItemList       controller = new ItemList(this);
    Feel                    feelHandler;
    Date                         date;
    Calendar                     calendar;

	 static saveStore saveManager;
	static  ResourceReader textLoader;
    static StringBuffer textBuffer;
    static int  saveSize;

    private int lastTick = 0;
    int stateTimer2 = 0;
	Image                        cursorImage;
    private int capacity;

    GameCanvas(Feel uvp)
    {
    	// アプリを初期化します。
        screenName = "BLNK";
        feelHandler = uvp;
        screenWidth = getWidth();
        screenHeight = getHeight();

        //フレーム管理初期化
        boxLeft = (screenWidth - 120) / 2;
        originX = 0;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        boxRight = boxLeft + 120;
        baseY2 = screenHeight-1;
        // This is a quarter of the way from the centre to 32 px above the bottom. For example, a
        // height of 208 gives 104 + (176 - 104) / 4 = 122.
        baseY3 = centerY + ((screenHeight-32) - centerY) / 4;

        // 描画範囲初期化
        GfxUtil.boundsX = 0;
        GfxUtil.boundsY = 0;
        GfxUtil.boundsRight = screenWidth;
        GfxUtil.boundsBottom = screenHeight;
    }

    static void loadTables()
    {
        // The first 36 bytes go to the sine table and the next 36 to the cosine table, so the file
        // must hold at least 72 bytes.
        byte[] sinCos = textLoader.readBytes("/dat/sincos");
        sinTable = new byte[36];
        cosTable = new byte[36];
        System.arraycopy(sinCos, 0, sinTable, 0, 36);
        System.arraycopy(sinCos, 36, cosTable, 0, 36);

        // Each data file is split into consecutive blocks in this order, and the count read must
        // equal the sum of the block sizes: 45 + 9 + 9 + 9 = 72 here. Changing a block size means
        // changing both the count and the later offsets.
        int[] comIf = textLoader.readInts("/dat/bg_com_if", 0, 72);
        animFrames = new int[45];
        comIfAux1 = new int[9];
        comIfAux2 = new int[9];
        comIfAux3 = new int[9];
        System.arraycopy(comIf, 0, animFrames, 0, 45);
        System.arraycopy(comIf, 45, comIfAux1, 0, 9);
        System.arraycopy(comIf, 54, comIfAux2, 0, 9);
        System.arraycopy(comIf, 63, comIfAux3, 0, 9);

        int[] loading = textLoader.readInts("/dat/bg_loading", 0, 52);
        loadingXs = new int[13];
        loadingYs = new int[13];
        loadingWs = new int[13];
        loadingHs = new int[13];
        System.arraycopy(loading, 0, loadingXs, 0, 13);
        System.arraycopy(loading, 13, loadingYs, 0, 13);
        System.arraycopy(loading, 26, loadingWs, 0, 13);
        System.arraycopy(loading, 39, loadingHs, 0, 13);

        int[] door = textLoader.readInts("/dat/bg_door1", 0, 49);
        barIcon = new int[35];
        barIconOff = new int[7];
        angryHeadFrames = new int[7];
        System.arraycopy(door, 0, barIcon, 0, 35);
        System.arraycopy(door, 35, barIconOff, 0, 7);
        System.arraycopy(door, 42, angryHeadFrames, 0, 7);

        int[] desk = textLoader.readInts("/dat/bg_desk", 0, 98);
        colorTable = new int[70];
        deskAux1 = new int[14];
        deskAux2 = new int[14];
        System.arraycopy(desk, 0, colorTable, 0, 70);
        System.arraycopy(desk, 70, deskAux1, 0, 14);
        System.arraycopy(desk, 84, deskAux2, 0, 14);

        int[] book = textLoader.readInts("/dat/bg_book", 0, 84);
        bookFrames = new int[60];
        bookAux1 = new int[12];
        animSpeeds = new int[12];
        System.arraycopy(book, 0, bookFrames, 0, 60);
        System.arraycopy(book, 60, bookAux1, 0, 12);
        System.arraycopy(book, 72, animSpeeds, 0, 12);

        backgroundImageIds = textLoader.readInts("/dat/menu_frame", 0, 66);

        int[] bath = textLoader.readInts("/dat/dat_bath", 0, 180);
        RoomData.bathFrames = new int[60];
        RoomData.bathParts = new int[120];
        System.arraycopy(bath, 0, RoomData.bathFrames, 0, 60);
        System.arraycopy(bath, 60, RoomData.bathParts, 0, 120);

        int[] bobBg = textLoader.readInts("/dat/dat_bob_bg", 0, 105);
        RoomData.bobBgFrames = new int[75];
        RoomData.bobBgAux1 = new int[15];
        RoomData.bobBgAux2 = new int[15];
        System.arraycopy(bobBg, 0, RoomData.bobBgFrames, 0, 75);
        System.arraycopy(bobBg, 75, RoomData.bobBgAux1, 0, 15);
        System.arraycopy(bobBg, 90, RoomData.bobBgAux2, 0, 15);

        int[] cure = textLoader.readInts("/dat/dat_cure", 0, 144);
        RoomData.cureFrames = new int[72];
        RoomData.cureParts = new int[72];
        System.arraycopy(cure, 0, RoomData.cureFrames, 0, 72);
        System.arraycopy(cure, 72, RoomData.cureParts, 0, 72);
        System.gc();
    }

    public void keyPressed(int key)
    {
        if (key == -11) {
            feelHandler.quitApp();
        }
        // ソフトキーを # と * に割り当てる
        if (key == -7) {
            key = 35;
        } else if (key == -6) {
            key = 42;
        }
        // While a dialog is showing, any key only closes it and is not passed on.
        if (dialogCode > 0) {
            repaintRequested = true;
            dialogCode = 0;
            flipped = false;
            pendingKey = 0;
            blinkPhase = 0;
            return;
        }
        // A key during the blink phase only returns helpPage to defaultState.
        if (blinkPhase > 0) {
            repaintRequested = true;
            blinkPhase = 0;
            helpPage = defaultState;
            pendingKey = 0;
            return;
        }
        // * に続く数字をコードとして受け付ける
        if (gameState == 10) {
            // '*' starts code entry and occupies slot 0 as a marker. Digits then fill from slot 1,
            // stored as key - 48, so '0' to '9' become 0 to 9.
            if (key == 42) {
                codeDigits[0] = 42;
                digitIndex = 1;
                pendingKey = 0;
                return;
            }
            if (codeDigits[0] == 42) {
                codeDigits[digitIndex] = key - 48;
                // In state 10 the code is submitted once the whole codeDigits array is filled.
                if (++digitIndex >= codeDigits.length) {
                    submitCode();
                    digitIndex = 0;
                    // Clearing the marker makes the next key be treated as normal input again.
                    codeDigits[0] = 0;
                }
                pendingKey = 0;
                return;
            }
        } else if (gameState == 2) {
            if (key == 42) {
                codeDigits[0] = 42;
                digitIndex = 1;
                pendingKey = 0;
                return;
            }
            if (codeDigits[0] == 42) {
                codeDigits[digitIndex] = key - 48;
                // In state 2 the code is submitted after the marker plus three digits, so
                // codeDigits needs at least four slots.
                if (++digitIndex >= 4) {
                    submitCode();
                    digitIndex = 0;
                    codeDigits[0] = 0;
                }
                pendingKey = 0;
                return;
            }
        }
        try {
            switch (gameState) {
                case 33:
                    if (subState == 0) {
                        switch (key) {
                            case -7:
                            case -5:
                            case 53:
                                feelHandler.screen.setMode((byte) 1);
                                pendingKey = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Every key that gets past the checks above is stored here, including keys already handled
        // by the switch.
        pendingKey = key;
    }

    public void mainLoop()
    {
        while (true) {
            // The outer loop catches any exception from a frame and restarts the inner loop, so
            // one failing frame does not stop the game.
            try {
                while (true) {
                    tickInput();
                    tickLogic();
                    tickState();
                    tickSound();
                    tickEffects();
                    tickDisplay();
                    // The counter returns to 0 once every six frames, and only then are gc and
                    // yield run.
                    if (advanceFrameCounter() == 0) {
                        System.gc();
                        Thread.yield();
                    }
                    waitFrame();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // 0〜5を巡回するカウンタ
    private int advanceFrameCounter()
    {
        lastTick++;
        if (lastTick > 5) {
            lastTick = 0;
        }
        return lastTick;
    }

    void waitFrame()
    {
        // A nonzero pendingDelay replaces the timed wait entirely and leaves lastFrameTime
        // unchanged, so the next timed frame also counts the fixed delay as elapsed time.
        if (pendingDelay != 0) {
            sleepMillis((long) pendingDelay);
        } else {
            long start = nowMillis();
            // The frame target is wait2 plus the aimAngle offset, minus the time already spent
            // since the last frame. For example, wait2 = 100, aimAngle = -50 and 30 ms elapsed
            // leave 20 ms to spin; if more than 70 ms elapsed, the budget is negative and no
            // waiting happens.
            sleepBudget = wait2 + aimAngle - (start - lastFrameTime);
            if (sleepBudget > 0L) {
                while (nowMillis() - start <= sleepBudget) {
                    Thread.yield();
                }
            }
            lastFrameTime = nowMillis();
        }
        Thread.yield();
        // This 100 ms sleep runs on both branches, so every frame takes at least 100 ms on top of
        // any computed wait.
        sleepMillis(100L);
    }

    void startup()
    {
        loginStage = 0;
        // This must run before loadTables, because loadTables reads through the textLoader created
        // here.
        createResources();
        loadTables();
        System.gc();
        initMenu();
        System.gc();
        boolean flag = loadProfile();
        System.gc();
        // If creating the records fails, the game goes to state 80 and initGameState is never run.
        if(!flag)
        {
            setGameState((byte)80);
            return;
        }

        initGameState();

        //オープニング開始
        setGameState((byte)0);
    }

	 void createResources(){
		//バッファ用画像の作成
        frontImage = Image.createImage(screenWidth, screenHeight);
        backImage = Image.createImage(screenWidth, screenHeight);

        bufferG = frontImage.getGraphics();
        backBuffer = backImage.getGraphics();

        //フォント準備
        fonts[0] = Font.getFont(0, 0, 8);
        fonts[1] = Font.getFont(0, 0, 0);
        fonts[2] = Font.getFont(0, 0, Font.SIZE_LARGE);
        bufferG.setFont(fonts[1]);
        backBuffer.setFont(fonts[1]);
        //ロジック関連クラス作成
        imageLoader = new ImageLoader(this);
        textBuffer = new StringBuffer();
        textLoader = new ResourceReader(this);
        calendar = Calendar.getInstance();
        date = new Date();
	 }

	 void applyEffects()
	 {
		 readClock(pendingAmounts);
	 }

	 void initMenu(){
         soundPlayer = new SoundPlayer();
         soundPlayer.enable();
	 }

	 void initGameState()
	    {
	        stateTimer = 20;
	        pendingAmounts = new int[3];
	        pendingCounts = new int[3];
	        pendingFlags = new int[3];
	        stageCounts = new int[9];
	        ready = true;
	        pendingKey = 0;

	        GfxUtil.savedClipX = 0;
	        GfxUtil.savedClipY = 0;
	        GfxUtil.savedClipWidth = screenWidth;
	        GfxUtil.savedClipHeight = screenHeight;
	        effectValue = 100;
	        flagText = "11111111111";
	    }

	 void applyDifficulty(){

		 // The second record is saved only outside mode 55, the same mode in which resetGame reads
		 // it back.
		 if(gameMode2 != 55){
			 saveManager.saveSecondRecord();
		 }

		 // aimIndex 0 to 4 selects a per-frame offset of 0, -100, -50, +50 or +100 ms. Any other
		 // value leaves aimAngle as it was.
		 if(aimIndex == 0){
			aimAngle = 0;
		 }
		 else if(aimIndex == 1){
			aimAngle = -100;
		 }else if(aimIndex == 2){
			 aimAngle = -50;
		 }else if(aimIndex == 3){
			 aimAngle = 50;
		 }else if(aimIndex == 4){
			 aimAngle = 100;
		 }
	 }

	  boolean loadProfile()
	    {
	       int i;
	       int j;
	       boolean flag;

	       flag = true;
	       saveManager = new saveStore(this);
	       saveManager.openStore();
	       i = saveManager.getRecordCount();
	       // When there are no records, or the initialized flag is set, the full set of records is
	       // created and the first one is written.
	       if(i == 0 || saveStore.initialized)
	       {
	           saveSize = saveManager.getFreeSize();
	           if(saveSize < 7168)
	           {
	        	   j = 0;
	           }
	           saveStore.initialized = false;
	           //レコード初期作成
	           flag = saveManager.createAllRecords();
	           gameMode2 = 0;

	           if(flag)
	           {
		           saveManager.saveFirstRecord();
	           }

	           gameMode2 = 0;
	       } else
	       if(i < 9)
	       {
	           saveManager.createStore();
	           startup();
	       }
	       return flag;
	    }

	  void createHud(){
		  actors = new TalkPhrases();
	  }

	         void resetGame()
	    {
	            weather = new int[7];
	            dayPhase = 0;
	            animFrame = 0;
	            lastClockTick = nowMillis();
	            footerTextAlt = "";
	            saveManager.loadFirstRecord();
	            // The config, second and main records are loaded only in mode 55.
	            if(gameMode2 == 55){
	            	saveManager.loadConfigRecord();
	            	saveManager.loadSecondRecord();
	            	saveManager.loadMainRecord();
	            }
	            PnConfig.loadPnData(dataIndex);
	    }

	      void clearInput()
	    {
	        helpPage = 0;
	        cursorMode = 0;
	    }

}
