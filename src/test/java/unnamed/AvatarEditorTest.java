/*
 * Runs JUnit tests against one running game, driven by GameDriver key presses and frames. Private
 * fields are read by reflection. NAME_ASCENDING makes tests a to d run in that order on the same
 * game. Each test except a starts from state 5 and opens the editor with open(). Test d captures
 * the avatar data and name, which test c has just confirmed, before it opens the editor.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The avatar editor, opened from the Play menu's avatar row of one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AvatarEditorTest {
    /**
     * Set once in startGame and shared by every test.
     */
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
        GameDriver.choose(1);
        assertEquals(6, game.getMenuId());
    }

    /**
     * getDeclaredField looks only at the owner's own runtime class, so the field must be declared
     * there and not inherited.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void waitState(int state) throws InterruptedException {
        // Polls for at most 200 frames, then fails if the state was not reached.
        for (int i = 0; i < 200 && game.getState() != state; i++) {
            GameDriver.frames(1);
        }
        assertEquals(state, game.getState());
        // Runs two extra frames before the caller acts.
        GameDriver.frames(2);
    }

    /** Play menu > avatar row; returns the editor. */
    private static Object open() throws Exception {
        waitState(5);
        // From state 5, choice 4 opens the editor, which the game holds in its "menu" field while
        // in state 10.
        GameDriver.choose(4);
        waitState(10);
        return field(game, "menu");
    }

    private static String name(Object editor) throws Exception {
        return field(editor, "nameBuffer").toString();
    }

    private static void eraseName() throws InterruptedException {
        // Fourteen presses of key -8, which test b expects to leave the name empty.
        for (int i = 0; i < 14; i++) {
            GameDriver.press(-8);
        }
    }

    @Test
    public void aRowsStepLeftAndRightAndThePortraitFollows() throws Exception {
        Object editor = open();
        // Walks rows 1 to 11. RIGHT must change the row's selection and replace at least one
        // partImages entry; the entries are compared by reference against a clone made before the
        // press. Rows 1, 2 and 9 must also change the drawn pixels, and LEFT must restore the old
        // choice.
        for (int part = 1; part < 12; part++) {
            GameDriver.press(GameDriver.DOWN);
            byte[] selection = (byte[]) field(editor, "selection");
            Object[] images = ((Object[]) field(editor, "partImages")).clone();
            int[] before = portrait();
            byte choice = selection[part];
            GameDriver.press(GameDriver.RIGHT);
            assertNotEquals("row " + part, choice, selection[part]);
            boolean rebuilt = false;
            Object[] now = (Object[]) field(editor, "partImages");
            for (int i = 0; i < now.length; i++) {
                rebuilt |= now[i] != images[i];
            }
            assertTrue("portrait of row " + part, rebuilt);
            if (part == 1 || part == 2 || part == 9) {
                assertFalse("drawn row " + part, java.util.Arrays.equals(before, portrait()));
            }
            GameDriver.press(GameDriver.LEFT);
            assertEquals(choice, selection[part]);
        }
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    private static int[] portrait() {
        int[] rgb = new int[96 * 200];
        // Copies a 96 x 200 block whose top-left corner is at (2, 100), row length 96.
        GameDriver.snapshot().getRGB(rgb, 0, 96, 2, 100, 96, 200);
        return rgb;
    }

    @Test
    public void bNameIsTypedByMultiTapAndCannotBeEmpty() throws Exception {
        Object editor = open();
        eraseName();
        assertEquals("", name(editor));
        GameDriver.press(GameDriver.SOFT_LEFT);
        // Confirming an empty name leaves the editor open.
        assertEquals(10, game.getState());
        // Two taps of 4 give H and three taps of 2 give C.
        GameDriver.type("44");
        GameDriver.type("222");
        // Past the 1 s multi-tap window the same key adds a letter.
        GameDriver.frames(40);
        GameDriver.type("2");
        assertEquals("HCA", name(editor));
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void cConfirmKeepsAvatarAndNameAfterRestart() throws Exception {
        open();
        eraseName();
        // Four taps of 7 give the single letter S.
        GameDriver.type("7777");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitState(5);
        byte[] saved = game.getAvatarData().clone();
        assertEquals("S", game.getNameLabel());
        // The next start reads record "b" back over the defaults.
        byte[] record = SaveableRecord.readRecordStore("b");
        // Overwrites the avatar and name in memory, so only readState can bring the saved values
        // back.
        game.resetAvatarData();
        game.setPlayerName("x");
        game.readState(new DataInputStream(new ByteArrayInputStream(record)));
        assertArrayEquals(saved, game.getAvatarData());
        assertEquals("S", game.getNameLabel());
    }

    @Test
    public void dCancelDropsTheChanges() throws Exception {
        // Captured before the editor opens, for comparison after cancelling.
        byte[] data = game.getAvatarData().clone();
        String before = game.getNameLabel();
        open();
        GameDriver.type("5");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        waitState(5);
        assertArrayEquals(data, game.getAvatarData());
        assertEquals(before, game.getNameLabel());
    }
}
