/*
 * Chains PIN entry boxes of five characters each, moving input and focus from one box to the next.
 * bindWatcher attaches a watcher that knows the chain's first box, its own box, the next box and a
 * controller. Every edit passes through onTextChanged, which drops multi-character inserts unless
 * allowed and then acts on the new length. A full box reveals and focuses the next one, and a
 * sixth character is overwritten in place or carried over. An emptied box hides itself and
 * refocuses the first box.
 */
package com.solmetro.gd.ui.base_ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.solmetro.gd.utils.GdUtils;
import com.solmetro.input.widget.GDEditText;

public class GDPinBoxView extends GDEditText {

    /**
     * When true, inserts of several characters at once are kept instead of being removed by the
     * watcher.
     */
    private boolean pasteAllowed = false;

    private PinBoxListener watcher;

    private interface PinBoxListener {
    }

    public GDPinBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean getPasteAllowed() {
        return pasteAllowed;
    }

    public final void setPasteAllowed(boolean pasteAllowed) {
        this.pasteAllowed = pasteAllowed;
    }

    /**
     * Pass the same box as currentBox and nextBox for the last box, so focus never moves past it.
     * Each call adds another listener, and the field keeps only the newest one.
     */
    public final void bindWatcher(GDPinBoxView firstBox, GDPinBoxView currentBox, GDPinBoxView nextBox, PinBoxController controller) {
        PinTextWatcher pinTextWatcher = new PinTextWatcher(firstBox, currentBox, nextBox, controller);
        watcher = pinTextWatcher;
        addTextChangedListener(pinTextWatcher);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private final class PinTextWatcher implements TextWatcher, PinBoxListener {
        /**
         * Raised around the watcher's own edits so the nested onTextChanged calls return at once;
         * afterTextChanged ignores it.
         */
        private boolean suppressChanges;
        private final GDPinBoxView firstBox;
        private final GDPinBoxView currentBox;
        private final GDPinBoxView nextBox;
        private final PinBoxController callback;

        private PinTextWatcher(GDPinBoxView firstBox, GDPinBoxView currentBox, GDPinBoxView nextBox, PinBoxController callback) {
            this.firstBox = firstBox;
            this.currentBox = currentBox;
            this.nextBox = nextBox;
            this.callback = callback;
        }

        public final void afterTextChanged(Editable s) {
            callback.notifyTextChanged();
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            if (this.suppressChanges) {
                return;
            }

            // count is the number of characters just inserted, so a multi-character paste lands
            // here unless either setting permits it.
            if (count > 1 && !GDPinBoxView.this.getPasteAllowed() && !GdUtils.isMultiCharInputAllowed()) {
                this.currentBox.getText().replace(start, start + count, "");
            } else {
                this.callback.notifyTextChanging();
                switch (s.length()) {
                    case 0:
                        // Only one deleted character at position 0 that leaves the box empty
                        // counts as backspacing out of it.
                        if (start == 0 && before == 1) {
                            this.hideAndRefocus();
                        }
                        break;
                    case 5:
                        this.advanceFocus(0);
                        break;
                    case 6:
                        this.splitOverflowText(s, start);
                }

            }
        }


        private void advanceFocus(final int position) {
            if (nextBox == currentBox) {
                return;
            }
            // Focus moves only when the box is full and the cursor is after its last character, so
            // edits in the middle stay put. Posting delays the focus change until the current
            // text-change callbacks return.
            if (currentBox.getText().length() == 5 && (currentBox.getSelectionEnd() == 5 || GdUtils.isMultiCharInputAllowed())) {
                nextBox.setVisibility(VISIBLE);
                GDPinBoxView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        requestFocusAt(nextBox, position);
                    }
                });
            }
        }


        private void splitOverflowText(CharSequence text, int start) {
            int end = start + 1;
            // A start of 5 means the character came after the last one. For example, "12345" plus
            // "6" keeps "12345" here and puts "6" at the front of the next box, replacing any
            // first character. Focus then moves there with the cursor after it.
            if (end == 6) {
                char newChar = text.charAt(end - 1); // 6-1 = 5 index
                StringBuilder builder = new StringBuilder(text);
                // StringBuilder.replace clamps the end to the length, so only index 5 is removed.
                builder.replace(start, start + 2, "");
                setTextAndCursor(builder.toString(), builder.length());
                if (currentBox == nextBox) {
                    return;
                }
                if (TextUtils.isEmpty(nextBox.getText())) {
                    nextBox.getText().replace(0, 0, String.valueOf(newChar));
                } else {
                    nextBox.getText().replace(0, 1, String.valueOf(newChar));
                }
                advanceFocus(1);
            } else {
                String replacement = "" + text.charAt(start);
                replaceRange(start, start + 2, replacement, end);
            }
        }

        private void replaceRange(int start, int end, String replacement, int selection) {
            suppressChanges = true;
            currentBox.getText().replace(start, end, replacement);
            suppressChanges = false;
            currentBox.setSelection(selection);
            if (selection == 5) {
                advanceFocus(0);
            }

        }

        private void setTextAndCursor(String text, int selection) {
            suppressChanges = true;
            currentBox.setText(text);
            suppressChanges = false;
            currentBox.setSelection(selection);
        }

        private void hideAndRefocus() {
            // The first box is never hidden. Focus returns to the end of the first box, not to the
            // preceding one.
            if (currentBox == firstBox) {
                return;
            }
            currentBox.setVisibility(GONE);
            requestFocusAt(firstBox, firstBox.length());
        }

        /**
         * Moves focus to the given box. A box that is not focusable in touch mode
         * is made focusable only for the focus request and gets no selection.
         */
        private static void requestFocusAt(GDPinBoxView editText, int position) {
            if (!editText.isFocusableInTouchMode()) {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.setFocusableInTouchMode(false);
            } else {
                editText.requestFocus();
                editText.setSelection(position);
            }
        }
    }

}
