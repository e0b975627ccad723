import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * All state here is static, so it is shared by every instance and is not reset when a new canvas
 * is created. The values persist until the class is unloaded. As a Runnable, the class must also
 * provide run().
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
     * gameState and baseSpeedCap start at the same value, but they are separate fields. Changing
     * one initial value does not change the other.
     */
    static byte gameState = 120;
    static byte baseSpeedCap = 120;
    /**
     * initState and blinkPhase both start at -1, which is outside the range of any non-negative
     * index or counter.
     */
    static byte initState = -1;
    static byte blinkPhase = -1;
    static String pendingText = null;
    /**
     * Nine digit slots, each 0 by default until written.
     */
    static int[] codeDigits = new int[9];
    static byte difficulty = 1;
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
     * itemX and curveTable both hold 100 entries, matching capacity. capacity is a separate
     * literal, so resizing either array means updating it too. Otherwise a loop bounded by
     * capacity could run past the end.
     */
    static short[] itemX = new short[100];
    static short[] curveTable = new short[100];
    /**
     * Must equal the length of itemX and curveTable.
     */
    static int capacity = 100;
    /**
     * Starts as a single space rather than an empty string, so its length is 1 before any code is
     * assigned.
     */
    static String saveCode = " ";
    /**
     * titleText2 and titleText start equal but are separate references. Reassigning one leaves the
     * other unchanged.
     */
    static String titleText2 = "\u6ce2\u5947";
    static String titleText = "\u6ce2\u5947";
    /**
     * footerText2 and footerTextAlt start equal and, like the title pair, can diverge once either
     * is reassigned.
     */
    static String footerText2 = "\u767d\u75f4";
    static String footerTextAlt = "\u767d\u75f4";
    static char keyLabelA = 'F';
    static char downKeyMark = 'F';
    /**
     * Null until an array is assigned, so any use before loading would throw a
     * NullPointerException.
     */
    static Image[] buttonImages;
    /**
     * Three slots that stay null until images are stored in them.
     */
    static Image[] cursorImages = new Image[3];
    /**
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
}
