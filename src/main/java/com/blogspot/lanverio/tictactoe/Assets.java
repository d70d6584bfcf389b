/*
 * Builds and keeps, in static fields, the textures, the regions cut from them, the bitmap fonts,
 * the frame sequences and the sounds that the rest of the game reads. loadAssets must run first,
 * with an activity that can open textures and supply a sound loader. It creates every object that
 * the other methods and fields depend on. Several regions and two texture files are chosen from
 * the default locale's language. disposeTextures calls reload on the textures loadAssets created,
 * and loadRotatingAd steps through five ad images using a private counter that persists between
 * calls. playSound plays a sound only while GameProgress.soundEnabled is true.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.Random;

/**
 * Every member is static, so all screens share one set of loaded objects and read them without an
 * instance. Fields stay null until loadAssets assigns them.
 */
public class Assets {
    static CellRect cellPieceX, cellSpriteAlt;

    static CellRect iconLarge, iconLargeAlt;

    public static Texture itemsTexture;
    static CellRect starSprite;
    static CellRect gemSprite, hatSprite;

    public static BitmapFont font, largeFont;

    static CellRect starIcon, starIconEmpty;

    static CellRect rubyIconEmpty;
    static CellRect boardTileA, boardTileB;
    static CellRect boardTileC, boardTileD;

    static CellRect tileRegionT, rubyIcon;
    /**
     * Holds 16 equal 128x128 cells that loadAssets fills row by row from a 4x4 block of
     * itemsTexture.
     */
    static CellRect[] tileRegions;

    static CellRect emptyCellSprite;
    static CellRect cursorSprite;
    static CellRect diamondMarker, diamondMarkerEmpty, diamondIcon;

    public static Texture backgroundTexture;
    /**
     * Holds 16 tiles of 256x256 covering a 1024x1024 area of backgroundTexture in row-major order,
     * so a tile's index is row*4+column.
     */
    public static CellRect[] backgroundTiles;

    static Texture buttonTexture;
    static CellRect titlePanel, titleBanner;

    static CellRect dialogButtonSmall, dialogButton, wideButton;

    static CellRect bluetoothButtonOne, bluetoothButtonTwo;

    static Texture bluetoothMenuTexture;

    static CellRect winPanel, drawPanel, xMarkPanel, gameOverPanel;
    static CellRect coinIcon, coinIconAlt;
    static CellRect playerOneSprite, playerTwoSprite;

    static Texture clickTexture;
    static Texture adTexture;
    static CellRect adRegion;
    public static Texture levelSelectTexture;
    public static CellRect levelOneButton;
    public static CellRect levelTwoButton;
    public static CellRect levelThreeButton;
    static CellRect smallIconA, fullscreenIcon;
    static CellRect levelButton, playButton;
    public static CellRect levelButtonLarge;
    static CellRect titleLogo, subtitleLogo;

    public static CellRect levelButtonWide;

    static CellRect boardPanel, boardSprite;
    public static CellRect levelFourButton;
    public static CellRect levelFiveButton;
    static Texture networkMenuTexture;
    static CellRect multiplayerButton;
    static CellRect startButton;
    static CellRect bannerWide;
    static CellRect networkButtonOne, networkButtonTwo, networkButtonThree;
    static CellRect networkButtonSpare, networkButtonFour, networkButtonFive, networkButtonSix, networkButtonSeven;

    static CellRect menuItemA, menuItemB, menuItemC;
    static CellRect arrowLeft;
    static CellRect doneButton;
    static CellRect menuButtonMedium;
    static CellRect menuButtonSmall, menuButtonLarge;
    static CellRect hintIcon, soundToggle, exitIcon, xIconSmall;
    static Texture snowTexture;
    /**
     * Holds nine 200x188 cells from snowTexture, laid out three per row in row-major order.
     */
    public static CellRect[] snowFlakes;
    static CellRect backArrow;
    static CellRect pauseButton;
    static Texture fontTexture;
    public static BitmapFont levelFont;
    static CellRect musicToggle, soundIcon, uiIconAlt;
    static Texture characterOneTexture;
    static Texture characterTwoTexture;

    static FrameSequence characterOneIdle;
    static FrameSequence characterOneWalk;
    static FrameSequence characterOneJump;
    static FrameSequence characterOneAttack;
    static FrameSequence characterOneDeath;
    static FrameSequence characterOneHurt;

    static FrameSequence characterTwoIdle;
    static FrameSequence characterTwoWalk;
    static FrameSequence characterTwoJump;
    static FrameSequence characterTwoAttack;
    static FrameSequence characterTwoDeath;
    static FrameSequence characterTwoHurt;

    static Texture uiTexture;
    static CellRect titleFrame;
    static FrameSequence owlFrames;
    static CellRect uiPlayButton, sideMenuPanel;
    static CellRect mainMenuPlay, mainMenuOptions, mainMenuScores, mainMenuExit;
    public static Sound beepSound, doubleBeepSound, selectSound;
    static Sound coinSound, pokeSound, nextLevelSound;

    /**
     * Holds the number, 0 to 4, of the ad image that loadRotatingAd loaded last. It equals
     * adCycle's value at the start of that call.
     */
    static int adIndex;
    /**
     * Selects the ad image for the next loadRotatingAd call. It is kept in the range 0 to 4
     * because loadRotatingAd decrements it and resets it to 4 after it drops below 0.
     */
    private static int adCycle;

    static {
        new Random();
        // Starting at 4 means the first loadRotatingAd call, made from loadAssets, loads the image
        // for case 4 and leaves adCycle at 3.
        adCycle = 4;
    }

    /**
     * Calls reload on all thirteen Texture fields. None of them is null-checked, so loadAssets
     * must have run first. The adTexture reloaded here is whichever image loadRotatingAd loaded
     * most recently.
     */
    public static void disposeTextures() {
        backgroundTexture.reload();
        itemsTexture.reload();
        clickTexture.reload();
        buttonTexture.reload();
        characterTwoTexture.reload();
        characterOneTexture.reload();
        uiTexture.reload();
        snowTexture.reload();
        networkMenuTexture.reload();
        bluetoothMenuTexture.reload();
        adTexture.reload();
        fontTexture.reload();
        levelSelectTexture.reload();
    }

    /**
     * Does nothing while GameProgress.soundEnabled is false. Otherwise it plays the given sound
     * at volume 1f.
     */
    public static void playSound(Sound sound) {
        if (GameProgress.soundEnabled) sound.play(1f);
    }

    /**
     * Creates every asset in a fixed order, because each region needs its texture to exist
     * already. The ad region can only be built after loadRotatingAd has set adTexture. The locale
     * language is read again at each branch, so every branch sees the same default locale unless
     * it changes while this runs.
     */
    public static void loadAssets(BaseGameActivity activity) {
        // The reassignment below must come before any region is cut from itemsTexture. Otherwise
        // those regions would refer to the first sheet and not the one kept in the field.
        itemsTexture = new Texture(activity, "items.png");
        if ("uk".equals(java.util.Locale.getDefault().getLanguage()) ||
                "de".equals(java.util.Locale.getDefault().getLanguage())) {
            itemsTexture = new Texture(activity, "itemsUA_G.png");
        }

        // This test uses a different pair of languages from the texture swap above. For "uk" both
        // tests pass, so the alternate sheet is used with the shifted coordinates. For "de" the
        // alternate sheet is used with the default coordinates. For "ru" the default sheet is used
        // with the shifted coordinates.
        if ("ru".equals(java.util.Locale.getDefault().getLanguage()) ||
                "uk".equals(java.util.Locale.getDefault().getLanguage())) {
            // In this branch several regions sit at other coordinates than in the else branch. For
            // example, multiplayerButton starts at (0,0) here and at (384,0) there, and menuItemA
            // moves from y 512 to y 576. Every size stays the same, so drawing code does not
            // depend on the locale.
            multiplayerButton = new CellRect(itemsTexture, 0, 0, 384, 128);
            startButton = new CellRect(itemsTexture, 256, 256, 384, 128);
            menuItemA = new CellRect(itemsTexture, 0, 576, 256, 64);
            menuItemB = new CellRect(itemsTexture, 0, 704, 256, 64);
            menuItemC = new CellRect(itemsTexture, 0, 832, 256, 64);
            menuButtonMedium = new CellRect(itemsTexture, 640, 704, 128, 64);
            playButton = new CellRect(itemsTexture, 256, 576, 256, 64);
            levelButton = new CellRect(itemsTexture, 768, 768, 256, 64);
            doneButton = new CellRect(itemsTexture, 640, 832, 128, 64);
            bannerWide = new CellRect(itemsTexture, 512, 640, 512, 64);
            titleBanner = new CellRect(itemsTexture, 256, 320, 512, 64);
        } else {
            multiplayerButton = new CellRect(itemsTexture, 384, 0, 384, 128);
            startButton = new CellRect(itemsTexture, 256, 384, 384, 128);
            menuItemA = new CellRect(itemsTexture, 0, 512, 256, 64);
            menuItemB = new CellRect(itemsTexture, 0, 640, 256, 64);
            menuItemC = new CellRect(itemsTexture, 0, 768, 256, 64);
            menuButtonMedium = new CellRect(itemsTexture, 512, 704, 128, 64);
            playButton = new CellRect(itemsTexture, 256, 512, 256, 64);
            levelButton = new CellRect(itemsTexture, 768, 704, 256, 64);
            doneButton = new CellRect(itemsTexture, 512, 832, 128, 64);
            bannerWide = new CellRect(itemsTexture, 512, 576, 512, 64);
            titleBanner = new CellRect(itemsTexture, 256, 256, 512, 64);
        }

        // pauseButton and every region cut below from itemsTexture use the same coordinates in
        // every locale.
        pauseButton = new CellRect(itemsTexture, 512, 768, 128, 64);

        new CellRect(itemsTexture, 768, 384, 128, 128);
        iconLarge = new CellRect(itemsTexture, 0, 896, 128, 128);
        iconLargeAlt = new CellRect(itemsTexture, 128, 896, 128, 128);
        starSprite = new CellRect(itemsTexture, 0, 128, 128, 128);
        CellRect snowFlakeA = new CellRect(itemsTexture, 256, 128, 128, 128);
        CellRect snowFlakeB = new CellRect(itemsTexture, 384, 128, 128, 128);
        cellPieceX = new CellRect(itemsTexture, 128, 256, 128, 128);
        cellSpriteAlt = new CellRect(itemsTexture, 0, 384, 128, 128);
        emptyCellSprite = new CellRect(itemsTexture, 128, 384, 128, 128);
        playerOneSprite = new CellRect(itemsTexture, 0, 256, 128, 128);
        playerTwoSprite = new CellRect(itemsTexture, 128, 128, 128, 128);
        // font and largeFont are built from the same glyph cells at (512, 896). They
        // differ only in the trailing 2f argument.
        font = new BitmapFont(itemsTexture, 512, 896, 16, 40, 64);
        largeFont = new BitmapFont(itemsTexture, 512, 896, 16, 40, 64, 2f);
        // titleFrame starts at the same point, (512,896), as the glyph cells the two fonts above
        // read, and it covers a 128x64 area of that block.
        titleFrame = new CellRect(itemsTexture, 512, 896, 128, 64);
        gemSprite = new CellRect(itemsTexture, 768, 0, 128, 128);
        hatSprite = new CellRect(itemsTexture, 896, 0, 128, 128);
        CellRect starBlack = new CellRect(itemsTexture, 768, 0, 64, 128);
        boardTileA = new CellRect(itemsTexture, 768, 128, 128, 128);
        boardTileB = new CellRect(itemsTexture, 896, 128, 128, 128);
        boardTileC = new CellRect(itemsTexture, 768, 256, 128, 128);
        boardTileD = new CellRect(itemsTexture, 896, 256, 128, 128);

        // The array holds exactly 16 slots, which matches the 4 row values (128, 256, 384, 512)
        // times the 4 column values (512, 640, 768, 896) visited by the loops. Index 5, for
        // example, is x 640 and y 256.
        tileRegions = new CellRect[16];

        int index = 0;
        // The loop bounds and the array size must change together, because a 17th write would
        // throw ArrayIndexOutOfBoundsException.
        for (int y = 128; y < 640; y += 128) {
            for (int x = 512; x < 1024; x += 128) {
                tileRegions[index++] = new CellRect(itemsTexture, x, y, 128, 128);
            }
        }

        backgroundTexture = new Texture(activity, "background.png"); //backgrounds are 1024 wide

        // index is reused from the loop above, so it must be reset to 0 before this loop fills its
        // own array. Tile 6, for example, is row 1 and column 2, which is x 512 and y 256.
        backgroundTiles = new CellRect[16];
        index = 0;
        for (int y = 0; y < 1024; y += 256)
            for (int x = 0; x < 1024; x += 256)
                backgroundTiles[index++] = new CellRect(backgroundTexture, x, y, 256, 256);

        bluetoothMenuTexture = new Texture(activity, "bluetoothMenu.png");

        // Unlike the itemsTexture branches, this test checks only "ru". Every other language, "uk"
        // included, takes the left column at x 0, and "ru" takes the column at x 384.
        if ("ru".equals(java.util.Locale.getDefault().getLanguage())) {
            bluetoothButtonOne = new CellRect(bluetoothMenuTexture, 384, 0, 384, 128);
            bluetoothButtonTwo = new CellRect(bluetoothMenuTexture, 384, 128, 384, 128);
            // networkButtonThree is assigned again below from networkMenuTexture, so that later
            // region is the one the field keeps once loadAssets returns.
            networkButtonThree = new CellRect(bluetoothMenuTexture, 384, 384, 384, 128);
        } else {
            bluetoothButtonOne = new CellRect(bluetoothMenuTexture, 0, 0, 384, 128);
            bluetoothButtonTwo = new CellRect(bluetoothMenuTexture, 0, 128, 384, 128);
            networkButtonThree = new CellRect(bluetoothMenuTexture, 0, 384, 384, 128);
        }

        networkMenuTexture = new Texture(activity, "networkMenu.png");
        // As above, only "ru" selects the column at x 384. All eight network regions are 384x128
        // and step down by 128 pixels.
        if ("ru".equals(java.util.Locale.getDefault().getLanguage())) {
            networkButtonOne = new CellRect(networkMenuTexture, 384, 0, 384, 128);
            networkButtonTwo = new CellRect(networkMenuTexture, 384, 128, 384, 128);
            networkButtonSpare = new CellRect(networkMenuTexture, 384, 256, 384, 128);
            networkButtonThree = new CellRect(networkMenuTexture, 384, 384, 384, 128);
            networkButtonFive = new CellRect(networkMenuTexture, 384, 512, 384, 128);
            networkButtonSix = new CellRect(networkMenuTexture, 384, 640, 384, 128);
            networkButtonSeven = new CellRect(networkMenuTexture, 384, 768, 384, 128);
            // networkButtonFour is the bottom cell at y 896, below networkButtonSeven at y 768.
            networkButtonFour = new CellRect(networkMenuTexture, 384, 896, 384, 128);
        } else {
            networkButtonOne = new CellRect(networkMenuTexture, 0, 0, 384, 128);
            networkButtonTwo = new CellRect(networkMenuTexture, 0, 128, 384, 128);
            networkButtonSpare = new CellRect(networkMenuTexture, 0, 256, 384, 128);
            networkButtonThree = new CellRect(networkMenuTexture, 0, 384, 384, 128);
            networkButtonFive = new CellRect(networkMenuTexture, 0, 512, 384, 128);
            networkButtonSix = new CellRect(networkMenuTexture, 0, 640, 384, 128);
            networkButtonSeven = new CellRect(networkMenuTexture, 0, 768, 384, 128);
            networkButtonFour = new CellRect(networkMenuTexture, 0, 896, 384, 128);
        }
        // The six owl cells share x 833 and step down by their own height of 119 pixels. They run
        // from y 0 to y 595, and the last ends at y 714.
        CellRect owl1 = new CellRect(networkMenuTexture, 833, 0, 119, 119);
        CellRect owl2 = new CellRect(networkMenuTexture, 833, 119, 119, 119);
        CellRect owl3 = new CellRect(networkMenuTexture, 833, 238, 119, 119);
        CellRect owl4 = new CellRect(networkMenuTexture, 833, 357, 119, 119);
        CellRect owl5 = new CellRect(networkMenuTexture, 833, 476, 119, 119);
        CellRect owl6 = new CellRect(networkMenuTexture, 833, 595, 119, 119);
        // The frames are passed in top-to-bottom order, which sets the order FrameSequence
        // receives them in. The 0.05f first argument is the same value given to the jump and hurt
        // sequences.
        owlFrames = new FrameSequence(0.05f, owl1, owl2, owl3, owl4, owl5, owl6);

        // Every region below is cut from button.png, so the texture must be created first.
        buttonTexture = new Texture(activity, "button.png");
        titlePanel = new CellRect(buttonTexture, 0, 0, 832, 320);
        dialogButtonSmall = new CellRect(buttonTexture, 0, 384, 768, 128);
        dialogButton = new CellRect(buttonTexture, 0, 512, 768, 128);
        // wideButton starts at the same point as dialogButton but is 896 pixels wide instead of
        // 768, so the two overlap over their first 768 pixels.
        wideButton = new CellRect(buttonTexture, 0, 512, 896, 128);
        xMarkPanel = new CellRect(buttonTexture, 256, 768, 256, 256);
        drawPanel = new CellRect(buttonTexture, 512, 768, 256, 256);
        winPanel = new CellRect(buttonTexture, 768, 768, 256, 256);
        gameOverPanel = new CellRect(buttonTexture, 0, 640, 768, 128);
        boardPanel = new CellRect(buttonTexture, 0, 768, 256, 256);
        hintIcon = new CellRect(buttonTexture, 128, 896, 128, 128);
        soundToggle = new CellRect(buttonTexture, 256, 896, 128, 128);
        exitIcon = new CellRect(buttonTexture, 384, 896, 128, 128);
        xIconSmall = new CellRect(buttonTexture, 512, 896, 128, 128);

        // Each character sheet is read in rows of 128 pixels. Row y 0 feeds idle, rows 128 and 256
        // feed walk, row 384 feeds jump, row 512 feeds attack, rows 640 and 768 feed death, and
        // row 896 feeds hurt.
        characterOneTexture = new Texture(activity, "character1.png");
        CellRect characterOneA = new CellRect(characterOneTexture, 0, 0, 128, 128);
        CellRect characterOneB = new CellRect(characterOneTexture, 0, 0, 128, 128);
        CellRect characterOneC = new CellRect(characterOneTexture, 128, 0, 128, 128);
        CellRect characterOneD = new CellRect(characterOneTexture, 256, 0, 128, 128);
        CellRect characterOneE = new CellRect(characterOneTexture, 384, 0, 128, 128);

        // characterOneA and characterOneB cut the same cell at (0,0). That cell therefore fills
        // the first two of the five entries, and the remaining three entries step right along the
        // row.
        characterOneIdle = new FrameSequence(0.5f, characterOneA, characterOneB, characterOneC, characterOneD, characterOneE);

        CellRect characterOneWA = new CellRect(characterOneTexture, 0, 128, 128, 128);
        CellRect characterOneWB = new CellRect(characterOneTexture, 128, 128, 128, 128);
        CellRect characterOneWC = new CellRect(characterOneTexture, 256, 128, 128, 128);

        CellRect characterOneWD = new CellRect(characterOneTexture, 512, 128, 128, 128);
        CellRect characterOneWE = new CellRect(characterOneTexture, 640, 128, 128, 128);
        CellRect characterOneWF = new CellRect(characterOneTexture, 768, 128, 128, 128);
        CellRect characterOneWG = new CellRect(characterOneTexture, 896, 128, 128, 128);

        CellRect characterOneWH = new CellRect(characterOneTexture, 0, 256, 128, 128);
        CellRect characterOneWI = new CellRect(characterOneTexture, 128, 256, 128, 128);
        CellRect characterOneWJ = new CellRect(characterOneTexture, 256, 256, 128, 128);
        CellRect characterOneWK = new CellRect(characterOneTexture, 384, 256, 128, 128);
        CellRect characterOneWL = new CellRect(characterOneTexture, 512, 256, 128, 128);

        // The twelve walk entries take cells x 0, 128 and 256, then x 512 to 896 from row 128,
        // then x 0 to 512 from row 256, in that order.
        characterOneWalk = new FrameSequence(0.1f, characterOneWA, characterOneWB, characterOneWC,
                characterOneWD, characterOneWE, characterOneWF, characterOneWG,
                characterOneWH, characterOneWI, characterOneWJ, characterOneWK, characterOneWL);

        CellRect characterOneJA = new CellRect(characterOneTexture, 0, 384, 128, 128);
        CellRect characterOneJB = new CellRect(characterOneTexture, 128, 384, 128, 128);
        CellRect characterOneJC = new CellRect(characterOneTexture, 256, 384, 128, 128);
        CellRect characterOneJD = new CellRect(characterOneTexture, 384, 384, 128, 128);
        CellRect characterOneJE = new CellRect(characterOneTexture, 512, 384, 128, 128);
        CellRect characterOneJF = new CellRect(characterOneTexture, 640, 384, 128, 128);
        CellRect characterOneJG = new CellRect(characterOneTexture, 768, 384, 128, 128);

        characterOneJump = new FrameSequence(0.05f, characterOneJA, characterOneJB, characterOneJC,
                characterOneJD, characterOneJE, characterOneJF, characterOneJG);

        // The first three attack cells are identical, so the cell at (0,512) fills three of the
        // six entries before the sequence moves right.
        CellRect characterOneAA = new CellRect(characterOneTexture, 0, 512, 128, 128);
        CellRect characterOneAB = new CellRect(characterOneTexture, 0, 512, 128, 128);
        CellRect characterOneAC = new CellRect(characterOneTexture, 0, 512, 128, 128);
        CellRect characterOneAD = new CellRect(characterOneTexture, 128, 512, 128, 128);
        CellRect characterOneAE = new CellRect(characterOneTexture, 256, 512, 128, 128);
        CellRect characterOneAF = new CellRect(characterOneTexture, 384, 512, 128, 128);

        characterOneAttack = new FrameSequence(0.5f, characterOneAA, characterOneAB, characterOneAC,characterOneAD, characterOneAE, characterOneAF);

        CellRect characterOneDA = new CellRect(characterOneTexture, 0, 640, 128, 128);
        CellRect characterOneDB = new CellRect(characterOneTexture, 128, 640, 128, 128);
        CellRect characterOneDC = new CellRect(characterOneTexture, 256, 640, 128, 128);

        CellRect characterOneDD = new CellRect(characterOneTexture, 512, 640, 128, 128);
        CellRect characterOneDE = new CellRect(characterOneTexture, 640, 640, 128, 128);
        CellRect characterOneDF = new CellRect(characterOneTexture, 768, 640, 128, 128);
        CellRect characterOneDG = new CellRect(characterOneTexture, 896, 640, 128, 128);

        CellRect characterOneDH = new CellRect(characterOneTexture, 0, 768, 128, 128);
        CellRect characterOneDI = new CellRect(characterOneTexture, 128, 768, 128, 128);
        CellRect characterOneDJ = new CellRect(characterOneTexture, 256, 768, 128, 128);
        CellRect characterOneDK = new CellRect(characterOneTexture, 384, 768, 128, 128);
        CellRect characterOneDL = new CellRect(characterOneTexture, 512, 768, 128, 128);

        // Death follows the same cell layout as walk, taken from rows 640 and 768 instead of 128
        // and 256.
        characterOneDeath = new FrameSequence(0.1f, characterOneDA, characterOneDB, characterOneDC,
                characterOneDD, characterOneDE, characterOneDF, characterOneDG,
                characterOneDH, characterOneDI, characterOneDJ, characterOneDK, characterOneDL);

        // Hurt lists the cells at x 0 and x 128 twice each, so they fill four of the nine entries,
        // and the rest step right to x 768.
        CellRect characterOneHA = new CellRect(characterOneTexture, 0, 896, 128, 128);
        CellRect characterOneHB = new CellRect(characterOneTexture, 0, 896, 128, 128);
        CellRect characterOneHC = new CellRect(characterOneTexture, 128, 896, 128, 128);
        CellRect characterOneHD = new CellRect(characterOneTexture, 128, 896, 128, 128);
        CellRect characterOneHE = new CellRect(characterOneTexture, 256, 896, 128, 128);
        CellRect characterOneHF = new CellRect(characterOneTexture, 384, 896, 128, 128);
        CellRect characterOneHG = new CellRect(characterOneTexture, 512, 896, 128, 128);
        CellRect characterOneHH = new CellRect(characterOneTexture, 640, 896, 128, 128);
        CellRect characterOneHI = new CellRect(characterOneTexture, 768, 896, 128, 128);

        characterOneHurt = new FrameSequence(0.05f, characterOneHA, characterOneHB, characterOneHC,
                characterOneHD, characterOneHE, characterOneHF, characterOneHG, characterOneHH, characterOneHI);

        // The second character is built from its own sheet, with the same row layout as the first.
        // Its idle sequence starts with four copies of the cell at (0,0) and then three cells
        // stepping right, for seven entries.
        characterTwoTexture = new Texture(activity, "character2.png");
        CellRect characterTwoA = new CellRect(characterTwoTexture, 0, 0, 128, 128);
        CellRect characterTwoB = new CellRect(characterTwoTexture, 0, 0, 128, 128);
        CellRect characterTwoC = new CellRect(characterTwoTexture, 0, 0, 128, 128);
        CellRect characterTwoD = new CellRect(characterTwoTexture, 0, 0, 128, 128);
        CellRect characterTwoE = new CellRect(characterTwoTexture, 128, 0, 128, 128);
        CellRect characterTwoF = new CellRect(characterTwoTexture, 256, 0, 128, 128);
        CellRect characterTwoG = new CellRect(characterTwoTexture, 384, 0, 128, 128);

        characterTwoIdle = new FrameSequence(0.5f, characterTwoA, characterTwoB, characterTwoC, characterTwoD, characterTwoE, characterTwoF, characterTwoG);

        CellRect characterTwoWA = new CellRect(characterTwoTexture, 0, 128, 128, 128);
        CellRect characterTwoWB = new CellRect(characterTwoTexture, 128, 128, 128, 128);
        CellRect characterTwoWC = new CellRect(characterTwoTexture, 256, 128, 128, 128);

        CellRect characterTwoWD = new CellRect(characterTwoTexture, 512, 128, 128, 128);
        CellRect characterTwoWE = new CellRect(characterTwoTexture, 640, 128, 128, 128);
        CellRect characterTwoWF = new CellRect(characterTwoTexture, 768, 128, 128, 128);
        CellRect characterTwoWG = new CellRect(characterTwoTexture, 896, 128, 128, 128);

        CellRect characterTwoWH = new CellRect(characterTwoTexture, 0, 256, 128, 128);
        CellRect characterTwoWI = new CellRect(characterTwoTexture, 128, 256, 128, 128);
        CellRect characterTwoWJ = new CellRect(characterTwoTexture, 256, 256, 128, 128);
        CellRect characterTwoWK = new CellRect(characterTwoTexture, 384, 256, 128, 128);
        CellRect characterTwoWL = new CellRect(characterTwoTexture, 512, 256, 128, 128);

        characterTwoWalk = new FrameSequence(0.1f, characterTwoWA, characterTwoWB, characterTwoWC,
                characterTwoWD, characterTwoWE, characterTwoWF, characterTwoWG,
                characterTwoWH, characterTwoWI, characterTwoWJ, characterTwoWK, characterTwoWL);

        // Jump for the second character repeats the cell at x 0 twice and the cell at x 128 four
        // times. It then steps right to x 768, giving eleven entries.
        CellRect characterTwoJA = new CellRect(characterTwoTexture, 0, 384, 128, 128);
        CellRect characterTwoJB = new CellRect(characterTwoTexture, 0, 384, 128, 128);
        CellRect characterTwoJC = new CellRect(characterTwoTexture, 128, 384, 128, 128);
        CellRect characterTwoJD = new CellRect(characterTwoTexture, 128, 384, 128, 128);
        CellRect characterTwoJE = new CellRect(characterTwoTexture, 128, 384, 128, 128);
        CellRect characterTwoJF = new CellRect(characterTwoTexture, 128, 384, 128, 128);
        CellRect characterTwoJG = new CellRect(characterTwoTexture, 256, 384, 128, 128);
        CellRect characterTwoJH = new CellRect(characterTwoTexture, 384, 384, 128, 128);
        CellRect characterTwoJI = new CellRect(characterTwoTexture, 512, 384, 128, 128);
        CellRect characterTwoJJ = new CellRect(characterTwoTexture, 640, 384, 128, 128);
        CellRect characterTwoJK = new CellRect(characterTwoTexture, 768, 384, 128, 128);

        characterTwoJump = new FrameSequence(0.05f, characterTwoJA, characterTwoJB, characterTwoJC,
                characterTwoJD, characterTwoJE, characterTwoJF, characterTwoJG, characterTwoJH, characterTwoJI,
                characterTwoJJ, characterTwoJK);

        // Attack for the second character repeats the cell at (0,512) five times before three
        // cells stepping right, giving eight entries.
        CellRect characterTwoAA = new CellRect(characterTwoTexture, 0, 512, 128, 128);
        CellRect characterTwoAB = new CellRect(characterTwoTexture, 0, 512, 128, 128);
        CellRect characterTwoAC = new CellRect(characterTwoTexture, 0, 512, 128, 128);
        CellRect characterTwoAD = new CellRect(characterTwoTexture, 0, 512, 128, 128);
        CellRect characterTwoAE = new CellRect(characterTwoTexture, 0, 512, 128, 128);
        CellRect characterTwoAF = new CellRect(characterTwoTexture, 128, 512, 128, 128);
        CellRect characterTwoAG = new CellRect(characterTwoTexture, 256, 512, 128, 128);
        CellRect characterTwoAH = new CellRect(characterTwoTexture, 384, 512, 128, 128);

        characterTwoAttack = new FrameSequence(0.5f, characterTwoAA, characterTwoAB, characterTwoAC,characterTwoAD, characterTwoAE, characterTwoAF, characterTwoAG, characterTwoAH);

        CellRect characterTwoDA = new CellRect(characterTwoTexture, 0, 640, 128, 128);
        CellRect characterTwoDB = new CellRect(characterTwoTexture, 128, 640, 128, 128);
        CellRect characterTwoDC = new CellRect(characterTwoTexture, 256, 640, 128, 128);

        CellRect characterTwoDD = new CellRect(characterTwoTexture, 512, 640, 128, 128);
        CellRect characterTwoDE = new CellRect(characterTwoTexture, 640, 640, 128, 128);
        CellRect characterTwoDF = new CellRect(characterTwoTexture, 768, 640, 128, 128);
        CellRect characterTwoDG = new CellRect(characterTwoTexture, 896, 640, 128, 128);

        CellRect characterTwoDH = new CellRect(characterTwoTexture, 0, 768, 128, 128);
        CellRect characterTwoDI = new CellRect(characterTwoTexture, 128, 768, 128, 128);
        CellRect characterTwoDJ = new CellRect(characterTwoTexture, 256, 768, 128, 128);
        CellRect characterTwoDK = new CellRect(characterTwoTexture, 384, 768, 128, 128);
        CellRect characterTwoDL = new CellRect(characterTwoTexture, 512, 768, 128, 128);

        characterTwoDeath = new FrameSequence(0.1f, characterTwoDA, characterTwoDB, characterTwoDC,
                characterTwoDD, characterTwoDE, characterTwoDF, characterTwoDG,
                characterTwoDH, characterTwoDI, characterTwoDJ, characterTwoDK, characterTwoDL);

        CellRect characterTwoHA = new CellRect(characterTwoTexture, 0, 896, 128, 128);
        CellRect characterTwoHB = new CellRect(characterTwoTexture, 0, 896, 128, 128);
        CellRect characterTwoHC = new CellRect(characterTwoTexture, 128, 896, 128, 128);
        CellRect characterTwoHD = new CellRect(characterTwoTexture, 128, 896, 128, 128);
        CellRect characterTwoHE = new CellRect(characterTwoTexture, 256, 896, 128, 128);
        CellRect characterTwoHF = new CellRect(characterTwoTexture, 384, 896, 128, 128);
        CellRect characterTwoHG = new CellRect(characterTwoTexture, 512, 896, 128, 128);
        CellRect characterTwoHH = new CellRect(characterTwoTexture, 640, 896, 128, 128);
        CellRect characterTwoHI = new CellRect(characterTwoTexture, 768, 896, 128, 128);

        characterTwoHurt = new FrameSequence(0.05f, characterTwoHA, characterTwoHB, characterTwoHC,
                characterTwoHD, characterTwoHE, characterTwoHF, characterTwoHG, characterTwoHH, characterTwoHI);

        // The level buttons are 256x256 cells in a grid: buttons one to three are on row y 0, and
        // buttons four and five are on row y 256. The two 384x128 buttons sit lower, at y 640 and
        // y 768.
        levelSelectTexture = new Texture(activity, "selectLevel.png");
        CellRect selectLevelBackground = new CellRect(levelSelectTexture, 0, 0, 540, 960);
        CellRect levelLockIcon = new CellRect(levelSelectTexture, 640, 0, 128, 128);
        levelOneButton = new CellRect(levelSelectTexture, 0, 0, 256, 256);
        levelTwoButton = new CellRect(levelSelectTexture, 256, 0, 256, 256);
        levelThreeButton = new CellRect(levelSelectTexture, 512, 0, 256, 256);
        levelButtonWide = new CellRect(levelSelectTexture, 0, 640, 384, 128);
        levelButtonLarge = new CellRect(levelSelectTexture, 0, 768, 384, 128);
        levelFourButton = new CellRect(levelSelectTexture, 0, 256, 256, 256);
        levelFiveButton = new CellRect(levelSelectTexture, 256, 256, 256, 256);
        CellRect levelSelectIcon = new CellRect(levelSelectTexture, 320, 128, 64, 64);
        CellRect levelSelectIconAlt = new CellRect(levelSelectTexture, 384, 128, 64, 64);

        // As with itemsTexture, the swap for "uk" and "de" must happen before any region is cut
        // from uiTexture.
        uiTexture = new Texture(activity, "uiMain.png");
        if ("uk".equals(java.util.Locale.getDefault().getLanguage()) ||
                "de".equals(java.util.Locale.getDefault().getLanguage())) {
            uiTexture = new Texture(activity, "uiMainUA_G.png");
        }

        uiPlayButton = new CellRect(uiTexture, 0, 640, 128, 128);
        CellRect closeButton = new CellRect(uiTexture, 128, 640, 128, 128);
        soundIcon = new CellRect(uiTexture, 0, 768, 64, 64);
        uiIconAlt = new CellRect(uiTexture, 64, 768, 64, 64);
        sideMenuPanel = new CellRect(uiTexture, 768, 0, 256, 128);

        // These regions come from itemsTexture again, so they use whichever sheet the locale test
        // at the top selected. Their coordinates do not depend on the locale.
        starIcon = new CellRect(itemsTexture, 256, 640, 128, 128);
        starIconEmpty = new CellRect(itemsTexture, 384, 640, 128, 128);
        cursorSprite = new CellRect(itemsTexture, 512, 640, 128, 128);
        rubyIcon = new CellRect(itemsTexture, 640, 640, 128, 128);
        rubyIconEmpty = new CellRect(itemsTexture, 768, 640, 128, 128);
        tileRegionT = new CellRect(itemsTexture, 896, 640, 128, 128);
        diamondMarker = new CellRect(itemsTexture, 640, 896, 128, 128);
        diamondMarkerEmpty = new CellRect(itemsTexture, 768, 896, 128, 128);
        diamondIcon = new CellRect(itemsTexture, 896, 896, 128, 128);
        backArrow = new CellRect(itemsTexture, 0, 832, 128, 128);
        coinIcon = new CellRect(itemsTexture, 768, 128, 128, 128);
        coinIconAlt = new CellRect(itemsTexture, 896, 128, 128, 128);
        fullscreenIcon = new CellRect(itemsTexture, 768, 256, 128, 128);
        smallIconA = new CellRect(itemsTexture, 896, 256, 128, 128);
        arrowLeft = new CellRect(itemsTexture, 448, 896, 128, 128);
        boardSprite = new CellRect(itemsTexture, 768, 384, 256, 256);
        titleLogo = new CellRect(itemsTexture, 256, 896, 128, 128);
        subtitleLogo = new CellRect(itemsTexture, 384, 896, 128, 128);

        // This test checks "ru" or "uk", like the first itemsTexture branch. The main-menu cells
        // move from x 0 to x 384, and the three smaller regions move down by 64 pixels, from y 768
        // and 896 to y 832 and 960.
        if ("ru".equals(java.util.Locale.getDefault().getLanguage()) ||
                "uk".equals(java.util.Locale.getDefault().getLanguage())) {
            mainMenuPlay = new CellRect(uiTexture, 384, 0, 384, 128);
            mainMenuOptions = new CellRect(uiTexture, 384, 128, 384, 128);
            mainMenuScores = new CellRect(uiTexture, 384, 256, 384, 128);
            mainMenuExit = new CellRect(uiTexture, 384, 384, 384, 128);
            CellRect mainMenuSpare = new CellRect(uiTexture, 384, 512, 384, 128);
            menuButtonSmall = new CellRect(uiTexture, 192, 832, 256, 64);
            menuButtonLarge = new CellRect(uiTexture, 192, 960, 256, 64);
            musicToggle = new CellRect(uiTexture, 448, 832, 320, 64);
        } else {
            mainMenuPlay = new CellRect(uiTexture, 0, 0, 384, 128);
            mainMenuOptions = new CellRect(uiTexture, 0, 128, 384, 128);
            mainMenuScores = new CellRect(uiTexture, 0, 256, 384, 128);
            mainMenuExit = new CellRect(uiTexture, 0, 384, 384, 128);
            CellRect mainMenuSpare = new CellRect(uiTexture, 0, 512, 384, 128);
            menuButtonSmall = new CellRect(uiTexture, 192, 768, 256, 64);
            menuButtonLarge = new CellRect(uiTexture, 192, 896, 256, 64);
            musicToggle = new CellRect(uiTexture, 448, 768, 320, 64);
        }

        snowTexture = new Texture(activity, "snow_flakes.png");
        snowFlakes = new CellRect[9];
        int sf = 0;
            // The nested loops visit y 0, 188 and 376, and for each of those x 0, 200 and 400.
            // That gives exactly the nine slots allocated, and index 4 is (200,188).
            for (int y = 0; y < 564; y += 188) for (int x = 0; x < 600; x+= 200) snowFlakes[sf++] = new CellRect(snowTexture, x, y, 200, 188);
        CellRect bg = new CellRect(snowTexture, 600, 0, 300, 300);

        fontTexture = new Texture(activity, "Font_m.png");
        // This font is read from a texture separate from the itemsTexture glyphs used by font and
        // largeFont.
        BitmapFont pixelFont = new BitmapFont(fontTexture, 0, 0, 16, 24, 40);

        // Sounds are created through the activity's sound loader, so the activity passed in must
        // already provide one.
        beepSound = activity.getSoundLoader().newSound("beeps-18.wav");
        doubleBeepSound = activity.getSoundLoader().newSound("double-beep.wav");
        selectSound = activity.getSoundLoader().newSound("button-select.wav");
        coinSound = activity.getSoundLoader().newSound("coins.wav");
        pokeSound = activity.getSoundLoader().newSound("chpoke.wav");
        Sound owlSound = activity.getSoundLoader().newSound("owl.mp3");
        nextLevelSound = activity.getSoundLoader().newSound("next_level.ogg");

        // The click texture is loaded before the ad, so the order of textures created here differs
        // from the order disposeTextures reloads them in.
        clickTexture = new Texture(activity, "click.png");
        CellRect mouseClick = new CellRect(clickTexture, 0, 0, 512, 512);

        // Because adCycle is always between 0 and 4 when this runs, exactly one branch assigns
        // adTexture. The region on the next line therefore never receives a null texture.
        loadRotatingAd(activity);
        // The ad region is 1024x1024, and every one of the five ad images loaded by loadRotatingAd
        // is cut with this same size.
        adRegion = new CellRect(adTexture, 0, 0, 1024, 1024);

        // levelFont takes its glyphs from the level-select sheet starting at y 448, not from
        // itemsTexture.
        levelFont = new BitmapFont(levelSelectTexture, 0, 448, 16, 42, 64);
    }

    // Loads the next ad image in a cycle 4 -> 0, then starts over at 4
    static void loadRotatingAd(BaseGameActivity activity) {
        // Each test compares against a different value, and adCycle changes only after all five
        // tests. So exactly one texture is created per call, and adIndex is set to the value that
        // chose it.
        if (adCycle == 0) {
            adTexture = new Texture(activity, "advm.png");
            adIndex = 0;
        }
        if (adCycle == 1) {
            adTexture = new Texture(activity, "Ads.png");
            adIndex = 1;
        }
        if (adCycle == 2) {
            adTexture = new Texture(activity, "ads_checkers.png");
            adIndex = 2;
        }
        if (adCycle == 3) {
            adTexture = new Texture(activity, "ads_shooter.png");
            adIndex = 3;
        }
        if (adCycle == 4) {
            adTexture = new Texture(activity, "advm_lines.png");
            adIndex = 4;
        }
        // Trace of the counter: it starts at 4, so successive calls load images 4, 3, 2, 1 and 0.
        // On the call that loads image 0 the decrement gives -1, the reset returns it to 4, and
        // the next call loads image 4 again.
        adCycle--;
        if (adCycle < 0) adCycle = 4;
    }
}
