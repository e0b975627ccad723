import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All state here is static, so it is shared by every instance and is not reset when a new canvas
 * is created. The values persist until the class is unloaded. As a Runnable, the class must also
 * provide run().
 *
 * Draws framed dialog panels around the layout anchors centerX and centerY. Each panel method
 * except drawCaptionBox writes its inner content rectangle to boxX, baseY, boxWidth and boxHeight,
 * so callers can draw into it right after the panel call.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Widths are paired by index with spriteHeights, so both tables must keep the same length (17
     * entries) and order. Being bytes, each entry must stay within 127; a wider sprite would need
     * a wider element type.
     */
    static final byte[] spriteWidths = { 21, 32, 29, 33, 34, 38, 40, 39, 36, 41, 40, 53, 41, 47, 35, 43, 46 };

    /**
     * Heights for the same 17 sprites as spriteWidths, so entry i here belongs with entry i there.
     */
    static final byte[] spriteHeights = { 25, 35, 34, 42, 36, 45, 44, 41, 45, 47, 42, 48, 48, 45, 48, 46, 47 };

    /**
     * Selects the screen drawn by renderState; codes 120 and above skip the notice overlay.
     *
     * gameState and prevGameState start at the same value, but they are separate fields. Changing
     * one initial value does not change the other.
     */
    static byte gameState = 120;
    /**
     * Holds the state that was active before the latest setGameState call.
     */
    static byte prevGameState = 120;
    /**
     * initState and noticeState both start at -1, which is outside the range of any non-negative
     * index or counter.
     */
    static byte initState = -1;
    static byte noticeState = -1;
    static String pendingText = null;
    /**
     * Nine digit slots, each 0 by default until written.
     */
    static int[] codeDigits = new int[9];
    static byte ageDays = 1;
    static char inputMode = 'N';
    static char secondaryMark = 'M';
    static String nameText = null;
    static String hintText = null;
    static String infoText = null;
    static int cursor = -1;
    static int counter = 0;
    static char confirmMode = 'N';
    static char rightKeyMark = 'N';
    /**
     * droppingX and droppingY both hold 100 entries, matching capacity. capacity is a separate
     * literal, so resizing either array means updating it too. Otherwise a loop bounded by
     * capacity could run past the end.
     */
    static short[] droppingX = new short[100];
    static short[] droppingY = new short[100];
    /**
     * Must equal the length of droppingX and droppingY.
     */
    static int capacity = 100;
    /**
     * Starts as a single space rather than an empty string, so its length is 1 before any code is
     * assigned.
     */
    static String saveCode = " ";
    /**
     * petName and titleText start equal but are separate references. Reassigning one leaves the
     * other unchanged.
     */
    static String petName = "\u6ce2\u5947";
    static String titleText = "\u6ce2\u5947";
    /**
     * ownerName and footerTextAlt start equal and, like the title pair, can diverge once either
     * is reassigned.
     */
    static String ownerName = "\u767d\u75f4";
    static String footerTextAlt = "\u767d\u75f4";    // フッターテキスト（代替）
    static char keyLabelA = 'F';
    static char downKeyMark = 'F';
    /**
     * Null until an array is assigned, so any use before loading would throw a
     * NullPointerException.
     */
    static Image[] changeImages;
    /**
     * Three slots that stay null until images are stored in them.
     */
    static Image[] eggImages = new Image[3];
    /**
     * intStack holds menu indexes and state numbers that pushInt, popInt and popDownTo share across
     * states. Pushes and pops must pair up for back navigation to land on the right screen.
     * Vector holds objects only, so any int kept here has to be wrapped as an Integer on the way
     * in and unwrapped on the way out.
     */
    static Vector intStack = new Vector();
    static Vector eventList = new Vector();
    /**
     * Twelve byte flags, all 0 at class load.
     */
    static byte[] flags = new byte[12];
    /**
     * Twenty slots that stay null until filled.
     */
    private static String[] encodedLines = new String[20];
    /**
     * Sized to exactly 652 entries because the static block below writes indices 0 through 651.
     * Adding an entry without growing the array would throw ArrayIndexOutOfBoundsException during
     * class initialisation. That failure leaves the whole class unusable.
     */
    private static byte[] data = new byte[652];
    /**
     * Starts at 0 at class load.
     */
    private static int activation = 0;
    /**
     * Sized to exactly 18 entries to match the writes to indices 0 through 17 in the static block.
     */
    private static byte[] scratchBytes = new byte[18];
    static {
        // Static initialisers run once, in text order, after the arrays above are allocated.
        // Moving this block above the declarations of data or scratchBytes would let their own
        // initialisers replace the arrays afterwards, discarding every value written here. Each
        // literal must lie in -128..127 to compile as a byte without a cast.
        data[0] = 2;
        data[1] = -80;
        data[2] = 93;
        data[3] = 13;
        data[4] = -23;
        data[5] = -118;
        data[6] = -103;
        data[7] = -27;
        data[8] = 6;
        data[9] = 23;
        data[10] = 65;
        data[11] = -120;
        data[12] = -109;
        data[13] = -100;
        data[14] = 30;
        data[15] = -77;
        data[16] = -93;
        data[17] = 48;
        data[18] = 91;
        data[19] = 120;
        data[20] = 10;
        data[21] = -80;
        data[22] = -82;
        data[23] = -5;
        data[24] = 64;
        data[25] = -27;
        data[26] = -114;
        data[27] = -8;
        data[28] = -69;
        data[29] = -39;
        data[30] = -109;
        data[31] = -93;
        data[32] = 27;
        data[33] = 16;
        data[34] = 22;
        data[35] = -116;
        data[36] = 23;
        data[37] = -107;
        data[38] = -21;
        data[39] = -102;
        data[40] = -117;
        data[41] = -35;
        data[42] = 85;
        data[43] = -44;
        data[44] = -98;
        data[45] = 2;
        data[46] = -10;
        data[47] = -56;
        data[48] = 76;
        data[49] = -93;
        data[50] = -126;
        data[51] = 75;
        data[52] = 25;
        data[53] = 58;
        data[54] = 74;
        data[55] = -89;
        data[56] = -112;
        data[57] = -5;
        data[58] = 71;
        data[59] = 26;
        data[60] = -54;
        data[61] = -21;
        data[62] = -108;
        data[63] = -56;
        data[64] = -90;
        data[65] = -94;
        data[66] = 71;
        data[67] = -33;
        data[68] = -74;
        data[69] = -83;
        data[70] = -54;
        data[71] = 14;
        data[72] = 8;
        data[73] = -73;
        data[74] = -79;
        data[75] = 38;
        data[76] = 5;
        data[77] = 34;
        data[78] = -123;
        data[79] = 63;
        data[80] = -121;
        data[81] = 70;
        data[82] = 49;
        data[83] = 11;
        data[84] = -78;
        data[85] = -12;
        data[86] = 13;
        data[87] = 19;
        data[88] = 5;
        data[89] = -29;
        data[90] = -117;
        data[91] = 80;
        data[92] = 89;
        data[93] = -89;
        data[94] = 66;
        data[95] = 68;
        data[96] = -46;
        data[97] = 124;
        data[98] = -123;
        data[99] = 118;
        data[100] = -80;
        data[101] = -121;
        data[102] = 53;
        data[103] = 87;
        data[104] = -51;
        data[105] = -113;
        data[106] = 6;
        data[107] = 75;
        data[108] = 115;
        data[109] = 116;
        data[110] = -58;
        data[111] = -119;
        data[112] = 57;
        data[113] = -61;
        data[114] = -66;
        data[115] = -9;
        data[116] = -126;
        data[117] = -98;
        data[118] = 1;
        data[119] = 127;
        data[120] = -3;
        data[121] = -98;
        data[122] = -17;
        data[123] = 102;
        data[124] = -30;
        data[125] = -1;
        data[126] = -13;
        data[127] = 105;
        data[128] = -63;
        data[129] = -49;
        data[130] = -109;
        data[131] = -98;
        data[132] = -114;
        data[133] = -111;
        data[134] = 113;
        data[135] = -52;
        data[136] = -69;
        data[137] = -127;
        data[138] = -44;
        data[139] = 60;
        data[140] = 118;
        data[141] = -74;
        data[142] = 34;
        data[143] = -73;
        data[144] = 37;
        data[145] = -42;
        data[146] = -52;
        data[147] = 54;
        data[148] = 41;
        data[149] = 125;
        data[150] = -18;
        data[151] = 126;
        data[152] = -73;
        data[153] = 63;
        data[154] = 97;
        data[155] = -113;
        data[156] = -41;
        data[157] = 48;
        data[158] = 73;
        data[159] = -92;
        data[160] = -18;
        data[161] = -61;
        data[162] = 83;
        data[163] = 95;
        data[164] = 37;
        data[165] = -9;
        data[166] = 22;
        data[167] = -43;
        data[168] = 28;
        data[169] = -8;
        data[170] = 24;
        data[171] = 76;
        data[172] = -6;
        data[173] = -20;
        data[174] = -25;
        data[175] = -95;
        data[176] = 111;
        data[177] = -81;
        data[178] = -62;
        data[179] = -71;
        data[180] = -47;
        data[181] = 53;
        data[182] = -66;
        data[183] = -74;
        data[184] = -80;
        data[185] = -31;
        data[186] = 51;
        data[187] = -11;
        data[188] = 97;
        data[189] = -86;
        data[190] = -30;
        data[191] = 58;
        data[192] = -50;
        data[193] = -98;
        data[194] = 35;
        data[195] = -75;
        data[196] = -78;
        data[197] = 54;
        data[198] = -111;
        data[199] = 115;
        data[200] = 45;
        data[201] = 60;
        data[202] = -34;
        data[203] = 122;
        data[204] = 31;
        data[205] = 32;
        data[206] = -48;
        data[207] = 127;
        data[208] = -12;
        data[209] = -128;
        data[210] = -80;
        data[211] = -97;
        data[212] = 88;
        data[213] = -15;
        data[214] = -6;
        data[215] = -94;
        data[216] = 7;
        data[217] = -66;
        data[218] = 72;
        data[219] = -33;
        data[220] = 116;
        data[221] = -62;
        data[222] = -20;
        data[223] = 118;
        data[224] = 79;
        data[225] = 76;
        data[226] = -33;
        data[227] = 96;
        data[228] = 119;
        data[229] = -106;
        data[230] = 18;
        data[231] = -26;
        data[232] = 126;
        data[233] = -56;
        data[234] = -68;
        data[235] = 75;
        data[236] = 101;
        data[237] = 69;
        data[238] = -109;
        data[239] = -64;
        data[240] = 89;
        data[241] = -108;
        data[242] = -27;
        data[243] = -47;
        data[244] = -66;
        data[245] = -32;
        data[246] = 103;
        data[247] = 0;
        data[248] = -110;
        data[249] = 95;
        data[250] = -23;
        data[251] = -127;
        data[252] = -8;
        data[253] = 121;
        data[254] = -110;
        data[255] = -37;
        data[256] = -72;
        data[257] = -82;
        data[258] = -2;
        data[259] = 27;
        data[260] = -122;
        data[261] = -67;
        data[262] = 21;
        data[263] = 98;
        data[264] = -62;
        data[265] = -57;
        data[266] = -30;
        data[267] = 41;
        data[268] = -20;
        data[269] = -45;
        data[270] = 5;
        data[271] = 41;
        data[272] = 8;
        data[273] = -43;
        data[274] = -58;
        data[275] = -65;
        data[276] = -5;
        data[277] = -14;
        data[278] = 32;
        data[279] = -44;
        data[280] = -95;
        data[281] = -110;
        data[282] = -66;
        data[283] = -53;
        data[284] = -88;
        data[285] = 70;
        data[286] = -51;
        data[287] = -77;
        data[288] = -4;
        data[289] = 29;
        data[290] = 55;
        data[291] = 19;
        data[292] = -81;
        data[293] = -26;
        data[294] = -1;
        data[295] = -86;
        data[296] = 107;
        data[297] = 61;
        data[298] = 65;
        data[299] = 86;
        data[300] = 13;
        data[301] = 106;
        data[302] = -106;
        data[303] = 2;
        data[304] = 90;
        data[305] = 115;
        data[306] = -72;
        data[307] = 15;
        data[308] = 96;
        data[309] = 108;
        data[310] = -99;
        data[311] = 86;
        data[312] = -11;
        data[313] = 12;
        data[314] = -128;
        data[315] = -50;
        data[316] = -12;
        data[317] = -18;
        data[318] = -58;
        data[319] = -45;
        data[320] = -126;
        data[321] = 33;
        data[322] = 110;
        data[323] = 29;
        data[324] = -67;
        data[325] = -87;
        data[326] = 69;
        data[327] = 123;
        data[328] = -43;
        data[329] = 100;
        data[330] = 2;
        data[331] = -78;
        data[332] = 104;
        data[333] = 63;
        data[334] = 27;
        data[335] = 105;
        data[336] = 38;
        data[337] = 67;
        data[338] = 3;
        data[339] = 53;
        data[340] = 96;
        data[341] = 112;
        data[342] = 106;
        data[343] = -2;
        data[344] = 78;
        data[345] = -19;
        data[346] = 23;
        data[347] = 56;
        data[348] = -98;
        data[349] = 95;
        data[350] = 105;
        data[351] = -93;
        data[352] = 29;
        data[353] = -114;
        data[354] = -128;
        data[355] = -6;
        data[356] = -121;
        data[357] = 123;
        data[358] = -35;
        data[359] = -120;
        data[360] = -62;
        data[361] = 91;
        data[362] = -19;
        data[363] = 111;
        data[364] = -5;
        data[365] = -70;
        data[366] = 120;
        data[367] = 26;
        data[368] = 0;
        data[369] = 67;
        data[370] = -77;
        data[371] = 59;
        data[372] = -28;
        data[373] = 57;
        data[374] = 51;
        data[375] = 36;
        data[376] = -95;
        data[377] = 25;
        data[378] = 16;
        data[379] = 50;
        data[380] = -60;
        data[381] = 30;
        data[382] = 12;
        data[383] = -23;
        data[384] = 114;
        data[385] = -5;
        data[386] = 23;
        data[387] = -19;
        data[388] = 15;
        data[389] = 26;
        data[390] = 0;
        data[391] = -27;
        data[392] = -66;
        data[393] = -121;
        data[394] = -114;
        data[395] = 112;
        data[396] = -110;
        data[397] = 20;
        data[398] = -98;
        data[399] = -39;
        data[400] = 49;
        data[401] = -54;
        data[402] = -24;
        data[403] = -101;
        data[404] = -102;
        data[405] = 59;
        data[406] = 51;
        data[407] = -55;
        data[408] = -1;
        data[409] = -17;
        data[410] = 29;
        data[411] = 115;
        data[412] = 65;
        data[413] = 54;
        data[414] = -85;
        data[415] = 102;
        data[416] = 79;
        data[417] = -116;
        data[418] = 41;
        data[419] = -18;
        data[420] = -51;
        data[421] = -61;
        data[422] = -91;
        data[423] = 60;
        data[424] = -74;
        data[425] = 29;
        data[426] = 124;
        data[427] = 48;
        data[428] = -123;
        data[429] = 39;
        data[430] = -30;
        data[431] = 19;
        data[432] = 50;
        data[433] = -23;
        data[434] = -115;
        data[435] = -74;
        data[436] = -92;
        data[437] = -22;
        data[438] = -63;
        data[439] = 3;
        data[440] = -21;
        data[441] = 43;
        data[442] = -40;
        data[443] = 43;
        data[444] = -95;
        data[445] = 53;
        data[446] = -7;
        data[447] = -89;
        data[448] = 89;
        data[449] = -119;
        data[450] = -49;
        data[451] = -112;
        data[452] = 53;
        data[453] = -42;
        data[454] = 68;
        data[455] = -15;
        data[456] = 113;
        data[457] = 20;
        data[458] = 54;
        data[459] = -71;
        data[460] = -101;
        data[461] = -112;
        data[462] = 92;
        data[463] = 106;
        data[464] = 21;
        data[465] = 26;
        data[466] = 108;
        data[467] = -29;
        data[468] = 115;
        data[469] = 72;
        data[470] = 109;
        data[471] = -46;
        data[472] = -80;
        data[473] = -15;
        data[474] = -27;
        data[475] = -11;
        data[476] = 0;
        data[477] = -69;
        data[478] = 124;
        data[479] = -38;
        data[480] = 45;
        data[481] = -98;
        data[482] = 69;
        data[483] = 112;
        data[484] = 41;
        data[485] = -31;
        data[486] = 10;
        data[487] = 43;
        data[488] = -63;
        data[489] = 124;
        data[490] = -31;
        data[491] = 35;
        data[492] = -60;
        data[493] = -1;
        data[494] = 18;
        data[495] = 62;
        data[496] = -111;
        data[497] = -11;
        data[498] = 85;
        data[499] = 112;
        data[500] = -51;
        data[501] = -39;
        data[502] = 111;
        data[503] = 27;
        data[504] = 107;
        data[505] = -116;
        data[506] = -110;
        data[507] = 103;
        data[508] = -110;
        data[509] = -52;
        data[510] = -65;
        data[511] = -18;
        data[512] = 78;
        data[513] = 4;
        data[514] = -43;
        data[515] = -50;
        data[516] = 116;
        data[517] = -13;
        data[518] = -33;
        data[519] = 5;
        data[520] = -105;
        data[521] = -41;
        data[522] = 48;
        data[523] = 124;
        data[524] = -113;
        data[525] = -13;
        data[526] = 35;
        data[527] = 55;
        data[528] = -61;
        data[529] = 116;
        data[530] = 92;
        data[531] = 71;
        data[532] = -13;
        data[533] = -42;
        data[534] = 28;
        data[535] = 83;
        data[536] = -51;
        data[537] = -17;
        data[538] = 80;
        data[539] = 46;
        data[540] = 11;
        data[541] = -25;
        data[542] = -89;
        data[543] = -44;
        data[544] = -83;
        data[545] = -29;
        data[546] = 70;
        data[547] = 91;
        data[548] = 42;
        data[549] = -91;
        data[550] = -44;
        data[551] = -3;
        data[552] = -92;
        data[553] = 33;
        data[554] = -84;
        data[555] = 55;
        data[556] = 56;
        data[557] = -37;
        data[558] = 127;
        data[559] = 15;
        data[560] = 59;
        data[561] = 34;
        data[562] = 0;
        data[563] = 28;
        data[564] = 28;
        data[565] = 104;
        data[566] = -1;
        data[567] = -53;
        data[568] = 70;
        data[569] = 100;
        data[570] = 65;
        data[571] = 17;
        data[572] = 25;
        data[573] = 73;
        data[574] = -57;
        data[575] = 98;
        data[576] = -114;
        data[577] = -108;
        data[578] = 1;
        data[579] = 109;
        data[580] = 56;
        data[581] = -6;
        data[582] = 126;
        data[583] = 51;
        data[584] = -76;
        data[585] = 82;
        data[586] = -96;
        data[587] = 99;
        data[588] = 114;
        data[589] = 108;
        data[590] = 121;
        data[591] = 43;
        data[592] = -73;
        data[593] = 39;
        data[594] = -73;
        data[595] = -122;
        data[596] = 22;
        data[597] = 94;
        data[598] = -40;
        data[599] = -76;
        data[600] = 118;
        data[601] = -110;
        data[602] = -94;
        data[603] = 126;
        // Last index of data; the array length must stay one more than this.
        data[604] = -18;
        data[605] = -36;
        data[606] = 12;
        data[607] = -125;
        data[608] = -34;
        data[609] = 112;
        data[610] = 113;
        data[611] = -62;
        data[612] = 34;
        data[613] = 25;
        data[614] = -64;
        data[615] = 22;
        data[616] = 120;
        data[617] = 93;
        data[618] = 100;
        data[619] = 48;
        data[620] = -38;
        data[621] = -88;
        data[622] = 5;
        data[623] = -3;
        data[624] = 99;
        data[625] = -92;
        data[626] = -119;
        data[627] = -109;
        data[628] = -67;
        data[629] = -50;
        data[630] = 104;
        data[631] = -75;
        data[632] = -7;
        data[633] = -88;
        data[634] = -54;
        data[635] = -125;
        data[636] = -128;
        data[637] = 96;
        data[638] = 14;
        data[639] = -82;
        data[640] = 123;
        data[641] = 83;
        data[642] = 4;
        data[643] = -23;
        data[644] = -66;
        data[645] = 127;
        data[646] = 116;
        data[647] = 60;
        data[648] = -121;
        data[649] = -111;
        data[650] = 0;
        data[651] = 29;
        // Filled after data in the same block, so both tables are complete before any static
        // method or field of the class is first used.
        scratchBytes[0] = 102;
        scratchBytes[1] = 111;
        scratchBytes[2] = 114;
        scratchBytes[3] = 117;
        scratchBytes[4] = 109;
        scratchBytes[5] = 46;
        scratchBytes[6] = 109;
        scratchBytes[7] = 105;
        scratchBytes[8] = 110;
        scratchBytes[9] = 105;
        scratchBytes[10] = 115;
        scratchBytes[11] = 111;
        scratchBytes[12] = 121;
        scratchBytes[13] = 111;
        scratchBytes[14] = 46;
        scratchBytes[15] = 99;
        scratchBytes[16] = 111;
        // Last index of scratchBytes; the array length must stay one more than this.
        scratchBytes[17] = 109;
    }


    int splashStep = 0;
    boolean paused = false;

	//フレーム管理
    static int baseX;
    static int boxLeft;         // 120px幅フレームの左端X座標
    static int originX;
    static int centerX;         // 画面中央X座標
    static int centerY;         // 画面中央Y座標
    static int boxRight;        // 120px幅フレームの右端X座標
    static int screenBottom;          // 画面下端Y座標
    static int baseY3;
    static int screenWidth;
    static int screenHeight;

    static int[] loadingColors0;     // /dat/bg_loading
    static int[] loadingColors1;
    static int[] loadingColors2;
    static int[] loadingColors3;
    static byte[] sinTable;     // サインテーブル
    static byte[] cosTable;     // コサインテーブル
    static int[] comIfShapes;    // /dat/bg_com_if
    static int[] comIfColors1;
    static int[] comIfColors2;
    static int[] comIfColors3;
    static int[] doorShapes;       // /dat/bg_door1
    static int[] doorColors;
    static int[] doorNightColors;
    static int[] deskShapes;    // /dat/bg_desk
    static int[] deskColors;
    static int[] deskNightColors;
    static int[] bookShapes;    // /dat/bg_book
    static int[] bookColors;
    static int[] bookNightColors;
    static int[] menuFrameShapes;  // /dat/menu_frame

    static long sleepBudget;            // フレーム待ちの残り時間
    static String screenName;           // 画面識別子

    static byte speedSetting;
    static int frameTimeOffset;                // フレーム時間の補正値
    static int pendingKey;
    static int stateTimer;
    static int effectValue;
    static int pendingDelay;            // 0以外なら固定ウェイト
    static boolean buttonRaised;
    static boolean ready;
    static byte savedGameMark;       // ゲーム状態
    static byte subState;
    static byte textPage;
    static byte defaultState;
    static byte lastTextPage;
    static boolean repaintRequested;
	Graphics bufferG;        // バックバッファ用グラフィックス
    Graphics backBuffer;        // バックバッファ用グラフィックス
    static int[] careTotals = new int[9];
    static int dialogCode;
    private String dialogText = "";

    // 描画関連
    Font[] fonts = new Font[3];

    static Image frontImage;
    static Image backImage;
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
    static int menuIndex;
    static byte menuMode;
    static byte dayPhase;
    static byte animFrame;
    int savedClock[] = new int[3];
    static int frameTime;                   // 1フレームの基本時間
    static String flagText;

	 //メニュー制御
    static String statusText;
    static String footerText;      // フッターテキスト
    static int[] paramTable;
    static int paramCount;
    static Image[] iconImages;
    static Image[] clearImages;

    ImageLoader                  imageLoader;
    TalkPhrases     talkPhrases;
    SoundPlayer                   soundPlayer;
    ItemList       helpList = new ItemList(this);
    Feel                    feelHandler;
    Date                         date;
    Calendar                     calendar;

	 static SaveStore saveManager;
	static  ResourceReader textLoader;
    static StringBuffer textBuffer;
    static int  saveSize;

    private int frameCounter = 0;
    int stateTimer2 = 0;
	Image                        splashLogo;

    GameCanvas(Feel feel)
    {
    	// アプリを初期化します。
        screenName = "BLNK";
        feelHandler = feel;
        screenWidth = getWidth();
        screenHeight = getHeight();

        //フレーム管理初期化
        boxLeft = (screenWidth - 120) / 2;
        originX = 0;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        boxRight = boxLeft + 120;
        screenBottom = screenHeight-1;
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
        comIfShapes = new int[45];
        comIfColors1 = new int[9];
        comIfColors2 = new int[9];
        comIfColors3 = new int[9];
        System.arraycopy(comIf, 0, comIfShapes, 0, 45);
        System.arraycopy(comIf, 45, comIfColors1, 0, 9);
        System.arraycopy(comIf, 54, comIfColors2, 0, 9);
        System.arraycopy(comIf, 63, comIfColors3, 0, 9);

        int[] loading = textLoader.readInts("/dat/bg_loading", 0, 52);
        loadingColors0 = new int[13];
        loadingColors1 = new int[13];
        loadingColors2 = new int[13];
        loadingColors3 = new int[13];
        System.arraycopy(loading, 0, loadingColors0, 0, 13);
        System.arraycopy(loading, 13, loadingColors1, 0, 13);
        System.arraycopy(loading, 26, loadingColors2, 0, 13);
        System.arraycopy(loading, 39, loadingColors3, 0, 13);

        int[] door = textLoader.readInts("/dat/bg_door1", 0, 49);
        doorShapes = new int[35];
        doorColors = new int[7];
        doorNightColors = new int[7];
        System.arraycopy(door, 0, doorShapes, 0, 35);
        System.arraycopy(door, 35, doorColors, 0, 7);
        System.arraycopy(door, 42, doorNightColors, 0, 7);

        int[] desk = textLoader.readInts("/dat/bg_desk", 0, 98);
        deskShapes = new int[70];
        deskColors = new int[14];
        deskNightColors = new int[14];
        System.arraycopy(desk, 0, deskShapes, 0, 70);
        System.arraycopy(desk, 70, deskColors, 0, 14);
        System.arraycopy(desk, 84, deskNightColors, 0, 14);

        int[] book = textLoader.readInts("/dat/bg_book", 0, 84);
        bookShapes = new int[60];
        bookColors = new int[12];
        bookNightColors = new int[12];
        System.arraycopy(book, 0, bookShapes, 0, 60);
        System.arraycopy(book, 60, bookColors, 0, 12);
        System.arraycopy(book, 72, bookNightColors, 0, 12);

        menuFrameShapes = textLoader.readInts("/dat/menu_frame", 0, 66);

        int[] bath = textLoader.readInts("/dat/dat_bath", 0, 180);
        BobScene.pattern = new int[60];
        BobScene.bathShapes = new int[120];
        System.arraycopy(bath, 0, BobScene.pattern, 0, 60);
        System.arraycopy(bath, 60, BobScene.bathShapes, 0, 120);

        int[] bobBg = textLoader.readInts("/dat/dat_bob_bg", 0, 105);
        BobScene.bobShapes = new int[75];
        BobScene.bobColors = new int[15];
        BobScene.bobNightColors = new int[15];
        System.arraycopy(bobBg, 0, BobScene.bobShapes, 0, 75);
        System.arraycopy(bobBg, 75, BobScene.bobColors, 0, 15);
        System.arraycopy(bobBg, 90, BobScene.bobNightColors, 0, 15);

        int[] cure = textLoader.readInts("/dat/dat_cure", 0, 144);
        BobScene.gaugeShapes = new int[72];
        BobScene.panelShapes = new int[72];
        System.arraycopy(cure, 0, BobScene.gaugeShapes, 0, 72);
        System.arraycopy(cure, 72, BobScene.panelShapes, 0, 72);
        System.gc();
    }

    public void keyPressed(int key)
    {
        if (key == -11) {
            feelHandler.quit();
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
            buttonRaised = false;
            pendingKey = 0;
            noticeState = 0;
            return;
        }
        // A key while the notice shows only returns textPage to defaultState.
        if (noticeState > 0) {
            repaintRequested = true;
            noticeState = 0;
            textPage = defaultState;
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
                    checkLoginCode();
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
                    checkLoginCode();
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
                                feelHandler.controller.enterState((byte) 1);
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
                    // One frame: input, logic (clock, then the minute hooks), state, display.
                    processInput();
                    advanceClock();
                    updateGame();
                    tickState();
                    updateScreen();
                    refreshScreen();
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
        frameCounter++;
        if (frameCounter > 5) {
            frameCounter = 0;
        }
        return frameCounter;
    }

    void waitFrame()
    {
        // A nonzero pendingDelay replaces the timed wait entirely and leaves lastFrameTime
        // unchanged, so the next timed frame also counts the fixed delay as elapsed time.
        if (pendingDelay != 0) {
            sleepMillis(pendingDelay);
        } else {
            long start = nowMillis();
            // The frame target is frameTime plus frameTimeOffset, minus the time already spent
            // since the last frame. For example, frameTime = 100, frameTimeOffset = -50 and 30 ms elapsed
            // leave 20 ms to spin; if more than 70 ms elapsed, the budget is negative and no
            // waiting happens.
            sleepBudget = frameTime + frameTimeOffset - (start - lastFrameTime);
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
        // The logo screens (state 0) start again from their first step, as after *119 on the title.
        splashStep = 0;
        // This must run before loadTables, because loadTables reads through the textLoader created
        // here.
        createResources();
        loadTables();
        System.gc();
        initSound();
        createTalkPhrases();
        System.gc();
        boolean storeReady = prepareStore();
        System.gc();
        // If creating the records fails, the game goes to state 80 and initGameState is never run.
        if(!storeReady)
        {
            setGameState((byte)80);
            return;
        }

        initGameState();
        // Reads records 0 and 2 back, so the title knows savedGameMark and can continue a saved game.
        resetGame();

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

	 void saveClock()
	 {
		 readClock(savedClock);
	 }

	 void initSound(){
         soundPlayer = new SoundPlayer();
         soundPlayer.enable();
	 }

	 void initGameState()
	    {
	        stateTimer = 20;
	        savedClock = new int[3];
	        clock = new int[3];
	        previousClock = new int[3];
	        careTotals = new int[9];
	        ready = true;
	        pendingKey = 0;

	        GfxUtil.savedClipX = 0;
	        GfxUtil.savedClipY = 0;
	        GfxUtil.savedClipWidth = screenWidth;
	        GfxUtil.savedClipHeight = screenHeight;
	        effectValue = 100;
	        flagText = "11111111111";
	    }

	 void applyOptions(){

		 // The second record is saved only in mode 55, the same mode in which resetGame reads it
		 // back.
		 if(savedGameMark == 55){
			 saveManager.saveSecondRecord();
		 }

		 // speedSetting 0 to 4 selects a per-frame offset of 0, -100, -50, +50 or +100 ms. Any other
		 // value leaves frameTimeOffset as it was.
		 if(speedSetting == 0){
			frameTimeOffset = 0;
		 }
		 else if(speedSetting == 1){
			frameTimeOffset = -100;
		 }else if(speedSetting == 2){
			 frameTimeOffset = -50;
		 }else if(speedSetting == 3){
			 frameTimeOffset = 50;
		 }else if(speedSetting == 4){
			 frameTimeOffset = 100;
		 }
	 }

	  boolean prepareStore()
	    {
	       int recordCount;
	       boolean created;

	       created = true;
	       saveManager = new SaveStore(this);
	       saveManager.openStore();
	       recordCount = saveManager.getRecordCount();
	       // When there are no records, or SaveStore.initialized is set, the full set of records is
	       // created and the first one is written.
	       if(recordCount == 0 || SaveStore.initialized)
	       {
	           saveSize = saveManager.getFreeSize();
	           SaveStore.initialized = false;
	           //レコード初期作成
	           created = saveManager.createAllRecords();
	           savedGameMark = 0;

	           if(created)
	           {
		           saveManager.saveFirstRecord();
	           }

	           savedGameMark = 0;
	       } else
	       if(recordCount < 9)
	       {
	           saveManager.createStore();
	           startup();
	       }
	       return created;
	    }

	  void createTalkPhrases(){
		  talkPhrases = new TalkPhrases();
	  }

	         void resetGame()
	    {
	            periodCounts = new int[7];
	            dayPhase = 0;
	            animFrame = 0;
	            lastClockTick = nowMillis();
	            footerTextAlt = "";
	            saveManager.loadFirstRecord();
	            // The config, second and main records are loaded only in mode 55.
	            if(savedGameMark == 55){
	            	saveManager.loadConfigRecord();
	            	saveManager.loadSecondRecord();
	            	saveManager.loadMainRecord();
	            }
	            PnConfig.loadPnData(bodyIndex);
	    }

	      void resetPaging()
	    {
	        textPage = 0;
	        lastTextPage = 0;
	    }

    static int[] intTable;
    static int animTick;
    /**
     * The cursor for whichever menu is active. It is saved to the int stack on entering a child
     * state and restored on back.
     */
    static int menuCursor;
    /**
     * columnIndex ranges from 0 to 3 and cursorRow from 0 to 2. Together they select one of 12
     * save slots.
     */
    static int columnIndex;
    static int cursorRow;

    /**
     * While this is false, each draw method builds and snapshots its background, then sets it.
     * While it is true, frames are redrawn from that snapshot.
     */
    static boolean initialized;
    static boolean quitRequested;
    static byte newEgg;
    /**
     * When this is set, the next background build repaints only the bottom 32 rows. The build then
     * clears it.
     */
    static boolean repaintBottomOnly;
    static byte listPage;
    static byte lastListPage;
    static int posX;
    static int posY;
    static int prevPosX;
    static int prevPosY;
    /**
     * Pet position in thousandths of a pixel. posX and posY are these values divided by 1000, so
     * they must start as posX * 1000 and posY * 1000 for a walk to begin at the drawn spot.
     */
    static int posXFine;
    static int posYFine;
    static int offsetX;
    static int offsetY;
    static byte actionType;
    static byte bodyIndex;
    static short[] shortTable;

    // 存档-状态数据
    static byte[] saveData;
    static byte collectionForm;
    static Image[] songImages;
    static Image[] mainTextImages;
    static Image[] titleImages;

    // 画面引用
    static Image etcMenuLarge;
    static Image helpImage;

    /**
     * Dispatches the single pending key according to gameState. Key codes 48 to 57 are the digit
     * keys, 42 is star and 35 is pound. The negative codes -1 to -4 are up, down, left and right,
     * and -6 and -7 are the soft keys.
     */
    void processInput() {
        if (pendingKey != 0) {
            input: switch (gameState) {
                case 2:
                    if (pendingKey != -5 && pendingKey != 53) {
                        // Returning here skips the final clear, so a key other than select or 5
                        // stays in pendingKey until another key replaces it.
                        return;
                    }
                    pendingKey = 0;
                    buttonRaised = false;
                    if (initialized) {
                        // The background images are dropped and the collector is asked to run
                        // before the next screen is set up and allocates its own images.
                        titleImages = null;
                        System.gc();
                        // A savedGameMark of 0 marks the first start. Setting it to 55 makes later
                        // confirms go to enterGame instead.
                        if (savedGameMark == 0) {
                            setGameState((byte) 5);
                            savedGameMark = 55;
                            saveManager.saveFirstRecord();
                            saveManager.saveSecondRecord();
                            saveManager.loadConfigRecord();
                            // These defaults are assigned after loadConfigRecord and before
                            // saveConfigRecord, so they are the values written to the config
                            // record.
                            petName = "\u6ce2\u5947";
                            titleText = "\u6ce2\u5947";
                            ownerName = "\u767d\u75f4";
                            footerTextAlt = "\u767d\u75f4";
                            keyLabelA = 'F';
                            downKeyMark = 'F';
                            saveManager.saveConfigRecord();
                            newEgg = 1;
                            break;
                        }
                        enterGame();
                    }
                    break;
                case 3:
                    initialized = false;
                    break;
                case 5:
                    switch (pendingKey) {
                        case -7:
                        case -5:
                        case 53:
                            stateTimer = 0;
                            buttonRaised = false;
                            break;
                        case -4:
                        case -2:
                        case 54:
                        case 56:
                            nextPage();
                            break;
                        case -3:
                        case -1:
                        case 50:
                        case 52:
                            previousPage();
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    repaintBottomOnly = true;
                    setGameState((byte) 11);
                    break;
                case 11:
                    // A pending talk line is advanced before the key is examined, so any key, even
                    // an ignored one, moves the talk on.
                    if (actionType == 5) {
                        talkPhrases.nextTalkIndex();
                        actionType = 0;
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                    }
                    switch (pendingKey) {
                        case -8:
                            soundPlayer.stop();
                            initialized = false;
                            quitRequested = true;
                            // Back quits: sound stops and gameState is set directly to 10, without
                            // going through setGameState.
                            gameState = 10;
                            break input;
                        case -7:
                        case -5:
                            break;
                        case -4:
                            if (++menuCursor == 8) {
                                menuCursor = 0;
                            }
                            break input;
                        case -3:
                            if (--menuCursor < 0) {
                                menuCursor = 7;
                            }
                            break input;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                            // Digit keys 1 to 8 (key codes 49 to 56) pick entries 0 to 7 directly.
                            // Key 3, for example, gives entry 2.
                            menuCursor = pendingKey - 49;
                            break;
                        default:
                            break input;
                    }
                    // Entry 6 goes to state 26. Its two images are loaded only when etcMenuLarge is
                    // still null.
                    if (menuCursor == 6) {
                        if (etcMenuLarge == null) {
                            imageLoader.loadImages((byte) 12);
                            imageLoader.loadImages((byte) 24);
                        }
                        gameState = 26;
                        pushInt(menuCursor);
                        menuCursor = 0;
                        initStateTimer(gameState);
                        initialized = false;
                        repaintBottomOnly = true;
                        break;
                    }
                    // While actionType is 4, every entry except 7 goes to state 50 instead, and
                    // nothing is pushed.
                    if (menuCursor != 7 && actionType == 4) {
                        setGameState((byte) 50);
                        break;
                    }
                    prevGameState = gameState;
                    // Entries map to states 20 to 27, and the entry index is pushed so the child
                    // state can pop it on back. Entry 7 pushes its index twice.
                    gameState = (byte) (20 + menuCursor);
                    pushInt(menuCursor);
                    if (menuCursor == 7) {
                        pushInt(menuCursor);
                    }
                    handleMainMenu(gameState);
                    initStateTimer(gameState);
                    break;
                case 20:
                    feelHandler.controller.handleInput();
                    break;
                case 21:
                    stateTimer = 150;
                    if (actionType == 5) {
                        talkPhrases.nextTalkIndex();
                        actionType = 0;
                    }
                    switch (pendingKey) {
                        case -8:
                            // Back pops the index that state 11 pushed, restoring its cursor.
                            menuCursor = popInt();
                            repaintBottomOnly = false;
                            setGameState((byte) 11);
                            break input;
                        case -7:
                        case -5:
                            break;
                        case -4:
                            // The menu wraps over 6 entries, from 0 to 5.
                            if (++menuCursor == 6) {
                                menuCursor = 0;
                            }
                            break input;
                        case -3:
                            if (--menuCursor < 0) {
                                menuCursor = 5;
                            }
                            break input;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                            menuCursor = pendingKey - 49;
                            break;
                        default:
                            break input;
                    }
                    if (actionType == 4) {
                        // The index pushed by state 11 is popped here too, because state 50 is
                        // entered without coming back through this screen's back key.
                        menuCursor = popInt();
                        setGameState((byte) 50);
                        break;
                    }
                    stateTimer = 150;
                    // Entries 0 to 5 map to states 30 to 35.
                    gameState = (byte) (30 + menuCursor);
                    initStateTimer(gameState);
                    handlePlayMenu(gameState);
                    break;
                case 22:
                    feelHandler.controller.handleInput();
                    break;
                case 23:
                    feelHandler.controller.handleInput();
                    break;
                case 24:
                    feelHandler.controller.handleInput();
                    break;
                case 25:
                    feelHandler.controller.handleInput();
                    break;
                case 26:
                    switch (pendingKey) {
                        case -8:
                            initialized = false;
                            menuCursor = popInt();
                            gameState = 11;
                            break input;
                        case -7:
                        case -5:
                            break;
                        case -4:
                            // Arrow keys wrap over 5 entries, and the digit shortcuts accept keys
                            // 1 to 5.
                            if (++menuCursor == 5) {
                                menuCursor = 0;
                            }
                            break input;
                        case -3:
                            if (--menuCursor < 0) {
                                menuCursor = 4;
                            }
                            break input;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            menuCursor = pendingKey - 49;
                            break;
                        default:
                            break input;
                    }
                    // Entries map to states 40 onward. Every entry except 4 leaves its index on
                    // the int stack, and states 40 to 43 pop it when they return to 26.
                    gameState = (byte) (40 + menuCursor);
                    if (menuCursor != 4) {
                        pushInt(menuCursor);
                    }
                    handleEtcMenu(gameState);
                    initStateTimer(gameState);
                    break;
                case 27:
                    switch (pendingKey) {
                        case -8:
                        case 42:
                            menuCursor = popInt();
                            // A popped 56 is the marker pushed by state 56's fourth entry. Any
                            // other value closes the dialog in place and leaves menuCursor on choice
                            // 1.
                            if (menuCursor == 56) {
                                returnToPauseMenu();
                                break;
                            }
                            stateTimer = 0;
                            animTick = 3;
                            buttonRaised = false;
                            menuCursor = 1;
                            break;
                        case -7:
                        case -5:
                        case 53:
                            // On choice 1, confirm acts exactly like back. On choice 0 the dialog
                            // closes without popping, so the pushed frame stays on the int stack.
                            if (menuCursor == 1) {
                                menuCursor = popInt();
                                if (menuCursor == 56) {
                                    returnToPauseMenu();
                                    break;
                                }
                                stateTimer = 0;
                                animTick = 3;
                                buttonRaised = false;
                                menuCursor = 1;
                                break;
                            }
                            stateTimer = 0;
                            animTick = 3;
                            buttonRaised = false;
                            break;
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                        case 50:
                        case 52:
                        case 54:
                        case 56:
                            animTick = 3;
                            // The dialog has only two choices, 0 and 1, so every direction key
                            // flips between them.
                            menuCursor = 1 - menuCursor;
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    feelHandler.controller.handleInput();
                    break;
                case 31:
                    feelHandler.controller.handleInput();
                    break;
                case 32:
                    feelHandler.controller.handleInput();
                    break;
                case 33:
                    feelHandler.controller.handleInput();
                    break;
                case 34:
                    feelHandler.controller.handleInput();
                    break;
                case 40:
                    switch (pendingKey) {
                        case -8:
                        case 42:
                            menuCursor = popInt();
                            resetPaging();
                            setGameState((byte) 26);
                            break;
                        case -7:
                        case -5:
                            stateTimer = 0;
                            buttonRaised = false;
                            break;
                        case -2:
                        case 56:
                            nextPage();
                            break;
                        case -1:
                        case 50:
                            previousPage();
                            break;
                        default:
                            break;
                    }
                    pendingKey = 0;
                    break;
                case 41:
                    switch (pendingKey) {
                        case -8:
                        case 35:
                            // In the slot detail view (subState 1), back returns to the grid. In
                            // the grid, back frees the slot data and images, then pops back to
                            // state 26.
                            if (subState == 1) {
                                initialized = false;
                                subState = 0;
                                break;
                            }
                            if (subState == 0) {
                                saveData = null;
                                descLines = null;
                                collectionImages = null;
                                uiImages[0] = null;
                                menuCursor = popInt();
                                setGameState((byte) 26);
                            }
                            break;
                        case -7:
                        case -5:
                        case 53:
                            {
                                if (subState == 0) {
                                    resetPaging();
                                    byte slotType;
                                    // 每个存档位 12 字节: 类型 1 字节, 名字 8 字节
                                    if ((slotType = saveData[(columnIndex + cursorRow * 4) * 12]) != 0) {
                                        collectionForm = slotType;
                                        petName = NumberUtil.bytesToString(saveData, (columnIndex + cursorRow * 4) * 12 + 1, 8);
                                        buttonRaised = true;
                                        stateTimer = 1;
                                        initialized = false;
                                        subState = 1;
                                    }
                                    break;
                                }
                                if (subState == 1) {}
                                break;
                            }
                        case -4:
                        case 54:
                            // Right and left wrap the column and carry into the row, so stepping
                            // right from the last column moves to the first column of the next
                            // row. Past the bottom-right slot it goes to the top-left.
                            if (subState == 0 && ++columnIndex > 3) {
                                columnIndex = 0;
                                if (++cursorRow > 2) {
                                    cursorRow = 0;
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            if (subState == 0 && --columnIndex < 0) {
                                columnIndex = 3;
                                if (--cursorRow < 0) {
                                    cursorRow = 2;
                                }
                            }
                            break;
                        case -2:
                        case 56:
                            // Up and down move only the row in the grid. In the detail view they
                            // turn pages.
                            if (subState == 0) {
                                if (++cursorRow > 2) {
                                    cursorRow = 0;
                                }
                                break;
                            }
                            if (subState == 1) {
                                nextPage();
                            }
                            break;
                        case -1:
                        case 50:
                            if (subState == 0) {
                                if (--cursorRow < 0) {
                                    cursorRow = 2;
                                }
                                break;
                            }
                            if (subState == 1) {
                                previousPage();
                            }
                            break;
                        case 42:
                            if (subState == 0) {
                                openHelp();
                            }
                            break;
                        default:
                            break;
                    }
                    pendingKey = 0;
                    break;
                case 42:
                    switch (pendingKey) {
                        case -8:
                        case 35:
                            menuCursor = popInt();
                            setGameState((byte) 26);
                            break;
                        case -7:
                        case -5:
                        case 53:
                            stateTimer = 0;
                            buttonRaised = false;
                            break;
                        case -4:
                        case 54:
                            // Row 0 is a two-state toggle and row 1 switches sound, so left and
                            // right do the same thing on both.
                            switch (menuCursor) {
                                case 0:
                                    soundMode = (byte) (1 - soundMode);
                                    break;
                                case 1:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    // The cursor sound plays only when sound has just been turned
                                    // on, which confirms the change.
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                case 2:
                                    // Row 2 cycles speedSetting from 0 to 4, wrapping in either
                                    // direction.
                                    if (++speedSetting > 4) {
                                        speedSetting = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -3:
                        case 52:
                            switch (menuCursor) {
                                case 0:
                                    soundMode = (byte) (1 - soundMode);
                                    break;
                                case 1:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                case 2:
                                    if (--speedSetting < 0) {
                                        speedSetting = 4;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            // The options screen has three rows, 0 to 2.
                            if (++menuCursor > 2) {
                                menuCursor = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            if (--menuCursor < 0) {
                                menuCursor = 2;
                            }
                            break;
                        case 42:
                            openHelp();
                            break;
                        default:
                            break;
                    }
                    break;
                case 43:
                    switch (pendingKey) {
                        case -8:
                        case 35:
                            menuCursor = popInt();
                            // Back in the top level pops to state 26. In any sub-page it returns
                            // to the top level and resets the help list instead.
                            if (subState == 0) {
                                setGameState((byte) 26);
                                break;
                            }
                            subState = 0;
                            initialized = false;
                            buttonRaised = true;
                            stateTimer = 1;
                            animTick = 5;
                            helpList.refreshTitle();
                            break;
                        case -7:
                        case -5:
                            if (subState == 0) {
                                if (helpList.cursor == 0) {
                                    resetPaging();
                                    stateTimer = 0;
                                    buttonRaised = false;
                                } else if (helpList.cursor == 1) {
                                    resetPaging();
                                    stateTimer = 0;
                                    buttonRaised = false;
                                } else if (helpList.cursor == 2) {
                                    resetPaging();
                                    stateTimer = 0;
                                    buttonRaised = false;
                                } else if (helpList.cursor == 3) {
                                    resetPaging();
                                    stateTimer = 0;
                                    buttonRaised = false;
                                } else if (helpList.cursor == 4) {
                                    resetPaging();
                                    stateTimer = 0;
                                    buttonRaised = false;
                                }
                            } else if (subState == 1) {
                                stateTimer = 0;
                                buttonRaised = false;
                            } else if (subState == 5) {
                                stateTimer = 0;
                                buttonRaised = false;
                            } else if (subState == 4) {
                                stateTimer = 0;
                                buttonRaised = false;
                            } else if (subState == 3) {
                                stateTimer = 0;
                                buttonRaised = false;
                            }
                            pendingKey = 0;
                            break;
                        case -4:
                        case -2:
                            if (subState == 0) {
                                helpList.moveNext();
                                break;
                            }
                            if (subState == 1) {
                                nextPage();
                                break;
                            }
                            if (subState == 2) {
                                // Help pages are clamped to 0 to 2, not wrapped. Going past page 2
                                // does nothing, while going back from page 0 reloads page 0.
                                if (++textPage > 2) {
                                    textPage = 2;
                                    break;
                                }
                                try {
                                    // The old image is released before the new one is created, so
                                    // both are never referenced at once. If loading fails,
                                    // helpImage stays null and the screen is not flagged for a
                                    // redraw.
                                    helpImage = null;
                                    helpImage = Image.createImage(new StringBuffer().append("/img/help/helpask_").append(textPage)
                                            .append(".png").toString());
                                    initialized = false;
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                            if (subState != 4 && subState != 3 && subState != 5) {
                                break;
                            }
                            // In subStates 3, 4 and 5, down turns the page and right switches
                            // menuCursor between 0 and 1.
                            if (pendingKey == -2) {
                                nextPage();
                                break;
                            }
                            if (pendingKey == -4 && ++menuCursor > 1) {
                                menuCursor = 0;
                            }
                            break;
                        case -3:
                        case -1:
                            if (subState == 0) {
                                helpList.movePrevious();
                                break;
                            }
                            if (subState == 1) {
                                previousPage();
                                break;
                            }
                            if (subState == 2) {
                                if (--textPage < 0) {
                                    textPage = 0;
                                }
                                try {
                                    helpImage = null;
                                    helpImage = Image.createImage(new StringBuffer().append("/img/help/helpask_").append(textPage)
                                            .append(".png").toString());
                                    initialized = false;
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                            if (subState != 4 && subState != 3 && subState != 5) {
                                break;
                            }
                            if (pendingKey == -1) {
                                previousPage();
                                break;
                            }
                            if (pendingKey == -3 && --menuCursor < 0) {
                                menuCursor = 1;
                            }
                            break;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            // Only digits within the list are taken; others would never be reached.
                            if (subState == 0 && pendingKey - 49 < helpList.itemCount) {
                                // 数字键直接跳到对应项
                                while (helpList.cursor != pendingKey - 49) {
                                    helpList.moveNext();
                                }
                                resetPaging();
                                stateTimer = 0;
                                buttonRaised = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 51:
                    // Keys are taken only once stateTimer has gone negative. Earlier keys are
                    // discarded by the final clear.
                    if (stateTimer < 0) {
                        actionType = 0;
                        setGameState((byte) 11);
                    }
                    break;
                case 55:
                    switch (pendingKey) {
                        case -8:
                        case -5:
                        case 53:
                            switch (prevGameState) {
                                default:
                                    stateTimer = 0;
                                    break input;
                            }
                        case -2:
                        case 54:
                        case 56:
                            // listPage is clamped to the range 0 to lastListPage, not wrapped.
                            if (++listPage > lastListPage) {
                                listPage = lastListPage;
                            }
                            break;
                        case -1:
                        case 50:
                        case 52:
                            if (--listPage < 0) {
                                listPage = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 56:
                    // Keys 1 to 5 select entries 0 to 4 and are rewritten as select, so a digit
                    // both moves the cursor and confirms.
                    if (49 <= pendingKey && pendingKey <= 53) {
                        menuCursor = pendingKey - 49;
                        pendingKey = -5;
                    }
                    switch (pendingKey) {
                        case -7:
                        case -5:
                            switch (menuCursor) {
                                case 0:
                                    // Entry 0 pops the saved state into prevGameState. Entry 3
                                    // takes the bottom entry (the main menu index) and clears the
                                    // stack.
                                    prevGameState = (byte) popInt();
                                    stateTimer = 0;
                                    initialized = false;
                                    break;
                                case 1:
                                    openHelpFromPauseMenu();
                                    break;
                                case 3:
                                    menuCursor = popDownTo(0);
                                    changeScreen((byte) 11);
                                    break;
                                case 4:
                                    // Builds the frame that state 27 unwinds: the previous state,
                                    // this menu's index, this state, the previous state again, and
                                    // 56 on top. State 27 pops the 56 and takes that as the cue to
                                    // call returnToPauseMenu.
                                    prevGameState = (byte) popInt();
                                    pushInt(prevGameState);
                                    pushInt(menuCursor);
                                    pushInt(gameState);
                                    pushInt(prevGameState);
                                    pushInt(56);
                                    gameState = 27;
                                    stateTimer = 1;
                                    handleMainMenu(gameState);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -4:
                            switch (menuCursor) {
                                case 2:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -3:
                            switch (menuCursor) {
                                case 2:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                            // The menu wraps over 5 entries, from 0 to 4.
                            if (++menuCursor > 4) {
                                menuCursor = 0;
                            }
                            break;
                        case -1:
                            if (--menuCursor < 0) {
                                menuCursor = 4;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 73:
                    gameMode = 2;
                    resetPaging();
                    setGameState((byte) 74);
                    break;
                case 74:
                    if (subState == 0) {
                        // The right soft key is mapped onto select here, so both keys close the
                        // page the same way.
                        if (pendingKey == -7) {
                            pendingKey = -5;
                        }
                        switch (pendingKey) {
                            case -7:
                            case -5:
                            case -2:
                            case 56:
                                stateTimer = 0;
                                pendingKey = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 76:
                    switch (subState) {
                        case 0:
                            stateTimer = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 80:
                    feelHandler.quit();
                    break;
                default:
                    break;
            }
        }
        // Every key is consumed here, so it is acted on at most once. The exception is the early
        // return in state 2.
        pendingKey = 0;
    }

    protected void keyReleased(int keyCode) {
    }

    /**
     * Keeps the previous position in prevPosX and prevPosY before storing the new one. The fine
     * copies are scaled by 1000, so x = 120 gives posXFine = 120000.
     */
    static void setPosition(int x, int y) {
        prevPosX = posX;
        prevPosY = posY;
        posX = x;
        posY = y;
        posXFine = x * 1000;
        posYFine = y * 1000;
    }

    /**
     * Clips to the sprite's box at the previous position. The box is centred on prevPosX, sits
     * above prevPosY, and has one extra pixel on each side. For prevPosX 60, width 20, height 30
     * and prevPosY 100, that is x 49, y 70, w 22, h 30.
     */
    public static void clipToPrevSprite(Graphics graphics) {
        GfxUtil.setClipRect(graphics, prevPosX - spriteWidths[bodyIndex] / 2 - 1, prevPosY - spriteHeights[bodyIndex], spriteWidths[bodyIndex] + 2, spriteHeights[bodyIndex]);
    }

    /**
     * Sets the bounds from the pet's position to (1, 1) and the dirty rectangle from them. The
     * sizes are taken after boundsRight and boundsBottom are set, so posX 40 gives dirtyWidth -39.
     */
    static void syncViewport() {
        GfxUtil.boundsX = posX;
        GfxUtil.boundsY = posY;
        GfxUtil.boundsRight = 1;
        GfxUtil.boundsBottom = 1;
        GfxUtil.dirtyX = GfxUtil.boundsX;
        GfxUtil.dirtyY = GfxUtil.boundsY;
        GfxUtil.dirtyWidth = GfxUtil.boundsRight - GfxUtil.boundsX;
        GfxUtil.dirtyHeight = GfxUtil.boundsBottom - GfxUtil.boundsY;
    }

    static int screenTop;
    static int screenLeft;
    static int halfWidth;
    static int[] frameOffsets;
    static int[] frameWidths;
    static int[] frameHeights;
    static int[] frameDelays;
    static int idleTimer;
    static int sleepCheckDelay;
    static int dirtyFlags;
    static boolean needsRepaint;
    static byte soundLevel;
    static byte petType;
    static byte resetPending;
    static byte invalidateCountdown;
    String helpText;
    static int targetX;
    static int targetY;
    static int velocityX;
    static int velocityY;
    static long elapsedTime;
    static long lastSaveTime;
    static long logoStartTime;
    static int newMuralTimer;
    static String[] menuTexts;
    static String[] itemNames;
    static String[] helpLines;
    static String[] creditTexts;
    static int textScroll;
    static byte emotion;
    static byte tutorialFlag;
    // Time registers: [0]=hour, [1]=minute, [2]=second.
    static int[] clock = new int[3];
    static byte startMode;
    static Image[] uiImages;
    static Image[] effectImages;
    static Image[] petImages;
    static Image[] introImages;
    static Image logoImage;
    static Image splashImage;
    static boolean soundEnabled;
    static byte resumeFlag;
    private int keyState;
    Image loadingBar;
    Image loadingFrame;
    Image loadingTitle;
    Image loadingText;
    private int tickDelay;

    /**
     * Advances one frame. The shared counters are updated before the state switch, so every state
     * sees animTick, newMuralTimer and invalidateCountdown already stepped for this frame.
     */
    void tickState() {
        if (--animTick == 0) {
            animTick = 600;
        }
        if (newMuralTimer > 0) {
            newMuralTimer--;
        }
        // One-shot trigger. Moving from 0 to -1 stops it firing again on later ticks, and it marks
        // the screen for a full rebuild.
        if (invalidateCountdown == 0) {
            invalidateCountdown = -1;
            initialized = false;
        }
        switch (gameState) {
            case 1:
                // The loading-screen images are only needed until loading really starts. Dropping
                // them on the first pass frees memory before the larger image groups are loaded.
                if (loadingBar != null) {
                    loadingBar = null;
                    loadingFrame = null;
                    loadingTitle = null;
                    loadingText = null;
                    System.gc();
                    sleepMillis(100L);
                }
                // Each tick runs exactly one load step (1..6), so the screen can update between
                // steps. The finishing step is tested first, because loadProgress reaches 7 only after
                // steps 1..6 have each run once.
                if (++loadProgress == 7) {
                    elapsedTime = 0L;
                    long waited;
                    // keep the logo on screen for at least 2.5 seconds
                    if ((waited = nowMillis() - logoStartTime) < 2500L) {
                        sleepMillis(2500L - waited);
                    }
                    resetPaging();
                    logoImage = null;
                    splashImage = null;
                    loadProgress = 0;
                    System.gc();
                    // startMode 1 goes straight into the game and skips the title image group and
                    // the title state.
                    if (startMode == 1) {
                        imageLoader.startGame();
                        break;
                    }
                    imageLoader.loadImages((byte) 26);
                    setGameState((byte) 2);
                    break;
                }
                if (loadProgress == 1) {
                    imageLoader.loadImages((byte) 10);
                    System.gc();
                    break;
                }
                if (loadProgress == 2) {
                    imageLoader.loadImages((byte) 23);
                    System.gc();
                    imageLoader.loadFeelImages();
                    System.gc();
                    // The logo's minimum display time is measured from here. This is after the
                    // common, menu and face images are loaded, together with the logo jingle.
                    logoStartTime = nowMillis();
                    soundPlayer.play("/snd/logo.mid", false);
                    break;
                }
                if (loadProgress == 3) {
                    break;
                }
                if (loadProgress == 4) {
                    loadTables();
                    System.gc();
                    break;
                }
                if (loadProgress == 5) {
                    imageLoader.loadImages((byte) 10);
                    imageLoader.loadImages((byte) 21);
                    break;
                }
                if (loadProgress == 6) {
                    imageLoader.loadImages((byte) 14);
                }
                break;
            case 5:
                if (stateTimer == 0) {
                    setGameState((byte) 6);
                }
                break;
            case 6:
                renderer.update();
                break;
            case 9:
                // Intro countdown: the voice clip plays at 48, the jingle at 20, and the game room
                // opens at 0.
                if (--stateTimer == 0) {
                    introImages = null;
                    System.gc();
                    setGameState((byte) 10);
                    checkSleep();
                    if (actionType == 4) {
                        setPosition(centerX, baseY3 + 38);
                    }
                    break;
                }
                if (stateTimer == 20) {
                    soundPlayer.play("/snd/feelgood.mid", false);
                    break;
                }
                if (stateTimer == 48) {
                    soundPlayer.play(SoundPlayer.voiceSoundPaths[2], false);
                }
                break;
            case 10:
                // Dirty bits drive partial redraws. Bit 1 is refreshed every 10 frames, and bits
                // 0x10 and 0x100 every 3 frames.
                if (animTick % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                // Idle script on a 200-tick cycle of idleTimer, paused while action is 4 (asleep).
                // At 199 a chance of a sound, at 100 a chance of a voice or nag, at 70 and 20 back
                // to neutral, at 50 a speech bubble, and at 0 a new walk.
                if (actionType != 4) {
                    if (--idleTimer == 199) {
                        if (NumberUtil.randomInt(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                        break;
                    }
                    if (idleTimer == 100) {
                        if (NumberUtil.randomInt(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            actionType = 14;
                        }
                        break;
                    }
                    if (idleTimer == 70) {
                        actionType = 0;
                        break;
                    }
                    if (idleTimer == 50) {
                        actionType = 14;
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                        // While newMuralTimer runs, the phrase index is commonTalk.length. That is past
                        // the last entry of commonTalk, so TalkPhrases must treat this index
                        // specially.
                        if (newMuralTimer > 0) {
                            TalkPhrases.talkIndex = (byte) TalkPhrases.commonTalk.length;
                            break;
                        }
                        TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, TalkPhrases.commonTalk.length);
                        break;
                    }
                    if (idleTimer == 20) {
                        actionType = 0;
                        break;
                    }
                    if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                break;
            case 11:
                if (animTick % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                if (actionType != 4) {
                    if (--idleTimer == 199) {
                        if (NumberUtil.randomInt(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                    } else if (idleTimer == 100) {
                        if (NumberUtil.randomInt(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            actionType = 14;
                        }
                    } else if (idleTimer == 70) {
                        actionType = 0;
                    } else if (idleTimer == 50) {
                        actionType = 14;
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                        if (newMuralTimer > 0) {
                            TalkPhrases.talkIndex = (byte) TalkPhrases.commonTalk.length;
                        } else {
                            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, TalkPhrases.commonTalk.length);
                        }
                        soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                    } else if (idleTimer == 20) {
                        actionType = 0;
                    } else if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                // Unlike state 10, this state also counts stateTimer down. It clamps at 0, except
                // when a talk event (action 5) ends, which restarts a 150-tick neutral pause.
                if (--stateTimer < 0) {
                    if (actionType == 5) {
                        stateTimer = 150;
                        actionType = 0;
                        talkPhrases.resetTalkIndex();
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                    } else {
                        stateTimer = 0;
                    }
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                break;
            case 20:
                feelHandler.controller.tick();
                break;
            case 21:
                if (animTick % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                if (actionType != 4) {
                    if (--idleTimer == 199) {
                        if (NumberUtil.randomInt(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                    } else if (idleTimer == 100) {
                        if (NumberUtil.randomInt(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            actionType = 14;
                        }
                    } else if (idleTimer == 70) {
                        actionType = 0;
                    } else if (idleTimer == 50) {
                        actionType = 14;
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                        if (newMuralTimer > 0) {
                            TalkPhrases.talkIndex = (byte) TalkPhrases.commonTalk.length;
                        } else {
                            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, TalkPhrases.commonTalk.length);
                        }
                        soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                    } else if (idleTimer == 20) {
                        actionType = 0;
                    } else if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                if (--stateTimer < 0) {
                    if (actionType == 5) {
                        stateTimer = 150;
                        actionType = 0;
                        talkPhrases.resetTalkIndex();
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                        break;
                    }
                    stateTimer = 0;
                }
                break;
            case 22:
                feelHandler.controller.tick();
                break;
            case 23:
                feelHandler.controller.tick();
                break;
            case 24:
                feelHandler.controller.tick();
                break;
            case 25:
                feelHandler.controller.tick();
                break;
            case 26:
                if (animTick % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (animTick % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                if (actionType != 4) {
                    if (--idleTimer == 199) {
                        if (NumberUtil.randomInt(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                        break;
                    }
                    if (idleTimer == 100) {
                        if (NumberUtil.randomInt(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            actionType = 14;
                        }
                        break;
                    }
                    if (idleTimer == 70) {
                        actionType = 0;
                        break;
                    }
                    if (idleTimer == 50) {
                        actionType = 14;
                        emotion = 4;
                        TalkPhrases.aiTalkRow = 5;
                        if (newMuralTimer > 0) {
                            TalkPhrases.talkIndex = (byte) TalkPhrases.commonTalk.length;
                        } else {
                            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, TalkPhrases.commonTalk.length);
                        }
                        soundPlayer.play(SoundPlayer.voiceSoundPaths[NumberUtil.randomInt(0, 3)], false);
                        break;
                    }
                    if (idleTimer == 20) {
                        actionType = 0;
                        break;
                    }
                    if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                break;
            case 27:
                // Quit prompt: choice 0 quits and choice 1 returns to the state that opened it.
                if (stateTimer == 0) {
                    if (menuCursor == 0) {
                        feelHandler.quit();
                    } else if (menuCursor == 1) {
                        menuCursor = popInt();
                        setGameState(prevGameState);
                    }
                    buttonRaised = true;
                }
                break;
            case 30:
                feelHandler.controller.tick();
                break;
            case 31:
                feelHandler.controller.tick();
                break;
            case 32:
                feelHandler.controller.tick();
                break;
            case 33:
                feelHandler.controller.tick();
                break;
            case 34:
                feelHandler.controller.tick();
                break;
            case 40:
                if (stateTimer == 0) {
                    menuCursor = popInt();
                    resetPaging();
                    setGameState((byte) 26);
                }
                break;
            case 42:
                if (stateTimer == 0) {
                    applyOptions();
                    // Maps setting 0..4 to a clock offset of 0, -60, -30, +30 or +60. Any other
                    // value leaves the previous frameTimeOffset unchanged.
                    if (speedSetting == 0) {
                        frameTimeOffset = 0;
                    } else if (speedSetting == 1) {
                        frameTimeOffset = -60;
                    } else if (speedSetting == 2) {
                        frameTimeOffset = -30;
                    } else if (speedSetting == 3) {
                        frameTimeOffset = 30;
                    } else if (speedSetting == 4) {
                        frameTimeOffset = 60;
                    }
                    menuCursor = popInt();
                    setGameState((byte) 26);
                }
                break;
            case 43:
                if (stateTimer == 0) {
                    switch (subState) {
                        case 0:
                            // Help menu dispatch. Entry 0 shows wrapped description text, entry 1
                            // shows image pages, and entries 2..4 open sub-pages that start with
                            // menuCursor 0.
                            if (helpList.cursor == 0) {
                                pushInt(menuCursor);
                                initialized = false;
                                stateTimer = 1;
                                helpText = textLoader.loadText("/txt/help_desc");
                                GfxUtil.wrapLines(helpText, screenWidth - 20);
                                subState = 1;
                                break;
                            }
                            if (helpList.cursor == 1) {
                                pushInt(menuCursor);
                                initialized = false;
                                stateTimer = 1;
                                textPage = 0;
                                try {
                                    // Release the old page image before decoding the new one, so
                                    // both are never held at once. If loading fails, helpImage
                                    // stays null.
                                    helpImage = null;
                                    helpImage = Image.createImage(new StringBuffer().append("/img/help/helpask_").append(textPage)
                                            .append(".png").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                subState = 2;
                                break;
                            }
                            if (helpList.cursor == 2) {
                                buttonRaised = true;
                                initialized = false;
                                stateTimer = 1;
                                menuCursor = 0;
                                subState = 3;
                                break;
                            }
                            if (helpList.cursor == 3) {
                                buttonRaised = true;
                                initialized = false;
                                stateTimer = 1;
                                menuCursor = 0;
                                subState = 4;
                                break;
                            }
                            if (helpList.cursor == 4) {
                                buttonRaised = true;
                                initialized = false;
                                stateTimer = 1;
                                menuCursor = 0;
                                subState = 5;
                            }
                            break;
                        case 1:
                            subState = 0;
                            initialized = false;
                            buttonRaised = true;
                            stateTimer = 1;
                            animTick = 5;
                            helpList.refreshTitle();
                            break;
                        case 2:
                            textPage = 0;
                            helpImage = null;
                            System.gc();
                            subState = 0;
                            initialized = false;
                            buttonRaised = true;
                            stateTimer = 1;
                            animTick = 5;
                            helpList.refreshTitle();
                            break;
                        case 3:
                            if (menuCursor == 0) {
                                saveManager.saveMainRecord();
                                break;
                            }
                            subState = 0;
                            initialized = false;
                            buttonRaised = true;
                            stateTimer = 1;
                            animTick = 5;
                            helpList.refreshTitle();
                            break;
                        case 4:
                            if (menuCursor == 0) {
                                saveManager.saveMainRecord();
                                break;
                            }
                            subState = 0;
                            initialized = false;
                            buttonRaised = true;
                            stateTimer = 1;
                            animTick = 5;
                            helpList.refreshTitle();
                            break;
                        case 5:
                            if (menuCursor == 0) {
                                saveManager.saveMainRecord();
                                break;
                            }
                            subState = 0;
                            initialized = false;
                            buttonRaised = true;
                            stateTimer = 1;
                            animTick = 5;
                            helpList.refreshTitle();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 50:
                // Pre-decrement: the bad-feeling sound and pose start when the timer reaches 20,
                // and the game room (state 11) resumes once it goes below 0. initStateTimer starts
                // this state at 30.
                if (--stateTimer == 20) {
                    soundPlayer.play("/snd/feelbad.mid", false);
                    actionType = 15;
                    break;
                }
                if (stateTimer < 0) {
                    actionType = 0;
                    setGameState((byte) 11);
                }
                break;
            case 51:
                if (--stateTimer < 0) {
                    actionType = 0;
                    setGameState((byte) 11);
                }
                break;
            case 52:
                if (--stateTimer < 0) {
                    imageLoader.releaseChangeImages();
                    imageLoader.loadImages((byte) 1);
                    talkPhrases.initTalk();
                    saveManager.saveMainRecord();
                    setGameState((byte) 10);
                    break;
                }
                // At 5 the reload state 78 runs once and comes back here with stateTimer 4.
                // Because 4 is below 5, this branch is not taken again, and the countdown finishes
                // after five more ticks.
                if (stateTimer == 5) {
                    setGameState((byte) 78);
                }
                break;
            case 55:
                if (stateTimer == 0) {
                    buttonRaised = false;
                    resetPaging();
                    // Leaving the overlay. savedStateTimer and prevGameState are restored directly, so
                    // the interrupted state continues with its own timer.
                    resumeFlag = 1;
                    if (helpMode == 1) {
                        stateTimer = 1;
                        returnToPauseMenu();
                    } else {
                        stateTimer = savedStateTimer;
                        gameState = prevGameState;
                    }
                    initialized = false;
                    buttonRaised = true;
                    GfxUtil.wrappedLines.removeAllElements();
                    // On return to state 34, a score under 1000 ends the activity with result 8;
                    // otherwise the activity is marked cleared.
                    if (gameState == 34) {
                        if (coins < 1000) {
                            feelHandler.controller.enterState((byte) 8);
                            break;
                        }
                        feelHandler.controller.cleared = true;
                    }
                }
                break;
            case 56:
                if (stateTimer == 0) {
                    resetPaging();
                    resumeFlag = 1;
                    stateTimer = savedStateTimer;
                    gameState = prevGameState;
                    initialized = false;
                    buttonRaised = true;
                    GfxUtil.wrappedLines.removeAllElements();
                    if (gameState == 34) {
                        if (coins < 1000) {
                            feelHandler.controller.enterState((byte) 8);
                            break;
                        }
                        feelHandler.controller.cleared = true;
                    }
                }
                break;
            case 74:
                if (subState == 0 && stateTimer == 0) {
                    saveState();
                    // A pending reset is consumed here and keeps tutorialFlag. Otherwise the
                    // tutorial flag is cleared as well.
                    if (resetPending == 0) {
                        tutorialFlag = 0;
                        saveState();
                    } else {
                        resetPending = 0;
                    }
                    imageLoader.loadImages((byte) 10);
                    imageLoader.loadImages((byte) 23);
                    imageLoader.startGame();
                    stateTimer = 0;
                }
                break;
            case 76:
                switch (subState) {
                    case 0:
                        if (stateTimer == 0) {
                            initialized = false;
                            textPage = 0;
                            buttonRaised = true;
                            stateTimer = 50;
                            menuCursor = 0;
                            subState = 12;
                        }
                        break;
                    case 12:
                        if (--stateTimer < 0) {
                            arrowOffset = screenHeight;
                            GfxUtil.wrappedLines.removeAllElements();
                            initialized = false;
                            subState = 13;
                        }
                        break;
                    case 13:
                        // scroll the credits up until the last line has left the screen
                        if (arrowOffset < -slideRange * GfxUtil.fontHeight) {
                            GfxUtil.wrappedLines.removeAllElements();
                            stateTimer = 28;
                            initialized = false;
                            subState = 14;
                            break;
                        }
                        // Credits move up 6 pixels per tick from the bottom edge. For example,
                        // with a screen height of 208 and 20 lines of 14 pixels, the end test
                        // needs arrowOffset < -280, which takes 82 steps.
                        arrowOffset -= 6;
                        break;
                    case 14:
                        if (--stateTimer < 0) {
                            initialized = false;
                            textPage = 0;
                            buttonRaised = true;
                            stateTimer = 1;
                            resetPaging();
                            ImageLoader.releaseImages();
                            menuCursor = 0;
                            // 74 (through 79) shows drawMessage variant 1: the grown-up pet left home.
                            gameMode = 1;
                            setGameState((byte) 79);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 77:
                // Counts down only once stateTimer is at most 10; larger values are not
                // decremented here. A new game goes through the intro (state 9) before the room.
                if (stateTimer <= 10 && --stateTimer < 0) {
                    stateTimer = 0;
                    initialized = false;
                    if (newEgg == 1) {
                        setGameState((byte) 9);
                        break;
                    }
                    setGameState((byte) 10);
                    checkSleep();
                    if (actionType == 4) {
                        setPosition(centerX, baseY3 + 38);
                    }
                }
                break;
            case 78:
                gameState = 78;
                prevGameState = 78;
                imageLoader.loadFeelImages();
                imageLoader.loadChangeImages();
                eventCount = 0;
                gameState = 52;
                // Stays below the threshold of 5 in state 52, so state 78 is not re-entered.
                stateTimer = 4;
                System.gc();
                soundPlayer.play("/snd/feelgood.mid", false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the starting countdown for states that need one. States not listed keep their current
     * stateTimer. The 600 on states 50 and 51 postpones the next sleep check by 600 calls of
     * checkSleep.
     */
    void initStateTimer(int newState) {
        switch (newState) {
            case 21:
                stateTimer = 200;
                break;
            case 22:
                stateTimer = 20;
                break;
            case 23:
            case 24:
                stateTimer = 20;
                break;
            case 25:
            case 32:
                stateTimer = 20;
                break;
            case 42:
                stateTimer = 1;
                break;
            case 50:
                stateTimer = 30;
                sleepCheckDelay = 600;
                break;
            case 51:
                stateTimer = 20;
                sleepCheckDelay = 600;
                break;
            default:
                break;
        }
    }

    void checkSleep() {
        // Short-circuit order: sleepCheckDelay only counts down while the pet is in a room state
        // and condition is not 2 or 3. After it expires it stays at 0, so every later call checks
        // the time.
        if ((gameState == 10 || gameState == 11 || gameState == 26) && condition != 3 && condition != 2 && --sleepCheckDelay < 0) {
            sleepCheckDelay = 0;
            // time of day as hhmm
            int time = clock[0] * 100 + clock[1];
            if (actionType != 4) {
                // Night covers hhmm from pnSleepHour * 100 up to midnight, and before pnWakeHour *
                // 100. Any hour before 7 also counts as night. Example: pnSleepHour 22 means 22:00 →
                // 2200 and later.
                if (time >= PnConfig.pnSleepHour * 100 || time < PnConfig.pnWakeHour * 100 || clock[0] < 7) {
                    initialized = false;
                    nightMode = true;
                    uiImages[22] = imageLoader.loadImage("/img/menu/if_com/if_com_23.png");
                    uiImages[23] = imageLoader.loadImage("/img/menu/if_com/if_com_24.png");
                    actionType = 4;
                    setPosition(posX, baseY3 + 38);
                    soundPlayer.play("/snd/bgm_sleep.mid", true);
                }
            } else if (time == PnConfig.pnWakeHour * 100) {
                initialized = false;
                nightMode = false;
                setGameState((byte) 51);
            }
        }
    }

    /**
     * Called once per game minute. A sleeping pet (action 4) does not age, decay or get checked
     * for its condition.
     */
    void tickMinute() {
        ageMinutes++;
        if (actionType != 4) {
            recordStats();
            decayStats();
            checkCondition();
        }
    }

    /**
     * Replays the minutes that passed since lastSaveTime, one at a time, starting from the saved
     * clock. If lastSaveTime is 0 or less, nothing is replayed and only the time and status are
     * refreshed.
     */
    void catchUp() {
        long now = nowMillis();
        if (lastSaveTime > 0L) {
            long elapsed = now - lastSaveTime;
            long minutes;
            // Milliseconds to whole minutes, truncated: 185000 ms → 185 s → 3 minutes. A clock
            // that went backwards gives 0.
            if (elapsed > 0L) {
                long seconds = elapsed / 1000L;
                minutes = seconds == 0L ? 0L : seconds / 60L;
            } else {
                minutes = 0L;
            }
            clock[0] = savedClock[0];
            clock[1] = savedClock[1];
            // replay every minute that passed while the game was away
            for (int minute = 0; minute < minutes; minute++) {
                // Stats only change for daytime minutes. Night minutes just move the clock, like a
                // sleeping pet in tickMinute().
                if (!stepMinute(clock)) {
                    decayStats();
                    checkCondition();
                    spawnDroppings();
                    checkSpoiled();
                    updateDirtLevel();
                    updateAgeDays();
                    recordStats();
                }
                ageMinutes++;
                // Replay stops early once condition becomes 2 or 3. The minute that caused it is
                // still counted.
                if (condition == 3 || condition == 2) {
                    break;
                }
            }
        }
        updateAgeDays();
        updateDirtLevel();
    }

    /**
     * Steps the {hour, minute} array in place by one minute, wrapping 23:59 to 00:00. Returns true
     * when the new time is in the night window, e.g. with pnSleepHour 22 and pnWakeHour 7: 22:00
     * through 06:59.
     */
    boolean stepMinute(int[] time) {
        boolean night = false;
        if (++time[1] == 60) {
            if (++time[0] == 24) {
                time[0] = 0;
            }
            time[1] = 0;
        }
        if (time[0] >= PnConfig.pnSleepHour || time[0] < PnConfig.pnWakeHour) {
            night = true;
        }
        return night;
    }

    void updateStatus() {
        updateAgeDays();
        updateDirtLevel();
        if (actionType != 4) {
            checkCondition();
            checkSpoiled();
            spawnDroppings();
        }
    }

    /**
     * Moves only while walking (action 13) in a room state, and not while condition is 2, 3 or 4.
     * The previous position is kept so the old spot can be redrawn.
     */
    private void movePet() {
        if ((gameState == 10 || gameState == 11 || gameState == 26 || gameState == 21) && condition != 2 && condition != 3 && condition != 4 && actionType == 13) {
            posXFine += velocityX;
            posYFine += velocityY;
            prevPosX = posX;
            prevPosY = posY;
            // Integer division truncates, so the pixel position moves only when a full 1000 units
            // have built up.
            posX = posXFine / 1000;
            posY = posYFine / 1000;
        }
    }

    private void startWalking() {
        actionType = 13;
        targetX = NumberUtil.randomInt(20, screenWidth - 20);
        targetY = NumberUtil.randomInt(baseY3 + 10, screenHeight - 30);
        // Velocity is (distance * 10) thousandths of a pixel per tick, i.e. 1/100 of the distance.
        // Both axes arrive in about 100 ticks: from x 40 to 140 gives 1000, one pixel per tick.
        velocityX = (targetX - posX) * 100 / 10;
        velocityY = (targetY - posY) * 100 / 10;
    }

    /**
     * The walk ends when either axis reaches its target, not both. A target that shares the
     * current x or y ends the walk at once.
     */
    private void checkArrival() {
        if (actionType == 13 && (targetX == posX || targetY == posY)) {
            actionType = 12;
            chooseEmotion();
        }
    }

    /**
     * Priority order: hungry, then unhappy, then full, then happy, then neutral. Thresholds are
     * max/15 for the low states and max - 50 for the high states. With a maximum of 300: below 20
     * is low, and 250 or more is high. Zeroing the velocity keeps a stale walk from resuming.
     */
    private void chooseEmotion() {
        if (fullness < PnConfig.pnFullnessFull / 15) {
            TalkPhrases.aiTalkRow = 0;
            emotion = 0;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
        } else if (happiness < PnConfig.pnHappinessFull / 15) {
            TalkPhrases.aiTalkRow = 1;
            emotion = 1;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
        } else if (fullness >= PnConfig.pnFullnessFull - 50) {
            TalkPhrases.aiTalkRow = 2;
            emotion = 2;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
        } else if (happiness >= PnConfig.pnHappinessFull - 50 && happiness <= PnConfig.pnHappinessFull) {
            TalkPhrases.aiTalkRow = 3;
            emotion = 3;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
        } else {
            emotion = 4;
            TalkPhrases.aiTalkRow = 5;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
        }
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * Face frames swap every 3 ticks through a 6-tick cycle. Emotions 0 and 1 use the hungry
     * faces, 2 and 3 use the full faces, and any other value uses the normal faces.
     */
    private static Image emotionImage() {
        Image image;
        switch (emotion) {
            case 0:
            case 1:
                image = sadImages[animTick % 6 < 3 ? 0 : 1];
                break;
            case 2:
            case 3:
                // Parses as (0 + animTick % 6) < 3, which gives the same 0/1 choice as the
                // hungry case.
                image = standImages[0 + animTick % 6 < 3 ? 0 : 1];
                break;
            default:
                image = neutralImages[0 + animTick % 6 < 3 ? 0 : 1];
                break;
        }
        return image;
    }

    boolean musicToggle;

    static int cycleTimer;

    static int loadProgress;

    static int arrowOffset;

    static boolean statusBarsDirty;

    static byte speedCalibrated;

    static int totalSampleCount;

    static int savedStateTimer;
    static int coins;
    static int digestedFood;
    static int dirt;
    static int happiness;
    static int fullness;
    static int growthPoints;
    static int ageMinutes;
    static String[] labelsA;
    static String[] itemDescriptions;
    static String[] helpTexts;
    static String[] buttonTexts;
    static char[] muralMarks;
    static String[] newMuralDates;
    static int[] periodCounts = new int[7];
    static int sampleCount;
    static int periodScore;
    static int totalScore;
    static short droppingCount;
    static byte condition;
    static byte animCount;
    static byte dirtLevel;
    static boolean statusUpdateDue;
    static int[] previousClock = new int[3];
    static int[] frameIndices;
    static int muralCount;
    static int counter2;
    static Image adultImages[];

    static Image eatImages[];

    static Image loadingLogo;

    static Image playMenuLarge;

    GameTimer renderer;

    Image sloganImage;

    Image companyImage;

    Image boxImage;

    private int digestE;

    /**
     * Saves the previous hour, minute and second into previousClock, then loads the current time of
     * day into values. lastClockTick ends as the second within the day, 0 to 86399, which is the
     * base advanceClock measures from.
     */
    void readClock(int[] values) {
        previousClock[0] = values[0];
        previousClock[1] = values[1];
        previousClock[2] = values[2];
        lastClockTick = nowMillis();
        date.setTime(lastClockTick);
        calendar.setTime(date);
        values[0] = calendar.get(Calendar.HOUR_OF_DAY);
        values[1] = calendar.get(Calendar.MINUTE);
        values[2] = calendar.get(Calendar.SECOND);
        lastClockTick = (nowMillis() / 1000L) % 86400L;
    }

    /**
     * Runs only in game states 10 and above. clock is copied to previousClock first; updateGame
     * relies on clock[1] differing from previousClock[1] to detect a new minute.
     */
    void advanceClock() {
        if (gameState < 10)
            return;
        previousClock[2] = clock[2];
        previousClock[1] = clock[1];
        previousClock[0] = clock[0];
        long currentSecond = (nowMillis() / 1000L) % 86400L;
        // Adding a day keeps elapsed non-negative when the second of the day wraps at midnight.
        long elapsed = (currentSecond - lastClockTick + 86400L) % 86400L;
        if (elapsed > 0L) {
            clock[2] += elapsed;

            // At most one minute is carried per call. Example: 09:59:58 plus 5 seconds gives 63
            // seconds, so minute 60 rolls to hour 10, minute 0, second 3.
            if (clock[2] >= 60) {
                clock[1]++; // accumulate minutes

                if (clock[1] >= 60) {
                    clock[0]++;
                    // The hour wraps from 23 to 0; the minute resets only when the hour advances.
                    if (clock[0] == 24)
                        clock[0] = 0;
                    clock[1] = 0;
                }
                clock[2] -= 60;
            }
        }
        lastClockTick = currentSecond;
    }

    /**
     * Builds two-digit year, month and day in the shared textBuffer, which is cleared each call.
     * Calendar.MONTH is zero-based, hence +1.
     */
    String formatDate() {
        date.setTime(nowMillis());
        calendar.setTime(this.date);
        textBuffer.setLength(0);
        return textBuffer.append(ImageLoader.padNumber(calendar.get(Calendar.YEAR) % 100))
                .append(ImageLoader.padNumber(calendar.get(Calendar.MONTH) + 1))
                .append(ImageLoader.padNumber(calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * A gain on negative fullness replaces it rather than adding, so the value jumps straight to
     * delta. A loss is added to digestedFood only while fullness was still non-negative. Fullness
     * is floored at pnFullnessMin.
     */
    void addFullness(int delta) {
        if (delta > 0) {
            if (fullness >= 0) {
                fullness += delta;
            } else {
                fullness = delta;
            }
        } else {
            if (fullness >= 0) {
                digestedFood -= delta;
            }
            fullness += delta;
        }

        // Only whole tens count: delta 25 gives tens 2 and +158 growth points, and delta 9 gives none.
        int tens = delta / 10;
        if (delta > 0) {
            growthPoints += 79 * tens;
            if (growthPoints > PnConfig.pnGrowthMax) {
                growthPoints = PnConfig.pnGrowthMax;
            }
        }

        if (fullness < PnConfig.pnFullnessMin) {
            fullness = PnConfig.pnFullnessMin;
        }
    }

    /**
     * Same gain rule as addFullness, applied to happiness, which is then clamped to pnHappinessMin..1.5 *
     * pnHappinessFull. Example: pnHappinessFull 100 caps it at 150.
     */
    void addHappiness(int delta) {
        if (delta > 0) {
            if (happiness >= 0) {
                happiness += delta;
            } else {
                happiness = delta;
            }
        } else {
            happiness += delta;
        }
        if (happiness > PnConfig.pnHappinessFull + PnConfig.pnHappinessFull / 2) {
            happiness = PnConfig.pnHappinessFull + PnConfig.pnHappinessFull / 2;
        }
        if (happiness < PnConfig.pnHappinessMin) {
            happiness = PnConfig.pnHappinessMin;
        }
    }

    void addCoins(int amount) {
        coins += amount;
    }

    /**
     * dirt never goes below 0.
     */
    void addDirt(int amount) {
        if ((dirt += amount) < 0) {
            dirt = 0;
        }
    }

    void updateDirtLevel() {
        // The meter is only recomputed when dirt is above 280.
        if (dirt > 280) {
            // With pnDirtRange 1200 each quarter is 300. Dirt of 290 gives 1, and 650 gives
            // 3, which is capped to 2. Each rise in dirtLevel applies pnDirtHappiness to happiness once.
            // arrowOffset keeps its last value while dirt is 280 or less.
            byte previousSpeed = dirtLevel;
            // Capped to 2.
            arrowOffset = dirt / (PnConfig.pnDirtRange / 4) + 1;
            if (arrowOffset > 2) {
                arrowOffset = 2;
            }
            dirtLevel = (byte) arrowOffset;
            if (dirtLevel > previousSpeed) {
                addHappiness(PnConfig.pnDirtHappiness);
            }
        } else {
            dirtLevel = 0;
        }
    }

    /**
     * Only ever sets condition to 5; nothing here clears it.
     */
    private void checkSpoiled() {
        if (happiness > PnConfig.pnHappinessSpoiled) {
            condition = 5;
        }
    }

    /**
     * ageDays = ageMinutes / pnMinutesPerDay + 1, never below 1. Example: pnMinutesPerDay 1440 and ageMinutes
     * 3000 give 3. A redraw is requested only when the value changes.
     */
    private void updateAgeDays() {
        byte previousDifficulty = ageDays;
        if (ageMinutes > 0) {
            ageDays = (byte) (ageMinutes / PnConfig.pnMinutesPerDay + 1);
        } else {
            ageDays = 1;
        }
        if (previousDifficulty != ageDays) {
            statusBarsDirty = true;
        }
    }

    /**
     * Goes through addFullness and addHappiness so that their replace, clamp and growth rules apply.
     */
    private void decayStats() {
        addFullness(PnConfig.pnFullnessPerMinute);
        addHappiness(PnConfig.pnHappinessPerMinute);
        statusBarsDirty = true;

    }

    /**
     * Takes one sample per call. It counts samples with no items, with dirtLevel 0 and with
     * condition not 1, and adds whole hundreds of positive fullness and happiness. endPeriod
     * averages these over sampleCount.
     */
    private void recordStats() {
        int ratio = 0;

        if (droppingCount == 0) {
            periodCounts[0]++;
        }
        if (dirtLevel == 0) {
            periodCounts[1]++;
        }
        if (condition != 1) {
            periodCounts[2]++;
        }
        ratio = NumberUtil.safeDivide(fullness, 100);
        if (ratio > 0) {
            periodCounts[3] = periodCounts[3] + ratio;
        }
        ratio = NumberUtil.safeDivide(happiness, 100);
        if (ratio > 0) {
            periodCounts[4] = periodCounts[4] + ratio;
        }

        sampleCount++;
        totalSampleCount++;
    }

    /**
     * Averages each counter over the samples taken since the last period, so a counter hit on
     * every sample adds its full weight: 1000 for slots 0 and 1, 2000 for slots 2 to 4. Slots 5
     * and 6 add a flat 500 per count. Example: 10 samples with periodCounts[0] = 5 gives 500 from
     * slot 0.
     */
    void endPeriod() {
        int total;
        if (sampleCount == 0) {
            total = 0;
        } else {
            total = (NumberUtil.safeDivide(periodCounts[0] * 1000, sampleCount))
                    + (NumberUtil.safeDivide(periodCounts[1] * 1000, sampleCount))
                    + (NumberUtil.safeDivide(periodCounts[2] * 2000, sampleCount))
                    + (NumberUtil.safeDivide(periodCounts[3] * 2000, sampleCount))
                    + (NumberUtil.safeDivide(periodCounts[4] * 2000, sampleCount)) + periodCounts[5] * 500
                    + periodCounts[6] * 500;
            int days = NumberUtil.safeDivide(ageMinutes, PnConfig.pnMinutesPerDay);

            int timeBonus;
            if (days < 1) {
                timeBonus = 5000;
            } else if (days < 2) {
                timeBonus = 2500;
            } else if (days < 3) {
                timeBonus = 1500;
            } else if (days < 4) {
                timeBonus = 1200;
            } else {
                timeBonus = 1000;
            }
            total += timeBonus;
        }

        // Every slot, including 5 and 6, starts from zero in the next period.
        for (int i = 0; i < periodCounts.length; i++) {
            periodCounts[i] = 0;
        }

        periodScore = total;
        // totalScore accumulates across periods, while periodScore keeps only the latest one.
        totalScore = totalScore + periodScore;
    }

    /**
     * Only active in play states 10, 11, 21 and 26. Each guard fires only when condition changes, so
     * state 73 is entered once per transition. If both the fullness and happiness limits are hit, the
     * later check wins and condition ends at 3.
     */
    private void checkCondition() {
        if (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26) {
            if (condition != 1 && happiness < PnConfig.pnHappinessSick) {
                condition = 1;
            }
            if (condition != 2 && fullness <= PnConfig.pnFullnessMin) {
                condition = 2;
                setGameState((byte) 73);
            }
            if (condition != 3 && happiness <= PnConfig.pnHappinessMin) {
                condition = 3;
                setGameState((byte) 73);
            }
        }
    }

    /**
     * count = digestedFood / pnFoodPerDropping, and it only ever grows droppingCount. New items fill slots
     * droppingCount..count-1, so droppingX and droppingY need at least 10 entries. Example: digestedFood
     * 250, pnFoodPerDropping 100 and droppingCount 1 spawn one item.
     */
    private void spawnDroppings() {
        // At most 10 items; each newly spawned item adds pnDroppingHappiness to happiness.
        if (digestedFood > 0) {
            short count = (short) NumberUtil.safeDivide(digestedFood, PnConfig.pnFoodPerDropping);
            if (count > droppingCount) {
                if (count > 10) {
                    count = 10;
                }
                for (int i = 0; i < count - droppingCount; i++) {
                    // Spawn positions stay 10 px inside the box horizontally and 30 px inside
                    // vertically.
                    droppingX[droppingCount + i] = (short) NumberUtil.randomInt(10, boxRight - 10);
                    droppingY[droppingCount + i] = (short) NumberUtil.randomInt(30, screenBottom - 30);
                    happiness += PnConfig.pnDroppingHappiness;
                }
                droppingCount = count;
            }
        }
    }

    /**
     * animCount picks which third of pnGrowthMax growthPoints must pass before state 52. Example:
     * pnGrowthMax 900 needs more than 300, then more than 600, then at least 900.
     */
    private void checkGrowth() {
        if (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26) {
            switch (animCount) {
                case 0:
                    if (growthPoints > PnConfig.pnGrowthMax / 3) {
                        setGameState((byte) 52);
                    }
                    break;
                case 1:
                    if (growthPoints > (PnConfig.pnGrowthMax / 3) * 2) {
                        setGameState((byte) 52);
                    }
                    break;
                case 2:
                    if (growthPoints >= PnConfig.pnGrowthMax) {
                        // endPeriod runs before the saves so totalScore already includes this
                        // period when it is persisted.
                        endPeriod();
                        saveManager.saveMainRecord();
                        saveNameEntry();
                        saveManager.saveBuffer();
                        setGameState((byte) 76);
                    }
                    break;
            }
        }
    }

    /**
     * Applies only in states 10 to 69. The minute hooks run once per minute change. updateStatus is
     * deferred until after the sleep and goal checks, and it also runs whenever statusUpdateDue was
     * set elsewhere.
     */
    private void updateGame() {
        if (gameState >= 10 && gameState < 70) {
            if (clock[1] != previousClock[1]) {
                tickMinute();
                PnConfig.addFullnessTotal();
                PnConfig.addDirtTotal();
                PnConfig.addFoodTotal();
                PnConfig.addSickTotal();
                statusUpdateDue = true;
            }
            checkSleep();
            checkGrowth();
            if (statusUpdateDue) {
                updateStatus();
                statusUpdateDue = false;
            }
        }
    }

    /**
     * Play states move the player. States 20 to 33 drive the scene controller only while subState
     * is 1; in 31 and 32, spawning runs before the update.
     */
    private void updateScreen() {
        switch (gameState) {
            case 10:
            case 11:
            case 21:
            case 26:
                movePet();
                checkArrival();
                break;
            case 20:
                if (subState == 1) {
                    feelHandler.controller.runChoiceLoop();
                }
                break;
            case 22:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 23:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 24:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 25:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 30:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 31:
                if (subState == 1) {
                    feelHandler.controller.updateSongSpawn();
                    feelHandler.controller.update();
                }
                break;
            case 32:
                if (subState == 1) {
                    feelHandler.controller.updateDanceSpawn();
                    feelHandler.controller.update();
                }
                break;
            case 33:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
        }
    }

    private void handleEtcMenu(byte command) {
        // Every command except 44 swaps the background music.
        if (command != 44) {
            if (musicToggle) {
                musicToggle = false;
                soundPlayer.play("/snd/bgm_etc.mid", true);
            } else {
                musicToggle = true;
                soundPlayer.play("/snd/bgm_play.mid", true);
            }
        }
        switch (command) {
            case 40:
                buttonRaised = true;
                stateTimer = 1;
                menuCursor = 0;
                resetPaging();
                setGameState((byte) 40);
                break;
            case 41:
                setGameState((byte) 41);
                break;
            case 42:
                buttonRaised = true;
                menuCursor = 0;
                break;
            case 43:
                setGameState((byte) 43);
                break;
            case 44:
                soundPlayer.play("/snd/enter.mid", false);
                initialized = false;
                menuCursor = popInt();
                // Assigned directly rather than through setGameState.
                gameState = 11;
                break;
        }
        // Clearing initialized makes the next screen rebuild its first-frame setup.
        initialized = false;
    }

    /**
     * While condition is 5 or 1 most actions are refused. A refusal pops one value from the pushInt
     * stack, sets stateTimer to 20 and returns to state 11 with a nag sound. Actions 25 and 27 are
     * always allowed, and 24 is also allowed when condition is 1.
     */
    private void handleMainMenu(byte action) {
        if (condition == 5 && action != 25 && action != 27) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 11;
            TalkPhrases.refuseRow = 3;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);
        } else if (condition == 1 && action != 25 && action != 24 && action != 27) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 11;
            TalkPhrases.refuseRow = 1;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);

        } else {
            switch (action) {
                case 20:
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startFeed();
                    break;
                case 21: {
                    // The image groups 17 and 22 load only once, keyed on playMenuLarge still
                    // being null.
                    if (playMenuLarge == null) {
                        imageLoader.loadImages((byte) 17);
                        imageLoader.loadImages((byte) 22);
                    }
                    menuCursor = 0;
                    initialized = false;
                    repaintBottomOnly = true;
                    soundPlayer.play("/snd/bgm_play.mid", true);

                    break;
                }
                case 22:
                    if (droppingCount <= 0) {
                        popInt();
                        stateTimer = 20;
                        actionType = 5;
                        gameState = 11;
                        TalkPhrases.refuseRow = 6;
                        TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
                        soundPlayer.play("/snd/feelnag.mid", false);
                        break;
                    }
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startClean();
                    menuCursor = 0;
                    break;
                case 23:
                    if (dirtLevel <= 0) {
                        popInt();
                        stateTimer = 20;
                        actionType = 5;
                        gameState = 11;
                        TalkPhrases.refuseRow = 2;
                        TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
                        soundPlayer.play("/snd/feelnag.mid", false);
                        break;
                    }
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.initScene();
                    break;
                case 24:
                    if (condition != 1) {
                        popInt();
                        stateTimer = 20;
                        actionType = 5;
                        gameState = 11;
                        TalkPhrases.refuseRow = 5;
                        TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
                        soundPlayer.play("/snd/feelnag.mid", false);
                        break;
                    }
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startInjection();
                    break;
                case 25:
                    PnConfig.countScolding();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startScold();
                    break;
                case 27:
                {
                    saveManager.saveMainRecord();
                    initialized = false;
                    menuCursor = 1;
                    stateTimer = 1;
                    buttonRaised = true;
                    break;
                }
            }
        }
    }

    /**
     * Same refusal pattern as handleMainMenu, but it returns to state 21 and only 35 gets through.
     * Commands 30 to 34 push menuCursor so that 35 can pop it back when returning to state 11.
     */
    private void handlePlayMenu(byte command) {
        if (condition == 5 && command != 35) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 21;
            TalkPhrases.refuseRow = 3;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);
        } else if (condition == 1 && command != 35) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 21;
            TalkPhrases.refuseRow = 1;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);
        } else {
            switch (command) {
                case 30:
                    pushInt(menuCursor);
                    addDirt(PnConfig.pnDirtPerPlay);
                    updateDirtLevel();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startMaze();
                    menuCursor = 0;
                    break;
                case 31:
                    pushInt(menuCursor);
                    addDirt(PnConfig.pnDirtPerPlay);
                    updateDirtLevel();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startSong();
                    break;
                case 32:
                    pushInt(menuCursor);
                    addDirt(PnConfig.pnDirtPerPlay);
                    updateDirtLevel();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startDance();
                    menuCursor = 0;
                    break;
                case 33:
                    pushInt(menuCursor);
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startFlower();
                    uiImages[24] = imageLoader.loadImageQuiet("/img/menu/if_com/if_com_25.png");
                    addDirt(PnConfig.pnDirtPerPlay);
                    updateDirtLevel();
                    break;
                case 34:
                    uiImages[24] = imageLoader.loadImageQuiet("/img/menu/if_com/if_com_25.png");
                    uiImages[40] = imageLoader.loadImageQuiet("/img/menu/if_com/if_com_41.png");
                    pushInt(menuCursor);
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startPicture();
                    break;
                case 35:
                    soundPlayer.play("/snd/enter.mid", false);
                    repaintBottomOnly = false;
                    menuCursor = popInt();
                    setGameState((byte) 11);
                    break;
            }
            initialized = false;
        }
    }

    /**
     * A failed image load leaves splashStep at 0, so the load is retried on the next frame.
     */
    private void drawLogos(Graphics graphics) {
        // Steps through the logo screens, then caches the screen and moves to state 1.
        try {
            if (splashStep == 0) {
                sloganImage = Image.createImage("/logo/slogan.png");
                companyImage = Image.createImage("/logo/monternet.png");
                splashLogo = Image.createImage("/logo/logo.png");
                boxImage = Image.createImage("/logo/bbox50.png");
                sleepMillis(20L);
                splashStep++;
            }
            if (splashStep > 0 && splashStep < 25) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // (screenHeight - 112) / 2 centres a 72 px logo, a 20 px gap and a 20 px slogan.
                // Example: a height of 208 puts the logo at 48 and the slogan at 140.
                graphics.drawImage(companyImage, (screenWidth - 120) / 2, (screenHeight - 72 - 20 - 20) / 2, 0);

                // The clip widens by 5 px per step, revealing the 120 px slogan over 24 steps.
                graphics.setClip((screenWidth - 120) / 2, (screenHeight - 72 - 20 - 20) / 2 + 72 + 20, splashStep * 5,
                        20);
                graphics.drawImage(sloganImage, (screenWidth - 120) / 2, (screenHeight - 72 - 20 - 20) / 2 + 72 + 20, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                splashStep++;
            }
            if (splashStep > 24 && splashStep < 45) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(boxImage, 4, 18, 0);
                graphics.drawImage(splashLogo, screenWidth / 2, screenHeight / 2, 3);
                for (int row = 0; row < 10; row++) {
                    graphics.setColor(0x00FFFFFF);
                    // Band height shrinks from 10 to 0 over steps 25 to 44. Example: step 34
                    // leaves 5 px.
                    graphics.fillRect(0, screenHeight / 2 + row * 10 - 50, screenWidth,
                            10 - (splashStep - 24) / 2);
                }
                splashStep++;
            }
            // The logos are released before the screen is cached and the state changes. After step
            // 46 nothing here runs again.
            if (splashStep == 45) {
                sloganImage = companyImage = splashLogo = boxImage = null;
                System.gc();
                Thread.yield();
                initialized = true;
                GfxUtil.cacheBackground(bufferFor(graphics), 0, 0, screenWidth, screenHeight);
                splashStep++;
            }
            if (splashStep == 46) {
                setGameState((byte) 1);
                splashStep++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void drawLoading(Graphics graphics) {
        if (loadingLogo != null) {
            GfxUtil.fillRectColored(graphics, 0, 0, screenWidth, screenHeight, 0x00FFFFFF);
            GfxUtil.setFullClip(graphics);
            GfxUtil.drawImageClipped(graphics, loadingLogo, centerX, centerY - 10, Graphics.HCENTER | Graphics.VCENTER);
            // Progress counts in sevenths of the image width. Example: loadProgress 3 with width
            // 120 gives 300 / 7 = 42, then 42 * 120 / 100 = 50 px.
            int barWidth = loadProgress * 100 / 7 * loadingLogo.getWidth() / 100;
            int barX = (screenWidth - loadingLogo.getWidth()) >> 1;
            GfxUtil.drawRectColored(graphics, barX, centerY + loadingLogo.getHeight() / 2 + 5, barWidth, 7, 0);
            GfxUtil.fillRectColored(graphics, barX + 1, centerY + loadingLogo.getHeight() / 2 + 5 + 1, barWidth - 2, 5,
                    0x008FD700);
        }
    }

    /**
     * The first frame after initialized is cleared draws the bars and caches the screen; later
     * frames restore that cache before the sprite.
     */
    void drawTransform(Graphics graphics) {
        if (!initialized) {
            drawRoom(graphics);
            drawStatusBars(graphics);
            initialized = true;
            GfxUtil.cacheBackground(bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
            GfxUtil.resetBounds();
            initialized = true;
        } else {
            GfxUtil.drawBackground(graphics);
        }
        drawPlayerSprite(graphics);
        // The three lines cycle every 10 ticks, on ticks 0-2, 3-5 and 6-9.
        if (animTick % 10 < 3) {
            drawTextBox(graphics, "\u54c7~~\u8eab\u4f53\u53d8\u5927\u4e86!", 0, 0, 80, 0, 0, 0);
        } else if (animTick % 10 < 6) {
            drawTextBox(graphics, "\u54ce\u5440~~\u7b49\u4e00\u4f1a\u513f\u561b~", 0, 0, 80, 0, 0, 0);
        } else {
            drawTextBox(graphics, " \u5440\u5440\u5440! \u53d8\u5927\u4e86!\u53d8\u5927\u4e86!~", 0, 0, 80, 0, 0, 0);
        }
    }

    /**
     * The sky covers four bands. Example: height 208 gives bands of 39 and a 156 px sky. The logo
     * never sits above y 7, and screens under 176 px tall lift the pet 10 px.
     */
    void drawTitle(Graphics graphics) {
        int bandHeight = screenHeight / 7 + 10;
        int petY = centerY + 30;
        if (screenHeight < 176)
            petY = centerY + 30 - 10;
        int logoY = centerY - 80 < 7 ? 7 : centerY - 80;
        // The title music restarts only once per entry to this screen.
        if (!initialized) {
            soundPlayer.stop();
            soundPlayer.play("/snd/bgm_title.mid", true);
            GfxUtil.setClipRect(graphics, 0, 0, screenWidth, screenHeight);
            initialized = true;
        }
        GfxUtil.fillRectColored(graphics, 0, 0, screenWidth, bandHeight * 4, 0x0049B6FF);
        GfxUtil.fillRectColored(graphics, 0, bandHeight * 4, screenWidth, screenHeight - bandHeight * 4, 0x00FFFFFF);
        for (int tileX = 0; tileX < screenWidth; tileX += titleImages[8].getWidth()) {
            GfxUtil.drawImageClipped(graphics, titleImages[8], tileX, bandHeight * 4, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The pet alternates between frames 0-3 and 4-7 every 3 ticks, drawn as four quadrants
        // around centerX, petY.
        if (animTick % 6 < 3) {
            GfxUtil.drawImageClipped(graphics, titleImages[0], centerX, petY, Graphics.BOTTOM | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, titleImages[1], centerX, petY, Graphics.BOTTOM | Graphics.LEFT);
            GfxUtil.drawImageClipped(graphics, titleImages[2], centerX, petY, Graphics.TOP | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, titleImages[3], centerX, petY, Graphics.TOP | Graphics.LEFT);
        } else {
            GfxUtil.drawImageClipped(graphics, titleImages[4], centerX, petY, Graphics.BOTTOM | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, titleImages[5], centerX, petY, Graphics.BOTTOM | Graphics.LEFT);
            GfxUtil.drawImageClipped(graphics, titleImages[6], centerX, petY, Graphics.TOP | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, titleImages[7], centerX, petY, Graphics.TOP | Graphics.LEFT);
        }
        GfxUtil.drawImageClipped(graphics, titleImages[9], centerX, logoY, Graphics.HCENTER | Graphics.TOP);
        if (animTick % 6 < 3) {
            GfxUtil.drawImageClipped(graphics, titleImages[10], centerX + 18, logoY - 5, Graphics.LEFT | Graphics.TOP);
        } else {
            GfxUtil.drawImageClipped(graphics, titleImages[10], centerX + 18 - 1, logoY - 5 - 1, Graphics.LEFT | Graphics.TOP);
        }
        drawLabelButton(graphics, centerX - 13, screenHeight - 18 - 6, 0, 0, (byte) 0, 2, buttonRaised, false);
    }

    static boolean nightMode;
    String[] descLines;
    static int[] choiceValues;
    static byte soundMode;
    static Image[] collectionImages;

    static Image mainMenuSmall, playMenuSmall, etcMenuSmall;

    
    void drawSettings(Graphics g) {
        int startX = (screenWidth - 120) / 2 + 15;
        // The row gap scales with screen height. A 208-pixel screen gives (208 - 137) / 4 - 1 =
        // 16, and startY = (208 - 69 - 48) / 2 = 45; row i sits at startY + 20*i + lineHeight*i.
        int lineHeight = (screenHeight - 22 - 19 - 8 - 8 - 80) / 4 - 1;
        int startY = (screenHeight - 22 - 19 - 8 - 20 - lineHeight * 3) / 2;
        // The first frame after the screen changes draws the static parts and caches them. Later
        // frames only restore the cached background and redraw the cursor and values.
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            
            drawDialog( g, "环境设置");
            drawCornerIcons(g);
            GfxUtil.drawText(g, "标题", startX, startY, 20, 0x00b649ff);
            GfxUtil.drawText(g, "声音", startX, startY + 20 + lineHeight * 1, 20, 0x00b649ff);
			GfxUtil.drawText(g, "速度", startX, startY + 40 + lineHeight * 2, 20, 0x00b649ff);

            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            GfxUtil.setClipRect(g, 6, 25, screenWidth - 12, screenHeight - 25);
            GfxUtil.drawBackground(g);
            GfxUtil.setBounds(6, 25, screenWidth - 12, screenHeight - 25);
        }
        for (int i = 0; i < 3; i++) {
            if (menuCursor != i) {
                GfxUtil.drawImageClipped(g, uiImages[10], startX + 60 - 5, startY + 20 * i + lineHeight * i, 24);
                GfxUtil.drawImageClipped(g, uiImages[11], startX + 60 + 25, startY + 20 * i + lineHeight * i, 20);
            }
        }
        // Only rows 0 to 2 get arrows. The frame drawn last is highlighted when menuCursor is 4.
        if (menuCursor < 3) {
            // arrows around the selected row bounce by two pixels
            arrowOffset = animTick % 8 < 4 ? 0 : 2;
            GfxUtil.drawImageClipped(g, uiImages[10], startX + 60 - 5 + arrowOffset, startY + 20 * menuCursor + lineHeight * menuCursor, 24);
            GfxUtil.drawImageClipped(g, uiImages[11], startX + 60 + 25 - arrowOffset, startY + 20 * menuCursor + lineHeight * menuCursor, 20);
            // The highlight is filled before the label below is redrawn in white, so the label
            // stays on top of it.
            GfxUtil.fillRectColored(g, startX - 2, startY + 20 * menuCursor + lineHeight * menuCursor - 1, 45, 15, 0x006d92ff);
        }
        if (menuCursor == 0) {
            GfxUtil.drawText(g, "标题", startX, startY + 20 * menuCursor + lineHeight * menuCursor, 20, 0x00ffffff);
        } else if (menuCursor == 1) {
            GfxUtil.drawText(g, "声音", startX, startY + 20 * menuCursor + lineHeight * menuCursor, 20, 0x00ffffff);
        } else if (menuCursor == 2) {
			GfxUtil.drawText(g, "速度", startX, startY + 20 * menuCursor + lineHeight * menuCursor, 20, 0x00ffffff);
        }
        final String off = "关";
        final String on = "开";
        // The first row shows "关" when soundMode is 1. The second row follows soundPlayer.enabled.
        GfxUtil.drawText(g, soundMode == 1 ? off : on, startX + 60, startY, 20, 0x00ff6dff);
        GfxUtil.drawText(g, soundPlayer.enabled ? on : off, startX + 60, startY + 20 + lineHeight * 1, 20, 0x00ff6dff);
        // A value outside 0 to 4 leaves dialogText with whatever text it last held.
        if(speedSetting == 0){
            dialogText = "自动";
        }else if(speedSetting == 1){
            dialogText = "最高";
        }else if(speedSetting == 2){
            dialogText = "快";
        }else if(speedSetting == 3){
			dialogText = "慢";
		}else if(speedSetting == 4){
			dialogText = "最低";
		}
        // The labels for 0, 1 and 4 are two characters wide and are moved 2 pixels left.
        boolean twoCharLabel =  speedSetting == 0 || speedSetting == 1 || speedSetting == 4;
		GfxUtil.drawText(g, dialogText, startX + 60 - (twoCharLabel?2:0), startY + 40 + lineHeight * 2, 20, 0x00ff6dff);
drawLabelButton(g, centerX - 13, screenHeight - 18, 0, 0, (byte) 0, 2, buttonRaised, menuCursor == 4);
	}

    void drawPetMenu(Graphics g) {
        final int cellW = 28;
        final int cellH = 28;
        final int cols = 4;
        // The grid has 4 columns of 28-pixel cells. A 176x208 screen gives startX = 8 + 26 = 34
        // and startY = 30 + 37 = 67.
        int startX = 8 + (screenWidth - 12 - cellW * cols) / 2;
        int startY = 30 + (screenHeight - 40 - 10 - cellH * 3) / 2;
        switch (subState) {
            case 0:

                if (!initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    drawDialog( g, "我的宠物");
                    GfxUtil.fillRectColored(g, 4, 24, screenWidth - 8, screenHeight - 28, 0x0049b6ff);
         for( int i=0; i<collectionImages.length; i++){  
              // For i = 0, i/cols is already 0, so the row is i/cols for every cell. Rows are
              // spaced by cellW, which equals cellH.
              GfxUtil.fillRectColored(g, startX + cellW * (i %  cols), startY + cellW   * (i== 0?0: i/cols), cellW - 4, cellW - 3, 0x00ffffff);
              GfxUtil.drawRectColored(g, startX + cellW *( i %  cols), startY + cellW *(i== 0?0: i/cols), cellW + 1-4, cellW + 2-4, 0x00006dff);
              GfxUtil.drawLineColored(g, startX + cellW *( i %  cols), startY + cellW *(i== 0?0: i/cols) + cellW - 3 , startX + cellW *(i %  cols) + cellW -4, startY + cellW *(i== 0?0: i/cols) + cellW - 3, 0x006effff);
              GfxUtil.drawLineColored(g, startX + cellW *( i %  cols)+ cellW -4 , startY + cellW *(i== 0?0: i/cols), startX + cellW *(i %  cols)+ cellW -4, startY + cellW *(i== 0?0: i/cols) + cellW - 3, 0x006effff);
              // pets that are not owned yet show a placeholder icon
              if (saveData[i*12] != 0) {
                GfxUtil.drawImageClipped(g, collectionImages[  i ], startX + cellW * (i %  cols), 
                startY + cellW  * (i== 0?0: i/cols), 20);
            }else{
                GfxUtil.drawImageClipped(g, uiImages[0], startX + cellW * (i %  cols)+7, 
                startY + cellW  * (i== 0?0: i/cols)+7, 20);
            } 
         }
        
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
                    initialized = true;
                } else { 
                    // Only the selected cell is redrawn over the cached grid, so the cursor moves
                    // without rebuilding every cell.
                    GfxUtil.drawBackground(g);  
                    GfxUtil.drawRectColored(g,startX + cellW *columnIndex -1, startY + cellW  * cursorRow-1, cellW - 1, cellW - 0, 0x00006dff);
                   GfxUtil.fillRectColored(g, startX + cellW * columnIndex, startY + cellW  * cursorRow, cellW - 3, cellW - 2, 0x00ffff00);
                            
                            // arrowOffset is reused here as the slot index. For example, column 2,
                            // row 1 gives slot 6, whose record starts at saveData[72].
                            arrowOffset = columnIndex + cursorRow * cols;
              if (saveData[ arrowOffset*12] != 0) {
                GfxUtil.drawImageClipped(g, collectionImages[ arrowOffset], startX + cellW * columnIndex, 
                startY + cellW  * cursorRow, 20);
            }else{
                GfxUtil.drawImageClipped(g, uiImages[0], startX + cellW * columnIndex+7, 
                startY + cellW  * cursorRow+7, 20);
            }
                } 
                GfxUtil.setFullClip(g);
                // The frame below the grid is left out on screens shorter than 120 pixels.
                if (screenHeight >= 120) {
                    drawLabelButton(g, centerX - 13, startY + cellW * 3 + 3, 0, 0, (byte) 0, 2, buttonRaised, true);
                }
                GfxUtil.drawImageClipped(g, uiImages[4], 6, screenHeight - 4, 36);
                GfxUtil.drawImageClipped(g, uiImages[5], screenWidth - 6, screenHeight  - 4, 40);
                break;
            case 1:
                 if (!initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds() ;
                    drawDialog( g, petName);
                    GfxUtil.drawImageClipped(g, uiImages[5],  screenWidth - 6, screenHeight - 4, 40);
                    GfxUtil.fillRectColored(g, centerX - 12, 29, 25, 26, 0x00ffff00);
                    GfxUtil.drawRectColored(g, centerX - 13, 28 , 27, 28, 0x000047a0);
                    // collectionForm must be at least 5, and collectionForm - 5 must be a valid index into
                    // collectionImages.
                    GfxUtil.drawImageClipped(g, collectionImages[ collectionForm - 5], centerX, 30, 17);
                   GfxUtil.cacheBackground(bufferFor(g), 0 ,0 , screenWidth, screenHeight);
                   initialized = true; 
                     // The description is wrapped once, when the page is first built. It uses the
                     // same slot index as the grid cursor.
                     GfxUtil.wrapLines( descLines[    columnIndex + cursorRow * cols],  screenWidth - 20);
                }else{
                     GfxUtil.drawBackground(g);  
                }
                GfxUtil.drawListPage(g, 9, 60, screenWidth - 20, screenHeight - 22 - 15 - 38 - 16, 0x00b66dff);
           // The slider is drawn only when lastTextPage is above 0.
           if (lastTextPage > 0) {
           drawSlider(g, screenWidth - 11, 24 , screenHeight - 43);
        }
                break;
            case 2:
                if (!initialized) {
                    initialized = true;
                }
                break;
            default:
                break;
        }
    } 
     
    void drawArrival(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawRoom(g);
            drawMenuStrip(g, 10);
            
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);

            initialized = true;      
        } else {
            // After the first frame, bounds and clip cover only the left half of the screen, so
            // the background is restored there only.
            GfxUtil.setBoundsAndClip(0, 0, screenWidth / 2, screenHeight);
            GfxUtil.drawBackground(g);  
            
            if (stateTimer < 3) {
                if (newEgg == 1) {
                    // The images for set 27 are loaded the first time they are needed.
                    if (eggImages == null) {
                        imageLoader.loadImages((byte) 27);
                    }
                    GfxUtil.drawImageClipped(g, eggImages[0], 10 * 2, baseY3 + 5, 33);
                } else {
                   drawPlayerSprite(g);
                }
            } else if (stateTimer < 10) {
                GfxUtil.setClipRect(g, 10, baseY3 - 35, 24, 35);
               if (!nightMode) {
                    GfxUtil.fillRectColored(g, 10, baseY3 - 35, 24, 18, 0x0000dbff);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 17, 24, 10, 0x00ffff00);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 7, 24, 5, 0x00dbff00);
                    GfxUtil.fillRectColored(g, 10, baseY3- 3, 24, 3, 0x00b6db00);
                    BobScene.drawFlowers(g, 12, baseY3- 20, 10);     
                    GfxUtil.fillRectColored(g, 10, baseY3-35, 1, 35, 0x00b624aa);    
                    GfxUtil.fillRectColored(g, 10+1, baseY3-35, 24, 1, 0x00b624aa);     
                    GfxUtil.fillRectColored(g, 10+24, baseY3-35, 1, 34, 0x00ffffff);   
                    GfxUtil.fillRectColored(g, 10+1, baseY3-1, 24-1, 1, 0x00ffffff);   
                   
               } else {
                    GfxUtil.fillRectColored(g, 10, baseY3 - 35, 23, 16, 0x00496dff);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 19, 23, 8, 0x00000000);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 11, 23, 10, 0x00242455);
                }

                // the sprite slides in from the right as the timer counts down
                int slideX = 10 + (10 - stateTimer) * 4 ;
                GfxUtil.drawShapesWithColors(g, slideX, baseY3 - 35 , doorShapes  , nightMode  ? doorNightColors:doorColors );
            
                
                for (int i = 0; i < 3; i++) {
                    GfxUtil.drawRectColored(g, slideX+ 7, baseY3  - 35 + 6 + i * 5, 11, 4, (nightMode  ? 0x004924aa:0x006d49ff));
                    GfxUtil.fillRectColored(g, slideX+ 7 + 1, baseY3  - 35 + 6 + i * 5+ 1, 9, 2, (nightMode ? 0x009292aa:0x00ffffff));
                }
                for (int i = 0; i < 4; i++) {
                    GfxUtil.drawRectColored(g, slideX +  7, baseY3  - 35 + 21 + i * 2, 11, 3,  (nightMode ? 0x004924aa:0x006d49ff));
                    GfxUtil.fillRectColored(g, slideX +  7 + 1, baseY3  - 35 + 22 + i * 2 , 9, 1,  (nightMode ? 0x00924955:0x00ff92aa));
                }
                GfxUtil.setFullClip(g);

            } else {
            	// Set 10 is loaded again if the array is missing or its slot 6 is still empty.
            	if(uiImages==null){
                    imageLoader.loadImages((byte) 10);
                }else if(uiImages[6]==null){
                    imageLoader.loadImages((byte) 10);
                }
                 
                // stateTimer 10 and above picks talkMessages[stateTimer - 10], so the array must
                // hold an entry for the highest timer value.
                drawTextBox(g,  TalkPhrases.talkMessages[stateTimer - 10], 6, baseY3 - 50, 50, 0x000068ff, 0x00ffffff, 0x000090ff); 
            }
        }
    } 
    
	void drawPetEntrance(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawRoom(g);
            drawStatusBars(g);
            initialized = true;
            drawMenuStrip(g, 10);
            
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
            GfxUtil.resetBounds();

            initialized = true;      
        } else {
       GfxUtil.drawBackground(g);  
        }
        // stateTimer counts down through these steps. Above 50, the first image shakes by up to 2
        // pixels sideways and 3 pixels up on odd ticks.
        if (stateTimer > 50) {
            GfxUtil.drawImageClipped(g, eggImages[0], posX  + NumberUtil.randomInt(-2, 2), posY  - (stateTimer % 2) * 3, 33);
        } else if (stateTimer > 46) {
          drawCharacter(g,    (byte) 3, posX, posY);
            GfxUtil.drawImageClipped(g, eggImages[1], posX ,posY, 
            33);
            GfxUtil.drawImageClipped(g, eggImages[2], posX ,posY - 13, 
            33);
        } else if (stateTimer > 40) {
           drawCharacter(g,     (byte) 3, posX, posY);
            GfxUtil.drawImageClipped(g, eggImages[1], posX ,posY, 
            33);
            GfxUtil.drawImageClipped(g, eggImages[2], posX ,posY - 13 + (stateTimer % 2) * 2 , 
            33);
        } else if (stateTimer > 32) {
             drawCharacter(g,   (byte) 3, posX, posY);
            GfxUtil.drawImageClipped(g, eggImages[1], posX ,posY, 
            33);
            // The top image drops 3 pixels per tick. It is 13 pixels above posY at stateTimer 40
            // and 8 below at 33.
            GfxUtil.drawImageClipped(g, eggImages[2], posX ,posY - 13 + (40 - stateTimer) * 3, 
            33);
        } else if (stateTimer > 26) {
              drawCharacter(g,    (byte) 3, posX, posY );
            GfxUtil.drawImageClipped(g, eggImages[1], posX ,posY , 33); 
        } else if (stateTimer > 20) {
            // The character rises as the timer falls: 12 pixels up at stateTimer 26 and 2 up at
            // 21.
            drawCharacter(g,    (byte) 3, posX, posY - (stateTimer - 20)*2);
            GfxUtil.drawImageClipped(g, eggImages[1], posX ,posY , 33 );
        } else if (stateTimer > 0) {
           drawCharacter(g, (byte) 0 , posX, posY);
           drawNameTag(g);
        }
    }

    void drawMainScene(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawRoom(g);  
            drawStatusBars(g);
            initialized = true;
            drawMenuStrip(g, 10);
            
            // The 100 ms pause happens only on the first build after initState was set to -1.
            if (initState == -1) {
        		initState = 0;           		   	
       		   	sleepMillis(100L);
             }

            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
        	GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
        	GfxUtil.resetBounds();

            initialized = true; 
            		
        } else { 
            // Later frames restore the background only inside the current bounds. The bounds then
            // restart as a 1x1 box at the pet's position for this frame's drawing to grow.
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawCachedBackground(g, 0, 0, 20);     
            GfxUtil.setFullClip(g);
        	GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
      	  	GfxUtil.setColor(g, 0);	      	    
        }
               
        if (actionType == 14 ) { 
            if (condition == 1) {
                drawSickTalk( g);
            } else {
                drawTalk( g);
            }
        }

        if (statusBarsDirty) {
            drawStatusBars(g);
            statusBarsDirty = false;
        }
        
       // draw back to front depending on the pet's vertical position
       if (posY < baseY3 + 27  ) {
            drawPlayerSprite(g); 
            paintAuthorized( g);
        } else {
            paintAuthorized( g);
            drawPlayerSprite(g); 
          }
    }

    private void drawChangeEffect(Graphics g) { 
        
   	    GfxUtil.setFullClip(g);
   		GfxUtil.resetBounds();
        GfxUtil.drawCachedBackground(g, 0, 0, 20);  
        	
        	// At stateTimer 4 and 3 the effect image replaces the pet sprite. At 2 and 1 the
        	// sprite is drawn under it. Each step grows the bounds to cover what it drew.
        	if (stateTimer == 4) { 
                GfxUtil.drawImageClipped(g, changeImages[0],
                 posX  ,
                 posY-  spriteHeights[bodyIndex]/2,
                  3 );
                 GfxUtil.expandBounds(posX - 40 , posY  -  spriteHeights[bodyIndex]- 35, 75, 67);
        	} else if (stateTimer == 3) { 
                GfxUtil.drawImageClipped(g, changeImages[1],
                 posX ,
                 posY- spriteHeights[bodyIndex]/2 ,   
                   3 );
                 GfxUtil.expandBounds(posX - 31, posY  - spriteHeights[bodyIndex]/2 - 30, 61, 60);
        	} else if (stateTimer == 2) {
                drawPlayerSprite(g);
                GfxUtil.drawImageClipped(g, changeImages[2],
                 posX ,
                 posY- spriteHeights[bodyIndex]/2, 
                 3 );
                 GfxUtil.expandBounds(posX - 22, posY  -  spriteHeights[bodyIndex]/2 - 22, 44, 44);
        	} else if (stateTimer == 1) {
               drawPlayerSprite(g);
               GfxUtil.drawImageClipped(g, changeImages[2],
                 posX ,
                 posY -  spriteHeights[bodyIndex]/2, 
                  3 );
                 GfxUtil.expandBounds(posX - 20, posY  -  spriteHeights[bodyIndex]/2- 15,  38, 28);
            }else{
                drawPlayerSprite(g); 
        }
    } 

    private void drawSickTalk(Graphics g) {
        int jitterx = 0, jittery = 0;        

        if ((dirtyFlags & 0x10) != 0) {
            jitterx = NumberUtil.randomInt(-2, 2);
            jittery = NumberUtil.randomInt(-2, 2);
        } 
          
        // An index of 5 or more is replaced with a random one from 0 to 4 before indexing.
        if (TalkPhrases.talkIndex >= 5) { 
            TalkPhrases.talkIndex = (byte)NumberUtil.randomInt(0, 4);
        }

        drawTextBox(g, indexArray( TalkPhrases.aiTalk, 4,  TalkPhrases.talkIndex, 5),
        0,
        0,     
        80, 0x000068ff , 0x00ffffff, 0x000090ff);    
         
    }
       

    private void drawTalk(Graphics g) {

        int jitterx = 0, jittery = 0;        

        if ((dirtyFlags & 0x10) != 0) {
            jitterx = NumberUtil.randomInt(-2, 2);
            jittery = NumberUtil.randomInt(-2, 2);
        }

        // With aiTalkRow at 5, commonTalk is used. An index equal to its length selects the wall
        // messages below instead of a phrase.
        if (TalkPhrases.aiTalkRow == 5 ) {
            if( TalkPhrases.talkIndex ==  TalkPhrases.commonTalk.length){
                if(newMuralTimer > 0){
                    // The new-picture message appears only while newMuralTimer runs, the scene is
                    // flashing, and gameState is 10, 11, 21 or 26.
                    if( BobScene.flashing && (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26 )){  
                        drawTextBox(g, "哇!换成新的壁画了~" , posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);                                            
                    }
                   
                }else if(newMuralTimer == 0 && ! BobScene.flashing ){
                        drawTextBox(g, "壁画怪怪的..." , posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);                                            
                }
               
            }else{
            drawTextBox(g,   TalkPhrases.commonTalk[ TalkPhrases.talkIndex ], posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);
            }
     
        } else {
            dialogText = indexArray( TalkPhrases.aiTalk,  TalkPhrases.aiTalkRow,  TalkPhrases.talkIndex, 5);

            // A null result from indexArray draws no text box.
            if (dialogText != null) {
                drawTextBox(g, dialogText, posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);
            }
        }
    }
 
    void drawNameTag(Graphics g) {
        int jitterx = 0, jittery = 0;   

        // Bit 0x10 of dirtyFlags shakes the text box by up to 2 pixels each frame.
        if ((dirtyFlags & 0x10) != 0) {
            jitterx = NumberUtil.randomInt(-2, 2);
            jittery = NumberUtil.randomInt(-2, 2);
        }

        drawTextBox(g,
        "我的名字叫 " + petName+ " !!",
         posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 110 , 0x000068ff, 0x00ffffff, 0x000090ff);
    }
 

    void drawMenuStrip(Graphics g, int menuState) {
        int spare = 0; 
        int startX = 0;
        int tileX = 0;
        int savedClipX = 0;
        int savedClipY = 0;
        // each strip tile is clipped to its own 14x15 cell
        switch (menuState) { 
            case 10:
            case 11:
                    // Cases 10 and 11 lay 8 tiles of 15 pixels, 21 lays 6 and 26 lays 5. If the
                    // screen is narrower than the row, startX stays 0 and the tiles run past the
                    // right edge.
                    spare = screenWidth - 8 * 15;
                    if (spare > 0) {
                        startX = spare / 2;
                    } else {
                        startX = 0;
                    }

                    for (int i = 0; i < 8; i++) {
                        tileX = startX + i * 15;
                        GfxUtil.setClipRect(g, tileX, screenBottom - 2 - 15, 14, 15);
                        // Each tile is clipped to 14x15 at startX + 15*i while the image is drawn
                        // at startX + i, so tile i shows the image slice starting 14*i pixels in,
                        // leaving a one-pixel gap between tiles. On a 176-pixel screen with 8
                        // tiles, startX is (176 - 120) / 2 = 28.
                        GfxUtil.drawImageClipped(g, mainMenuSmall, startX + i, screenBottom - 2, 36);
                        GfxUtil.restoreClip(g);
                    }
                    break;
            case 21:    
                   spare = screenWidth  - 6 * 15;
                    if (spare > 0) {
                        startX = spare / 2;
                    } else {
                        startX = 0;
                    }

                    for (int i = 0; i < 6; i++) {
                        tileX = startX + i * 15;
                        // Cases 21 and 26 save the current clip and put it back after each tile,
                        // so a clip set by the caller survives.
                        savedClipX = GfxUtil.currentClipX(g);
                        savedClipY = GfxUtil.currentClipY(g);
                        int savedClipWidth = GfxUtil.currentClipWidth(g);
                        int savedClipHeight = GfxUtil.currentClipHeight(g);
                        GfxUtil.setClipRect(g, tileX, screenBottom - 2 - 15, 14, 15);
                        GfxUtil.drawImageClipped(g, playMenuSmall, startX + i, screenBottom - 2, 36);
                        GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                    }
                    break;
            case 26:
                spare = screenWidth - 5 * 15;
                    if (spare > 0) {
                        startX = spare / 2;
                    } else {
                        startX = 0;
                    }

                    for (int i = 0; i < 5; i++) {
                        tileX = startX + i * 15;
                        savedClipX = GfxUtil.currentClipX(g);
                        savedClipY = GfxUtil.currentClipY(g);
                        int savedClipWidth = GfxUtil.currentClipWidth(g);
                        int savedClipHeight = GfxUtil.currentClipHeight(g);
                        GfxUtil.setClipRect(g, tileX, screenBottom - 2 - 15, 14, 15);
                        GfxUtil.drawImageClipped(g, etcMenuSmall, startX + i, screenBottom - 2, 36);
                        GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                    }
                    break;
            default:
                    break;
        }
    }


    static byte gameMode;
    static String[] groundCode2;
    static String bannerText;
    static byte frameByte;
    static Image[] playTextImages;
    static Image[] etcTextImages;
    static Image mainMenuLarge;

    // Draws the highlighted slot of the bottom toolbar for the current menu state
    void drawSlotRow(Graphics g, int startX) {
        int savedClipX;
        int savedClipY;
        int savedClipW;
        int savedClipH;
        switch (gameState) {
            case 11:
                if (menuCursor == 0) {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    // Clipping to the 24x24 slot lets only that part of the strip image show as
                    // the highlight. The clip is restored before the icon is drawn so the icon is
                    // not cut off.
                    GfxUtil.setClipRect(g, startX + menuCursor * 24, screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, mainMenuLarge, startX, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    GfxUtil.drawImageClipped(g, mainTextImages[menuCursor], startX + 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    // Recording the slot as dirty lets applyBoundsClip clear this highlight on
                    // the next frame, once the cursor has moved.
                    GfxUtil.expandBounds(startX + menuCursor * -24, screenHeight - 1 - 24, 24, 24);
                } else if (menuCursor == 7) {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    // The last slot is right-aligned (anchor RIGHT|BOTTOM) against startX + 120,
                    // so its clip starts 24 pixels to the left of that edge.
                    GfxUtil.setClipRect(g, startX + 120 - 24, screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, mainMenuLarge, startX + 120, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    // The icon x comes from the array length, not from menuCursor, so it is centred
                    // in the last slot only when mainTextImages holds eight images: 8 * 15 - 12 = 108,
                    // the centre of the 96..120 clip.
                    GfxUtil.drawImageClipped(g, mainTextImages[menuCursor], startX + mainTextImages.length * 15 - 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + 120 - 24, screenHeight - 1 - 24, 24, 24);
                } else {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    // Middle slots start every 15 pixels from startX - 5 and are 24 wide, so
                    // neighbouring slots overlap. For example, menuCursor = 3 gives a clip from
                    // startX + 40 and an icon centred at startX + 52.
                    GfxUtil.setClipRect(g, startX - (5 - menuCursor * 15), screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, mainMenuLarge, startX + menuCursor * -9 - 5, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    GfxUtil.drawImageClipped(g, mainTextImages[menuCursor], startX + (-5 + menuCursor * 15) + 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + menuCursor * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
                break;
            case 21:
                if (menuCursor == 0) {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    GfxUtil.setClipRect(g, startX + menuCursor * 24, screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, playMenuLarge, startX, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    GfxUtil.drawImageClipped(g, playTextImages[menuCursor], startX + 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + menuCursor * -24 - 5, screenHeight - 1 - 24, 24, 24);
                } else if (menuCursor == 5) {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    GfxUtil.setClipRect(g, startX + 90 - 24, screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, playMenuLarge, startX + 90, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    // The icon centres in the 66..90 clip only when playTextImages holds six images: 6
                    // * 15 - 12 = 78.
                    GfxUtil.drawImageClipped(g, playTextImages[menuCursor], startX + playTextImages.length * 15 - 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + 90 - 24, screenHeight - 1 - 24, 24, 24);
                } else {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    GfxUtil.setClipRect(g, startX - (5 - menuCursor * 15), screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, playMenuLarge, startX + menuCursor * -9 - 5, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    GfxUtil.drawImageClipped(g, playTextImages[menuCursor], startX + (-5 + menuCursor * 15) + 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + menuCursor * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
                break;
            case 26:
                if (menuCursor == 0) {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    GfxUtil.setClipRect(g, startX + menuCursor * 24, screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, etcMenuLarge, startX, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    GfxUtil.drawImageClipped(g, etcTextImages[menuCursor], startX + 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + menuCursor * -24 - 5, screenHeight - 1 - 24, 24, 24);
                } else if (menuCursor == 4) {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    GfxUtil.setClipRect(g, startX + 75 - 24, screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, etcMenuLarge, startX + 75, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    // The icon centres in the 51..75 clip only when etcTextImages holds five images:
                    // 5 * 15 - 12 = 63.
                    GfxUtil.drawImageClipped(g, etcTextImages[menuCursor], startX + etcTextImages.length * 15 - 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + 75 - 24, screenHeight - 1 - 24, 24, 24);
                } else {
                    savedClipX = GfxUtil.currentClipX(g);
                    savedClipY = GfxUtil.currentClipY(g);
                    savedClipW = GfxUtil.currentClipWidth(g);
                    savedClipH = GfxUtil.currentClipHeight(g);
                    GfxUtil.setClipRect(g, startX - (5 - menuCursor * 15), screenHeight - 1 - 24, 24, 24);
                    GfxUtil.drawImageClipped(g, etcMenuLarge, startX + menuCursor * -9 - 5, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.setClipRect(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    GfxUtil.drawImageClipped(g, etcTextImages[menuCursor], startX + (-5 + menuCursor * 15) + 12, screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
                    GfxUtil.expandBounds(startX + menuCursor * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
                break;
        }
    }

    void drawOutdoorScene(Graphics g) {
        GfxUtil.setFullClip(g);
        // The bands are stacked from top to bottom at baseY3: sky, a 5-pixel strip, a 25-pixel
        // band, then the rest down to screenHeight. Later fills overlay earlier ones, so their
        // order matters.
        GfxUtil.fillRectColored(g, 0, 0, screenWidth, baseY3, nightMode ? 4812287 : 55551);
        GfxUtil.fillRectColored(g, 0, baseY3, screenWidth, 5, nightMode ? 0 : 16776960);
        GfxUtil.fillRectColored(g, 0, baseY3 + 5, screenWidth, 25, nightMode ? 2368597 : 11992832);
        GfxUtil.fillRectColored(g, 0, baseY3 + 30, screenWidth, screenHeight - (baseY3 + 30), nightMode ? 4802901 : 7208704);

        if (!nightMode) {
            GfxUtil.drawImageClipped(g, uiImages[39], centerX, 12, Graphics.TOP | Graphics.RIGHT);
            GfxUtil.drawImageClipped(g, uiImages[39], centerX + 10, 40, Graphics.TOP | Graphics.LEFT);
        } else {
            BobScene.drawStars(g, 85, 13);
            BobScene.drawStars(g, 15, 20);
            BobScene.drawStars(g, 60, baseY3 - 30);
        }
        int clockX = 5;
        int clockY = baseY3 - 41;
        GfxUtil.fillRectColored(g, clockX + 3, clockY + 0, 54, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 2, clockY + 1, 56, 3, nightMode ? 9587029 : 16739754);
        GfxUtil.fillRectColored(g, clockX + 2, clockY + 4, 56, 1, nightMode ? 9596330 : 16758527);
        GfxUtil.fillRectColored(g, clockX + 2, clockY + 5, 56, 8, nightMode ? 9577557 : 16721067);
        GfxUtil.fillRectColored(g, clockX + 2, clockY + 1, 1, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 57, clockY + 1, 1, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 1, clockY + 2, 1, 11, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 58, clockY + 2, 1, 11, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 1, clockY + 13, 58, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX, clockY + 14, 1, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 59, clockY + 14, 1, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 1, clockY + 14, 58, 1, nightMode ? 9605802 : 16777215);
        GfxUtil.fillRectColored(g, clockX + 1, clockY + 15, 58, 1, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 3, clockY + 16, 1, 25, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 56, clockY + 16, 1, 25, nightMode ? 7152640 : 11927552);
        GfxUtil.fillRectColored(g, clockX + 4, clockY + 16, 52, 15, nightMode ? 9605802 : 16777215);
        GfxUtil.fillRectColored(g, clockX + 4, clockY + 31, 52, 3, nightMode ? 37546 : 56319);
        GfxUtil.fillRectColored(g, clockX + 4, clockY + 34, 52, 7, nightMode ? 9587114 : 16739839);
        GfxUtil.fillRectColored(g, clockX + 11, clockY + 18, 19, 2, nightMode ? 9587114 : 16739839);
        GfxUtil.fillRectColored(g, clockX + 11, clockY + 20, 19, 1, nightMode ? 9605632 : 16776960);
        // The oval is 21 high but clipped to 20, which flattens its bottom edge. The clip is reset
        // straight after so later fills are not cut.
        GfxUtil.setClipRect(g, clockX + 12, clockY + 21, 17, 20);
        GfxUtil.setColor(g, nightMode ? 18858 : 28159);
        g.fillArc(clockX + 12, clockY + 21, 17, 21, 0, 360);
        GfxUtil.setFullClip(g);
        GfxUtil.fillRectColored(g, clockX + 13, clockY + 21 + 1, 15, 20 - 1, nightMode ? 28074 : 46847);
        GfxUtil.setColor(g, nightMode ? 18858 : 28159);
        g.fillArc(clockX + 15, clockY + 21 + 3, 11, 12 - 1, 0, 360);
        GfxUtil.fillRectColored(g, clockX + 16, clockY + 21 + 4, 9, 10 - 1, nightMode ? 9605802 : 16777215);
        GfxUtil.fillRectColored(g, clockX + 17, clockY + 21 + 5, 3, 4 - 1, nightMode ? 9614848 : 2406143);
        GfxUtil.fillRectColored(g, clockX + 21, clockY + 21 + 5, 3, 4 - 1, nightMode ? 9614848 : 2406143);
        GfxUtil.fillRectColored(g, clockX + 17, clockY + 21 + 9, 3, 4 - 1, nightMode ? 11983616 : 7199743);
        GfxUtil.fillRectColored(g, clockX + 21, clockY + 21 + 9, 3, 4 - 1, nightMode ? 11983616 : 7199743);
        GfxUtil.fillRectColored(g, clockX + 36, clockY + 20, 15, 13, nightMode ? 18858 : 28159);
        GfxUtil.fillRectColored(g, clockX + 37, clockY + 20 + 1, 13, 12 - 1, nightMode ? 9605802 : 16777215);
        GfxUtil.fillRectColored(g, clockX + 37 + 1, clockY + 20 + 2, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        GfxUtil.fillRectColored(g, clockX + 37 + 7, clockY + 20 + 2, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        GfxUtil.fillRectColored(g, clockX + 37 + 1, clockY + 20 + 7, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        GfxUtil.fillRectColored(g, clockX + 37 + 7, clockY + 20 + 7, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        GfxUtil.fillRectColored(g, clockX + 37 + 2, clockY + 20 + 3, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        GfxUtil.fillRectColored(g, clockX + 37 + 8, clockY + 20 + 3, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        GfxUtil.fillRectColored(g, clockX + 37 + 2, clockY + 20 + 8, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        GfxUtil.fillRectColored(g, clockX + 37 + 8, clockY + 20 + 8, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        // Seven 4-pixel marks at an 8-pixel pitch span +4 to +56, inside the 52-wide body that
        // starts at clockX + 4.
        for (int i = 0; i < 7; i++) {
            GfxUtil.fillRectColored(g, clockX + 4 + 8 * i, clockY + 5, 4, 8, nightMode ? 9605632 : 16776960);
        }
        BobScene.drawFlowers(g, -5, baseY3 + 5, screenWidth / 3);
        BobScene.drawFlowers(g, (screenWidth / 5) * 4, baseY3 + 3, screenWidth / 5);
        BobScene.drawFlowers(g, (screenWidth / 3) * 2, baseY3 + 13, screenWidth / 3);
        // Images are drawn in pairs 10 pixels apart, repeating every 20 pixels from just right of
        // centre to the screen edge.
        for (int tileX = centerX + 10; tileX < screenWidth; tileX += 20) {
            GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], tileX, baseY3, Graphics.BOTTOM | Graphics.LEFT);
            GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], tileX + 10, baseY3, Graphics.BOTTOM | Graphics.LEFT);
            GfxUtil.drawImageClipped(g, uiImages[nightMode ? 33 : 32], tileX + 10, baseY3 - 10, Graphics.BOTTOM | Graphics.LEFT);
        }
        int railY = screenHeight - 25;
        // The left fence run ends at centerX - 20. A 5-pixel post fills centerX + 19 to + 24, and
        // the right run starts after it.
        BobScene.drawFence(g, -2, railY, centerX - 18);

        GfxUtil.setColor(g, nightMode ? 4802986 : 9605887);
        g.fillArc(centerX + 19, railY, 6, 17 + 1, 0, 360);
        GfxUtil.fillRectColored(g, centerX + 19 + 4, railY, 1, 16 + 1, nightMode ? 4802986 : 9605887);
        GfxUtil.fillRectColored(g, centerX + 19 + 1, railY + 1, 3, 15 + 1, nightMode ? 9615018 : 16777215);
        GfxUtil.fillRectColored(g, centerX + 19 + 2, railY + 4, 1, 1, nightMode ? 4802986 : 9605887);

        BobScene.drawFence(g, centerX + 19 + 5, railY, centerX - 19 - 5);
    }

    void drawPlayMenu(Graphics g) {
        int startX = 0;
        int spare;
        // Centres a 90-pixel toolbar, which matches the startX + 90 right edge of the gameState 21
        // row. On a 128-wide screen, spare is 38 and startX is 19. Screens of 90 pixels or
        // narrower keep startX at 0.
        if ((spare = screenWidth - 90) > 0) {
            startX = spare >> 1;
        }

        if (!initialized) {
            // Returning from play repaints only the bottom 32 rows of the panel. The flag is
            // cleared so this applies to one build only.
            if (repaintBottomOnly) {
                GfxUtil.setClipRect(g, 0, screenHeight - 32, screenWidth, 32);
                drawOutdoorScene(g);
                GfxUtil.setFullClip(g);
                repaintBottomOnly = false;
            } else {
                GfxUtil.setFullClip(g);
                drawOutdoorScene(g);
            }
            drawStatusBars(g);
            drawMenuStrip(g, 21);
            // The full scene is snapshotted once. Later frames redraw from this copy instead of
            // repainting the panel, so anything drawn before this line must not change between
            // frames.
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            // Dirty areas are restored before the background is drawn so that the previous frame's
            // highlight and sprite are wiped first.
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawBackground(g);
            GfxUtil.setFullClip(g);
            // The toolbar strip is queued for repaint on every frame because its highlighted slot
            // can change with any key press.
            GfxUtil.setBoundsAndClip(0, screenHeight - 32, screenWidth, 32);
        }
        // This is a one-shot request: the status bars are redrawn once and the flag is cleared.
        if (statusBarsDirty) {
            drawStatusBars(g);
            statusBarsDirty = false;
        }

        // The wall overlay is drawn only for actionType 14. condition 1 picks the picture, and any
        // other value picks the message.
        if (actionType == 14) {
            if (condition == 1) {
                drawSickTalk(g);
            } else {
                drawTalk(g);
            }
        }
        // The sprite is drawn before the toolbar, so the highlighted slot stays on top of it.
        drawPlayerSprite(g);
        drawSlotRow(g, startX);

    }

    synchronized void drawMainMenu(Graphics g) {
        int startX = 0;
        int spare;
        // Centres a 120-pixel row, the startX + 120 right edge of the gameState 11 row.
        if ((spare = screenWidth - 120) > 0) {
            startX = spare >> 1;
        }

        if (!initialized) {
            if (repaintBottomOnly) {
                GfxUtil.setClipRect(g, 0, screenHeight - 32, screenWidth, 32);
                drawRoom(g);
                GfxUtil.setFullClip(g);
                repaintBottomOnly = false;
            } else {
                GfxUtil.setFullClip(g);
                drawRoom(g);
            }
            drawStatusBars(g);
            drawMenuStrip(g, 10);
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawBackground(g);
            GfxUtil.setFullClip(g);
            GfxUtil.setBoundsAndClip(0, screenHeight - 32, screenWidth, 32);
        }
        if (statusBarsDirty) {
            drawStatusBars(g);
            statusBarsDirty = false;
        }

        if (actionType == 14) {
            if (condition == 1) {
                drawSickTalk(g);
            } else {
                drawTalk(g);
            }
        }
        drawPlayerSprite(g);
        drawSlotRow(g, startX);
    }

    void drawEtcMenu(Graphics g) {
        int startX = 0;
        int spare;
        // Centres a 75-pixel row, the startX + 75 right edge of the gameState 26 row.
        if ((spare = screenWidth - 75) > 0) {
            startX = spare >> 1;
        }

        if (!initialized) {
            if (repaintBottomOnly) {
                GfxUtil.setClipRect(g, 0, screenHeight - 32, screenWidth, 32);
                drawRoom(g);
                GfxUtil.setFullClip(g);
                repaintBottomOnly = false;
            } else {
                GfxUtil.setFullClip(g);
                drawRoom(g);
            }
            drawStatusBars(g);
            drawMenuStrip(g, 26);
            // Waits 50 ms before and after taking the snapshot. The snapshot still happens after
            // the shelf is drawn.
            sleepMillis(50);
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            sleepMillis(50);
            initialized = true;
        } else {
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawBackground(g);
            GfxUtil.setFullClip(g);
            GfxUtil.setBoundsAndClip(0, screenHeight - 32, screenWidth, 32);
        }
        if (statusBarsDirty) {
            drawStatusBars(g);
            statusBarsDirty = false;
        }
        if (actionType == 14) {
            if (condition == 1) {
                drawSickTalk(g);
            } else {
                drawTalk(g);
            }
        }
        drawPlayerSprite(g);
        drawSlotRow(g, startX);
    }

    void drawDeath(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            drawRoom(g);
            drawStatusBars(g);
            if (condition == 2) {
                // Only condition 2 and 3 draw a text box, from lines 16 and 17. Any other value
                // leaves the box out.
                drawTextBox(g, textLoader.readLine("/txt/stringdata", 16), 0, 0, 80, 0, 0, 0);
            } else if (condition == 3) {
                drawTextBox(g, textLoader.readLine("/txt/stringdata", 17), 0, 0, 80, 0, 0, 0);
            }
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            // The dirty list is emptied after the snapshot so the first update frame restores
            // nothing stale.
            GfxUtil.resetBounds();
            initialized = true;
        } else {
            clipToPrevSprite(g);
            GfxUtil.drawBackground(g);
            GfxUtil.setFullClip(g);
            syncViewport();
        }
        drawCharacter(g, (byte) 11, posX, posY);
    }

    private void drawFarewell(Graphics graphics) {
        switch (subState) {
            case 0:
                // Only subState 0 and 12 to 14 paint anything. Every other value leaves the screen
                // as it is.
                drawHomeScreen(graphics);
                break;
            case 12:
            case 13:
            case 14:
                drawGoodbye(graphics);
                break;
            default:
                break;
        }
    }

    private void drawRestartPrompt(Graphics graphics) {
        switch (subState) {
            case 0:
                drawMessage(graphics, gameMode);
                break;
            case 1:
                // subState 1 only logs to the console and draws nothing.
                System.out.println("You reach a wrong position");
                break;
            default:
                break;
        }
    }

    private void drawHomeScreen(Graphics graphics) {
        if (!initialized) {
            GfxUtil.setFullClip(graphics);
            GfxUtil.resetBounds();
            drawRoom(graphics);
            drawStatusBars(graphics);
            drawMenuStrip(graphics, 10);
            GfxUtil.cacheBackground(bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            GfxUtil.drawBackground(graphics);
        }
        drawCharacter(graphics, (byte) 0, posX, posY);
        GfxUtil.drawImageClipped(graphics, eggImages[0], posX + 20, posY + 10, Graphics.HCENTER | Graphics.BOTTOM);
    }

    private void drawMessage(Graphics g, int variant) {
        if (!initialized) {
            // Variants other than 1 to 4 leave dialogText as it was, so the previous text is
            // wrapped again.
            switch (variant) {
                case 1:
                    dialogText = "长大成人的" + appendParticle(bannerText, 0) + textLoader.readLine("/txt/stringdata", 3);
                    break;
                case 2:
                    dialogText = appendParticle(bannerText, 1) + textLoader.readLine("/txt/stringdata", 4);
                    break;
                case 3:
                    dialogText = textLoader.readLine("/txt/stringdata", 5);
                    break;
                case 4:
                    dialogText = textLoader.readLine("/txt/stringdata", 6);
                    break;
                default:
                    break;
            }
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawDialog(g, "重来吧!");
            initialized = true;
            // Wrapping runs once, when the dialog is built. Each later frame only redraws the
            // already-wrapped lines, which fit inside the 10-pixel margins on each side.
            GfxUtil.wrapLines(dialogText, screenWidth - 20);
        }
        GfxUtil.drawListPage(g, 10, 30, screenWidth - 20, screenHeight - 20 - 20, 28074);
        // These are reset on every frame while the message is shown, not only on the first.
        textPage = 0;
        lastTextPage = 1;
        drawSlider(g, screenWidth - 11, 24, screenHeight - 43);
        GfxUtil.fillRectColored(g, centerX - 6, screenHeight - 16, 12, 12, 4830975);
        // Bouncing "continue" arrow
        GfxUtil.drawImageClipped(g, uiImages[30], centerX, screenHeight - 6 + (animTick % 4 < 2 ? 2 : 0), Graphics.HCENTER | Graphics.BOTTOM);
    }

    void drawExitPrompt(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawMessageBox(g, (byte) 1, (byte) 1, "结束", "真的要出去吗?|Q_Q", 18858);
            initialized = true;
        }
        // Only menuCursor 0 or 1 draws the two buttons. The selected one gets the buttonRaised and true
        // arguments, and the other gets true and false.
        if (menuCursor == 0) {
            drawLabelButton(g, centerX - 25, baseY + boxHeight + 3, 0, 0, (byte) 1, 2, buttonRaised, true);
            drawLabelButton(g, centerX + 5, baseY + boxHeight + 3, 0, 0, (byte) 2, 2, true, false);
        } else if (menuCursor == 1) {
            drawLabelButton(g, centerX - 25, baseY + boxHeight + 3, 0, 0, (byte) 1, 2, true, false);
            drawLabelButton(g, centerX + 5, baseY + boxHeight + 3, 0, 0, (byte) 2, 2, buttonRaised, true);
        }
    }

    private void drawWakePenalty(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            // The buffer is drawn first on every frame, so the sprite is always painted over a
            // full backdrop.
            GfxUtil.drawCachedBackground(g, 0, 0, 20);
            syncViewport();
            drawPlayerSprite(g);
            GfxUtil.expandBounds(posX - spriteWidths[bodyIndex] / 2 - 4, posY - spriteHeights[bodyIndex] - 10, spriteHeights[bodyIndex] + 10, 1);
            initialized = true;
        } else {
            GfxUtil.setFullClip(g);
            GfxUtil.drawCachedBackground(g, 0, 0, 20);
            drawPlayerSprite(g);
            // The number's x is clamped at 0, so with posX = 20 it is drawn from 0 rather than
            // -10.
            int numberX = (posX - 30 < 0) ? 0 : (posX - 30);
            // The number appears only after stateTimer passes 20, and only while happiness is
            // above PnConfig.pnHappinessMin.
            if (stateTimer > 20 && happiness > PnConfig.pnHappinessMin) {
                // The value shown depends on whether adding PnConfig.pnWakeHappiness to happiness stays at or
                // below the threshold. The y is lifted by 30 - stateTimer; for example, stateTimer
                // 25 draws it 5 pixels above the sprite's top.
                if (happiness + PnConfig.pnWakeHappiness <= PnConfig.pnHappinessMin) {
                    GfxUtil.drawNumber(g, (PnConfig.pnHappinessMin - happiness) / 3, numberX, posY - spriteHeights[bodyIndex] - (30 - stateTimer), Graphics.BOTTOM | Graphics.LEFT, 1, 0);
                } else {
                    GfxUtil.drawNumber(g, PnConfig.pnWakeHappiness, numberX, posY - spriteHeights[bodyIndex] - (30 - stateTimer), Graphics.BOTTOM | Graphics.LEFT, 1, 0);
                }
            }
        }
    }

    private void drawBackdrop(Graphics graphics) {
        GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
        GfxUtil.setFullClip(graphics);
        drawPlayerSprite(graphics);
    }

  static int stepCounter;

  static int loopCounter;

  static int pageCounter;

  static int[] offsetTable;

  static int[] paletteData;

  static byte levelStage;

  static byte optionIndex;

  static int totalValue;

  static String[] extraTexts;

  static int frameTick;

  static String[] muralNames;

  static String promptText;

  static int[] valueList;

  static byte pageIndex;

  static int waitCount;

  static Image[] standImages;

  static Image[] annoyedImages;

  static Image[] laughImages;

  static Image[] sadImages;

  static Image[] neutralImages;

  static Image[] refuseImages;

  static Image[] bodyImages;

  static Image[] dirtImages;

  static Image[] sickImages;

  static Image[] sleepImages;

  static Image[] wakeImages;

  private int stepCount;

  private int initStep = 0;

  private long effectTime;

  /**
   * Layout from the top: header band to y 29, two 1-pixel lines, a gridded body down to baseY3 -
   * 5, a shadow line plus a 4-pixel band, then the floor from baseY3. Every colour has a separate
   * night value.
   */
  void drawRoom(Graphics g) {

    GfxUtil.fillRectColored(g, 0, 0, screenWidth, 30, nightMode ? 9605802 : 16767999);
    GfxUtil.fillRectColored(g, 0, 30, screenWidth, 1, nightMode ? 9596245 : 16758442);
    GfxUtil.fillRectColored(g, 0, 31, screenWidth, 1, nightMode ? 9587029 : 16739754);

    GfxUtil.fillRectColored(g, 0, 32, screenWidth, baseY3 - 4 - 32, nightMode ? 9605802 : 16777215);
    drawGrid(g, 0, 33, screenWidth, baseY3 - 4 - 32, 10, 10, (byte) 0);
    GfxUtil.fillRectColored(g, 0, baseY3 - 5, screenWidth, 1, nightMode ? 9596245 : 16758442);
    GfxUtil.fillRectColored(g, 0, baseY3 - 4, screenWidth, 4, nightMode ? 9587029 : 16739754);
    GfxUtil.fillRectColored(g, 0, baseY3, screenWidth, screenHeight - baseY3, nightMode ? 9587114 : 16749311);

    int doorX = 10, doorY = baseY3 - 35;
    GfxUtil.drawShapesWithColors(g, doorX, doorY, doorShapes, nightMode ? doorNightColors : doorColors);
    for (int bar = 0; bar < 3; ++bar) {
      GfxUtil.drawRectColored(g, doorX + 7, doorY + 6 + bar * 5, 11, 4, nightMode ? 4793514 : 7162367);
      GfxUtil.fillRectColored(g, doorX + 8, doorY + 7 + bar * 5, 9, 2, nightMode ? 9605802 : 16777215);
    }
    for (int bar = 0; bar < 4; ++bar) {
      GfxUtil.drawRectColored(g, doorX + 7, doorY + 21 + bar * 2, 11, 3, nightMode ? 4793514 : 7162367);
      GfxUtil.fillRectColored(g, doorX + 8, doorY + 22 + bar * 2, 9, 1, nightMode ? 9587029 : 16749226);
    }

    int deskX = screenWidth - 48, deskY = baseY3 - 22;
    GfxUtil.drawShapesWithColors(g, deskX, deskY, deskShapes, nightMode ? deskNightColors : deskColors);
    for (int seg = 0; seg < 7; ++seg)
      GfxUtil.fillRectColored(g, deskX + 7 + seg * 5, deskY + 6, 2, 2, nightMode ? 9605632 : 9624575);
    GfxUtil.drawShapesWithColors(g, deskX + 20, deskY, bookShapes, nightMode ? bookNightColors : bookColors);

    // Nested panels, each inset further than the one before, so the heights shrink by the same
    // running sums.
    GfxUtil.fillRectColored(g, 10, baseY3 + 7, screenWidth - 20, screenHeight - baseY3 - 20 - 7,
        nightMode ? 4802986 : 9605887);
    GfxUtil.drawRectColored(g, 14, baseY3 + 11, screenWidth - 28, screenHeight - baseY3 - 20 - 7 - 8,
        nightMode ? 4812202 : 9615103);
    GfxUtil.fillRectColored(g, 15, baseY3 + 12, screenWidth - 30, screenHeight - baseY3 - 20 - 7 - 8 - 2,
        nightMode ? 7162282 : 11955711);
    GfxUtil.fillRectColored(g, 25, baseY3 + 18, screenWidth - 50, screenHeight - baseY3 - 20 - 7 - 8 - 2 - 12,
        nightMode ? 9587114 : 14380543);
    GfxUtil.fillRectColored(g, 35, baseY3 + 23, screenWidth - 70, screenHeight - baseY3 - 20 - 7 - 8 - 2 - 12 - 10,
        nightMode ? 11946410 : 16739839);
    drawMural(g);

    // Anchor 36 is BOTTOM|LEFT. The tiles right of centre are added only on screens at least 160
    // wide; at width 176 (centre 88) they sit at x 71, 81, 95 and 105.
    GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX - 17, baseY3 + 2, 36);
    GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX - 7, baseY3 + 2, 36);
    GfxUtil.drawImageClipped(g, uiImages[nightMode ? 33 : 32], this.centerX - 7, baseY3 - 8, 36);
    if (screenWidth >= 160) {
      GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX + 7, baseY3 + 2, 36);
      GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX + 17, baseY3 + 2, 36);
      GfxUtil.drawImageClipped(g, uiImages[nightMode ? 33 : 32], this.centerX + 17, baseY3 - 8, 36);
    }

    // Drawn last so it lies above everything in the bar.
    paintAuthorized(g);
  }

  /**
   * Each border is drawn twice: first whole, then clipped to a box shifted one pixel right and
   * down. That repaints only the right and bottom edges in the second colour, giving a bevel.
   */
  void drawMural(Graphics g) {
    int boxLeft = this.centerX - 15, boxTop = baseY3 - 35;

    GfxUtil.drawRectColored(g, boxLeft, boxTop, 22, 20, nightMode ? 4802901 : 7171498);
    GfxUtil.setClipRect(g, boxLeft + 1, boxTop + 1, 21, 19);
    GfxUtil.drawRectColored(g, boxLeft, boxTop, 22, 20, nightMode ? 2368597 : 4802901);
    // The clip must be restored before the next border, or the next border would be cut too.
    GfxUtil.setFullClip(g);

    GfxUtil.drawRectColored(g, boxLeft + 1, boxTop + 1, 20, 18, nightMode ? 11974314 : 14417919);
    GfxUtil.setClipRect(g, boxLeft + 2, boxTop + 2, 19, 17);
    GfxUtil.drawRectColored(g, boxLeft + 1, boxTop + 1, 20, 18, nightMode ? 4812202 : 9615103);
    GfxUtil.setFullClip(g);

    GfxUtil.drawRectColored(g, boxLeft + 2, boxTop + 2, 18, 16, nightMode ? 9605802 : 14408703);
    GfxUtil.drawRectColored(g, boxLeft + 3, boxTop + 3, 16, 14, nightMode ? 4802901 : 7171498);
    // Preview grid: one pixel per cell, 14 cells per row
    for (int dot = 0; dot < BobScene.initialGrid.length; ++dot)
      GfxUtil.fillRectColored(g, boxLeft + 4 + dot % 14, boxTop + 4 + NumberUtil.safeDivide(dot, 14), 1, 1,
          nightMode ? BobScene.altColors[BobScene.initialGrid[dot]] : BobScene.colors[BobScene.initialGrid[dot]]);
  }

  void drawPlayerSprite(Graphics g) {
    switch (condition) {
      case 1: {
        if (actionType == 4)
          drawCharacter(g, (byte) 6, posX, posY);
        else {
          drawCharacter(g, (byte) 4, posX, posY);
          if (actionType == 5 && gameState == 11)
            drawTextBox(g,
                indexArray(TalkPhrases.refuseTalk, TalkPhrases.refuseRow, TalkPhrases.talkIndex, 5),
                0, 0, 95, 0, 0, 0);
        }
        break;
      }
      default: {
        switch (actionType) {
          case 0:
          case 12:
          case 13:
            drawCharacter(g, (byte) 3, posX, posY);
            break;
          case 1:
            drawCharacter(g, (byte) 4, posX, posY);
            break;
          case 3:
            drawCharacter(g, (byte) 11, posX, posY);
            break;
          case 4:
            drawCharacter(g, (byte) 6, posX, posY);
            break;
          case 5:
            drawCharacter(g, (byte) 2, posX, posY);
            if (gameState == 21 || gameState == 11)
              drawTextBox(g, indexArray(TalkPhrases.refuseTalk, TalkPhrases.refuseRow, TalkPhrases.talkIndex, 5), 0, 0, 90, 0, 0, 0);
            break;
          case 9:
            drawCharacter(g, (byte) 7, posX, posY);
            break;
          case 14:
            drawCharacter(g, (byte) 8, posX, posY);
            break;
          case 15:
            drawCharacter(g, (byte) 1, posX, posY);
            break;
          default:
            break;
        }
        break;
      }
    }
    // Marks the sprite area dirty even when the action type draws nothing. The box is centred on
    // posX, 2 pixels wider than the sprite, and ends at posY because sprites are bottom-anchored.
    GfxUtil.expandBounds(posX - spriteWidths[bodyIndex] / 2 - 1, posY - spriteHeights[bodyIndex],
        spriteWidths[bodyIndex] + 2, spriteHeights[bodyIndex]);
  }

  /**
   * Body frames alternate every 3 ticks: ticks 0 to 2 use one image and ticks 3 to 5 the other.
   * Overlays are drawn after the body so they stay on top.
   */
  static void drawCharacter(Graphics g, byte kind, int x, int y) {
    arrowOffset = 0;
    switch (kind) {
      case 0:
        // Anchor 33 is HCENTER|BOTTOM, so x is the sprite centre and y its feet.
        GfxUtil.drawImageClipped(g, laughImages[animTick % 6 >= 3 ? 1 : 0], x, y, 33);
        break;
      case 1:
        GfxUtil.drawImageClipped(g, annoyedImages[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      case 2:
        GfxUtil.drawImageClipped(g, refuseImages[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      case 3:
        GfxUtil.drawImageClipped(g, standImages[animTick % 6 >= 3 ? 1 : 0], x, y, 33);
        break;
      case 4:
        GfxUtil.drawImageClipped(g, standImages[animTick % 6 >= 3 ? 1 : 0], x, y, 33);
        break;
      case 6:
        // Kinds 6 and 7 draw at posX/posY and ignore x and y.
        GfxUtil.drawImageClipped(g, uiImages[22], posX, posY - spriteHeights[bodyIndex] / 2 + 5, 33);
        GfxUtil.drawImageClipped(g, bodyImages[0], posX, posY, 33);
        GfxUtil.drawImageClipped(g, bodyImages[1], posX + 1, posY, 33);
        GfxUtil.drawImageClipped(g, sleepImages[animTick % 6 >= 3 ? 0 : 1], posX + 1, posY - 2, 33);
        break;
      case 7:
        GfxUtil.drawImageClipped(g, bodyImages[0], posX, posY, 33);
        GfxUtil.drawImageClipped(g, bodyImages[1], posX + 1, posY, 33);
        GfxUtil.drawImageClipped(g, wakeImages[animTick % 6 >= 3 ? 0 : 1], posX + 1, posY - 2, 33);
        // Kind 7 marks 20 extra pixels on each side and 10 above and below beyond the usual sprite
        // box.
        GfxUtil.expandBounds(x - spriteWidths[bodyIndex] / 2 - 21, y - spriteHeights[bodyIndex] - 10,
            spriteWidths[bodyIndex] + 42, spriteHeights[bodyIndex] + 20);
        break;
      case 8:
        GfxUtil.drawImageClipped(g, emotionImage(), x, y, 33);
        break;
      case 9:
        GfxUtil.drawImageClipped(g, sadImages[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      case 11:
        GfxUtil.drawImageClipped(g, neutralImages[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      default:
        break;
    }
    drawDirtBadge(g);
    drawSickIcon(g);
    drawHeadMarker(g);
    if (actionType == 4)
      GfxUtil.drawImageClipped(g, uiImages[23], posX, posY + 6, 33);
    GfxUtil.expandBounds(x - spriteWidths[bodyIndex] / 2 - 1, y - spriteHeights[bodyIndex], spriteWidths[bodyIndex] + 2,
        spriteHeights[bodyIndex]);
  }

  static void drawHeadMarker(Graphics g) {
    // Only these game states show a head marker; condition 5 takes precedence over a positive
    // droppingCount.
    if (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26) {
      if (condition == 5) {
        GfxUtil.drawImageClipped(g, uiImages[21], posX,
            posY - spriteHeights[bodyIndex] - (animTick % 6 < 3 ? 1 : 3), 33);
        GfxUtil.expandBounds(posX - 8, posY - spriteHeights[bodyIndex] - 15, 17, 15);
      } else if (droppingCount > 0) {
        GfxUtil.drawImageClipped(g, uiImages[20], posX, posY - spriteHeights[bodyIndex] - (animTick % 6 < 3 ? 1 : 2),
            33);
        GfxUtil.expandBounds(posX - 5, posY - spriteHeights[bodyIndex] - 11, 10, 11);
      }
    }
  }

  static void drawDirtBadge(Graphics g) {
    if (dirtLevel > 0) {
      int dx = 0, dy = 0, frame = 0;
      // With actionType 4, frame 0 is drawn with no offset.
      if (actionType != 4) {
        // Two frames per dirt level: level 2 uses frames 2 and 3, so dirtImages needs at least
        // dirtLevel * 2 entries.
        frame = animTick % 6 >= 3 ? 1 + (dirtLevel - 1) * 2 : 0 + (dirtLevel - 1) * 2;
        if (bodyIndex != 0 && bodyIndex != 12) {
          if (bodyIndex == 3) {
            dy = 7;
          } else if (bodyIndex == 4) {
            dx = -4;
          } else if (bodyIndex == 6) {
            dx = -4;
          } else if (bodyIndex == 7) {
            if (animTick % 6 < 3)
              dy = -10;
            else
              dy = -11;
          } else if (bodyIndex == 8) {
            if (animTick % 6 < 3)
              dy = 3;
            else
              dy = 2;
          } else if (bodyIndex == 9) {
            dx = 2;
            dy = 4;
          } else if (bodyIndex == 13) {
            dy = -1;
          } else if (bodyIndex == 14) {
            dy = 1;
          }
        } else
          dy = 2;
      }
      // Anchor 17 is HCENTER|TOP, placing the badge's top at the head line plus the offset.
      GfxUtil.drawImageClipped(g, dirtImages[frame], posX + dx, posY - spriteHeights[bodyIndex] + dy, 17);
    }
  }

  static void drawSickIcon(Graphics g) {
    // The sick icon is drawn only for condition 1. Its base position is 2 pixels below the head
    // line, before the per-body offset.
    if (condition == 1) {
      int dx = 0, dy = 0;
      arrowOffset = 0;
      if (actionType != 4) {
        if (bodyIndex == 2) {
          dy = animTick % 6 >= 3 ? -1 : 0;
        } else if (bodyIndex == 4) {
          dx = -5;
          dy = -2;
        } else if (bodyIndex == 3) {
          dy = animTick % 6 >= 3 ? -2 : -1;
        } else if (bodyIndex == 8) {
          dy = animTick % 6 >= 3 ? 0 : 1;
        } else if (bodyIndex == 5) {
          dy = -2;
        } else if (bodyIndex == 6) {
          dx = -3;
        } else if (bodyIndex == 7) {
          dy = -2;
        } else if (bodyIndex == 9) {
          dx = 4;
          dy = -2;
        } else if (bodyIndex == 11) {
          dy = -3;
        } else if (bodyIndex == 14) {
          dx = 1;
        } else if (bodyIndex == 15) {
          dy = -1;
        }
      }
      GfxUtil.drawImageClipped(g, sickImages[animTick % 6 >= 3 ? 1 : 0], posX + dx, posY - spriteHeights[bodyIndex] + 2
          + dy, 17);
    }
  }

  /**
   * renderState must run first, because the drawing it does is what grows the dirty bounds merged
   * below.
   */
  void refreshScreen() {
    renderState();
    // Merges two boxes into their union: left and top are minima, width and height are the larger
    // right and bottom minus those. With 10 and 4 as lefts and 50 and 30 as rights, the union
    // starts at 4 and is 46 wide.
    GfxUtil.unionX = Math.min(GfxUtil.boundsX, GfxUtil.prevBoundsX);
    GfxUtil.unionY = Math.min(GfxUtil.boundsY, GfxUtil.prevBoundsY);
    GfxUtil.unionWidth = Math.max(GfxUtil.boundsRight, GfxUtil.prevBoundsRight) - GfxUtil.unionX;
    GfxUtil.unionHeight = Math.max(GfxUtil.boundsBottom, GfxUtil.prevBoundsBottom) - GfxUtil.unionY;
    repaint();
    // Forces the queued repaint to run now, so paint sees the buffers this call produced.
    serviceRepaints();
  }

  public void renderState() {
    switch (gameState) {
      case 0:
        drawLogos(bufferG);
        break;
      case 1:
        drawLoading(bufferG);
        break;
      case 2:
        drawTitle(bufferG);
        break;
      case 3:
        statusText = "\u6b63\u5728\u63a5\u5165";
        GfxUtil.drawAnimatedBar(bufferG);
        break;
      case 5:
        drawHelpScreen(this.bufferG);
        break;
      case 6:
        this.renderer.drawStatus(this.bufferG);
        break;
      case 9:
        drawPetEntrance(this.bufferG);
        break;
      case 10:
        drawMainScene(this.bufferG);
        break;
      case 11:
        drawMainMenu(this.bufferG);
        break;
      case 20:
        this.feelHandler.controller.paintFeed(this.bufferG);
        break;
      case 21:
        drawPlayMenu(this.bufferG);
        break;
      case 22:
        this.feelHandler.controller.paintClean(this.bufferG);
        break;
      case 23:
        this.feelHandler.controller.paintBath(this.bufferG);
        break;
      case 24:
        this.feelHandler.controller.paintInjection(this.bufferG);
        break;
      case 25:
        this.feelHandler.controller.paintScold(this.bufferG);
        break;
      case 26:
        drawEtcMenu(this.bufferG);
        break;
      case 27:
        drawExitPrompt(this.bufferG);
        break;
      case 30:
        this.feelHandler.controller.paintMaze(this.bufferG);
        break;
      case 31:
        this.feelHandler.controller.drawSongState(this.bufferG);
        break;
      case 32:
        this.feelHandler.controller.paintDance(this.bufferG);
        break;
      case 33:
        this.feelHandler.controller.paintFlower(this.bufferG);
        break;
      case 34:
        this.feelHandler.controller.paintPicture(this.bufferG);
        break;
      case 40:
        drawDiaryScreen(this.bufferG);
        break;
      case 41:
        drawPetMenu(this.bufferG);
        break;
      case 42:
        drawSettings(this.bufferG);
        break;
      case 43:
        drawHelpList(this.bufferG);
        break;
      case 50:
        drawWakePenalty(this.bufferG);
        break;
      case 51:
        drawBackdrop(this.bufferG);
        break;
      case 52:
        this.drawChangeEffect(this.bufferG);
        break;
      case 55:
        drawHelp(this.bufferG);
        break;
      case 56:
        drawPauseMenu(this.bufferG);
        break;
      case 73:
        drawDeath(this.bufferG);
        break;
      case 74:
        drawRestartPrompt(this.bufferG);
        break;
      case 76:
        drawFarewell(this.bufferG);
        break;
      case 77:
        drawArrival(this.bufferG);
        break;
      case 78:
        drawTransform(this.bufferG);
        break;
      case 80:
        drawStorageNotice(bufferG);
        break;
    }
    // The notice overlay goes on top of every state below 120, and dirty flags are cleared only
    // after it has drawn.
    if (gameState < 120) {
      drawNotice(bufferG);
      dirtyFlags = 0;
    }

    // Anchor 20 is TOP|LEFT, so the whole front image lands at the origin.
    GfxUtil.drawImageClipped(backBuffer, frontImage, 0, 0, 20);
  }

  public void paint(Graphics g) {
    // Before activation, show the splash and decode one text line per frame
    if (activation < 1) {
      if (initStep < 20) {
        encodedLines[initStep] = unscrambleText(encodedLines[initStep]);
        ++initStep;
      }
      g.setColor(0x0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0xffffff);
      if (logoImage != null)
        g.drawImage(logoImage, this.getWidth() / 2, this.getHeight() / 2, 3);
      DrawEffect(g, new String(scratchBytes), 2, 2);
    } else {
      GfxUtil.setClipRect(g, 0, 0, screenWidth, screenHeight);
      // Until the display is ready, only the clip is set and the back image is not drawn.
      if (Feel.displayReady) {
        GfxUtil.drawImageClipped(g, backImage, 0, 0, 20);
      }
    }
  }

  static void sleepMillis(long millis) {
    // Zero or negative durations return at once; an interrupted sleep is printed and then ignored.
    if (millis > 0L) {
      try {
        Thread.sleep(millis);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  static void pushInt(int value) {
    intStack.addElement(new Integer(value));
  }

  /**
   * An empty stack yields 0, which cannot be told apart from a pushed 0.
   */
  static int popInt() {
    int value = 0;
    if (!intStack.isEmpty()) {
      value = (Integer) intStack.lastElement();
      intStack.removeElementAt(intStack.size() - 1);
    }
    return value;
  }

  /**
   * Removes entries from the top down to index depth and returns the lowest one removed. Stack [5,
   * 7, 9] with depth 1 returns 7 and leaves [5]. If depth is at or above the size, nothing is
   * removed and 0 is returned.
   */
  static int popDownTo(int depth) {
    int value = 0;
    for (int idx = intStack.size() - 1; depth <= idx; --idx) {
      value = (Integer) intStack.lastElement();
      intStack.removeElementAt(idx);
    }
    return value;
  }

  void enterGame() {
    loginStage = 0;
    soundPlayer.stop();
    this.initialized = false;
    talkPhrases.initTalk();
    catchUp();
    saveManager.saveSecondRecord();
    saveManager.loadSecondRecord();
    BobScene.reloadMural();
    readClock(clock);
    menuCursor = 0;
    imageLoader.startGame();
    // Cleared again after startGame so the flag is false on return.
    this.initialized = false;
  }

  /**
   * Records the previous state and requests a refresh before any per-state setup runs.
   */
  void setGameState(byte newState) {
    this.statusUpdateDue = true;
    GameCanvas.prevGameState = gameState;
    gameState = newState;
    switch (newState) {
      case 1:
        this.imageLoader.loadImages((byte) 25);
        break;
      case 2:
        this.initialized = false;
        buttonRaised = true;
        break;
      case 5:
        resetPaging();
        this.initialized = false;
        GameCanvas.stateTimer = 1;
        buttonRaised = true;
        menuCursor = 0;
        break;
      case 6:
        this.renderer = new GameTimer(this);
        this.renderer.reset();
        break;
      case 9:
        this.soundPlayer.stop();
        GameCanvas.stateTimer = 100;
        this.initialized = false;
        break;
      case 10:
        GameCanvas.animTick = 20;
        GameCanvas.subState = 0;
        this.initialized = false;
        break;
      case 11:
        this.initialized = false;
        GameCanvas.subState = 0;
        GameCanvas.stateTimer = 150;
        break;
      case 21:
        // The two image sets are loaded only while the header image is still null, so this runs on
        // the first entry only.
        if (playMenuLarge == null) {
          this.imageLoader.loadImages((byte) 17);
          this.imageLoader.loadImages((byte) 22);
        }
        this.soundPlayer.play("/snd/bgm_play.mid", true);
        this.initialized = false;
        GameCanvas.subState = 0;
        GameCanvas.stateTimer = 150;
        break;
      case 26:
        this.soundPlayer.stop();
        this.initialized = false;
        GameCanvas.subState = 0;
        break;
      case 41:
        resetPaging();
        this.initialized = false;
        menuCursor = 0;
        GameCanvas.saveData = saveManager.loadBuffer();
        this.imageLoader.loadImages((byte) 30);
        this.descLines = new String[12];
        textLoader.loadLines(this.descLines, "/txt/feel_desc");
        GameCanvas.columnIndex = 0;
        GameCanvas.cursorRow = 0;
        GameCanvas.stateTimer = 1;
        buttonRaised = true;
        break;
      case 43: {
        resetPaging();
        GameCanvas.stateTimer = 1;
        String[] helpItems = new String[2];
        helpItems[0] = "1. \u6e38\u620f\u8bf4\u660e";
        helpItems[1] = "2. \u6e38\u620f\u54a8\u8be2";
        // Two entries in a box 12 narrower and 44 shorter than the screen, placed at (8, 26).
        this.helpList.init("\u6e38\u620f\u8bf4\u660e", 8, 26, GameCanvas.screenWidth - 12, GameCanvas.screenHeight - 22
            - 15 - 7, helpItems.length, helpItems);
        break;
      }
      case 50:
        this.soundPlayer.stop();
        this.initialized = false;
        PnConfig.countWaking();
        if (condition == 1) {
          // The threshold is pnHappinessMin plus pnWakeHappiness, but the adjustment is
          // (pnHappinessMin - happiness) / 3, truncated toward zero; a minimum of 30 and happiness
          // 12 give 6.
          if (happiness < PnConfig.pnHappinessMin + PnConfig.pnWakeHappiness)
            addHappiness((PnConfig.pnHappinessMin - happiness) / 3);
        } else
          addHappiness(PnConfig.pnWakeHappiness);
        // actionType 9 selects kind 7, which reads neither uiImages[22] nor uiImages[23], so the
        // slots freed below are not drawn.
        actionType = 9;
        initStateTimer(gameState);
        uiImages[22] = null;
        uiImages[23] = null;
        System.gc();
        break;
      case 51:
        this.soundPlayer.stop();
        actionType = 9;
        initStateTimer(gameState);
        uiImages[22] = null;
        uiImages[23] = null;
        System.gc();
        break;
      case 52:
        GameCanvas.stateTimer = 6;
        this.initialized = false;
        break;
      case 73:
        resetPaging();
        this.soundPlayer.play("/snd/bgm_die.mid", true);
        this.initialized = false;
        GameCanvas.setPosition(posX, posY);
        // Set again after setPosition so the state ends as 73 whatever that call changed.
        gameState = 73;
        GameCanvas.stateTimer = 40;
        this.initialized = false;
        break;
      case 74:
        GameCanvas.stateTimer = 1;
        reset();
        saveState();
        menuCursor = 0;
        this.initialized = false;
        GameCanvas.subState = 0;
        gameState = 74;
        break;
      case 76:
        System.gc();
        this.imageLoader.loadImages((byte) 27);
        this.soundPlayer.play("/snd/bgm_msg.mid", true);
        this.initialized = false;
        resetPaging();
        buttonRaised = true;
        GameCanvas.actionType = 6;
        GameCanvas.condition = 4;
        GameCanvas.stateTimer = 1;
        break;
      case 77:
        GameCanvas.setPosition(20, baseY3 + 5);
        this.initialized = false;
        GameCanvas.stateTimer = 12;
        break;
      case 78:
        // bodyIndex is advanced first, so the data loaded is for the new slot.
        PnConfig.loadPnData(GameCanvas.bodyIndex = nextSlot(GameCanvas.bodyIndex));
        break;
      case 79:
        PnConfig.loadPnData((byte) 0);
        // Recurses into state 74, so afterwards the previous state is 79 and the current state is
        // 74.
        setGameState((byte) 74);
        break;
      case 80:
        resetPaging();
        // Replaces the whole table: only slot 28 is loaded and the other 28 slots stay null until
        // loaded again.
        uiImages = new Image[29];
        uiImages[28] = this.imageLoader.loadImageQuiet("/img/menu/if_com/if_com_29.png");
        this.initialized = false;
        break;
    }
  }

	/**
	 * Output fields: the content rectangle of the panel drawn most recently. They are overwritten
	 * on every panel call, so read them before drawing the next panel.
	 */
	static int boxX;
	static int baseY;
	static int boxWidth;
	static int boxHeight;
	static byte[][] muralPixels;
	static Image[] foodIcons;
	static Image[] foodImages;
	static Image[] bobImages;
	static Image[] danceImages;
	static Image[] flowerImages;
	static Image[] cureImages;
	static Image[] angerImages;
	static Image[] bathImages;
	static Image[] mazeImages;

	static int helpMode;

	/**
	 * Each code matches a prevGameState value that drawHelp maps to a help text. Codes 22, 30 and
	 * 33 leave initialized untouched, so the next menu or help frame takes the partial repaint
	 * path.
	 */
	void releaseResources(byte previousState) {
		GfxUtil.resetBounds();
		switch (previousState) {
		case 20:
			initialized = false;
			bobImages = null;
			foodImages = null;
			foodIcons = null;
			feelHandler.controller.labels = null;
			feelHandler.controller.askTexts = null;
			break;
		case 22:
			clearImages = null;
			break;
		case 23:
			initialized = false;
			bathImages = null;
			break;
		case 24:
			initialized = false;
			cureImages = null;
			break;
		case 25:
			initialized = false;
			angerImages = null;
			break;
		case 30:
			mazeImages = null;
			break;
		case 31:
			initialized = false;
			songImages = null;
			break;
		case 32:
			initialized = false;
			danceImages = null;
			break;
		case 33:
			flowerImages = null;
			uiImages[24] = null;
			break;
		case 34:
			initialized = false;
			uiImages[24] = null;
			uiImages[40] = null;
			break;
		}

		// Case 20 reads feelHandler.controller, so the switch must run before the controller is
		// dropped here.
		feelHandler.controller = null;
		System.gc();
		setPosition(centerX, baseY3 + 20);
	}

	private void drawPauseMenu(Graphics graphics) {
		int x = 0;
		int y = 0;
		int rowGap = 0;
		// The first frame after initialized is cleared draws the title box with a full clip. Later
		// frames clip to the option box, redraw the background under it, and repaint only the
		// options.
		if (!initialized) {
			GfxUtil.setFullClip(graphics);
			drawTitleBox(graphics, (byte) 1, (byte) 1, "菜单");
			x = (screenWidth - 120) / 2 + 15;
			y = baseY + 2;
			rowGap = 1;
			GfxUtil.fillRectColored(graphics, boxX, baseY, boxWidth, boxHeight + 13, 0x8F20A0);
			GfxUtil.drawText(graphics, "1. 继续游戏", x, y, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "2. 帮助", x, y + 16 + rowGap * 1, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "3. 声音", x, y + 32 + rowGap * 2, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "4. 主菜单", x, y + 48 + rowGap * 3, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "5. 游戏结束", x, y + 64 + rowGap * 4, 20, 0xB649FF);
			initialized = true;
		} else {
			x = (screenWidth - 120) / 2 + 15;
			y = baseY + 2;
			rowGap = 1;
			GfxUtil.setClipRect(graphics, boxX, baseY, boxWidth, boxHeight + 13);
			GfxUtil.drawBackground(graphics);
			GfxUtil.fillRectColored(graphics, boxX, baseY, boxWidth, boxHeight + 13, 0x8F20A0);
			GfxUtil.setBounds(boxX, baseY, boxWidth, boxHeight + 13);
			GfxUtil.drawText(graphics, "1. 继续游戏", x, y, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "2. 帮助", x, y + 16 + rowGap * 1, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "3. 声音", x, y + 32 + rowGap * 2, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "4. 主菜单", x, y + 48 + rowGap * 3, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "5. 游戏结束", x, y + 64 + rowGap * 4, 20, 0xB649FF);
		}
		// Highlight row for the cursor, 17 px per item (16 text + 1 gap). For example, menuCursor = 2
		// puts it at y+33. Values of 5 or more draw no highlight.
		if (menuCursor < 5) {
			GfxUtil.fillRectColored(graphics, boxX + 1, y + 16 * menuCursor + rowGap * menuCursor - 1, boxWidth - 2, 15, 0x6D92FF);
		}
		if (menuCursor == 0) {
			GfxUtil.drawText(graphics, "1. 继续游戏", x, y + 16 * menuCursor + rowGap * menuCursor, 20, 0xFFFFFF);
		} else if (menuCursor == 1) {
			GfxUtil.drawText(graphics, "2. 帮助", x, y + 16 * menuCursor + rowGap * menuCursor, 20, 0xFFFFFF);
		} else if (menuCursor == 2) {
			GfxUtil.drawText(graphics, "3. 声音", x, y + 16 * menuCursor + rowGap * menuCursor, 20, 0xFFFFFF);
			// The sound on/off state appears only while the cursor is on the sound item.
			GfxUtil.drawText(graphics, soundPlayer.enabled ? "开" : "关", x + 40, y + 32 + rowGap * 2, 20, 0xFFFFFF);
		} else if (menuCursor == 3) {
			GfxUtil.drawText(graphics, "4. 主菜单", x, y + 16 * menuCursor + rowGap * menuCursor, 20, 0xFFFFFF);
		} else if (menuCursor == 4) {
			GfxUtil.drawText(graphics, "5. 游戏结束", x, y + 16 * menuCursor + rowGap * menuCursor, 20, 0xFFFFFF);
		}
	}

	private void drawHelp(Graphics graphics) {
		// Help is drawn inside a fixed 111x111 clip centred on the screen.
		int clipX = centerX - 55;
		int clipY = centerY - 55;
		int clipWidth = 111;
		int clipHeight = 111;
		GfxUtil.setClipRect(graphics, clipX, clipY, clipWidth, clipHeight);
		// Text is loaded and wrapped only on the first frame. dialogText is then cleared, and
		// later frames redraw the already-wrapped lines.
		if (!initialized) {
			if (helpMode == 1) {
				drawTitleBox(graphics, (byte) 0, (byte) 1, "游戏方法");
			} else {
				drawTitleBox(graphics, (byte) 0, (byte) 1, "帮助");
			}
			switch (prevGameState) {
			case 20:
				dialogText = "/txt/helpin_bob";
				break;
			case 22:
				dialogText = "/txt/helpin_clear";
				break;
			case 23:
				dialogText = "/txt/helpin_bath";
				break;
			case 24:
				dialogText = "/txt/helpin_cure";
				break;
			case 25:
				dialogText = "/txt/helpin_anger";
				break;
			case 30:
				dialogText = "/txt/helpin_maze";
				break;
			case 31:
				dialogText = "/txt/helpin_song";
				break;
			case 32:
				dialogText = "/txt/helpin_dance";
				break;
			case 33:
				dialogText = "/txt/helpin_flower";
				break;
			case 34:
				dialogText = "/txt/helpin_picture";
				break;
			case 41:
				dialogText = "/txt/helpin_collection";
				break;
			case 42:
				dialogText = "/txt/helpin_option";
				break;
			}
			initialized = true;
			wrapText(textLoader.loadText(dialogText), boxWidth - 5);
			dialogText = null;
		} else if (helpMode == 1) {
			drawTitleBox(graphics, (byte) 0, (byte) 1, "游戏方法");
		} else {
			drawTitleBox(graphics, (byte) 0, (byte) 1, "帮助");
		}
		GfxUtil.fillRectColored(graphics, boxX, baseY, boxWidth, boxHeight + 3, 0x8F20A0);
		drawWrappedPage(graphics, boxX + 2, baseY, boxWidth, boxHeight, 0xFFFFFF);
		// The scroll bar appears only when the wrapped text is longer than the box.
		if (lastListPage > 0) {
			drawBar(graphics, boxX + boxWidth - 3, baseY, boxHeight + 3);
		}
		drawLabelButton(graphics, centerX - 13, baseY + boxHeight + 4, 0, 0, (byte) 0, 2, buttonRaised, true);
		GfxUtil.setBounds(clipX, clipY, clipWidth, clipHeight);
	}

	// 绘制浮动文本框
	static void drawTextBox(Graphics graphics, String text, int x, int y, int maxWidth, int borderColor, int fillColor, int textColor) {
		// arrowOffset is borrowed as scratch: first the text width, then an estimated line count,
		// and finally the arrow's x position.
		arrowOffset = Font.getDefaultFont().stringWidth(text);
		int width = (arrowOffset >= maxWidth ? maxWidth : arrowOffset);
		if (arrowOffset > width + 8) {
			// This is a rough line count used only to lift the box. For example, a 250 px text
			// with a 100 px width gives 250/100+1 = 3 lines.
			arrowOffset = arrowOffset / width + 1;
		} else {
			arrowOffset = 1;
		}
		int boxY;
		// x == 0 means the box is anchored above the sprite at posX/posY. In that case the
		// caller's colors are replaced by fixed ones.
		if (x == 0) {
			if ((x = posX - width / 2) < 3) {
				x = 3;
			} else if (x + width + 6 > screenWidth) {
				x = screenWidth - width - 6;
			}
			// The box is raised by the sprite height plus 15 px per extra line and clamped at the
			// top edge. With 3 lines it moves 30 px higher than with one.
			boxY = posY - spriteHeights[bodyIndex] - 15 - (arrowOffset - 1) * 15 - 6;
			if (boxY < 0) {
				boxY = 0;
			}
			borderColor = 0x68ff;
			fillColor = 0xFFFFFF;
			textColor = 0x90FF;
		} else {
			if (x < 3) {
				x = 3;
			} else if (x + width + 6 > screenWidth) {
				x = screenWidth - width - 6;
			}
			boxY = y - (arrowOffset - 1) * 15 - 6;
			if (boxY < 0) {
				boxY = 0;
			}
		}
		int textLen = text.length();
		int textPos = 0;
		int idx = 0;
		// Greedy wrap. charLen grows until the substring is wider than width, then one character
		// is given back and that line is drawn. The final pass, where textPos+charLen == textLen,
		// draws the remainder. Empty text still draws one empty row, so idx ends at 1.
		for (int charLen = 0; textPos + charLen <= textLen; ++charLen) {
			if (textPos + charLen == textLen) {
				GfxUtil.fillRectColored(graphics, x - 2, boxY + 15 * idx + 1, width + 12, 16, fillColor);
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, boxY + 15 * idx + 2, 20, textColor);
				++idx;
			} else if (Font.getDefaultFont().substringWidth(text, textPos, charLen) > width) {
				GfxUtil.fillRectColored(graphics, x - 2, boxY + 15 * idx + 1, width + 12, 16, fillColor);
				// Step back one character so the drawn line fits within width.
				--charLen;
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, boxY + 15 * idx + 2, 20, textColor);
				textPos += charLen;
				charLen = 0;
				++idx;
			}
		}
		GfxUtil.drawLineColored(graphics, x - 1, boxY, x - 1 + width + 9, boxY, borderColor);
		GfxUtil.drawLineColored(graphics, x - 1, boxY + 15 * idx + 2, x - 1 + width + 9, boxY + 15 * idx + 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3, boxY + 2, x - 3, boxY + 2 + 15 * idx - 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3 + width + 10 + 3, boxY + 2, x - 3 + width + 10 + 3, boxY + 2 + 15 * idx - 2, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, boxY + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9 + 3, boxY + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, boxY + 15 * idx + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9 + 3, boxY + 2 + 15 * idx - 1, 1, 1, borderColor);
		// The arrow is centred under the box, but it is never placed right of posX-10, so it stays
		// pointing at the sprite.
		arrowOffset = x + width / 2;
		GfxUtil.drawImageClipped(graphics, uiImages[6], arrowOffset > posX - 10 ? posX - 10 : arrowOffset, boxY + 15 * idx + 2, 20);
		// Marks the box, including its borders, as the region to repaint.
		GfxUtil.expandBounds(x - 3, boxY, width + 11 + 3, 15 * idx + 4);
	}

	// 绘制居中文本框
	static void drawCenteredTextBox(Graphics graphics, String text, int x, int y, int maxWidth, int borderColor, int fillColor, int textColor) {
		arrowOffset = Font.getDefaultFont().stringWidth(text);
		int width = (arrowOffset >= maxWidth ? maxWidth : arrowOffset);
		// x == 0 means the box sits centred near the bottom with fixed colors. Only then is the
		// line count computed. Here the threshold is width+10, not +8.
		if (x == 0) {
			if (arrowOffset > width + 10) {
				arrowOffset = arrowOffset / width + 1;
			} else {
				arrowOffset = 1;
			}
			x = centerX - width / 2;
			// The box sits above a 10 px bottom margin. For example, 2 lines on a 208 px screen
			// give y = 208-10-30-7 = 161.
			y = screenHeight - 10 - arrowOffset * 15 - 7;
			borderColor = 0xB60055;
			fillColor = 0xFFFFFF;
			textColor = 0xD020A0;
		}
		int textLen = text.length();
		int textPos = 0;
		int idx = 0;
		for (int charLen = 0; textPos + charLen <= textLen; ++charLen) {
			if (textPos + charLen == textLen) {
				GfxUtil.fillRectColored(graphics, x - 2, y + 15 * idx + 1, width + 9, 16, fillColor);
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, y + 15 * idx + 2, 20, textColor);
				++idx;
			} else if (Font.getDefaultFont().substringWidth(text, textPos, charLen) > width) {
				GfxUtil.fillRectColored(graphics, x - 2, y + 15 * idx, width + 9, 16, fillColor);
				--charLen;
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, y + 15 * idx + 2, 20, textColor);
				textPos += charLen;
				charLen = 0;
				++idx;
			}
		}
		GfxUtil.drawLineColored(graphics, x - 1, y, x - 1 + width + 6, y, borderColor);
		GfxUtil.drawLineColored(graphics, x - 1, y + 15 * idx + 2, x - 1 + width + 6, y + 15 * idx + 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3, y + 2, x - 3, y + 2 + 15 * idx - 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3 + width + 10, y + 2, x - 3 + width + 10, y + 2 + 15 * idx - 2, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, y + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9, y + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, y + 15 * idx + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9, y + 2 + 15 * idx - 1, 1, 1, borderColor);
		// Anchor 17 is HCENTER|TOP, so the tail hangs centred under the box.
		GfxUtil.drawImageClipped(graphics, uiImages[7], centerX, y + 15 * idx + 2, 17);
		GfxUtil.expandBounds(x - 3, y, width + 11, 15 * idx + 4);
	}

	void drawStatusBars(Graphics graphics) {
		// The growth bar has nine equal segments. For example, centerX 64 gives (64-9)/9 = 6 px
		// each.
		int singleBarWidth = (centerX - 9) / 9;
		int rightBarX, rightBarWidth;
		// The right-hand bars start 31 px right of centre and extend to 2 px before the right
		// edge.
		rightBarX = centerX + 5 + 10 + 16;
		rightBarWidth = screenWidth - (rightBarX + 2);
		// Counts how many segments are lit, in steps of pnGrowthMax/9. PnConfig.pnGrowthMax must be at
		// least 9, otherwise the divisor is zero. With pnGrowthMax 9000 and growthPoints 4500, 4 segments
		// light up.
		byte squareSteps = (byte) (growthPoints == 0 ? 0 : growthPoints / (PnConfig.pnGrowthMax / 9));
		GfxUtil.drawImageClipped(graphics, uiImages[14], 10, 1, 24);
		int segmentX = 0;
		for (int n = 0; n < 9; ++n) {
			segmentX = n * singleBarWidth;
			GfxUtil.fillRectColored(graphics, 12 + 1 + segmentX - 1, 1, singleBarWidth - 1, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 11 + 1 + segmentX - 1, 2, 1, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 11 + 1 + segmentX - 1 + singleBarWidth, 2, 1, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 12 + 1 + segmentX - 1, 3 + 1, singleBarWidth - 1, 1, 0xAFB7A0);
			GfxUtil.fillRectColored(graphics, 11 + 1 + segmentX - 1, 3, 1, 1, 0xAFB7A0);
			GfxUtil.fillRectColored(graphics, 11 + 1 + segmentX - 1 + singleBarWidth, 3, 1, 1, 0xAFB7A0);
			GfxUtil.fillRectColored(graphics, 11 + 1 + segmentX, 2, singleBarWidth - 1, 2, squareSteps > n ? 0xFF47A0 : 0x000000);
			GfxUtil.fillRectColored(graphics, 12 + 1, 1, singleBarWidth * 9 - 2, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 12 + 1, 3 + 1, singleBarWidth * 9 - 2, 1, 0xAFB7A0);
		}
		GfxUtil.drawNumber(graphics, ageDays, 12 + 10, 1 + 8, 24, 7, 0);
		GfxUtil.drawImageClipped(graphics, uiImages[8], 12 + 10, 1 + 6, 20);
		// The growth points are shown in thousands, so 4500 displays as 4.
		GfxUtil.drawNumber(graphics, growthPoints / 1000, (12 + 10) + 25, 1 + 8, 24, 7, 0);
		GfxUtil.drawImageClipped(graphics, uiImages[9], (12 + 10) + 25 + 1, 1 + 6, 20);
		GfxUtil.drawImageClipped(graphics, uiImages[3], rightBarX, 0, 24);
		GfxUtil.drawImageClipped(graphics, uiImages[2], rightBarX, 10, 24);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 2, rightBarWidth - 2, 1 + 3, 0);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 1, rightBarWidth - 2, 1, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightBarX, 2, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightBarX + rightBarWidth - 1, 2, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 2 + 4, rightBarWidth - 2, 1, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightBarX, 2 + 2, 1, 2, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightBarX + rightBarWidth - 1, 2 + 2, 1, 2, 0xAFB7A0);
		int fullnessFillWidth = 0;
		// Fullness is treated as 0..1000. Values above 1000 fill the bar, and zero or negative
		// values leave it empty. For example, an inner width of 60 and a fullness of 500 give a
		// 30 px fill.
		if (fullness > 1000) {
			fullnessFillWidth = rightBarWidth - 2;
		} else {
			fullnessFillWidth = ((fullness <= 0) 
					? 0 
					: (rightBarWidth - 2) * (fullness * 1000 / 1000) / 1000);
		}
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 2, fullnessFillWidth, 1 + 2, 0xDB0055);
		//小亮条
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 3, fullnessFillWidth, 1, 0xFF90FF);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 3 + 2, fullnessFillWidth, 1, 0x920055);
		
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 13, rightBarWidth - 2, 1 + 3, 0);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 12, rightBarWidth - 2, 1, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightBarX, 13, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightBarX + rightBarWidth - 1, 13, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 17, rightBarWidth - 2, 1, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightBarX, 15, 1, 2, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightBarX + rightBarWidth - 1, 15, 1, 2, 0xAFB7A0);
		int happinessFillWidth = 0;
		// Same 0..1000 scale as fullness. For example, a happiness of 250 on a 60 px bar fills
		// 15 px.
		if (happiness > 1000) {
			happinessFillWidth = rightBarWidth - 2;
		} else {
			happinessFillWidth = ((happiness <= 0) 
					? 0 
					: (rightBarWidth - 2) * (happiness * 1000 / 1000) / 1000);
		}
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 13, happinessFillWidth, 1 + 2, 0x90A0);
		//小亮条
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 13 + 1, happinessFillWidth, 1, 0xD8A0);
		GfxUtil.fillRectColored(graphics, rightBarX + 1, 13 + 1 + 2, happinessFillWidth, 1, 0x47a0);
		GfxUtil.expandBounds(0, 0, screenWidth, 14);
	}
	
	/**
	 * Any type other than 0 or 1 leaves every color at 0, which draws the panel in black.
	 */
	static synchronized void drawPanel(Graphics graphics, int x, int y, int w, int h, byte type) {
		int outlineColor = 0;
		int fillColor = 0;
		int highlightColor = 0;
		int shadowColor = 0;
		int wellColor = 0;
		int wellShadowColor = 0;
		int wellHighlightColor = 0;
		int dotColor = 0;

		switch (type) {
		case 0:
			{
				// 类型 0 的配色
				outlineColor = 0xB64900;
				fillColor = 0xFFDB00;
				highlightColor = 0xFFFFFF;
				shadowColor = 0xFFB600;
				wellColor = 0xD0FF00;
				wellShadowColor = 0x00DB52;
				wellHighlightColor = 0xFFFFFF;
				dotColor = 0x000000;
			}
			break;
		case 1:
			outlineColor = 0x6D00AA;
			fillColor = 0xB66DFF;
			highlightColor = 0xD0B7FF;
			shadowColor = 0xB020FF;
			wellColor = 0x00DBFF;
			wellShadowColor = 0x00B6FF;
			wellHighlightColor = 0x8FFFFF;
			dotColor = 0x6D00AA;
			break;
		}

		GfxUtil.drawLineColored(graphics, x + 3, y, x + w - 3, y, outlineColor);
		GfxUtil.drawLineColored(graphics, x, y + 3, x, y + h - 3, outlineColor);
		GfxUtil.drawLineColored(graphics, x + 3, y + h, x + w - 3, y + h, outlineColor);
		GfxUtil.drawLineColored(graphics, x + w, y + 3, x + w, y + h - 3, outlineColor);
		GfxUtil.drawLineColored(graphics, x, y + 3, x + 3, y, outlineColor);
		GfxUtil.drawLineColored(graphics, x, y + h - 3, x + 3, y + h, outlineColor);

		GfxUtil.fillRectColored(graphics, x + w - 1, y + h - 2, 1, 1, outlineColor);
		GfxUtil.fillRectColored(graphics, x + w - 2, y + h - 1, 1, 1, outlineColor);
		GfxUtil.fillRectColored(graphics, x + w - 2, y + 1, 1, 1, outlineColor);

		GfxUtil.fillRectColored(graphics, x + w - 1, y + 2, 1, 1, outlineColor);

		GfxUtil.fillRectColored(graphics, x + 2, y + 2, w - 3, h - 3, fillColor);

		GfxUtil.drawLineColored(graphics, x + 3, y + 1, x + w - 3, y + 1, highlightColor);
		GfxUtil.drawLineColored(graphics, x + 1, y + 3, x + 1, y + h - 3, highlightColor);
		GfxUtil.fillRectColored(graphics, x + 2, y + 2, 1, 1, highlightColor);

		GfxUtil.drawLineColored(graphics, x + w - 1, y + 3, x + w - 1, y + h - 3, shadowColor);
		GfxUtil.drawLineColored(graphics, x + 3, y + h - 1, x + w - 3, y + h - 1, shadowColor);

		GfxUtil.drawLineColored(graphics, x + w - 2, y + 2, x + w - 1, y + 3, shadowColor);
		GfxUtil.drawLineColored(graphics, x + w - 2, y + h - 2, x + w - 1, y + h - 3, shadowColor);
		GfxUtil.fillRectColored(graphics, x + 2, y + h - 2, 1, 1, shadowColor);

		GfxUtil.fillRectColored(graphics, x + 7, y + 8, w - 13, h - 15, wellColor);

		GfxUtil.fillRectColored(graphics, x + 6, y + h - 7, w - 11, 2, wellShadowColor);

		GfxUtil.fillRectColored(graphics, x + w - 6, y + 9, 2, h - 15, wellShadowColor);
		GfxUtil.fillRectColored(graphics, x + w - 7, y + h - 8, 1, 1, wellShadowColor);

		GfxUtil.fillRectColored(graphics, x + 6, y + 8, w - 11, 2, wellHighlightColor);
		GfxUtil.fillRectColored(graphics, x + 5, y + 9, 2, h - 15, wellHighlightColor);
		GfxUtil.fillRectColored(graphics, x + 6, y + 10, 1, 1, wellHighlightColor);

		GfxUtil.fillRectColored(graphics, x + 6, y + h - 7, 1, 1, wellShadowColor);

		GfxUtil.fillRectColored(graphics, x + 4, y + 3, 2, 2, dotColor);
		GfxUtil.fillRectColored(graphics, x + w - 6, y + 3, 2, 2, dotColor);
		// Borders are drawn on x+w and y+h inclusive, so the dirty region is one pixel larger than
		// w by h.
		GfxUtil.expandBounds(x, y, w + 1, h + 1);
	}

   static String noticeText;

   /**
    * Draws a fixed-size panel with a centred title and sets the content rectangle. It is
    * synchronized on the class because it writes the shared static fields above.
    */
   static synchronized void drawTitleBox(Graphics g, byte frameType, byte colorType, String title) {
      int wellHighlightColor = 0;
      int dotColor = 0;
      int wellColor = 0;
      int wellShadowColor = 0;
      int outlineColor = 0;
      int fillColor = 0;
      int highlightColor = 0;
      int shadowColor = 0;
      int frameX = 0;
      int frameY = 0;
      int frameW = 0;
      int frameH = 0;
      // A frameType outside 0..2 leaves the frame at 0,0 with zero size. It also leaves the
      // content fields as the previous panel left them.
      switch(frameType) {
      case 0:
         frameX = centerX - 55;
         frameY = centerY - 40;
         frameW = 110;
         frameH = 70;
         boxX = centerX - 45;
         // Type 0 example: the frame spans centerX-55..centerX+55 and the content area spans
         // centerX-45..centerX+45, starting 30 px below the frame top.
         baseY = centerY - 10;
         boxWidth = 90;
         boxHeight = 40;
         break;
      case 1:
         frameX = centerX - 50;
         frameY = centerY - 40;
         frameW = 100;
         frameH = 80;
         boxX = centerX - 40;
         baseY = centerY - 10;
         boxWidth = 80;
         boxHeight = 50;
         break;
      case 2:
         frameX = centerX - 55;
         frameY = centerY - 45;
         frameW = 110;
         frameH = 90;
         boxX = centerX - 45;
         baseY = centerY - 15;
         boxWidth = 90;
         boxHeight = 65;
      }

      switch(colorType) {
      case 0:
         outlineColor = 11946240;
         fillColor = 16767744;
         highlightColor = 16777215;
         shadowColor = 16758272;
         wellColor = 13696768;
         wellShadowColor = 56146;
         wellHighlightColor = 16777215;
         dotColor = 0;
         break;
      case 1:
         outlineColor = 7143594;
         fillColor = 11955711;
         highlightColor = 13678591;
         shadowColor = 11542783;
         wellColor = 56319;
         wellShadowColor = 46847;
         wellHighlightColor = 9437183;
         dotColor = 7143594;
      }

      // The outline has 3-px chamfered corners. Its right and bottom edges lie at frameX+frameW
      // and frameY+frameH, so they are inclusive.
      GfxUtil.drawLineColored(g, frameX + 3, frameY, frameX + frameW - 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX + 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 1, frameY + frameH - 2, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 2, frameY + frameH - 1, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 2, frameY + 1, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 1, frameY + 2, 1, 1, outlineColor);
      // The inner fill is drawn after the outer outline and before the highlight and shadow lines,
      // which overdraw its edge.
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, fillColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, highlightColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, 1, 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + frameH - 2, 1, 1, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 7, frameY + 8, frameW - 13, frameH - 15, wellColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + frameH - 7, frameW - 11, 2, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 9, 2, frameH - 15, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 7, frameY + frameH - 8, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8, frameW - 11, 2, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 5, frameY + 9, 2, frameH - 15, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 10, 1, 1, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + frameH - 7, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 4, frameY + 3, 2, 2, dotColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 3, 2, 2, dotColor);
      // Width and height get +1 because the outline reaches frameX+frameW and frameY+frameH.
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      GfxUtil.drawOutlinedText(g, title, centerX, frameY + 11, 17, (byte)1, 18858, 16777215);
      // Stores the title's pixel width in the default font. The check below and the ornament
      // positions depend on it.
      arrowOffset = Font.getDefaultFont().stringWidth(title);
      // side ornaments only when the title leaves room for them
      if(arrowOffset + 30 < frameW) {
         // Anchors 24 and 20 match Graphics RIGHT|TOP and LEFT|TOP. The left ornament ends 4 px
         // before the title and the right one starts 4 px after it. Example: a 70-px title in a
         // 110-px frame passes the check, since 70 + 30 = 100 < 110.
         GfxUtil.drawImageClipped(g, uiImages[28], centerX - arrowOffset / 2 - 4, frameY + 13, 24);
         GfxUtil.drawImageClipped(g, uiImages[28], centerX + arrowOffset / 2 + 4, frameY + 13, 20);
      }

   }

   /**
    * Draws a panel whose height follows the wrapped body text, then draws the body into its
    * content rectangle. The result is vertically centred on centerY.
    */
   static synchronized void drawMessageBox(Graphics g, byte frameType, byte colorType, String title, String body, int textColor) {
      int wellHighlightColor = 0;
      int dotColor = 0;
      int wellColor = 0;
      int wellShadowColor = 0;
      int outlineColor = 0;
      int fillColor = 0;
      int highlightColor = 0;
      int shadowColor = 0;
      int frameX = 0;
      int frameY = 0;
      int frameW = 0;
      int bodyLines = 0;
      switch(frameType) {
      case 0:
         frameW = 100;
         break;
      case 1:
         frameW = 110;
         break;
      case 2:
         frameW = 120;
      }

      // box height grows with the number of wrapped body lines
      bodyLines = GfxUtil.countLines(body, frameW - 20);
      frameX = centerX - frameW / 2;
      // Example with frameW 110 and 3 lines: frameY = centerY - 54 and frameH = 58 + 48 = 106. The
      // box therefore spans centerY-54..centerY+52. The content area is 90 by 48 and starts at
      // frameY + 30.
      frameY = centerY - 15 - bodyLines * 16 / 2 - 15;
      int frameH = 58 + bodyLines * 16;
      boxX = frameX + 10;
      baseY = frameY + 30;
      boxWidth = frameW - 20;
      // boxHeight is exactly the 16-px-per-line text height, because 58 px of frame and title are
      // subtracted.
      boxHeight = frameH - 58;
      switch(colorType) {
      case 0:
         outlineColor = 11946240;
         fillColor = 16767744;
         highlightColor = 16777215;
         shadowColor = 16758272;
         wellColor = 13696768;
         wellShadowColor = 56146;
         wellHighlightColor = 16777215;
         dotColor = 0;
         break;
      case 1:
         outlineColor = 7143594;
         fillColor = 11955711;
         highlightColor = 13678591;
         shadowColor = 11542783;
         wellColor = 56319;
         wellShadowColor = 46847;
         wellHighlightColor = 9437183;
         dotColor = 7143594;
      }

      GfxUtil.drawLineColored(g, frameX + 3, frameY, frameX + frameW - 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX + 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 1, frameY + frameH - 2, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 2, frameY + frameH - 1, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 2, frameY + 1, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 1, frameY + 2, 1, 1, outlineColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, fillColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, highlightColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, 1, 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + frameH - 2, 1, 1, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 7, frameY + 8, frameW - 13, frameH - 15, wellColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + frameH - 7, frameW - 11, 2, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 9, 2, frameH - 15, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 7, frameY + frameH - 8, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8, frameW - 11, 2, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 5, frameY + 9, 2, frameH - 15, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 10, 1, 1, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + frameH - 7, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 4, frameY + 3, 2, 2, dotColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 3, 2, 2, dotColor);
      // Width and height get +1 because the outline reaches frameX+frameW and frameY+frameH.
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      GfxUtil.drawOutlinedText(g, title, centerX, frameY + 11, 17, (byte)1, 18858, 16777215);
      arrowOffset = Font.getDefaultFont().stringWidth(title);
      if(arrowOffset + 30 < frameW) {
         GfxUtil.drawImageClipped(g, uiImages[28], centerX - arrowOffset / 2 - 4, frameY + 13, 24);
         GfxUtil.drawImageClipped(g, uiImages[28], centerX + arrowOffset / 2 + 4, frameY + 13, 20);
      }

      // The body must be drawn after the frame so that the frame's fills do not cover it. It uses
      // the content fields that were just set.
      GfxUtil.drawWrappedText(g, body, boxX, baseY, boxWidth, textColor);
   }

   /**
    * Draws a caller-positioned panel with a 17-px title band. The title is centred on the frame,
    * not on centerX, and the content fields are left untouched.
    */
   static synchronized void drawCaptionBox(Graphics g, int frameX, int frameY, int frameW, int frameH, byte colorType, String title) {
      int wellHighlightColor = 0;
      int dotColor = 0;
      int wellColor = 0;
      int wellShadowColor = 0;
      int outlineColor = 0;
      int fillColor = 0;
      int highlightColor = 0;
      int shadowColor = 0;
      switch(colorType) {
      case 0:
         outlineColor = 11946240;
         fillColor = 16767744;
         highlightColor = 16777215;
         shadowColor = 16758272;
         wellColor = 13696768;
         wellShadowColor = 56146;
         wellHighlightColor = 16777215;
         dotColor = 0;
         break;
      case 1:
         outlineColor = 7143594;
         fillColor = 11955711;
         highlightColor = 13678591;
         shadowColor = 11542783;
         wellColor = 56319;
         wellShadowColor = 46847;
         wellHighlightColor = 9437183;
         dotColor = 7143594;
      }

      GfxUtil.drawLineColored(g, frameX + 3, frameY, frameX + frameW - 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX + 3, frameY, outlineColor);
      // Unlike the sized panels, the right-hand corners are chamfered with diagonal lines instead
      // of single pixels.
      GfxUtil.drawLineColored(g, frameX + frameW - 3, frameY, frameX + frameW, frameY + 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 3, frameY + frameH, frameX + frameW, frameY + frameH - 3, outlineColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, fillColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, highlightColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, 1, 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + frameH - 2, 1, 1, shadowColor);
      // The title band is a fixed 17 px tall whatever frameH is. Its shadow and highlight edges
      // are placed relative to that height, not to the frame bottom.
      GfxUtil.fillRectColored(g, frameX + 7, frameY + 8, frameW - 13, 17, wellColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8 + 17, frameW - 11, 2, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 9, 2, 17, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 7, frameY + 8 + 16, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8, frameW - 11, 2, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 5, frameY + 9, 2, 17, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 7, frameY + 10, 1, 1, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8 + 17, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 4, frameY + 3, 2, 2, dotColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 3, 2, 2, dotColor);
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      GfxUtil.drawOutlinedText(g, title, frameX + frameW / 2, frameY + 11, 17, (byte)1, 18773, 16776960);
   }

   /**
    * Draws a larger panel with a title band and a filled content well below it, then records that
    * well as the content rectangle.
    */
   static synchronized void drawHeaderBox(Graphics g, byte frameType, byte colorType, String title) {
      int frameX = 0;
      int frameY = 0;
      int frameW = 0;
      int frameH = 0;
      int wellHighlightColor = 0;
      int dotColor = 0;
      int wellColor = 0;
      int wellShadowColor = 0;
      int outlineColor = 0;
      int fillColor = 0;
      int highlightColor = 0;
      int shadowColor = 0;
      switch(frameType) {
      case 0:
         frameX = centerX - 55;
         frameY = centerY - 55;
         frameW = 110;
         frameH = 110;
         break;
      case 1:
         frameX = centerX - 57;
         frameY = centerY - 60;
         frameW = 114;
         // Short screens (110 px or less) get a 100-px panel so that it fits.
         frameH = screenHeight > 110?120:100;
         break;
      case 2:
         frameX = centerX - 60;
         frameY = centerY - 70;
         frameW = 120;
         frameH = screenHeight > 110?130:100;
      }

      // always drawn in the blue scheme; colorType is not consulted
      outlineColor = 7143594;
      fillColor = 11955711;
      highlightColor = 13678591;
      shadowColor = 11542783;
      wellColor = 56319;
      wellShadowColor = 46847;
      wellHighlightColor = 9437183;
      dotColor = 7143594;
      GfxUtil.drawLineColored(g, frameX + 3, frameY, frameX + frameW - 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + 3, frameX + 3, frameY, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 3, frameY, frameX + frameW, frameY + 3, outlineColor);
      GfxUtil.drawLineColored(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, outlineColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 3, frameY + frameH, frameX + frameW, frameY + frameH - 3, outlineColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, fillColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, highlightColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + 2, 1, 1, highlightColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, shadowColor);
      GfxUtil.drawLineColored(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 2, frameY + frameH - 2, 1, 1, shadowColor);
      GfxUtil.fillRectColored(g, frameX + 7, frameY + 8, frameW - 13, 17, wellColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8 + 17, frameW - 11, 2, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 9, 2, 17, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 7, frameY + 8 + 16, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8, frameW - 11, 2, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 5, frameY + 9, 2, 17, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 7, frameY + 10, 1, 1, wellHighlightColor);
      GfxUtil.fillRectColored(g, frameX + 6, frameY + 8 + 17, 1, 1, wellShadowColor);
      GfxUtil.fillRectColored(g, frameX + 4, frameY + 3, 2, 2, dotColor);
      GfxUtil.fillRectColored(g, frameX + frameW - 6, frameY + 3, 2, 2, dotColor);
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      // The well starts 30 px down, below the title band that ends at frameY + 27. It leaves 20 px
      // at the bottom. Example: type 1 on a tall screen gives a content area of 99 by 70.
      GfxUtil.fillRectColored(g, frameX + 8, frameY + 30, frameW - 15, frameH - 50, 9380000);
      boxX = frameX + 8;
      baseY = frameY + 30;
      boxWidth = frameW - 15;
      boxHeight = frameH - 50;
      GfxUtil.drawOutlinedText(g, title, frameX + frameW / 2, frameY + 11, 17, (byte)1, 18773, 16776960);
   }

   /**
    * Draws the notice panel only while noticeState is positive. At zero or below, nothing is drawn.
    */
   public static void drawNotice(Graphics g) {
      if(noticeState > 0) {
         drawMessageBox(g, (byte)1, (byte)1, "\u901a\u77e5", noticeText, 18858);
         // Must follow drawMessageBox, because it reads the baseY and boxHeight that call just
         // set. It places the frame 3 px below the text area.
         drawLabelButton(g, centerX - 9, baseY + boxHeight + 3, 0, 0, (byte)0, 2, true, true);
      }

   }

    static int[] indexTable;
    static int[] sizeTable;
    /**
     * Scratch value overwritten by drawLabelButton, the sliders and drawDialog; it carries nothing
     * between calls.
     */
    static int coord;
    /**
     * Page last drawn; -1 forces the next draw.
     */
    static byte drawnPage;
    static byte messageType;
    static String nameText2;
    static String bodyText;
    static int inputCount;
    static int inputIndex;
    static byte inputType;
    static String[] labelArray;
    static String[] choiceArray;
    static char[] charBuffer2;
    static int[] itemCounts;
    static String[] itemLabels;
    static int[] itemValues;
    static char[] itemChars;
    static int[] itemStates;
    static int[] itemCosts;
    static int[] itemLevels;
    static String[] itemIcons;
    static String[] itemKeys;
    static char[] itemGlyphs;
    static int[] itemOrder;
    static int[] itemFlags;
    static String[] itemLabels2;
    static String[] itemTexts;
    static char[] itemBuffer;
    static String statusText2;
    static char[] keyChars;
    static String tipText;
    static int helpIndex;
    static int helpCount;
    static int helpValue;
    static int eventValue;
    static int eventFlag;
    static int eventTimer;
    static int eventLevel;
    static byte actionState;
    static byte feelType;
    static byte effectId;
    static byte effectFlag;
    static short[] shortValues;
    static int recordValue;
    static String[] recordNames;
    static char[] recordChars;
    static byte recordFlag;
    static byte faceByte;
    static int[] recordScores;
    static String[] recordLabels;
    static char[] recordBuffer;
    static short recordShort;
    static String saveText;
    static Image[] comTextImages;

    static void drawLabelButton(Graphics g, int x, int y, int width, int height,
                          byte type, int scheme, boolean raised, boolean blink) {
        int outlineColor = 0;
        int fillColor = 0;
        int highlightColor = 0;
        int shadowColor = 0;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 13:
            case 14:
            case 22:
                // Listed types force their own size and ignore the width and height arguments; any
                // other type keeps the arguments. type also indexes comTextImages, so it must lie
                // within that array.
                width = 23;
                height = 14;
                break;

            case 4:
            case 10:
                width = 36;
                height = 14;
                break;

            case 8:
            case 19:
                width = 44;
                height = 14;
                break;

            case 11:
                width = 25;
                height = 14;
                // falls through to the 30x14 size

            case 15:
            case 17:
                width = 30;
                height = 14;
                break;

            case 12:
                width = 28;
                height = 14;
                break;

            case 16:
                width = 22;
                height = 14;
                break;

            case 18:
                width = 33;
                height = 14;
                break;

            case 20:
            case 21:
                width = 35;
                height = 15;
                break;
        }
        int interval = 10;
        // While blinking, the first 5 ticks of every 10 use the highlight colors and the other 5
        // fall back to the scheme colors.
        if (blink && animTick % interval < interval / 2) {
            outlineColor = 27904;
            fillColor = 14417664;
            highlightColor = 16777215;
            shadowColor = 9624320;
        } else {
            switch (scheme) {
                default:
                    break;

                case 0:
                    outlineColor = 2387200;
                    fillColor = 14417664;
                    highlightColor = 16777215;
                    shadowColor = 7190101;
                    break;

                case 1:
                    outlineColor = 9380000;
                    fillColor = 16749311;
                    highlightColor = 16777215; // 0xffffff
                    shadowColor = 16730623;
                    break;

                case 2:
                    outlineColor = 18336; // 0x47a0
                    fillColor = 9615103;
                    highlightColor = 16777215; // 0xffffff
                    shadowColor = 7181055;
                    break;
            }
        }
        Image label = comTextImages[type];
        // Edge lines stop one pixel short of each end, leaving the four corner pixels undrawn.
        GfxUtil.drawLineColored(g, x + 1, y, x + width - 2, y, outlineColor);
        GfxUtil.drawLineColored(g, x, y + 1, x, y + height - 2, outlineColor);
        GfxUtil.drawLineColored(g, x + width - 1, y + 1, x + width - 1, y + height - 2, outlineColor);
        GfxUtil.drawLineColored(g, x + 1, y + height - 1, x + width - 2, y + height - 1, outlineColor);
        // Raised look: highlightColor on the top and left edges, shadowColor on the bottom and right.
        if (raised) {
            GfxUtil.drawLineColored(g, x + 1, y + 1, x + width - 2, y + 1, highlightColor);
            GfxUtil.drawLineColored(g, x + 1, y + 1, x + 1, y + height - 2, highlightColor);
            GfxUtil.drawLineColored(g, x + width - 2, y + 1, x + width - 2, y + height - 2, shadowColor);
            GfxUtil.drawLineColored(g, x + 1, y + height - 2, x + width - 2, y + height - 2, shadowColor);
            coord = 0;
        } else {
            // The pressed look uses fixed colors, overriding both the scheme and the blink colors,
            // and swaps the edge colors.
            fillColor = 14417664;
            highlightColor = 16777215;
            shadowColor = 9624320;
            GfxUtil.drawLineColored(g, x + 1, y + 1, x + width - 2, y + 1, shadowColor);
            GfxUtil.drawLineColored(g, x + 1, y + 1, x + 1, y + height - 2, shadowColor);
            GfxUtil.drawLineColored(g, x + width - 2, y + 1, x + width - 2, y + height - 2, highlightColor);
            GfxUtil.drawLineColored(g, x + 1, y + height - 2, x + width - 2, y + height - 2, highlightColor);
            // pressed look: the icon is shifted by one pixel
            coord = 1;
        }
        // The fill starts inside the two-pixel border; the image is centred on the box plus the
        // pressed offset held in coord.
        GfxUtil.fillRectColored(g, x + 2, y + 2, width - 4, height - 4, fillColor);
        GfxUtil.drawImageClipped(g, label, x + width / 2 + coord, y + height / 2 + coord, 3);
        GfxUtil.expandBounds(x, y, width + 1, height + 1);
    }

    public static void drawSlider(Graphics g, int x, int y, int height) {
        GfxUtil.fillRectColored(g, x + 1, y, 7, height, 4830975);
        GfxUtil.fillRectColored(g, x, y, 1, 1, 28159);
        GfxUtil.fillRectColored(g, x, y + 1, 1, height - 1, 7274495);
        GfxUtil.fillRectColored(g, x + 4, y, 2, height, 0);
        GfxUtil.fillRectColored(g, x + 5, y + 1, 1, height - 2, 7208959);
        // thumb position in proportion to the current page
        if (textPage > 0) {
            // The thumb travels from y on page 0 to y + height - 11 on the last page. With height
            // 100, textPage 2 and lastTextPage 4 it gives 89 * 100 * 2 / 4 / 100 = 44, so the thumb
            // sits at y + 44. lastTextPage must be above zero whenever textPage is, or this divides
            // by zero; nextPage keeps textPage within 0..lastTextPage.
            coord = y + (height - 11) * 100 * textPage / lastTextPage / 100;
        } else {
            coord = y;
        }
        GfxUtil.drawImageClipped(g, uiImages[29], x + 2, coord, 20);
    }

    public static void drawSliderAlt(Graphics g, int x, int y, int height) {
        int base = x - 3;
        GfxUtil.fillRectColored(g, base + 1, y, 7, height, 11955711);
        GfxUtil.fillRectColored(g, base, y, 1, 1, 11955711);
        GfxUtil.fillRectColored(g, base, y + 1, 1, height - 1, 219002879);
        GfxUtil.fillRectColored(g, base + 4, y, 2, height, 0);
        GfxUtil.fillRectColored(g, base + 5, y + 1, 1, height - 2, 13678591);
        if (textPage > 0) {
            coord = y + (height - 11) * 100 * textPage / lastTextPage / 100;
        } else {
            coord = y;
        }
        GfxUtil.drawImageClipped(g, uiImages[29], base + 2, coord, 20);
    }

    public static void drawBar(Graphics g, int x, int y, int height) {
        GfxUtil.fillRectColored(g, x + 1, y, 7, height, 11955711);
        GfxUtil.fillRectColored(g, x, y, 1, 1, 11955711);
        GfxUtil.fillRectColored(g, x, y + 1, 1, height - 1, 13678591);
        GfxUtil.fillRectColored(g, x + 4, y, 2, height, 0);
        GfxUtil.fillRectColored(g, x + 5, y + 1, 1, height - 2, 13678591);
        if (listPage > 0) {
            // Same thumb formula driven by listPage over lastListPage, so lastListPage must be positive
            // whenever listPage is.
            coord = y + (height - 11) * 100 * listPage / lastListPage / 100;
        } else {
            coord = y;
        }
        GfxUtil.drawImageClipped(g, uiImages[29], x + 2, coord, 20);
    }

    synchronized void drawDialog(Graphics g, String title) {
        boxX = 6;
        baseY = 25;
        // Other drawing reads these box statics, so drawDialog must run before it. boxHeight is
        // screenHeight - 45, while the filled panel below is one pixel taller.
        boxWidth = screenWidth - 12;
        boxHeight = screenHeight - 22 - 15 - 8;
        GfxUtil.setFullClip(g);
        GfxUtil.resetBounds();
        GfxUtil.drawShapes(g, 0, 0, menuFrameShapes);
        GfxUtil.drawOutlinedText(g, title, centerX, 5, 17, (byte) 1, 11927637, 16776960);
        // Title ornaments appear only when the title plus 20 pixels fits the screen width; coord
        // holds the title width here.
        if ((coord = Font.getDefaultFont().stringWidth(title)) + 20 < screenWidth) {
            GfxUtil.drawImageClipped(g, uiImages[28], centerX - coord / 2 - 2, 8, 24);
            GfxUtil.drawImageClipped(g, uiImages[28], centerX + coord / 2 + 2, 8, 20);
        }
        GfxUtil.setClipRect(g, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7);
        GfxUtil.fillRectColored(g, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7, 7208959);
        GfxUtil.drawImageClipped(g, uiImages[39], boxX + screenWidth / 10, baseY + screenHeight / 10, 20);
        GfxUtil.drawImageClipped(g, uiImages[39], boxX + boxWidth - screenWidth / 10,
                baseY + boxHeight - screenHeight / 10, 40);
        GfxUtil.setFullClip(g);
    }

    // Korean final-consonant check on the last character of the text
    public static boolean hasFinalConsonant(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return false;
        }
        char last = trimmed.charAt(trimmed.length() - 1);
        // Hangul syllables start at 44032 and come in runs of 28, so the remainder is the
        // final-consonant index and 0 means none. For example, 44033 gives 1 and returns true.
        // Java's % keeps the sign of the dividend, so digits and the Latin letters below give a
        // negative remainder and reach the checks further down.
        int finalIndex = (last - 44032) % 28;
        if (finalIndex > 0) {
            return true;
        }
        if (finalIndex == 0) {
            return false;
        }
        // Digits 0, 1, 3, 6, 7 and 8 count as ending in a final consonant; the other digits do
        // not.
        if (last >= '0' && last <= '9') {
            switch (last - '0') {
                case 0:
                case 1:
                case 3:
                case 6:
                case 7:
                case 8:
                    return true;
                default:
                    return false;
            }
        }
        // Of Latin letters only lowercase l, m, n and r count; any other character returns false.
        switch (last) {
            case 'l':
            case 'm':
            case 'n':
            case 'r':
                return true;
            default:
                return false;
        }
    }

    // picks the suffix for the given form by whether the word ends in a final consonant
    public static String appendParticle(String text, int form) {
        // Null or empty text gives an empty result. Text of only spaces passes these checks and is
        // trimmed to empty below.
        if (text == null) {
            return "";
        }
        if (text.length() == 0) {
            return "";
        }
        String trimmed = text.trim();
        boolean hasFinal = hasFinalConsonant(trimmed);
        switch (form) {
            case 0:
                if (hasFinal) {
                    return new StringBuffer().append(trimmed).append("").toString();
                }
                return new StringBuffer().append(trimmed).append("").toString();
            case 1:
                if (hasFinal) {
                    return new StringBuffer().append(trimmed).append("").toString();
                }
                return new StringBuffer().append(trimmed).append("").toString();
            case 2:
                if (hasFinal) {
                    return new StringBuffer().append(trimmed).append("").toString();
                }
                return new StringBuffer().append(trimmed).append("").toString();
            default:
                // Unknown forms return the trimmed text with nothing added.
                return trimmed;
        }
    }

    /**
     * Returns the session fields to their starting values; the image arrays set to null here are
     * dropped before System.gc is requested.
     */
    void reset() {
        initialized = false;
        newEgg = 1;
        careTotals = new int[9];
        noticeState = -1;
        ageDays = 1;
        digestedFood = 0;
        dirt = 0;
        happiness = 0;
        fullness = 0;
        growthPoints = 0;
        ageMinutes = 0;
        messageText = null;
        descLines = null;
        messageType = 0;
        nameText2 = null;
        titleText = null;
        bodyText = null;
        footerText = null;
        inputMode = 'N';
        inputCount = 0;
        inputIndex = 0;
        inputType = 0;
        labelArray = null;
        labelsA = null;
        choiceArray = null;
        choiceValues = null;
        charBuffer2 = null;
        itemCounts = null;
        itemNames = null;
        itemLabels = null;
        itemDescriptions = null;
        itemValues = null;
        itemChars = null;
        itemStates = null;
        helpTexts = null;
        itemCosts = null;
        itemLevels = null;
        itemIcons = null;
        itemKeys = null;
        itemGlyphs = null;
        buttonTexts = null;
        itemOrder = null;
        itemFlags = null;
        itemLabels2 = null;
        itemTexts = null;
        itemBuffer = null;
        confirmMode = 'N';
        statusText2 = null;
        frameTick = 0;
        periodCounts = new int[7];
        sampleCount = 0;
        periodScore = 0;
        tipText = null;
        helpText = null;
        helpIndex = 0;
        helpCount = 0;
        helpValue = 0;
        eventValue = 0;
        eventCount = 0;
        eventIndex = 0;
        eventFlag = 0;
        eventTimer = 0;
        eventLevel = 0;
        droppingCount = 0;
        actionType = 0;
        // The new egg starts healthy: a dead (2, 3), grown-up (4), sick or spoiled condition ends here.
        condition = 0;
        actionState = 0;
        feelType = 0;
        effectId = 0;
        effectValue = 0;
        effectFlag = 0;
        dayPhase = 0;
        animFrame = 0;
        animCount = 0;
        dirtLevel = 0;
        bodyIndex = 0;
        recordValue = 0;
        frameIndices = null;
        recordNames = null;
        recordChars = null;
        recordFlag = 0;
        faceByte = 0;
        recordScores = null;
        recordLabels = null;
        recordBuffer = null;
        recordShort = 0;
        saveData = null;
        collectionForm = 0;
        counter2 = 0;
        saveText = null;
        loginStage = 0;
        foodImages = null;
        foodIcons = null;

        // codeDigits is zeroed in place rather than released, so it must already exist when reset
        // runs.
        for (int i = 0; i < codeDigits.length; i++)
            codeDigits[i] = 0;

        saveManager.saveSecondRecord();
        System.gc();
    }

    void saveState() {
        saveManager.saveSomeRecords();
    }

    void drawWrappedPage(Graphics g, int x, int y, int width, int height, int color) {
        int size = GfxUtil.wrappedLines.size();
        // height must be at least one line high, otherwise linesPerPage is 0 and the divisions
        // below fail.
        int linesPerPage = height / GfxUtil.fontHeight;
        // lastListPage ends up as the last page index. 10 lines at 5 per page give 2, then 1 after
        // the exact-fit correction below, and 11 lines give 2. With no lines it becomes -1.
        lastListPage = (byte) (size / linesPerPage);
        int first = listPage * linesPerPage;
        int end = first + linesPerPage > size ? size : first + linesPerPage;
        if (size % linesPerPage == 0) {
            lastListPage--;
        }
        for (int line = first; line < end; line++) {
            // Rows are spaced lineHeight + 1 apart, while the page count uses lineHeight alone.
            GfxUtil.drawText(g, (String) GfxUtil.wrappedLines.elementAt(line), x,
                    y + (GfxUtil.fontHeight + 1) * (line % linesPerPage), 20, color);
        }
    }

    // splits text into lines no wider than maxWidth; '|' forces a line break
    static int wrapText(String text, int maxWidth) {
        GfxUtil.wrappedLines.removeAllElements();
        int start = 0;
        // Starts at end = 2, so text shorter than two characters adds no lines and the method
        // returns 0. Breaking is per character, so a long word is split wherever it stops fitting.
        for (int end = 2; end <= text.length(); end++) {
            String part = text.substring(start, end);
            if (Font.getDefaultFont().stringWidth(part) > maxWidth) {
                GfxUtil.wrappedLines.addElement(text.substring(start, end - 1));
                // Steps back so the character that overflowed begins the next line; a space at the
                // break is dropped instead of starting that line.
                end--;
                start = end;
                if (text.charAt(end) == ' ') {
                    start++;
                }
            } else if (end == text.length()) {
                GfxUtil.wrappedLines.addElement(text.substring(start));
            }
            if (end != text.length() && text.charAt(end) == '|') {
                // Two '|' in a row give an empty line. The '|' itself is never output because
                // start moves past it.
                if (start == end) {
                    GfxUtil.wrappedLines.addElement("");
                } else {
                    GfxUtil.wrappedLines.addElement(text.substring(start, end));
                }
                start = end + 1;
            }
        }
        return GfxUtil.wrappedLines.size();
    }

    void saveNameEntry() {
        collectionForm = bodyIndex;
        saveData = saveManager.loadBuffer();
        // Each slot takes 12 bytes starting at (collectionForm - 5) * 12: byte 0 holds the slot number
        // and the next 8 the name. With bodyIndex 7 the slot starts at 24 and the name fills 25 to
        // 32. bodyIndex must be at least 5, and the last 3 bytes of the slot keep what was read.
        saveData[(collectionForm - 5) * 12] = collectionForm;
        System.arraycopy(NumberUtil.stringToBytes(petName, 8), 0, saveData, (collectionForm - 5) * 12 + 1, 8);
        saveManager.saveBuffer();
    }

    static void drawCornerIcons(Graphics g) {
        drawRightCornerIcon(g);
        drawLeftCornerIcon(g);
    }

    static void drawRightCornerIcon(Graphics g) {
        GfxUtil.drawImageClipped(g, uiImages[5], screenWidth - 6, screenHeight - 4, 40);
    }

    void drawHelpScreen(Graphics g) {
        if (!initialized) {
            drawDialog(g, "\u901a\u77e5");
            GfxUtil.wrapLines(textLoader.loadText("/txt/help_first"), boxWidth - 5);
            initialized = true;
            drawnPage = -1;
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
        }
        // The -1 set on the first pass makes the first page draw; after that the page is redrawn
        // only when textPage changes, over the cached background.
        if (drawnPage != textPage) {
            int x = boxX;
            int y = baseY;
            int width = boxWidth;
            int height = boxHeight;
            GfxUtil.setClipRect(g, x, y, width, height);
            GfxUtil.drawBackground(g);
            GfxUtil.setFullClip(g);
            GfxUtil.drawListPage(g, boxX + 2, baseY + 5,
                    boxWidth, boxHeight - 15, 28074);
            drawnPage = textPage;
        }
        if (lastTextPage > 0) {
            drawSlider(g, screenWidth - 11, 24, screenHeight - 43);
        }
        // The button blinks only while menuCursor is 0.
        drawLabelButton(g, centerX - 13, screenHeight - 18, 0, 0, (byte) 0, 2, buttonRaised, menuCursor == 0);
    }

    void drawHelpList(Graphics g) {
        byte animPeriod = 6;
        byte animThreshold = 3;
        switch (subState) {
            case 0:
                helpList.paint(g);
                break;

            case 1:
                GfxUtil.setFullClip(g);
                GfxUtil.resetBounds();
                if (!initialized) {
                    drawDialog(g, "\u6e38\u620f\u8bf4\u660e");
                    GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
                    initialized = true;
                    drawnPage = -1;
                }
                if (drawnPage != textPage) {
                    GfxUtil.drawBackground(g);
                    GfxUtil.drawListPage(g, 8, 30, screenWidth - 20, screenHeight - 20 - 27, 28074);
                    drawnPage = textPage;
                }
                GfxUtil.setFullClip(g);
                if (lastTextPage > 0) {
                    drawSlider(g, screenWidth - 11, 24, screenHeight - 43);
                }
                drawRightCornerIcon(g);
                break;

            case 2:
                if (!initialized) {
                    GfxUtil.fillRectColored(g, 0, 0, screenWidth, screenHeight, 16777215);
                    GfxUtil.drawImageClipped(g, helpImage, centerX, centerY, 3);
                    GfxUtil.drawImageClipped(g, uiImages[5], screenWidth - 6, screenHeight - 4, 40);
                    initialized = true;
                }
                int arrowY = centerY + helpImage.getHeight() / 2 + 5;
                // Page 0 hides the left arrow and page 2 the right arrow, so this screen has pages
                // 0 to 2. Each arrow is nudged 2 pixels outward during the first 3 of every 6
                // ticks, and the white rectangle clears its previous position first.
                if (textPage != 0) {
                    GfxUtil.fillRectColored(g, screenWidth - 30 - 10, arrowY, 10, 11, 16777215);
                    GfxUtil.drawImageClipped(g, uiImages[10], screenWidth - 30 - (animTick % animPeriod < animThreshold ? 2 : 0), arrowY, 24);
                }
                if (textPage != 2) {
                    GfxUtil.fillRectColored(g, screenWidth - 15, arrowY, 10, 11, 16777215);
                    GfxUtil.drawImageClipped(g, uiImages[11], screenWidth - 15 + (animTick % animPeriod < animThreshold ? 2 : 0), arrowY, 20);
                }
                break;
        }
    }

    static void drawDiaryScreen(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawHeaderBox(g, (byte) 0, (byte) 1, "\u80b2\u513f\u65e5\u8bb0");
            GfxUtil.wrapLines(textLoader.readLine("/txt/stringdata", 21), boxWidth - 10);
            // Set to the current page so the first frame does not draw the page a second time.
            drawnPage = textPage;
            initialized = true;
        } else if (drawnPage != textPage) {
            GfxUtil.setClipRect(g, boxX + 5, baseY + 5, boxWidth, boxHeight);
            drawHeaderBox(g, (byte) 0, (byte) 1, "\u80b2\u513f\u65e5\u8bb0");
            GfxUtil.setFullClip(g);
            drawnPage = textPage;
        }
        GfxUtil.drawListPage(g, boxX + 8, baseY + 5,
                boxWidth - 10, boxHeight - 20, 16777215);
        drawLabelButton(g, centerX - 13, baseY + boxHeight + 3, 0, 0, (byte) 0, 2, true, true);
        if (lastTextPage > 0) {
            drawSliderAlt(g, boxX + boxWidth, baseY, boxHeight);
        }
    }

    static void drawLeftCornerIcon(Graphics g) {
        GfxUtil.drawImageClipped(g, uiImages[4], 6, screenHeight - 4, 36);
    }

    static void nextPage() {
        // Recording the old page before moving makes the next draw repaint. When the clamp leaves
        // textPage unchanged, drawnPage equals it and nothing is repainted.
        drawnPage = textPage;
        if (++textPage > lastTextPage)
            textPage = lastTextPage;
    }

    static void previousPage() {
        drawnPage = textPage;
        if (--textPage < 0)
            textPage = 0;
    }

    static void drawArrow(Graphics g, int x, int y) {
        int c = nightMode ? 9596330 : 16758527;
        GfxUtil.fillRectColored(g, x, y, 1, 2, c);
        // The middle column sits one pixel lower, giving a three-pixel-wide V.
        GfxUtil.fillRectColored(g, x + 1, y + 1, 1, 2, c);
        GfxUtil.fillRectColored(g, x + 2, y, 1, 2, c);
    }

    // fills the area with a pattern; every other row is offset by half a cell
    static void drawGrid(Graphics g, int x, int y, int w, int h,
                         int cellW, int cellH, byte mode) {
        int rowIdx = 0;
        int sx = x;
        // cellW and cellH must be positive or the loops never end. A mode other than 0 or 1 walks
        // the grid without drawing.
        for (int sy = y; sy < y + h; sy += cellH) {
            for (; sx < x + w; sx += cellW) {
                switch (mode) {
                    default:
                        break;

                    case 0:
                        drawArrow(g, sx, sy);
                        break;

                    case 1:
                        GfxUtil.drawRectColored(g, sx, sy, 12, 12, 9615103);
                        GfxUtil.fillRectColored(g, sx + 1, sy + 1, 10, 10, 11983871);
                        break;
                }
            }

            rowIdx++;
            // Row 0 starts at x, row 1 at x + cellW / 2, row 2 at x again, and so on.
            if (rowIdx % 2 == 0)
                sx = x;
            else
                sx = x + cellW / 2;
        }
    }

    static void openHelp() {
        lastListPage = 0;
        listPage = 0;
        // Keeps the current state in prevGameState and its timer in savedStateTimer before switching to
        // state 55.
        prevGameState = gameState;
        initialized = false;
        buttonRaised = true;
        savedStateTimer = stateTimer;
        stateTimer = 1;
        gameState = 55;
        helpMode = 0;
    }

    static void openHelpFromPauseMenu() {
        lastListPage = 0;
        listPage = 0;
        // The popped value is pushed straight back, so once returnToPauseMenu has run the stack holds what
        // it held before this call.
        prevGameState = (byte) popInt();
        pushInt(prevGameState);
        // menuCursor goes in before gameState because returnToPauseMenu takes gameState out first.
        pushInt(menuCursor);
        pushInt(gameState);
        pushInt(prevGameState);
        initialized = false;
        buttonRaised = true;
        stateTimer = 1;
        gameState = 55;
        helpMode = 1;
    }

    /**
     * Reads back what openHelpFromPauseMenu pushed: prevGameState first, then gameState, then menuCursor, the
     * reverse of the push order. Changing the order in either method without the other restores
     * the wrong fields.
     */
    static void returnToPauseMenu() {
        prevGameState = (byte) popInt();
        initialized = false;
        stateTimer = 1;
        gameState = (byte) popInt();
        menuCursor = popInt();
    }

    void openPauseMenu() {
        // The current state is pushed for a later return. The running timer moves to savedStateTimer, and
        // the state becomes 56 with timer 100.
        pushInt(gameState);
        prevGameState = gameState;
        initialized = false;
        savedStateTimer = stateTimer;
        stateTimer = 100;
        gameState = 56;
        menuCursor = 0;
    }

    String indexArray(String arr[], int rowIdx, int colIdx,
                      int rowLen) {
        // Row-major lookup: row 2, column 1 with rowLen 3 reads index 7.
        return arr[rowIdx * rowLen + colIdx];
    }

   boolean rafflesia;
   static int topY;
   static int slideRange;
   static boolean cloudIds;
   static ChoiceGroup optionGroup;
   private int bufferLimit;
   private long maxTicks;
   private static long tickCount;
   private static MIDlet midlet;
   private byte formatTag = 2;
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   private int digestA;
   private int digestB;
   private int digestC;
   private int digestD;
   private long byteCount;
   private int bufferedCount;
   private byte[] blockBuffer;
   private int[] wordBuffer;
   private static long checksumA = 3172580L;
   private static int checksumB = 3172254;

   void changeScreen(byte newState) {
      this.soundPlayer.stop();
      textPage = 0;
      cloudIds = true;
      // The old state is kept in prevGameState so releaseResources frees what the previous screen
      // loaded. gameState must be updated before chooseEmotion.
      prevGameState = gameState;
      gameState = newState;
      this.chooseEmotion();
      this.releaseResources(prevGameState);
      switch(gameState) {
      case 21:
         this.soundPlayer.stop();
         this.soundPlayer.play("/snd/bgm_play.mid", true);
      // Case 21 falls through, so every state saves the main record and restarts its timer at 150.
      default:
         saveManager.saveMainRecord();
         initialized = false;
         subState = 0;
         stateTimer = 150;
      }
   }

   byte nextSlot(byte request) {
      saveManager.loadConfigRecord();
      int noSlot = 0;
      int idleStep = 0;
      int wrapStart = 0;
      int searchLimit = 11;
      byte result;
      // animCount cycles 0 → 1 → 2 → 0. The first call returns a random value, the second marks a
      // flag slot, and the third returns 0.
      if (animCount == idleStep) {
         result = (byte)NumberUtil.randomInt(1, 4);
         animCount = (byte) 1;
      } else if (animCount == (byte) 1) {
         int slot;

         search: {
            // flags must hold at least 12 entries. Leaving through break search keeps the random
            // slot, which is already set.
            if (flags[slot = NumberUtil.randomInt(0, 11)] == 1) {
               // slot already taken: scan forward, wrapping around once, for a free one
               int candidate = slot;
               do {
                  if (candidate > searchLimit) {
                     break search;
                  }

                  if (++candidate > 11) {
                     candidate = wrapStart;
                     searchLimit = slot;
                  }
               } while (flags[candidate] != 0);

               slot = candidate;
            }
         }

         flags[slot] = 1;
         // Slot 0..11 maps to a result of 5..16.
         result = (byte)(slot + 5);
         animCount = (byte) 2;
      } else {
         animCount = (byte) wrapStart;
         result = (byte) noSlot;
      }

      return result;
   }

   void drawGoodbye(Graphics graphics) {
      switch(subState) {
      case 12:
         // The first frame draws the scene and caches it into the buffer's image; later frames
         // only redraw the cache.
         if (!initialized) {
            setPosition(centerX, baseY3 + 30);
            this.drawOutdoorScene(graphics);
            GfxUtil.cacheBackground(this.bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            initialized = true;
         } else {
            GfxUtil.drawBackground(graphics);
         }

         syncViewport();
         drawCharacter(graphics, (byte)3, posX, posY);
         // The text advances every 10 timer ticks through lines 7 to 10, and the composed message
         // shows below 11.
         if (stateTimer > 40) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 7), 0, 0, 100, 0, 0, 0);
         } else if (stateTimer > 30) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 8), 0, 0, 100, 0, 0, 0);
         } else if (stateTimer > 20) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 9), 0, 0, 100, 0, 0, 0);
         } else if (stateTimer > 10) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 10), 0, 0, 100, 0, 0, 0);
         } else {
            this.drawTextBox(graphics, (new StringBuffer()).append(this.appendParticle(petName, 0)).append(" ").append(this.appendParticle(ownerName, 2)).append(" 我爱你!").toString(), 0, 0, 100, 0, 0, 0);
         }
         break;
      case 13:
         if (!initialized) {
            GfxUtil.setFullClip(graphics);
            GfxUtil.fillRectColored(graphics, 0, 0, screenWidth, screenHeight, nightMode ? 4812287 : 55551);
            if (!nightMode) {
               GfxUtil.drawImageClipped(graphics, uiImages[39], screenWidth / 8, screenHeight / 8, 20);
               GfxUtil.drawImageClipped(graphics, uiImages[39], screenWidth - screenWidth / 8, screenHeight - screenHeight / 8, 40);
            } else {
               BobScene.drawStars(graphics, 85, 13);
               BobScene.drawStars(graphics, 15, 20);
               BobScene.drawStars(graphics, 60, baseY3 - 30);
            }

            GfxUtil.cacheBackground(this.bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            initialized = true;
            this.dialogText = (new StringBuffer()).append(textLoader.readLine("/txt/feel_character", bodyIndex - 5)).append("的").append(this.appendParticle(petName, 0)).append(" 要对 ").append(" 您说: ").append(textLoader.readLine("/txt/stringdata", 11)).append(textLoader.readLine("/txt/stringdata", 12)).toString();
            // slideRange holds the wrapped line count for the dialog width of screenWidth - 20.
            slideRange = GfxUtil.countLines(this.dialogText, screenWidth - 20);
         } else {
            GfxUtil.drawBackground(graphics);
         }

         GfxUtil.drawWrappedText(graphics, this.dialogText, 10, arrowOffset, screenWidth - 20, nightMode ? 16777215 : 28074);
         break;
      case 14:
         if (!initialized) {
            this.imageLoader.loadImages((byte)8);
            initialized = true;
         }

         // Timer values 24 to 22 show the three button frames, 21 shows the background, and 20
         // loads the title image afresh. A failed load passes null to the draw call.
         if (stateTimer == 24) {
            GfxUtil.drawBackground(graphics);
            GfxUtil.drawImageClipped(graphics, changeImages[0], centerX, centerY, 3);
         } else if (stateTimer == 23) {
            GfxUtil.drawBackground(graphics);
            GfxUtil.drawImageClipped(graphics, changeImages[1], centerX, centerY, 3);
         } else if (stateTimer == 22) {
            GfxUtil.drawBackground(graphics);
            GfxUtil.drawImageClipped(graphics, changeImages[2], centerX, centerY, 3);
         } else if (stateTimer == 21) {
            GfxUtil.drawBackground(graphics);
         } else if (stateTimer == 20) {
            Image image = null;

            try {
               image = Image.createImage("/img/title/title_10.png");
            } catch (Exception e) {
               e.printStackTrace();
            }

            GfxUtil.drawImageClipped(graphics, image, centerX, centerY, 3);
         }
      default:
      }
   }

   void checkLoginCode() {
      if (gameState == 10) {
         String expected = (new StringBuffer()).append("20").append(this.formatDate()).toString();
         textBuffer.setLength(0);
         // codeDigits[1..8] are appended as decimal ints, so a value above 9 adds more than one
         // character. codeDigits[0] is not used.
         String entered = textBuffer.append(codeDigits[1]).append(codeDigits[2]).append(codeDigits[3]).append(codeDigits[4]).append(codeDigits[5]).append(codeDigits[6]).append(codeDigits[7]).append(codeDigits[8]).toString();
         if (expected.equals(entered)) {
            this.loginStage = (byte) 3;
            initialized = false;
         }
      } else if (gameState == 2) {
         String createCode = "119";
         String sizeCode = "114";
         textBuffer.setLength(0);
         // Only codeDigits[1..3] are compared against the two fixed codes. Any other entry leaves
         // loginStage unchanged.
         String entered = textBuffer.append(codeDigits[1]).append(codeDigits[2]).append(codeDigits[3]).toString();
         if (createCode.equals(entered)) {
            this.loginStage = (byte) 2;
            this.resetGame();
            saveManager.createStore();
            this.startup();
         } else if (sizeCode.equals(entered)) {
            this.loginStage = (byte) 1;
            saveSize = saveManager.getFreeSize();
            this.resetGame();
         }
      }

   }

   void paintAuthorized(Graphics graphics) {
      if (this.loginStage == 3) {
         GfxUtil.drawImageClipped(graphics, uiImages[26], centerX - 40, baseY3 + 35, 40);
      }

   }

   void drawStorageNotice(Graphics graphics) {
      // initialized is not set here, so the splash is redrawn on every frame.
      if (!initialized) {
         GfxUtil.setFullClip(graphics);
         GfxUtil.resetBounds();
         this.drawPanel(graphics, 0, 0, screenWidth, screenHeight, (byte)0);
         GfxUtil.drawWrappedText(graphics, textLoader.readLine("/txt/stringdata", 20), 10, 10, screenWidth - 20, 18858);
      }

   }

   public void resetChoices() {
      optionGroup = null;
      paused = false;
   }

   public void showNotify() {
      // Only a pause (102) is undone: a show that no hide came before, such as the first one,
      // arriving after the game has moved on, must not send it back to the spent logo state 0.
      if (gameState == 102) {
         gameState = Feel.state;
      }
      // Feel.state is cleared so a later show does not restore a stale state.
      Feel.state = (byte) 0;
      if (Feel.displayReady) {
         GfxUtil.setFullClip(this.bufferG);
         GfxUtil.resetBounds();
      }

      this.rafflesia = true;
   }

   public void hideNotify() {
      // When activation is exactly 1, the first hide only raises it to 2 and keeps gameState. Any
      // other hide saves the state to Feel.state and switches to 102; showNotify restores it.
      if (activation == 1) {
         ++activation;
      } else {
         Feel.state = gameState;
         gameState = 102;
      }

   }

   /**
    * Only the two known Graphics map to an image; any other gives null.
    */
   public Image bufferFor(Graphics graphics) {
      Image image;
      if (graphics == this.bufferG) {
         image = frontImage;
      } else if (graphics == this.backBuffer) {
         image = backImage;
      } else {
         image = null;
      }

      return image;
   }

   private void initRc4(byte[] key) {
      for(int index = 0; index < 256; ++index) {
         this.rc4State[index] = (byte)index;
      }

      int swapIndex = 0;

      for(int index = 0; index < 256; ++index) {
         // + binds tighter than &, so the whole sum is reduced mod 256, which also turns the
         // signed state bytes into a valid index. An empty key makes % throw ArithmeticException.
         swapIndex = swapIndex + this.rc4State[index] + key[index % key.length] & 255;
         byte temp = this.rc4State[index];
         this.rc4State[index] = this.rc4State[swapIndex];
         this.rc4State[swapIndex] = temp;
      }

      this.rc4I = 0;
      this.rc4J = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int remaining = bytes.length;

         while(remaining > 0) {
            --remaining;
            // Bytes are consumed from last to first, and int overflow wraps. getBytes uses the
            // platform default encoding, so the hash depends on it.
            hash = hash * 147 ^ bytes[remaining];
         }
      } catch (Exception e) {
         ;
      }

      return hash;
   }

   public static long nowMillis() {
      // nowMillis, openResource and currentDisplayable all return 0 or null until run has finished
      // and raised activation.
      return activation >= 1 ? System.currentTimeMillis() : 0L;
   }

   public static InputStream openResource(Class owner, String path) {
      return activation >= 1 ? (owner != null ? owner.getResourceAsStream(path) : "".getClass().getResourceAsStream((!path.startsWith("/") ? "/" : "") + path)) : null;
   }

   // Undoes the per-character shift and xor applied to the embedded key strings
   private String unscrambleText(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int mask = 0;

      for(int index = 0; index < chars.length; ++index) {
         char current = chars[index];
         // The subtraction happens before the xor, and the mask is the character position.
         chars[index] = (char)(current - 1 ^ mask++);
      }

      return new String(chars);
   }

   /**
    * The RC4 position carries over between calls through rc4I and rc4J. Encryption and decryption
    * are the same operation.
    */
   private void rc4Crypt(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
      int i = this.rc4I;
      int j = this.rc4J;

      for(int index = 0; index < length; ++index) {
         i = i + 1 & 255;
         j = j + this.rc4State[i] & 255;
         byte temp = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = temp;
         byte stateI = this.rc4State[i];
         byte stateJ = this.rc4State[j];
         // Bytes are signed, so the sum is masked to 0..255 before indexing.
         byte keyByte = this.rc4State[stateI + stateJ & 255];
         target[targetOffset + index] = (byte)(source[sourceOffset + index] ^ keyByte);
      }

      this.rc4I = i;
      this.rc4J = j;
   }

   private final void resetSha1() {
      this.digestA = 1732584193;
      this.digestB = -271733879;
      this.digestC = -1732584194;
      this.digestD = 271733878;
      this.digestE = 0;
      this.byteCount = 0L;
      this.bufferedCount = 0;
      this.digestE = -1009589776;
      this.blockBuffer = new byte[64];
      this.wordBuffer = new int[80];
   }

   private static void writeInt(byte[] target, int offset, int value) {
      target[offset] = (byte)(value >>> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   private void processBlock(byte[] block, int offset) {
      int[] words = this.wordBuffer;

      int round;
      for(round = 0; round < 16; ++round) {
         words[round] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         offset += 4;
      }

      for(round = 16; round < 80; ++round) {
         int mixed = words[round - 3] ^ words[round - 8] ^ words[round - 14] ^ words[round - 16];
         words[round] = mixed << 1 | mixed >>> 31;
      }

      int a = this.digestA;
      int b = this.digestB;
      int c = this.digestC;
      int d = this.digestD;
      int e = this.digestE;

      int temp;
      for(round = 0; round < 20; ++round) {
         temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 40; ++round) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 60; ++round) {
         temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 80; ++round) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.digestA += a;
      this.digestB += b;
      this.digestC += c;
      this.digestD += d;
      this.digestE += e;
      // byteCount counts bits, not bytes: each 64-byte block adds 512. finishDigest relies on this
      // when it adds count << 3.
      this.byteCount += 512L;
   }

   private final void finishDigest(byte[] out, int offset) {
      byte[] buffer = this.blockBuffer;
      if (buffer != null) {
         int count = this.bufferedCount;
         long bitLength = this.byteCount + (long)(count << 3);
         buffer[count++] = -128;
         // Padding is the 0x80 marker, zeros, then the 64-bit bit length in bytes 56..63. If more
         // than 56 bytes are in use after the marker, an extra block is needed. Example: 60
         // buffered bytes become 61, are zero-filled to 64 and processed, then a fresh block holds
         // 56 zeros plus the length.
         if (count > 56) {
            while(count < 64) {
               buffer[count++] = 0;
            }

            this.processBlock(buffer, 0);
            count = 0;
         }

         while(count < 56) {
            buffer[count++] = 0;
         }

         writeInt(buffer, 56, (int)(bitLength >> 32));
         writeInt(buffer, 60, (int)bitLength);
         this.processBlock(buffer, 0);
         // Clearing the buffers makes a repeat call only rewrite the digest words. Calling
         // updateDigest again requires resetSha1 first.
         this.blockBuffer = null;
         this.wordBuffer = null;
      }

      writeInt(out, offset, this.digestA);
      writeInt(out, offset + 4, this.digestB);
      writeInt(out, offset + 8, this.digestC);
      writeInt(out, offset + 12, this.digestD);
      writeInt(out, offset + 16, this.digestE);
   }

   private final byte[] digestBytes() {
      byte[] digest = new byte[20];
      this.finishDigest(digest, 0);
      return digest;
   }

   private final void updateDigest(byte[] input, int offset, int length) {
      // A partial block is topped up first. If the input cannot fill it, control falls through to
      // the final copy, which just appends.
      if (this.bufferedCount > 0) {
         int space = 64 - this.bufferedCount;
         if (length >= space) {
            System.arraycopy(input, offset, this.blockBuffer, this.bufferedCount, space);
            this.processBlock(this.blockBuffer, 0);
            this.bufferedCount = 0;
            offset += space;
            length -= space;
         }
      }

      // Whole blocks are hashed straight from the input without copying into blockBuffer.
      while(length >= 64) {
         this.processBlock(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.blockBuffer, this.bufferedCount, length);
      this.bufferedCount += length;
   }

   public static Displayable currentDisplayable() {
      return Display.getDisplay(midlet).getCurrent() == null ? null : (activation < 1 ? null : Display.getDisplay(midlet).getCurrent());
   }

   private void incrementActivation() {
      ++activation;
   }

   private static int readInt(byte[] source, int offset) {
      return (source[offset] & 255) << 24 | (source[offset + 1] & 255) << 16 | (source[offset + 2] & 255) << 8 | source[offset + 3] & 255;
   }

   // Decrypts a tagged payload with an RC4 key derived by SHA-1, then checks its trailing SHA-1 tag
   private byte[] decryptPayload(byte[] key, byte[] payload) {
      // Payload layout: byte 0 must equal formatTag, bytes 1..7 are mixed into the key, and bytes
      // 8 onward are RC4 ciphertext. The decrypted form is a size int, a marker int, the body, and
      // a 20-byte SHA-1 tag. The minimum of 36 is 8 + 8 + 20 bytes.
      int length = payload.length;
      if (length >= 36 && payload[0] == this.formatTag) {
         this.resetSha1();
         this.updateDigest(payload, 1, 7);
         this.updateDigest(key, 0, key.length);
         // The RC4 key is the 20-byte SHA-1 of payload bytes 1..7 followed by the whole key.
         // resetSha1 must run first because finishDigest drops its buffers.
         this.initRc4(this.digestBytes());
         byte[] decrypted = new byte[length - 8];
         this.rc4Crypt(payload, 8, decrypted, 0, length - 8);
         this.resetSha1();
         // The tag covers the 8 plaintext header bytes and every decrypted byte before the tag.
         // For a 136-byte payload that is 8 + 108 bytes, with the tag at decrypted[108..127].
         this.updateDigest(payload, 0, 8);
         this.updateDigest(decrypted, 0, length - 28);
         byte[] digest = this.digestBytes();

         for(int index = 0; index < 20; ++index) {
            if (digest[index] != decrypted[length - 28 + index]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readInt(decrypted, 0);
         int marker = readInt(decrypted, 4);
         // The body is length - 36 bytes, e.g. 100 for a 136-byte payload. If the stored size is
         // smaller, the copy throws; if it is larger, the tail stays zero.
         byte[] result = new byte[size];
         if (marker == -1) {
            System.arraycopy(decrypted, 8, result, 0, length - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] loadKeyData() {
      try {
         byte[] key = new byte[16];
         // Each unscrambled string must give at least 8 bytes, or the copy throws and the method
         // returns null.
         System.arraycopy(this.unscrambleText("fc86>ha4").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.unscrambleText("ee;6>4?e").getBytes(), 0, key, 8, 8);
         return this.decryptPayload(key, data);
      } catch (Exception e) {
         return null;
      }
   }

   private void initResources() {
      try {
         data = this.loadKeyData();
         int offset = 0;

         for(int index = 0; index < encodedLines.length; ++index) {
            // Each entry is the decimal text of one big-endian int taken from the decrypted data,
            // 4 bytes per entry. If data is null, the exception below ends the MIDlet.
            encodedLines[index] = (new StringBuffer()).append("").append((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255).toString();
            offset += 4;
         }

         // The bytes from offset 80 onward are the logo image.
         this.logoImage = Image.createImage(data, 80, data.length - 80);
         data = null;
         if (this.logoImage == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         midlet.notifyDestroyed();
      }

   }

   private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
   }

   public void notifyFeelReady() throws Exception {
      ((Feel)midlet).reinitDisplay();
      ((Feel)midlet).resumeGame();
   }

   private void tick() {
   }

   public GameCanvas(MIDlet owner, int mode) {
      this.bufferLimit = 64;
      this.maxTicks = 2048L;
      tickCount = 0L;
      midlet = owner;
      // Resources are decoded before the canvas is shown; if that fails the MIDlet is destroyed.
      this.initResources();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   public void run() {
      // Ticks advance only while the canvas is shown, adding 64 per frame whatever the elapsed
      // time. 2048 / 64 = 32 shown frames are needed before activation rises and Feel is resumed.
      while(tickCount < this.maxTicks) {
         if (this.isShown()) {
            long start = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            int elapsed = (int)(System.currentTimeMillis() - start);
            // A frame faster than 64 ms sleeps for the remainder, so frames are paced at about 64
            // ms.
            if (elapsed < this.bufferLimit) {
               try {
                  Thread.sleep((long)(this.bufferLimit - elapsed));
               } catch (Exception e) {
                  ;
               }

               tickCount += (long)this.bufferLimit;
            } else {
               tickCount += (long)this.bufferLimit;
            }
         }
      }

      this.incrementActivation();

      try {
         this.notifyFeelReady();
      } catch (Exception e) {
         ;
      }

   }

   public void startThread() {
      (new Thread(this)).start();
   }

   public static boolean checkIntegrityA() {
      // True signals a mismatch. After run completes, tickCount is 2048 and is subtracted from the
      // hash.
      return checksumA != hashString(encodedLines[5]) - tickCount;
   }

   public static boolean checkIntegrityB() {
      return checksumB != hashString(encodedLines[12]) - tickCount;
   }

   public static boolean checkIntegrityC() {
      return checksumB != hashString(encodedLines[12]) - tickCount;
   }

	static int[] values;
	static int[] colors;
	static boolean keyPressed;
	static boolean keyReleased;
	static int lineHeight;
	static int boxY;
	private int position;
	private int remaining;
	private int round;
	private byte[] block;
	private int[] words;
	static byte direction;
	static Image[] numberImages;
	static byte muralIndex;

    // Written by ImageLoader.startGame for the arrival, by GameTimer and record 2.
    static int startX;
    static int keyStep;
    static byte stepValue;
    // The background region GfxUtil.cacheBackground copies and draws back.
    static Image cacheImage;
    // The five expression frames of the feel pack (ImageLoader case 0).
    static Image[] singImages;
    // Murals of record 9: rootId and the slots loadMurals reads (muralDates are their dates),
    // and the new entries saveMurals writes first (newMuralCount of them).
    static int rootId;
    static int[] rootIds;
    static String[] muralDates;
    static int[] muralIds;
    static String[] newMuralNames;
    static char[] newMuralMarks;
    static byte[][] newMuralPixels;
    static int newMuralCount;
}
