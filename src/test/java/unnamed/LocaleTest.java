/*
 * Starts the game with a French device locale and checks that it skips the language picker, goes
 * straight to menu 1 with index 1, and shows question 189 as the French text file has it.
 * GameDriver starts the game only once per JVM, so the locale property counts only if this test is
 * the first to start it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocaleTest {
    @Test
    public void aFrenchDeviceStartsInFrenchWithoutThePicker() throws Exception {
        System.setProperty("microedition.locale", "fr-FR");
        GameScreen game = GameDriver.start();
        assertTrue(GameDriver.waitFor(5, 1, 20000));
        assertEquals(1, game.getLangIndex());
        char[] question = game.getText(189, game.getLabels(), 1);
        char[] french = game.getText(189, game.lookupLines("/text_fr.utf8", 1), 1);
        assertEquals(new String(french), new String(question));
    }
}
