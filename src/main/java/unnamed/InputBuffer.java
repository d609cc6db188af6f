/*
 * Both fields grow one char at a time as new arrays, capped at maxSize. processInput is called
 * with the elapsed milliseconds and scans keys 0-9 through isPressed. A new key appends to
 * inputText, and a repeat within the window rewrites the last char. lastKey, tapCount and sinceTap
 * carry the multi-tap state between calls. clear and deleteInputChar reset lastKey, so the next
 * press always starts a new letter.
 */
package unnamed;

/**
 * The name and password fields. processInput types letters with the keypad by multi-tap: a key
 * pressed again within a second steps through its letters.
 */
public abstract class InputBuffer extends EditCallback {
    /**
     * The index is the key digit, and each string ends with the digit itself: key 2 cycles A, B,
     * C, 2, then back to A.
     */
    private static final String[] KEY_LETTERS = {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    public char[] inputText = new char[0];
    public char[] passwordText = new char[0];
    public int maxSize = 8;
    private int lastKey = -1;
    private int tapCount;
    private int sinceTap;

    public abstract void onPauseInput();

    public abstract void onResumeInput();

    public abstract void onAfterSelect();

    public final void clear() {
        inputText = new char[0];
        passwordText = new char[0];
        lastKey = -1;
    }

    private static char[] append(char[] text, char c) {
        char[] longer = new char[text.length + 1];
        System.arraycopy(text, 0, longer, 0, text.length);
        longer[text.length] = c;
        return longer;
    }

    private static char[] dropLast(char[] text) {
        if (text.length == 0) {
            return text;
        }
        char[] shorter = new char[text.length - 1];
        System.arraycopy(text, 0, shorter, 0, shorter.length);
        return shorter;
    }

    /** Types into the password field. */
    public void typeChar(char c) {
        if (passwordText.length < maxSize) {
            passwordText = append(passwordText, c);
        }
    }

    public final void processInput(int delta) {
        // Time keeps adding up between presses and is zeroed only when a press is taken.
        sinceTap += delta;
        for (int key = 0; key < KEY_LETTERS.length; key++) {
            if (!isPressed(key)) {
                continue;
            }
            String letters = KEY_LETTERS[key];
            // The length check ensures there is a char to replace.
            if (key == lastKey && sinceTap < 1000 && inputText.length > 0) {
                // Key 7 has five chars, so tapCount 4 wraps to 0 and gives 'P'.
                tapCount = (tapCount + 1) % letters.length();
                inputText[inputText.length - 1] = letters.charAt(tapCount);
            } else if (inputText.length < maxSize) {
                tapCount = 0;
                inputText = append(inputText, letters.charAt(0));
            } else {
                // When the field is full, a new key is ignored and lastKey and the timer stay
                // unchanged.
                continue;
            }
            lastKey = key;
            sinceTap = 0;
            onAfterSelect();
        }
    }

    /**
     * This removes a password char, not an input char.
     */
    public final void onSelectInput() {
        deletePasswordChar();
        onAfterSelect();
    }

    public final void deleteInputChar() {
        inputText = dropLast(inputText);
        lastKey = -1;
    }

    public final void deletePasswordChar() {
        passwordText = dropLast(passwordText);
    }

    public final boolean isCursorHidden() {
        // The cursor is hidden in odd half-seconds, so it blinks with a one-second period.
        return System.currentTimeMillis() / 500 % 2 == 1;
    }
}
