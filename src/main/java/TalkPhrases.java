/**
 * Loads the talk phrase tables from text resources through GameCanvas.textLoader, picking the
 * refuse and AI files by GameCanvas.animCount and keeping only a five-line slice of the common
 * phrases chosen by GameCanvas.bodyIndex; initTalk loads all three and fills the third talk
 * message with the pet name, while talkIndex cycles from 0 to 4.
 */
public class TalkPhrases {
    static byte refuseRow;
    static byte aiTalkRow;
    static byte talkIndex;
    static String[] refuseTalk;
    static String[] aiTalk;
    static String[] commonTalk;
    /**
     * The third entry stays null until initTalk sets it.
     */
    static String[] talkMessages = new String[]{"到了到了   *^^*", "就快到了~", null};

    void initTalk() {
        loadRefuseTalk();
        loadAiTalk();
        loadCommonTalk();
        TalkPhrases.talkMessages[2] = GameCanvas.petName + "  马上就过来~";
    }

    void nextTalkIndex() {
        ++TalkPhrases.talkIndex;
        if (TalkPhrases.talkIndex == 5) {
            TalkPhrases.talkIndex = 0;
        }
    }

    static void loadRefuseTalk() {
        TalkPhrases.refuseTalk = new String[35];
        GameCanvas.textLoader.loadLines(TalkPhrases.refuseTalk, "/txt/talk_refuse_" + GameCanvas.animCount);
    }

    static void loadAiTalk() {
        TalkPhrases.aiTalk = new String[25];
        GameCanvas.textLoader.loadLines(TalkPhrases.aiTalk, "/txt/talk_ai_" + GameCanvas.animCount);
    }

    static void loadCommonTalk() {
        TalkPhrases.commonTalk = new String[86];
        GameCanvas.textLoader.loadLines(TalkPhrases.commonTalk, "/txt/talk_common");
        String[] kept = new String[5];
        // For bodyIndex 2 this keeps entries 10 to 14; with 86 entries, bodyIndex must be 0 to 16
        // or arraycopy throws.
        System.arraycopy(TalkPhrases.commonTalk, GameCanvas.bodyIndex * 5, kept, 0, 5);
        TalkPhrases.commonTalk = null;
        TalkPhrases.commonTalk = kept;
    }

    void resetTalkIndex() {
        TalkPhrases.talkIndex = 0;
    }
}
