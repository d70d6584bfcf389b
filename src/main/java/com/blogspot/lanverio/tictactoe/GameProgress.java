/*
 * Keeps the game's saved progress in static fields and copies it to and from the Android
 * SharedPreferences file "myScore". loadProgress reads every value, using the same defaults as the
 * field initializers. It then builds the particle set once and calls applyBackgroundColor, so the
 * colour fields match the stored backgroundId. saveProgress writes the same keys back with a
 * synchronous commit. Level results sit in 99 separate int fields, and four level methods reach
 * them by comparing the level number with each constant. Three string sets hold win tokens that
 * the update methods add or remove, and getTotalScore and hasEnoughWins read the sizes of those
 * sets.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * Every member is static and no instance is ever needed, so all callers read and write one shared
 * copy of this state. Nothing here synchronizes access. When the process starts, the values come
 * from the initializers below until loadProgress overwrites them with stored data.
 */
public class GameProgress {
    /**
     * Starts at 1, and loadProgress also falls back to 1 when the "currentLevel" key is absent.
     * Nothing in this class limits it to 1..99, although the level accessors only recognise that
     * range.
     */
    public static int currentLevel = 1;

    /**
     * These are colour channels in the 0..1 range. applyBackgroundColor sets each one by dividing
     * a hex byte by 255f, so 0xa4 (164) becomes about 0.643 and 0x61 (97) about 0.380. Until
     * applyBackgroundColor first runs, each channel holds 1.0f. Code that draws before
     * loadProgress or nextBackground sees these initial values, not a palette entry.
     */
    public static float backgroundRed = 1.0f;
    public static float backgroundGreen = 1.0f;
    public static float backgroundBlue = 1.0f;
    /**
     * Each palette case keeps this string in step with the three floats by writing the same three
     * bytes as "#rrggbb"; for example, case 7 writes 0x61, 0xa4, 0x61 and "#61a461". The initial
     * string matches no palette case, so it changes once applyBackgroundColor handles an id from 0
     * to 12.
     */
    public static String backgroundColor = "#39add1";

    // Level results
    // -1 - Level not opened
    // 0 - Level opened but not passed
    // otherwise - Number of stars obtained
    private static int level1Stars = 0;
    /**
     * The level fields use the encoding described in the comment above. Only level 1 starts at 0,
     * so on a fresh install it is the one opened level, and levels 2 to 99 start locked at -1.
     * loadProgress uses the same 0 and -1 fallbacks for absent keys. If an initializer changes
     * without the matching getInt default, a fresh start and a missing key give different results.
     */
    private static int level2Stars = -1;
    private static int level3Stars = -1;
    private static int level4Stars = -1;
    private static int level5Stars = -1;
    private static int level6Stars = -1;
    private static int level7Stars = -1;
    private static int level8Stars = -1;
    private static int level9Stars = -1;
    private static int level10Stars = -1;
    private static int level11Stars = -1;
    private static int level12Stars = -1;
    private static int level13Stars = -1;
    private static int level14Stars = -1;
    private static int level15Stars = -1;
    private static int level16Stars = -1;
    private static int level17Stars = -1;
    private static int level18Stars = -1;
    private static int level19Stars = -1;
    private static int level20Stars = -1;

    private static int level21Stars = -1;
    private static int level22Stars = -1;
    private static int level23Stars = -1;
    private static int level24Stars = -1;
    private static int level25Stars = -1;
    private static int level26Stars = -1;
    private static int level27Stars = -1;
    private static int level28Stars = -1;
    private static int level29Stars = -1;
    private static int level30Stars = -1;
    private static int level31Stars = -1;
    private static int level32Stars = -1;
    private static int level33Stars = -1;
    private static int level34Stars = -1;
    private static int level35Stars = -1;
    private static int level36Stars = -1;
    private static int level37Stars = -1;
    private static int level38Stars = -1;
    private static int level39Stars = -1;
    private static int level40Stars = -1;

    private static int level41Stars = -1;
    private static int level42Stars = -1;
    private static int level43Stars = -1;
    private static int level44Stars = -1;
    private static int level45Stars = -1;
    private static int level46Stars = -1;
    private static int level47Stars = -1;
    private static int level48Stars = -1;
    private static int level49Stars = -1;
    private static int level50Stars = -1;
    private static int level51Stars = -1;
    private static int level52Stars = -1;
    private static int level53Stars = -1;
    private static int level54Stars = -1;
    private static int level55Stars = -1;
    private static int level56Stars = -1;
    private static int level57Stars = -1;
    private static int level58Stars = -1;
    private static int level59Stars = -1;
    private static int level60Stars = -1;

    private static int level61Stars = -1;
    private static int level62Stars = -1;
    private static int level63Stars = -1;
    private static int level64Stars = -1;
    private static int level65Stars = -1;
    private static int level66Stars = -1;
    private static int level67Stars = -1;
    private static int level68Stars = -1;
    private static int level69Stars = -1;
    private static int level70Stars = -1;
    private static int level71Stars = -1;
    private static int level72Stars = -1;
    private static int level73Stars = -1;
    private static int level74Stars = -1;
    private static int level75Stars = -1;
    private static int level76Stars = -1;
    private static int level77Stars = -1;
    private static int level78Stars = -1;
    private static int level79Stars = -1;
    private static int level80Stars = -1;

    private static int level81Stars = -1;
    private static int level82Stars = -1;
    private static int level83Stars = -1;
    private static int level84Stars = -1;
    private static int level85Stars = -1;
    private static int level86Stars = -1;
    private static int level87Stars = -1;
    private static int level88Stars = -1;
    private static int level89Stars = -1;
    private static int level90Stars = -1;
    private static int level91Stars = -1;
    private static int level92Stars = -1;
    private static int level93Stars = -1;
    private static int level94Stars = -1;
    private static int level95Stars = -1;
    private static int level96Stars = -1;
    private static int level97Stars = -1;
    private static int level98Stars = -1;
    /**
     * Level 99 is the last field. Each accessor below, and both loadProgress and saveProgress,
     * stops at 99 as well. A new level therefore needs a field plus a matching line in
     * setLevelStars, initLevelStars, hasLevelStars, getLevelStars, loadProgress and saveProgress.
     */
    private static int level99Stars = -1;

    /**
     * Saved under the keys "soundBool" and "isEmpty". Both default to true here and as the
     * loadProgress fallbacks, so a missing key and a fresh start agree.
     */
    static boolean soundEnabled = true;
    static boolean emptyFlag = true;

    /**
     * Each game mode keeps a length and score pair. Inside this class only loadProgress and
     * saveProgress touch these private fields, under keys named exactly like them. The length
     * fallback of 3 and the score fallback of 0 in loadProgress match these initializers.
     */
    private static int lengthClassic = 3;
    private static int scoreClassic = 0;

    private static int lengthAdvanced = 3;
    private static int scoreAdvanced = 0;

    private static int lengthTimed = 3;
    private static int scoreTimed = 0;

    /**
     * Saved under "start_counter" and used only by load and save in this class. playMark starts at
     * 2, and loadProgress uses 2 as its fallback too.
     */
    private static int startCounter = 0;
    static int playMark = 2;

    /**
     * Saved under the keys "starEasy", "starMedium" and "starHard", which use the singular "star"
     * while the fields say "stars". A rename must keep those strings or stored values are lost.
     * The implicit 0 initial value matches the load fallback.
     */
    static int starsEasy;
    static int starsMedium;
    static int starsHard;
    /**
     * Selects one of the thirteen palette entries (0 to 12) in applyBackgroundColor. The initial 7
     * matches the loadProgress fallback. Once the value is in 0..12, nextBackground keeps it
     * there.
     */
    static int backgroundId = 7;

    /**
     * Saved under "play_counter" and "dontshowagain". They start at the implicit 0 and false,
     * which are also the load fallbacks.
     */
    static int playCounter;
    static boolean dontShowAgain;

    // achievements
    static boolean achievement1Unlocked;
    /**
     * The six numbered achievement flags are saved under "achievement_1" to "achievement_6". Every
     * flag starts false and falls back to false on load.
     */
    static boolean achievement2Unlocked;
    static boolean achievement3Unlocked;
    static boolean achievement4Unlocked;
    static boolean achievement5Unlocked;
    static boolean achievement6Unlocked;

    /**
     * There are twelve length achievement flags, at steps of 25 from 25 to 300. Each is saved
     * under "achievement_length_" followed by its number.
     */
    static boolean achievementLength25Unlocked;
    static boolean achievementLength50Unlocked;
    static boolean achievementLength75Unlocked;
    static boolean achievementLength100Unlocked;
    static boolean achievementLength125Unlocked;
    static boolean achievementLength150Unlocked;
    static boolean achievementLength175Unlocked;
    static boolean achievementLength200Unlocked;
    static boolean achievementLength225Unlocked;
    static boolean achievementLength250Unlocked;
    static boolean achievementLength275Unlocked;
    static boolean achievementLength300Unlocked;

    /**
     * Has no initializer, so it stays null until loadProgress runs. It may still be null
     * afterwards. saveProgress passes it to the editor as it is.
     */
    static Set<String> savedDevices;

    /**
     * loadProgress sets this to true and nothing in this class clears it. It is not saved, so each
     * new process starts with false.
     */
    static boolean loaded;

    /**
     * Created the first time loadProgress finds it null and kept across later loads. Reloading
     * progress therefore does not rebuild the 200 rectangles.
     */
    static Set<Rectangle> particles;
    /**
     * One generator is shared by the particle layout in loadProgress and by the token positions in
     * the three update methods.
     */
    static Random random = new Random();
    /**
     * Both counts are saved under keys with the same names. gamesWon also adds straight into
     * getTotalScore at a weight of one.
     */
    static int gamesPlayed;
    static int gamesWon;
    /**
     * Each entry is a "x;y;rotation" string created by updateStars, updateRubies or
     * updateDiamonds. Equal strings collapse into one entry, so two tokens with the same
     * coordinates and rotation count once. The sizes of these sets feed both getTotalScore and
     * hasEnoughWins.
     */
    static Set<String> winStars;
    static Set<String> winRuby;
    static Set<String> winDiamond;

    /**
     * Saved under the key "startGoogleApiClient", with false as both the initial value and the
     * load fallback.
     */
    static boolean googleApiClientEnabled;

    /**
     * Adds up a weighted score from the three token sets and the win count. Each star is worth 1,
     * each diamond 2 and each ruby 3, and a null set counts as zero. For example, 4 stars, 1
     * diamond, 2 rubies and 5 won games give 4 + 2 + 6 + 5 = 17.
     */
    public static int getTotalScore() {
        int total = 0;
        if (winStars != null)
            total = winStars.size();
        if (winDiamond != null) {
            total += winDiamond.size() * 2;
        }
        if (winRuby != null) {
            total += winRuby.size() * 3;
        }
        total += gamesWon;
        return total;
    }

    /**
     * Overwrites the stored value for one level without any check. A lower star count replaces a
     * higher one, so a caller that wants to keep the best result must compare first. Passing -1
     * locks the level again. A level outside 1..99 matches no branch and changes nothing, apart
     * from the log line.
     */
    public static void setLevelStars(final int level, final int starsNumber) {
        // Logs at debug level with tag "TTT" on every call, including calls for levels that change
        // nothing.
        Log.d("TTT", "setStar " + level + " stars " + starsNumber);

        // The ifs have no else, so every comparison runs even after a match. At most one can
        // match, because each tests a different constant.
        if (level == 1) level1Stars = starsNumber;
        if (level == 2) level2Stars = starsNumber;
        if (level == 3) level3Stars = starsNumber;
        if (level == 4) level4Stars = starsNumber;
        if (level == 5) level5Stars = starsNumber;
        if (level == 6) level6Stars = starsNumber;
        if (level == 7) level7Stars = starsNumber;
        if (level == 8) level8Stars = starsNumber;
        if (level == 9) level9Stars = starsNumber;
        if (level == 10) level10Stars = starsNumber;
        if (level == 11) level11Stars = starsNumber;
        if (level == 12) level12Stars = starsNumber;
        if (level == 13) level13Stars = starsNumber;
        if (level == 14) level14Stars = starsNumber;
        if (level == 15) level15Stars = starsNumber;
        if (level == 16) level16Stars = starsNumber;
        if (level == 17) level17Stars = starsNumber;
        if (level == 18) level18Stars = starsNumber;
        if (level == 19) level19Stars = starsNumber;
        if (level == 20) level20Stars = starsNumber;
        if (level == 21) level21Stars = starsNumber;
        if (level == 22) level22Stars = starsNumber;
        if (level == 23) level23Stars = starsNumber;
        if (level == 24) level24Stars = starsNumber;
        if (level == 25) level25Stars = starsNumber;
        if (level == 26) level26Stars = starsNumber;
        if (level == 27) level27Stars = starsNumber;
        if (level == 28) level28Stars = starsNumber;
        if (level == 29) level29Stars = starsNumber;
        if (level == 30) level30Stars = starsNumber;
        if (level == 31) level31Stars = starsNumber;
        if (level == 32) level32Stars = starsNumber;
        if (level == 33) level33Stars = starsNumber;
        if (level == 34) level34Stars = starsNumber;
        if (level == 35) level35Stars = starsNumber;
        if (level == 36) level36Stars = starsNumber;
        if (level == 37) level37Stars = starsNumber;
        if (level == 38) level38Stars = starsNumber;
        if (level == 39) level39Stars = starsNumber;
        if (level == 40) level40Stars = starsNumber;
        if (level == 41) level41Stars = starsNumber;
        if (level == 42) level42Stars = starsNumber;
        if (level == 43) level43Stars = starsNumber;
        if (level == 44) level44Stars = starsNumber;
        if (level == 45) level45Stars = starsNumber;
        if (level == 46) level46Stars = starsNumber;
        if (level == 47) level47Stars = starsNumber;
        if (level == 48) level48Stars = starsNumber;
        if (level == 49) level49Stars = starsNumber;
        if (level == 50) level50Stars = starsNumber;
        if (level == 51) level51Stars = starsNumber;
        if (level == 52) level52Stars = starsNumber;
        if (level == 53) level53Stars = starsNumber;
        if (level == 54) level54Stars = starsNumber;
        if (level == 55) level55Stars = starsNumber;
        if (level == 56) level56Stars = starsNumber;
        if (level == 57) level57Stars = starsNumber;
        if (level == 58) level58Stars = starsNumber;
        if (level == 59) level59Stars = starsNumber;
        if (level == 60) level60Stars = starsNumber;

        if (level == 61) level61Stars = starsNumber;
        if (level == 62) level62Stars = starsNumber;
        if (level == 63) level63Stars = starsNumber;
        if (level == 64) level64Stars = starsNumber;
        if (level == 65) level65Stars = starsNumber;
        if (level == 66) level66Stars = starsNumber;
        if (level == 67) level67Stars = starsNumber;
        if (level == 68) level68Stars = starsNumber;
        if (level == 69) level69Stars = starsNumber;
        if (level == 70) level70Stars = starsNumber;
        if (level == 71) level71Stars = starsNumber;
        if (level == 72) level72Stars = starsNumber;
        if (level == 73) level73Stars = starsNumber;
        if (level == 74) level74Stars = starsNumber;
        if (level == 75) level75Stars = starsNumber;
        if (level == 76) level76Stars = starsNumber;
        if (level == 77) level77Stars = starsNumber;
        if (level == 78) level78Stars = starsNumber;
        if (level == 79) level79Stars = starsNumber;
        if (level == 80) level80Stars = starsNumber;
        if (level == 81) level81Stars = starsNumber;
        if (level == 82) level82Stars = starsNumber;
        if (level == 83) level83Stars = starsNumber;
        if (level == 84) level84Stars = starsNumber;
        if (level == 85) level85Stars = starsNumber;
        if (level == 86) level86Stars = starsNumber;
        if (level == 87) level87Stars = starsNumber;
        if (level == 88) level88Stars = starsNumber;
        if (level == 89) level89Stars = starsNumber;
        if (level == 90) level90Stars = starsNumber;
        if (level == 91) level91Stars = starsNumber;
        if (level == 92) level92Stars = starsNumber;
        if (level == 93) level93Stars = starsNumber;
        if (level == 94) level94Stars = starsNumber;
        if (level == 95) level95Stars = starsNumber;
        if (level == 96) level96Stars = starsNumber;
        if (level == 97) level97Stars = starsNumber;
        if (level == 98) level98Stars = starsNumber;
        if (level == 99) level99Stars = starsNumber;
    }

    /**
     * Opens a locked level by moving it from -1 to 0, and leaves any other value alone. Level 5 at
     * -1 becomes 0, while level 5 holding 2 stars keeps its 2. This makes it safe to call for a
     * level that was already played. Out-of-range levels are ignored.
     */
    public static void initLevelStars(final int level) {
        if (level == 1 && level1Stars == -1) level1Stars = 0;
        if (level == 2 && level2Stars == -1) level2Stars = 0;
        if (level == 3 && level3Stars == -1) level3Stars = 0;
        if (level == 4 && level4Stars == -1) level4Stars = 0;
        if (level == 5 && level5Stars == -1) level5Stars = 0;
        if (level == 6 && level6Stars == -1) level6Stars = 0;
        if (level == 7 && level7Stars == -1) level7Stars = 0;
        if (level == 8 && level8Stars == -1) level8Stars = 0;
        if (level == 9 && level9Stars == -1) level9Stars = 0;
        if (level == 10 && level10Stars == -1) level10Stars = 0;
        if (level == 11 && level11Stars == -1) level11Stars = 0;
        if (level == 12 && level12Stars == -1) level12Stars = 0;
        if (level == 13 && level13Stars == -1) level13Stars = 0;
        if (level == 14 && level14Stars == -1) level14Stars = 0;
        if (level == 15 && level15Stars == -1) level15Stars = 0;
        if (level == 16 && level16Stars == -1) level16Stars = 0;
        if (level == 17 && level17Stars == -1) level17Stars = 0;
        if (level == 18 && level18Stars == -1) level18Stars = 0;
        if (level == 19 && level19Stars == -1) level19Stars = 0;
        if (level == 20 && level20Stars == -1) level20Stars = 0;
        if (level == 21 && level21Stars == -1) level21Stars = 0;
        if (level == 22 && level22Stars == -1) level22Stars = 0;
        if (level == 23 && level23Stars == -1) level23Stars = 0;
        if (level == 24 && level24Stars == -1) level24Stars = 0;
        if (level == 25 && level25Stars == -1) level25Stars = 0;
        if (level == 26 && level26Stars == -1) level26Stars = 0;
        if (level == 27 && level27Stars == -1) level27Stars = 0;
        if (level == 28 && level28Stars == -1) level28Stars = 0;
        if (level == 29 && level29Stars == -1) level29Stars = 0;
        if (level == 30 && level30Stars == -1) level30Stars = 0;
        if (level == 31 && level31Stars == -1) level31Stars = 0;
        if (level == 32 && level32Stars == -1) level32Stars = 0;
        if (level == 33 && level33Stars == -1) level33Stars = 0;
        if (level == 34 && level34Stars == -1) level34Stars = 0;
        if (level == 35 && level35Stars == -1) level35Stars = 0;
        if (level == 36 && level36Stars == -1) level36Stars = 0;
        if (level == 37 && level37Stars == -1) level37Stars = 0;
        if (level == 38 && level38Stars == -1) level38Stars = 0;
        if (level == 39 && level39Stars == -1) level39Stars = 0;
        if (level == 40 && level40Stars == -1) level40Stars = 0;
        if (level == 41 && level41Stars == -1) level41Stars = 0;
        if (level == 42 && level42Stars == -1) level42Stars = 0;
        if (level == 43 && level43Stars == -1) level43Stars = 0;
        if (level == 44 && level44Stars == -1) level44Stars = 0;
        if (level == 45 && level45Stars == -1) level45Stars = 0;
        if (level == 46 && level46Stars == -1) level46Stars = 0;
        if (level == 47 && level47Stars == -1) level47Stars = 0;
        if (level == 48 && level48Stars == -1) level48Stars = 0;
        if (level == 49 && level49Stars == -1) level49Stars = 0;
        if (level == 50 && level50Stars == -1) level50Stars = 0;
        if (level == 51 && level51Stars == -1) level51Stars = 0;
        if (level == 52 && level52Stars == -1) level52Stars = 0;
        if (level == 53 && level53Stars == -1) level53Stars = 0;
        if (level == 54 && level54Stars == -1) level54Stars = 0;
        if (level == 55 && level55Stars == -1) level55Stars = 0;
        if (level == 56 && level56Stars == -1) level56Stars = 0;
        if (level == 57 && level57Stars == -1) level57Stars = 0;
        if (level == 58 && level58Stars == -1) level58Stars = 0;
        if (level == 59 && level59Stars == -1) level59Stars = 0;
        if (level == 60 && level60Stars == -1) level60Stars = 0;
        if (level == 61 && level61Stars == -1) level61Stars = 0;
        if (level == 62 && level62Stars == -1) level62Stars = 0;
        if (level == 63 && level63Stars == -1) level63Stars = 0;
        if (level == 64 && level64Stars == -1) level64Stars = 0;
        if (level == 65 && level65Stars == -1) level65Stars = 0;
        if (level == 66 && level66Stars == -1) level66Stars = 0;
        if (level == 67 && level67Stars == -1) level67Stars = 0;
        if (level == 68 && level68Stars == -1) level68Stars = 0;
        if (level == 69 && level69Stars == -1) level69Stars = 0;
        if (level == 70 && level70Stars == -1) level70Stars = 0;
        if (level == 71 && level71Stars == -1) level71Stars = 0;
        if (level == 72 && level72Stars == -1) level72Stars = 0;
        if (level == 73 && level73Stars == -1) level73Stars = 0;
        if (level == 74 && level74Stars == -1) level74Stars = 0;
        if (level == 75 && level75Stars == -1) level75Stars = 0;
        if (level == 76 && level76Stars == -1) level76Stars = 0;
        if (level == 77 && level77Stars == -1) level77Stars = 0;
        if (level == 78 && level78Stars == -1) level78Stars = 0;
        if (level == 79 && level79Stars == -1) level79Stars = 0;
        if (level == 80 && level80Stars == -1) level80Stars = 0;
        if (level == 81 && level81Stars == -1) level81Stars = 0;
        if (level == 82 && level82Stars == -1) level82Stars = 0;
        if (level == 83 && level83Stars == -1) level83Stars = 0;
        if (level == 84 && level84Stars == -1) level84Stars = 0;
        if (level == 85 && level85Stars == -1) level85Stars = 0;
        if (level == 86 && level86Stars == -1) level86Stars = 0;
        if (level == 87 && level87Stars == -1) level87Stars = 0;
        if (level == 88 && level88Stars == -1) level88Stars = 0;
        if (level == 89 && level89Stars == -1) level89Stars = 0;
        if (level == 90 && level90Stars == -1) level90Stars = 0;
        if (level == 91 && level91Stars == -1) level91Stars = 0;
        if (level == 92 && level92Stars == -1) level92Stars = 0;
        if (level == 93 && level93Stars == -1) level93Stars = 0;
        if (level == 94 && level94Stars == -1) level94Stars = 0;
        if (level == 95 && level95Stars == -1) level95Stars = 0;
        if (level == 96 && level96Stars == -1) level96Stars = 0;
        if (level == 97 && level97Stars == -1) level97Stars = 0;
        if (level == 98 && level98Stars == -1) level98Stars = 0;
        if (level == 99 && level99Stars == -1) level99Stars = 0;
    }

    /**
     * Reports whether a level is opened, meaning its value is 0 or more, whether or not it has
     * been passed. A level still at -1 gives false, and so does any level outside 1..99, because
     * it reaches the final return.
     */
    public static boolean hasLevelStars(int level) {
        if (level == 1 && level1Stars >= 0) return true;
        if (level == 2 && level2Stars >= 0) return true;
        if (level == 3 && level3Stars >= 0) return true;
        if (level == 4 && level4Stars >= 0) return true;
        if (level == 5 && level5Stars >= 0) return true;
        if (level == 6 && level6Stars >= 0) return true;
        if (level == 7 && level7Stars >= 0) return true;
        if (level == 8 && level8Stars >= 0) return true;
        if (level == 9 && level9Stars >= 0) return true;
        if (level == 10 && level10Stars >= 0) return true;
        if (level == 11 && level11Stars >= 0) return true;
        if (level == 12 && level12Stars >= 0) return true;
        if (level == 13 && level13Stars >= 0) return true;
        if (level == 14 && level14Stars >= 0) return true;
        if (level == 15 && level15Stars >= 0) return true;
        if (level == 16 && level16Stars >= 0) return true;
        if (level == 17 && level17Stars >= 0) return true;
        if (level == 18 && level18Stars >= 0) return true;
        if (level == 19 && level19Stars >= 0) return true;
        if (level == 20 && level20Stars >= 0) return true;
        if (level == 21 && level21Stars >= 0) return true;
        if (level == 22 && level22Stars >= 0) return true;
        if (level == 23 && level23Stars >= 0) return true;
        if (level == 24 && level24Stars >= 0) return true;
        if (level == 25 && level25Stars >= 0) return true;
        if (level == 26 && level26Stars >= 0) return true;
        if (level == 27 && level27Stars >= 0) return true;
        if (level == 28 && level28Stars >= 0) return true;
        if (level == 29 && level29Stars >= 0) return true;
        if (level == 30 && level30Stars >= 0) return true;
        if (level == 31 && level31Stars >= 0) return true;
        if (level == 32 && level32Stars >= 0) return true;
        if (level == 33 && level33Stars >= 0) return true;
        if (level == 34 && level34Stars >= 0) return true;
        if (level == 35 && level35Stars >= 0) return true;
        if (level == 36 && level36Stars >= 0) return true;
        if (level == 37 && level37Stars >= 0) return true;
        if (level == 38 && level38Stars >= 0) return true;
        if (level == 39 && level39Stars >= 0) return true;
        if (level == 40 && level40Stars >= 0) return true;
        if (level == 41 && level41Stars >= 0) return true;
        if (level == 42 && level42Stars >= 0) return true;
        if (level == 43 && level43Stars >= 0) return true;
        if (level == 44 && level44Stars >= 0) return true;
        if (level == 45 && level45Stars >= 0) return true;
        if (level == 46 && level46Stars >= 0) return true;
        if (level == 47 && level47Stars >= 0) return true;
        if (level == 48 && level48Stars >= 0) return true;
        if (level == 49 && level49Stars >= 0) return true;
        if (level == 50 && level50Stars >= 0) return true;
        if (level == 51 && level51Stars >= 0) return true;
        if (level == 52 && level52Stars >= 0) return true;
        if (level == 53 && level53Stars >= 0) return true;
        if (level == 54 && level54Stars >= 0) return true;
        if (level == 55 && level55Stars >= 0) return true;
        if (level == 56 && level56Stars >= 0) return true;
        if (level == 57 && level57Stars >= 0) return true;
        if (level == 58 && level58Stars >= 0) return true;
        if (level == 59 && level59Stars >= 0) return true;
        if (level == 60 && level60Stars >= 0) return true;
        if (level == 61 && level61Stars >= 0) return true;
        if (level == 62 && level62Stars >= 0) return true;
        if (level == 63 && level63Stars >= 0) return true;
        if (level == 64 && level64Stars >= 0) return true;
        if (level == 65 && level65Stars >= 0) return true;
        if (level == 66 && level66Stars >= 0) return true;
        if (level == 67 && level67Stars >= 0) return true;
        if (level == 68 && level68Stars >= 0) return true;
        if (level == 69 && level69Stars >= 0) return true;
        if (level == 70 && level70Stars >= 0) return true;
        if (level == 71 && level71Stars >= 0) return true;
        if (level == 72 && level72Stars >= 0) return true;
        if (level == 73 && level73Stars >= 0) return true;
        if (level == 74 && level74Stars >= 0) return true;
        if (level == 75 && level75Stars >= 0) return true;
        if (level == 76 && level76Stars >= 0) return true;
        if (level == 77 && level77Stars >= 0) return true;
        if (level == 78 && level78Stars >= 0) return true;
        if (level == 79 && level79Stars >= 0) return true;
        if (level == 80 && level80Stars >= 0) return true;
        if (level == 81 && level81Stars >= 0) return true;
        if (level == 82 && level82Stars >= 0) return true;
        if (level == 83 && level83Stars >= 0) return true;
        if (level == 84 && level84Stars >= 0) return true;
        if (level == 85 && level85Stars >= 0) return true;
        if (level == 86 && level86Stars >= 0) return true;
        if (level == 87 && level87Stars >= 0) return true;
        if (level == 88 && level88Stars >= 0) return true;
        if (level == 89 && level89Stars >= 0) return true;
        if (level == 90 && level90Stars >= 0) return true;
        if (level == 91 && level91Stars >= 0) return true;
        if (level == 92 && level92Stars >= 0) return true;
        if (level == 93 && level93Stars >= 0) return true;
        if (level == 94 && level94Stars >= 0) return true;
        if (level == 95 && level95Stars >= 0) return true;
        if (level == 96 && level96Stars >= 0) return true;
        if (level == 97 && level97Stars >= 0) return true;
        if (level == 98 && level98Stars >= 0) return true;
        if (level == 99 && level99Stars >= 0) return true;
        return false;
    }

    /**
     * Returns the raw stored value: -1 for locked, 0 for opened but not passed, otherwise the star
     * count. A level outside 1..99 gives 0, the same value as an opened, unpassed level, while
     * hasLevelStars reports false for it. Callers that need to tell these cases apart should check
     * the range or use hasLevelStars.
     */
    public static int getLevelStars(int level) {
        if (level == 1) return level1Stars;
        if (level == 2) return level2Stars;
        if (level == 3) return level3Stars;
        if (level == 4) return level4Stars;
        if (level == 5) return level5Stars;
        if (level == 6) return level6Stars;
        if (level == 7) return level7Stars;
        if (level == 8) return level8Stars;
        if (level == 9) return level9Stars;
        if (level == 10) return level10Stars;
        if (level == 11) return level11Stars;
        if (level == 12) return level12Stars;
        if (level == 13) return level13Stars;
        if (level == 14) return level14Stars;
        if (level == 15) return level15Stars;
        if (level == 16) return level16Stars;
        if (level == 17) return level17Stars;
        if (level == 18) return level18Stars;
        if (level == 19) return level19Stars;
        if (level == 20) return level20Stars;
        if (level == 21) return level21Stars;
        if (level == 22) return level22Stars;
        if (level == 23) return level23Stars;
        if (level == 24) return level24Stars;
        if (level == 25) return level25Stars;
        if (level == 26) return level26Stars;
        if (level == 27) return level27Stars;
        if (level == 28) return level28Stars;
        if (level == 29) return level29Stars;
        if (level == 30) return level30Stars;
        if (level == 31) return level31Stars;
        if (level == 32) return level32Stars;
        if (level == 33) return level33Stars;
        if (level == 34) return level34Stars;
        if (level == 35) return level35Stars;
        if (level == 36) return level36Stars;
        if (level == 37) return level37Stars;
        if (level == 38) return level38Stars;
        if (level == 39) return level39Stars;
        if (level == 40) return level40Stars;
        if (level == 41) return level41Stars;
        if (level == 42) return level42Stars;
        if (level == 43) return level43Stars;
        if (level == 44) return level44Stars;
        if (level == 45) return level45Stars;
        if (level == 46) return level46Stars;
        if (level == 47) return level47Stars;
        if (level == 48) return level48Stars;
        if (level == 49) return level49Stars;
        if (level == 50) return level50Stars;
        if (level == 51) return level51Stars;
        if (level == 52) return level52Stars;
        if (level == 53) return level53Stars;
        if (level == 54) return level54Stars;
        if (level == 55) return level55Stars;
        if (level == 56) return level56Stars;
        if (level == 57) return level57Stars;
        if (level == 58) return level58Stars;
        if (level == 59) return level59Stars;
        if (level == 60) return level60Stars;
        if (level == 61) return level61Stars;
        if (level == 62) return level62Stars;
        if (level == 63) return level63Stars;
        if (level == 64) return level64Stars;
        if (level == 65) return level65Stars;
        if (level == 66) return level66Stars;
        if (level == 67) return level67Stars;
        if (level == 68) return level68Stars;
        if (level == 69) return level69Stars;
        if (level == 70) return level70Stars;
        if (level == 71) return level71Stars;
        if (level == 72) return level72Stars;
        if (level == 73) return level73Stars;
        if (level == 74) return level74Stars;
        if (level == 75) return level75Stars;
        if (level == 76) return level76Stars;
        if (level == 77) return level77Stars;
        if (level == 78) return level78Stars;
        if (level == 79) return level79Stars;
        if (level == 80) return level80Stars;
        if (level == 81) return level81Stars;
        if (level == 82) return level82Stars;
        if (level == 83) return level83Stars;
        if (level == 84) return level84Stars;
        if (level == 85) return level85Stars;
        if (level == 86) return level86Stars;
        if (level == 87) return level87Stars;
        if (level == 88) return level88Stars;
        if (level == 89) return level89Stars;
        if (level == 90) return level90Stars;
        if (level == 91) return level91Stars;
        if (level == 92) return level92Stars;
        if (level == 93) return level93Stars;
        if (level == 94) return level94Stars;
        if (level == 95) return level95Stars;
        if (level == 96) return level96Stars;
        if (level == 97) return level97Stars;
        if (level == 98) return level98Stars;
        if (level == 99) return level99Stars;
        return 0;
    }

    /**
     * Replaces every persisted field with its stored value, or with the fallback when the key is
     * absent. The activity must be non-null because it provides the preferences. On the first
     * call, while particles is null, MainMenuScreen.screenHeight must be positive, because
     * Random.nextInt throws IllegalArgumentException for a bound of zero or less.
     */
    static void loadProgress(final Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE. The file name "myScore" must stay the same as the one
        // saveProgress opens, or saved data is not found.
        SharedPreferences preferences = activity.getSharedPreferences("myScore", 0);
        // Level 1 falls back to 0 and all other levels to -1, mirroring the field initializers, so
        // a first launch opens only level 1.
        level1Stars = preferences.getInt("level1", 0);
        level2Stars = preferences.getInt("level2", -1);
        level3Stars = preferences.getInt("level3", -1);
        level4Stars = preferences.getInt("level4", -1);
        level5Stars = preferences.getInt("level5", -1);
        level6Stars = preferences.getInt("level6", -1);
        level7Stars = preferences.getInt("level7", -1);
        level8Stars = preferences.getInt("level8", -1);
        level9Stars = preferences.getInt("level9", -1);
        level10Stars = preferences.getInt("level10", -1);
        level11Stars = preferences.getInt("level11", -1);
        level12Stars = preferences.getInt("level12", -1);
        level13Stars = preferences.getInt("level13", -1);
        level14Stars = preferences.getInt("level14", -1);
        level15Stars = preferences.getInt("level15", -1);
        level16Stars = preferences.getInt("level16", -1);
        level17Stars = preferences.getInt("level17", -1);
        level18Stars = preferences.getInt("level18", -1);
        level19Stars = preferences.getInt("level19", -1);
        level20Stars = preferences.getInt("level20", -1);
        level21Stars = preferences.getInt("level21", -1);
        level22Stars = preferences.getInt("level22", -1);
        level23Stars = preferences.getInt("level23", -1);
        level24Stars = preferences.getInt("level24", -1);
        level25Stars = preferences.getInt("level25", -1);
        level26Stars = preferences.getInt("level26", -1);
        level27Stars = preferences.getInt("level27", -1);
        level28Stars = preferences.getInt("level28", -1);
        level29Stars = preferences.getInt("level29", -1);
        level30Stars = preferences.getInt("level30", -1);
        level31Stars = preferences.getInt("level31", -1);
        level32Stars = preferences.getInt("level32", -1);
        level33Stars = preferences.getInt("level33", -1);
        level34Stars = preferences.getInt("level34", -1);
        level35Stars = preferences.getInt("level35", -1);
        level36Stars = preferences.getInt("level36", -1);
        level37Stars = preferences.getInt("level37", -1);
        level38Stars = preferences.getInt("level38", -1);
        level39Stars = preferences.getInt("level39", -1);
        level40Stars = preferences.getInt("level40", -1);
        level41Stars = preferences.getInt("level41", -1);
        level42Stars = preferences.getInt("level42", -1);
        level43Stars = preferences.getInt("level43", -1);
        level44Stars = preferences.getInt("level44", -1);
        level45Stars = preferences.getInt("level45", -1);
        level46Stars = preferences.getInt("level46", -1);
        level47Stars = preferences.getInt("level47", -1);
        level48Stars = preferences.getInt("level48", -1);
        level49Stars = preferences.getInt("level49", -1);
        level50Stars = preferences.getInt("level50", -1);
        level51Stars = preferences.getInt("level51", -1);
        level52Stars = preferences.getInt("level52", -1);
        level53Stars = preferences.getInt("level53", -1);
        level54Stars = preferences.getInt("level54", -1);
        level55Stars = preferences.getInt("level55", -1);
        level56Stars = preferences.getInt("level56", -1);
        level57Stars = preferences.getInt("level57", -1);
        level58Stars = preferences.getInt("level58", -1);
        level59Stars = preferences.getInt("level59", -1);
        level60Stars = preferences.getInt("level60", -1);
        level61Stars = preferences.getInt("level61", -1);
        level62Stars = preferences.getInt("level62", -1);
        level63Stars = preferences.getInt("level63", -1);
        level64Stars = preferences.getInt("level64", -1);
        level65Stars = preferences.getInt("level65", -1);
        level66Stars = preferences.getInt("level66", -1);
        level67Stars = preferences.getInt("level67", -1);
        level68Stars = preferences.getInt("level68", -1);
        level69Stars = preferences.getInt("level69", -1);
        level70Stars = preferences.getInt("level70", -1);
        level71Stars = preferences.getInt("level71", -1);
        level72Stars = preferences.getInt("level72", -1);
        level73Stars = preferences.getInt("level73", -1);
        level74Stars = preferences.getInt("level74", -1);
        level75Stars = preferences.getInt("level75", -1);
        level76Stars = preferences.getInt("level76", -1);
        level77Stars = preferences.getInt("level77", -1);
        level78Stars = preferences.getInt("level78", -1);
        level79Stars = preferences.getInt("level79", -1);
        level80Stars = preferences.getInt("level80", -1);
        level81Stars = preferences.getInt("level81", -1);
        level82Stars = preferences.getInt("level82", -1);
        level83Stars = preferences.getInt("level83", -1);
        level84Stars = preferences.getInt("level84", -1);
        level85Stars = preferences.getInt("level85", -1);
        level86Stars = preferences.getInt("level86", -1);
        level87Stars = preferences.getInt("level87", -1);
        level88Stars = preferences.getInt("level88", -1);
        level89Stars = preferences.getInt("level89", -1);
        level90Stars = preferences.getInt("level90", -1);
        level91Stars = preferences.getInt("level91", -1);
        level92Stars = preferences.getInt("level92", -1);
        level93Stars = preferences.getInt("level93", -1);
        level94Stars = preferences.getInt("level94", -1);
        level95Stars = preferences.getInt("level95", -1);
        level96Stars = preferences.getInt("level96", -1);
        level97Stars = preferences.getInt("level97", -1);
        level98Stars = preferences.getInt("level98", -1);
        level99Stars = preferences.getInt("level99", -1);

        // Each key below is written by saveProgress under the identical string. Renaming either
        // side alone makes the stored value unreachable, and the fallback is used instead.
        currentLevel = preferences.getInt("currentLevel", 1);

        scoreClassic = preferences.getInt("scoreClassic", 0);
        lengthClassic = preferences.getInt("lengthClassic", 3);

        scoreAdvanced = preferences.getInt("scoreAdvanced", 0);
        lengthAdvanced = preferences.getInt("lengthAdvanced", 3);

        scoreTimed = preferences.getInt("scoreTimed", 0);
        lengthTimed = preferences.getInt("lengthTimed", 3);

        // The stored key names ("soundBool", "isEmpty") differ from the field names, so use these
        // strings when tracing saved data.
        soundEnabled = preferences.getBoolean("soundBool", true);
        emptyFlag = preferences.getBoolean("isEmpty", true);

        startCounter = preferences.getInt("start_counter", 0);

        achievement1Unlocked = preferences.getBoolean("achievement_1", false);
        achievement2Unlocked = preferences.getBoolean("achievement_2", false);
        achievement3Unlocked = preferences.getBoolean("achievement_3", false);
        achievement4Unlocked = preferences.getBoolean("achievement_4", false);
        achievement5Unlocked = preferences.getBoolean("achievement_5", false);
        achievement6Unlocked = preferences.getBoolean("achievement_6", false);

        achievementLength25Unlocked = preferences.getBoolean("achievement_length_25", false);
        achievementLength50Unlocked = preferences.getBoolean("achievement_length_50", false);
        achievementLength75Unlocked = preferences.getBoolean("achievement_length_75", false);
        achievementLength100Unlocked = preferences.getBoolean("achievement_length_100", false);
        achievementLength125Unlocked = preferences.getBoolean("achievement_length_125", false);
        achievementLength150Unlocked = preferences.getBoolean("achievement_length_150", false);
        achievementLength175Unlocked = preferences.getBoolean("achievement_length_175", false);
        achievementLength200Unlocked = preferences.getBoolean("achievement_length_200", false);
        achievementLength225Unlocked = preferences.getBoolean("achievement_length_225", false);
        achievementLength250Unlocked = preferences.getBoolean("achievement_length_250", false);
        achievementLength275Unlocked = preferences.getBoolean("achievement_length_275", false);
        achievementLength300Unlocked = preferences.getBoolean("achievement_length_300", false);

        playCounter = preferences.getInt("play_counter", 0);
        dontShowAgain = preferences.getBoolean("dontshowagain", false);

        // Read before applyBackgroundColor runs at the end of this method, which turns it into the
        // colour fields.
        backgroundId = preferences.getInt("backgroundId", 7);
        starsEasy = preferences.getInt("starEasy", 0);
        starsMedium = preferences.getInt("starMedium", 0);
        starsHard = preferences.getInt("starHard", 0);
        playMark = preferences.getInt("playMark", 2);
        // Set before the string sets, particles and colours are handled. If one of those later
        // steps throws, the flag already reads true.
        loaded = true;
        // With null as the default, a key that was never written, or that was saved as a null set,
        // loads as null. Code reading these sets must handle null; getTotalScore, hasEnoughWins
        // and the update methods already do. The sets are copies: the preferences' own instances
        // must not change, or commit would see no change and write nothing.
        savedDevices = copyOf(preferences.getStringSet("savedDevices", null));
        winStars = copyOf(preferences.getStringSet("winStars", null));
        winRuby = copyOf(preferences.getStringSet("winRuby", null));
        winDiamond = copyOf(preferences.getStringSet("winDiamond", null));
        // Stored under "startGoogleApiClient", a key that differs from the field name.
        googleApiClientEnabled = preferences.getBoolean("startGoogleApiClient", false);
        gamesPlayed = preferences.getInt("gamesPlayed", 0);
        gamesWon = preferences.getInt("gamesWon", 0);

        // Builds 200 rectangles only when the set is null, so later calls keep the existing set
        // and use no random numbers here.
        if (particles == null) {
            particles = new HashSet<Rectangle>();
            for (int i = 0; i < 200; i++) {
                // positionX falls in 0..1079. positionY falls in screenHeight..2 × screenHeight −
                // 1, so a screenHeight of 1920 gives 1920..3839.
                int positionX = random.nextInt(1080);
                int positionY = random.nextInt(MainMenuScreen.screenHeight) + MainMenuScreen.screenHeight;
                // nextInt(36) gives 0..35, so size falls in 6..41. The same value is passed as
                // both of the last two constructor arguments.
                float size = random.nextInt(36) + 6;
                Rectangle rect = new Rectangle(positionX, positionY, size, size);
                // Sets velocity to x 0 and y from -50 down to -149, and sets the size vector to x
                // 0 and y from 0 down to -9.
                rect.velocity.set(0, -random.nextInt(100) - 50);
                rect.size.set(0, -random.nextInt(10));
                random.nextInt(360);
                random.nextInt(9);
                particles.add(rect);
            }
        }
        // Runs last so the colour fields match the loaded backgroundId. If the stored id is
        // outside 0..12, the previous colour values stay.
        applyBackgroundColor();
    }

    /**
     * Returns null for null. Otherwise it returns a new HashSet holding the same strings, so the
     * static field and the preferences are separate set objects.
     */
    private static Set<String> copyOf(Set<String> set) {
        return set == null ? null : new HashSet<String>(set);
    }

    /**
     * Tests each set on its own and does not combine them. It returns true as soon as any one set
     * holds 7 or more tokens. Six stars plus six rubies gives false, while seven diamonds alone
     * gives true. A null set is skipped.
     */
    public static boolean hasEnoughWins() {
        if (winStars != null && winStars.size() >= 7) return true;
        if (winRuby != null && winRuby.size() >= 7) return true;
        if (winDiamond != null && winDiamond.size() >= 7) return true;
        return false;
    }

    /**
     * Writes every key that loadProgress reads, under the same names and types, into one editor,
     * then commits once. The activity must be non-null. Until commit runs, nothing reaches
     * storage.
     */
    static void saveProgress(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("myScore", 0);
        SharedPreferences.Editor editor = preferences.edit();

        // currentLevel is written first, but the order of puts does not matter, because the whole
        // editor is committed at once.
        editor.putInt("currentLevel", currentLevel);

        editor.putInt("level1", level1Stars);
        editor.putInt("level2", level2Stars);
        editor.putInt("level3", level3Stars);
        editor.putInt("level4", level4Stars);
        editor.putInt("level5", level5Stars);
        editor.putInt("level6", level6Stars);
        editor.putInt("level7", level7Stars);
        editor.putInt("level8", level8Stars);
        editor.putInt("level9", level9Stars);
        editor.putInt("level10", level10Stars);
        editor.putInt("level11", level11Stars);
        editor.putInt("level12", level12Stars);
        editor.putInt("level13", level13Stars);
        editor.putInt("level14", level14Stars);
        editor.putInt("level15", level15Stars);
        editor.putInt("level16", level16Stars);
        editor.putInt("level17", level17Stars);
        editor.putInt("level18", level18Stars);
        editor.putInt("level19", level19Stars);
        editor.putInt("level20", level20Stars);
        editor.putInt("level21", level21Stars);
        editor.putInt("level22", level22Stars);
        editor.putInt("level23", level23Stars);
        editor.putInt("level24", level24Stars);
        editor.putInt("level25", level25Stars);
        editor.putInt("level26", level26Stars);
        editor.putInt("level27", level27Stars);
        editor.putInt("level28", level28Stars);
        editor.putInt("level29", level29Stars);
        editor.putInt("level30", level30Stars);
        editor.putInt("level31", level31Stars);
        editor.putInt("level32", level32Stars);
        editor.putInt("level33", level33Stars);
        editor.putInt("level34", level34Stars);
        editor.putInt("level35", level35Stars);
        editor.putInt("level36", level36Stars);
        editor.putInt("level37", level37Stars);
        editor.putInt("level38", level38Stars);
        editor.putInt("level39", level39Stars);
        editor.putInt("level40", level40Stars);
        editor.putInt("level41", level41Stars);
        editor.putInt("level42", level42Stars);
        editor.putInt("level43", level43Stars);
        editor.putInt("level44", level44Stars);
        editor.putInt("level45", level45Stars);
        editor.putInt("level46", level46Stars);
        editor.putInt("level47", level47Stars);
        editor.putInt("level48", level48Stars);
        editor.putInt("level49", level49Stars);
        editor.putInt("level50", level50Stars);
        editor.putInt("level51", level51Stars);
        editor.putInt("level52", level52Stars);
        editor.putInt("level53", level53Stars);
        editor.putInt("level54", level54Stars);
        editor.putInt("level55", level55Stars);
        editor.putInt("level56", level56Stars);
        editor.putInt("level57", level57Stars);
        editor.putInt("level58", level58Stars);
        editor.putInt("level59", level59Stars);
        editor.putInt("level60", level60Stars);
        editor.putInt("level61", level61Stars);
        editor.putInt("level62", level62Stars);
        editor.putInt("level63", level63Stars);
        editor.putInt("level64", level64Stars);
        editor.putInt("level65", level65Stars);
        editor.putInt("level66", level66Stars);
        editor.putInt("level67", level67Stars);
        editor.putInt("level68", level68Stars);
        editor.putInt("level69", level69Stars);
        editor.putInt("level70", level70Stars);
        editor.putInt("level71", level71Stars);
        editor.putInt("level72", level72Stars);
        editor.putInt("level73", level73Stars);
        editor.putInt("level74", level74Stars);
        editor.putInt("level75", level75Stars);
        editor.putInt("level76", level76Stars);
        editor.putInt("level77", level77Stars);
        editor.putInt("level78", level78Stars);
        editor.putInt("level79", level79Stars);
        editor.putInt("level80", level80Stars);
        editor.putInt("level81", level81Stars);
        editor.putInt("level82", level82Stars);
        editor.putInt("level83", level83Stars);
        editor.putInt("level84", level84Stars);
        editor.putInt("level85", level85Stars);
        editor.putInt("level86", level86Stars);
        editor.putInt("level87", level87Stars);
        editor.putInt("level88", level88Stars);
        editor.putInt("level89", level89Stars);
        editor.putInt("level90", level90Stars);
        editor.putInt("level91", level91Stars);
        editor.putInt("level92", level92Stars);
        editor.putInt("level93", level93Stars);
        editor.putInt("level94", level94Stars);
        editor.putInt("level95", level95Stars);
        editor.putInt("level96", level96Stars);
        editor.putInt("level97", level97Stars);
        editor.putInt("level98", level98Stars);
        editor.putInt("level99", level99Stars);

        editor.putInt("scoreClassic", scoreClassic);
        editor.putInt("lengthClassic", lengthClassic);

        editor.putInt("scoreAdvanced", scoreAdvanced);
        editor.putInt("lengthAdvanced", lengthAdvanced);

        editor.putInt("scoreTimed", scoreTimed);
        editor.putInt("lengthTimed", lengthTimed);

        editor.putBoolean("soundBool", soundEnabled);
        editor.putBoolean("isEmpty", emptyFlag);

        editor.putInt("start_counter", startCounter);
        editor.putInt("backgroundId", backgroundId);

        editor.putBoolean("achievement_1", achievement1Unlocked);
        editor.putBoolean("achievement_2", achievement2Unlocked);
        editor.putBoolean("achievement_3", achievement3Unlocked);
        editor.putBoolean("achievement_4", achievement4Unlocked);
        editor.putBoolean("achievement_5", achievement5Unlocked);
        editor.putBoolean("achievement_6", achievement6Unlocked);

        editor.putBoolean("achievement_length_25", achievementLength25Unlocked);
        editor.putBoolean("achievement_length_50", achievementLength50Unlocked);
        editor.putBoolean("achievement_length_75", achievementLength75Unlocked);
        editor.putBoolean("achievement_length_100", achievementLength100Unlocked);
        editor.putBoolean("achievement_length_125", achievementLength125Unlocked);
        editor.putBoolean("achievement_length_150", achievementLength150Unlocked);
        editor.putBoolean("achievement_length_175", achievementLength175Unlocked);
        editor.putBoolean("achievement_length_200", achievementLength200Unlocked);
        editor.putBoolean("achievement_length_225", achievementLength225Unlocked);
        editor.putBoolean("achievement_length_250", achievementLength250Unlocked);
        editor.putBoolean("achievement_length_275", achievementLength275Unlocked);
        editor.putBoolean("achievement_length_300", achievementLength300Unlocked);

        editor.putInt("play_counter", playCounter);
        editor.putBoolean("dontshowagain", dontShowAgain);
        editor.putInt("starEasy", starsEasy);
        editor.putInt("starMedium", starsMedium);
        editor.putInt("starHard", starsHard);
        editor.putInt("playMark", playMark);

        // Putting a null string set behaves like removing the key. A null set field is therefore
        // saved as an absent key, and the next loadProgress reads null again through its null
        // default.
        editor.putStringSet("savedDevices", savedDevices);
        editor.putStringSet("winStars", winStars);
        editor.putStringSet("winRuby", winRuby);
        editor.putStringSet("winDiamond", winDiamond);
        editor.putBoolean("startGoogleApiClient", googleApiClientEnabled);
        editor.putInt("gamesPlayed", gamesPlayed);
        editor.putInt("gamesWon", gamesWon);
        // commit writes synchronously on the calling thread and returns a success flag, which this
        // code ignores.
        editor.commit();
    }

    /**
     * Moves to the next palette entry and wraps after 12: 11 becomes 12, and 12 becomes 0. A value
     * above 12 also resets to 0, and a negative value moves up by one. The colour fields are
     * refreshed right away.
     */
    static void nextBackground() {
        if (backgroundId < 12) {
            ++backgroundId;
        } else backgroundId = 0;
        applyBackgroundColor();
    }

    /**
     * Maps backgroundId to one of thirteen colours by setting the three float channels and the
     * matching "#rrggbb" string. An id outside 0..12 matches no case, and because there is no
     * default, all four fields keep their previous values.
     */
    public static void applyBackgroundColor() {
        // Each channel is a hex byte divided by 255f. The float division keeps the fraction: 0x61
        // / 255f is about 0.380, while integer division would give 0.
        switch (backgroundId) {
            case 0:
                backgroundRed = 0xa4 / 255f;
                backgroundGreen = 0x61 / 255f;
                backgroundBlue = 0x6b / 255f;
                backgroundColor = "#a4616b";
                break;
            case 1:
                backgroundRed = 0xa4 / 255f;
                backgroundGreen = 0x61 / 255f;
                backgroundBlue = 0x9d / 255f;
                backgroundColor = "#a4619d";
                break;
            case 2:
                backgroundRed = 0x98 / 255f;
                backgroundGreen = 0x61 / 255f;
                backgroundBlue = 0xa4 / 255f;
                backgroundColor = "#9861a4";
                break;
            case 3:
                backgroundRed = 0x72 / 255f;
                backgroundGreen = 0x61 / 255f;
                backgroundBlue = 0xa4 / 255f;
                backgroundColor = "#7261a4";
                break;
            case 4:
                backgroundRed = 0x61 / 255f;
                backgroundGreen = 0x72 / 255f;
                backgroundBlue = 0xa4 / 255f;
                backgroundColor = "#6172a4";
                break;
            case 5:
                backgroundRed = 0x61 / 255f;
                backgroundGreen = 0x9e / 255f;
                backgroundBlue = 0xa4 / 255f;
                backgroundColor = "#619ea4";
                break;
            case 6:
                backgroundRed = 0x61 / 255f;
                backgroundGreen = 0xa4 / 255f;
                backgroundBlue = 0x88 / 255f;
                backgroundColor = "#61a488";
                break;
            case 7:
                backgroundRed = 0x61 / 255f;
                backgroundGreen = 0xa4 / 255f;
                backgroundBlue = 0x61 / 255f;
                backgroundColor = "#61a461";
                break;
            case 8:
                backgroundRed = 0x95 / 255f;
                backgroundGreen = 0xa4 / 255f;
                backgroundBlue = 0x61 / 255f;
                backgroundColor = "#95a461";
                break;
            case 9:
                backgroundRed = 0xa2 / 255f;
                backgroundGreen = 0xa4 / 255f;
                backgroundBlue = 0x61 / 255f;
                backgroundColor = "#a2a461";
                break;
            case 10:
                backgroundRed = 0xa4 / 255f;
                backgroundGreen = 0x8d / 255f;
                backgroundBlue = 0x61 / 255f;
                backgroundColor = "#a48d61";
                break;
            case 11:
                backgroundRed = 0xa4 / 255f;
                backgroundGreen = 0x76 / 255f;
                backgroundBlue = 0x61 / 255f;
                backgroundColor = "#a47661";
                break;
            // The only entry whose three channels are equal, each 0x06, or about 0.024 as a float.
            case 12:
                backgroundRed = 0x06 / 255f;
                backgroundGreen = 0x06 / 255f;
                backgroundBlue = 0x06 / 255f;
                backgroundColor = "#060606";
                break;
        }
    }

    /**
     * Adds one diamond token when number is positive and removes one otherwise, then returns the
     * new set size. Only the sign matters, so 5 adds one token, not five, and 0 removes one. A
     * null set is created first. For example, a set of 3 becomes 4 after updateDiamonds(1), or 2
     * after updateDiamonds(-1).
     */
    static int updateDiamonds(int number) {
        if (winDiamond == null) winDiamond = new HashSet<String>();
        if (number > 0) {
            // x falls in 16..523, y in 16..943 and rotation in 0..359, joined as a string such as
            // "100;200;45". If that exact string is already present, add does nothing and the
            // returned size does not grow.
            int x = random.nextInt(508) + 16;
            int y = random.nextInt(928) + 16;
            int rotation = random.nextInt(360);
            winDiamond.add(x + ";" + y + ";" + rotation);
        } else {
            // HashSet iteration order is unspecified, so the removed token is an arbitrary one. An
            // empty set has no next element, so nothing is removed and the method returns 0.
            Iterator<String> i = winDiamond.iterator();
            if (i.hasNext()) {
                winDiamond.remove(i.next());
            }
        }
        return winDiamond.size();
    }

    /**
     * Works the same way as updateDiamonds, but on the star set, which counts 1 per token in
     * getTotalScore. The set is created when null, a positive number adds one random token and any
     * other number removes an arbitrary token, and the returned value is the new size.
     */
    static int updateStars(int number) {
        if (winStars == null) winStars = new HashSet<String>();
        if (number > 0) {
            // Uses the same coordinate and rotation ranges as the diamond and ruby tokens: x in
            // 16..523, y in 16..943, rotation in 0..359.
            int x = random.nextInt(508) + 16;
            int y = random.nextInt(928) + 16;
            int rotation = random.nextInt(360);
            winStars.add(x + ";" + y + ";" + rotation);
        } else {
            // On an empty set the iterator has no element, so nothing changes and the method
            // returns 0.
            Iterator<String> i = winStars.iterator();
            if (i.hasNext()) {
                winStars.remove(i.next());
            }
        }
        return winStars.size();
    }

    /**
     * Works the same way as updateDiamonds, but on the ruby set, whose tokens count 3 each in
     * getTotalScore. Reaching 7 rubies alone is enough for hasEnoughWins.
     */
    static int updateRubies(int number) {
        if (winRuby == null) winRuby = new HashSet<String>();
        if (number > 0) {
            int x = random.nextInt(508) + 16;
            int y = random.nextInt(928) + 16;
            int rotation = random.nextInt(360);
            winRuby.add(x + ";" + y + ";" + rotation);
        } else {
            // Removes an arbitrary ruby when any exist; an empty set stays empty and the method
            // returns 0.
            Iterator<String> i = winRuby.iterator();
            if (i.hasNext()) {
                winRuby.remove(i.next());
            }
        }
        return winRuby.size();
    }
}
