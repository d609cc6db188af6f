/*
 * Picks the second language at the first-start picker, then switches to index 3 through Options >
 * Language and checks that the title, option labels and default name all change with it and that
 * record "b" stores the choice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * The language picker at the first start, then Options > Language.
 */
public class LanguageTest {
    private static String title(GameScreen game) {
        // Text 201 taken from the labels currently loaded for the running language.
        return new String(game.getText(201, game.getLabels(), 1));
    }

    @Test
    public void pickerChoiceThenOptionSwitchEveryText() throws Exception {
        GameScreen game = GameDriver.start();
        assertTrue(GameDriver.waitFor(5, 0, 20000));
        // DOWN then fire chooses index 1 in the picker shown at state 5, menu 0.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 1, 5000));
        assertEquals(1, game.getLangIndex());
        String french = title(game);
        String frenchName = game.getNameLabel();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor(5, 3, 5000);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 5, 5000));

        // Options row 5, then row 0 opens language menu 20; row 3 picks index 3.
        GameDriver.choose(5);
        GameDriver.choose(0);
        assertEquals(20, game.getMenuId());
        GameDriver.choose(3);
        assertTrue(GameDriver.waitFor(5, 7, 5000));
        assertEquals(3, game.getLangIndex());
        assertTrue(!french.equals(title(game)));
        // Title and option labels must match text freshly loaded from the files, so nothing stays
        // cached from the first language.
        assertEquals(new String(game.getText(201, game.loadTextLines(1), 1)), title(game));
        assertEquals(new String(game.getText(38, game.loadTextLines(0), 0)),
            new String(game.getText(38, game.getOptionLabels(), 0)));
        assertTrue(!frenchName.equals(game.getNameLabel()));
        assertEquals(game.getDefaultName(), game.getNameLabel());

        // Record "b" is read back after the index is set to 0, so the restored 3 can only come
        // from the saved record.
        byte[] record = SaveableRecord.readRecordStore("b");
        game.setLangIndex(0);
        game.readState(new DataInputStream(new ByteArrayInputStream(record)));
        assertEquals(3, game.getLangIndex());
    }
}
