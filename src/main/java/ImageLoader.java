/*
 * Loads the game's bitmaps into static Image fields on GameCanvas. Some come from single PNG
 * resources and some from packed .dat files that each hold several images. For .dat sets,
 * loadImages reads the whole resource into fileData, then walks a header of 2-byte sizes while
 * cutting consecutive images out of that one array. startGame chains a fixed series of these
 * loads, refreshing the screen between them, and the small wrappers and release methods load or
 * null single groups. Each loadImages call ends by running the collector and incrementing
 * GameCanvas.animTick, and any Exception inside it is reported only by setting
 * GameCanvas.dialogCode to 50.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	/**
	 * Used only by startGame, for the game state change and the screen refreshes between loads.
	 */
	GameCanvas game;
	/**
	 * Every .dat case reuses this one field for its open resource, and loadImages clears it after
	 * the switch on the normal path.
	 */
	InputStream stream;
	/**
	 * Holds the exact-length copy of the current .dat resource while its images are decoded. Each
	 * case nulls it after parsing, and loadImages nulls it again after the switch.
	 */
	byte[] fileData;
	
	public ImageLoader(GameCanvas game) {
		this.game = game;
	}
	/**
	 * The load order is fixed, with a refreshScreen call between steps. The egg images (27) load
	 * only while newEgg is 1. Each load ends with gc, so the steps do not overlap in memory.
	 */
	void startGame() {
		// Example: with centerX 60, startX becomes 90. The next line flips the sign of direction
		// on every call, so two calls restore the original direction.
		GameCanvas.startX = GameCanvas.centerX + 30;
		GameCanvas.direction *= -1;
		// The state is set before any refresh, so every refreshScreen call during the loads below
		// runs under state 77.
		game.setGameState((byte)77);
		game.refreshScreen();
		loadImages((byte)0);
		game.refreshScreen();
		loadImages((byte)14);
		game.refreshScreen();
		if (GameCanvas.newEgg == 1) {
			// No refresh follows the egg load, so the next screen refresh comes only after the
			// main text images (type 23) are in place.
			loadImages((byte)27);
		}
		loadImages((byte)23);
		game.refreshScreen();
		loadImages((byte)10);
		// The refresh after the UI load runs with stateTimer at 11. The timer is then set to 10
		// before the number images load.
		GameCanvas.stateTimer = 11;
		game.refreshScreen();
		GameCanvas.stateTimer = 10;
		loadImages((byte)16);
		game.refreshScreen();
		System.gc();
		GfxUtil.resetBounds();
	}
	// Packed .dat files: a 2-byte entry count, then one 2-byte size per entry, then the image data in order.
	void loadImages(byte type) {
		try {
			// Shared by all cases. offset is where the next image's bytes begin, sizePos is where
			// that image's 2-byte size sits in the header, and count is the header's entry count
			// where a case uses it.
			int value;
			int length;
			int offset;
			int sizePos;
			int count;
			byte[] buffer;

			// Unlisted codes such as 2 to 5, 28 and 29 fall to default and load nothing. They
			// still reach the collector and the animTick increment at the end.
			switch (type) {
			case 0:
				// The arrays are allocated before the resource opens. If opening or parsing fails,
				// the feel arrays are left new and only partly filled.
				allocateImages();
				// The file follows bodyIndex: bodyIndex 0 opens feel1.dat and bodyIndex 2 opens
				// feel3.dat.
				stream = GameCanvas.openResource(this.getClass(), "/img/feel/feel" + (GameCanvas.bodyIndex + 1) + ".dat");
				// The whole resource is staged in a fixed 15000-byte buffer. A resource longer
				// than that runs past the array's end, and the exception ends the load with
				// dialogCode 50.
				buffer = new byte[15000];
				length = 0;

				// read returns one byte as 0..255, or -1 at end of stream, so the loop copies the
				// resource one call per byte until the end.
				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				// The exact-length copy lets the 15000-byte staging buffer be dropped and
				// collected before any image is decoded.
				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();

				// Image data starts after the 2-byte count and one 2-byte size per entry. With a
				// count of 37 the header takes 2 + 37 * 2 = 76 bytes, so the first image begins at
				// offset 76 and its size is read from bytes 2 and 3.
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;
				sizePos = 2;

				// Each step decodes one image at offset with the size found at sizePos, then adds
				// that size to offset and moves sizePos to the next header slot. The header count
				// only locates the data: the code always reads 37 entries here, or 39 when
				// animCount is 2.
				GameCanvas.refuseImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.refuseImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.laughImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.laughImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.eatImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.eatImages[1] = Image.createImage(fileData, offset,  NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.eatImages[2] = Image.createImage(fileData, offset,  NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData,sizePos,2);
				sizePos += 2;
				GameCanvas.eatImages[3] = Image.createImage(fileData, offset,  NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData,sizePos,2);
				sizePos += 2;
				GameCanvas.eatImages[4] = Image.createImage(fileData, offset,  NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData,sizePos,2);
				sizePos += 2;
				GameCanvas.eatImages[5] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				// These two entries are read only when animCount is 2. Otherwise the next entry is
				// read straight into dirtImages[0], so the feel file must match the animCount it
				// is loaded with.
				if (GameCanvas.animCount == 2) {
					GameCanvas.adultImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
					GameCanvas.adultImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				GameCanvas.dirtImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.dirtImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.dirtImages[2] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.dirtImages[3] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.dirtImages[4] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.dirtImages[5] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.neutralImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.neutralImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.annoyedImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.annoyedImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.standImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.standImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.sickImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.sickImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.singImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.singImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.singImages[2] = Image.createImage(fileData, offset,  NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.singImages[3] = Image.createImage(fileData, offset,  NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData,sizePos,2);
				sizePos += 2;
				GameCanvas.singImages[4] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.sadImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.sadImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.bodyImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.bodyImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.wakeImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.wakeImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.sleepImages[0] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
				sizePos += 2;
				GameCanvas.sleepImages[1] = Image.createImage(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));

				// With every slot filled, the raw file bytes are no longer needed by this case and
				// are dropped here.
				fileData = null;
				break;
			case 1:
				// The old food arrays are nulled and collected before new ones are allocated, so
				// the previous images can be freed before the next set is decoded.
				GameCanvas.foodIcons = null;
				GameCanvas.foodImages = null;
				System.gc();
				GameCanvas.foodIcons = new Image[7];
				GameCanvas.foodImages = new Image[7];
				// The food file follows animCount, not bodyIndex: animCount 1 opens food2.dat.
				stream = GameCanvas.openResource(this.getClass(), "/img/food/food" + (GameCanvas.animCount + 1) + ".dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < 7; ++i) {
					// Entries alternate between the two arrays. Entry 2i goes to foodIcons[i] and
					// entry 2i+1 to foodImages[i], so the file holds 14 entries.
					GameCanvas.foodIcons[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
					GameCanvas.foodImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 6:
				// The array length, not the header count, sets how many entries are read. Exactly
				// 9 images come from if_anger.dat, and any further entries in the file are
				// skipped.
				GameCanvas.angerImages = new Image[9];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_anger.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();

				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.angerImages.length; ++i) {
					GameCanvas.angerImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 7:
				// Same layout and parsing as the anger file, with a fixed three reads into
				// bathImages.
				GameCanvas.bathImages = new Image[3];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_bath.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.bathImages.length; ++i) {
					GameCanvas.bathImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 8:
				// The old change images are released and collected first. Then if_change_1.png to
				// if_change_3.png load into slots 0 to 2, each followed by a collection and a 100
				// ms pause.
				GameCanvas.changeImages = null;
				System.gc();
				GameCanvas.changeImages = new Image[3];

				for (int i = 0; i < GameCanvas.changeImages.length; ++i) {
					GameCanvas.changeImages[i] = loadImage("/img/change/if_change_" + (i + 1) + ".png");
					System.gc();
					GameCanvas.sleepMillis(100L);
				}
				break;
			case 9:
				GameCanvas.clearImages = new Image[5];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_clear.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.clearImages.length; ++i) {
					GameCanvas.clearImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 10:
				// Slots that the test below leaves out stay null. Slot 0 is filled later by case
				// 30.
				GameCanvas.uiImages = new Image[41];

				for (int i = 0; i < GameCanvas.uiImages.length; ++i) {
					// Eleven of the 41 indices are skipped, so 30 files load. File numbers are one
					// more than the slot and padded to two digits: slot 4 loads if_com_05.png and
					// slot 9 loads if_com_10.png.
					if (i != 0 && i != 22 && i != 23 && i != 24 && i != 37 && i != 38 && i != 40 && i != 31 && i != 17 && i != 18 && i != 19) {
						GameCanvas.uiImages[i] = loadImage("/img/menu/if_com/if_com_" + padNumber(i + 1) + ".png");
					}
				}
				break;
			case 11:
				GameCanvas.danceImages = new Image[9];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_dance.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.danceImages.length; ++i) {
					GameCanvas.danceImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				System.gc();
				break;
			case 12:
				// Cases 12, 14 and 17 each load a large and a small menu bitmap as plain PNGs. A
				// missing file leaves that field null instead of raising dialogCode 50, because
				// loadImage catches the IOException itself.
				GameCanvas.etcMenuLarge = loadImage("/img/menu/if_etcmenuL.png");
				GameCanvas.etcMenuSmall = loadImage("/img/menu/if_etcmenuS.png");
				break;
			case 13:
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_flower.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				// Here the array is sized from the header count, so every entry in if_flower.dat
				// is read. A count of 0 gives an empty array, offset 2 and no reads.
				count = NumberUtil.bytesToInt(fileData, 0, 2);
				GameCanvas.flowerImages = new Image[count];

				offset = 2 + count * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.flowerImages.length; ++i) {
					GameCanvas.flowerImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 14:
				GameCanvas.mainMenuLarge = loadImage("/img/menu/if_mainmenuL.png");
				GameCanvas.mainMenuSmall = loadImage("/img/menu/if_mainmenuS.png");
				break;
			case 15:
				GameCanvas.mazeImages = new Image[4];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_maze.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.mazeImages.length; ++i) {
					GameCanvas.mazeImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 16:
				GameCanvas.numberImages = new Image[12];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_num.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.numberImages.length; ++i) {
					GameCanvas.numberImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 17:
				GameCanvas.playMenuLarge = loadImage("/img/menu/if_playmenuL.png");
				GameCanvas.playMenuSmall = loadImage("/img/menu/if_playmenuS.png");
				break;
			case 18:
				GameCanvas.songImages = new Image[16];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_song.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.songImages.length; ++i) {
					GameCanvas.songImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				// This case and case 11 also collect right after dropping fileData, in addition to
				// the collection every call runs at the end.
				System.gc();
				break;
			case 19:
				GameCanvas.bobImages = new Image[4];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_bob.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.bobImages.length; ++i) {
					GameCanvas.bobImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 20:
				GameCanvas.cureImages = new Image[7];
				stream = GameCanvas.openResource(this.getClass(), "/img/menu/if_cure.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.cureImages.length; ++i) {
					GameCanvas.cureImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 21:
				stream = GameCanvas.openResource(this.getClass(), "/img/text/if_text_com.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				// As with the flower file, the array length comes from the header count, so the
				// number of text images follows the file.
				count = NumberUtil.bytesToInt(fileData, 0, 2);
				GameCanvas.comTextImages = new Image[count];

				offset = 2 + count * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.comTextImages.length; ++i) {
					GameCanvas.comTextImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 22:
				// The play, main and etc text cases use fixed lengths of 6, 8 and 5, each read
				// from the start of its file's data area.
				GameCanvas.playTextImages = new Image[6];
				stream = GameCanvas.openResource(this.getClass(), "/img/text/if_text_play.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.playTextImages.length; ++i) {
					GameCanvas.playTextImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 23:
				GameCanvas.mainTextImages = new Image[8];
				stream = GameCanvas.openResource(this.getClass(), "/img/text/if_text_main.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.mainTextImages.length; ++i) {
					GameCanvas.mainTextImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 24:
				GameCanvas.etcTextImages = new Image[5];
				stream = GameCanvas.openResource(this.getClass(), "/img/text/if_text_etc.dat");
				buffer = new byte[15000];
				length = 0;

				while ((value = stream.read()) != -1) {
					buffer[length] = (byte)value;
					length++;
				}

				fileData = new byte[length];
				System.arraycopy(buffer, 0, fileData, 0, length);
				buffer = null;
				System.gc();
				GameCanvas.sleepMillis(100L);
				stream.close();
				offset = 2 + NumberUtil.bytesToInt(fileData, 0, 2) * 2;

				sizePos = 2;

				for (int i = 0; i < GameCanvas.etcTextImages.length; ++i) {
					GameCanvas.etcTextImages[i] = createImageFromBytes(fileData, offset, NumberUtil.bytesToInt(fileData, sizePos, 2));
					offset += NumberUtil.bytesToInt(fileData, sizePos, 2);
					sizePos += 2;
				}

				fileData = null;
				break;
			case 25:
				// A single PNG with a 100 ms pause after it. A missing file leaves loadingLogo
				// null.
				GameCanvas.loadingLogo = loadImage("/img/logo/logo_l.png");
				GameCanvas.sleepMillis(100L);
				break;
			case 26:
				GameCanvas.titleImages = new Image[11];

				for (int i = 0; i < GameCanvas.titleImages.length; ++i) {
					// title_1.png to title_11.png go to slots 0 to 10, with a collection and a 100
					// ms pause after each file.
					GameCanvas.titleImages[i] = loadImage("/img/title/title_" + (i + 1) + ".png");
					System.gc();
					GameCanvas.sleepMillis(100L);
				}
				break;
			case 27:
				// Releasing the old egg array and collecting first lets the previous three images
				// be freed before the new ones load.
				GameCanvas.eggImages = null;
				System.gc();
				GameCanvas.eggImages = new Image[3];
				GameCanvas.eggImages[0] = loadImage("/img/egg/egg_1.png");
				GameCanvas.eggImages[1] = loadImage("/img/egg/egg_2.png");
				GameCanvas.eggImages[2] = loadImage("/img/egg/egg_3.png");
				System.gc();
				break;
			case 30:
				GameCanvas.collectionImages = null;
				GameCanvas.collectionImages = new Image[12];

				for (int i = 6; i < 18; ++i) {
					// File numbers run from c6 to c17, and each goes to slot i - 6. So c6.png is
					// collectionImages[0] and c17.png is collectionImages[11].
					GameCanvas.collectionImages[i - 6] = loadImage("/img/collection/c" + i + ".png");
				}

				// This needs uiImages to exist, so case 10 must run first. Otherwise a
				// NullPointerException ends the case with dialog code 50, after collectionImages is
				// already filled.
				GameCanvas.uiImages[0] = loadImage("/img/menu/if_com/if_com_01.png");
				break;
			case 31:
				// Dropping the old reference first means the previous help image is not kept
				// reachable through this field while the new one loads.
				GameCanvas.helpImage = null;
				GameCanvas.helpImage = loadImage("/img/help/help_ask.png");
				break;
			default:
				break;
			}

			// Both fields are cleared on the normal path for every case, including default. An
			// exception skips these lines and goes straight to the catch.
			stream = null;
			fileData = null;
		} catch (Exception e) {
			// The catch only records the failure. Arrays filled before the failing step keep their
			// images, and the remaining slots of that step stay null.
			GameCanvas.dialogCode = 50;
		}

		// Runs after success and failure alike, so every call ends with a collection.
		System.gc();
		// animTick grows by one per loadImages call, whatever the type or outcome. A startGame run
		// therefore adds 5, or 6 when newEgg is 1.
		GameCanvas.animTick++;
	}
	/**
	 * Same as loadImages with type 0: allocates new feel arrays and refills them from the file for
	 * the current bodyIndex.
	 */
	void loadFeelImages () {
		loadImages((byte)0);
	}
	void loadChangeImages() {
		loadImages((byte)8);
	}
	/**
	 * Nulls the three change images so they can be collected. loadChangeImages, which runs type 8,
	 * recreates them.
	 */
	void releaseChangeImages() {
		GameCanvas.changeImages = null;
		System.gc();
	}
	/**
	 * Left-pads to two digits: 5 gives "05", 12 gives "12", and 123 stays "123" because only
	 * strings shorter than two characters are padded.
	 */
	static String padNumber(int number) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(number);
		if (buffer.length() < 2) {
			buffer.insert(0, "0");
		}

		return buffer.toString();
	}
	/**
	 * Nulls each array that allocateImages creates. They stay null until type 0 runs again, so
	 * code that indexes them in between gets a NullPointerException.
	 */
	static void releaseImages() {
		GameCanvas.laughImages = null;
		GameCanvas.neutralImages = null;
		GameCanvas.sadImages = null;
		GameCanvas.refuseImages = null;
		GameCanvas.annoyedImages = null;
		GameCanvas.standImages = null;
		GameCanvas.adultImages = null;
		GameCanvas.bodyImages = null;
		GameCanvas.dirtImages = null;
		GameCanvas.sickImages = null;
		GameCanvas.eatImages = null;
		GameCanvas.sleepImages = null;
		GameCanvas.wakeImages = null;
		GameCanvas.singImages = null;
		System.gc();
	}
	/**
	 * The array sizes must equal the number of entries case 0 reads into each array. For example,
	 * eatImages is read at 0..5 and singImages at 0..4, and a shorter array throws partway
	 * through the feel file. releaseImages clears this same set.
	 */
	private static void allocateImages() {
		GameCanvas.laughImages = new Image[2];
		GameCanvas.neutralImages = new Image[2];
		GameCanvas.sadImages = new Image[2];
		GameCanvas.refuseImages = new Image[2];
		GameCanvas.annoyedImages = new Image[2];
		GameCanvas.standImages = new Image[2];
		GameCanvas.adultImages = new Image[2];
		GameCanvas.bodyImages = new Image[2];
		GameCanvas.dirtImages = new Image[6];
		GameCanvas.sickImages = new Image[2];
		GameCanvas.eatImages = new Image[6];
		GameCanvas.sleepImages = new Image[2];
		GameCanvas.wakeImages = new Image[2];
		GameCanvas.singImages = new Image[5];
		System.gc();
	}
	/**
	 * Same as loadImage, but a failed read returns null without printing anything.
	 */
	public Image loadImageQuiet(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (IOException e) {
		}

		return image;
	}
	/**
	 * On IOException the stack trace is printed and null is returned. Callers receive an empty
	 * slot rather than an exception, so loadImages' catch is not reached for a missing PNG.
	 */
	public Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}
	/**
	 * Decodes length bytes starting at offset. A range outside data, or bytes that are not a
	 * decodable image, make Image.createImage throw, which inside loadImages ends in dialogCode
	 * 50.
	 */
	public Image createImageFromBytes(byte[] data, int offset, int length) {
		return Image.createImage(data, offset, length);
	}
}
